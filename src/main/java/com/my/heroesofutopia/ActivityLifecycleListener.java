/*
 * Tracks how many of the app's activities are started and tells native code when the app as a
 * whole comes to the foreground or leaves it. onActivityStarted and onActivityStopped share one
 * counter. The step from zero to one posts nativeActivityStart through GameThreadHelper, and the
 * step back to zero posts nativeActivityStop, so both run on the game thread or wait in its queue.
 * Start and stop are also forwarded to MCSocialCpp and MRGServiceCpp, and resume and pause bracket
 * Tracking usage.
 */
package com.my.heroesofutopia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.my.mcsocial.MCSocialCpp;

import net.hockeyapp.android.Tracking;

import ru.pelraro.mrgservice.MRGServiceCpp;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities between onStart and onStop. With A then B started and A stopped, it goes
     * 0, 1, 2, 1.
     */
    private int mActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MCSocialCpp.onStart(activity);
        MRGServiceCpp.onStart(activity);

        // Если это первая активити "наружу"
        if (mActivityCount == 0) {
            GameThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    nativeActivityStart();
                }
            });
        }
        // Incremented after the check, so only the call that sees zero posts the start.
        ++mActivityCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Tracking.startUsage(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Tracking.stopUsage(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --mActivityCount;

        // Все активити свернуты
        if (mActivityCount == 0) {
            GameThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    nativeActivityStop();
                }
            });
        }

        MCSocialCpp.onStop(activity);
        MRGServiceCpp.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static native void nativeActivityStart();

    private static native void nativeActivityStop();
}
