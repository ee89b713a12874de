/*
 * Builds an OkHttp GET request from the base headers, the extra headers and the given parameters,
 * then runs it asynchronously. The parameters named postBodyParams go into the URL query string,
 * not a request body. A URL that does not parse ends the call early with error 1003. Transport
 * failures reach onError; every HTTP response, successful or not, reaches onResponseCode with its
 * code and body text.
 */
package app.storage

import app.analytics.ErrorCodeCallback
import app.analytics.RemoteApiBase
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class RemoteApiClient constructor(primaryEndPointHost : String, organizationInHeader: String) : RemoteApiBase(primaryEndPointHost, organizationInHeader){
    private val logTag = RemoteApiClient::class.java.name
    /**
     * Built once per instance and shared by every fetch call.
     */
    private val clientInstance: OkHttpClient =  OkHttpClient.Builder().build()

    override fun fetch(url : String, postBodyParams: HashMap<String, String?>?, additionalHeaders: HashMap<String, String>, remoteApiCallback: ErrorCodeCallback) {
        //1.a. headers of RemoteApiBase, URL-encoded
        val headersBuilder = Request.Builder()
        super.baseHeaders.forEach {
            val value = it.value
            if(null != value) {
                // Only base header values are URL-encoded; additional header values are sent as
                // given.
                headersBuilder.addHeader(it.key, URLEncoder.encode(value, "UTF-8"))
            }
        }

        //1.b. additionalHeaders
        additionalHeaders.forEach {
            val value = it.value
            if (value != null) {
                headersBuilder.addHeader(it.key, value)
            }
        }

        // Null when the text is not an absolute http or https URL, for example "example.com/api"
        // with no scheme.
        val httpUrlBuilder = url.toHttpUrlOrNull()?.newBuilder()

        //2. add the query parameters to the URL
        if(null == httpUrlBuilder){
            remoteApiCallback.onError(Throwable("1003 : No or incorrect value provided for 'com.valvilio.pitari.PitariEndPoint' key in AndroidManifest file of the App."))
            return
        }else{
            postBodyParams?.forEach() {
                // A null value adds the key to the query with no value.
                httpUrlBuilder.addQueryParameter(it.key, it.value)
            }
        }

        //3. createRequest
        val call = clientInstance.newCall(headersBuilder.url(httpUrlBuilder.build())
            .build())

        //4. enqueue the call and pass the response code and body to the callback
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val errMsg = e.message
                // A blank or missing message is replaced by the fallback text, and the IOException
                // is kept as the cause.
                remoteApiCallback.onError(Throwable(if(null != errMsg && !errMsg.isBlank()) errMsg else "Attempt to reach remote server has failed.", e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.toString()
                // The body can be read only once.
                val s = response.body?.string()
                remoteApiCallback.onResponseCode(response.code, s)
                if(!response.isSuccessful){
                    val code = response.code
                    val message = response.message
                }
            }

        })
    }
}
