package com.valvilio.tech.mobile.analytics

import android.net.Uri

internal object ReferralParser {

    /** Keys for deeplink referral parameters. */
    private val referralKeys = listOf("ref", "ref_acc", "ref_aid", "ref_link", "ref_comp")

    /**
     * Parses a uri to referral details of deeplink.
     *
     * @param uri deeplink uri, e.g. app.example/foo?ref=bar
     *
     * @return referral details, or null if the uri could not be parsed.
     */
    fun parse(uri: Uri): DeepLinkData? {
        // A non-numeric ref_acc or ref_aid, e.g. ref_acc=abc, makes toInt throw. The whole link
        // then yields null and the error goes to the logger and the error handler.
        return try {
            DeepLinkData(
                packageName = uri.getQueryParameter("ref") ?: "",
                acc = uri.getQueryParameter("ref_acc")?.toInt() ?: -1,
                aid = uri.getQueryParameter("ref_aid")?.toInt() ?: -1,
                link = uri.getQueryParameter("ref_link") ?: "",
                comp = uri.getQueryParameter("ref_comp") ?: "",
                customParams = collectExtraParams(uri)
            )
        } catch (e: Exception) {
            AnalyticsLogger().error(e, "Failed to parse uri to referral details.")
            RealAnalyticsManager.errorHandler?.invoke(AnalyticsException("Failed to parse uri to referral details.", e))
            return null
        }
    }

    /**
     * Returns extra arbitrary parameters which are not referral parameters.
     */
    @Suppress("ComplexMethod")
    private fun collectExtraParams(uri: Uri): Map<String, Any>? {
        val parameters = mutableMapOf<String, Any>()
        for (queryParameter in uri.queryParameterNames) {
            queryParameter?.let {
                // Empty names and the referral keys are skipped so they are not reported twice.
                if (queryParameter.isNotEmpty() && !referralKeys.contains(queryParameter)) {
                    uri.getQueryParameter(queryParameter)?.let { value ->
                        parameters[queryParameter] = value
                    }
                }
            }
        }
        // Null rather than an empty map when there are no extra parameters.
        return if (parameters.isEmpty()) null else parameters
    }
}
