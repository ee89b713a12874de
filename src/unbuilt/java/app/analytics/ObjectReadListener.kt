package app.analytics

/**
 * LocalFileStorage.readObjectAsync delivers the object deserialized from the file here.
 */
interface ObjectReadListener {
    abstract fun onError(t: Throwable)
    abstract fun onSuccess(message: String, value: Any)
}
