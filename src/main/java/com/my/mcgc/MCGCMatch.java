/*
 * Client-side model of a two-player turn-based match that is kept in step with a server. Each
 * network operation builds an MCGCRequest carrying the match id and hands it to the current
 * MCGCSession. On a successful reply, the match fields are overwritten from the returned JSON, and
 * the same instance is handed back. Per-participant data lives in three parallel arrays indexed by
 * getParticipantIndex, whose extra last slot answers for UNKNOWN with default values. Every result
 * reaches the caller on the main looper, and matches come into being only through load or
 * createFromRequest.
 */
package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCGCMatch {

    private long mMatchId;
    /**
     * The arrays below are sized from this value when each instance is created, with one slot
     * beyond the participant count that serves UNKNOWN and any other unmapped participant.
     */
    static int MAX_PARTICIPANT_COUNT = 2;
    /**
     * Slots 0 and 1 hold the FIRST and SECOND player ids written by fillWithJsonObject; slot 2 is
     * never written after construction, so it keeps NO_PLAYER_ID.
     */
    private final long[] mParticipantPlayerIds = new long[MAX_PARTICIPANT_COUNT + 1];
    private final String[] mParticipantStartData = new String[MAX_PARTICIPANT_COUNT + 1];
    private final boolean[] mParticipantReady = new boolean[MAX_PARTICIPANT_COUNT + 1];
    /**
     * Raw server value from first_turn_player: 1 or 2 names a participant, and anything else reads
     * as UNKNOWN.
     */
    private int mFirstTurnPlayer;
    /**
     * Null until the first successful fill; currentTurnParticipant works out whose turn it is from
     * this status alone.
     */
    private MCGCMatchStatus mStatus;
    private MCGCMatchResult mResult;
    private long mStartTime;
    private long mChangeTime;
    /**
     * Replaced only when a reply contains last_turn, so a reply without it keeps the previous
     * turn.
     */
    private MCGCMatchTurn mLastTurn;

    /**
     * Private, so matches come only from load or createFromRequest; every slot, the spare UNKNOWN
     * slot included, starts as no player, empty start data and not ready.
     */
    private MCGCMatch() {
        for (int i = 0; i <= MAX_PARTICIPANT_COUNT; ++i) {
            mParticipantPlayerIds[i] = MCGCPlayer.NO_PLAYER_ID;
            mParticipantStartData[i] = "";
            mParticipantReady[i] = false;
        }
    }

    public long matchId() {
        return mMatchId;
    }

    /**
     * A participant other than FIRST or SECOND reads the spare slot and gets NO_PLAYER_ID; the two
     * getters below likewise return "" and false for it.
     */
    public long getPlayerId(MCGCMatchParticipant participant) {
        return mParticipantPlayerIds[getParticipantIndex(participant)];
    }

    public String getParticipantStartData(MCGCMatchParticipant participant) {
        return mParticipantStartData[getParticipantIndex(participant)];
    }

    public boolean isParticipantReady(MCGCMatchParticipant participant) {
        return mParticipantReady[getParticipantIndex(participant)];
    }

    public MCGCMatchTurn lastTurn() {
        return mLastTurn;
    }

    /**
     * The mapping mirrors MCGCMatchParticipant.toInt, so the value sent by sendParticipantOrder
     * and the value read back agree: SECOND goes out as 2 and comes back as SECOND.
     */
    public MCGCMatchParticipant firstTurnParticipant() {
        switch (mFirstTurnPlayer) {
            case 1 :
                return MCGCMatchParticipant.FIRST;
            case 2 :
                return MCGCMatchParticipant.SECOND;
            default:
                return MCGCMatchParticipant.UNKNOWN;
        }
    }

    public MCGCMatchParticipant currentTurnParticipant() {
        // Only the two turn statuses name a participant; any other status yields UNKNOWN.
        switch (mStatus) {
            case FIRST_PLAYER_TURN:
                return MCGCMatchParticipant.FIRST;
            case SECOND_PLAYER_TURN:
                return MCGCMatchParticipant.SECOND;
            default:
                return MCGCMatchParticipant.UNKNOWN;
        }
    }

    public MCGCMatchStatus status() {
        return mStatus;
    }

    public MCGCMatchResult result() {
        return mResult;
    }

    public long startTime() {
        return mStartTime;
    }

    public long changeTime() {
        return mChangeTime;
    }

    /**
     * The result goes out as its wire integer, e.g. SECOND_PLAYER_SURRENDER as 5; the reply
     * refreshes this match, and mResult is read back from the same finish_status key.
     */
    public void finish(final MCGCMatchResult result, final MatchCallback callback) {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_FINISH);
        request.putParam("finish_status", String.valueOf(result.toInt()));
        performMatchRequest(request, new MatchCallbackUiHelper(callback));
    }

    public void loadTurns(final MatchTurnListCallback _callback) {
        // The wrapper posts to the main looper, so the caller's onLoaded runs on the UI thread
        // whichever thread delivers the response.
        final MatchTurnListCallback callback = new MatchTurnListCallback() {
            @Override
            public void onLoaded(final List<MCGCMatchTurn> turns, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onLoaded(turns, exception);
                    }
                });
            }
        };
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_TURN_LIST);
        request.putParam("round_id", String.valueOf(mMatchId));
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onLoaded(null, response.getError());
                    } else {
                        // The turn list reply also carries match fields, so this match is
                        // refreshed before its turns are parsed from the turns array.
                        fillWithJsonObject(response.dataAsObject());
                        JSONArray turnsJson = response.dataAsObject().optJSONArray("turns");
                        List<MCGCMatchTurn> turns = MCGCMatchTurn.fromJsonArray(turnsJson);
                        callback.onLoaded(turns, null);
                    }
                } else {
                    // A null response means the request itself failed, so only the transport error
                    // is passed on, with no turns.
                    callback.onLoaded(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    public void sendParticipantOrder(MCGCMatchParticipant participant, MatchCallback callback) {
        MCGCRequest request = new MCGCRequest("round_first_turn");
        // The participant is sent through toInt: FIRST as 1, SECOND as 2, UNKNOWN as 0.
        request.putParam("first_turn", String.valueOf(participant.toInt()));
        performMatchRequest(request, new MatchCallbackUiHelper(callback));
    }

    public void sendReady(final MCGCMatchTurn startTurn, final MatchCallback callback) {
        MCGCRequest request = new MCGCRequest("round_ready");
        // start_data is attached only when both the turn and its data are present; otherwise the
        // ready request goes out without it.
        if (startTurn != null && startTurn.data() != null) {
            request.putPostParam("start_data", startTurn.data());
        }
        performMatchRequest(request, new MatchCallbackUiHelper(callback));
    }

    public void sendTurn(final MCGCMatchTurn turn, final MatchCallback callback) {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_TURN);
        // The turn payload is posted as data only when present; a null turn still sends the turn
        // action with just round_id.
        if (turn != null && turn.data() != null) {
            request.putPostParam("data", turn.data());
        }
        performMatchRequest(request, new MatchCallbackUiHelper(callback));
    }

    public void update(final MatchCallback callback) {
        // Carries only the round_id that performMatchRequest adds; the reply refreshes every field
        // of this match.
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_INFO);
        performMatchRequest(request, new MatchCallbackUiHelper(callback));
    }

    public MCGCMatchParticipant getCurrentPlayerParticipant() {
        final long currentPlayerId = MCGCSession.currentSession().getCurrentPlayerId();
        // values() begins with UNKNOWN, whose spare slot holds NO_PLAYER_ID, so a session player
        // id equal to NO_PLAYER_ID matches UNKNOWN first. Otherwise the player's own slot matches,
        // and when no slot matches the result is UNKNOWN.
        MCGCMatchParticipant[] participants = MCGCMatchParticipant.values();
        for (MCGCMatchParticipant participant : participants) {
            if (mParticipantPlayerIds[getParticipantIndex(participant)] == currentPlayerId) {
                return participant;
            }
        }
        return MCGCMatchParticipant.UNKNOWN;
    }

    public static void createFromRequest(final MCGCMatchRequest request, MatchCallback _callback) {
        // Wrapped here so the error branch also reaches the main thread; update wraps it once
        // more, so a success is posted through the main handler twice before it arrives.
        final MatchCallback callback = new MatchCallbackUiHelper(_callback);
        // The match id is usable only once both sides have confirmed; e.g. a request with matchId
        // 12 but an unconfirmed opponent takes the error branch.
        if (request.matchId() != 0 && request.isCreatorConfirmed() && request.isOpponentConfirmed()) {
            // The new match holds only its id; update fetches and fills everything else before the
            // callback receives it.
            MCGCMatch match = new MCGCMatch();
            match.mMatchId = request.matchId();
            match.update(callback);
        } else {
            // ERROR_NOT_CONFIRMED_MATCH_REQUEST is reported through the main-thread helper when
            // the request is not ready.
            callback.onResult(null, new MCGCException(MCGCException.ERROR_NOT_CONFIRMED_MATCH_REQUEST));
        }
    }

    public static void load(final MCGCMatchFilter filter, final MatchListCallback _callback) {
        final MatchListCallback callback = new MatchListCallback() {
            @Override
            public void onLoaded(final List<MCGCMatch> matches, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onLoaded(matches, exception);
                    }
                });
            }
        };
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_LIST);
        // The filter goes out as ALL 0, NOT_FINISHED 1 or FINISHED 2.
        request.putParam("opened", String.valueOf(filter.toInt()));
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onLoaded(null, response.getError());
                    } else {
                        JSONArray matchesJson = response.dataAsArray();
                        List<MCGCMatch> matches;
                        // A missing array yields an empty list rather than null, so a success
                        // always carries a list.
                        if (matchesJson != null) {
                            matches = new ArrayList<MCGCMatch>(matchesJson.length());
                            for (int i = 0; i < matchesJson.length(); ++i) {
                                MCGCMatch match = new MCGCMatch();
                                // An element that is not a JSON object leaves that match with
                                // constructor defaults and id 0, and it is still added to the
                                // list.
                                match.fillWithJsonObject(matchesJson.optJSONObject(i));
                                matches.add(match);
                            }
                        } else {
                            matches = new ArrayList<MCGCMatch>();
                        }
                        callback.onLoaded(matches, null);
                    }
                } else {
                    callback.onLoaded(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    /**
     * Shared by finish, sendParticipantOrder, sendReady, sendTurn and update. It adds the match id
     * and, on success, overwrites this instance and passes this same object rather than a new one,
     * so every holder of the reference sees the update.
     */
    private void performMatchRequest(MCGCRequest request, final MatchCallbackUiHelper callback) {
        request.putParam("round_id", String.valueOf(mMatchId));
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onResult(null, response.getError());
                    } else {
                        fillWithJsonObject(response.dataAsObject());
                        callback.onResult(MCGCMatch.this, null);
                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    /**
     * Overwrites the fields from a match object, and a null object leaves the match unchanged.
     * Missing numeric keys become 0 instead of keeping their old values; last_turn alone is kept
     * when absent.
     */
    private void fillWithJsonObject(JSONObject matchJson) {
        if (matchJson != null) {
            mMatchId = matchJson.optLong("id");
            // The loop runs i from 1 to MAX_PARTICIPANT_COUNT and writes slot i-1, so player1
            // fills slot 0 (FIRST) and player2 fills slot 1 (SECOND). E.g. {player1:42, player2:0,
            // player1_ready:1} gives ids 42 and NO_PLAYER_ID, with ready true and false.
            for (int i = 1; i <= MAX_PARTICIPANT_COUNT; ++i) {
                mParticipantPlayerIds[i - 1] = matchJson.optLong("player" + i, MCGCPlayer.NO_PLAYER_ID);
                // The server's 0 means no player; it is normalized so that comparisons need only
                // the NO_PLAYER_ID sentinel.
                if (mParticipantPlayerIds[i - 1] == 0) {
                    mParticipantPlayerIds[i - 1] = MCGCPlayer.NO_PLAYER_ID;
                }
                mParticipantStartData[i - 1] = matchJson.optString("start_data" + i, "");
                // Only an exact 1 counts as ready; an absent or any other value reads as not
                // ready.
                mParticipantReady[i - 1] = matchJson.optInt("player" + i + "_ready", 0) == 1;
            }
            mFirstTurnPlayer = matchJson.optInt("first_turn_player", 0);
            // Absent keys parse as 0 and still pass through fromInt.
            mStatus = MCGCMatchStatus.fromInt(matchJson.optInt("round_status", 0));
            mResult = MCGCMatchResult.fromInt(matchJson.optInt("finish_status", 0));
            mStartTime = matchJson.optLong("stime");
            mChangeTime = matchJson.optLong("atime");

            JSONObject lastTurnJson = matchJson.optJSONObject("last_turn");
            if (lastTurnJson != null) {
                mLastTurn = MCGCMatchTurn.fromJsonObject(lastTurnJson);
            }
        }
    }

    /**
     * FIRST and SECOND map to slots 0 and 1, and every other value, UNKNOWN included, maps to the
     * spare slot at MAX_PARTICIPANT_COUNT, so lookups never go out of range.
     */
    private static int getParticipantIndex(MCGCMatchParticipant participant) {
        switch (participant) {
            case FIRST:
                return 0;
            case SECOND:
                return 1;
            default:
                return MAX_PARTICIPANT_COUNT;
        }
    }

    /**
     * Forwards results to the wrapped callback on the main looper; a null callback is accepted,
     * and its results are then dropped.
     */
    private static class MatchCallbackUiHelper implements MatchCallback {

        private final Handler mMainHandler;
        private final MatchCallback mCallback;

        private MatchCallbackUiHelper(MatchCallback callback) {
            mCallback = callback;
            // The handler is bound at construction, so MCGC.appContext must already be available
            // when a match operation starts.
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onResult(final MCGCMatch match, final MCGCException error) {
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onResult(match, error);
                    }
                });
            }
        }
    }

    /**
     * On success the match is set and error is null; on failure the match is null and error holds
     * the cause.
     */
    public interface MatchCallback {
        void onResult(MCGCMatch match, MCGCException error);
    }

    public interface MatchTurnListCallback {
        void onLoaded(List<MCGCMatchTurn> turns, MCGCException error);
    }

    public interface MatchListCallback {
        void onLoaded(List<MCGCMatch> matches, MCGCException error);
    }

}
