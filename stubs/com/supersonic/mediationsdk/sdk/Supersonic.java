package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Stand-in for Supersonic's mediation agent, a plain ad service. Tests fill it with videos
 * ({@link #fill(int)}) or leave it empty; a shown video plays to its end on the main looper,
 * watched to the end or skipped as the test's {@link #userSkips(boolean)} says.
 */
public class Supersonic {
    public static final int ERROR_NO_ADS = 509;

    private RewardedVideoListener mListener;
    private LogListener mLogListener;
    private String mUserId;
    private int mVideos;
    private boolean mSkips;

    /** Test call: the videos the ad networks have for this user. */
    public synchronized void fill(int videos) {
        mVideos = videos;
        if (mListener != null) {
            mListener.onVideoAvailabilityChanged(videos > 0);
        }
    }

    /** Test call: whether the user skips the next videos instead of watching them to the end. */
    public synchronized void userSkips(boolean skips) {
        mSkips = skips;
    }

    public String getUserId() { return mUserId; }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        mListener = listener;
    }

    public void setLogListener(LogListener listener) {
        mLogListener = listener;
    }

    public synchronized void initRewardedVideo(Activity activity, String appKey, String userId) {
        mUserId = userId;
        log("initRewardedVideo " + appKey);
        mListener.onRewardedVideoInitSuccess();
        mListener.onVideoAvailabilityChanged(mVideos > 0);
    }

    /**
     * Empty here, like onPause; the SDK passes both lifecycle calls on to its ad networks.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public synchronized void showRewardedVideo() {
        if (mListener == null) {
            return;
        }
        if (mVideos <= 0) {
            mListener.onRewardedVideoShowFail(new SupersonicError(ERROR_NO_ADS, "No ads to show"));
            return;
        }
        mVideos--;
        final boolean skipped = mSkips;
        mListener.onRewardedVideoAdOpened();
        mListener.onVideoStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoEnd();
                if (!skipped) {
                    // This placement has no reward name or amount, which the SDK's placement
                    // gives.
                    mListener.onRewardedVideoAdRewarded(new Placement());
                }
                mListener.onRewardedVideoAdClosed();
                synchronized (Supersonic.this) {
                    mListener.onVideoAvailabilityChanged(mVideos > 0);
                }
            }
        });
    }

    private void log(String message) {
        if (mLogListener != null) {
            mLogListener.onLog(SupersonicLogger.SupersonicTag.API, message, 0);
        }
    }
}
