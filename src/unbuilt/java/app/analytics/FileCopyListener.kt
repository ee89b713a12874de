/*
 * Callback pair for a copy, typed by the value returned on success.
 */
package app.analytics

interface FileCopyListener<T> {
    abstract fun onError(t: Throwable)
    abstract fun onSuccess(message: String, value: T)
}
