/*
 * Routes a non-200 fetch response to failure: the Throwable parsed from the error body, or the
 * parser's own error, goes to the repository's notifyFailure.
 */
package experiment.sync

import android.os.Handler
import app.analytics.TypedCallback
import listener.OnCompleteListener

class ErrorCallback(
    private val manager: ExperimentRepository,
    private val handler: Handler?,
    private val callback: OnCompleteListener,
    val code: Int
) : TypedCallback<Throwable> {
    override fun onSuccess(result: Throwable) = manager.notifyFailure(handler, callback, result)
    override fun onError(error: Throwable) = manager.notifyFailure(handler, callback, error)
}
