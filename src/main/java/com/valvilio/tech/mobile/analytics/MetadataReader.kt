/*
 * Reads the analytics endpoint URL from the application's manifest meta-data and returns an empty
 * string when it is not declared.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class MetadataReader(context: Context) {

    /**
     * metaData is null when the application declares no meta-data, hence the safe call below.
     */
    private val metaData = context.packageManager.getApplicationInfo(
        context.packageName,
        // Includes the <meta-data> declared under the <application> tag.
        PackageManager.GET_META_DATA
    )
        .metaData

    fun getEndpointUrl(): String {
        return metaData?.getString(
            "com.valvilio.tech.mobile.analytics.RATEndpoint",
            ""
        ) ?: ""
    }
}
