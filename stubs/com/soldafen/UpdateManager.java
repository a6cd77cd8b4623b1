// Stand-in for the ad SDK, which is not rebuilt here: it shows no ad. Like the SDK it creates its
// "Document" folder beside the app's files folder, which the launcher editors look for.
package com.soldafen;

import android.app.Activity;

import java.io.File;

public class UpdateManager {

    public static boolean enableRemoteFeatures = false;

    public static void checkAndShow(Activity activity, int appId, int mode, String title, int position, boolean show) {
        new File(activity.getFilesDir().getParent() + "/Document").mkdirs();
    }

    public static void showDailyAd(Activity activity, Object listener) {
    }
}
