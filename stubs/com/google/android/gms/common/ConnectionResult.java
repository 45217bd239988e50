package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result: an error code and, when the user can fix
 * the problem, a resolution (the sign-in screen) started for a result.
 */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Throws without a resolution, where Play services would just return.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null || activity == null) {
            throw new IntentSender.SendIntentException("No resolution");
        }
        activity.startActivityForResult(mResolution, requestCode);
    }
}
