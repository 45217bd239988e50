package com.my.mcsocial;

/** A social operation's failure: a code and a description, read by the C++ side. */
public class MCSocialException extends Exception {
    private final int mCode;
    private final String mDescription;

    public MCSocialException(int code, String description) {
        super(description);
        mCode = code;
        mDescription = description;
    }

    /** Wraps another exception; a wrapped MCSocialException keeps its code and description. */
    public MCSocialException(Exception reason) {
        super(reason);
        // -1 marks a failure that was not raised as an MCSocialException.
        mCode = reason instanceof MCSocialException ? ((MCSocialException) reason).getCode() : -1;
        mDescription = reason instanceof MCSocialException ? ((MCSocialException) reason).getDescription()
                : String.valueOf(reason.getMessage());
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
