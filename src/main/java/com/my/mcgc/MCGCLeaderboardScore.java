package com.my.mcgc;

import org.json.JSONObject;

/**
 * One score entry; either parsed from a server list or made locally with createForLeaderboard for
 * reporting.
 */
public class MCGCLeaderboardScore {

    private String mLeaderboardId;
    private long mPlayerId;
    private long mValue;
    private long mReceiveTime;
    private long mRank;

    private MCGCLeaderboardScore() {
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public long playerId() {
        return mPlayerId;
    }

    public long value() {
        return mValue;
    }

    public long rank() {
        return mRank;
    }

    public long receivedTime() {
        return mReceiveTime;
    }

    /**
     * Save score to the local database. Nothing is saved in read-only mode or
     * without a valid session.
     * 
     * @param score Sets score value.
     * @return True on success save to DB.
     */
    public boolean submit(long score) {
        // Returns false in read-only mode or without a valid session. In read-only mode the value
        // is not changed; without a session it is kept but not written.
        boolean result = false;
        if (MCGC.isReadOnly()) {
            MCGCLog.error("Leaderboard score submitting requires write permissions");
        } else {
            mValue = score;
            MCGCSession session = MCGCSession.currentSession();
            if (session.isValid()) {
                // Writes to the local database only; sending to the server happens elsewhere.
                MCGCDatabase.writeReportedScore(this);
                result = true;
            }
        }
        return result;
    }

    /**
     * Create MCGCLeaderboardScore object for provided MCGCLeaderboard. Use this
     * method if you want to report score to MCGC server.
     * <p>
     * Note, you can store only one score to MCGCLeaderboardScore object.
     * </p>
     * 
     * @param leaderboard
     *            MCGCLeaderboard object to addScore on.
     * @return Instance MCGCLeaderboardScore object.
     */
    public static MCGCLeaderboardScore createForLeaderboard(MCGCLeaderboard leaderboard) {
        return createForLeaderboard(leaderboard.leaderboardId());
    }

    /**
     * Create MCGCLeaderboardScore object for provided leaderboard id. Use this
     * method if you want to report score to MCGC server.
     * <p>
     * Note, you can store only one score to MCGCLeaderboardScore object.
     * </p>
     * 
     * @param leaderboardId
     *            Leaderboard id to addScore on.
     * @return Instance MCGCLeaderboardScore object.
     */
    public static MCGCLeaderboardScore createForLeaderboard(String leaderboardId) {
        MCGCSession session = MCGCSession.currentSession();
        MCGCLeaderboardScore result = new MCGCLeaderboardScore();
        result.mLeaderboardId = leaderboardId;
        // Without a valid session the player id is -1.
        result.mPlayerId = session.isValid() ? session.getCurrentPlayerId() : MCGCPlayer.NO_PLAYER_ID;
        return result;
    }

    /**
     * A null json gives an empty score with no leaderboard id either.
     */
    static MCGCLeaderboardScore fromJsonObject(String leaderboardId, JSONObject json) {
        MCGCLeaderboardScore result = new MCGCLeaderboardScore();
        if (json != null) {
            result.mLeaderboardId = leaderboardId;
            result.mPlayerId = json.optLong("id");
            result.mValue = json.optLong("value");
            result.mRank = json.optLong("place");
            result.mReceiveTime = json.optLong("stime");
        }
        return result;
    }
}
