package com.valvilio.tech.mobile.analytics

import android.content.Context

internal object EndpointResolver {

    /**
     * Retrieves a URL from an app's Manifest. If a URL is not found, a default URL is used.
     */
    fun getEndpoint(context: Context): String {
        val endpoint = MetadataReader(context).getEndpointUrl()
        // The reader returns an empty string when the key is absent, which selects the default
        // endpoint.
        return if (endpoint.isEmpty()) "https://rat.example/" else endpoint
    }
}
