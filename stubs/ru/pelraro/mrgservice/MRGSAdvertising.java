/*
 * Banners sit in a static list guarded by the class lock; loadShowcase copies it and calls the
 * delegate before returning, with a notification flag true when any banner has one. Only a loaded
 * showcase opens, and closing it reports the view complete.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;

/**
 * Stand-in for the MRGS SDK's showcase (app wall) and fullscreen advertising. Tests fill the
 * showcase with banners ({@link #setBanners(List)}) or leave it empty, when loading answers onNoAd.
 */
public class MRGSAdvertising {
    public enum AdvertisingType { SHOWCASE, FULLSCREEN }

    public interface LoadDelegate {
        void onLoadComplete(AdvertisingType type, boolean notification, List<NativeAppwallBanner> banners);

        void onViewComplete(AdvertisingType type);

        void onNoAd(AdvertisingType type);

        void onVideoComplete(AdvertisingType type);
    }

    private static final List<NativeAppwallBanner> mBanners = new ArrayList<>();
    private static MRGSAdvertising mLast;

    private LoadDelegate mShowcaseDelegate;
    private List<NativeAppwallBanner> mShowcase;
    private boolean mShowcaseOpen;
    private String mShowcaseTitle;

    public static synchronized MRGSAdvertising createInstance(Activity activity) {
        mLast = new MRGSAdvertising();
        return mLast;
    }

    public static synchronized MRGSAdvertising getLastInstance() {
        return mLast;
    }

    /** Test call: the banners that the ad server has for the showcase. */
    public static synchronized void setBanners(List<NativeAppwallBanner> banners) {
        mBanners.clear();
        mBanners.addAll(banners);
    }

    public boolean isShowcaseOpen() { return mShowcaseOpen; }
    public String getShowcaseTitle() { return mShowcaseTitle; }

    public void setShowcaseHideStatusBar(boolean hide) {
    }

    public void setFullscreenHideStatusBar(boolean hide) {
    }

    public void setShowcaseTitle(String title) {
        mShowcaseTitle = title;
    }

    public void loadShowcase(LoadDelegate delegate) {
        mShowcaseDelegate = delegate;
        synchronized (MRGSAdvertising.class) {
            mShowcase = mBanners.isEmpty() ? null : new ArrayList<>(mBanners);
        }
        if (mShowcase == null) {
            delegate.onNoAd(AdvertisingType.SHOWCASE);
            return;
        }
        boolean notification = false;
        for (NativeAppwallBanner banner : mShowcase) {
            notification |= banner.isHasNotification();
        }
        delegate.onLoadComplete(AdvertisingType.SHOWCASE, notification, mShowcase);
    }

    public void openShowcase() {
        mShowcaseOpen = mShowcase != null;
    }

    /** Closing an open showcase completes its view. */
    public void closeShowcase() {
        if (mShowcaseOpen) {
            mShowcaseOpen = false;
            if (mShowcaseDelegate != null) {
                mShowcaseDelegate.onViewComplete(AdvertisingType.SHOWCASE);
            }
        }
    }

    public void releaseShowcase() {
        mShowcaseOpen = false;
        mShowcase = null;
    }

    /** Closes the fullscreen ad that is showing. */
    public void closeFullscreen() {
        MRGSAdvert.closeShowing();
    }

    public void releaseFullscreen() {
        MRGSAdvert.closeShowing();
    }
}
