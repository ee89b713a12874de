package com.valvilio.tech.mobile.push

/**
 * Wraps a click callback so it can be passed wherever a Runnable is expected.
 */
internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
