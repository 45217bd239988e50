package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import java.util.List;

/** A page of a leaderboard's scores, with what is needed to load the next or previous page. */
public class MCSLeaderboardScoreList {
    private final String mLeaderboardId;
    private final List<MCSLeaderboardScore> mScores;
    /**
     * Kept for loadMoreScores; the buffer is the query state from which the next or previous page
     * continues.
     */
    private final LeaderboardScoreBuffer mBuffer;

    MCSLeaderboardScoreList(String leaderboardId, List<MCSLeaderboardScore> scores, LeaderboardScoreBuffer buffer) {
        mLeaderboardId = leaderboardId;
        mScores = scores;
        mBuffer = buffer;
    }

    public String leaderboardId() { return mLeaderboardId; }
    public List<MCSLeaderboardScore> getList() { return mScores; }
    /**
     * Package-private so only this package can page with the buffer.
     */
    LeaderboardScoreBuffer buffer() { return mBuffer; }
}
