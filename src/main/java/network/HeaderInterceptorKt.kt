package network

import okhttp3.OkHttpClient

/**
 * 주어진 헤더들을 모든 요청에 붙이는 [HeaderInterceptor]를 네트워크 인터셉터로 추가합니다.
 */
fun OkHttpClient.Builder.addHeaderInterceptor(vararg headers: Pair<String, String>): OkHttpClient.Builder =
    addInterceptor(HeaderInterceptor(headers))
