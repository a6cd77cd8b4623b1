package com.torteren.dock;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.torteren.dock.ui.DockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends DockTestBase {

    @Test
    public void launcherStartsSettingsWhichStartsTheDock() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DockService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DockService.class, service).create().startCommand(0, 1);

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        assertTrue(shadow.getViews().stream().anyMatch(view -> view instanceof DockView));
    }
}
