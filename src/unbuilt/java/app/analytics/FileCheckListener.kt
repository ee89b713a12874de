package app.analytics

interface FileCheckListener {
    /**
     * In LocalFileStorage.existsAsync, message is null only when result is true.
     */
    fun onResult(result: Boolean, message: String?)
}
