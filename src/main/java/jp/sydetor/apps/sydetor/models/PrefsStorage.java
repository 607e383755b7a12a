package jp.sydetor.apps.sydetor.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences file of the given name.
 */
public class PrefsStorage {

    private final SharedPreferences prefs;

    public PrefsStorage(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
