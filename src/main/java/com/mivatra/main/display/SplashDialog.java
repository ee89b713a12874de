/*
 * Shows a full-screen, non-cancelable splash dialog that closes only when two flags are both true:
 * introFinished, which is set a fixed delay after the dialog appears, and readyToDismiss. Each
 * path ends in tryDismiss, which does nothing while the fragment is paused. onResume calls it
 * again, so a dismissal blocked during the pause still happens.
 */
package com.mivatra.main.display;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.valvilio.sdtd.user.R;
import com.mivatra.main.util.AnalyticsUtil;

public class SplashDialog extends DialogFragment {
    protected boolean introFinished;
    protected boolean readyToDismiss;
    /**
     * Static, so show overwrites it without dismissing a splash that is already tracked.
     */
    protected static SplashDialog currentSplash = null;
    protected boolean paused = false;

    /** Shows the splash over the old shell's start and keeps it as the current one. */
    public static void show(FragmentManager fm) {
        currentSplash = new SplashDialog();
        currentSplash.show(fm, "");
    }

    private void onIntroFinished() {
        introFinished = true;
        tryDismiss();
    }
    private void scheduleIntroEnd(DialogInterface dialog) {
        // 1500 ms on API levels above 30 and 1000 ms otherwise, counted from when the dialog is
        // shown rather than when it is created.
        long delay = Build.VERSION.SDK_INT > 30? 1500 : 1000;
        new Handler().postDelayed(this::onIntroFinished, delay);
    }

    protected void tryDismiss() {
        // intercept if app activity is paused
        if(paused) return;

        if (introFinished && readyToDismiss) {
            // isAdded avoids dismissing a fragment that is no longer attached, and
            // dismissAllowingStateLoss lets this run after state has been saved.
            if (currentSplash != null && isAdded()) {
                dismissAllowingStateLoss();
                currentSplash = null;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        // Window features must be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_splash_screen);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(this::scheduleIntroEnd);

        // The open event is logged each time the dialog is built.
        AnalyticsUtil.getInstance().trackOpen(this.getActivity(), R.string.log_openid_open);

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
        if(paused) {
            paused = false;
            tryDismiss();
        }
    }
}
