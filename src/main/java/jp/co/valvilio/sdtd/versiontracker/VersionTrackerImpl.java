/*
 * Batches module registrations and reports each app tag, uid and version combination once.
 * registerModule adds unseen entries to an in-memory set and reschedules a ping 30 seconds out on
 * a single-thread executor, so a burst of registrations collapses into one request. The ping sends
 * entries not yet recorded in SharedPreferences, blocking on a private one-thread Volley queue. On
 * success it stores each entry's toString as a preference key; on failure entries stay pending.
 */
package jp.co.valvilio.sdtd.versiontracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class VersionTrackerImpl extends VersionTracker {
    private static final String TAG = "VersionTracker";
    private Context mContext;
    private ScheduledExecutorService mExecutor;
    private Set<AppModuleInfo> mModulesToTrack;
    private ScheduledFuture<?> mScheduledPing;
    private SharedPreferences mPrefs;
    /**
     * Runs on the executor thread and blocks there until the queue thread finishes the request, so
     * pings never overlap.
     */
    private Runnable mTrackRunnable = new Runnable() {
        @Override
        public void run() {
            List<AppModuleInfo> modules = getApplicationsToTrack();
            if (modules.isEmpty()) {
                // Nothing to do
                return;
            }
            String message = String.format(Locale.ENGLISH, "Send version tracker request, apps=%s", modules);
            Log.d(TAG, message);
            RequestFuture<Void> future = RequestFuture.newFuture();
            new VersionTrackRequest.Builder(mContext, mUrl, modules).build(future, future)
                    .setRetryPolicy(new DefaultRetryPolicy(VersionTrackerConfig.REQUEST_TIMEOUT_MS, 0, 1.0f))
                    .setPriority(Request.Priority.LOW).queue(mQueue);
            try {
                // Any exception (a timeout error or an interruption) goes to the catch, and no
                // entry is marked.
                future.get();
                Log.d(TAG, "Tracking successful");
                // Entries are marked only after success. mModulesToTrack never shrinks, but
                // getApplicationsToTrack filters out marked entries.
                for (AppModuleInfo appModule : modules) {
                    setModuleTracked(appModule);
                }
            } catch (Exception e) {
                Log.e(TAG, "Tracking failed: " + e.toString());
            }
        }
    };
    private RequestQueue mQueue;
    private String mUrl;

    public VersionTrackerImpl(Context context) {
        mContext = context.getApplicationContext();
        mUrl = VersionTrackerConfig.PING_SERVER;
        mModulesToTrack = new HashSet<>();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mPrefs = mContext.getSharedPreferences(VersionTrackerConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // One network thread and no cache, so each ping goes to the server.
        mQueue = new RequestQueue(new NoCache(), new com.android.volley.toolbox.BasicNetwork((BaseHttpStack) new HurlStack()), 1);
        mQueue.start();
    }

    /**
     * Returns true only for entries neither persisted nor pending, so a repeated registration does
     * not push the ping back.
     */
    private synchronized boolean addVersionToTrack(AppModuleInfo module) {
        if (isModuleTracked(module)) {
            return false;
        }
        if (mModulesToTrack.contains(module)) {
            return false;
        }
        mModulesToTrack.add(module);
        return true;
    }

    /**
     * Copies under the lock, so the ping works on a snapshot while registerModule may add entries.
     */
    private synchronized List<AppModuleInfo> getApplicationsToTrack() {
        List<AppModuleInfo> modulesToTrack = new ArrayList<>();
        for (AppModuleInfo module : mModulesToTrack) {
            if (!isModuleTracked(module)) {
                modulesToTrack.add(module);
            }
        }
        return modulesToTrack;
    }

    private boolean isModuleTracked(AppModuleInfo module) {
        // A key's presence, not its value, marks an entry as reported; for example the key
        // "com.example.app:1.2:U:3.0".
        return mPrefs.contains(module.toString());
    }

    private void setModuleTracked(AppModuleInfo module) {
        mPrefs.edit().putBoolean(module.toString(), true).apply();
    }

    public boolean isRegistered(Module module, String version) {
        // The tag includes the app's version name, so after an app update every module counts as
        // unregistered again.
        String appTag = Util.getApplicationTag(mContext);
        AppModuleInfo appModuleInfo = new AppModuleInfo(module.getUid(), version, appTag);
        return isModuleTracked(appModuleInfo);
    }

    public synchronized void registerModule(Module module, String version) {
        String appTag = Util.getApplicationTag(mContext);
        AppModuleInfo appModuleInfo = new AppModuleInfo(module.getUid(), version, appTag);
        boolean canTrackVersion = addVersionToTrack(appModuleInfo);
        if (!canTrackVersion) {
            return;
        }
        if (mScheduledPing != null) {
            // cancel(false) does not interrupt a ping that is already running. That ping finishes,
            // and the new schedule picks up whatever is still unrecorded.
            mScheduledPing.cancel(false);
        }
        // Registrations at t=0 s and t=10 s give a single ping at t=40 s that carries both
        // entries.
        mScheduledPing = mExecutor.schedule(mTrackRunnable, 30, TimeUnit.SECONDS);
    }
}
