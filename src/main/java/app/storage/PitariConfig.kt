package app.storage

import app.analytics.ConfigProvider
import app.analytics.Preferences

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
    }

    /**
     * A stored value wins unless it is null or blank; then the constructor value is used.
     * getOrgIdentifier follows the same rule.
     */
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
}
