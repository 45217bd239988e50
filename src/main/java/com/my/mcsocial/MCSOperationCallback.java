package com.my.mcsocial;

/** Result of an operation that answers nothing but success or failure. */
public interface MCSOperationCallback {
    void onSuccess();

    /**
     * The failure path; the exception carries the code and description for the caller.
     */
    void onError(MCSocialException ex);
}
