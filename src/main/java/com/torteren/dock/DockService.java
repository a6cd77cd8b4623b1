/*
 * Runs the floating dock as a started service. Each start command either reloads settings,
 * switches foreground mode, toggles the dock's visibility, or rebuilds the dock view and its touch
 * handler. Orientation changes update a shared static landscape flag and the settings, then redraw
 * the dock unless the user has hidden it. The foreground notification's content intent restarts
 * this service with the toggle extra, so tapping it alternates showing and hiding. After every
 * start command a migration check runs and may migrate on a background thread.
 */
package com.torteren.dock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.dortevel.common.util.Logger;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.context.Migration;
import com.torteren.dock.ui.DockView;
import com.torteren.dock.ui.NotificationCompat;

public class DockService extends Service {

    public final static String COMMAND_RELOAD_SETTINGS = "reload_settings";
    public final static String COMMAND_PERSISTENCE_CHANGE = "persistence_change";
    public final static String COMMAND_TOGGLE = "toggle";
    /**
     * Request code for the notification's PendingIntent that opens MainActivity.
     */
    public final static int CONFIG_REQUEST = 73219873;
    private static final int NOTIFICATION_ID = 343212666;
    /**
     * Holds orientation state
     */
    public static boolean LANDSCAPE = false;
    /**
     * Current dock window. It stays null until the first start command that does not carry the
     * toggle extra.
     */
    private DockView dockView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The settings are given the new orientation before reloadAfterConfigChange runs.
        LANDSCAPE = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Logger.logInfo("Landscape " + LANDSCAPE);
        AppContext.getInstance().getSettings().setLandscape(LANDSCAPE);
        AppContext.getInstance().getSettings().reloadAfterConfigChange();
        // A dock the user hid with the toggle is left hidden. Otherwise it is hidden and rebuilt
        // from the reloaded settings.
        if (dockView != null && !AppContext.settings().isToggled()) {
            Logger.logInfo("Refreshing dock");
            dockView.hideDock();
            dockView.onChange(AppContext.getInstance().getSettings());
        }
    }

    /**
     * showing picks the icon and text: true describes a visible dock, and false a hidden one whose
     * notification offers to show it again.
     */
    private void startForeground(boolean showing) {
        int icon;
        String body;
        if (showing) {
            icon = R.drawable.notification_icon;
            body = getString(R.string.notification_text);
        } else {
            icon = R.drawable.notification_icon_hide;
            body = getString(R.string.notification_text_show);
        }

        // Tapping the notification sends the toggle extra back to onStartCommand, which flips
        // visibility and calls this method again with the opposite state.
        PendingIntent pendingIntent =
                PendingIntent.getService(this, 0, new Intent(this, DockService.class).putExtra(COMMAND_TOGGLE, COMMAND_TOGGLE), 0);

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, CONFIG_REQUEST, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_MIN)
                .addAction(android.R.drawable.ic_menu_preferences, "", mainPendingIntent)
                .setContentText(body);

        // This notification with icon 0 is used only when the notification setting is off and the
        // API level is 17 or lower. On later versions the full notification is always used.
        Notification hiddenNotification = new Notification(0, getString(R.string.app_name), System.currentTimeMillis());
        hiddenNotification.flags |= Notification.FLAG_NO_CLEAR;

        Notification notification = builder.build();

        try {
            if (AppContext.settings().isShowNotification() || Build.VERSION.SDK_INT > 17) {
                startForeground(NOTIFICATION_ID, notification);
            } else {
                startForeground(NOTIFICATION_ID, hiddenNotification);
            }
        } catch (Exception ex) {
            // If starting foreground throws, the error is logged and the full notification is
            // tried once more, this time without a catch.
            Logger.logSevere(ex);
            startForeground(NOTIFICATION_ID, notification);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logInfo("Destroy");
        if (dockView != null) {
            dockView.dismiss();
        }
    }

    /**
     * Delivers a command string as the command extra, which onStartCommand compares against the
     * COMMAND_ constants. Any start without the toggle extra, including these commands, also ends
     * by rebuilding the dock.
     */
    public static void sendCommand(Context context, String command) {
        Logger.logInfo("Command " + command);
        Intent intent = new Intent(context, DockService.class);
        intent.putExtra("command", command);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String command = intent.getStringExtra("command");
            // Command extras are handled first, and processing then continues below for every
            // start.
            if (COMMAND_RELOAD_SETTINGS.equals(command)) {
                if (dockView != null) {
                    dockView.onChange(AppContext.getInstance().getSettings());
                }
            } else if (COMMAND_PERSISTENCE_CHANGE.equals(command)) {
                if (AppContext.getInstance().getSettings().isMakePersistent()) {
                    startForeground(true);
                } else {
                    stopForeground(true);
                }
            }
        }
        Logger.logInfo("Starting service");
        // Only the notification's intent carries the toggle extra. Toggling flips the dock and
        // records in settings whether it is hidden, which onConfigurationChanged checks. Nothing
        // happens if no dock exists yet.
        if (intent != null && intent.hasExtra(COMMAND_TOGGLE)) {
            if (dockView != null) {
                if (dockView.isShown()) {
                    dockView.dismiss();
                    AppContext.settings().setToggled(true);
                    startForeground(false);
                } else {
                    dockView.show();
                    AppContext.settings().setToggled(false);
                    startForeground(true);
                }

            }
        } else {
            // Every other start replaces the dock, including the null intent of a sticky restart.
            // The old window is dismissed first so it does not stay on screen next to the new one.
            if (dockView != null) {
                dockView.dismiss();
            }

            dockView = new DockView();

            // The handler reads dockView on every touch, so it is given the view before it is
            // attached as the listener.
            DockTouchHandler dockTouchHandler = new DockTouchHandler();

            dockTouchHandler.setDockView(dockView);

            dockView.setOnTouchListener(dockTouchHandler);

            dockView.show();
            // The rebuilt dock is shown, so it no longer counts as hidden by the toggle.
            AppContext.settings().setToggled(false);

            // Foreground status is requested here only when persistence is enabled.
            if (AppContext.settings().isMakePersistent()) {
                startForeground(true);
            }
        }
        // The migration check runs on every start command. migrate itself runs on a new thread,
        // off the main thread.
        final Migration migration = new Migration(this);
        if (migration.isMigrationNeeded()) {
            Thread migrationThread = new Thread() {
                @Override
                public void run() {
                    migration.migrate();
                }
            };
            migrationThread.start();
        }


        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service gets a null intent, which takes the rebuild path above.
        return START_STICKY;
    }
}
