/*
 * Shows a full-screen, non-cancelable loading overlay that loops a frame animation, with at most
 * one tracked instance held in the static current. show closes any tracked overlay before adding a
 * new one, and dismissCurrent closes it from anywhere. The static paused flag is set in onPause
 * and cleared in onResume, and it stops the animation loop. onResume then either finishes a
 * dismissal requested during the pause or restarts the loop if it ended while paused.
 */
package com.mivatra.main.display;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.valvilio.sdtd.user.R;

public class LoadingDialog extends DialogFragment {
    protected static LoadingDialog current = null;
    /**
     * Static, so one flag is shared by every LoadingDialog rather than kept per instance.
     */
    protected static boolean paused = false;
    protected boolean dismissRequested = false;
    ImageView imageView;

    public static void dismissCurrent() {
        if (current == null) {
            return;
        }

        // Marked before dismissing so that a later onResume on this instance will not restart the
        // animation.
        current.dismissRequested = true;
        // current is cleared only if dismissAllowingStateLoss returns without throwing; on failure
        // the exception is printed and current stays set.
        try {
            current.dismissAllowingStateLoss();
            current = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LoadingDialog show(FragmentManager fm) {
        if (fm == null) {
            return null;
        }

        if (current != null) {
            dismissCurrent();
        }

        LoadingDialog newFragment = new LoadingDialog();
        newFragment.setCancelable(false);
        newFragment.show(fm, "");

        current = newFragment;
        return newFragment;
    }

    /**
     * Posts to a Handler on the calling thread's looper. The completion Runnable calls animate
     * again while not paused, which keeps the animation looping; once paused it sets
     * FrameAnimator.cancelled instead, so onResume can restart the loop.
     */
    void animate() {
        Handler mHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FrameAnimator.loadAndPlay(R.drawable.loadingmask_anim, imageView, null, 
                        new Runnable() {
                    @Override
                    public void run() {
                        if(!paused) {
                            animate();
                        }
                        else {
                            FrameAnimator.cancelled = true;
                        }
                    }
                });
            }
        };
        mHandler.post(runnable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing FLAG_DIM_BEHIND keeps the content behind the overlay from being darkened.
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_loading_indicator);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView = (ImageView) dialog.findViewById(R.id.placeholder_imageview);

        // Reset before starting so that a cancel left over from an earlier overlay does not make
        // onResume start a second loop.
        FrameAnimator.cancelled = false;
        animate();

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && dismissRequested) {
            dismissCurrent();
        }
        paused = false;
        // Restarts the loop if it ended while paused.
        if (FrameAnimator.cancelled && !dismissRequested) {
            FrameAnimator.cancelled = false;
            animate();
        }
    }
}
