/*
 * Reads the push settings from the app's manifest metadata when the provider is created and starts
 * the SDK from them. Missing domains fall back to built-in defaults, while a missing client ID,
 * client secret or sender ID stops startup with an IllegalStateException. Debug logging is set
 * next, then PushManager.initialize builds the shared instance and LifecycleRegistrar registers
 * with the context. The content operations serve no data.
 */
package com.valvilio.tech.mobile.push

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils

/**
 * Reads credential values from the manifest and initializes the push manager.
 * If the credentials do not exist on the manifest an IllegalStateException will be thrown.
 */
internal class PushInitContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val gcmSenderId = context?.let { PushUtil.getStringMetaData(it, "com.valvilio.tech.mobile.push.GcmSenderId") }
        val pnpClientId = context?.let { PushUtil.getStringMetaData(it, "com.valvilio.tech.mobile.push.PnpClientId") }
        val pnpClientSecret = context?.let { PushUtil.getStringMetaData(it, "com.valvilio.tech.mobile.push.PnpClientSecret") }
        // Both missing and empty metadata count as unset: absent RaeDomain gives null,
        // TextUtils.isEmpty(null) is true, so the default domain is used, and likewise for
        // ApicDomain.
        val raeDomain = (context?.let { PushUtil.getStringMetaData(it, "com.valvilio.tech.mobile.push.RaeDomain") })
            .let { if (TextUtils.isEmpty(it)) "https://app.pushservice.example" else it }
        val apicDomain = (context?.let { PushUtil.getStringMetaData(it,"com.valvilio.tech.mobile.push.ApicDomain") })
            .let { if (TextUtils.isEmpty(it)) "https://gateway-api.pushservice.example" else it }

        // An empty string fails this check like null, and the throw comes before any setup, so no
        // instance is created on bad credentials.
        if (TextUtils.isEmpty(pnpClientId) || TextUtils.isEmpty(pnpClientSecret)) {
            throw IllegalStateException("PNP credentials are invalid. Maybe you forgot to set com.valvilio.tech.mobile.push.PnpClientId and/or com.valvilio.tech.mobile.push.PnpClientSecret in your manifest as metadata?")
        }
        if (TextUtils.isEmpty(gcmSenderId)) {
            throw IllegalStateException("The GCM Sender ID is not set. Maybe you forgot to set com.valvilio.tech.mobile.push.GcmSenderId in your manifest as metadata?")
        }
        // Debug mode changes only when the boolean metadata lookup returns a value, so an unset
        // key leaves the current logger setting as is.
        context?.let { PushUtil.getBooleanMetaData(it, "com.valvilio.tech.mobile.push.Debug") }?.let {
            PushManager.setDebugMode(it)
        }

        // init logic
        if (pnpClientId != null && pnpClientSecret != null && raeDomain != null &&
            gcmSenderId != null && apicDomain != null) {
            // The null checks above let the values pass as non-null Strings; since the throws
            // already ruled out empty ID, secret and sender, this only depends on the context.
            context?.let {
                PushManager.initialize(
                    it,
                    pnpClientId,
                    pnpClientSecret,
                    raeDomain,
                    gcmSenderId,
                    apicDomain
                )
            }
        }

        context?.let { LifecycleRegistrar().register(it) }

        return false
    }

    /**
     * No data is served: query and getType return null, and delete and update report zero affected
     * rows.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
