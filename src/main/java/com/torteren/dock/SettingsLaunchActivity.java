/*
 * A MainActivity subclass whose only override, registerPrefs, passes five preferences, found by
 * key, to the inherited registerPref.
 */
package com.torteren.dock;

import android.content.SharedPreferences;
import android.preference.Preference;

public class SettingsLaunchActivity extends MainActivity 
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each key must be present on the loaded screen, since findPreference's result goes to
     * registerPref without a null check.
     */
    @Override
    protected void registerPrefs() {
        registerPref(findPreference(KEY_SETTINGS_MARK_LAUNCHERS));        
        registerPref(findPreference(KEY_SETTINGS_LAUNCHER_POSITION));
        registerPref(findPreference(KEY_SETTINGS_DIRECT_DIAL));
        registerPref(findPreference(KEY_SHORTCUTS_BEFORE_LAUNCHERS));
        registerPref(findPreference(KEY_QUICK_CONTACT));
    }
}
