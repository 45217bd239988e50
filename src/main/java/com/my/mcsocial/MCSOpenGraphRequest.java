/*
 * Holds an Open Graph action and object with a parameter map, plus a request id that can be set
 * after the request is created.
 */
package com.my.mcsocial;

import java.util.HashMap;
import java.util.Map;

/** A Facebook Open Graph request built by the C++ side: an action, an object and parameters. */
public class MCSOpenGraphRequest {
    private final String mAction;
    private final String mObject;
    private final Map<String, Object> mParams;
    private String mRequestId;

    public MCSOpenGraphRequest(String action, String object, Map<String, ?> params) {
        mAction = action;
        mObject = object;
        // Copies the parameters into a new map, so null becomes empty and later changes to the
        // caller's map never reach this request.
        mParams = params != null ? new HashMap<String, Object>(params) : new HashMap<String, Object>();
    }

    public String getAction() { return mAction; }
    public String getObject() { return mObject; }
    /**
     * Returns the stored map itself, so a caller can add or change parameters after construction.
     */
    public Map<String, Object> getParams() { return mParams; }
    public String getRequestId() { return mRequestId; }
    public void setRequestId(String requestId) { mRequestId = requestId; }

    @Override
    public String toString() {
        // Shows the action, object and parameters; the request id is left out.
        return "MCSOpenGraphRequest{" + mAction + ", " + mObject + ", " + mParams + "}";
    }
}
