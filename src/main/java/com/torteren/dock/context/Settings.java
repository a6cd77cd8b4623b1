/*
 * Settings caches the dock's user preferences from the default SharedPreferences in fields and
 * serves them to the rest of the app through getters. The constructor runs reload(), which first
 * sets the item limits with updateMax(), then reads each stored flag, number and enum code, and
 * ends with reloadAfterConfigChange(). That last step rebuilds the gradient drawables from stored
 * colour strings, the transparency just read and the orientation from isRotate()/isFlip(). Getters
 * return the cached values, so preference changes show only after another reload. The migration,
 * status-bar and contact-import setters write through to preferences before updating the field,
 * and the enabled state is never cached.
 */
package com.torteren.dock.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;

import com.dortevel.common.util.Logger;
import com.torteren.dock.MainActivity;
import com.torteren.dock.license.License;
import com.torteren.dock.model.DockActivation;
import com.torteren.dock.model.DockLaunchMode;
import com.torteren.dock.model.DockLauncherPosition;
import com.torteren.dock.model.DockMinimizedPosition;
import com.torteren.dock.model.DockMinimizedStyle;
import com.torteren.dock.model.DockOrientation;
import com.torteren.dock.model.DockShape;

/**
 * Only reload, reloadAfterConfigChange, getGradient and isVibrate are synchronized; the other
 * getters and setters read and write fields without the lock.
 */
public class Settings {

    /**
     * Every preference read and write in this class goes through this context, so it must be
     * non-null before the constructor calls reload().
     */
    private Context context;
    /**
     * Dock frame gradient, from fully transparent to backgroundColor; it is replaced by a new
     * instance on each reloadAfterConfigChange, so callers holding an old one keep the old
     * colours.
     */
    private GradientDrawable grad;
    private GradientDrawable minimizedGrad;
    private GradientDrawable transparentGrad;
    private int backgroundColor;
    private int minimizedBackgroundColor;
    private DockShape curveShape = DockShape.MEDIUM;
    /**
     * Set to 46 in the constructor, but updateMax() overwrites it together with the other limits.
     */
    private int contactMax;
    private DockMinimizedPosition minimizedPosition = DockMinimizedPosition.LEFT;
    private int minimizedPositionOffset = 0;
    private boolean migrationDone = false;
    /**
     * Holds a percentage read as an int; getMinimizedWidth() turns it into a fraction.
     */
    private float minimizedWidth = 1;
    private int minDownToggle = 50;
    private int launcherMax = 46;
    private int shortcutMax = 46;
    private int excludeMax = 46;
    private boolean makePersistent = true;
    private boolean showInLandscape = true;
    private boolean markLaunchers = true;
    private boolean hasCloseItem = true;
    private boolean hasDetailItem = true;
    private boolean hasHomeItem = false;
    private boolean hasBackItem = false;
    private boolean hasHide5Item = true;
    /**
     * The reload default of 28 replaces this initial 32 whenever the preference is missing.
     */
    private int iconSize = 32;
    private int maximumTasks = 10;
    private int yOffset = 1;
    private int backgroundGradientColor;
    private boolean toggled = false;
    private DockLaunchMode launchMode = DockLaunchMode.UP;
    private DockLauncherPosition launcherPosition = DockLauncherPosition.RIGHT;
    private DockActivation activation = DockActivation.TOUCH;
    /**
     * Alpha from 0 to 255 that parseColor puts in place of a colour string's stored alpha;
     * reload's default when the key is missing is 180, not this initial 150.
     */
    private int transparency = 150;
    private boolean showNotification = false;
    private DockOrientation dockOrientation = DockOrientation.BOTTOM;
    private boolean vibrate = true;
    private boolean boot = true;
    private DockMinimizedStyle minimizedStyle = DockMinimizedStyle.ARROW;
    private boolean showMinimized = true;
    private boolean showFrame = true;
    /**
     * Changed only through setLandscape; isRotate() uses it for the LONGER_SIDE and SHORTER_SIDE
     * orientations.
     */
    private boolean landscape = false;
    private boolean reflection = true;
    private boolean directDial = true;
    private int minimized = 10;
    private boolean rotate = true;

