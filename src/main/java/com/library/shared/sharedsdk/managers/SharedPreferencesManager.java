/*
 * Wraps one private SharedPreferences file, named by the APP_PREFS string resource, with typed
 * setters that write immediately and getters that supply fixed defaults.
 */
package com.library.shared.sharedsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.shared.sharedsdk.R;

public class SharedPreferencesManager {

    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public SharedPreferencesManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getString(R.string.APP_PREFS), Context.MODE_PRIVATE);
    }

    /**
     * Each setter opens a fresh editor and calls commit, which writes synchronously; its boolean
     * result is ignored.
     */
    public void setStringPreference(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setIntPreference(String key, int value) {
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setBooleanPreference(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as an empty string, 0 or false, so a stored default cannot be told apart
     * from an absent key.
     */
    public String getStringPreference(String key) {
        return prefs.getString(key, "");
    }

    public Integer getIntPreference(String key) {
        return prefs.getInt(key, 0);
    }

    public Boolean getBooleanPreference(String key) {
        return prefs.getBoolean(key, false);
    }
}
