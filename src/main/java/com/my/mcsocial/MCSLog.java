/*
 * Sends each message to Android's Log under the single tag MCSocial.log, at info, warning or error
 * level, the last optionally with a throwable's stack trace.
 */
package com.my.mcsocial;

import android.util.Log;

/** Log helper of the social layer. */
public class MCSLog {
    static final String LOG_TAG = "MCSocial.log";

    public static void i(String message) {
        Log.i(LOG_TAG, message);
    }

    public static void w(String message) {
        Log.w(LOG_TAG, message);
    }

    public static void error(String message) {
        Log.e(LOG_TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }
}
