package com.mivatra.main.mission

/**
 * Reloads both the mission list and the missions.
 */
data object RefreshAction : MissionAction
