/*
 * Carries one social login's credentials as four immutable values set in the constructor and read
 * through getters; nothing here checks, refreshes or clears them.
 */
package com.my.mcsocial;

/** A social login's credentials, as the C++ side reads them. */
public class MCSAuthInfo {
    private final int mSocialId;
    private final String mAccessToken;
    private final String mSecret;
    /**
     * Stored exactly as passed in; its unit is whatever the creator used.
     */
    private final long mExpirationDate;

    public MCSAuthInfo(int socialId, String accessToken, String secret, long expirationDate) {
        mSocialId = socialId;
        mAccessToken = accessToken;
        mSecret = secret;
        mExpirationDate = expirationDate;
    }

    public int socialId() { return mSocialId; }
    public String accessToken() { return mAccessToken; }
    public String secret() { return mSecret; }
    public long expirationDate() { return mExpirationDate; }
}
