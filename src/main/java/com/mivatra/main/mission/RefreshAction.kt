package com.mivatra.main.mission

/**
 * Reloads both the mission list and the missions. Sent on first resume, after a long stop, and on
 * title tap, but only with a validated network.
 */
object RefreshAction : MissionAction
