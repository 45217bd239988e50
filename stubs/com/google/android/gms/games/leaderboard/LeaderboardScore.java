package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** Stand-in for one player's ranked score on a leaderboard. */
public class LeaderboardScore {
    private final Player mHolder;
    private final long mRank;
    private final long mRawScore;
    private final long mTimestampMillis;

    LeaderboardScore(Player holder, long rank, long rawScore, long timestampMillis) {
        mHolder = holder;
        mRank = rank;
        mRawScore = rawScore;
        mTimestampMillis = timestampMillis;
    }

    public Player getScoreHolder() { return mHolder; }
    public long getRank() { return mRank; }
    public long getRawScore() { return mRawScore; }
    public long getTimestampMillis() { return mTimestampMillis; }
}
