package com.mivatra.main.mission

/**
 * Sealed. RefreshAction is the only action the activity sends.
 */
sealed interface MissionAction
