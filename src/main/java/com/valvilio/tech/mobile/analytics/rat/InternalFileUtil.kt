/*
 * Reads and writes small byte payloads in the app's private internal files and computes whole-day
 * spans between dates. Read failures reach the caller as IOException, while write failures are
 * sent to the analytics error handler and logged instead of thrown.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import androidx.annotation.RestrictTo
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object InternalFileUtil {

    private const val MSG_GUID_WRITE_FAIL = "Failed to write guid to internal cache"

    fun daysBetween(start: Date, end: Date): Long {
        // The conversion truncates toward zero, so a 47-hour span gives 1; an end before the start
        // gives zero or a negative count.
        return TimeUnit.DAYS.convert(end.time - start.time, TimeUnit.MILLISECONDS)
    }

    @Throws(IOException::class)
    fun readBytes(
        ctx: Context,
        fileName: String,
        noOfBytes: Int,
    ): ByteArray {
        val bytes: ByteArray
        ctx.openFileInput(fileName).use { stream ->
            val length: Int = stream.available()
            // The buffer is capped at noOfBytes, so a 40-byte file read with noOfBytes 36 yields
            // 36 bytes.
            bytes = ByteArray(length.coerceAtMost(noOfBytes))

            // An empty file gives a zero-length buffer, for which read returns 0, so it surfaces
            // as IOException; a missing file already fails in openFileInput.
            if (stream.read(bytes, 0, bytes.size) == 0) {
                throw IOException("zero bytes read")
            }
        }
        return bytes
    }

    fun writeBytes(
        ctx: Context,
        fileName: String,
        bytes: ByteArray,
    ) {
        try {
            ctx.openFileOutput(fileName, Context.MODE_PRIVATE).use { outputFileOutputStream ->
                outputFileOutputStream.write(bytes)
            }
        } catch (e: IOException) {
            AnalyticsManager.getErrorHandler()?.invoke(
                AnalyticsException(MSG_GUID_WRITE_FAIL, e),
            )
            logger.error(e, MSG_GUID_WRITE_FAIL)
        }
    }

    private val logger = RatLogger()
}
