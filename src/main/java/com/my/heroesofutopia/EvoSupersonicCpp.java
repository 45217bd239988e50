/*
 * Static entry points that pick a rewarded-video source and route load, lifecycle, availability
 * and show calls to it. init stores the mediation type and sets up either EvoUnityAds or the
 * Supersonic agent, which first needs an advertising ID fetched off the main thread. An MRGS
 * advert, created by initMRGSAdvertising, takes priority whenever it can show content; otherwise
 * the mediation type decides. Results reach native code through SupersonicRewardedVideoListener or
 * UnityAdsListener.
 */
package com.my.heroesofutopia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.cocos2dx.lua.FlavorConfig;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.advertising.MRGSAdvert;

public class EvoSupersonicCpp {
    private static MRGSAdvert mMRGSAdvert;
    private static Supersonic mMediationAgent;
    /**
     * Set by init. onActivityResume, onActivityPause, isVideoAdAvailable and showVideoAd all
     * switch on it, so init must run before them.
     */
    private static FlavorConfig.MEDIATION_TYPE mMediationType;
    /**
     * Shared by the Supersonic agent and the MRGS show path, so its reward flag serves both
     * sources.
     */
    private static final SupersonicRewardedVideoListener mRewardVideoListener = new SupersonicRewardedVideoListener();

    private static final MRGSAdvert.LoadDelegate mLoadListener = new MRGSAdvert.LoadDelegate() {
        @Override
        public void onAdvertisingLoaded() {
        }

        @Override
        public void onAdvertisingLoadingError() {
        }
    };

    /**
     * The MRGS ad has no separate reward callback, so a finished ad is replayed as end, rewarded,
     * then closed on the shared listener.
     */
    private static final MRGSAdvert.ShowDelegate mShowListener = new MRGSAdvert.ShowDelegate() {
        @Override
        public void onAdvertisingFinished(boolean dontShowAnymore) {
            mRewardVideoListener.onVideoEnd();
            // Rewarded comes before closed, so the flag is set before the closed callback reads it.
            mRewardVideoListener.onRewardedVideoAdRewarded(null);
            mRewardVideoListener.onRewardedVideoAdClosed();
        }
    };

    public static void init(final Activity activity, final FlavorConfig.MEDIATION_TYPE mediationType) {
        mMediationType = mediationType;
        if (mMediationType == FlavorConfig.MEDIATION_TYPE.SUPERSONIC) {
            mMediationAgent = SupersonicFactory.getInstance();
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... args) {
                    try {
                        // Amazon builds use MRGSDevice's old OpenUDID instead of the Google
                        // advertising ID.
                        if (FlavorConfig.STORE.equals("amazon")) {
                            return MRGSDevice.instance().getOpenUDIDOld();
                        } else {
                            // getAdvertisingIdInfo blocks and may not be called on the main
                            // thread, so this lookup sits in doInBackground.
                            final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                            return idInfo.getId();
                        }
                    } catch (Exception e) {
                        Log.e("EVO", "Fail to get advertising ID", e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String aid) {
                    // Runs on the main thread. A null or empty ID, or an activity that is already
                    // finishing, leaves the agent with no listener and uninitialised.
                    final boolean bShouldNotContinueInit = aid == null || aid.length() <= 0 || activity.isFinishing();
                    if (bShouldNotContinueInit) {
                        return;
                    }
                    mMediationAgent.setRewardedVideoListener(mRewardVideoListener);
                    mMediationAgent.initRewardedVideo(activity, FlavorConfig.SUPERSONIC_APP_KEY, aid);
                    if (FlavorConfig.SUPERSONIC_LOG_ENABLED) {
                        mMediationAgent.setLogListener(new LogListener() {
                            @Override
                            public void onLog(SupersonicLogger.SupersonicTag supersonicTag, String s, int i) {
                                Log.v("EvoSupersonic", supersonicTag.toString() + s + " value: " + i);
                            }
                        });
                    }
                }
            }.execute();
        } else if (mMediationType == FlavorConfig.MEDIATION_TYPE.UNITY) {
            EvoUnityAds.init(activity);
        }
    }

    /**
     * Until this runs, loadContent does nothing and the MRGS branches of isVideoAdAvailable and
     * showVideoAd are skipped.
     */
    public static void initMRGSAdvertising() {
        mMRGSAdvert = MRGService.instance().createMRGSAdvertising(true);
        mMRGSAdvert.setLoadDelegate(mLoadListener);
        mMRGSAdvert.setShowDelegate(mShowListener);
    }

    public static void loadContent() {
        if(mMRGSAdvert != null) {
            mMRGSAdvert.loadContent();
        }
    }

    public static void onActivityResume(Activity activity) {
        // Unity is handed the resumed activity; any other type does nothing.
        switch (mMediationType) {
            case SUPERSONIC:
                mMediationAgent.onResume(activity);
                break;
            case UNITY:
                EvoUnityAds.onActivityResume(activity);
                break;
        }
    }

    public static void onActivityPause(Activity activity) {
        // Only Supersonic has a pause hook; Unity and any other type do nothing here.
        switch (mMediationType) {
            case SUPERSONIC:
                mMediationAgent.onPause(activity);
                break;
        }
    }

    public static boolean isVideoAdAvailable() {
        // MRGS content wins whenever it is ready, even when Supersonic or Unity is configured.
        if (mMRGSAdvert != null && mMRGSAdvert.canShowContent()) {
            Log.v("EVO", "has MRGS Advirtising");
            return true;
        } else {
            switch (mMediationType) {
                case SUPERSONIC:
                    Log.v("EVO", "has only SuperSonic Advertising");
                    return mRewardVideoListener.isVideoAvailable();
                case UNITY:
                    Log.v("EVO", "has only Unity Advertising");
                    return EvoUnityAds.isVideoAdAvailable();
            }
        }
        // Reached for a mediation type with no case, so such a build reports no video.
        return false;
    }

    public static void showVideoAd() {
        // Uses the same priority as isVideoAdAvailable, so the source checked there is the one
        // shown, as long as MRGS readiness does not change between the two calls.
        if (mMRGSAdvert != null && mMRGSAdvert.canShowContent()) {
            showMRGSVideoAd();
        } else {
            switch (mMediationType) {
                case SUPERSONIC:
                    Log.v("EVO", "show Supersonic Advertising");
                    showSuperSonicVideoAd();
                    break;
                case UNITY:
                    Log.v("EVO", "show Unity Advertising");
                    EvoUnityAds.showVideoAd();
                    break;
            }
        }
    }

    private static void showMRGSVideoAd() {
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                Log.v("EVO", "show MRGS Advertising");
                mMRGSAdvert.showContent(1);
                // Opened clears the listener's reward flag and start is only logged. The MRGS path
                // thus passes through the same states as a Supersonic show before mShowListener
                // replays end, rewarded and closed.
                mRewardVideoListener.onRewardedVideoAdOpened();
                mRewardVideoListener.onVideoStart();
            }
        });
    }

    private static void showSuperSonicVideoAd() {
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                mMediationAgent.showRewardedVideo();
            }
        });
    }

    private static void invokeUiThreadIfNeeded(Runnable r) {
        // On the main thread r runs at once. From any other thread it is posted to the main
        // looper, and the call returns before r runs.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
