/*
 * Implements `HttpClient` with one `OkHttpClient` built at construction. Every GET and POST goes
 * to the fixed URL and is enqueued asynchronously. The callbacks are wrapped in a
 * `CallbackAdapter`.
 */
package com.valvilio.tech.mobile.analytics

import androidx.annotation.VisibleForTesting
import java.net.CookieHandler
import java.util.concurrent.TimeUnit
import network.CallbackAdapter
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** @exclude */
@VisibleForTesting
internal class HttpClientImpl(
  private val url: String,
  shouldRetry: Boolean,
  timeoutMs: Int
) : HttpClient() {
  private lateinit var client: OkHttpClient
  // the default cookie handler.
  init {
    // Cookies are bridged to the JVM's default `CookieHandler`, so cookies stored there are sent
    // and received through it.
    val builder = OkHttpClient.Builder()
      .retryOnConnectionFailure(shouldRetry)
      .cookieJar(JavaNetCookieJar(CookieHandler.getDefault()))

    // A negative timeout, such as the -1 `RatTracker` passes, keeps OkHttp's default connect
    // timeout.
    if (timeoutMs >= 0) {
      builder.connectTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
    }
    client = builder.build()
  }

  override fun get(success: (Response) -> Unit, failure: (Exception) -> Unit) {
    val request = Request.Builder().url(url).build()
    client.newCall(request).enqueue(CallbackAdapter(success, failure))
  }

  override fun post(body: ByteArray, success: (Response) -> Unit, failure: (Exception) -> Unit) {
    // The bytes are sent unchanged, labelled as UTF-8 plain text.
    val requestBody =
      body.toRequestBody("text/plain; charset=UTF-8".toMediaType())
    val request = Request.Builder().url(url).post(requestBody).build()
    client.newCall(request).enqueue(CallbackAdapter(success, failure))
  }
}
