/*
 * Parses a server reply into a status code, a data payload and an optional error. The sign of
 * "status" decides which fields must be present: zero needs "data", a positive status needs "data"
 * and "error", and a negative one needs only "error". Any non-zero status counts as an error.
 * fromString returns null when the JSON cannot be parsed, so callers check for null before calling
 * isError.
 */
package com.my.mcgc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MCGCResponse {
    private int mStatus;
    private Object mData;
    private MCGCException mError;

    /**
     * An error object is built only when error text is given, so getError returns null for status
     * 0.
     */
    private MCGCResponse(int status, Object data, String error) {
        mStatus = status;
        mData = data;
        if (error != null) {
            mError = new MCGCException(status, error);
        }
    }

    JSONObject dataAsObject() {
        // Returns null when the payload is not a JSON object, for example when it is an array or
        // when a negative status left it null.
        return mData instanceof JSONObject ? (JSONObject) mData : null;
    }

    JSONArray dataAsArray() {
        return mData instanceof JSONArray ? (JSONArray) mData : null;
    }

    boolean isError() {
        return mStatus != 0;
    }

    MCGCException getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "MCGCResponse{status=" + mStatus + ", data=" + mData + "}";
    }

    static MCGCResponse fromString(String response) {
        MCGCResponse result = null;

        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-integer status throws JSONException, which is caught below, and
            // fromString then returns null.
            final int status = json.getInt("status");
            if (status == 0) {
                Object data = json.get("data");
                result = new MCGCResponse(status, data, null);
            }
            else if (status > 0) {
                Object data = json.get("data");
                String error = json.getString("error");
                result = new MCGCResponse(status, data, error);
            }
            else {
                String error = json.getString("error");
                result = new MCGCResponse(status, null, error);
            }
        }
        catch (JSONException ex) {
            MCGCLog.error("Fail to parse JSON from MCGC server!", ex);
        }

        return result;
    }
}
