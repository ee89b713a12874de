package com.mivatra.main.mission

/**
 * Sealed, so a when over the load events can be exhaustive.
 */
sealed interface MissionEvent
