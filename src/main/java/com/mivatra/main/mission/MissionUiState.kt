package com.mivatra.main.mission

import com.mivatra.main.model.mission.MissionList
import com.mivatra.main.model.mission.Missions

/**
 * Error codes stay 0 when no HTTP error occurred. Values in 400..599 make the activity show the
 * error layout instead of the offline one. The old lists keep the values from before the latest
 * refresh.
 */
data class MissionUiState(
    val inService: Boolean = false,
    val banner: MissionList.Overview = MissionList.Overview(),
    val missionListItem: List<MissionList.Item> = listOf(),
    val missions: List<Missions.Mission> = listOf(),
    val oldMissionItemList: List<MissionList.Item> = listOf(),
    val oldMissions: List<Missions.Mission> = listOf(),
    val missionRequestFinish: Boolean = false,
    val missionInfoRequestFinish: Boolean = false,
    val missionErrorCode: Int = 0,
    val missionItemsErrorCode: Int = 0,
) {
    /**
     * Prints every field under the name "State".
     */
    override fun toString(): String =
        "State(inService=" + inService + ", banner=" + banner + ", missionListItem=" + missionListItem +
            ", missions=" + missions + ", oldMissionItemList=" + oldMissionItemList +
            ", oldMissions=" + oldMissions + ", missionRequestFinish=" + missionRequestFinish +
            ", missionInfoRequestFinish=" + missionInfoRequestFinish + ", missionErrorCode=" + missionErrorCode +
            ", missionItemsErrorCode=" + missionItemsErrorCode + ")"
}
