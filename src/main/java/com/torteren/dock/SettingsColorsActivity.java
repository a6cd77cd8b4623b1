/*
 * A MainActivity subclass that registers six preferences by key through the inherited
 * registerPref. It also makes itself the click listener of the first three.
 */
package com.torteren.dock;

import android.content.SharedPreferences;
import android.preference.Preference;

public class SettingsColorsActivity extends MainActivity 
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void registerPrefs() {
        registerPref(findPreference(KEY_SETTINGS_COLOR));
        // Taps on this preference reach the onPreferenceClick this class inherits from
        // MainActivity. The next two keys are wired the same way.
        findPreference(KEY_SETTINGS_COLOR).setOnPreferenceClickListener(this);
        registerPref(findPreference(KEY_SETTINGS_COLOR_MINIMIZED));
        findPreference(KEY_SETTINGS_COLOR_MINIMIZED).setOnPreferenceClickListener(this);
        registerPref(findPreference(KEY_SETTINGS_COLOR_FRAME));   
        findPreference(KEY_SETTINGS_COLOR_FRAME).setOnPreferenceClickListener(this);
        // The last three keys are only registered and get no click listener.
        registerPref(findPreference(KEY_SETTINGS_TRANSPARENCY));   
        registerPref(findPreference(KEY_SETTINGS_REFLECTION));   
        registerPref(findPreference(KEY_SETTINGS_SHOW_FRAME));   
    }
}
