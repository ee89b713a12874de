/*
 * Implements Pitari by passing each call to one of the three collaborators given in the
 * constructor. The setters write to configSettings and then copy the value into
 * remoteExperimentDataSource, so both hold the same org identifier, endpoint and status. Fetching,
 * activation, content lookup and KPI events all go to abTestingAndTargetingServices, and no logic
 * runs here.
 */
package com.valvilio.pitari.presentation

import app.analytics.ConfigProvider
import app.analytics.ServerRequest
import app.storage.PitariRemoteClient
import listener.OnCompleteListener
import org.json.JSONException

class PitariImpl(@JvmField val abTestingAndTargetingServices: ServerRequest, @JvmField val configSettings: ConfigProvider, @JvmField val remoteExperimentDataSource: PitariRemoteClient) : Pitari() {

    override fun setOrgId(orgId: String) {
        configSettings.setOrgIdentifier(orgId)
        // Reads the value back from configSettings instead of reusing orgId, so the remote client
        // gets exactly what the config store kept.
        remoteExperimentDataSource.orgIdentifier = configSettings.getOrgIdentifier()
    }

    override fun setEndpoint(endPoint: String) {
        configSettings.setEndpoint(endPoint)
        remoteExperimentDataSource.endpoint = configSettings.getEndpoint()
    }

    override fun setExperimentTypeToFetch(experimentStatus: Pitari.ExperimentStatus) {
        configSettings.setExperimentStatus(experimentStatus)
        // The client gets the enum constant's name as a string, not the enum itself.
        remoteExperimentDataSource.status = experimentStatus.name
    }

    override fun fetchExperiments(
        userIdentifier: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        // Both fetch variants make this same sendRequest call; only the meaning of the first
        // argument differs.
        abTestingAndTargetingServices.sendRequest(
            userIdentifier,
            deviceIdentifier,
            expirationDurationInSeconds,
            activateOnFetchComplete,
            onCompleteListener
        )
    }

    /**
     * The access token goes where fetchExperiments' user token goes: it authorizes the fetch.
     */
    override fun fetchExperimentsViaAccessToken(
        exchangeToken: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        abTestingAndTargetingServices.sendRequest(
            exchangeToken,
            deviceIdentifier,
            expirationDurationInSeconds,
            activateOnFetchComplete,
            onCompleteListener
        )
    }

    override fun activateFetchedExperiments(onCompleteListener: OnCompleteListener) {
        abTestingAndTargetingServices.fetchExperiments(onCompleteListener)
    }

    override fun getContent(featureKey: String): String? {
        return abTestingAndTargetingServices.fetchResponse(featureKey)
    }

    @Throws(JSONException::class)
    override fun sendKpiEvent(eventType: String, kpiData: Map<String, Any>) {
        abTestingAndTargetingServices.sendEvent(eventType, kpiData)
    }
}
