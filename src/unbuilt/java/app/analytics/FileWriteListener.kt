/*
 * Callback pair reporting the outcome of a write as a message or a Throwable.
 */
package app.analytics

interface FileWriteListener {
    fun onSuccess(message: String)
    fun onError(t: Throwable)
}
