package jp.co.valvilio.sdtd.discover.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a discover screen when an app is installed on or removed from the device, so that its list
 * reloads. It listens between the screen's onStart and onStop.
 */
class AppInstallChangeHelper {

    private AppInstallChangeInterface mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onAppInstallChange();
            }
        }
    };

    public void onStart(Activity activity, AppInstallChangeInterface listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        activity.registerReceiver(mReceiver, filter);
    }

    public void onStop(Activity activity) {
        activity.unregisterReceiver(mReceiver);
        mListener = null;
    }

    interface AppInstallChangeInterface {
        void onAppInstallChange();
    }
}
