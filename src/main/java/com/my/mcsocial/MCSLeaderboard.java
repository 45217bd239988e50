package com.my.mcsocial;

/** A Google Play Games leaderboard as the C++ side reads it. */
public class MCSLeaderboard {
    private final String mId;
    private final String mName;

    /**
     * Holds the id and display name as the leaderboard list load reports them.
     */
    public MCSLeaderboard(String id, String name) {
        mId = id;
        mName = name;
    }

    public String leaderboardId() { return mId; }
    public String name() { return mName; }
}
