package com.mivatra.main.mission

/**
 * Loading starts each refresh; then one of Loaded, Failed or Empty follows.
 */
sealed class MissionLoadEvent : MissionEvent {
    data object Loading : MissionLoadEvent()
    data object Loaded: MissionLoadEvent()
    data object Failed : MissionLoadEvent()
    data object Empty: MissionLoadEvent()
}
