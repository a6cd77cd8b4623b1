/*
 * Drives the dock's preference screens as a user would, through their click and change listeners,
 * and checks what each choice writes, starts or shows. The helpers call the listeners directly
 * instead of going through preference views. pick repeats the list dialog's rule that a value is
 * stored only if the change listener accepts it. Gated changes and market links are checked
 * through the latest alert dialog and the intents the activity started, and checkActivities(true)
 * sends a market intent that nothing resolves down the no-market path.
 */
package com.torteren.dock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.dortevel.ui.color.ColorPickerDialog;
import com.torteren.dock.context.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DockTestBase {

    private MainActivity openMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Launching the main screen starts the dock service. Clearing that intent here means later
        // checks see only the service starts and stops that the test's own changes cause.
        shadowOf(app).clearStartedServices();
        return main;
    }

    private static void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Calls the listener directly, so the key must exist and have a click listener, or this
        // throws NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * What the list dialog does when an entry is picked.
     */
    private static boolean pick(PreferenceActivity activity, String key, String value) {
        ListPreference preference = (ListPreference) activity.findPreference(key);
        // A refused change leaves the stored value as it was, which is how the gated tests see the
        // old value.
        if (change(preference, value)) {
            preference.setValue(value);
            return true;
        }
        return false;
    }

    private static boolean change(Preference preference, Object value) {
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private static String latestAlertMessage() {
        // Reads the most recent alert shown in the test, and throws NullPointerException if no
        // alert has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private <T> T openStarted(PreferenceActivity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks that the next started intent targets the expected class before building that
        // activity from it. The raw Class cast lets buildActivity accept the generic type.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return expected.cast(Robolectric.buildActivity((Class) expected, next).setup().get());
    }

    @Test
    public void mainScreenRegistersEveryPreferenceAndShowsListEntries() {
        MainActivity main = openMain();
        // Keys in this first group react to value changes and those in the second group react to
        // clicks. A missing listener fails with the key as the message.
        for (String key : new String[]{"settings_enabled", "settings_orientation2", "settings_vibration",
                "settings_persistent", "settings_curve2", "settings_icons3", "settings_tasks", "settings_yoffset",
                "settings_launch_mode", "settings_minimized_width2", "settings_minimized_abs"}) {
            assertNotNull(key, main.findPreference(key).getOnPreferenceChangeListener());
        }
        for (String key : new String[]{"settings_min", "settings_launch", "settings_actions", "settings_colors",
                "settings_tutorial", "settings_launcher", "settings_shortcut", "settings_contact",
                "settings_exclude", "settings_second_dock"}) {
            assertNotNull(key, main.findPreference(key).getOnPreferenceClickListener());
        }
        // The summaries show the default list entries. settings_icons3 reads 28 rather than the
        // fallback 0, so opening the screen stored its default.
        assertEquals("Bottom", main.findPreference("settings_orientation2").getSummary().toString());
        assertEquals("Medium", main.findPreference("settings_curve2").getSummary().toString());
        assertEquals(28, PreferenceManager.getDefaultSharedPreferences(app).getInt("settings_icons3", 0));
    }

    @Test
    public void enableToggleStopsAndStartsTheDock() {
        MainActivity main = openMain();
        CheckBoxPreference enabled = (CheckBoxPreference) main.findPreference("settings_enabled");

        // Turning the dock off stops the service and records the state as the string "disabled".
        assertTrue(change(enabled, false));
        assertEquals(DockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_enabled_string", null));
        assertFalse(AppContext.settings().isEnabled());
        // An orientation change is still accepted while the dock is off. Its effect shows only
        // after the dock is turned back on below.
        assertTrue(pick(main, "settings_orientation2", "2"));

        assertTrue(change(enabled, true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DockService.class.getName(), started.getComponent().getClassName());
        assertTrue(AppContext.settings().isEnabled());
        assertTrue(AppContext.settings().isFlip());
        // Orientation "2" sets flip, and the restarted service then places its window at the
        // top-left.
        Robolectric.buildService(DockService.class, started).create().startCommand(0, 1);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((WindowManager.LayoutParams) shownDock().getLayoutParams()).gravity);
    }

    @Test
    public void ungatedListChangeReloadsSettingsAndTellsTheDock() {
        MainActivity main = openMain();
        assertFalse(AppContext.settings().isRotate());

        // Orientation "3" shows as Left and sets both rotate and flip. The settings are reloaded,
        // and the service is sent a reload_settings command.
        assertTrue(pick(main, "settings_orientation2", "3"));

        assertEquals("Left", main.findPreference("settings_orientation2").getSummary().toString());
        assertTrue(AppContext.settings().isRotate());
        assertTrue(AppContext.settings().isFlip());
        assertEquals("reload_settings", shadowOf(app).getNextStartedService().getStringExtra("command"));
    }

    @Test
    public void gatedChangeWhileLockedShowsUnlockAlertAndItsBuyButtonGoesToMarket() {
        SettingsColorsActivity colors = Robolectric.buildActivity(SettingsColorsActivity.class).setup().get();

        // While locked, the change listener refuses the transparency value, so pick returns false
        // and the stored value stays at 180.
        assertFalse(pick(colors, "settings_transparency", "60"));
        assertEquals("180", ((ListPreference) colors.findPreference("settings_transparency")).getValue());
        assertEquals(app.getString(R.string.unlock_text), latestAlertMessage());

        // The positive button opens a market page for the unlock key package. idle(0) lets the
        // click's posted work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent market = shadowOf(colors).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.torteren.dock.full.key", market.getDataString());

        // With activity checking on, a market intent that no installed activity resolves makes
        // startActivity throw, and the screen shows the no-market alert instead.
        shadowOf(app).checkActivities(true);
        assertFalse(pick(colors, "settings_transparency", "60"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(app.getString(R.string.no_market_text), latestAlertMessage());
    }

    @Test
    public void eachSubScreenOpensFromItsEntryWithItsOwnKeys() {
        MainActivity main = openMain();
        click(main, "settings_colors");
        assertNotNull(openStarted(main, SettingsColorsActivity.class).findPreference("settings_transparency")
                .getOnPreferenceChangeListener());
        click(main, "settings_launch");
        assertNotNull(openStarted(main, SettingsLaunchActivity.class).findPreference("settings_quick_contact")
                .getOnPreferenceChangeListener());
        click(main, "settings_min");
        assertNotNull(openStarted(main, SettingsMinimizedActivity.class).findPreference("settings_touch_time")
                .getOnPreferenceChangeListener());
        click(main, "settings_actions");
        SettingsActionsActivity actions = openStarted(main, SettingsActionsActivity.class);
        assertNotNull(actions.findPreference("settings_home_item").getOnPreferenceChangeListener());
        assertNull(actions.findPreference("settings_orientation2"));
    }

    @Test
    public void colourPickerOpensAtTheCurrentColourAndOkIsRefusedWhileLocked() {
        // The colour is stored before the screen opens, so the picker's hue and saturation bars
        // start from it, at 120 and 100 for this value.
        putPref("settings_color", "200;0;255;0");
        SettingsColorsActivity colors = Robolectric.buildActivity(SettingsColorsActivity.class).setup().get();

        click(colors, "settings_color");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        assertEquals(120, ((SeekBar) picker.findViewById(R.id.colorcircle)).getProgress());
        assertEquals(100, ((SeekBar) picker.findViewById(R.id.saturation)).getProgress());
        ((SeekBar) picker.findViewById(R.id.colorcircle)).setProgress(240);

        // After the hue bar is moved, OK closes the picker. While locked, the new colour is
        // refused: the unlock alert shows and the stored string keeps its old value.
        picker.findViewById(R.id.button_color_ok).performClick();
        assertFalse(picker.isShowing());
        assertEquals(app.getString(R.string.unlock_text), latestAlertMessage());
        assertEquals("200;0;255;0", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_color", null));
    }

    @Test
    public void tutorialOpensAndItsBackButtonClosesIt() {
        MainActivity main = openMain();
        click(main, "settings_tutorial");
        TutorialActivity tutorial = openStarted(main, TutorialActivity.class);
        tutorial.findViewById(R.id.button_tutorial_back).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void secondDockGoesToMarketOrShowsNoMarketAlert() {
        MainActivity main = openMain();
        // The second-dock entry goes straight to a market page. When no activity resolves that
        // page, the no-market alert is shown instead.
        click(main, "settings_second_dock");
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.ddock", market.getDataString());

        shadowOf(app).checkActivities(true);
        click(main, "settings_second_dock");
        assertEquals(app.getString(R.string.no_market_text), latestAlertMessage());
    }
}
