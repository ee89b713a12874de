/*
 * Startup screen that asks UpdateModel for update data, then either shows an update dialog or
 * forwards the launching intent to NewMainActivity. Versions are compared part by part as major,
 * minor and patch numbers. A required update gets a dialog without a skip button, and an optional
 * one gets a skip button that continues to the main screen. Network errors offer a retry of the
 * check, while any other error continues to the main screen without a dialog.
 */
package com.mivatra.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.mivatra.main.model.update.UpdateData;
import com.mivatra.main.model.update.UpdateModel;
import com.mivatra.main.util.AppHelper;
import com.mivatra.main.util.ErrorDialogs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_fragment_splash);

        checkForUpdate();
    }

    /**
     * Compares the first three dot-separated parts as integers, stopping at the first difference.
     * Current 2.3.1 against latest 2.4.0 gives true at the minor part, and 2.3.1 against 2.3.1
     * gives false. Parts after the third are ignored, and a missing or non-numeric part throws
     * once the comparison reaches it.
     */
    private boolean isUpdateAvailable(UpdateData data, Context context) {
        String currentVersion = AppHelper.getInstance().getVersionName(context);
        String[] currentVersions = currentVersion.split("\\.");
        String[] newVersions = data.latest_version.split("\\.");

        if (Integer.parseInt(currentVersions[0]) < Integer.parseInt(newVersions[0])) {
            return true;
        } else if (Integer.parseInt(currentVersions[0]) == Integer.parseInt(newVersions[0])) {
            if (Integer.parseInt(currentVersions[1]) < Integer.parseInt(newVersions[1])) {
                return true;
            } else if (Integer.parseInt(currentVersions[1]) == Integer.parseInt(newVersions[1])) {
                if (Integer.parseInt(currentVersions[2]) < Integer.parseInt(newVersions[2])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same rule against force_update_version: current 1.9.9 against 2.0.0 is decided at the major
     * part and gives true.
     */
    private boolean isForceUpdateRequired(UpdateData data, Context context) {
        String currentVersion = AppHelper.getInstance().getVersionName(context);
        String[] currentVersions = currentVersion.split("\\.");
        String[] forceUpdateVersions = data.force_update_version.split("\\.");

        if (Integer.parseInt(currentVersions[0]) < Integer.parseInt(forceUpdateVersions[0])) {
            return true;
        } else if (Integer.parseInt(currentVersions[0]) == Integer.parseInt(forceUpdateVersions[0])) {
            if (Integer.parseInt(currentVersions[1]) < Integer.parseInt(forceUpdateVersions[1])) {
                return true;
            } else if (Integer.parseInt(currentVersions[1]) == Integer.parseInt(forceUpdateVersions[1])) {
                if (Integer.parseInt(currentVersions[2]) < Integer.parseInt(forceUpdateVersions[2])) {
                    return true;
                }
            }
        }

        return false;
    }

    private void checkForUpdate() {
        UpdateModel.getInstance().loadData(new UpdateModel.Listener() {
            @Override
            public void onComplete(UpdateData data) {
                boolean isForceUpdate = isForceUpdateRequired(data, SplashActivity.this);
                boolean isUpdateAvailable = isUpdateAvailable(data, SplashActivity.this);

                // A required update wins when both are true, so the dialog then has no skip
                // button.
                if (isForceUpdate || isUpdateAvailable) {
                    showUpdateDialog(SplashActivity.this, !isForceUpdate, data.update_text);

                } else {
                    // Reusing the launching intent with only its class changed keeps its extras
                    // for NewMainActivity. CLEAR_TOP closes any activities above an existing
                    // NewMainActivity in the task.
                    Intent intent = SplashActivity.this.getIntent()
                            .setClassName(SplashActivity.this, NewMainActivity.class.getName())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SplashActivity.this.startActivity(intent);

                    SplashActivity.this.finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof NetworkError) {
                    // Retry runs the whole check again; the other choice closes the splash screen.
                    ErrorDialogs.showErrorWithRetry(SplashActivity.this, error, SplashActivity.this::checkForUpdate, SplashActivity.this::finish);

                } else {
                    Intent intent = SplashActivity.this.getIntent()
                            .setClassName(SplashActivity.this, NewMainActivity.class.getName())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SplashActivity.this.startActivity(intent);

                    SplashActivity.this.finish();
                }
            }
        });
    }

    /**
     * Handler of the skip button, which only exists for optional updates; it forwards the intent
     * the same way as onComplete.
     */
    private void goToMain(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = this.getIntent()
                .setClassName(SplashActivity.this, NewMainActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Stores today's date as yyyy/MM/dd under feature_promotion_modal_updated_date. It then opens
     * the store page for the fixed package name, limited to the Play Store app by setPackage.
     */
    private void openStore(Activity activity, View view) {
        SharedPreferences prefData = this.getSharedPreferences("preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefData.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        editor.putString("feature_promotion_modal_updated_date", sdf.format(new Date()));
        editor.apply();

        String packageName = "com.mivatra";
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        launchIntent.setPackage("com.android.vending");
        activity.startActivity(launchIntent);
    }

    private void showUpdateDialog(Activity activity, boolean negativeButton, String updateText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(updateText)
                .setCancelable(false)
                .setPositiveButton(activity.getText(R.string.update_dialog_update), null);

        if (negativeButton) {
            builder.setNegativeButton(activity.getString(R.string.update_dialog_skip), this::goToMain);
        }

        AlertDialog dialog = builder.create();
        // The positive button's own listener is set only after show, because a listener passed to
        // setPositiveButton would dismiss the dialog on tap. With setCancelable(false) and no skip
        // button, a required update keeps the user on this dialog.
        dialog.show();
        // ストアを開いてもダイアログは閉じない
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view) -> this.openStore(activity, view));
    }
}
