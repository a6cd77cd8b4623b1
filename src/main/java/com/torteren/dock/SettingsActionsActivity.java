/*
 * A MainActivity subclass whose only override, registerPrefs, looks up five preferences by key and
 * hands each one to the inherited registerPref.
 */
package com.torteren.dock;

import android.content.SharedPreferences;
import android.preference.Preference;

public class SettingsActionsActivity extends MainActivity 
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each findPreference result goes to registerPref without a null check, so every key must
     * exist on the loaded preference screen.
     */
    @Override
    protected void registerPrefs() {
        registerPref(findPreference(KEY_SETTINGS_HOME_ITEM));
        registerPref(findPreference(KEY_SETTINGS_BACK_ITEM));
        registerPref(findPreference(KEY_SETTINGS_HIDE5_ITEM));
        registerPref(findPreference(KEY_SETTINGS_DETAIL_ITEM));
        registerPref(findPreference(KEY_SETTINGS_HIDE_ME));   
    }
}
