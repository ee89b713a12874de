/*
 * Holds the message strings the library reports for errors. The first four start with a numeric
 * code and a colon, and two of them name the AndroidManifest keys the app must set.
 */
package com.valvilio.pitari.presentation

object ErrorMessage {

    const val UNSPECIFIED_SERVER_ERR_1001 = "1001 : Unspecified server error occurred."
    const val INCORRECT_FORMAT_1002 = "1002 : Data received from server is in incorrect format."
    const val INVALID_PITARI_END_POINT_URL_1003 = "1003 : No or incorrect value provided for 'com.valvilio.pitari.PitariEndPoint' key in AndroidManifest file of the App."
    const val INVALID_PITARI_ORG_ID_1004 = "1004 : No or incorrect value provided for 'com.valvilio.pitari.PitariOrgIdentifier' key in AndroidManifest file of the App."
    /**
     * Unlike the others, this message has no numeric code. It tells callers to run
     * fetchExperiments() first.
     */
    const val DATA_NOT_FOUND_TO_ACTIVATE =
        "This operation could not be performed due to the unavailability of experiments/features data in the internal storage of app. " +
                "Please try this after calling fetchExperiments() API."
}
