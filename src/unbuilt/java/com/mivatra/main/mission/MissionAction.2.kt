package com.mivatra.main.mission

/**
 * Inputs passed to MissionViewModel.sendEvent and handled in onEvent.
 */
sealed interface MissionAction
