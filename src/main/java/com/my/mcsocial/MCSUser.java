/*
 * Holds a user's id, name and avatar URL, all fixed at construction; toString shows only the id
 * and the name.
 */
package com.my.mcsocial;

/** A social network's user. */
public class MCSUser {
    private final String mId;
    private final String mName;
    private final String mAvatarUrl;

    public MCSUser(String id, String name, String avatarUrl) {
        mId = id;
        mName = name;
        mAvatarUrl = avatarUrl;
    }

    public String userId() { return mId; }
    public String name() { return mName; }
    public String avatarUrl() { return mAvatarUrl; }

    @Override
    public String toString() {
        return "MCSUser{" + mId + ", " + mName + "}";
    }
}