    private boolean flip = true;
    private int statusBarHeight = 0;
    private boolean contactImportDone = false;
    private boolean shortcutsBeforeLaunchers = false;
    private boolean quickContact = true;

    /**
     * Construction already reads every preference, so a fresh instance reflects the stored
     * settings without a separate reload call.
     */
    public Settings(Context context) {
        super();
        contactMax = 46;
        this.context = context;
        startup();
    }

    private void startup() {
        reload();
    }

    /**
     * Picks the gradient direction from isRotate() and isFlip(): for example, BOTTOM gives no
     * rotate and no flip, so TOP_BOTTOM, while LEFT gives rotate and flip, so RIGHT_LEFT. Call it
     * after setLandscape when the orientation is LONGER_SIDE or SHORTER_SIDE, since those depend
     * on the landscape flag. It uses the transparency field from the last reload.
     */
    public synchronized void reloadAfterConfigChange() {
        // Both ends are fully transparent black, so each gradient built from them fades out
        // completely at its start.
        int bottomColor = Color.argb(0, 0, 0, 0);
        int topColor = Color.argb(0, 0, 0, 0);
        GradientDrawable.Orientation orient;

        if (isRotate()) {
            if (isFlip()) {
                orient = GradientDrawable.Orientation.RIGHT_LEFT;
            } else {
                orient = GradientDrawable.Orientation.LEFT_RIGHT;
            }
        } else {
            if (isFlip()) {
                orient = GradientDrawable.Orientation.BOTTOM_TOP;
            } else {
                orient = GradientDrawable.Orientation.TOP_BOTTOM;
            }
        }

        /**
         * taskdisplay
         */
        String gradString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MainActivity.KEY_SETTINGS_COLOR_FRAME, "100;0;0;0");
        // The stored alpha is replaced by transparency unless it is zero; with the default
        // "100;0;0;0" and transparency 180 this gives argb(180, 0, 0, 0).
        backgroundColor = parseColor(gradString, transparency);
        grad = new GradientDrawable(orient, new int[]{bottomColor, backgroundColor});

