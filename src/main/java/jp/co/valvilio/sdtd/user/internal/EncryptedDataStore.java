package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Key-value store of the user module, one per name, kept in the app's private preferences file
 * "jp.co.valvilio.sdtd.user.store.&lt;name&gt;". Writes are synchronous.
 */
class EncryptedDataStore {

    private final SharedPreferences prefs;

    EncryptedDataStore(Context context, String name) {
        prefs = context.getSharedPreferences("jp.co.valvilio.sdtd.user.store." + name, Context.MODE_PRIVATE);
    }

    @Nullable
    String get(String key, @Nullable String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * False when the value could not be written.
     */
    boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    Set<String> getAllKeys() {
        return new HashSet<>(prefs.getAll().keySet());
    }

    void clear() {
        prefs.edit().clear().commit();
    }
}
