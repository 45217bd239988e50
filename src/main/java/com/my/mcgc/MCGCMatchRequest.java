/*
 * Client-side matchmaking request that a player creates, searches for, confirms, declines or
 * deletes on the server. Once both sides have confirmed it, MCGCMatch.createFromRequest can open a
 * match from it. Each network method builds an MCGCRequest, sends it through the current
 * MCGCSession, and wraps the caller's callback so the result is posted to the main looper.
 * Successful replies are merged into this object by fillParamsFromJsonObject, which keeps the
 * current value of any field the reply omits. update, confirm and decline share performRequest and
 * differ only in the action they send.
 */
package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCGCMatchRequest {

    /**
     * The default is non-null and empty, so create sends a key even when setSearchKey was never
     * called.
     */
    private String mKey = "";
    private long mParam;
    private int mTimeout;

    /**
     * Starts as NOT_CREATED; server replies can replace it, and only delete sets DELETED, which
     * fromInt never yields.
     */
    private MCGCMatchRequestStatus mStatus = MCGCMatchRequestStatus.NOT_CREATED;
    private long mId;
    private long mCreatorId = MCGCPlayer.NO_PLAYER_ID;
    private long mOpponentId = MCGCPlayer.NO_PLAYER_ID;
    /**
     * Filled from round_id and stays 0 until the server assigns a match; createFromRequest checks
     * it for non-zero.
     */
    private long mMatchId;

    private long mCreateTime;
    private long mEndTime;
    private long mChangeTime;
    private boolean mCreatorConfirmed;
    private boolean mOpponentConfirmed;

    /**
     * These flags record whether the setters ran, so create leaves out param and timeout rather
     * than sending 0; setting either to 0 explicitly still sends it.
     */
    private boolean mParamIsSet = false;
    private boolean mTimeoutIsSet = false;

    /**
     * Gets request id.
     * Value equal to 0 means the request not created yet.
     */
    public long requestId() {
        return mId;
    }

    public MCGCMatchRequestStatus status() {
        return mStatus;
    }

    public long creatorId() {
        return mCreatorId;
    }

    public long opponentId() {
        return mOpponentId;
    }

    public boolean isCreatorConfirmed() {
        return mCreatorConfirmed;
    }

    public boolean isOpponentConfirmed() {
        return mOpponentConfirmed;
    }

    public String searchKey() {
        return mKey;
    }

    public void setSearchKey(String value) {
        // 255 characters are accepted and 256 are rejected; a null value throws
        // NullPointerException from length() before the check.
        if (value.length() > 255) {
            throw new IllegalArgumentException("Search key's length must be 255 or less characters");
        }
        mKey = value;
    }

    public long searchParam() {
        return mParam;

    }

    public void setSearchParam(long value) {
        mParam = value;
        mParamIsSet = true;
    }

    public int timeout() {
        return mTimeout;
    }

    public void setTimeout(int value) {
        mTimeout = value;
        mTimeoutIsSet = true;
    }

    public long createTime() {
        return mCreateTime;
    }

    public long endTime() {
        return mEndTime;
    }

    public long changeTime() {
        return mChangeTime;
    }

    long matchId() {
        return mMatchId;
    }

    public void create(final RequestCallback _callback) {

        // Re-posts the result on the main looper, so the caller's callback runs on the UI thread.
        final RequestCallback callback = new RequestCallback() {
            @Override
            public void onResult(final MCGCMatchRequest request, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onResult(request, exception);
                    }
                });
            }
        };

        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_REQUEST_CREATE);
        // Key, param and timeout are each added only when available, so the create request carries
        // just the search terms the caller chose.
        if (mKey != null) {
            request.putParam("key", mKey);
        }
        if (mParamIsSet) {
            request.putParam("param", String.valueOf(mParam));
        }
        if (mTimeoutIsSet) {
            request.putParam("timeout", String.valueOf(mTimeout));
        }
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onResult(null, response.getError());
                    } else {
                        fillParamsFromJsonObject(response.dataAsObject());
                        // Set after the merge, so the creator is the current session player even
                        // when the reply carries a different or missing user_id.
                        mCreatorId = MCGCSession.currentSession().getCurrentPlayerId();
                        callback.onResult(MCGCMatchRequest.this, null);
                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    public void delete(final RequestCallback _callback) {

        final RequestCallback callback = new RequestCallback() {
            @Override
            public void onResult(final MCGCMatchRequest request, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onResult(request, exception);
                    }
                });
            }
        };

        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_REQUEST_DELETE);
        // The request is identified by mId, which is still 0 if create never succeeded.
        request.putParam("req_id", String.valueOf(mId));
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onResult(null, response.getError());
                    } else {
                        // The reply data is not parsed; only the local status changes, and every
                        // other field keeps its value.
                        mStatus = MCGCMatchRequestStatus.DELETED;
                        callback.onResult(MCGCMatchRequest.this, null);
                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    public void update(final RequestCallback callback) {
        // Sends req_id under the status action, and the reply is merged into this object like
        // confirm and decline.
        performRequest(MCGCRequest.ACTION_MATCH_REQUEST_STATUS, callback);
    }

    public void confirm(final RequestCallback callback) {
        performRequest(MCGCRequest.ACTION_MATCH_REQUEST_CONFIRM, callback);
    }

    public void decline(final RequestCallback callback) {
        performRequest(MCGCRequest.ACTION_MATCH_REQUEST_CANCEL, callback);
    }

    public static void search(final MCGCSearchParams params, final ListCallback _callback) {

        final ListCallback callback = new ListCallback() {
            @Override
            public void onResult(final List<MCGCMatchRequest> requests, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onResult(requests, exception);
                    }
                });
            }
        };

        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_REQUEST_SEARCH);
        // Null params sends the search with no filters.
        if (params != null) {
            params.putIntoRequest(request);
        }
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onResult(null, response.getError());
                    } else {
                        JSONArray matchRequestsJson = response.dataAsArray();
                        // The server array becomes new request objects, each filled only from its
                        // own JSON element.
                        List<MCGCMatchRequest> requests = getListFromJsonArray(matchRequestsJson);
                        callback.onResult(requests, null);

                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);

    }

    public static void load(final ListCallback _callback) {
        final ListCallback callback = new ListCallback() {
            @Override
            public void onResult(final List<MCGCMatchRequest> requests, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onResult(requests, exception);
                    }
                });
            }
        };

        // Sends no parameters beyond the action itself.
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_MATCH_REQUEST_LIST);
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onResult(null, response.getError());
                    } else {
                        JSONArray matchRequestsJson = response.dataAsArray();
                        List<MCGCMatchRequest> requests = getListFromJsonArray(matchRequestsJson);
                        callback.onResult(requests, null);

                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    /**
     * Shared by update, confirm and decline. On success the reply is merged into this instance,
     * and this same object goes to the callback.
     */
    private void performRequest(String action, final RequestCallback _callback) {
        final RequestCallback callback = new RequestCallback() {
            @Override
            public void onResult(final MCGCMatchRequest request, final MCGCException exception) {
                new Handler(MCGC.appContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onResult(request, exception);
                    }
                });
            }
        };

        MCGCRequest request = new MCGCRequest(action);
        // req_id is sent even while mId is still 0, that is, before create has succeeded.
        request.putParam("req_id", String.valueOf(mId));
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onResult(null, response.getError());
                    } else {
                        fillParamsFromJsonObject(response.dataAsObject());
                        callback.onResult(MCGCMatchRequest.this, null);
                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    /**
     * Merges rather than replaces: each opt call falls back to the current field, so keys absent
     * from the reply leave fields untouched. E.g. {req_id:7, confirm1:1} on a new request sets id
     * 7 and creator confirmed, while the status stays NOT_CREATED.
     */
    private void fillParamsFromJsonObject(JSONObject json) {
        if (json != null) {
            mId = json.optLong("req_id", mId);
            mCreatorId = json.optLong("user_id", mCreatorId);
            // A server 0 means no player and is normalized to NO_PLAYER_ID.
            if (mCreatorId == 0) {
                mCreatorId = MCGCPlayer.NO_PLAYER_ID;
            }
            mKey = json.optString("key", mKey);
            mParam = json.optLong("param", mParam);

            // has() guards both flags, because a default of 0 would otherwise clear a confirmation
            // that the reply does not mention.
            if (json.has("confirm1")) {
                mCreatorConfirmed = json.optInt("confirm1", 0) == 1;
            }
            if (json.has("confirm2")) {
                mOpponentConfirmed = json.optInt("confirm2", 0) == 1;
            }
            mOpponentId = json.optLong("opponent_id", mOpponentId);
            if (mOpponentId == 0) {
                mOpponentId = MCGCPlayer.NO_PLAYER_ID;
            }
            if (json.has("req_status")) {
                // Status changes only when present: 0 gives CREATED, 1 WAITING_FOR_CONFIRM and 2
                // READY_TO_PLAY, while a non-integer value reads as -1 and becomes NOT_CREATED.
                mStatus = MCGCMatchRequestStatus.fromInt(json.optInt("req_status", -1));
            }
            mMatchId = json.optLong("round_id", mMatchId);
            mCreateTime = json.optLong("req_start_time", mCreateTime);
            mEndTime = json.optLong("req_end_time", mEndTime);
            mChangeTime = json.optLong("req_edit_time", mChangeTime);
        }
    }

    /**
     * A null array gives an empty list; an element that is not an object yields a request with
     * default fields, and it is still added.
     */
    private static List<MCGCMatchRequest> getListFromJsonArray(JSONArray array) {
        List<MCGCMatchRequest> requests;
        if (array == null) {
            requests = new ArrayList<MCGCMatchRequest>();
        } else {
            requests = new ArrayList<MCGCMatchRequest>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.optJSONObject(i);
                final MCGCMatchRequest request = MCGCMatchRequest.fromJsonObject(json);
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Starts from field defaults, so anything the JSON omits stays NOT_CREATED, 0 or NO_PLAYER_ID.
     */
    private static MCGCMatchRequest fromJsonObject(JSONObject json) {
        MCGCMatchRequest request = new MCGCMatchRequest();
        request.fillParamsFromJsonObject(json);
        return request;
    }

    /**
     * On success the request is set and error is null; on failure the request is null.
     */
    public interface RequestCallback {
        void onResult(MCGCMatchRequest request, MCGCException error);
    }

    public interface ListCallback {
        void onResult(List<MCGCMatchRequest> requests, MCGCException error);
    }

}
