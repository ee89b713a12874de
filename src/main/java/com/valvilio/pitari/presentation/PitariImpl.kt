package com.valvilio.pitari.presentation

import app.analytics.ConfigFetcher
import app.analytics.ConfigProvider
import app.analytics.ServerRequest
import listener.OnCompleteListener

class PitariImpl(@JvmField val abTestingAndTargetingServices: ServerRequest, @JvmField val configSettings: ConfigProvider, @JvmField val remoteExperimentDataSource: ConfigFetcher) : Pitari() {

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
        abTestingAndTargetingServices.sendRequest(
            userIdentifier,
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
}
