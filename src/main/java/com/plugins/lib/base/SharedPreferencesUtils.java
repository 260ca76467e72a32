/*
 * Wraps one private preferences file with typed getters and putters that share one editor made in
 * the constructor. Reads go to the stored values, so a put is not seen by get until apply() has
 * run.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file; put calls are kept until apply().
 */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor per instance collects every put, so callers need one apply() after their
        // puts; apply writes them in the background.
        editor = preferences.edit();
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public float get(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, int value) {
        editor.putInt(key, value);
    }

    public void put(String key, float value) {
        editor.putFloat(key, value);
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
