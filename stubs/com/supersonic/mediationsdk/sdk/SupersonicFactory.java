package com.supersonic.mediationsdk.sdk;

/** Stand-in for Supersonic's factory: one agent per process. */
public class SupersonicFactory {
    private static final Supersonic mInstance = new Supersonic();

    public static Supersonic getInstance() {
        return mInstance;
    }
}
