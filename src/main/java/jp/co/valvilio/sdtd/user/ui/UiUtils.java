/*
 * Helpers for the login screens: turning a link into a view intent, starting an intent with a
 * toast if it fails, and creating a Smart Lock client only where supported.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.internal.Utils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class UiUtils {

    private static final String LOG_TAG = "UiUtils";

    /**
     * Returns null for a null link, otherwise an ACTION_VIEW intent for the parsed URI.
     */
    static Intent getWebIntent(CharSequence link) {
        if (link == null) {
            return null;
        } else {
            final Uri uri = Uri.parse(link.toString());
            return new Intent(Intent.ACTION_VIEW, uri);
        }
    }

    /**
     * If no activity can handle the intent, the error is logged and a short generic error toast is
     * shown instead of the exception propagating.
     */
    static void launchIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Unable to launch intent: " + e.toString());
            Toast.makeText(context,
                    context.getString(R.string.user__error_other),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when Smart Lock is unsupported. Otherwise it builds an auto-managed Credentials
     * API client tied to the activity's lifecycle, using autoId as its client id and no failure
     * listener.
     */
    static GoogleApiClient newSmartLockClient(@NonNull FragmentActivity activity, int autoId) {
        if (!Utils.isSmartLockSupported(activity)) {
            return null;
        }
        return new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, autoId, null)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }
}
