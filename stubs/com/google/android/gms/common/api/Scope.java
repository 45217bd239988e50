package com.google.android.gms.common.api;

/** Stand-in for Google Play services' OAuth scope. */
public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    public String getScopeUri() {
        return mUri;
    }
}
