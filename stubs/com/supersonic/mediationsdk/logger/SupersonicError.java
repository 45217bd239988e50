package com.supersonic.mediationsdk.logger;

/** Stand-in for Supersonic's error: a code and a message. */
public class SupersonicError {
    private final int mCode;
    private final String mMessage;

    public SupersonicError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() { return mCode; }
    public String getErrorMessage() { return mMessage; }

    @Override
    public String toString() {
        return "errorCode:" + mCode + ", errorMessage:" + mMessage;
    }
}
