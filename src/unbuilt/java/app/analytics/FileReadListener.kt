package app.analytics

/**
 * LocalFileStorage.readAsync reports its file deletion outcome through this listener.
 */
interface FileReadListener {
    fun onSuccess(message: String)
    fun onError(t: Throwable)
}
