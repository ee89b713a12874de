package com.valvilio.tech.mobile.push

import callback.ClickCallback

/**
 * Wraps a ClickCallback so it can be passed wherever a Runnable is expected.
 */
internal class FunctionRunnable(private val function: ClickCallback) : Runnable {
    override fun run() {
        function.invoke()
    }
}
