/*
 * Boots the app as a device launch would and saves two PNG pictures of what it shows. The launcher
 * activity is built from the package's launch intent, and DockService is then started from the
 * service intent that this launch requested. Both the settings window and the last view added to
 * the window manager are drawn into bitmaps, with native graphics mode so that the drawing
 * produces real pixels.
 */
package com.torteren.dock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would (run with mvn -q test -Dtest=StartApp): Robolectric creates
 * DockApplication from the manifest, the launcher activity starts, then the DockService it asked
 * for. Pictures of the settings screen and of the dock window go to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launch requested the service, so its intent is taken from the shadow application
        // rather than built here.
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(DockService.class, service).create().startCommand(0, 1);
        File dir = new File("target/start");
        dir.mkdirs();
        save(main.getWindow().getDecorView(), new File(dir, "settings.png"));
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The last view added to the window manager is taken as the dock. With no views, get(-1)
        // throws.
        save(views.get(views.size() - 1), new File(dir, "dock.png"));
    }

    private static void save(View view, File file) throws Exception {
        // Each side is at least 1 because createBitmap rejects a zero width or height, as for a
        // view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
