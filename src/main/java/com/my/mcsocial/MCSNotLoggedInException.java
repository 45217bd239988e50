/*
 * Fixed code -2, used when Google reports that sign-in or a resolution is required.
 */
package com.my.mcsocial;

public class MCSNotLoggedInException extends MCSocialException {
    public MCSNotLoggedInException() {
        super(-2, "User is not logged in");
    }
}
