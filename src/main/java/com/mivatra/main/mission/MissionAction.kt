package com.mivatra.main.mission

/**
 * Inputs passed to MissionViewModel.sendEvent and handled in onEvent. Sealed. RefreshAction is the
 * only action the activity sends.
 */
sealed interface MissionAction
