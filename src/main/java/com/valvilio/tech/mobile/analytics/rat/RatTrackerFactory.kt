/*
 * Builds the event tracker from the app manifest's meta-data and an optional JSON asset.
 * createFilter reads the meta-data, sets debug logging, picks the endpoint and saves it to
 * preferences, validates the primary account, loads extra duplicate accounts, then creates the
 * tracker and sets it enabled from the advertising-id flag. A non-positive primary account or
 * application ID throws, while a missing or malformed asset only yields no duplicate accounts.
 * Accounts are equal when their account and application IDs match, which is how repeats and the
 * primary account are filtered out.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.EventFilter
import com.valvilio.tech.mobile.analytics.EventFilterFactory
import com.valvilio.tech.mobile.analytics.RatTracker
import java.io.IOException
import com.valvilio.tech.mobile.push.Logger2
import util.RatPreferences

/**
 * Factory class for creating RAT tracker modules and configuration for their initialization.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class RatTrackerFactory : EventFilterFactory {

    private val logger = RatLogger()

    override fun createFilter(context: Context): EventFilter {
        val metadata = ManifestMetadata(context)
        Logger2.setDebugEnabled(metadata.isDebugLogEnabled)
        // With isPublic false this never throws: an empty manifest endpoint falls back to the
        // given production URL.
        val endpoint = resolveEndpoint(metadata, false, "https://events.tracking.example/")
        // Stored in preferences under a key built from the app's package name.
        RatPreferences.putString(context, context.packageName + ".rat.endpoint",
            "default_endpoint", endpoint)
        // Throws IllegalArgumentException when either ID is 0 or negative, which also covers
        // meta-data keys that are absent.
        val account = buildPrimaryAccount(metadata)
        val duplicateAccounts: List<RatAccount> =
            loadDuplicateAccounts(context, account)
        val ratConfig = RealRatTracker.RatConfig(endpoint, account, duplicateAccounts)
        return RatTracker.createTracker(context, ratConfig).apply {
            setEnabled(metadata.isTrackAdvertisingIdEnabled)
        }
    }

    /**
     * Gson returns null for empty asset text, which falls back to an empty config. toSet drops
     * repeated ID pairs keeping the first, and the filter removes non-positive pairs with a
     * warning and any pair equal to the primary. Example: primary (1, 1) and asset pairs (5, 6),
     * (5, 6), (0, 7) give just (5, 6).
     */
    @VisibleForTesting
    fun loadDuplicateAccounts(
        context: Context,
        primaryAccount: RatAccount
    ): List<RatAccount> {
        return try {
            val jsonString = context.assets.open("rakuten-analytics.json")
                .bufferedReader().use { it.readText() }
            val accountListType = object : TypeToken<RatAnalyticsConfig>() {}.type
            val analyticsConfig: RatAnalyticsConfig? = Gson()
                .fromJson(jsonString, accountListType)
            (analyticsConfig ?: RatAnalyticsConfig()).ratDuplicateAccounts.toSet().filter { account ->
                val validValues = account.accountId > 0 && account.applicationId > 0
                if (!validValues) {
                    logger.warn(
                        "Invalid, non-positive RAT account values, account ID = " +
                                account.accountId + " and application ID = " +
                                account.applicationId +
                                "\nSee https://docs.sdk.example/android-sdk/analytics-latest/reference/packages.html#Requirements"
                    )
                }
                validValues && account != primaryAccount
            }.toList()
        } catch (e: IOException) {
            // A missing or unreadable asset is reported only to the error handler, without a log
            // entry; both failures return an empty list.
            AnalyticsManager.getErrorHandler()
                ?.invoke(AnalyticsException("Load RAT Analytics config file failed", e))
            ArrayList<RatAccount>()
        } catch (e: JsonParseException) {
            AnalyticsManager.getErrorHandler()
                ?.invoke(AnalyticsException("Malformed JSON element", e))
            logger.error(e, "Malformed JSON element")
            ArrayList<RatAccount>()
        }
    }

    /**
     * Empty manifest endpoint: throws when isPublic, otherwise returns prodUrl; a non-empty
     * manifest value always wins.
     */
    @VisibleForTesting
    fun resolveEndpoint(
        manifest: ManifestMetadata,
        isPublic: Boolean,
        prodUrl: String
    ): String {
        val manifestEndpoint = manifest.ratEndpoint
        val isEmptyEndpoint = manifestEndpoint.isEmpty()
        return when {
            isEmptyEndpoint && isPublic -> throw
                IllegalArgumentException("RAT endpoint is required and was not set in build config.")
            isEmptyEndpoint -> prodUrl
            else -> manifestEndpoint
        }
    }

    @VisibleForTesting
    fun buildPrimaryAccount(manifest: ManifestMetadata): RatAccount {
        validateIds(manifest.ratAccountId, manifest.ratApplicationId)
        // The primary account gets an empty nonDuplicatedEvents set.
        return RatAccount(manifest.ratAccountId, manifest.ratApplicationId)
    }

    /**
     * Checks the account ID first, so when both are invalid only its message is raised.
     */
    private fun validateIds(accountId: Int, applicationId: Int) {
        require(accountId > 0) { "Invalid, non-positive RAT account ID value $accountId \uD83D\uDE22\nSee https://docs.sdk.example/android-sdk/analytics-latest/reference/packages.html#Requirements" }
        require(applicationId > 0) { "Invalid, non-positive RAT application ID value $applicationId \uD83D\uDE22\nSee https://docs.sdk.example/android-sdk/analytics-latest/reference/packages.html#Requirements" }
    }

    /**
     * Reads the application's meta-data bundle once at construction; each property then looks up
     * its key again on every access, with defaults 0, 0, false, empty and true.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class ManifestMetadata(context: Context) {

        private val metaData = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA).metaData

        val ratAccountId: Int get() = metaData.getInt("com.valvilio.tech.mobile.analytics.RATAccountId", 0)

        val ratApplicationId: Int get() = metaData.getInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 0)

        val isDebugLogEnabled: Boolean get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)

        val ratEndpoint: String get() = metaData.getString("com.valvilio.tech.mobile.analytics.RATEndpoint", "")

        val isTrackAdvertisingIdEnabled: Boolean
            get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.TrackAdvertisingId", true)
    }

    /**
     * Holds the accounts parsed from the asset; equality compares only the account list.
     */
    class RatAnalyticsConfig(
        @SerializedName("ratDuplicateAccounts")
        val ratDuplicateAccounts: List<RatAccount> = emptyList()
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RatAnalyticsConfig) return false
            return ratDuplicateAccounts == other.ratDuplicateAccounts
        }

        override fun hashCode(): Int {
            return ratDuplicateAccounts.hashCode()
        }

        override fun toString(): String {
            return "RatAnalyticsConfig(ratDuplicateAccounts=$ratDuplicateAccounts)"
        }
    }

    /**
     * One account ID pair plus event names read from ratNonDuplicatedEventsList; equals and
     * hashCode ignore that set, so accounts differing only in it count as the same.
     */
    class RatAccount(
        @SerializedName("ratAccountIdentifier")
        val accountId: Int,
        @SerializedName("ratAppIdentifier")
        val applicationId: Int,
        @SerializedName("ratNonDuplicatedEventsList")
        internal val nonDuplicatedEvents: Set<String> = LinkedHashSet()
    ) {

        override fun toString(): String {
            return "RatAccount(accountId=$accountId, applicationId=$applicationId, " +
                    "nonDuplicatedEvents=$nonDuplicatedEvents)"
        }

        override fun equals(other: Any?): Boolean {
            return other is RatAccount
                    && accountId == other.accountId &&
                    applicationId == other.applicationId
        }

        override fun hashCode(): Int {
            var result = accountId
            // Example: (1, 2) hashes to 31 * 1 + 2 = 33.
            result = 31 * result + applicationId
            return result
        }
    }
}
