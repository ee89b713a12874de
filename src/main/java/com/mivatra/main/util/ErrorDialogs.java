/*
 * Turns Volley request failures into user-facing alert dialogs, and also shows fixed maintenance
 * and out-of-voting-period notices. getErrorMessage picks the text. Each show method first
 * dismisses whatever dialog the shared currentDialog slot holds, if it is still showing. It then
 * builds a non-cancelable AlertDialog, stores it in that slot and closes the current
 * LoadingDialog. Because there is only one slot, a newer dialog from this class replaces an older
 * one instead of stacking on top of it.
 */
package com.mivatra.main.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mivatra.main.R;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.net.EaglesServerError;

public class ErrorDialogs {
    /**
     * The last dialog shown by any method here, kept so that the next call can close it before
     * showing its own.
     */
    private static AlertDialog currentDialog;


    /**
     * Timeouts and network failures map to the offline string, and an EaglesServerError supplies
     * its own message. Anything else falls back to the unknown-error string, including a null
     * error or a server error whose message is null or empty.
     */
    public static String getErrorMessage(Context context, VolleyError volleyError) {
        String errorMessage = null;
        if (volleyError instanceof TimeoutError || volleyError instanceof NetworkError) {
            errorMessage = context.getString(R.string.error_offline);
        } else {
            if (volleyError instanceof EaglesServerError) {
                errorMessage = volleyError.getMessage();
            }
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = context.getString(R.string.error_unknown);
            }
        }
        return errorMessage;
    }

    /**
     * Cancel button handler. A null runnable means Cancel only closes the dialog, which
     * AlertDialog does after any button click.
     */
    private static void runOnNegative(Runnable negativeRunnable, DialogInterface dialog, int which) {
        if (negativeRunnable != null) {
            negativeRunnable.run();
        }
    }

    /**
     * The dialog is built non-cancelable, so back presses and outside touches never reach this
     * handler; it runs only when the dialog is cancelled from code.
     */
    private static void runOnCancel(Runnable negativeRunnable, DialogInterface dialog) {
        if (negativeRunnable != null) {
            negativeRunnable.run();
        }
    }

    /**
     * Retry handler. The runnable is called without a null check, so callers must always pass a
     * retry action.
     */
    private static void runOnPositive(Runnable positiveRunnable, DialogInterface dialog, int which) {
        positiveRunnable.run();
    }

    private static void dismissMaintenanceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissVotingDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Retry-only variant: there is no negative action, so Cancel just dismisses the dialog.
     */
    public static void showError(Context context, VolleyError error, Runnable positiveRunnable) {
        showErrorWithRetry(context, error, positiveRunnable, null);
    }

    public static void showErrorWithRetry(Context context, VolleyError error, Runnable positiveRunnable,
                                          Runnable negativeRunnable) {
        if (context == null) {
            return;
        }
        String errorMessage = getErrorMessage(context, error);
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Both buttons close the dialog after running their action. The loading dialog is closed
        // only after this dialog is already showing.
        currentDialog = new AlertDialog.Builder(context)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, (di, which) ->
                        runOnNegative(negativeRunnable, di, which))
                .setOnCancelListener(di -> runOnCancel(negativeRunnable, di))
                .setPositiveButton(R.string.retry, (di, which) ->
                        runOnPositive(positiveRunnable, di, which)).show();
        LoadingDialog.dismissCurrent();
    }

    public static void showMaintenanceDialog(Context context) {
        if (context == null) {
            return;
        }
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            currentDialog.dismiss();
        }
        // The maintenance and voting notices put their single OK button in the negative slot, and
        // it only dismisses the dialog.
        currentDialog = new AlertDialog.Builder(context)
                .setMessage("ただいまメンテナンス中のため、ご利用いただけません。")
                .setCancelable(false)
                .setNegativeButton(R.string.ok, (di, which) ->
                        dismissMaintenanceDialog(di, which))
                .show();
        LoadingDialog.dismissCurrent();
    }

    public static void showOutOfVotingPeriodDialog(Context context) {
        if (context == null) {
            return;
        }
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new AlertDialog.Builder(context)
                .setMessage("現在投票期間外です。")
                .setCancelable(false)
                .setNegativeButton(R.string.ok, (di, which) ->
                        dismissVotingDialog(di, which))
                .show();
        LoadingDialog.dismissCurrent();
    }
}
