package listener

/**
 * Completion of a Pitari fetch or activation: success, or failure with its error.
 */
interface OnCompleteListener {
    fun onComplete(success: Boolean, error: Throwable? = null)
}
