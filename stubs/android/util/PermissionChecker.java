package util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the maker's shared SDK utility {@code util.PermissionChecker} (not in the tree, not
 * served): whether the app holds a permission. Called by rat.DeviceInfo and network.NetworkMonitor.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
