package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the host activity's lifecycle for the social bindings, and hands each activity result
 * that the game activity receives to the listeners waiting for one.
 */
public class MCSLifecycle {
    public interface ActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Guarded by the class lock; mCurrentActivity is read and written without it.
     */
    private static final List<ActivityResultListener> mListeners = new ArrayList<>();
    private static Activity mCurrentActivity;

    public static void onCreate(Activity activity) {
        // Both onCreate and onStart set the current activity, so the latest one wins.
        mCurrentActivity = activity;
    }

    public static void onStart(Activity activity) {
        mCurrentActivity = activity;
    }

    public static void onStop(Activity activity) {
        // Only the current activity clears it, so a late stop from an older activity cannot clear
        // a newer one.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    /** The activity last created or started and not stopped since. */
    public static Activity currentActivity() {
        return mCurrentActivity;
    }

    public static synchronized void registerResultListener(ActivityResultListener listener) {
        mListeners.add(listener);
    }

    public static synchronized void unregisterResultListener(ActivityResultListener listener) {
        mListeners.remove(listener);
    }

    /** Called from the game activity's onActivityResult; a listener may unregister itself. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<ActivityResultListener> listeners;
        synchronized (MCSLifecycle.class) {
            // Snapshot taken under the lock: a listener may unregister during dispatch without
            // breaking the loop, and callbacks run without the lock held.
            listeners = new ArrayList<>(mListeners);
        }
        for (ActivityResultListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
