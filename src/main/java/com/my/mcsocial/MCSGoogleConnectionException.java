/*
 * Reports a failed Google Play services connection with code -5, putting the ConnectionResult's
 * error code into the message.
 */
package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;

public class MCSGoogleConnectionException extends MCSocialException {
    public MCSGoogleConnectionException(ConnectionResult result) {
        super(-5, "Fail to connect to Google Play services, error code " + result.getErrorCode());
    }
}
