/*
 * Settings screen for a dock that runs as DockService. onCreate loads a preference XML picked by
 * the running class's simple name and makes sure AppContext holds a Settings instance. It measures
 * the status bar height once, registers listeners and starts the service when the dock is enabled.
 * In a build whose class name contains "ddock", it also imports starred contacts once. Clicks open
 * sub-screens, color pickers or store pages. Changes to keys outside a fixed list are refused
 * while License reports a lock. Each committed change reloads Settings and sends a reload command
 * to DockService.
 */
package com.torteren.dock;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.agent.analytics.AnalyticsAgent;
import com.soldafen.UpdateManager;
import com.dortevel.common.util.BitmapUtil;
import com.dortevel.common.util.Logger;
import com.dortevel.ui.color.ColorPickerDialog;
import com.dortevel.ui.color.OnColorChangedListener;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.context.Settings;
import com.torteren.dock.launcher.ContactActivity;
import com.torteren.dock.launcher.ExcludeActivity;
import com.torteren.dock.launcher.LauncherActivity;
import com.torteren.dock.launcher.ShortcutActivity;
import com.torteren.dock.license.License;
import com.torteren.dock.model.Launcher;

import java.io.InputStream;

/**
 * Acts as three listeners at once: for clicks, for a proposed value before it is saved, and for
 * SharedPreferences after a commit.
 */
