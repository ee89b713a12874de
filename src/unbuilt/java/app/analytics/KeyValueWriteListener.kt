package app.analytics

/**
 * LocalFileStorage.writeAsync delivers the object deserialized from the file here.
 */
interface KeyValueWriteListener {
    abstract fun onError(t: Throwable)
    abstract fun onSuccess(message: String, value: Any)
}
