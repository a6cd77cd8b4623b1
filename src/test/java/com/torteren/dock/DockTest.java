package com.torteren.dock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.DockItem;
import com.torteren.dock.model.Launcher;
import com.torteren.dock.ui.DockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockTest extends DockTestBase {
    private DockService service;

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static Bitmap frame(DockView dock) {
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        dock.draw(new Canvas(bitmap));
        return bitmap;
    }

    private ServiceController<DockService> controller;

    private DockView startDock() {
        controller = Robolectric.buildService(DockService.class).create().startCommand(0, 1);
        service = controller.get();
        return shownDock();
    }

    /**
     * Delivers the next service intent the app started, as the system would.
     */
    private void deliverNextCommand() {
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle(0);
    }

    private String foregroundText() {
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void open(DockView dock) {
        touch(dock, MotionEvent.ACTION_DOWN, 10, 10);
        idle(60);
        idle(0);
        assertTrue(dock.isVisible());
    }

    private static DockItem item(DockView dock, String name) {
        for (DockItem item : dock.getDockItems()) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * Moves the finger over the named item and lets a frame select it; returns the finger's x.
     */
    private static float pointAt(DockView dock, String name) {
        frame(dock);
        long total = 0;
        for (DockItem item : dock.getDockItems()) {
            total += item.getSize();
        }
        DockItem target = item(dock, name);
        float x = (320 - total) / 2 + (target.getFromX() + target.getToX()) / 2f;
        touch(dock, MotionEvent.ACTION_MOVE, x, 440);
        frame(dock);
        return x;
    }

    private static void lift(DockView dock, float x, float y) throws InterruptedException {
        touch(dock, MotionEvent.ACTION_UP, x, y);
        // DockTouchHandler's DelayedHide sleeps 150 ms on its own thread before it posts the hide.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("$DelayedHide")) {
                thread.join();
            }
        }
        idle(60);
        idle(0);
    }

    private Intent releaseOver(DockView dock, String name) throws InterruptedException {
        open(dock);
        lift(dock, pointAt(dock, name), 440);
        assertFalse(dock.isVisible());
        return shadowOf(app).getNextStartedActivity();
    }

    private static void saved(Launcher.Scope scope, String name, String packageName, Intent intent) {
        Launcher launcher = new Launcher(scope, packageName);
        launcher.setName(name);
        launcher.setIconBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        launcher.setIntent(intent);
        AppContext.db().insertLauncher(launcher);
    }

    private void recentTasks(ComponentName... components) {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
        for (ComponentName component : components) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    }

    @Test
    public void serviceStartAddsTheStripWithItsTouchHandlerInTheForeground() {
        // A device without the status bar service.
        AppContext.getInstance().init(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return "statusbar".equals(name) ? null : super.getSystemService(name);
            }
        });
        DockView dock = startDock();
        assertTrue(dock.isShown());
        assertFalse(dock.isVisible());
        assertEquals(80, dock.getLayoutParams().width);
        assertEquals(25, dock.getLayoutParams().height);
        assertTrue(shadowOf(dock).getOnTouchListener() instanceof DockTouchHandler);
        assertEquals(app.getString(R.string.notification_text), foregroundText());
        open(dock);
    }

    @Test
    public void touchOpensTheDockWithRecentTasksSavedItemsAndSwitchedOnActions() {
        ComponentName mail = install("com.example.mail", "Mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        ComponentName maps = install("com.example.maps", "Maps", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        recentTasks(maps, mail);
        saved(Launcher.Scope.EXCLUDE, "Maps", "com.example.maps", null);
        saved(Launcher.Scope.LAUNCHER, "Notes", "com.example.notes", null);
        saved(Launcher.Scope.SHORTCUT, "Call Bob", "com.example.dialer", new Intent(Intent.ACTION_CALL, Uri.parse("tel:555")));
        saved(Launcher.Scope.CONTACT, "Zed", null, new Intent().putExtra("contact_uri", "content://com.android.contacts/contacts/1"));
        putPref("settings_home_item", true);
        putPref("settings_back_item", true);
        DockView dock = startDock();

        open(dock);

        List<String> names = new ArrayList<String>();
        for (DockItem item : dock.getDockItems()) {
            names.add(item.getName());
        }
        assertEquals(Arrays.asList("Mail", "Notes", "Call Bob", "Zed", "Home", "Back", "Details", "Hide 5 s", "Close"), names);
        assertTrue(item(dock, "Notes").isLauncher());
        assertTrue(item(dock, "Zed").isContact());
        Bitmap frame = frame(dock);
        assertTrue(Color.alpha(frame.getPixel(160, 440)) > 0);
    }

    @Test
    public void releaseOverAnItemStartsTheAppTheShortcutOrHome() throws Exception {
        ComponentName mail = install("com.example.mail", "Mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        recentTasks(mail);
        saved(Launcher.Scope.SHORTCUT, "Call Bob", "com.example.dialer", new Intent(Intent.ACTION_CALL, Uri.parse("tel:555")));
        putPref("settings_home_item", true);
        DockView dock = startDock();

        assertEquals(mail, releaseOver(dock, "Mail").getComponent());
        Intent shortcut = releaseOver(dock, "Call Bob");
        assertEquals(Intent.ACTION_CALL, shortcut.getAction());
        assertEquals("tel:555", shortcut.getDataString());
        assertTrue(releaseOver(dock, "Home").hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void contactReleaseCallsThePrimaryNumberWithDirectDialElseOpensTheContact() throws Exception {
        TestContactsProvider contacts = TestContactsProvider.register();
        Uri zed = contacts.addContact("Zed", true, Color.RED, "555");
        saved(Launcher.Scope.CONTACT, "Zed", null, new Intent().putExtra("contact_uri", zed.toString()));
        putPref("settings_direct_dial", true);
        DockView dock = startDock();

        Intent call = releaseOver(dock, "Zed");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());

        putPref("settings_direct_dial", false);
        AppContext.settings().reload();
        Intent view = releaseOver(dock, "Zed");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(ContentUris.parseId(zed), "key-Zed"), view.getData());
    }

    @Test
    public void hideFiveTakesTheDockAwayAndShowsItAgain() throws Exception {
        DockView dock = startDock();
        releaseOver(dock, "Hide 5 s");
        idle(500);
        assertNull(shownDock());
        idle(4500);
        assertSame(dock, shownDock());
    }

    private void moveOutAndLift(DockView dock, float y) throws InterruptedException {
        open(dock);
        float x = pointAt(dock, "Mail");
        for (int i = 0; i < 8; i++) {
            touch(dock, MotionEvent.ACTION_MOVE, x, y);
        }
        lift(dock, x, y);
        assertFalse(dock.isVisible());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void releaseAfterMovingOutOfTheDockLaunchesNothing() throws Exception {
        recentTasks(install("com.example.mail", "Mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        moveOutAndLift(startDock(), 0);

        // At the top edge the open dock reaches 140 px down: 84 magnified plus the 56 offset.
        putPref("settings_orientation2", "2");
        AppContext.settings().reload();
        DockService.sendCommand(app, "reload_settings");
        deliverNextCommand();
        moveOutAndLift(shownDock(), 150);
    }

    @Test
    public void notificationToggleHidesAndShowsTheDock() {
        DockView dock = startDock();
        PendingIntent toggle = shadowOf(service).getLastForegroundNotification().contentIntent;
        Intent intent = shadowOf(toggle).getSavedIntent();

        controller.withIntent(intent).startCommand(0, 2);
        assertNull(shownDock());
        assertEquals(app.getString(R.string.notification_text_show), foregroundText());

        controller.withIntent(intent).startCommand(0, 3);
        assertSame(dock, shownDock());
        assertEquals(app.getString(R.string.notification_text), foregroundText());

        // A command that rebuilds the dock shows it again, and it no longer counts as hidden.
        controller.withIntent(intent).startCommand(0, 4);
        DockService.sendCommand(app, "reload_settings");
        deliverNextCommand();
        assertNotNull(shownDock());
        assertFalse(AppContext.settings().isToggled());
        assertEquals(app.getString(R.string.notification_text), foregroundText());
    }

    @Test
    public void reloadAndPersistenceCommandsApplyChangedSettings() {
        startDock();
        putPref("settings_orientation2", "3");
        putPref("settings_persistent", false);
        AppContext.settings().reload();

        DockService.sendCommand(app, "reload_settings");
        deliverNextCommand();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shownDock().getLayoutParams();
        assertEquals(25, params.width);
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);

        DockService.sendCommand(app, "persistence_change");
        deliverNextCommand();
        assertTrue(shadowOf(service).isForegroundStopped());
        putPref("settings_persistent", true);
        AppContext.settings().reload();
        DockService.sendCommand(app, "persistence_change");
        deliverNextCommand();
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void orientationChangeSetsLandscapeAndRefreshesTheDock() {
        putPref("settings_orientation2", "5");
        DockView dock = startDock();
        assertEquals(25, dock.getLayoutParams().width);
        open(dock);

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        idle(0);
        idle(0);

        assertTrue(DockService.LANDSCAPE);
        assertTrue(AppContext.settings().isLandscape());
        assertFalse(dock.isVisible());
        assertEquals(25, dock.getLayoutParams().height);
    }

    private boolean startsTheDock(String action, boolean boot, String enabled) {
        putPref("settings_on_boot", boot);
        putPref("settings_enabled_string", enabled);
        AppContext.settings().reload();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        idle(0);
        Intent started = shadowOf(app).getNextStartedService();
        return started != null && DockService.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void bootNeedsBootAndEnabledWhileUpdateNeedsBoot() {
        assertTrue(startsTheDock(Intent.ACTION_BOOT_COMPLETED, true, "enabled"));
        assertFalse(startsTheDock(Intent.ACTION_BOOT_COMPLETED, true, "disabled"));
        assertFalse(startsTheDock(Intent.ACTION_BOOT_COMPLETED, false, "enabled"));
        assertTrue(startsTheDock(Intent.ACTION_MY_PACKAGE_REPLACED, true, "disabled"));
        assertFalse(startsTheDock(Intent.ACTION_MY_PACKAGE_REPLACED, false, "enabled"));
    }

    @Test
    public void migrationMovesNumberedEntriesOfInstalledPackagesIntoTheDb() throws Exception {
        ComponentName notes = install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.mail", "Mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        putPref("settings_launcher1", "com.example.notes");
        putPref("settings_launcher2", "com.example.gone");
        putPref("settings_exclude1", "com.example.mail;com.example.mail.Main");
        Uri nobody = TestContactsProvider.register().addContact("Nobody", false, 0, null);
        putPref("settings_contact1", nobody.toString());
        startDock();
        for (int i = 0; i < 50 && !AppContext.settings().isMigrationDone(); i++) {
            Thread.sleep(100);
        }

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("settings_migration_done", false));
        List<Launcher> launchers = AppContext.db().findLaunchers(Launcher.Scope.LAUNCHER);
        assertEquals(1, launchers.size());
        assertEquals("Notes", launchers.get(0).getName());
        assertEquals(notes, launchers.get(0).getIntent().getComponent());
        List<Launcher> excludes = AppContext.db().findLaunchers(Launcher.Scope.EXCLUDE);
        assertEquals("com.example.mail.Main", excludes.get(0).getActivity());
        List<Launcher> contacts = AppContext.db().findLaunchers(Launcher.Scope.CONTACT);
        assertEquals("Nobody", contacts.get(0).getName());
        assertEquals(nobody.toString(), contacts.get(0).getIntent().getStringExtra("contact_uri"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(preferences.contains("settings_launcher1"));
        assertFalse(preferences.contains("settings_exclude1"));
        assertFalse(preferences.contains("settings_contact1"));
        assertEquals("com.example.gone", preferences.getString("settings_launcher2", null));
    }
}
