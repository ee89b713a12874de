package com.valvilio.pitari.presentation

import a.a.a.a.a_2
import a.a.a.a.d
import a.a.a.a.t
import org.json.JSONException

class PitariImpl(@JvmField val abTestingAndTargetingServices: a_2, @JvmField val configSettings: d, @JvmField val remoteExperimentDataSource: t) : Pitari() {

    /**
     * The data source gets the value read back from configSettings after the store, not the raw
     * argument, so the store must come first.
     */
    override fun setOrgId(orgId: String) {
        configSettings.b(orgId)
        remoteExperimentDataSource.c(configSettings.b())
    }

    /**
     * Same order as setOrgId: store the value first, then pass the value read back to the data
     * source.
     */
    override fun setEndpoint(endPoint: String) {
        configSettings.a(endPoint)
        remoteExperimentDataSource.b(configSettings.a())
    }

    /**
     * configSettings keeps the enum, while the data source receives only its constant name as a
     * string.
     */
    override fun setExperimentTypeToFetch(experimentStatus: Pitari.ExperimentStatus) {
        configSettings.a(experimentStatus)
        remoteExperimentDataSource.a(experimentStatus.name)
    }

    /**
     * The arguments are passed through unchanged, with no checks here.
     */
    override fun fetchExperiments(
        userIdentifier: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        abTestingAndTargetingServices.a(
            userIdentifier,
            deviceIdentifier,
            expirationDurationInSeconds,
            activateOnFetchComplete,
            onCompleteListener
        )
    }

    override fun fetchExperimentsViaAccessToken(
        exchangeToken: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        abTestingAndTargetingServices.b(
            exchangeToken,
            deviceIdentifier,
            expirationDurationInSeconds,
            activateOnFetchComplete,
            onCompleteListener
        )
    }

    override fun activateFetchedExperiments(onCompleteListener: OnCompleteListener) {
        abTestingAndTargetingServices.a(onCompleteListener)
    }

    override fun getContent(featureKey: String): String? {
        return abTestingAndTargetingServices.a(featureKey)
    }

    /**
     * Declared so that Java callers must handle the JSONException.
     */
    @Throws(JSONException::class)
    override fun sendKpiEvent(eventType: String, kpiData: Map<String, Any>) {
        abTestingAndTargetingServices.a(eventType, kpiData)
    }
}
