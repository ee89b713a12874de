/*
 * Pulls the access_token string out of a JSON server response for a TypedCallback. When validate
 * returns an error it goes to onError at once on the calling thread; otherwise parsing runs on a
 * new thread.
 */
package app.storage

import android.util.Log
import app.analytics.ResponseParser
import app.analytics.TypedCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * Component that parses the access token from a server response.
 */
class AccessTokenParser : ResponseParser<String>() {
    companion object

    val tag = AccessTokenParser::class.java.name

    override fun parseAsync(response: String?, callback: TypedCallback<String>) {
        validate(response)?.let { err -> callback.onError(err) }
                ?: Thread(Runnable {
                    try {
                        callback.onSuccess(JSONObject(response).getString("access_token"))
                    } catch (e: JSONException) {
                        Log.e(tag, e.message)
                        // A body that is not JSON and one missing access_token both end here,
                        // because getString throws JSONException on a missing key.
                        callback.onError(Throwable("1002 : Data received from server is in incorrect format."))
                    }
                }).start()
    }
}
