package org.cocos2dx.lua;

import android.os.Bundle;

/**
 * Settings of this build flavour (Google Play). Keys are placeholders: real ones come with a
 * release build.
 */
public class FlavorConfig {
    /**
     * The game activity starts with MEDIATION. UNITY is the other choice EvoSupersonicCpp.init
     * accepts.
     */
    public enum MEDIATION_TYPE { SUPERSONIC, UNITY }

    public static final String STORE = "google";
    public static final MEDIATION_TYPE MEDIATION = MEDIATION_TYPE.SUPERSONIC;

    public static final String SUPERSONIC_APP_KEY = "YOUR_SUPERSONIC_APP_KEY";
    public static final boolean SUPERSONIC_LOG_ENABLED = false;

    /** Same id as the manifest's com.facebook.sdk.ApplicationId. */
    public static final String FB_APP_ID = "100000000000001";

    public static final String MRGS_APP_ID = "YOUR_MRGS_APP_ID";
    public static final String MRGS_SECRET_KEY = "YOUR_MRGS_SECRET_KEY";
    /**
     * Only the references are final. The bundles stay mutable and are filled by the static block
     * below.
     */
    public static final Bundle MRGS_OPTIONS = new Bundle();
    public static final Bundle MRGS_SDK_OPTIONS = new Bundle();

    /** Game center (MCGC) id and secret handed to MCGC by the game activity. */
    public static final int MCGC_GAME_ID = 1;
    public static final String MCGC_GAME_SECRET = "YOUR_MCGC_GAME_SECRET";

    static {
        // Runs at class load, before any code can read these bundles.
        MRGS_OPTIONS.putBoolean("debug", false);
        MRGS_SDK_OPTIONS.putString("flurry_api_key", "YOUR_FLURRY_API_KEY");
    }

    public static int getStoreID() {
        // A fixed number, not derived from STORE. UtilsCpp.getStoreID reports the same value.
        return 1;
    }
}
