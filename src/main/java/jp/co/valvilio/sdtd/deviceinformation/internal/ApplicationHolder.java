package jp.co.valvilio.sdtd.deviceinformation.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import jp.co.valvilio.sdtd.deviceinformation.DeviceInformation;

/**
 * Android creates content providers before Application.onCreate, so this provider captures the
 * Application early without the app having to pass it in.
 */
public final class ApplicationHolder extends ContentProvider {

    /**
     * Holds only the application context, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    private static void setApplicationInstance(Application application) {
        ApplicationHolder.application = application;
    }

    //region ContentProvider unimplemented methods

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // unimplemented
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // unimplemented
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // unimplemented
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // unimplemented
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // unimplemented
        return 0;
    }

    //endregion

    //region ContentProvider implementation

    @Override
    public boolean onCreate() {
        // This must run first, because PlatformHelpers and the fingerprint both read the
        // Application stored here.
        Context context = getContext();
        if (context != null) {
            setApplicationInstance((Application) context.getApplicationContext());
        }

        // Prime other singletons dependent on the application so they're ready sooner.
        PlatformHelpers.initialize(getApplication());

        // Load things that can load immediately but which never change on-device while an instance
        // of an app is running.
        FingerprintLoader.load();

        return false;
    }

    //endregion

    //region FingerprintLoader

    private static class FingerprintLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the shared thread pool so that the settings reads and hashing stay off the main
         * thread during startup. Callers arriving earlier block on the fingerprint lock instead.
         */
        static void load() {
            new FingerprintLoader()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Forces the fingerprint to load
            DeviceInformation.getFingerprint();

            return null;
        }
    }

    //endregion

}
