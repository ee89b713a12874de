package com.valvilio.tech.mobile.push

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * Utility class to conveniently handle the executing tasks and reading meta-data.
 */
internal object PushUtil {

    // Single worker thread running all background tasks in order
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Convenience method to execute a listener on the main thread.
     *
     * @param callback the function to execute on the main thread.
     */
    private fun postOnMainHandler(callback: Function0<Unit>?) {
        Handler(Looper.getMainLooper())
            .post(callback)
    }

    /**
     * Convenience method to execute asynchronous tasks safely on the proper threads.
     * The "timeline" here would be in the following order by thread:
     * 1. Non-UI thread to execute the given task.
     * 2. UI (main) thread to execute the given success listener.
     * 3. UI (main) thread to execute the given error listener.
     *
     * @param backgroundTask to execute the task in a separate thread.
     * @param onSuccess to be executed (if any) on the main thread after a successful execution of task.
     * @param onError to be executed (if any) on the main thread after a failed task execution.
     * @return task to be executed.
     */
    fun <T> executeTask(
        backgroundTask: Callable<T>,
        onSuccess: Function1<T, Unit>?,
        onError: Function1<Exception, Unit>?
    ): Future<T> {
        val future = FutureTask(backgroundTask)
        // The single thread runs tasks one at a time in submission order. A register submitted
        // before an unregister therefore finishes first.
        executor.submit(object : Runnable {
            override fun run() {
                try {
                    // FutureTask.run captures any exception from the task, and get rethrows it
                    // wrapped in ExecutionException. onError therefore receives the wrapper, not
                    // the original exception.
                    future.run()
                    val result = future.get()
                    // If the returned future was cancelled before it ran, run does nothing and get
                    // throws CancellationException; the isCancelled checks keep both listeners
                    // silent then. A cancel after posting does not stop the listener.
                    if (onSuccess != null && !future.isCancelled) {
                        postOnMainHandler { onSuccess.invoke(result) }
                    }
                } catch (e: Exception) {
                    if (onError != null && !future.isCancelled) {
                        postOnMainHandler { onError.invoke(e) }
                    }
                }
            }
        })
        // Returns the FutureTask itself rather than the executor's future, so cancelling it is
        // what the isCancelled checks see.
        return future
    }

    /**
     * Fetch a boolean value from the app's meta-data.
     *
     * @param context to get the app's meta-data.
     * @param key to get corresponding value in app's meta-data.
     * @return configured boolean from app's meta-data; defaults to `false` if not set.
     */
    fun getBooleanMetaData(context: Context, key: String): Boolean {
        var result = false
        try {
            val ai = context
                .packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            // A missing package, a missing meta-data bundle or a missing key all give false.
            result = ai.metaData != null && ai.metaData.getBoolean(key, false)
        } catch (_: PackageManager.NameNotFoundException) {
            // do nothing.
        }
        return result
    }

    /**
     * Fetch a String value from the app's meta-data. The string will be trimmed of
     * leading and trailing whitespace.
     *
     * @param context to get the app's meta-data.
     * @param key to get corresponding value in app's meta-data.
     * @return configured string from app's meta-data.
     */
    fun getStringMetaData(context: Context, key: String): String? {
        var result: String? = null
        try {
            val ai = context
                .packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            val resultCharSeq = ai.metaData?.getString(key)
            if (resultCharSeq != null) {
                // Trims characters with code up to 0x20 from both ends, so "  abc\n" gives "abc".
                // An empty or all-whitespace value gives "", and a missing key gives null.
                var start = 0
                var end = resultCharSeq.length - 1
                var foundStart = false
                while (start <= end) {
                    if (!foundStart) {
                        val isWhiteSpace = resultCharSeq[start].toInt() <= ' '.code
                        if (!isWhiteSpace) {
                            foundStart = true
                            // continue re-enters the loop without moving start, switching to
                            // trimming from the end.
                            continue
                        }
                        start++
                    } else {
                        val isWhiteSpace = resultCharSeq[end].toInt() <= ' '.code
                        if (!isWhiteSpace) {
                            break
                        }
                        end--
                    }
                }
                return resultCharSeq.subSequence(start, end + 1).toString()
            }
        } catch (_: PackageManager.NameNotFoundException) {
            // do nothing.
        }
        return result
    }
}
