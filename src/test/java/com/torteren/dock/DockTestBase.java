/*
 * Shared setup and helpers for the Robolectric tests of the dock. Before each test it takes
 * Robolectric's current application, clears the settings and db fields of the AppContext
 * singleton, and resets the static DockService.LANDSCAPE flag, so that nothing from an earlier
 * test carries over. Subclasses then use the helpers to find the dock window among the shadow
 * window manager's views, to advance the main looper by virtual time, to write default shared
 * preferences, and to register fake packages with the shadow package manager.
 */
package com.torteren.dock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.torteren.dock.context.AppContext;
import com.torteren.dock.ui.DockView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh application from Robolectric, but AppContext keeps the Settings and Db of
 * the last one: they are dropped here, as a new process would start without them.
 */
public abstract class DockTestBase {
    protected Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // Both fields are cleared by reflection, so the names must match AppContext's private
        // fields exactly or setField throws.
        ReflectionHelpers.setField(AppContext.getInstance(), "settings", null);
        ReflectionHelpers.setField(AppContext.getInstance(), "db", null);
        // LANDSCAPE is static, so without this reset it would keep whatever value an earlier test
        // left.
        DockService.LANDSCAPE = false;
    }

    /**
     * The dock window that the service added, or null when none is shown.
     */
    protected DockView shownDock() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        // Returns the first DockView in the order the shadow reports the added views, and skips
        // any other views added to the window manager.
        for (View view : shadow.getViews()) {
            if (view instanceof DockView) {
                return (DockView) view;
            }
        }
        return null;
    }

    /**
     * Runs every main-looper task that falls due within the given span of virtual time. idle(0)
     * runs only what is already due, such as posted click handlers.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void putPref(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Only Boolean and Integer get typed puts. Any other value is cast to String, so a Long or
        // Float throws ClassCastException, and null goes to putString, which removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the code under test can read the value as soon as this
        // returns.
        editor.commit();
    }

    /**
     * Installs a package whose one activity answers the given action and category.
     */
    protected ComponentName install(String packageName, String label, String action, String category) {
        // The label is set on the application here and on the activity below, so lists that read
        // either one show it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The one activity is always named after the package plus ".Main", e.g.
        // com.example.alpha.Main for com.example.alpha.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The filter makes the activity answer queries for this action and category, such as MAIN
        // with LAUNCHER for app lists or CREATE_SHORTCUT with DEFAULT for shortcut makers.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }
}
