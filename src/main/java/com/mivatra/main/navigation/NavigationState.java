/*
 * Holds one pending navigation request taken from a launch intent and later hands it to a
 * registered NavigationCallback. init stores the context and callback and marks BundleHolder
 * initialized. readIntent records the target resource id and an optional url. dispatchPending
 * first replays any bundle held in BundleHolder through IntentUtil, then fires the recorded
 * navigation and clears it. The notify methods forward ids to the callback; the named variants
 * first resolve a string resource name to its id, so they do nothing until init has supplied a
 * context.
 */
package com.mivatra.main.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivatra.main.BundleHolder;
import com.mivatra.main.R;
import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.util.IntentUtil;
import com.mivatra.main.util.LogUtil;

public class NavigationState {
    private static NavigationState instance;

    private NavigationState() {
        if(instance == null) instance = this;
    }
    /**
     * The first call builds the instance, whose constructor stores itself; later calls return that
     * stored instance.
     */
    public static NavigationState getInstance() {
        return instance == null ? new NavigationState() : instance;
    }

    protected NavigationCallback listener;
    protected Context context;
    /**
     * Sentinel meaning there is nothing to navigate to; dispatchPending skips the callback while
     * resId holds it.
     */
    protected int resId = R.string.navigate_none;
    protected String url;

    protected boolean contentPending = false;

    public void reset() {
        resId = R.string.navigate_none;
        url = null;

        contentPending = false;
    }

    public int getResId() {
        return resId;
    }

    public WebViewFragment.BundleData getBundleData() {
        if (url == null) return null;

        WebViewFragment.BundleData data = new WebViewFragment.BundleData();
        data.url = url;
        return data;
    }

    public void init(Context context, NavigationCallback listener) {
        this.context = context;
        this.listener = listener;
        BundleHolder.markInitialized();
    }

    /**
     * Reads extra "n" as the name of a string resource and extra "u" as an optional url. A missing
     * bundle, key or value leaves the state unchanged.
     */
    public void readIntent(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if(bundle == null) return;
            if(!bundle.containsKey("n")) return;
            String action = bundle.getString("n");
            if(action == null) return;
            LogUtil.logWarning("main", "** CONTENT : " + action);

            contentPending = true;
            // getIdentifier returns 0 when no string resource has that name.
            resId = context.getResources()
                .getIdentifier(action, "string", context.getPackageName());
            url = intent.getExtras().getString("u", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyEvent(int id) {
        if(listener != null) listener.navigate(id);
    }

    public void notifyEventWithData(int id, Object data) {
        if(listener != null) listener.navigateWithPayload(id, data);
    }

    public void notifyNamedEvent(String id) {
        if(context == null) return;
        notifyEvent(context.getResources().getIdentifier(id,
                "string", context.getPackageName()));
    }

    public void notifyNamedEventWithData(String id, Object data) {
        if(context == null) return;
        notifyEventWithData(context.getResources().getIdentifier(id,
                "string", context.getPackageName()), data);
    }

    /**
     * Call after init. The held bundle is cleared before it is handled, so it is replayed only
     * once, and reset runs whether or not a navigation fired.
     */
    public void dispatchPending() {
        if(context == null) return;
        Bundle bundle = BundleHolder.getBundle();
        if (bundle != null) {
            BundleHolder.setBundle(null);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            IntentUtil.getInstance().handleReceivedIntent(context, intent);
        }
        int id = getResId();
        if (id != R.string.navigate_none) {
            notifyEventWithData(id, getBundleData());
        }
        reset();
    }
}
