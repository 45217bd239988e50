package com.google.android.gms.common.api;

/** Stand-in for Google Play services' status: 0 is success. */
public class Status implements Result {
    private final int mCode;

    public Status(int code) {
        mCode = code;
    }

    /**
     * Play services also counts negative codes as success.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getStatusCode() {
        return mCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
