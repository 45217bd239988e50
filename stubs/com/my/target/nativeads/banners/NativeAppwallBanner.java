package com.my.target.nativeads.banners;

/** Stand-in for myTarget's app-wall banner: a plain type that tells whether it has a notification. */
public class NativeAppwallBanner {
    /**
     * Only this flag here; myTarget's banner has more fields.
     */
    private final boolean mHasNotification;

    public NativeAppwallBanner(boolean hasNotification) {
        mHasNotification = hasNotification;
    }

    public boolean isHasNotification() { return mHasNotification; }
}
