/*
 * Builds Retrofit instances for several base URLs and turns enqueued Retrofit calls into
 * suspending results. The lazy properties are built once, on first access, and share one Moshi
 * converter. createService and createPlainService build a fresh client and Retrofit on every call.
 * awaitResponse suspends until ResponseCallback maps the response to an ApiResult.
 */
package com.mivatra.main.network

import com.mivatra.main.util.ApiEndpoints
import com.squareup.moshi.Moshi
import json.AdapterFactory
import network.addHeaderInterceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object NetworkRetrofitSingleton {
    /**
     * Every Moshi-based instance below shares this, so the adapters from AdapterFactory apply to
     * all of them.
     */
    private val moshi: Moshi = Moshi.Builder().add(AdapterFactory()).build()

    /**
     * No client is set here, so Retrofit supplies its own default OkHttpClient with no timeout or
     * headers from this object.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ApiEndpoints.getSiteBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val globalFanClubRetrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(ApiEndpoints.getGatewayFormattedUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    val retrofitForRakutenGlobal: Retrofit by lazy {
        Retrofit.Builder().baseUrl(ApiEndpoints.getGatewayRootUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    val amazonS3Retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(ApiEndpoints.getAssetsUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Passes two header name and value pairs to addHeaderInterceptor and sets a five-second
     * connect timeout.
     */
    private fun buildAuthorizedClient(): OkHttpClient {
        return OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addHeaderInterceptor(
            "x-fmsp-client-id" to "YOUR_CLIENT_ID",
            "x-fmsp-access-key" to ApiEndpoints.getAppId()
        ).build()
    }

    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Each createService call runs this again, so every service gets its own client and Retrofit
     * instance.
     */
    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(ApiEndpoints.getGatewayApiUrl())
            .client(buildAuthorizedClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun buildPlainRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(ApiEndpoints.getAssetsHostUrl())
            .client(buildClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private class ResponseCallback<T>(private val continuation: Continuation<ApiResult<T>>) :
        Callback<T> {
        @Suppress("UNCHECKED_CAST")
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // Only status 200 counts as success. Any other code, including 201 or 204, becomes
            // OnError carrying that code.
            val result = when (val code = response.code()) {
                200 -> {
                    // The cast to the erased T is unchecked, so a missing body passes through as
                    // OnSuccess(null).
                    ApiResult.OnSuccess(body as T)
                }
                else -> {
                    ApiResult.OnError(code)
                }
            }
            continuation.resume(result)
        }

        // A failed call is reported as error code 401.
        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resume(ApiResult.OnError(401))
        }
    }

    /**
     * Can only be called from a coroutine. Enqueues the call, which can be done once per Call, and
     * suspends until one of the callbacks resumes.
     */
    suspend fun <T> Call<T>.awaitResponse(): ApiResult<T> {
        return suspendCoroutine { continuation ->
            enqueue(ResponseCallback(continuation))
        }
    }

    /**
     * Creates a service class whose client sends the client id and access key headers.
     */
    fun <T> createService(serviceClass: Class<T>): T {
        // Creates a new authorized client for every service requested, rather than reusing one.
        return buildRetrofit().create(serviceClass)

    }

    /**
     * Creates a service class whose client sends no extra headers.
     */
    fun <T> createPlainService(serviceClass: Class<T>): T {
        return buildPlainRetrofit().create(serviceClass)
    }
}
