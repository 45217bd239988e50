package com.my.mcsocial;

/** Whether the current user is a member of a group. */
public interface MCSGroupMemberCallback {
    /**
     * True when the current user belongs to the group in question.
     */
    void onResult(boolean isMember);

    void onError(MCSocialException ex);
}
