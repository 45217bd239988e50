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
    private static IUnityAdsListener mListener;
    private static int mVideos;
    private static boolean mSkips;

    /** Test call: the videos Unity has for this game. */
    public static synchronized void fill(int videos) {
        mVideos = videos;
        if (mListener != null) {
            if (videos > 0) {
                mListener.onFetchCompleted();
            } else {
                mListener.onFetchFailed();
            }
        }
    }

    /** Test call: whether the user skips the next videos instead of watching them to the end. */
    public static synchronized void userSkips(boolean skips) {
        mSkips = skips;
    }

    public static synchronized void init(Activity activity, String gameId, IUnityAdsListener listener) {
        mListener = listener;
        fill(mVideos);
    }

    /**
     * Empty here; Unity Ads 1.x shows ads from this activity.
     */
    public static void changeActivity(Activity activity) {
    }

    public static synchronized boolean canShow() {
        return mListener != null && mVideos > 0;
    }

    public static synchronized boolean show() {
        if (!canShow()) {
            return false;
        }
        mVideos--;
        final boolean skipped = mSkips;
        final IUnityAdsListener listener = mListener;
        listener.onShow();
        listener.onVideoStarted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Fixed key here; Unity Ads passes the current reward item's key.
                listener.onVideoCompleted("coins", skipped);
                listener.onHide();
            }
        });
        return true;
    }
}
