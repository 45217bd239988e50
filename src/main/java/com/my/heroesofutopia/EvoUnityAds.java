/*
 * Static wrapper over UnityAds, called by EvoSupersonicCpp when Unity is the mediation type. init
 * registers the shared UnityAdsListener, onActivityResume hands the SDK the current activity, and
 * showVideoAd moves the show onto the main thread.
 */
package com.my.heroesofutopia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.android.UnityAds;

public class EvoUnityAds {
    private static final String LOG_TAG = "EvoUnityAds";
    private static final UnityAdsListener mUnityAdsListener = new UnityAdsListener();

    public static void init(final Activity activity) {
        Log.v(LOG_TAG, "EvoUnityAds.init");
        UnityAds.init(activity, "YOUR_UNITY_GAME_ID", mUnityAdsListener);
    }

    public static void onActivityResume(final Activity activity) {
        Log.v(LOG_TAG, "EvoUnityAds.onActivityResume");
        UnityAds.changeActivity(activity);
    }

    public static boolean isVideoAdAvailable() {
        boolean res = UnityAds.canShow();
        Log.v(LOG_TAG, "EvoUnityAds.isVideoAdAvailable " + res);
        return res;
    }

    public static void showVideoAd() {
        Log.v(LOG_TAG, "EvoUnityAds.showVideoAd");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                UnityAds.show();
            }
        });
    }

    /**
     * Runs r directly on the main thread and posts it to the main looper otherwise.
     */
    private static void invokeUiThreadIfNeeded(Runnable r) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
