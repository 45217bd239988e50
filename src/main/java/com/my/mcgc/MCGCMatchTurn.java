package com.my.mcgc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents turn of a player in a turn-based match. During a turn a player can only send this match data to a next player.
 */
public class MCGCMatchTurn {
    private long mTurnId;
    private long mPlayerId;
    private String mData;
    private long mTime;

    private MCGCMatchTurn() {
    }

    /**
     * Unique turn ID
     */
    public long turnId() {
        return mTurnId;
    }

    /**
     * Player ID of a player who made this turn
     */
    public long playerId() {
        return mPlayerId;
    }

    /**
     * String data stored with the turn
     */
    public String data() {
        return mData;
    }

    /**
     * Time the turn was made (Unix timestamp)
     */
    public long time() {
        return mTime;
    }

    /**
     * Creates a turn instance with given match data for the current player.
     */
    public static MCGCMatchTurn createWithData(String _data) {
        MCGCMatchTurn result = new MCGCMatchTurn();
        result.mData = _data;
        // Only data and player ID are set, so turnId and time stay 0 on a turn built here.
        result.mPlayerId = MCGCSession.currentSession().getCurrentPlayerId();
        return result;
    }

    /**
     * A null object yields a turn with IDs and time 0 and null data.
     */
    static MCGCMatchTurn fromJsonObject(JSONObject _obj) {
        MCGCMatchTurn result = new MCGCMatchTurn();
        if (_obj != null) {
            result.mTurnId = _obj.optLong("id");
            // A missing "user_id" gives NO_PLAYER_ID (-1), while a missing "id" or "stime" gives
            // 0.
            result.mPlayerId = _obj.optLong("user_id", MCGCPlayer.NO_PLAYER_ID);
            result.mData = _obj.optString("data", "");
            result.mTime = _obj.optLong("stime");
        }
        return result;
    }

    static List<MCGCMatchTurn> fromJsonArray(JSONArray _array) {
        // A null array gives an empty list rather than null.
        if (_array == null) {
            return new ArrayList<MCGCMatchTurn>();
        } else {
            List<MCGCMatchTurn> result = new ArrayList<MCGCMatchTurn>(_array.length());
            for (int i = 0; i < _array.length(); i++) {
                // An entry that is not an object still adds a turn, built from null with default
                // values.
                result.add(MCGCMatchTurn.fromJsonObject(_array.optJSONObject(i)));
            }
            return result;
        }
    }
}
