/*
 * Runs when the app process starts, as a ContentProvider whose onCreate builds the Pitari
 * experiment SDK from the app's own package data and manifest meta-data, then installs it through
 * Pitari.initialize. The package manager supplies the label, package name and version, and the
 * manifest supplies the endpoint and org identifier; these flow into PitariConfig, RemoteApiClient
 * and PitariRemoteClient. A status string, taken from shared preferences or chosen by the
 * debuggable flag, feeds both PitariRemoteClient and FeatureConfigStore. The ContentProvider data
 * methods are stubs that store nothing.
 */
package com.valvilio.pitari.domain

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.valvilio.pitari.presentation.Pitari
import experiment.sync.ExperimentRepository
import app.storage.AnalyticsBridge
import app.storage.ExperimentParser
import app.storage.FeatureConfigStore
import app.storage.PitariConfig
import app.storage.PitariRemoteClient
import app.storage.RemoteApiClient
import app.storage.SharedPreferencesStorage

class PitariInitProvider : ContentProvider() {

    /**
     * Throws PackageManager.NameNotFoundException when the package lookup fails. onCreate calls
     * this three times without catching it, so such a failure ends onCreate with that exception.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun loadApplicationInfo(context: Context) =
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).applicationInfo

    override fun onCreate(): Boolean {
        // Without a context nothing is built, and Pitari's lateinit instance stays unset.
        val applicationContext = context ?: return false
        val appInfo = loadApplicationInfo(applicationContext)

        val appName = applicationContext.packageManager.getApplicationLabel(appInfo)
        val packageId = appInfo.packageName
        // For label Demo and package com.demo.app this gives Demo(com.demo.app).
        val userAgent = "$appName($packageId)"

        val apiVersion = applicationContext.packageManager
            .getPackageInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
            .versionName

        // Mode 0 is Context.MODE_PRIVATE. The one SharedPreferencesStorage wrapper built from it
        // is shared by PitariConfig and FeatureConfigStore.
        val sharedPreference =
            applicationContext.getSharedPreferences("com.valvilio.pitari_3.0.0(6)", 0)

        val sharedPreferencesHelper = SharedPreferencesStorage(sharedPreference)

        // An absent metaData bundle or a missing key yields an empty string, not null.
        val endpoint = loadApplicationInfo(applicationContext)
            ?.metaData?.getString("com.valvilio.pitari.PitariEndPoint") ?: ""

        val organizationIdentifier = loadApplicationInfo(applicationContext)
            ?.metaData?.getString("com.valvilio.pitari.PitariOrgIdentifier") ?: ""

        val configSettings = PitariConfig(
            sharedPreferencesHelper,
            organizationIdentifier,
            endpoint
        )

        // Without a stored experiment status, debuggable apps run experiments in testing mode
        val storedStatus = configSettings.configPreferencesHelper.getString("experiment_status")
        // The result is either an ExperimentStatus name such as TESTING or whatever non-blank
        // string was stored, and it is passed unchanged to both PitariRemoteClient and
        // FeatureConfigStore.
        val defaultConfig = if (storedStatus.isNullOrBlank()) {
            (if (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) Pitari.ExperimentStatus.TESTING else Pitari.ExperimentStatus.RUNNING).name
        } else {
            storedStatus
        }

        // One AnalyticsBridge instance is given to both the remote client and the repository.
        val analyticsBridge = AnalyticsBridge()
        val pitariTracker = PitariRemoteClient(configSettings.getEndpoint(), configSettings.getOrgIdentifier(),
            defaultConfig, analyticsBridge, RemoteApiClient(userAgent, apiVersion)
        )

        val flagStorage = FeatureConfigStore(defaultConfig, sharedPreferencesHelper,
            applicationContext.filesDir, applicationContext.cacheDir)

        Pitari.initialize(
            ExperimentRepository(flagStorage, pitariTracker, ExperimentParser(), analyticsBridge),
            configSettings,
            pitariTracker
        )

        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null
}
