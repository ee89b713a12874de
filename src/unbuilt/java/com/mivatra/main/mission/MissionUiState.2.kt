package com.mivatra.main.mission

import com.mivatra.main.model.mission.Overview

/**
 * Error codes are 0 on success; the old lists keep the values from before the latest refresh.
 */
data class MissionUiState(
    val inService: Boolean = false,
    val banner: Overview? = null,
    val missionListItem: List<MissionItem> = emptyList(),
    val missions: List<MissionSummary> = emptyList(),
    val oldMissionItemList: List<MissionItem> = emptyList(),
    val oldMissions: List<MissionSummary> = emptyList(),
    val missionRequestFinish: Boolean = false,
    val missionInfoRequestFinish: Boolean = false,
    val missionErrorCode: Int = 0,
    val missionItemsErrorCode: Int = 0
)
