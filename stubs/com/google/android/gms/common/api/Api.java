package com.google.android.gms.common.api;

/** Stand-in for Google Play services' API key: a named API a client is built with. */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
