package com.valvilio.tech.mobile.push

/**
 * An instance of `Runnable` that updates
 * audio notification progress every second.
 */
internal class PlaybackTicker(private val player: RichPushAudioPlayer) : Runnable {

    override fun run() {
        player.updateProgress()
        // Reposts itself each second until the handler's callbacks are removed.
        player.handler.postDelayed(this, 1000)
    }
}
