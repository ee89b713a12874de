package com.valvilio.pitari.presentation

import analytics.AbTestingAndTargetingServices
import app.analytics.ConfigFetcher
import analytics.ConfigSettings
import core.OnCompleteListener
import core.PitariImpl

abstract class Pitari {
    enum class ExperimentStatus {
        TESTING, RUNNING
    }

    abstract fun fetch(
        userIdentifier: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    )

    abstract fun getFeatureValue(featureKey: String): String?

    companion object {
        // Calling getSharedInstance before initialize throws UninitializedPropertyAccessException,
        // because this lateinit is still unset.
        private lateinit var instance: Pitari

        @JvmStatic
        fun initialize(
            abTestingAndTargetingServices: AbTestingAndTargetingServices,
            configSettings: ConfigSettings,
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
