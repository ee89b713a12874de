/*
 * Copies each request, appends every configured header pair in order, then forwards the copy down
 * the chain.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response

internal class HeaderInterceptor(private val headers: Array<out Pair<String, String>>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // 모든 헤더를 요청 빌더에 추가
        val request = chain.request().newBuilder()
        this.headers.forEach {
            // addHeader keeps existing values, so a repeated name yields several headers instead
            // of replacing one.
            request.addHeader(it.first, it.second)
        }

        return chain.proceed(request.build())
    }
}
