package com.valvilio.pitari.presentation

import app.analytics.ConfigFetcher
import app.analytics.ConfigProvider
import app.analytics.ServerRequest
import listener.OnCompleteListener

abstract class Pitari {
    enum class ExperimentStatus {
        TESTING, RUNNING
    }

    abstract fun fetchExperiments(
        userIdentifier: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    )

    abstract fun activateFetchedExperiments(onCompleteListener: OnCompleteListener)

    abstract fun getContent(featureKey: String): String?

    companion object {
        // Calling getSharedInstance before initialize throws UninitializedPropertyAccessException,
        // because this lateinit is still unset.
        private lateinit var instance: Pitari

        @JvmStatic
        fun initialize(
            abTestingAndTargetingServices: ServerRequest,
            configSettings: ConfigProvider,
            remoteExperimentDataSource: ConfigFetcher
        ) {
            // Each call replaces the instance. Callers keep whatever reference they already hold.
            instance = PitariImpl(abTestingAndTargetingServices, configSettings, remoteExperimentDataSource)
        }

        @JvmStatic
        fun getSharedInstance(): Pitari {
            return instance
        }
    }
}
