package app.analytics

/**
 * LocalFileStorage.deleteAsync reports its file deletion outcome through this listener.
 */
interface FileDeleteListener {
    fun onSuccess(message: String)
    fun onError(t: Throwable)
}