        /**
         * taskdisplay minimized
         */
        gradString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MainActivity.KEY_SETTINGS_COLOR_MINIMIZED, "100;63;155;191");
        minimizedBackgroundColor = parseColor(gradString, transparency);
        // Passing 0 as the override gives the same RGB with alpha 0, so the minimized gradient
        // fades from invisible to the colour: the default "100;63;155;191" with transparency 180
        // runs from argb(0, 63, 155, 191) to argb(180, 63, 155, 191).
        minimizedGrad = new GradientDrawable(orient, new int[]{parseColor(gradString, 0), minimizedBackgroundColor});

        /**
         * TransparentFrame
         */
        transparentGrad = new GradientDrawable(orient, new int[]{topColor, topColor});

        /**
         * Application grid
         */
        gradString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MainActivity.KEY_SETTINGS_COLOR, "200;255;255;255");
        // The application grid uses a fixed override of 200 rather than the transparency setting;
        // a stored alpha of 0 still stays 0.
        backgroundGradientColor = parseColor(gradString, 200);
        backgroundGrad = new GradientDrawable(orient, new int[]{bottomColor, backgroundGradientColor});
    }

    /**
     * updateMax() runs first and reloadAfterConfigChange() last, so the gradients are built from
     * the transparency and orientation read here. For each parse wrapped in try, a non-numeric
     * value is logged and the field keeps its previous value.
     */
    public synchronized void reload() {
        updateMax();
        // This parse sits outside any try block, so a non-numeric stored value throws
        // NumberFormatException out of reload() and the constructor.
        minimizedPosition = DockMinimizedPosition.getValue(Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_MINIMIZED_POSITION, "2")));
        migrationDone = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(MainActivity.KEY_SETTINGS_MIGRATION_DONE, false);
        contactImportDone = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(MainActivity.KEY_SETTINGS_CONTACT_IMPORT_DONE, false);
        shortcutsBeforeLaunchers = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(MainActivity.KEY_SHORTCUTS_BEFORE_LAUNCHERS, false);
        quickContact = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(MainActivity.KEY_QUICK_CONTACT, false);
        markLaunchers = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_MARK_LAUNCHERS, true);
        hasCloseItem = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_HIDE_ME, true);
        hasHomeItem = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_HOME_ITEM, false);
        hasBackItem = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_BACK_ITEM, false);
        hasHide5Item = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_HIDE5_ITEM, true);
        hasDetailItem = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_DETAIL_ITEM, true);
        makePersistent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_PERSISTENT, true);
        showNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_SHOW_NOTIFICATION, false);
        showInLandscape = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_LANDSCAPE, true);
        showMinimized = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_SHOW_MINIMIZED, true);
        showFrame = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_SHOW_FRAME, true);
        vibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_VIBRATE, true);
        boot = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_BOOT, true);
        reflection = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_REFLECTION, true);
        directDial = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.KEY_SETTINGS_DIRECT_DIAL, false);
        try {
            // Press-duration threshold, stored as a string; "50" applies only when the key is
            // absent.
            minDownToggle = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_TOUCH_TIME, "50"));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            transparency = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_TRANSPARENCY, "180"));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        // map legacy icon sizes
        iconSize = PreferenceManager.getDefaultSharedPreferences(context).getInt(MainActivity.KEY_SETTINGS_ICONS, 28);
        // Values below 16 are remapped: exactly 15 becomes 12 and any other, such as 0 or 10,
        // becomes 32; 16 and above are kept unchanged.
        if (iconSize < 16){
            if (iconSize == 15) iconSize = 12; else iconSize = 32;
        }
        try {
            maximumTasks = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_TASKS, "10"));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }

        try {
            yOffset = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_YOFFSET, "4"));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            minimized = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_MINIMIZED, "10"));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            // The stored string is an integer code that DockOrientation.getValue maps to an enum;
            // it drives isRotate(), isFlip() and so the gradient direction.
            dockOrientation = DockOrientation.getValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_ORIENTATION, "1")));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            curveShape = DockShape.getValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_CURVE, "1")));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            launchMode = DockLaunchMode.getValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_LAUNCH_MODE, "1")));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            launcherPosition = DockLauncherPosition.getValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_LAUNCHER_POSITION, "1")));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            activation = DockActivation.getValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_ACTIVATE, "1")));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        try {
            minimizedStyle = DockMinimizedStyle.getValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_SETTINGS_MINIMIZED_STYLE, "1")));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        // An int percentage, default 25, which getMinimizedWidth() returns as 0.25.
        minimizedWidth = PreferenceManager.getDefaultSharedPreferences(context).getInt(MainActivity.KEY_SETTINGS_MINIMIZED_WIDTH, 25);
        // An int that getMinimizedPosition() compares against 33 and 66 to choose LEFT, CENTER or
        // RIGHT.
        minimizedPositionOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt(MainActivity.KEY_SETTINGS_MINIMIZED_ABS, 0);
        try {
            // Read as a string because setStatusBarHeight stores it as a string.
            statusBarHeight = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(MainActivity.KEY_STATUSBAR_HEIGHT, "0"));
        } catch (NumberFormatException e) {
            Logger.logSevere(e);
        }
        reloadAfterConfigChange();

    }

    /**
     * An override of -1 keeps the alpha stored in the string.
     */
    private int parseColor(final String code) {
        return parseColor(code, -1);
    }

    /**
     * Expects "alpha;red;green;blue" as decimal integers. Fewer than four fields falls back to
     * "200;255;255;255". A stored alpha of 0 is kept even when an override is given, so a colour
     * saved as invisible stays invisible. Example: "100;63;155;191" with override 180 gives
     * argb(180, 63, 155, 191). Non-numeric fields throw NumberFormatException, which is not caught
     * here or in reloadAfterConfigChange.
     */
    private int parseColor(final String code, final int transparency) {
        int color = -1;
        String[] c = code.split("\\;");
        if (c.length < 4) {
            c = "200;255;255;255".split("\\;");
        }
        if (transparency == -1 || Integer.parseInt(c[0]) == 0) {
            color = Color.argb(Integer.parseInt(c[0]), Integer.parseInt(c[1]),
                    Integer.parseInt(c[2]), Integer.parseInt(c[3]));
        } else { // have transparency
            color = Color.argb(transparency, Integer.parseInt(c[1]),
                    Integer.parseInt(c[2]), Integer.parseInt(c[3]));
        }

        return color;
    }

    public synchronized GradientDrawable getGradient() {
        return grad;
    }

    /**
     * Application grid gradient, built in reloadAfterConfigChange from transparent to
     * backgroundGradientColor.
     */
    private GradientDrawable backgroundGrad;


    public GradientDrawable getMinimizedGrad() {
        return minimizedGrad;
    }

    public GradientDrawable getTransparentGrad() {
        return transparentGrad;
    }

    public synchronized boolean isVibrate() {
        return vibrate;
    }

    public boolean isBoot() {
        return boot;
    }


    public DockShape getCurveShape() {
        return curveShape;
    }

    /**
     * Ignores the stored curve setting and always returns INFINITE.
     */
    public DockShape getCurveShapeLegacy() {
        return DockShape.INFINITE;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getMaximumTasks() {
        return maximumTasks;
    }

    public int getYOffset() {
        return yOffset;
    }

    public boolean isReflection() {
        return reflection;
    }


    public int getMinimized() {
        return minimized;
    }

    public int getLauncherMax() {
        return launcherMax;
    }

    public int getShortcutMax() {
        return shortcutMax;
    }

    public int getExcludeMax() {
        return excludeMax;
    }

    /**
     * getClass() gives the runtime class, so a subclass whose canonical name contains "ddock"
     * always gets 46. For this class, whose name lacks that text, a locked License sets all four
     * limits to 4 and anything else to 46. reload() calls this first, so a license change takes
     * effect on the next reload.
     */
    public void updateMax() {
        if (!getClass().getCanonicalName().contains("ddock")
                && License.getInstance().isLocked()) {
            launcherMax = 4;
            excludeMax = 4;
            contactMax = 4;
            shortcutMax = 4;
        } else {
            launcherMax = 46;
            excludeMax = 46;
            contactMax = 46;
            shortcutMax = 46;
        }
    }

    public boolean isShowMinimized() {
        return showMinimized;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    public boolean isMakePersistent() {
        return makePersistent;
    }

    /**
     * LONGER_SIDE rotates in portrait and SHORTER_SIDE in landscape; every other orientation
     * rotates only for LEFT or RIGHT. Example: SHORTER_SIDE with landscape true returns true,
     * giving a horizontal gradient in reloadAfterConfigChange.
     */
    public boolean isRotate() {
        boolean rotate;
        switch (dockOrientation) {
            case LONGER_SIDE:
                rotate = !landscape;
                break;
            case SHORTER_SIDE:
                rotate = landscape;
                break;
            default:
                rotate = (dockOrientation == DockOrientation.LEFT || dockOrientation == DockOrientation.RIGHT);
                break;
        }

        return rotate;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Converts the stored percentage to a fraction, so 25 becomes 0.25f.
     */
    public float getMinimizedWidth() {
        return minimizedWidth / 100f;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMinimizedBackgroundColor() {
        return minimizedBackgroundColor;
    }

    public GradientDrawable getBackgroundGrad() {
        return backgroundGrad;
    }

    public int getMinDownToggle() {
        return minDownToggle;
    }

    public DockLaunchMode getLaunchMode() {
        return launchMode;
    }

    public DockMinimizedStyle getMinimizedStyle() {
        return minimizedStyle;
    }

    public boolean isShowInLandscape() {
        return showInLandscape;
    }

    public boolean isMarkLaunchers() {
        return markLaunchers;
    }

    /**
     * True only for LEFT and TOP; LONGER_SIDE and SHORTER_SIDE always return false, so their
     * gradients never run right-to-left or bottom-to-top.
     */
    public boolean isFlip() {
        boolean flip = false;
        switch (dockOrientation) {
            case LEFT:
            case TOP:
                flip = true;
        }
        return flip;
    }

    public DockActivation getActivation() {
        return activation;
    }

    public DockLauncherPosition getLauncherPosition() {
        return launcherPosition;
    }

    public boolean hasCloseItem() {
        return hasCloseItem;
    }

    /**
     * Derived from the offset rather than a stored position: below 33 gives LEFT, above 66 gives
     * RIGHT, and 33 to 66 inclusive gives CENTER, so 50 gives CENTER and 70 gives RIGHT.
     */
    public DockMinimizedPosition getMinimizedPosition() {
        return (getMinimizedPositionOffset() < 33) ? DockMinimizedPosition.LEFT : (
                getMinimizedPositionOffset() > 66 ? DockMinimizedPosition.RIGHT : DockMinimizedPosition.CENTER
        );
    }

    public int getMinimizedPositionOffset() {
        return minimizedPositionOffset;
    }

    public int getContactMax() {
        return contactMax;
    }

    public int getBackgroundGradientColor() {
        return backgroundGradientColor;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isDirectDial() {
        return directDial;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public boolean isMigrationDone() {
        return migrationDone;
    }

    /**
     * commit() writes synchronously before the field changes, so a later reload() reads back the
     * same value.
     */
    public void setMigrationDone(boolean migrationDone) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MainActivity.KEY_SETTINGS_MIGRATION_DONE, migrationDone);
        editor.commit();
        this.migrationDone = migrationDone;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as a string because reload() reads it with getString and Integer.parseInt.
        editor.putString(MainActivity.KEY_STATUSBAR_HEIGHT, "" + statusBarHeight);
        editor.commit();
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Zero, the default, and any negative value count as no known height.
     */
    public boolean hasStatusBarHeight() {
        return statusBarHeight > 0;
    }

    public boolean isContactImportDone() {
        return contactImportDone;
    }

    public void setContactImportDone(boolean contactImportDone) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MainActivity.KEY_SETTINGS_CONTACT_IMPORT_DONE, contactImportDone);
        editor.commit();
        this.contactImportDone = contactImportDone;
    }

    public boolean hasDetailItem() {
        return hasDetailItem;
    }

    public boolean hasHomeItem() {
        return hasHomeItem;
    }

    public boolean hasBackItem() {
        return hasBackItem;
    }

    public boolean hasHide5Item() {
        return hasHide5Item;
    }

    /**
     * Reads the preference on every call instead of caching it; a missing key counts as enabled,
     * and any stored text other than "enabled" returns false.
     */
    public boolean isEnabled() {
        Logger.logInfo("isEnabled " + PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MainActivity.KEY_SETTINGS_ENABLED_STRING, "enabled"));
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MainActivity.KEY_SETTINGS_ENABLED_STRING, "enabled")
                .equals("enabled");
    }

    /**
     * Writes only "enabled" or "disabled", the values isEnabled() compares against; no field is
     * updated, because isEnabled() always reads the preference.
     */
    public void setEnabled(final boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (enabled) {
            editor.putString(MainActivity.KEY_SETTINGS_ENABLED_STRING, "enabled");
        } else {
            editor.putString(MainActivity.KEY_SETTINGS_ENABLED_STRING, "disabled");
        }
        Logger.logInfo("setEnabled " + enabled);
        editor.commit();
    }

    public boolean isShortcutsBeforeLaunchers() {
        return shortcutsBeforeLaunchers;
    }

    public boolean isQuickContact() {
        return quickContact;
    }
}
