/*
 * Configures a Retrofit builder in one call with base URL, Gson conversion and the given OkHttp
 * client, then builds it.
 */
package network

import java.util.concurrent.ExecutorService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun Retrofit.Builder.createRetrofit(baseUrl: String, okHttpClient: OkHttpClient, gsonConverterFactory: GsonConverterFactory,
                                    executor: ExecutorService): Retrofit = baseUrl(baseUrl)
    .addConverterFactory(gsonConverterFactory)
    .client(okHttpClient)
    .callbackExecutor(executor)
    .build()
