package com.mivatra.main.mission

/**
 * Loading starts each refresh; then one of Loaded, Failed or Empty follows. Loading shows the
 * dialog. Each other outcome dismisses it and leaves exactly one layout visible.
 */
sealed class MissionLoadEvent : MissionEvent {
    object Loading : MissionLoadEvent()
    object Loaded : MissionLoadEvent()
    object Failed : MissionLoadEvent()
    object Empty : MissionLoadEvent()
}
