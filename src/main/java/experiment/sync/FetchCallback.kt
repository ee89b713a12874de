/*
 * Takes the feature list parsed from a 200 response and saves it locally along with the activate
 * flag. SaveCallback completes the request; parse errors go straight to failure.
 */
package experiment.sync

import android.os.Handler
import app.analytics.TypedCallback
import app.analytics.feature.Feature
import listener.OnCompleteListener

class FetchCallback(
    val manager: ExperimentRepository,
    val activate: Boolean,
    val startTime: Long,
    val handler: Handler?,
    val callback: OnCompleteListener
) : TypedCallback<List<Feature>> {

    override fun onSuccess(result: List<Feature>) {
        manager.featureLocalDataSource.saveFeatures(activate, result, SaveCallback(this, result))
    }

    override fun onError(error: Throwable) = manager.notifyFailure(handler, callback, error)
}
