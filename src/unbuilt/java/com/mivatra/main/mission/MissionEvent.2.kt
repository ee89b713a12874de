package com.mivatra.main.mission

/**
 * One-shot effects sent through the view model's effects channel, never replayed.
 */
sealed interface MissionEvent
