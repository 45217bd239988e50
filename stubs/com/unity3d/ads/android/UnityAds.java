package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads 1.x, a plain ad service. Tests fill it with videos ({@link #fill(int)})
 * or leave it empty; a shown video plays to its end on the main looper, watched to the end or
 * skipped as the test's {@link #userSkips(boolean)} says.
 */
public class UnityAds {
    private static IUnityAdsListener sListener;
    private static Activity sActivity;
    private static String sGameId;
    private static int sVideos;
    private static boolean sSkips;

    /** Test call: the videos Unity has for this game. */
    public static synchronized void fill(int videos) {
        sVideos = videos;
        if (sListener != null) {
            if (videos > 0) {
                sListener.onFetchCompleted();
            } else {
                sListener.onFetchFailed();
            }
        }
    }

    /** Test call: whether the user skips the next videos instead of watching them to the end. */
    public static synchronized void userSkips(boolean skips) {
        sSkips = skips;
    }

    public static String getGameId() { return sGameId; }
    public static Activity getActivity() { return sActivity; }

    public static synchronized void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sActivity = activity;
        sGameId = gameId;
        sListener = listener;
        fill(sVideos);
    }

    public static void changeActivity(Activity activity) {
        sActivity = activity;
    }

    public static synchronized boolean canShow() {
        return sListener != null && sVideos > 0;
    }

    public static synchronized boolean show() {
        if (!canShow()) {
            return false;
        }
        sVideos--;
        final boolean skipped = sSkips;
        final IUnityAdsListener listener = sListener;
        listener.onShow();
        listener.onVideoStarted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCompleted("coins", skipped);
                listener.onHide();
            }
        });
        return true;
    }
}
