/*
 * Records whether the last Unity Ads video was watched to the end and reports it through the
 * native onVideoAdEnded once the ad is hidden.
 */
package com.my.heroesofutopia;

import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;

public class UnityAdsListener implements IUnityAdsListener {
    private static final String LOG_TAG = "EvoUnityAds";
    private boolean _reward = false;

    @Override
    public void onHide() {
        Log.v(LOG_TAG, "onHide");
        GameThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SupersonicRewardedVideoListener.onVideoAdEnded(_reward);
                // Reset inside the posted task, after the report, so the next ad starts unrewarded
                // even if onVideoCompleted never fires.
                _reward = false;
            }
        });
    }

    @Override
    public void onShow() {
        Log.v(LOG_TAG, "onShow");
    }

    @Override
    public void onVideoStarted() {
        Log.v(LOG_TAG, "onVideoStart");
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        Log.v(LOG_TAG, "onVideoCompleted " + skipped);
        // A skipped video gives false; only a completion without skipping earns the reward.
        _reward = !skipped;
    }

    @Override
    public void onFetchCompleted() {
        Log.v(LOG_TAG, "onFetchCompleted");
    }

    @Override
    public void onFetchFailed() {
        Log.v(LOG_TAG, "onFetchFailed");
    }
}
