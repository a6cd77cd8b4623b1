/*
 * A MainActivity subclass that overrides only registerPrefs, looking up six preferences by key and
 * registering each one through the inherited registerPref.
 */
package com.torteren.dock;

import android.content.SharedPreferences;
import android.preference.Preference;

public class SettingsMinimizedActivity extends MainActivity 
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Unlike the colors screen, no click listener is set here, so these six preferences get only
     * what registerPref does with them.
     */
    @Override
    protected void registerPrefs() {
        registerPref(findPreference(KEY_SETTINGS_SHOW_MINIMIZED));
        registerPref(findPreference(KEY_SETTINGS_MINIMIZED_STYLE));
        registerPref(findPreference(KEY_SETTINGS_MINIMIZED));        
        registerPref(findPreference(KEY_SETTINGS_LANDSCAPE));
        registerPref(findPreference(KEY_SETTINGS_ACTIVATE));
        registerPref(findPreference(KEY_SETTINGS_TOUCH_TIME));
    }
}