public class MainActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These string values are the keys stored in SharedPreferences and used in the preference XML,
     * so changing one leaves values already saved under the old key unread.
     */
    public static String KEY_SETTINGS_ENABLED = "settings_enabled";
    public static String KEY_SETTINGS_ENABLED_STRING = "settings_enabled_string";
    public static String KEY_SETTINGS_COLORS = "settings_colors";
    public static String KEY_SETTINGS_LAUNCH = "settings_launch";
    public static String KEY_SETTINGS_ACTIONS = "settings_actions";
    public static String KEY_SETTINGS_MIN = "settings_min";
    public static String KEY_SETTINGS_PERSISTENT = "settings_persistent";
    public static String KEY_SETTINGS_DIRECT_DIAL = "settings_direct_dial";
    public static String KEY_SETTINGS_MARK_LAUNCHERS = "settings_mark_launchers";
    public static String KEY_SETTINGS_BOOT = "settings_on_boot";
    public static String KEY_SETTINGS_COLOR = "settings_color";
    public static String KEY_SETTINGS_COLOR_MINIMIZED = "settings_color_minimized";
    public static String KEY_SETTINGS_COLOR_FRAME = "settings_color_frame";
    public static String KEY_SETTINGS_VIBRATE = "settings_vibration";
    public static String KEY_SETTINGS_TUTORIAL = "settings_tutorial";
    public static String KEY_SETTINGS_LAUNCHER = "settings_launcher";
    public static String KEY_SETTINGS_SHORTCUT = "settings_shortcut";
    public static String KEY_SETTINGS_CONTACT = "settings_contact";
    public static String KEY_SETTINGS_SECOND_DOCK = "settings_second_dock";
    public static String KEY_SETTINGS_EXCLUDE = "settings_exclude";
    public static String KEY_SETTINGS_ICONS = "settings_icons3";
    public static String KEY_SETTINGS_TASKS = "settings_tasks";
    public static String KEY_SETTINGS_CURVE = "settings_curve2";
    public static String KEY_SETTINGS_YOFFSET = "settings_yoffset";
    public static String KEY_SETTINGS_REFLECTION = "settings_reflection";
    public static String KEY_SETTINGS_MINIMIZED = "settings_minimized";
    public static String KEY_SETTINGS_MINIMIZED_WIDTH = "settings_minimized_width2";
    public static String KEY_SETTINGS_MINIMIZED_POSITION = "settings_minimized_position3";
    public static String KEY_SETTINGS_MINIMIZED_ABS = "settings_minimized_abs";
    public static String KEY_SETTINGS_SHOW_MINIMIZED = "settings_show_minimized2";
    public static String KEY_SETTINGS_SHOW_FRAME = "settings_show_frame";
    public static String KEY_SETTINGS_ORIENTATION = "settings_orientation2";
    public static String KEY_SETTINGS_SHOW_NOTIFICATION = "settings_show_notification2";
    public static String KEY_SETTINGS_TRANSPARENCY = "settings_transparency";
    public static String KEY_SETTINGS_ACTIVATE = "settings_activate";
    public static String KEY_SETTINGS_LAUNCHER_POSITION = "settings_position_launcher";
    public static String KEY_SETTINGS_TOUCH_TIME = "settings_touch_time";
    public static String KEY_SETTINGS_LAUNCH_MODE = "settings_launch_mode";
    public static String KEY_SETTINGS_MINIMIZED_STYLE = "settings_minimized_style";
    public static String KEY_SETTINGS_LANDSCAPE = "settings_landscape";
    public static String KEY_SETTINGS_HIDE_ME = "settings_hide_me";
    public static String KEY_SETTINGS_BACK_ITEM = "settings_back_item";
    public static String KEY_SETTINGS_HIDE5_ITEM = "settings_hide5_item";
    public static String KEY_SETTINGS_HOME_ITEM = "settings_home_item";
    public static String KEY_SETTINGS_DETAIL_ITEM = "settings_detail_item";
    public static String KEY_SETTINGS_MIGRATION_DONE = "settings_migration_done";
    public static String KEY_SETTINGS_CONTACT_IMPORT_DONE = "settings_contact_import_done";
    /**
     * The four _PREFIX values equal the values of KEY_SETTINGS_SHORTCUT, _LAUNCHER, _CONTACT and
     * _EXCLUDE. onSharedPreferenceChanged matches them with startsWith, so it also skips stored
     * keys that merely begin with them, such as settings_contact_import_done.
     */
    public static String KEY_SETTINGS_SHORTCUT_PREFIX = "settings_shortcut";
    public static String KEY_SETTINGS_LAUNCHER_PREFIX = "settings_launcher";
    public static String KEY_SETTINGS_CONTACT_PREFIX = "settings_contact";
    public static String KEY_SETTINGS_EXCLUDE_PREFIX = "settings_exclude";
    public static String KEY_STATUSBAR_HEIGHT = "settings_status_bar_height";

    public static String KEY_SHORTCUTS_BEFORE_LAUNCHERS = "settings_sc_order";

    public static String KEY_QUICK_CONTACT = "settings_quick_contact";

    /**
     * Both builders are created on first use by showLicenseAlert and showNoMarketAlert and then
     * kept. Every later call builds a new dialog from the cached builder.
     */
    private AlertDialog.Builder licenseAlertBuilder;
    private AlertDialog.Builder noMarketAlertBuilder;

    /**
     * Called only from onCreate, when the running class is named MainActivity; the arguments pass
     * unchanged to UpdateManager.checkAndShow.
     */
    private void showMoreGames() {
        UpdateManager.checkAndShow(this, 184, 2, "  \u66f4\u591a\u7cbe\u54c1\u6e38\u620f  ", 1, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        // The license is re-evaluated on every resume, so the isLocked checks in colorChanged and
        // onPreferenceChange use refreshed state each time the screen returns.
        License.getInstance().reevaluate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with AnalyticsAgent.onResume above, so each visible period is opened and closed.
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One onCreate serves several screens, and the simple class name selects the XML. A class
        // with any other name loads no preferences here, yet registerPrefs below still looks up
        // its keys.
        if (getClass().getSimpleName().equals("MainActivity")) {
            addPreferencesFromResource(R.xml.settings);
            AnalyticsAgent.onError(this);
            showMoreGames();
        } else if (getClass().getSimpleName().equals("SettingsColorsActivity")) {
            addPreferencesFromResource(R.xml.settings_colors);
        } else if (getClass().getSimpleName().equals("SettingsLaunchActivity")) {
            addPreferencesFromResource(R.xml.settings_launch);
        } else if (getClass().getSimpleName().equals("SettingsMinimizedActivity")) {
            addPreferencesFromResource(R.xml.settings_min);
        } else if (getClass().getSimpleName().equals("SettingsActionsActivity")) {
            addPreferencesFromResource(R.xml.settings_actions);
        }

        // Creates the shared Settings on first need and stores it in AppContext, so later lookups
        // through AppContext in this class find an instance.
        Settings settings = AppContext.getInstance().getSettings();
        if (settings == null) {
            settings = new Settings(this);
            AppContext.getInstance().setSettings(settings);
        }
        final Settings finalSettings = settings;
        // The height is measured only while no value is stored, so at most one successful
        // measurement is saved.
        if (!finalSettings.hasStatusBarHeight()) {
            // Posted to the window's own view, which runs it once the window is attached.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect rect = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(rect);
                        // The top of the visible display frame lies just below the status bar, so
                        // the frame (0, 38, 480, 800) gives a height of 38. A top of 0 is not
                        // stored.
                        int statusBarHeight = rect.top;
                        if (statusBarHeight > 0) {
                            finalSettings.setStatusBarHeight(statusBarHeight);
                        }
                    } catch (Exception e) {
                        Logger.logSevere(e);
                    }
                }
            });
        }

        // Unregistering first keeps this activity registered only once. From then on, every commit
        // to these preferences reaches onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        registerPrefs();
        startGestureService();

        // Runs only when the canonical class name contains "ddock" and the import flag is unset.
        // The flag is set after the loop even when the loop threw, so a failed import is not
        // repeated.
        if (getClass().getCanonicalName().contains("ddock") && !AppContext.settings().isContactImportDone()) {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            String[] projection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.Contacts.STARRED};
            // Selects only starred contacts that have a photo id above zero.
            String selection = ContactsContract.CommonDataKinds.Phone.PHOTO_ID + " > 0 AND " + ContactsContract.Contacts.STARRED + " > 0";
            String[] selectionArgs = null;
            String sortOrder = null;
            // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
            Cursor cursor = managedQuery(uri, projection, selection, selectionArgs, sortOrder);
            int i = 0;
            try {
                // moveToNext runs before the counter test, and i is raised before use. The test
                // passes for i = 0 to 20, so at most 21 rows are read; rows without a usable photo
                // still count toward that limit.
                while (cursor.moveToNext() && i <= 20) {
                    i++;
                    // Builds the contact's content URI from its _ID. That URI is both the photo
                    // source and the value saved in the launcher's intent.
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    Launcher launcher = new Launcher(Launcher.Scope.CONTACT);
                    InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
                    // A contact with no photo stream, or one whose bytes do not decode to a
                    // bitmap, is skipped without inserting a launcher.
                    if (photoInputStream != null) {
                        Bitmap photo = BitmapFactory.decodeStream(photoInputStream);
                        photoInputStream.close();
                        if (photo != null) {
                            // Icon, name and intent are set only after a bitmap exists, so every
                            // inserted CONTACT launcher has all three.
                            launcher.setIconBitmap(BitmapUtil.photoFrame(photo));
                            launcher.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                            Intent myIntent = new Intent();
                            // Only the contact URI string is carried, under the extra
                            // EXTRA_CONTACT_URI, on an otherwise empty intent.
                            myIntent.putExtra(ContactActivity.EXTRA_CONTACT_URI, contactUri.toString());
                            launcher.setIntent(myIntent);
                            AppContext.db().insertLauncher(launcher);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logSevere(e);
            }
            AppContext.settings().setContactImportDone(true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the extra call. The event then still goes to super, so
        // default back handling, such as finishing the screen, runs as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UpdateManager.showDailyAd(this, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Navigation and action keys get the click listener, and the enabled switch gets the change
     * listener. The remaining keys go through registerPref. Each key must exist on the screen
     * loaded in onCreate, because the findPreference result is used without a null check. The
     * method is protected and not final, so a subclass can replace it.
     */
    protected void registerPrefs() {
        findPreference(KEY_SETTINGS_ENABLED).setOnPreferenceChangeListener(this);
        findPreference(KEY_SETTINGS_MIN).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_LAUNCH).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_ACTIONS).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_COLORS).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_TUTORIAL).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_LAUNCHER).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_SHORTCUT).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_CONTACT).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_EXCLUDE).setOnPreferenceClickListener(this);
        findPreference(KEY_SETTINGS_SECOND_DOCK).setOnPreferenceClickListener(this);
        registerPref(findPreference(KEY_SETTINGS_ORIENTATION));
        registerPref(findPreference(KEY_SETTINGS_VIBRATE));
        registerPref(findPreference(KEY_SETTINGS_PERSISTENT));
        registerPref(findPreference(KEY_SETTINGS_CURVE));
        registerPref(findPreference(KEY_SETTINGS_ICONS));
        registerPref(findPreference(KEY_SETTINGS_TASKS));
        registerPref(findPreference(KEY_SETTINGS_YOFFSET));
        registerPref(findPreference(KEY_SETTINGS_LAUNCH_MODE));
        registerPref(findPreference(KEY_SETTINGS_MINIMIZED_WIDTH));
        registerPref(findPreference(KEY_SETTINGS_MINIMIZED_ABS));
    }

    /**
     * On open, a list preference shows the label of its saved value as its summary. When the entry
     * is null or empty, for example because the saved value matches no entry, the summary from the
     * XML stays. The change listener is attached for every kind of preference.
     */
    protected void registerPref(Preference pref) {
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            if (listPref.getEntry() != null && listPref.getEntry().length() > 0) {
                listPref.setSummary(listPref.getEntry());
            }
        }
        pref.setOnPreferenceChangeListener(this);
    }

    /**
     * Does nothing while the dock is disabled. Starting an already running service does not create
     * a second instance, so calling this on every onCreate is fine.
     */
    public void startGestureService() {
        if (AppContext.settings().isEnabled()) {
            Logger.logInfo("Start service init");
            Intent intent = new Intent(this, DockService.class);
            startService(intent);
        }
    }

    /**
     * The color is saved as a string of a leading 200 and the red, green and blue parts, so
     * 0xFF336699 becomes "200;51;102;153". It is saved only in the ddock build or when unlocked;
     * otherwise the license alert shows and nothing is written.
     */
    private void colorChanged(int color, String key) {
        if (getClass().getCanonicalName().contains("ddock") || !License.getInstance().isLocked()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, 200 + ";" + Color.red(color) + ";" + Color.green(color) + ";" + Color.blue(color));
            editor.commit();
            // The commit above also fires onSharedPreferenceChanged, which reloads only while the
            // dock is enabled. This direct reload and command run either way.
            AppContext.getInstance().getSettings().reload();
            DockService.sendCommand(MainActivity.this, DockService.COMMAND_RELOAD_SETTINGS);
        } else {
            showLicenseAlert();
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Each branch compares the key and opens a screen, picker or store page. The method
        // returns true for every key, including keys no branch matches.
        if (KEY_SETTINGS_TUTORIAL.equals(preference.getKey())) {
            Intent i = new Intent(this, TutorialActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_COLORS.equals(preference.getKey())) {
            Intent i = new Intent(this, SettingsColorsActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_MIN.equals(preference.getKey())) {
            Intent i = new Intent(this, SettingsMinimizedActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_LAUNCH.equals(preference.getKey())) {
            Intent i = new Intent(this, SettingsLaunchActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_ACTIONS.equals(preference.getKey())) {
            Intent i = new Intent(this, SettingsActionsActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_COLOR.equals(preference.getKey())) {
            // Each picker opens at the color its key currently holds: the gradient color here, the
            // background color for the frame and the minimized background color for the minimized
            // dock. Only onColorPicked saves a color; onColorChanged is empty, so intermediate
            // colors are never stored.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, new OnColorChangedListener() {
                @Override
                public void onColorPicked(View view, int color) {
                    colorChanged(color, KEY_SETTINGS_COLOR);
                }

                @Override
                public void onColorChanged(View view, int color) {

                }
            }, AppContext.settings().getBackgroundGradientColor());
            colorPickerDialog.show();
        } else if (KEY_SETTINGS_COLOR_FRAME.equals(preference.getKey())) {
            // Same pattern as above, storing under KEY_SETTINGS_COLOR_FRAME and starting from the
            // background color.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, new OnColorChangedListener() {
                @Override
                public void onColorPicked(View view, int color) {
                    colorChanged(color, KEY_SETTINGS_COLOR_FRAME);
                }

                @Override
                public void onColorChanged(View view, int color) {

                }
            }, AppContext.settings().getBackgroundColor());
            colorPickerDialog.show();
        } else if (KEY_SETTINGS_COLOR_MINIMIZED.equals(preference.getKey())) {
            // Same pattern, storing under KEY_SETTINGS_COLOR_MINIMIZED.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, new OnColorChangedListener() {
                @Override
                public void onColorPicked(View view, int color) {
                    colorChanged(color, KEY_SETTINGS_COLOR_MINIMIZED);
                }

                @Override
                public void onColorChanged(View view, int color) {

                }
            }, AppContext.settings().getMinimizedBackgroundColor());
            colorPickerDialog.show();
        } else if (KEY_SETTINGS_COLOR_FRAME.equals(preference.getKey())) {
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, new OnColorChangedListener() {
                @Override
                public void onColorPicked(View view, int color) {
                    colorChanged(color, KEY_SETTINGS_COLOR_FRAME);
                }

                @Override
                public void onColorChanged(View view, int color) {

                }
            }, AppContext.settings().getBackgroundGradientColor());
            colorPickerDialog.show();
        } else if (KEY_SETTINGS_LAUNCHER.equals(preference.getKey())) {
            Intent i = new Intent(this, LauncherActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_SHORTCUT.equals(preference.getKey())) {
            Intent i = new Intent(this, ShortcutActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_CONTACT.equals(preference.getKey())) {
            Intent i = new Intent(this, ContactActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_EXCLUDE.equals(preference.getKey())) {
            Intent i = new Intent(this, ExcludeActivity.class);
            startActivity(i);
        } else if (KEY_SETTINGS_SECOND_DOCK.equals(preference.getKey())) {
            // Opens the store page of the other build: a ddock build links to the package ending
            // in "dock", and any other build links to the one ending in "ddock".
            Intent myIntent;
            String urlPart = "market://details?id=com.example.";
            if (getClass().getCanonicalName().contains("ddock")) {
                myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPart + "dock"));
            } else {
                myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPart + "ddock"));
            }
            goToMarket(myIntent);
        }
        return true;
    }

    /**
     * startActivity throws when no installed app can handle the intent, for example when no store
     * app handles the market scheme. Any exception is turned into the no-market alert instead of a
     * crash.
     */
    private void goToMarket(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            showNoMarketAlert();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        // The enabled switch is always accepted. A value that is null or not a Boolean still
        // returns true, but then no service is started or stopped and no flag is set.
        if (KEY_SETTINGS_ENABLED.equals(preference.getKey())) {
            if (newValue != null && (newValue instanceof Boolean)) {
                if (((Boolean) newValue).booleanValue()) {
                    Logger.logInfo("Start service");
                    // Changes made while the dock was off were not reloaded: the dock starts from them.
                    AppContext.getInstance().getSettings().reload();
                    startService(new Intent(this, DockService.class));
                } else {
                    Logger.logInfo("Stop service");
                    stopService(new Intent(this, DockService.class));
                }
                // The flag in Settings is set after the service is started or stopped. The
                // SharedPreferences change for this key is filtered out in
                // onSharedPreferenceChanged, so that method does not reload again.
                AppContext.settings().setEnabled(((Boolean) newValue).booleanValue());
            }
            result = true;
        } else if (getClass().getCanonicalName().contains("ddock") || !License.getInstance().isLocked()
                || preference.getKey().equals(KEY_SETTINGS_TOUCH_TIME)
                || preference.getKey().equals(KEY_SETTINGS_ACTIVATE)
                || preference.getKey().equals(KEY_QUICK_CONTACT)
                || preference.getKey().equals(KEY_SETTINGS_HIDE_ME)
                || preference.getKey().equals(KEY_SETTINGS_BACK_ITEM)
                || preference.getKey().equals(KEY_SETTINGS_HOME_ITEM)
                || preference.getKey().equals(KEY_SETTINGS_HIDE5_ITEM)
                || preference.getKey().equals(KEY_SETTINGS_DETAIL_ITEM)
                || preference.getKey().equals(KEY_SETTINGS_ACTIONS)

                || preference.getKey().equals(KEY_SETTINGS_MARK_LAUNCHERS)
                || preference.getKey().equals(KEY_SETTINGS_ORIENTATION)
                || preference.getKey().equals(KEY_SETTINGS_MINIMIZED_STYLE)
                || preference.getKey().equals(KEY_SETTINGS_LAUNCH_MODE)
                || preference.getKey().equals(KEY_SETTINGS_LANDSCAPE)
                || preference.getKey().equals(KEY_SETTINGS_SHOW_MINIMIZED)
                || preference.getKey().equals(KEY_SETTINGS_SHOW_FRAME)
                || preference.getKey().equals(KEY_SETTINGS_MINIMIZED_WIDTH)
                || preference.getKey().equals(KEY_SETTINGS_SHOW_NOTIFICATION)
                || preference.getKey().equals(KEY_SETTINGS_PERSISTENT)
                || preference.getKey().equals(KEY_SETTINGS_BOOT)
                || preference.getKey().equals(KEY_SETTINGS_MINIMIZED)
                || preference.getKey().equals(KEY_SETTINGS_ICONS)
                || preference.getKey().equals(KEY_SETTINGS_TASKS)
                || preference.getKey().equals(KEY_SETTINGS_VIBRATE)
                || preference.getKey().equals(KEY_SETTINGS_MINIMIZED_POSITION)
                || preference.getKey().equals(KEY_SETTINGS_YOFFSET)
                || preference.getKey().equals(KEY_SETTINGS_CURVE)
                || preference.getKey().equals(KEY_SETTINGS_MINIMIZED_ABS)
                || preference.getKey().equals(KEY_SETTINGS_REFLECTION)) {
            // Reached in the ddock build, when unlocked, or for one of the listed keys, which stay
            // editable while locked. Every other key falls to the license alert. For a list, the
            // summary becomes the entry label at the new value's index: a value found at index 1
            // of the entry values shows entries[1], and an unknown value gives -1 and leaves the
            // summary as it was.
            if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                // The cast relies on list preference values being strings.
                int idx = listPref.findIndexOfValue((String) newValue);
                if (idx > -1 && listPref.getEntries() != null && listPref.getEntries().length > idx && listPref.getEntries()[idx] != null && listPref.getEntries()[idx].length() > 0) {
                    listPref.setSummary(listPref.getEntries()[idx]);
                }
            }
            result = true;
        } else {
            // Returning false means the locked change is not persisted.
            showLicenseAlert();
            result = false;
        }
        return result;
    }

    /**
     * The dialog cannot be cancelled, so one of its buttons must be pressed. Buy opens the full
     * key's store page through goToMarket, and Free only dismisses the dialog.
     */
    private void showLicenseAlert() {
        if (licenseAlertBuilder == null) {
            licenseAlertBuilder = new AlertDialog.Builder(this);
            licenseAlertBuilder.setMessage(R.string.unlock_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.botton_buy, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String urlPart = "market://details?id=com.torteren.dock.full.key";
                            Logger.logSevere(urlPart);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPart));
                            goToMarket(myIntent);
                        }
                    })
                    .setNegativeButton(R.string.botton_free, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        AlertDialog alert = licenseAlertBuilder.create();
        alert.show();
    }

    /**
     * Shown by goToMarket when the store intent cannot be started; OK only dismisses it.
     */
    private void showNoMarketAlert() {
        if (noMarketAlertBuilder == null) {
            noMarketAlertBuilder = new AlertDialog.Builder(this);
            noMarketAlertBuilder.setMessage(R.string.no_market_text)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }
        AlertDialog alert = noMarketAlertBuilder.create();
        alert.show();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!key.startsWith(KEY_SETTINGS_ENABLED)
                && !key.startsWith(KEY_SETTINGS_ENABLED_STRING)
                && !key.startsWith(KEY_SETTINGS_LAUNCHER_PREFIX)
                && !key.startsWith(KEY_SETTINGS_EXCLUDE_PREFIX)
                && !key.startsWith(KEY_SETTINGS_CONTACT_PREFIX)
                && !key.startsWith(KEY_SETTINGS_SHORTCUT_PREFIX)
                && AppContext.settings().isEnabled()
                ) {
            AppContext.getInstance().getSettings().reload();
            DockService.sendCommand(this, DockService.COMMAND_RELOAD_SETTINGS);
            // A change to the persistent flag sends a second command after the reload command.
            if (KEY_SETTINGS_PERSISTENT.equals(key)) {
                DockService.sendCommand(this, DockService.COMMAND_PERSISTENCE_CHANGE);
            }
        }
    }
}
