/*
 * Receives rewarded-video events, from the Supersonic SDK or replayed by EvoSupersonicCpp for
 * MRGS, and turns them into native onVideoAdEnded and onVideoAdError calls on the game thread. A
 * reward flag follows each show: opened clears it, rewarded sets it, and closed reports it. A show
 * failure clears the flag and reports the error instead. Availability is cached from
 * onVideoAvailabilityChanged for EvoSupersonicCpp.isVideoAdAvailable.
 */
package com.my.heroesofutopia;

import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

public class SupersonicRewardedVideoListener implements RewardedVideoListener {
    private static final String LOG_TAG = "EvoSupersonic";
    private boolean mNeedReward = false;
    /**
     * Stays false until the SDK first reports availability.
     */
    private boolean mVideoAvailable;

    public boolean isVideoAvailable() {
        return mVideoAvailable;
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        Log.v(LOG_TAG, "onRewardedVideoInitSuccess");
    }

    @Override
    public void onRewardedVideoInitFail(final SupersonicError supersonicError) {
        Log.v(LOG_TAG, String.format("onRewardedVideoInitFail(%s)", supersonicError));
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.v(LOG_TAG, "onRewardedVideoAdOpened");
        mNeedReward = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdClosed. Need reward = %s", mNeedReward));
        GameThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // mNeedReward is read when the task runs on the game thread, not when it is
                // posted.
                onVideoAdEnded(mNeedReward);
            }
        });
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available) {
        mVideoAvailable = available;
        Log.v(LOG_TAG, String.format("onVideoAvailabilityChanged(%s)", available));
    }

    @Override
    public void onVideoStart() {
        Log.v(LOG_TAG, "onVideoStart");
    }

    @Override
    public void onVideoEnd() {
        Log.v(LOG_TAG, "onVideoEnd");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.v(LOG_TAG, "onRewardedVideoAdRewarded");
        mNeedReward = true;
    }

    @Override
    public void onRewardedVideoShowFail(final SupersonicError supersonicError) {
        Log.v(LOG_TAG, String.format("onRewardedVideoShowFail(%s)", supersonicError));
        mNeedReward = false;
        GameThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // supersonicError is read only inside the posted task, which is why the parameter
                // is final.
                onVideoAdError(supersonicError.getErrorCode(), supersonicError.getErrorMessage());
            }
        });
    }

    /**
     * Also called by UnityAdsListener, so both ad sources end in the same native callback.
     */
    public static native void onVideoAdEnded(boolean rewarded);
    public static native void onVideoAdError(int error, String description);
}
