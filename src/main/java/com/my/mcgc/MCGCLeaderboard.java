/*
 * Leaderboard scheme and score loading. load runs the description-list request on a background
 * thread, turns each JSON element into a leaderboard through fromJsonObject and hands the list to
 * a helper that posts it to the main looper. The two public loadScores methods build a request
 * either for chosen players or for a page starting at a rank; the private loadScores attaches a
 * response callback, sorts the parsed scores by rank and passes the request to the current
 * session. createWithId gives an instance with only its id set, which is enough for the loadScores
 * calls. Both callback helpers read MCGC.appContext() when built, so it has to be available first.
 */
package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCGCLeaderboard {

    public static interface LoadCallback {

        /**
         * If leaderboard loaded successfully, error is null, otherwise
         * leaderboards is null.
         * 
         * @param leaderboards
         *            List of leaderboards.
         * @param error
         *            MCGCException describing the failure.
         */
        public void onLoaded(List<MCGCLeaderboard> leaderboards,
                MCGCException error);
    }

    public static interface ScoreListCallback {

        /**
         * If score list loaded successfully, error is null, otherwise scores is
         * null.
         * 
         * @param scores
         *            MCGCLeaderboardScoreList of loaded scores.
         * @param error
         *            MCGCException describing the failure.
         */
        public void onLoaded(MCGCLeaderboardScoreList scores,
                MCGCException error);
    }

    /**
     * Localized title, description and icon. Fields stay null when built from null JSON, and keys
     * missing from JSON become "" through optString.
     */
    public static final class Description {

        private String mTitle;
        private String mDescription;
        private String mIconUrl;

        private Description() {
        }

        public String title() {
            return mTitle;
        }

        public String description() {
            return mDescription;
        }

        public String iconUrl() {
            return mIconUrl;
        }

        static Description fromJsonObject(JSONObject json) {
            Description result = new Description();
            if (json != null) {
                result.mTitle = json.optString("title");
                result.mDescription = json.optString("description");
                result.mIconUrl = json.optString("icon");
            }
            return result;
        }
    }

    /**
     * These flags stay false unless set by fromJsonObject; createWithId leaves all of them false.
     */
    private boolean mAscending;
    private boolean mChangeable;
    private boolean mDaily;
    private boolean mWeekly;
    private boolean mMonthly;
    private String mLeaderboardId;
    /**
     * Keyed by the language keys of the server's "description" object; description() returns this
     * same map, so changes made through it change this leaderboard.
     */
    private final Map<String, Description> mDescription =
            new Hashtable<String, Description>();

    private MCGCLeaderboard() {
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public boolean isAscending() {
        return mAscending;
    }

    public boolean isChangeable() {
        return mChangeable;
    }

    public boolean isDaily() {
        return mDaily;
    }

    public boolean isWeekly() {
        return mWeekly;
    }

    public boolean isMonthly() {
        return mMonthly;
    }

    public Map<String, Description> description() {
        return mDescription;
    }

    /**
     * Never returns null: an unknown locale gives a new Description with all fields null. The
     * locale must be non-null, because Hashtable.containsKey throws on null.
     */
    public Description getDescription(String locale) {
        return mDescription.containsKey(locale) ? mDescription
                .get(locale) : new Description();
    }

    /**
     * Load scores of listed players. If score list loaded successfully,
     * MCGCException is null, otherwise scores is null.
     * 
     * @param playerIds List of player ids.
     * @param type MCGCLeaderboardType - score type.
     * @param callback
     *            ScoreListCallback to get result.
     */
    public void loadScores(List<Long> playerIds, MCGCLeaderboardType type,
            ScoreListCallback callback) {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_LEADERBOARDS_SCORE_LIST);
        // The ids are joined by MCGCUtils.listToString with a "," separator and sent as one
        // user_ids parameter.
        String ids = MCGCUtils.listToString(playerIds, ",");
        request.putParam("rating", mLeaderboardId)
               .putParam("type", type.toServerType())
               .putParam("user_ids", ids);
        loadScores(request, callback);
    }

    /**
     * Load a page of scores starting from the given rank. If score list loaded
     * successfully, MCGCException is null, otherwise scores is null.
     * @param rank The start position in leaderboard to fetch rows from.
     * @param limit Rows count per page.
     * @param type MCGCLeaderboardType - score type.
     * @param callback
     *            ScoreListCallback to get result.
     */
    public void loadScores(long rank, int limit, MCGCLeaderboardType type,
            ScoreListCallback callback) {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_LEADERBOARDS_TOP_SCORE_LIST);
        // Numbers go as strings; e.g. rank 11 with limit 10 sends place "11" and limit "10".
        request.putParam("rating", mLeaderboardId)
               .putParam("type", type.toServerType())
               .putParam("place", String.valueOf(rank))
               .putParam("limit", String.valueOf(limit));
        loadScores(request, callback);
    }

    /**
     * Load leaderboard scheme. Returns loaded MCGCLeaderboard list
     * 
     * @param _callback
     *            LoadCallback to perform result.
     */
    public static void load(LoadCallback _callback) {
        // The wrapper posts the result to the main looper, so the callback below may be called
        // from the background thread.
        LoadCallbackUiHelper callback = new LoadCallbackUiHelper(_callback);
        final MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_LEADERBOARD_DESCRIPTION_LIST);
        MCGCThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only MCGCException is caught; it reaches the caller as a null list with the
                    // error.
                    MCGCResponse response = request.execute();
                    JSONArray jsonArray = response.dataAsArray();
                    List<MCGCLeaderboard> leaderboards =
                            new ArrayList<MCGCLeaderboard>(
                                    jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // A null element still yields a leaderboard, with a null id and all flags
                        // false, because fromJsonObject skips null JSON.
                        JSONObject leaderboardsJson = jsonArray.optJSONObject(i);
                        MCGCLeaderboard leaderboard =
                                MCGCLeaderboard.fromJsonObject(leaderboardsJson);
                        leaderboards.add(leaderboard);
                    }
                    // An empty JSON array gives an empty list rather than an error.
                    callback.onLoaded(leaderboards, null);
                } catch (MCGCException ex) {
                    callback.onLoaded(null, ex);
                }
            }
        });
    }

    /**
     * Create leaderboard wrapper with required leaderboard id. Useful for
     * loading leaderboard scores. Main properties won't be available after
     * creation.
     * @param leaderboardId The leaderboard id.
     * @return MCGCLeaderboard instance.
     */
    public static MCGCLeaderboard createWithId(String leaderboardId) {
        // Flags stay false and the description map empty; only the id is set.
        MCGCLeaderboard leaderboard = new MCGCLeaderboard();
        leaderboard.mLeaderboardId = leaderboardId;
        return leaderboard;
    }

    private static void loadScores(MCGCRequest request, ScoreListCallback _callback) {
        final ScoreListCallbackUiHelper callback = new ScoreListCallbackUiHelper(_callback);
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                if (response != null) {
                    if (response.isError()) {
                        callback.onLoaded(null, response.getError());
                    } else {
                        MCGCLeaderboardScoreList result = MCGCLeaderboardScoreList
                                .fromResponse(response);
                        // Sorts the parsed list in place, lowest rank first.
                        Collections.sort(result, new RankComparator());
                        callback.onLoaded(result, null);
                    }
                } else {
                    callback.onLoaded(null, error);
                }
            }
        });
        // The callback is attached before this call, so it is in place whenever the session
        // delivers the response.
        MCGCSession.currentSession().performRequest(request);
    }

    /**
     * Missing keys fall back to "" for the id, ascending for "asc" and false for the other flags;
     * any value other than 1 counts as false, e.g. "asc":0 makes it descending and "day":2 leaves
     * it non-daily.
     */
    private static MCGCLeaderboard fromJsonObject(JSONObject json) {
        MCGCLeaderboard result = new MCGCLeaderboard();
        if (json != null) {
            result.mLeaderboardId = json.optString("code", "");
            result.mAscending = (json.optInt("asc", 1) == 1);
            result.mChangeable = (json.optInt("change", 0) == 1);
            result.mDaily = (json.optInt("day", 0) == 1);
            result.mWeekly = (json.optInt("week", 0) == 1);
            result.mMonthly = (json.optInt("month", 0) == 1);
            JSONObject description = json.optJSONObject("description");
            if (description != null) {
                // Each key is a language; a value that is not an object gives an empty
                // Description, because Description.fromJsonObject gets null.
                Iterator<String> iterator = description.keys();
                while (iterator.hasNext()) {
                    String lang = iterator.next();
                    result.mDescription.put(lang, Description.fromJsonObject(description
                            .optJSONObject(lang)));
                }
            }
        }
        return result;
    }

    /**
     * Re-posts results to the main looper; when the wrapped callback is null, results are dropped.
     */
    private static class LoadCallbackUiHelper implements LoadCallback {
        private final LoadCallback mCallback;
        private final Handler mMainHandler;

        LoadCallbackUiHelper(LoadCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final List<MCGCLeaderboard> leaderboards,
                final MCGCException error) {
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLoaded(leaderboards, error);
                    }
                });
            }
        }
    }

    /**
     * Same main-looper wrapper as LoadCallbackUiHelper, for score lists; a null wrapped callback
     * drops the result.
     */
    private static class ScoreListCallbackUiHelper implements ScoreListCallback {
        private final ScoreListCallback mCallback;
        private final Handler mMainHandler;

        ScoreListCallbackUiHelper(ScoreListCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final MCGCLeaderboardScoreList scores,
                final MCGCException error) {
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLoaded(scores, error);
                    }
                });
            }
        }
    }

    private static class RankComparator
            implements
                Comparator<MCGCLeaderboardScore> {

        @Override
        public int compare(MCGCLeaderboardScore object1,
                MCGCLeaderboardScore object2) {
            // Only the sign of the difference is returned; e.g. ranks 3 and 7 give -4, so -1.
            long x = object1.rank() - object2.rank();
            return (x < 0) ? -1 : ((x > 0) ? 1 : 0);
        }
    }
}
