package com.torteren.dock;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockTest extends DockTestBase {
    private DockService service;

    private DockView shownDock() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        for (View view : shadow.getViews()) {
            if (view instanceof DockView) {
                return (DockView) view;
            }
        }
        return null;
    }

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
     * Moves the finger over the named item, lets a frame select it and lifts the finger.
     */
    private static void releaseOver(DockView dock, String name) throws InterruptedException {
        frame(dock);
        long total = 0;
        for (DockItem item : dock.getDockItems()) {
            total += item.getSize();
        }
        DockItem target = item(dock, name);
        float x = (320 - total) / 2 + (target.getFromX() + target.getToX()) / 2f;
        touch(dock, MotionEvent.ACTION_MOVE, x, 440);
        frame(dock);
        touch(dock, MotionEvent.ACTION_UP, x, 440);
        // DockTouchHandler's DelayedHide sleeps 150 ms on its own thread before it posts the hide.
        Thread.sleep(400);
        idle(60);
        idle(0);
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
        DockView dock = startDock();
        assertTrue(dock.isShown());
        assertFalse(dock.isVisible());
        assertEquals(80, dock.getLayoutParams().width);
        assertEquals(25, dock.getLayoutParams().height);
        assertTrue(shadowOf(dock).getOnTouchListener() instanceof DockTouchHandler);
        assertEquals(app.getString(R.string.notification_text), foregroundText());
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
}
