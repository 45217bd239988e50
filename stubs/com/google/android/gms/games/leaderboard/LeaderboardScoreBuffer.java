package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Stand-in for a loaded page of scores; it remembers its query so more pages can be loaded. */
public class LeaderboardScoreBuffer {
    final String mLeaderboardId;
    final int mTimeSpan;
    final int mCollection;
    private final List<LeaderboardScore> mScores;

    LeaderboardScoreBuffer(String leaderboardId, int timeSpan, int collection, List<LeaderboardScore> scores) {
        mLeaderboardId = leaderboardId;
        mTimeSpan = timeSpan;
        mCollection = collection;
        mScores = scores;
    }

    public int getCount() { return mScores.size(); }
    public LeaderboardScore get(int index) { return mScores.get(index); }
}
