/*
 * After a successful save, records the fetch start time as the last-fetched time, then reports
 * success. A failed save reports failure with its error.
 */
package experiment.sync

import app.analytics.StringResultListener
import app.analytics.feature.Feature

class SaveCallback(private val owner: FetchCallback, list: List<Feature>) : StringResultListener {
    override fun onSuccess(message: String) {
        owner.manager.featureLocalDataSource.setLastFetchedAt(owner.startTime)
        owner.manager.notifySuccess(owner.handler, owner.callback)
    }

    override fun onError(error: Throwable) =
        owner.manager.notifyFailure(owner.handler, owner.callback, error)

}
