/*
 * Holds an invitation's message and a private copy of its target user ids; once the invitation is
 * sent, setSent records the network's invite id and the ids it actually reached.
 */
package com.my.mcsocial;

import java.util.ArrayList;
import java.util.List;

/** An invitation or game request to some users; the network gives it an id once sent. */
public class MCSInvite {
    private final String mMessage;
    private final List<String> mUserIds;
    private String mInviteId;
    private final List<String> mInvitedUserIds = new ArrayList<>();

    public MCSInvite(String message, List<String> userIds) {
        mMessage = message;
        // A null list becomes an empty one, and the copy keeps later changes to the caller's list
        // out of the invite.
        mUserIds = userIds != null ? new ArrayList<>(userIds) : new ArrayList<String>();
    }

    public String message() { return mMessage; }
    public List<String> userIds() { return mUserIds; }
    public String inviteId() { return mInviteId; }
    public List<String> invitedUserIds() { return mInvitedUserIds; }

    /**
     * Replaces rather than appends, so only the last call's ids are kept; a null list throws after
     * the invite id is already set and the old ids cleared.
     */
    public void setSent(String inviteId, List<String> invitedUserIds) {
        mInviteId = inviteId;
        mInvitedUserIds.clear();
        mInvitedUserIds.addAll(invitedUserIds);
    }

    @Override
    public String toString() {
        return "MCSInvite{" + mMessage + ", " + mUserIds + "}";
    }
}
