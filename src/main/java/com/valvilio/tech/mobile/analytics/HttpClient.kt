/*
 * An asynchronous HTTP client bound to one URL. `create` always builds an `HttpClientImpl`, and
 * results arrive through the success or failure callbacks, not as return values.
 */
package com.valvilio.tech.mobile.analytics

import androidx.annotation.VisibleForTesting
import okhttp3.Response

/** @exclude */
@VisibleForTesting
internal abstract class HttpClient {
  companion object {
    fun create(
      url: String,
      shouldRetry: Boolean,
      timeoutMs: Int
    ): HttpClient = HttpClientImpl(
        url,
        shouldRetry,
        timeoutMs
      )
  }

  abstract fun get(success: (Response) -> Unit, failure: (Exception) -> Unit)

  abstract fun post(
    body: ByteArray,
    success: (Response) -> Unit,
    failure: (Exception) -> Unit
  )
}
