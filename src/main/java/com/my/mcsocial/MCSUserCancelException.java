/*
 * Failure with code -4 and a fixed cancel message.
 */
package com.my.mcsocial;

public class MCSUserCancelException extends MCSocialException {
    public MCSUserCancelException() {
        super(-4, "User cancelled the operation");
    }
}
