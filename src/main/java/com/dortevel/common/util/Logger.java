/*
 * Writes messages to the Android log under one fixed tag, filtered by a static threshold that is
 * set to INFO, so debug messages are dropped while info and severe ones pass. Severe exceptions
 * also log their whole cause chain.
 */
package com.dortevel.common.util;

import android.util.Log;

public class Logger {

    private static final int SEVERE_LEVEL = 2;
    private static final int INFO_LEVEL = 1;
    private static final int DEBUG_LEVEL = 0;
    /**
     * A message is logged only when loglevel is at most the method's own level, so with INFO_LEVEL
     * (1), logDebug (0) is suppressed.
     */
    private static int loglevel = INFO_LEVEL;
    public static final String LOG_NAME = "DOCK4DROID";

    public static void logSevere(String message) {
        if (loglevel <= SEVERE_LEVEL) {
            Log.e(LOG_NAME, message);
        }
    }

    public static void logSevere(Throwable ex) {
        logSevere(null, ex);
    }

    /**
     * A null message is replaced by the exception's own text. Each cause is then logged
     * recursively as its own entry, so a three-deep chain produces three error lines, and ex must
     * be non-null.
     */
    public static void logSevere(String message, Throwable ex) {
        if (loglevel <= SEVERE_LEVEL) {
            if (message != null) {
                Log.e(LOG_NAME, message, ex);
            } else {
                Log.e(LOG_NAME, "Exception occurred " + ex.getMessage(), ex);
            }
            if (ex.getCause() != null) {
                logSevere(ex.getCause());
            }
        }
    }

    public static void logDebug(String message) {
        if (loglevel <= DEBUG_LEVEL) {
            Log.v(LOG_NAME, message);
        }
    }

    public static void logInfo(String message) {
        if (loglevel <= INFO_LEVEL) {
            Log.i(LOG_NAME, message);
        }
    }


}
