/*
 * Writes tagged messages to the Android log, with a debug switch that the companion object shares
 * across all instances. Every public method ends in log. debug, info and warn all log at Log.DEBUG
 * and are dropped unless the switch is on, while error always logs at Log.ERROR. Debug-level
 * output is prefixed with the calling class, method and line, and long output is split into pieces
 * before it is passed to Log.
 */
package com.valvilio.tech.mobile.push

import android.util.Log
import androidx.annotation.RestrictTo
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.min

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
open class Logger2(private val tag: String) {
    companion object {
        /**
         * Starts off, so debug-level output is suppressed until setDebuggable or setDebugEnabled
         * is called with true.
         */
        private var debuggable: Boolean? = false

        fun setDebuggable(debuggable: Boolean?) {
            this.debuggable = debuggable
        }
        fun setDebugEnabled(enabled: Boolean) {
            setDebuggable(enabled)
        }
    }

    private fun callerTag(): String {
        val trace = Thread.currentThread().stackTrace
        // Skips the first two frames, which belong to the stack-trace lookup itself, then any
        // Logger2 frames. The first frame outside this class then names the caller as
        // className#method:line followed by a space. min keeps the start index inside a very short
        // trace.
        var callerIndex = min(2, trace.size)
        while (callerIndex < trace.size &&
                trace[callerIndex].className == Logger2::class.java.name) {
            ++callerIndex
        }

        val caller = if (callerIndex < trace.size) {
            trace[callerIndex]
        } else {
            null
        }
        return if (caller != null) {
            caller.className + "#" + caller.methodName + ":" + caller.lineNumber + " "
        } else {
            ""
        }
    }

    /**
     * Serializes calls on one instance only, so separate Logger2 objects can log at the same time.
     */
    @Synchronized
    private fun log(level: Int, cause: Throwable?, message: String, vararg args: Any?) {
        if (level <= Log.DEBUG && !debuggable!!) {
            return
        }

        val body = StringWriter(256)
        if (level <= Log.DEBUG) {
            body.append(callerTag())
        }
        // Formatting runs only when both a message and args are given, so a message containing %
        // with no args is logged as is.
        val formattedMessage = if (message.isNotEmpty() && args.isNotEmpty()) {
            message.format(*args)
        } else {
            message
        }
        body.append(formattedMessage)
        if (cause != null) {
            body.append("\nCaused by: ")
            val writer = PrintWriter(body, false)
            cause.printStackTrace(writer)
            writer.flush()
        }

        val chunkSize = 4000
        val msg = body.toString()
        // Output under 4000 characters goes out in one call, and Log.ASSERT goes through Log.wtf
        // rather than println.
        if (msg.length < chunkSize && level == Log.ASSERT) {
            Log.wtf(tag, msg)
        }
        else if (msg.length < chunkSize) {
            Log.println(level, tag, msg)
        }
        else {
            // Longer output is split at newlines, then each line is cut into 4000-character
            // pieces; a single 9,000-character line gives pieces of 4000, 4000 and 1000.
            for (line in msg.split("\n")) {
                for (chunk in line.chunked(chunkSize)) { // Chunked String.
                    if (level == Log.ASSERT) {
                        Log.wtf(tag, chunk)
                    }
                    else {
                        Log.println(level, tag, chunk)
                    }
                }
            }
        }
    }

    fun debug(message: String, vararg args: Any?) {
        log(Log.DEBUG, null, message, *args)
    }

    fun debug(cause: Throwable?, message: String, vararg args: Any?) {
        log(Log.DEBUG, cause, message, *args)
    }

    fun info(message: String, vararg args: Any?) {
        // info forwards to warn, so it shares warn's Log.DEBUG level.
        warn(null, message, *args)
    }

    fun info(cause: Throwable?, message: String, vararg args: Any?) {
        warn(cause, message, *args)
    }

    fun warn(message: String, vararg args: Any?) {
        warn(null, message, *args)
    }

    fun warn(cause: Throwable?, message: String, vararg args: Any?) {
        log(Log.DEBUG, cause, message, *args)
    }

    fun error(cause: Throwable?, message: String, vararg args: Any?) {
        log(Log.ERROR, cause, message, *args)
    }
}
