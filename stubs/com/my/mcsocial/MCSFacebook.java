package com.my.mcsocial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook social network (a sign-in service), in memory; see InMemorySocial.
 * It keeps the Open Graph timeline and the app requests: gifts sent to friends and gifts received,
 * which a check lists and a delete removes by id.
 */
public class MCSFacebook extends InMemorySocial {
    public interface OpenGraphCallback {
        void onSuccess(MCSOpenGraphRequest request);

        void onError(MCSocialException ex);
    }

    private static MCSFacebook mInstance;
    private final List<MCSOpenGraphRequest> mTimeline = new ArrayList<>();
    private final Map<String, JSONObject> mRequests = new LinkedHashMap<>();

    public static synchronized MCSFacebook instance() {
        if (mInstance == null) {
            mInstance = new MCSFacebook();
        }
        return mInstance;
    }

    @Override
    public int socialId() {
        return 1;
    }

    public synchronized List<MCSOpenGraphRequest> timeline() {
        return new ArrayList<>(mTimeline);
    }

    /** Test call: a friend sends the account a gift; returns the request's id. */
    public synchronized String receiveGift(String fromUserId, String objectId, String message) throws JSONException {
        String id = nextId("request");
        mRequests.put(id, new JSONObject().put("id", id).put("from", fromUserId).put("object_id", objectId)
                .put("message", message).put("to", account() != null ? account().userId() : ""));
        return id;
    }

    public synchronized boolean hasRequest(String id) {
        return mRequests.containsKey(id);
    }

    public void publishOpenGraphTimeline(MCSOpenGraphRequest request, OpenGraphCallback callback) {
        if (account() == null) {
            callback.onError(new MCSNotLoggedInException());
            return;
        }
        synchronized (this) {
            request.setRequestId(nextId("og"));
            mTimeline.add(request);
        }
        callback.onSuccess(request);
    }

    /** A gift goes to the friends among its users as one request. */
    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        if (account() == null) {
            callback.onError(new MCSNotLoggedInException());
            return;
        }
        for (String id : gift.userIds()) {
            if (!isFriend(id)) {
                callback.onError(new MCSNotFoundException("friend", id));
                return;
            }
        }
        try {
            synchronized (this) {
                String id = nextId("request");
                mRequests.put(id, new JSONObject().put("id", id).put("from", account().userId())
                        .put("object_id", gift.objectId()).put("message", gift.message())
                        .put("to", new JSONArray(gift.userIds())));
                gift.setRequestId(id);
            }
        } catch (JSONException e) {
            callback.onError(new MCSocialException(e));
            return;
        }
        callback.onSuccess(gift);
    }

    /** Answers the JSON array of the gifts the account has received. */
    @Override
    public void checkGifts(GiftCheckCallback callback) {
        MCSUser me = account();
        if (me == null) {
            callback.onError(new MCSNotLoggedInException());
            return;
        }
        JSONArray received = new JSONArray();
        synchronized (this) {
            for (JSONObject request : mRequests.values()) {
                if (me.userId().equals(request.optString("to"))) {
                    received.put(request);
                }
            }
        }
        callback.onSuccess(received.toString());
    }

    public void deleteRequestByRequestId(String requestId, DeleteRequestCallback callback) {
        boolean removed;
        synchronized (this) {
            removed = account() != null && mRequests.remove(requestId) != null;
        }
        if (account() == null) {
            callback.onError(new MCSNotLoggedInException());
        } else if (!removed) {
            callback.onError(new MCSNotFoundException("request", requestId));
        } else {
            callback.onSuccess(requestId);
        }
    }
}
