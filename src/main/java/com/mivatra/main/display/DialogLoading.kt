/*
 * Shows a full-screen loading dialog that loops a frame animation, and keeps one current instance
 * in its companion. showLoading dismisses any current instance before showing a new one.
 * dismissCurrent marks the dialog as pending dismissal and then dismisses it, allowing state loss.
 * The companion-wide paused flag stops the animation loop. onResume then either repeats a
 * requested dismissal or restarts the loop. FrameAnimator.cancelled acts as the shared switch that
 * ends the loop and re-arms it.
 */
package com.mivatra.main.display

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mivatra.R

open class DialogLoading : DialogFragment() {
    private var loadingImage: ImageView? = null
    private var pendingDismiss = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed. Together with the
        // transparent background and match-parent size, the dialog covers the window without
        // darkening it.
        dialog.window!!.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND)


        dialog.setContentView(R.layout.view_loading)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        loadingImage = dialog.findViewById(R.id.loadingImage)
        // Resets the shared cancel flag so that a loop stopped by an earlier dialog does not block
        // this one.
        FrameAnimator.cancelled = false

        //start loading
        startAnimation()
        return dialog
    }

    private fun startAnimation() {
        val dialog = this
        // Posting defers the first frame until after onCreateDialog returns. The completion
        // callback calls startAnimation again, which creates the loop.
        Handler().post{
            FrameAnimator.loadAndPlay(R.drawable.loading_frame, loadingImage, null) {
                // paused lives in the companion, so it is shared by every DialogLoading.
                if (paused) {
                    FrameAnimator.cancelled = true // stop animation while the dialog is paused
                } else {
                    dialog.startAnimation()
                }
            }
        }
    }

    /**
     * Called when this dialog requesting dismiss
     * @param pendingDismiss
     */
    protected fun setPendingDismiss(pendingDismiss: Boolean) {
        this.pendingDismiss = pendingDismiss
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused && pendingDismiss) {
            dismissCurrent()
        }
        paused = false
        // Restarts the animation loop if it stopped while the dialog was paused.
        if (FrameAnimator.cancelled && !pendingDismiss) {
            FrameAnimator.cancelled = false
            startAnimation()
        }
    }

    companion object {
        /**
         * Set by onPause and cleared by onResume.
         */
        private var paused = false

        /**
         * The single tracked dialog. showLoading replaces it, and dismissCurrent clears it.
         */
        private var instance: DialogLoading? = null

        fun showLoading(fragmentManager: FragmentManager): DialogLoading {
            if (currentInstance != null) {
                dismissCurrent()
            }
            val dialog = DialogLoading()
            // Back presses and outside touches cannot close it, so it closes through
            // dismissCurrent.
            dialog.isCancelable = false
            dialog.show(fragmentManager, "")
            setCurrent(dialog)
            return dialog
        }

        protected val currentInstance: DialogLoading?
            get() = instance

        protected fun setCurrent(dialog: DialogLoading?) {
            instance = dialog
        }

        fun dismissCurrent() {
            val loadingDialog = currentInstance
            if (loadingDialog != null) {
                //mark the dialog so that it dismisses again when resumed after a pause
                loadingDialog.setPendingDismiss(true)
                try {
                    loadingDialog.dismissAllowingStateLoss()
                    // Cleared only when the dismissal does not throw. After an exception the
                    // instance stays set, and pendingDismiss lets onResume try again.
                    setCurrent(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
