/*
 * Exception that carries an int code, a text description and an optional underlying exception. The
 * ERROR_* codes get default texts from getDescriptionByCode; the SERVER_ERROR_* constants hold
 * server-side numbers. Every constructor chains into the three-argument one and never passes a
 * message or cause to Exception, so getMessage is overridden to return the description, and the
 * underlying exception is reached through getReason rather than getCause.
 */
package com.my.mcgc;

public class MCGCException extends Exception {

    public static final int ERROR_SEND_SERVER_REQUEST = 0xE001;
    public static final int ERROR_PARSE_SERVER_RESPONSE = 0xE002;
    public static final int ERROR_NOT_VALID_SESSION = 0xE003;
    public static final int ERROR_NOT_FOUND = 0xE004;
    public static final int ERROR_NOT_CONFIRMED_MATCH_REQUEST = 0xE005;
    public static final int ERROR_NEED_WRITE_PERMISSIONS = 0xE006;
    public static final int ERROR_SAVE_CONFLICT = 0xE007;
    public static final int ERROR_WRONG_DATA = 0xE008;

    public static final int SERVER_ERROR_SAVE_CONFLICT = 1;
    public static final int SERVER_ERROR_PERMISSION = -48;

    private final int mCode;
    private final String mDescription;
    private final Exception mReason;

    /**
     * reason must be non-null, because its localized message becomes the description.
     */
    MCGCException(int code, Exception reason) {
        this(code, reason.getLocalizedMessage(), reason);
    }

    /**
     * Codes outside the ERROR_* list get "" as their description.
     */
    public MCGCException(int code) {
        this(code, getDescriptionByCode(code));
    }

    public MCGCException(int code, String description) {
        this(code, description, null);
    }

    MCGCException(int code, String description, Exception reason) {
        mCode = code;
        mDescription = description;
        mReason = reason;
    }

    /**
     * Without this override, the message would be null, since the superclass never receives one.
     */
    @Override
    public String getMessage() {
        return getDescription();
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public Exception getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "MCGCException{" + "code=" + mCode + ", description='"
                + mDescription + "'" + ", reason=" + mReason + '}';
    }

    /**
     * E.g. ERROR_NOT_FOUND gives the not-found text; any code without a case, including the
     * SERVER_ERROR_* values, falls through to "".
     */
    private static String getDescriptionByCode(int code) {
        String description;
        switch (code) {
            case ERROR_SEND_SERVER_REQUEST:
                description = "Fail to send request to MCGC server!";
                break;
            case ERROR_PARSE_SERVER_RESPONSE:
                description = "Fail to parse MCGC server response!";
                break;
            case ERROR_NOT_VALID_SESSION:
                description = "Current session is invalid. Maybe you forget to start new session.";
                break;
            case ERROR_NOT_FOUND:
                description = "Requested object wan not found!";
                break;
            case ERROR_NOT_CONFIRMED_MATCH_REQUEST:
                description = "Creator or opponent has not confirmed match request";
                break;
            case ERROR_NEED_WRITE_PERMISSIONS:
                description = "This operation requires write permissions";
                break;
            case ERROR_SAVE_CONFLICT:
                description = "Server has newer save";
                break;
            case ERROR_WRONG_DATA:
                description = "Wrong or incomplete data was passed to the method";
                break;
            default:
                description = "";
                break;
        }
        return description;
    }
}
