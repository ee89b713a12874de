package com.valvilio.tech.mobile.push

import android.content.Context
import androidx.annotation.VisibleForTesting

/**
 * The entry-point to Push SDK.
 */
abstract class PushManager: PushClientBase() {
    enum class PushManagerAPIType {
        PushManagerAPITypeRAE, PushManagerAPITypeAPIC
    }

    class SdkNotInitializedException(message: String?) : RuntimeException(message)

    /**
     * Holds the values last passed to initialize.
     */
    @VisibleForTesting
    internal data class ContentProviderData(
        val pnpClientId: String?, // Client ID of the PnP Project
        val pnpClientSecret: String?, // Client secret of the PnP Project
        val raeDomain: String?, // Domain for RAE
        val gcmSenderId: String?, // GCM Sender Id
        val apicDomain: String? // Domain for APIC
    )

    companion object {
        /**
         * Stays null until initialize runs; each initialize call replaces it.
         */
        private var instance: PushManager? = null
        /**
         * Returns the current instance of the Push SDK
         * @return the current instance of the Push SDK
         */
        fun getInstance(): PushManager? = instance

        private var config: ContentProviderData? = null

        internal fun setInstance(instance: PushManager?) {
            this.instance = instance
        }

        internal fun setConfig(providerConfig: ContentProviderData?) {
            config = providerConfig
        }

        /**
         * Initializes the push sdk with the provided credentials.
         *
         * @param context Context
         * @param pnpClientId Client ID of the PnP Project
         * @param pnpClientSecret Client secret of the PnP Project
         * @param raeDomain RAE Domain
         * @param gcmSenderId GCM Sender Id
         * @param apicDomain APIC Domain
         */
        fun initialize(
            context: Context,
            pnpClientId: String,
            pnpClientSecret: String,
            raeDomain: String,
            gcmSenderId: String,
            apicDomain: String
        ) {
            // Config is stored before the instance is built, and both are overwritten on every
            // call.
            setConfig(ContentProviderData(pnpClientId, pnpClientSecret, raeDomain, gcmSenderId, apicDomain))
            setInstance(PushManagerImpl(
                context,
                pnpClientId,
                pnpClientSecret,
                raeDomain,
                gcmSenderId,
                apicDomain
            ))
        }

        /**
         * Applies to Logger2 globally, not only to one instance.
         */
        fun setDebugMode(debuggable: Boolean) {
            Logger2.setDebugEnabled(debuggable)
        }

        /**
         * Unlike getInstance, this never returns null; it throws SdkNotInitializedException before
         * initialize has run.
         */
        fun requireInstance() : PushManager =
            if (getInstance() == null) throw SdkNotInitializedException(
                "Push SDK was not initialized.")
            else getInstance() as PushManager
    }

}
