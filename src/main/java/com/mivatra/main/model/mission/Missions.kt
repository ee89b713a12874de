package com.mivatra.main.model.mission

import com.google.gson.annotations.SerializedName

/**
 * The user's missions. status is "Success" when the server could build the list. Every parameter
 * has a default, so Gson starts from these values for absent keys.
 */
data class Missions(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("missions")
    val missions: List<Mission> = listOf()
) {
    /**
     * The dates use the pattern yyyy-MM-dd'T'HH:mm:ssZ. Only the first reward is shown.
     */
    data class Mission(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("completed")
        val completed: Boolean = false,
        @SerializedName("progress")
        val progress: Int = 0,
        @SerializedName("threshold")
        val threshold: Int = 0,
        @SerializedName("missionStartDatetime")
        val missionStartDatetime: String = "",
        @SerializedName("missionEndDatetime")
        val missionEndDatetime: String = "",
        @SerializedName("rewards")
        val rewards: List<Reward> = listOf()
    ) {
        data class Reward(
            @SerializedName("name")
            val name: String = "",
            @SerializedName("granted")
            val granted: Boolean = false
        )
    }
}
