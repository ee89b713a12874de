/*
 * Switch that changes its checked state only after the user confirms. For the all-categories
 * switch (isAll), both directions go through a yes/no dialog, and turning on also checks that
 * notifications are allowed. For a single category, turning off is immediate and turning on runs
 * only that check. A confirmed toggle goes to the installed OnPerformClickListener if one is set,
 * otherwise to the normal SwitchCompat click.
 */
package com.mivatra.main.content.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.LogUtil;

public class ConfigPushSwitch extends SwitchCompat {
    /**
     * Selects the dialog flow in performClick; being protected, it is set only by subclasses or
     * this package.
     */
    protected boolean isAll;
    private OnPerformClickListener performClickListener;

    public interface OnPerformClickListener {
        void onPerformClick();
    }

    public ConfigPushSwitch(Context context) {
        super(context);
    }

    public ConfigPushSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigPushSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When notifications are not allowed, an alert with a single do-nothing button appears and the
     * switch stays as it was.
     */
    private void confirmSettings() {
        LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushSwitch", "_confirmSettings()");
        Context context = getContext();
        if (!UserModel.getInstance().notificationSetting(getContext())) {
            new AlertDialog.Builder(context)
                    .setTitle("設定を確認して下さい")
                    .setMessage("設定通知が未許可です。\n設定 > アプリ > 楽天イーグルス > 通知 で\n通知を許可してください。")
                    .setPositiveButton("確認", (dialog, which) -> onSettingsConfirmed(dialog, which))
                    .create()
                    .show();
        } else {
            performCheckedClick();
        }
    }

    private void confirmStartPush() {
        LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushSwitch", "_confirmStartPush()");

        Context context = getContext();
        new AlertDialog.Builder(context)
                .setTitle("Push通知を開始します")
                .setMessage("全てのPush通知を開始します。\nよろしいですか？")
                .setPositiveButton("はい", (dialog, which) -> onStartPushConfirmed(dialog, which))
                .setNegativeButton("いいえ", (dialog, which) -> onStartPushCancelled(dialog, which))
                .create()
                .show();
    }

    private void confirmEndPush() {
        LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushSwitch", "_confirmEndPush()");

        Context context = getContext();
        new AlertDialog.Builder(context)
                .setTitle("Push通知を停止します")
                .setMessage("全てのPush通知を停止します。\nよろしいですか？")
                .setPositiveButton("はい", (dialog, which) -> onEndPushConfirmed(dialog, which))
                .setNegativeButton("いいえ", (dialog, which) -> onEndPushCancelled(dialog, which))
                .create()
                .show();
    }

    /**
     * These handlers are empty, so confirming the alert or answering no leaves the switch
     * unchanged.
     */
    private static void onSettingsConfirmed(final DialogInterface dialog, final int which) {
    }

    private void onStartPushConfirmed(final DialogInterface dialog, final int which) {
        confirmSettings();
    }

    private void onEndPushConfirmed(DialogInterface dialog, int which) {
        performCheckedClick();
    }

    private static void onStartPushCancelled(final DialogInterface dialog, final int which) {
    }

    private static void onEndPushCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Skips the confirmation flow, letting a listener apply the toggle after its own work.
     */
    protected void performSuperClick() {
        LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushSwitch", "_executionPerformClick()");
        super.performClick();
    }

    /**
     * A listener replaces the toggle entirely, so it must change the checked state itself, for
     * instance through performSuperClick.
     */
    private void performCheckedClick() {
        EventTracker.getInstance().logEvent("SwitchBtn performClick invoke");
        if (performClickListener != null) {
            performClickListener.onPerformClick();
        } else {
            super.performClick();
        }
    }

    @Override
    public boolean performClick() {
        LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushSwitch", "performClick() isAll:" + isAll);
        if (isAll) {
            if (isChecked()) {
                confirmEndPush();
            } else {
                confirmStartPush();
            }
        } else {
            if (isChecked()) {
                performCheckedClick();
            } else {
                confirmSettings();
            }
        }
        return true;
    }

    protected void setOnPerformClickListener(OnPerformClickListener listener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushSwitch", "setOnPerformClickListener()");
        this.performClickListener = listener;
    }
}
