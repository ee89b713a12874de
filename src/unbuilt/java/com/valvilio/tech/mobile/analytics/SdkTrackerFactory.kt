/*
 * Resolves the SDK endpoint, records it in RatPreferences under a key built from the app package
 * name, and returns the TrackerBuilder filter for that endpoint.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import androidx.annotation.RestrictTo
import preferences.RatPreferences

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class SdkTrackerFactory : EventFilterFactory {
    override fun createFilter(context: Context): EventFilter {
        val endpoint = EndpointResolver.getEndpoint(context)
        RatPreferences.putString(
            context,
            context.packageName + ".sdk.endpoint",
            "default_endpoint", endpoint
        )
        return TrackerBuilder.create(context, endpoint)
    }
}
