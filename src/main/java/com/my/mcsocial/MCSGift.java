/*
 * A mutable holder for one gift request. Title, message, object id and request id are plain
 * settable fields, while the recipients are a single list owned by the gift that toUsers replaces
 * in place.
 */
package com.my.mcsocial;

import java.util.ArrayList;
import java.util.List;

/** A gift (an Open Graph object) sent to some users as one request. */
public class MCSGift {
    private String mTitle;
    private String mMessage;
    private String mObjectId;
    private final List<String> mUserIds = new ArrayList<>();
    private String mRequestId;

    public String title() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String message() { return mMessage; }
    public void setMessage(String message) { mMessage = message; }
    public String objectId() { return mObjectId; }
    public void setObjectId(String objectId) { mObjectId = objectId; }
    /**
     * Returns the live list, so a caller that changes it changes this gift's recipients.
     */
    public List<String> userIds() { return mUserIds; }
    public String getRequestId() { return mRequestId; }
    public void setRequestId(String requestId) { mRequestId = requestId; }

    /**
     * Clears and then copies, so later changes to the argument never reach the gift; a null
     * argument throws from addAll after the old recipients are already cleared.
     */
    public void toUsers(List<String> userIds) {
        mUserIds.clear();
        mUserIds.addAll(userIds);
    }
}
