package com.google.android.gms.games.leaderboard;

/** Stand-in for a Play Games leaderboard's metadata. */
public class Leaderboard {
    final String mId;
    final String mName;
    final boolean mLargerIsBetter;

    Leaderboard(String id, String name, boolean largerIsBetter) {
        mId = id;
        mName = name;
        mLargerIsBetter = largerIsBetter;
    }

    public String getLeaderboardId() { return mId; }
    public String getDisplayName() { return mName; }
}
