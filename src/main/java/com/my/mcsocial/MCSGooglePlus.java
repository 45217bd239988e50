package com.my.mcsocial;

import org.cocos2dx.lua.FlavorConfig;

/** Google sign-in settings; Google services are on for the "google" store flavour only. */
public class MCSGooglePlus {
    public interface IsLoggedInCallback {
        void onResult(boolean loggedIn);
    }

    public interface GetAuthInfoCallback {
        void onResult(MCSAuthInfo authInfo);
    }

    /**
     * The match ignores case, so "Google" also counts; any other store value leaves Google off.
     */
    public static boolean isEnabled() {
        return FlavorConfig.STORE.equalsIgnoreCase("google");
    }
}
