package util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's shared SDK utility {@code util.AppInfoProvider} (not in the tree, not
 * served): the "app_info" string that rat.RatStaticInfo sends with the install event. Its real
 * content is not known here; this gives the platform's OS version and API level as JSON.
 */
public final class AppInfoProvider {

    private AppInfoProvider() {
    }

    public static String getAppInfo() {
        try {
            return new JSONObject()
                    .put("os", "Android " + Build.VERSION.RELEASE)
                    .put("api_level", Build.VERSION.SDK_INT)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
