package com.torteren.dock.license;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The full version is unlocked by the key app that the buy buttons open in the market. Locked
 * until init has found that app installed.
 */
public class License {

    private static final String KEY_PACKAGE = "com.torteren.dock.full.key";

    private static License ourInstance = new License();

    private Context context;
    private boolean locked = true;

    public static License getInstance() {
        return ourInstance;
    }

    private License() {
    }

    public void init(Context context) {
        this.context = context;
        reevaluate();
    }

    /**
     * Checks again whether the key app is installed.
     */
    public void reevaluate() {
        if (context == null) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(KEY_PACKAGE, 0);
            locked = false;
        } catch (PackageManager.NameNotFoundException e) {
            locked = true;
        }
    }

    public boolean isLocked() {
        return locked;
    }
}
