/*
 * Logging wrapper with one fixed tag. The verbose, info and warning calls write only while the
 * public debug flag is true, and error calls always write.
 */
package com.my.mcgc;

import android.util.Log;

public class MCGCLog {

    static final String LOG_TAG = "MCGC.log";

    public static boolean debug = false;

    private MCGCLog() {
    }

    static void verbose(String message) {
        if (debug) {
            Log.v(LOG_TAG, message);
        }
    }

    static void verbose(String message, Object... args) {
        if (debug) {
            // Formatting happens only when debug is on, so a disabled log skips String.format.
            Log.v(LOG_TAG, String.format(message, args));
        }
    }

    static void info(String message) {
        if (debug) {
            Log.i(LOG_TAG, message);
        }
    }

    static void warning(String message) {
        if (debug) {
            Log.w(LOG_TAG, message);
        }
    }

    static void error(String message, Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }

    static void error(String message) {
        Log.e(LOG_TAG, message);
    }

    /**
     * The message is formatted before delegating, whatever the debug flag.
     */
    static void error(String message, Throwable throwable, Object... args) {
        error(String.format(message, args), throwable);
    }
}
