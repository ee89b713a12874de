package app.analytics

/**
 * Reports either a failure or a message together with the produced value.
 */
interface ValueCallback2<T> {
    abstract fun onError(t: Throwable)
    abstract fun onSuccess(message: String, value: T)
}
