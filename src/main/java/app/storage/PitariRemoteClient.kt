/*
 * Requests configuration from the remote API after checking that the endpoint and org identifier
 * are usable. fetch validates the config, adds an OAuth2 authorization header when a token is
 * given, and hands off to sendWithCookie. If no Rp cookie is supplied, sendWithCookie asks
 * cookieProvider for one and re-enters itself with the result. Once it has a cookie, it sends that
 * as a header and calls remoteApiClient.fetch with the parameters from createParams, which include
 * a time-stamped SHA-1 hash. Config errors, cookie errors and request results all reach the same
 * ErrorCodeCallback.
 */
package app.storage

import android.util.Patterns
import app.analytics.ConfigFetcher
import app.analytics.ErrorCodeCallback
import app.analytics.EventTracker
import app.analytics.RemoteApiBase
import app.analytics.RequestHandler
import com.valvilio.pitari.presentation.Pitari
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import java.security.MessageDigest
import java.util.Calendar
import java.util.Formatter
import java.util.TimeZone

/**
 * Component that fetches configuration from the remote API.
 */
class PitariRemoteClient(var endpoint: String?,
                         var orgIdentifier: String?,
                         var status: String,
                         val cookieProvider: EventTracker,
                         val remoteApiClient: RemoteApiBase)
    : ConfigFetcher {

    private val requestHelper: RequestHandler = RequestHelper(remoteApiClient)

    private companion object {
        const val TESTING_ENDPOINT_KEY = "testing"
        const val PROD_ENDPOINT_KEY = "YOUR_PROD_HASH_KEY"
        const val PLATFORM_ANDROID = "ANDROID"
    }

    override fun fetch(token: String?, rpCookie: String?, remoteApiCallback: ErrorCodeCallback) {
        validateConfig()?.let { err ->
            remoteApiCallback.onError(err)
            return
        }

        val headers = HashMap<String, String>().apply {
            // A null or blank token sends no authorization header at all, not an empty one.
            if (token.isNullOrBlank().not()) {
                put("authorization", "OAuth2 $token")
            }
        }
        return sendWithCookie(rpCookie, headers, remoteApiCallback)
    }

    internal fun createParams(): HashMap<String, String?> {
        return HashMap<String, String?>().apply {
            put("orgId", orgIdentifier)
            // status is sent only when it equals TESTING; any other value leaves the key out.
            if (status == Pitari.ExperimentStatus.TESTING.name) {
                put("status", status)
            }
            put("platform", PLATFORM_ANDROID)

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
            val tstamp = calendar.timeInMillis
            // The key depends on whether the endpoint starts with stg.gateway-api over http or
            // https. fetch runs validateConfig first, which rejects a null endpoint before this
            // point.
            val key = if (endpoint!!.startsWith("https://stg.gateway-api")
                    || endpoint!!.startsWith("http://stg.gateway-api")) {
                TESTING_ENDPOINT_KEY
            } else {
                PROD_ENDPOINT_KEY
            }
            // The hash is the SHA-1 of the key followed by the epoch milliseconds, formatted as 40
            // lowercase hex digits, and the same tstamp is sent as time so the two match.
            val tokenLine = "$key$tstamp"
            val sha1Generator = MessageDigest.getInstance("SHA-1")
            sha1Generator.update(tokenLine.toByteArray())
            val hashDigest = sha1Generator.digest()
            val hashFormatter = Formatter()
            for (byteVal in hashDigest) {
                hashFormatter.format("%02x", byteVal)
            }
            val hash = hashFormatter.toString()
            hashFormatter.close()
            put("time", tstamp.toString())
            put("hash", hash)
        }
    }

    internal fun sendWithCookie(rpCookie: String?, headers: HashMap<String, String>, callback: ErrorCodeCallback) {
        if (rpCookie.isNullOrBlank()) {
            // If Rp cookie is not available, fetch it through the cookie provider.
            val rpCookieCallback = object : EventTracker.ResultCallback {
                override fun onSuccess(rpCookie: String) {
                    if (rpCookie.isNotBlank()) {
                        // The recursive call passes a non-blank cookie and so takes the else
                        // branch, which means the provider is asked once per call.
                        sendWithCookie(rpCookie, headers, callback)
                    } else {
                        callback.onError(Throwable("1002 : Data received from server is in incorrect format."))
                    }
                }

                override fun onError(error: Throwable) {
                    callback.onError(error)
                }
            }
            cookieProvider.sendWithCookie(AnalyticsManager.instance()!!, rpCookieCallback)
        } else {
            headers["cookie"] = "Rp=$rpCookie"
            remoteApiClient.fetch(
                    endpoint!!,
                    createParams(),
                    headers,
                    callback
            )
        }
    }

    /**
     * Returns null when the config is usable. The endpoint is checked first, so a bad endpoint
     * reports 1003 even when the org identifier is also missing, and an endpoint containing
     * localhost passes without matching WEB_URL.
     */
    private fun validateConfig(): Throwable? {
        return if (endpoint?.isNotBlank() == true &&
                (endpoint!!.contains("localhost") || Patterns.WEB_URL.matcher(endpoint).matches())) {
            when {
                orgIdentifier.isNullOrBlank() -> {
                    Throwable("1004 : No or incorrect value provided for 'com.valvilio.pitari.PitariOrgIdentifier' key in AndroidManifest file of the App.")
                }
                else -> {
                    null
                }
            }
        } else {
            Throwable("1003 : No or incorrect value provided for 'com.valvilio.pitari.PitariEndPoint' key in AndroidManifest file of the App.")
        }
    }
}
