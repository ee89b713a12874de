/*
 * Stores the endpoint, org identifier and experiment status in Preferences, and reads the first
 * two back with constructor values as defaults. A stored value that is null or blank counts as
 * unset, so the constructor's endpoint or orgIdentifier is returned instead. Setting either one to
 * a blank string therefore restores its default.
 */
package app.storage

import app.analytics.ConfigProvider
import app.analytics.Preferences
import com.valvilio.pitari.presentation.Pitari

/**
 * Component that gets config from shared preferences.
 */
class PitariConfig(val configPreferencesHelper: Preferences,
                   private val orgIdentifier: String,
                   private val endpoint: String)
    : ConfigProvider {
    companion object {
        const val END_POINT = "pitari_endpoint"
        const val ORG_IDENTIFIER = "pitari_org_identifier"
        // Read back by PitariInitProvider on the next start
        const val EXPERIMENT_STATUS = "experiment_status"
    }

    override fun getEndpoint(): String {
        return configPreferencesHelper.getString(END_POINT).let {
            if (it == null || it.isBlank()) {
                endpoint
            } else {
                it
            }
        }
    }

    override fun getOrgIdentifier(): String {
        return configPreferencesHelper.getString(ORG_IDENTIFIER).let {
            if (it == null || it.isBlank()) {
                orgIdentifier
            } else {
                it
            }
        }
    }

    override fun setEndpoint(endpoint: String) {
        configPreferencesHelper.putString(END_POINT, endpoint)
    }

    override fun setOrgIdentifier(orgIdentifier: String) {
        configPreferencesHelper.putString(ORG_IDENTIFIER, orgIdentifier)
    }

    override fun setExperimentStatus(experimentStatus: Pitari.ExperimentStatus) {
        // The constant's name is stored, for example "TESTING", the same form that
        // PitariRemoteClient compares its status against.
        configPreferencesHelper.putString(EXPERIMENT_STATUS, experimentStatus.name)
    }
}
