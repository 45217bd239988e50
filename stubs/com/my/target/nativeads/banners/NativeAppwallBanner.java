package com.my.target.nativeads.banners;

/** Stand-in for myTarget's app-wall banner: a plain type with an id and a title. */
public class NativeAppwallBanner {
    private final String mId;
    private final String mTitle;
    private final boolean mHasNotification;

    public NativeAppwallBanner(String id, String title, boolean hasNotification) {
        mId = id;
        mTitle = title;
        mHasNotification = hasNotification;
    }

    public String getId() { return mId; }
    public String getTitle() { return mTitle; }
    public boolean isHasNotification() { return mHasNotification; }
}
