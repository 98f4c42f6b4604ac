package com.renretia.apps.austria.free;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * This class is used for retrieving user preferences
 */
public class Preferences {
    /**
     * Retrieve a boolean value by key from shared preferences
     * @param context The context
     * @param key The key
     * @param defaultValue Default value to use when the key is missing
     * @return The boolean value
     */
    public boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        // Reads the app-wide default preferences file; a key stored with a non-boolean value
        // throws ClassCastException rather than returning defaultValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
