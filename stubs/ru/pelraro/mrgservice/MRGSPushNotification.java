package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the MRGS SDK's local notification: an id, a title, a message and its time. */
public class MRGSPushNotification {
    private final int mId;
    private final String mTitle;
    private final String mMessage;
    private final long mTimestamp;

    /** @param timestamp when it is due, in Unix seconds. */
    public MRGSPushNotification(int id, String title, String message, long timestamp) {
        mId = id;
        mTitle = title;
        mMessage = message;
        mTimestamp = timestamp;
    }

    public int getId() { return mId; }
    public String getTitle() { return mTitle; }
    public String getMessage() { return mMessage; }
    public long getTimestamp() { return mTimestamp; }

    public String getJson() {
        try {
            return new JSONObject().put("id", mId).put("title", mTitle).put("message", mMessage)
                    .put("timestamp", mTimestamp).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
