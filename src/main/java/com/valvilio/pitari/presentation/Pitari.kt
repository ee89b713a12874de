/*
 * Declares the public experiment API as an abstract class, with a companion object holding the
 * single PitariImpl instance that initialize creates and getSharedInstance returns. Because the
 * field is lateinit, calling getSharedInstance before initialize throws
 * UninitializedPropertyAccessException, and each later initialize call replaces the stored
 * instance.
 */
package com.valvilio.pitari.presentation

import app.analytics.ConfigProvider
import app.analytics.ServerRequest
import app.storage.PitariRemoteClient
import listener.OnCompleteListener
import org.json.JSONException

abstract class Pitari {
    /**
     * When no status is stored, PitariInitProvider passes one of these names as a string to the
     * remote client and the feature store.
     */
    enum class ExperimentStatus {
        TESTING, RUNNING
    }

    abstract fun setOrgId(orgId: String)

    abstract fun setEndpoint(endPoint: String)

    abstract fun setExperimentTypeToFetch(experimentStatus: ExperimentStatus)

    abstract fun fetchExperiments(
        userIdentifier: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    )

    abstract fun fetchExperimentsViaAccessToken(
        exchangeToken: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    )

    abstract fun activateFetchedExperiments(onCompleteListener: OnCompleteListener)

    abstract fun getContent(featureKey: String): String?

    @Throws(JSONException::class)
    abstract fun sendKpiEvent(eventType: String, kpiData: Map<String, Any>)

    companion object {
        private lateinit var instance: Pitari

        @JvmStatic
        fun initialize(
            abTestingAndTargetingServices: ServerRequest,
            configSettings: ConfigProvider,
            remoteExperimentDataSource: PitariRemoteClient
        ) {
            instance = PitariImpl(abTestingAndTargetingServices, configSettings, remoteExperimentDataSource)
        }

        @JvmStatic
        fun getSharedInstance(): Pitari {
            return instance
        }
    }
}
