/*
 * Passes social logins and user details to MRGSSocial.setUserInfo. That method is looked up by
 * reflection once, when the lazily made singleton is first built. Every call fills a Bundle whose
 * "social" entry is the network's socialId, adds login or user fields, and hands it to send. If
 * the lookup failed, send does nothing; if the call throws, the error is logged and dropped.
 */
package com.my.mcsocial;

import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * Hands social logins and users to the service SDK's MRGSSocial, found by reflection as
 * MCGCSocialTracker does; without that SDK it does nothing.
 */
public class MCSocialTracker {
    private static MCSocialTracker mInstance;
    /**
     * Null when the lookup failed; send checks it before every call.
     */
    private final Method mSetUserInfo;

    private MCSocialTracker() {
        Method method = null;
        try {
            method = Class.forName("ru.pelraro.mrgservice.MRGSSocial").getMethod("setUserInfo", Bundle.class);
        } catch (Exception e) {
            MCSLog.w("MRGSSocial is not available: " + e);
        }
        mSetUserInfo = method;
    }

    public static synchronized MCSocialTracker instance() {
        if (mInstance == null) {
            mInstance = new MCSocialTracker();
        }
        return mInstance;
    }

    public void trackLogin(MCSocial social) {
        MCSAuthInfo info = social.getAuthInfo();
        Bundle bundle = socialBundle(social);
        // Without auth info the login is still sent, carrying only the social entry.
        if (info != null) {
            bundle.putString("accessToken", info.accessToken());
            bundle.putLong("expirationDate", info.expirationDate());
        }
        send(bundle);
    }

    public void sendUserInfo(MCSocial social, MCSUser user) {
        Bundle bundle = socialBundle(social);
        bundle.putString("userId", user.userId());
        bundle.putString("name", user.name());
        bundle.putString("avatarUrl", user.avatarUrl());
        send(bundle);
    }

    private static Bundle socialBundle(MCSocial social) {
        Bundle bundle = new Bundle();
        // Stored as text, so socialId 3 goes out as "3".
        bundle.putString("social", String.valueOf(social.socialId()));
        return bundle;
    }

    private void send(Bundle bundle) {
        if (mSetUserInfo != null) {
            try {
                mSetUserInfo.invoke(null, bundle);
            } catch (Exception e) {
                MCSLog.error("Fail to send social user info to MRGS", e);
            }
        }
    }
}
