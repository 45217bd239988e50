/*
 * Loads per-achievement global statistics from the server. load builds a global-progress request,
 * hands it to the current session and turns the response into a list of entries. Each entry takes
 * the response-wide all_user_count as its total and reads its own code, hidden flag and achieved
 * count from one element of the progress array. Results reach the caller through
 * LoadCallbackUiHelper, which posts them onto the application context's main looper.
 */
package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCGCAchievementGlobalProgress {

    private String mAchievementId;
    private int mAchievedPlayersNumber;
    private int mTotalPlayersNumber;
    private boolean mHidden;

    public String achievementId() { return mAchievementId; }
    public int totalPlayersNumber() { return mTotalPlayersNumber; }
    public int achievedPlayersNumber() { return mAchievedPlayersNumber; }
    public boolean isHidden() { return mHidden; }


    MCGCAchievementGlobalProgress() { }

    /**
     * Called with a list and a null error on success, or with a null list and an error otherwise.
     */
    public interface LoadCallback {
        public void onLoaded(List<MCGCAchievementGlobalProgress> list, MCGCException error);
    }

    private static class LoadCallbackUiHelper implements MCGCAchievementGlobalProgress.LoadCallback {
        final private MCGCAchievementGlobalProgress.LoadCallback mCallback;
        final private Handler mMainHandler;

        LoadCallbackUiHelper(MCGCAchievementGlobalProgress.LoadCallback callback) {
            mCallback = callback;
            // The handler is built when load is called, so MCGC.appContext() must already be set;
            // a null context throws NullPointerException here.
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final List<MCGCAchievementGlobalProgress> list, final MCGCException error) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null user callback is accepted; the result is then dropped on the main
                    // thread.
                    if (mCallback != null) {
                        mCallback.onLoaded(list, error);
                    }
                }
            });
        }
    }

    public static void load(MCGCAchievementGlobalProgress.LoadCallback _callback) {
        final LoadCallbackUiHelper callback = new LoadCallbackUiHelper(_callback);

        final MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_ACHIEVEMENT_GLOBAL_PROGRESS)
                .setCallback(new MCGCRequest.ResponseCallback() {
                    @Override
                    public void onResponse(MCGCResponse response, MCGCException error) {
                        // Three outcomes: a response flagged as an error, a data response, or no
                        // response at all, in which case the request's own error is passed on.
                        if (response != null) {
                            if (response.isError()) {
                                callback.onLoaded(null, response.getError());
                            }
                            else {
                                JSONObject baseObject = response.dataAsObject();
                                // A missing count defaults to 0, so every entry then reports a
                                // total of 0.
                                int allUsersCount = baseObject.optInt("all_user_count", 0);
                                JSONArray progressArray = baseObject.optJSONArray("progress");
                                List<MCGCAchievementGlobalProgress> list =
                                        new ArrayList<>(progressArray != null ? progressArray.length() : 0);
                                if (progressArray != null) {
                                    for (int i = 0; i < progressArray.length(); i++) {
                                        MCGCAchievementGlobalProgress progress = new MCGCAchievementGlobalProgress();
                                        // The total is set before filling because
                                        // fillFromJsonObject never touches it. For example,
                                        // all_user_count 10 and an element
                                        // {"code":"a","achiev_user_count":3} give entry "a" with 3
                                        // of 10 players.
                                        progress.mTotalPlayersNumber = allUsersCount;
                                        // An element that is not an object gives null here; fill
                                        // then leaves the defaults, and the entry is still added
                                        // with a null id and zero counts.
                                        progress.fillFromJsonObject(progressArray.optJSONObject(i));
                                        list.add(progress);
                                    }
                                }
                                callback.onLoaded(list, null);
                            }
                        }
                        else {
                            callback.onLoaded(null, error);
                        }
                    }
                });

        MCGCSession.currentSession().performRequest(request);
    }

    private void fillFromJsonObject(JSONObject object) {
        if (object != null) {
            mAchievementId = object.optString("code");
            // Hidden only when the field is exactly 1; any other value, or an absent field, gives
            // false.
            mHidden = object.optInt("hidden") == 1;
            mAchievedPlayersNumber = object.optInt("achiev_user_count", 0);
        }
    }
}
