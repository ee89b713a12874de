package com.mivatra.main.mission

/**
 * One-shot effects sent through the view model's effects channel, never replayed. Sealed, so a
 * when over the load events can be exhaustive.
 */
sealed interface MissionEvent
