/*
 * An immutable record of one leaderboard entry, built by MCSGoogleGamesLeaderboards.toScore from a
 * Play Games score and read only through getters.
 */
package com.my.mcsocial;

/** One player's score on a leaderboard as the C++ side reads it. */
public class MCSLeaderboardScore {
    private final String mLeaderboardId;
    private final String mPlayerId;
    private final String mPlayerName;
    private final long mRank;
    private final long mRawScore;
    /**
     * Milliseconds value taken from the Play Games score's getTimestampMillis.
     */
    private final long mTimestamp;

    public MCSLeaderboardScore(String leaderboardId, String playerId, String playerName, long rank,
                               long rawScore, long timestamp) {
        mLeaderboardId = leaderboardId;
        mPlayerId = playerId;
        mPlayerName = playerName;
        mRank = rank;
        mRawScore = rawScore;
        mTimestamp = timestamp;
    }

    public String leaderboardId() { return mLeaderboardId; }
    public String playerId() { return mPlayerId; }
    public String playerName() { return mPlayerName; }
    public long rank() { return mRank; }
    /**
     * Plain decimal text of the numeric rank, e.g. rank 12 gives "12", with no suffix or other
     * formatting added.
     */
    public String displayRank() { return String.valueOf(mRank); }
    public long rawScore() { return mRawScore; }
    public long timestamp() { return mTimestamp; }
}
