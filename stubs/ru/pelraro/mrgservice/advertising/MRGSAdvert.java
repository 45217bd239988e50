package ru.pelraro.mrgservice.advertising;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MRGS SDK's own video/fullscreen ad. Tests fill the inventory with ads
 * ({@link #fill(int)}) or leave it empty, when loading fails. A shown ad plays to its end on the
 * main looper, unless it is closed first.
 */
public class MRGSAdvert {
    public interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    public interface ShowDelegate {
        void onAdvertisingFinished(boolean skipped);
    }

    private static int mInventory;
    private static MRGSAdvert mShowing;

    private LoadDelegate mLoadDelegate;
    private ShowDelegate mShowDelegate;
    private boolean mLoaded;

    public MRGSAdvert(boolean rewarded) {
    }

    /** Test call: how many ads the ad server has for this app. */
    public static synchronized void fill(int ads) {
        mInventory = ads;
    }

    public void setLoadDelegate(LoadDelegate delegate) {
        mLoadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate) {
        mShowDelegate = delegate;
    }

    public void loadContent() {
        boolean loaded;
        synchronized (MRGSAdvert.class) {
            loaded = mLoaded || mInventory > 0;
            if (!mLoaded && loaded) {
                mInventory--;
            }
            mLoaded = loaded;
        }
        if (mLoadDelegate != null) {
            if (loaded) {
                mLoadDelegate.onAdvertisingLoaded();
            } else {
                mLoadDelegate.onAdvertisingLoadingError();
            }
        }
    }

    public boolean canShowContent() {
        return mLoaded;
    }

    /** Plays the loaded ad; it ends on the main looper, watched to its end. */
    public void showContent(int count) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        synchronized (MRGSAdvert.class) {
            mShowing = this;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish(false);
            }
        });
    }

    /** Closes the ad that is showing, if any, before its end. */
    public static void closeShowing() {
        MRGSAdvert showing;
        synchronized (MRGSAdvert.class) {
            showing = mShowing;
        }
        if (showing != null) {
            showing.finish(true);
        }
    }

    private void finish(boolean skipped) {
        synchronized (MRGSAdvert.class) {
            if (mShowing != this) {
                return;
            }
            mShowing = null;
        }
        if (mShowDelegate != null) {
            mShowDelegate.onAdvertisingFinished(skipped);
        }
    }
}
