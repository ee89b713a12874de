/*
 * Turns the JSON error body of a failed request into a Throwable whose message sums up the
 * server's status, error and message fields. Parsing runs on a new thread unless validate, called
 * with a second argument of true, returns an error, which goes straight to onError. A non-blank
 * summary is delivered through onSuccess as the parsed result. A body that is not JSON, or whose
 * fields are all blank or missing, ends with onError and the 1001 Throwable.
 */
package app.storage

import android.util.Log
import app.analytics.ResponseParser
import app.analytics.TypedCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * Component that parses error body when a request failed to fetch server resource.
 */
class ErrorResponseParser : ResponseParser<Throwable>() {
    companion object

    val tag = ErrorResponseParser::class.java.name

    override fun parseAsync(response: String?, callback: TypedCallback<Throwable>) {
        validate(response, true)?.let { err -> callback.onError(err) }
                ?: Thread(Runnable {
                    try {
                        var origin = JSONObject(response)

                        with(origin) {
                            // Joins the non-blank values of status, error and message with " : ",
                            // using error_description in place of a blank message
                            var msg = ""
                            // message is read before the others so that the last step can check
                            // whether it is blank; optString returns an empty string for missing
                            // keys.
                            val message = optString("message")

                            val status = optString("status")
                            msg = when {
                                status.isNotBlank() -> "$msg$status"
                                else -> msg
                            }

                            val err = optString("error")
                            msg = when {
                                err.isNotBlank() -> {
                                    when {
                                        // The separator is added only when status came first:
                                        // status "400" with error "invalid_request" gives "400 :
                                        // invalid_request", while error alone gives
                                        // "invalid_request".
                                        status.isNotBlank() -> "$msg : $err"
                                        else -> "$msg$err"
                                    }
                                }
                                else -> msg
                            }

                            msg = when {
                                message.isNotBlank() -> {
                                    when {
                                        status.isNotBlank() || err.isNotBlank() -> "$msg : $message"
                                        else -> "$msg$message"
                                    }
                                }
                                else -> msg
                            }

                            // error_description is used only when message is blank. Status "401"
                            // with error_description "expired" and the other fields blank gives
                            // "401 : expired".
                            msg = when {
                                message.isNotBlank() -> msg
                                else -> {
                                    val errDesc = optString("error_description")
                                    when {
                                        errDesc.isNotBlank() -> {
                                            when {
                                                status.isNotBlank() || err.isNotBlank() -> "$msg : $errDesc"
                                                else -> "$msg$errDesc"
                                            }
                                        }
                                        else -> msg
                                    }
                                }
                            }

                            if (msg.isNotBlank()) {
                                callback.onSuccess(Throwable(msg))
                                // Returning here skips the onError fallback below, so the callback
                                // is invoked once.
                                return@Runnable
                            }
                        }

                    } catch (e: JSONException) {
                        Log.e(tag, e.message)
                    }
                    // This is reached after a JSONException or when every field was blank.
                    callback.onError(Throwable("1001 : Unspecified server error occurred."))
                }).start()
    }
}
