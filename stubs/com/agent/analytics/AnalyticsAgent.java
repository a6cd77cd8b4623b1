// Stand-in for the analytics SDK, which is not rebuilt here: it records and sends nothing.
package com.agent.analytics;

import android.content.Context;

public class AnalyticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }
}
