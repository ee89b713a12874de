/*
 * Turns Volley request failures into a user-facing message and shows it in a retry/cancel alert.
 * getMessage picks the text, and onErrorResponse shows the dialog and then calls
 * LoadingDialog.dismissCurrent.
 */
package com.mivatra.main.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mivatra.R;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.net.EaglesServerError;

public class ErrorHandler {
    public static String getMessage(Context context, VolleyError error) {
        String errorMessage;
        // Timeouts and network failures share one network message. An EaglesServerError supplies
        // its own text, and anything else, or a server error with an empty message, falls back to
        // the unknown-error string.
        if (error instanceof TimeoutError || error instanceof NetworkError) {
            errorMessage = context.getString(R.string.network_error);
        } else {
            if (error instanceof EaglesServerError) {
                errorMessage = error.getMessage();
            } else {
                errorMessage = null;
            }
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = context.getString(R.string.unknown_error);
            }
        }

        return errorMessage;
    }

    public static void onErrorResponse(Context context, VolleyError error, Runnable retryButton, Runnable cancelButton) {
        // Without a context no dialog is built and dismissCurrent is not reached.
        if (context == null) return;

        String errorMessage = getMessage(context, error);
        new AlertDialog.Builder(context)
                .setMessage(errorMessage)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (cancelButton != null) {
                        cancelButton.run();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (cancelButton != null) {
                        cancelButton.run();
                    }
                })
                .setPositiveButton(R.string.retry, (dialog, which) -> retryButton.run())
                .show();
        LoadingDialog.dismissCurrent();
    }

    public static void onErrorResponse(Context context, VolleyError error, Runnable retryButton) {
        onErrorResponse(context, error, retryButton, null);
    }
}
