/*
 * Bridges OkHttp's asynchronous Callback to two lambdas: transport failures reach failure, while
 * any received response, including HTTP error statuses, reaches success.
 */
package network

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 응답과 실패를 각각의 람다로 넘겨주는 OkHttp 콜백
 */
class CallbackAdapter(
    private val success: (Response) -> Unit,
    private val failure: (Exception) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        failure.invoke(e)
    }

    override fun onResponse(call: Call, response: Response) {
        success.invoke(response)
    }
}
