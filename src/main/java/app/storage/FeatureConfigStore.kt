package app.storage

import app.analytics.AvailabilityCallback
import app.analytics.CacheManager
import app.analytics.EventTracker
import app.analytics.FileCheckListener
import app.analytics.FileDeleteListener
import app.analytics.FileStore
import app.analytics.FileWriteListener
import app.analytics.ObjectReadListener
import app.analytics.Preferences
import app.analytics.StringResultListener
import app.analytics.FileCopyListener
import app.analytics.cache.AvailabilityStatus
import app.analytics.feature.Feature
import app.util.DateValidator
import com.valvilio.pitari.presentation.Pitari
import java.io.File
import java.io.IOException
import java.util.Collections

/**
 * Keeps the feature configuration in local files and a copy of it in memory.
 */
class FeatureConfigStore(val experimentStatus : String,
                         val preferences: Preferences, val configDir: File, val latestConfigDir: File) : CacheManager {
    /**
     * Class name used as the log tag.
     */
    private val tag = FeatureConfigStore::class.java.name
    private val localStore : FileStore = LocalFileStorage()
    /**
     * Stays uninitialized until the first replaceFeatures call, and isLoaded reports exactly that
     * state.
     */
    private lateinit var featuresStore: MutableList<Feature>

    /**
     * Loads the persisted configuration file into the in-memory features store.
     */
    override fun loadConfig(callback: StringResultListener) {
        //This step loads the Features list persisted in the config file
        //into the local memory.
        localStore.readObjectAsync(configDir, "Config", object: ObjectReadListener {
            override fun onSuccess(msg: String, obj: Any) {
                // The object handed back for "Config" is cast unchecked to List<Feature>, so a
                // list of another element type only fails later, when an element is used.
                replaceFeatures(obj as List<Feature>)
                callback.onSuccess("Local-data-object (featuresStore) has been updated.")
            }

            override fun onError(error: Throwable) {
                callback.onError(error)
            }

        })
    }

    /**
     * check if the features in the local memory are initialized.
     *
     * @return `true` if features in the local memory are initialized, else `false`
     */
    override fun isLoaded(): Boolean {
        // Returns true once replaceFeatures has run at least once, even if the list it holds is
        // empty.
        return this::featuresStore.isInitialized
    }

    /**
     * check if a last fetch time is stored in Preferences.
     *
     * @return `true` if the last fetch time is stored, else `false`
     */
    override fun hasLastFetchedAt(): Boolean {
        return preferences.contains("last_fetched_at")
    }

    override fun setLastFetchedAt(lastFetchedAtMillis: Long) {
        // Stored under the same key that getLastFetchedAt, hasLastFetchedAt and isExpired read, so this
        // value is treated as the last fetch time.
        preferences.putLong("last_fetched_at", lastFetchedAtMillis)

    }

    /**
     * Reports through [callback] which stored configuration file is available:
     * the latest configuration file, the final configuration file, or none.
     */
    override fun checkAvailability(callback: AvailabilityCallback) {
        // "LatestConfig" is checked first; "Config" is checked only when this result is not a
        // success.
        localStore.existsAsync(latestConfigDir, "LatestConfig", object : FileCheckListener {
            override fun onResult(success: Boolean, error: String?) {
                if (success) {
                    EventTracker.sendToCallbackForAutomation(callback, AvailabilityStatus.AVAILABLE_IN_CACHE_FILE)
                } else {
                    //The 'latest-config-file' was not found.
                    //Check if the final 'config-file' is available.
                    localStore.existsAsync(configDir, "Config", object : FileCheckListener {
                        override fun onResult(success: Boolean, error: String?) {
                            if (success) {
                                EventTracker.sendToCallbackForAutomation(callback, AvailabilityStatus.AVAILABLE_IN_FINAL_DATA_FILE)
                            } else {
                                EventTracker.sendToCallbackForAutomation(callback, AvailabilityStatus.NOT_AVAILABLE)
                            }
                        }
                    })
                }
            }

        })
    }

    /**
     * If [activate] is `true`, deletes the latest configuration file and then writes
     * [features] to the final configuration file and into memory; otherwise writes
     * [features] to the latest configuration file.
     */
    override fun saveFeatures(activate: Boolean,
                      features: List<Feature>,
                      callback: StringResultListener) {
        if (activate) {
            // "LatestConfig" is deleted, not read: the callback writes the passed
            // features to "Config" and then into memory.
            localStore.deleteAsync(latestConfigDir, "LatestConfig", ConfigFetchCallback(localStore, this, activate, features, callback))
        } else {
            localStore.write(features, latestConfigDir, "LatestConfig", object : FileWriteListener {
                override fun onSuccess(msg: String) {
                    callback.onSuccess(msg)
                }

                override fun onError(error: Throwable) {
                    callback.onError(error)
                }

            })
        }
    }

    /**
     * Copies the latest configuration file over the final configuration file and loads
     * the copied content into the in-memory features store.
     */
    override fun activateLatestConfig(callback: StringResultListener) {
        localStore.copy(File(latestConfigDir, "LatestConfig"), File(configDir, "Config"), true, object : FileCopyListener<Any> {
            override fun onSuccess(msg : String, config: Any) {
                replaceFeatures(config as List<Feature>)
                callback.onSuccess("$msg and Local-data-object (featuresStore) has been updated.")
            }

            override fun onError(error: Throwable) {
                callback.onError(error)
            }

        })
    }

    /**
     * Creates the synchronized list on first use, then replaces its contents. An empty input
     * leaves the store initialized but empty.
     */
    fun replaceFeatures(configFetched: List<Feature>) {
        if (!this::featuresStore.isInitialized) {
            featuresStore = Collections.synchronizedList(ArrayList<Feature>())
        }
        synchronized(featuresStore) {
            featuresStore.clear() // drop all previous entries
            if (!configFetched.isEmpty()) {
                featuresStore.addAll(configFetched)
            }
        }
    }

    /**
     * Empties the in-memory features store.
     */
    override fun clear() {
        replaceFeatures(listOf())
    }

    fun getLastFetchedAt(defaultLastFetchedAt: Long): Long {
        return preferences.getLong("last_fetched_at", defaultLastFetchedAt)
    }

    /**
     * Loads the final configuration file into memory on the calling thread.
     *
     * @return `true` when the file exists and was loaded, else `false`
     */
    override fun loadConfigSync(): Boolean {
        if (localStore.exists(configDir, "Config")) {
            try {
                val config = localStore.read(configDir, "Config")
                replaceFeatures( config as List<Feature>)
                // After replaceFeatures this is always true, so the result depends only on the
                // file existing and the read succeeding. Only IOException becomes false.
                return isLoaded()
            } catch (io: IOException) {
                return false
            }
        }
        return false
    }

    /**
     * return the `Feature` for the key from the in-memory store.
     * With the TESTING status the first entry with the key is returned; otherwise the first
     * entry with the key whose start and end dates are set and valid for the current time.
     * @param featureKey the Feature key to find the entry for
     * @return the `Feature` entry for the `featureKey` if present & available, else null
     */
    override fun getEntry(featureKey: String): Feature? {
        if (isLoaded()) {
            // A synchronizedList must be locked by hand while iterating, and find and filter
            // iterate it.
            return synchronized(featuresStore) {
                when (experimentStatus) {
                    Pitari.ExperimentStatus.TESTING.name -> {
                        featuresStore.find {
                                featureInTest: Feature? ->
                            (featureKey == featureInTest?.key)
                        }
                    }
                    else -> {
                        // Outside TESTING, an entry with a blank start or end date is never
                        // returned, even if its key matches.
                        featuresStore.filter { featureInTest: Feature? ->
                            (featureKey == featureInTest?.key)
                        }.firstOrNull {
                                featureInTest: Feature ->
                            val datePattern : String = "yyyy-MM-dd'T'HH:mm:ss'Z'"
                            val gmtTimeZoneId = "GMT"
                            !featureInTest.startDate.isNullOrBlank() && !featureInTest.endDate.isNullOrBlank()
                                    && DateValidator.isStarted(featureInTest.startDate, datePattern, gmtTimeZoneId)
                                    && DateValidator.isNotExpired(featureInTest.endDate, datePattern, gmtTimeZoneId)
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns  'true' if more than [policyExpiryDelta] seconds have passed since the last
     * fetch time stored in Preferences
     * <br> 'false' if otherwise.
     * @param policyExpiryDelta The expiry interval in seconds.
     */
    override fun isExpired(policyExpiryDelta: Int): Boolean {
        // Multiplying by 1000L keeps the math in Long. With Int math, any delta above 2,147,483 s
        // would overflow. Example: delta 3600 gives 3,600,000 ms. With no stored time the default
        // is 0, so the elapsed time is the whole epoch time and the result is true.
        return System.currentTimeMillis().minus(getLastFetchedAt(0)) > policyExpiryDelta*1000L
    }
    class ConfigFetchCallback constructor(val fileStore: FileStore, val featureStore: FeatureConfigStore,
                                          activate: Boolean,
                                          val features: List<Feature>,
                                          val callback: StringResultListener
    ) :
        FileDeleteListener {
        override fun onSuccess(msg: String) {
            // The features are only put in memory after the write to "Config" succeeds. On a write
            // error the in-memory store keeps its old contents.
            fileStore.write( features, featureStore.configDir, "Config", object : FileWriteListener {
                override fun onSuccess(msg: String) {
                    featureStore.replaceFeatures(features)
                    callback.onSuccess("$msg and Local-data-object (featuresStore) has been updated.")
                }

                override fun onError(error: Throwable) {
                    callback.onError(error)
                }
            })
        }

        override fun onError(error: Throwable) {
            callback.onError(error)
        }
    }
}
