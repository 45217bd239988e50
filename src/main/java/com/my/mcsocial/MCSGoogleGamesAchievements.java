/*
 * Wraps the Play Games achievements API so that each public call becomes an Operation added to the
 * shared MCSGoogleQueue, which connects the client if needed and then calls execute on the main
 * thread. Each execute starts one Games.Achievements request and answers the caller from its
 * result callback, turning a non-success status into an exception through statusError. The four
 * update calls share one path through update and differ only in the Update that issues the
 * request. A missing activity, a bad status and a failed connection all end in the operation's
 * onError, which forwards to the caller's callback.
 */
package com.my.mcsocial;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

/** Google Play Games achievements: each call is queued on the Google queue and answered through its callback. */
public class MCSGoogleGamesAchievements {
    /**
     * Request code for the achievements screen; nothing in this class reads the result, so showAll
     * reports only a failure to start the screen.
     */
    private static final int SHOW_ACHIEVEMENTS_REQUEST = 0x3043;

    public interface ShowAchievementsCallback {
        void onError(MCSocialException ex);
    }

    public interface AchievementListCallback {
        void onSuccess(List<MCSAchievement> achievements);

        void onError(MCSocialException ex);
    }

    public interface AchievementCallback {
        void onSuccess(String achievementId);

        void onError(String achievementId, MCSocialException ex);
    }

    private final MCSGoogleQueue mQueue;

    MCSGoogleGamesAchievements(MCSGoogleQueue queue) {
        mQueue = queue;
    }

    /**
     * Opens the Play Games achievements screen from the current activity; success is never
     * reported, only errors reach the callback.
     */
    public void showAll(final ShowAchievementsCallback callback) {
        mQueue.add(new Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                Activity activity = MCSLifecycle.currentActivity();
                // The current activity is null before any activity is created or started and after
                // the last one stops, so the error is reported instead of launching.
                if (activity == null) {
                    onError(new MCSocialException(-1, "No activity to show achievements from"));
                } else {
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client),
                            SHOW_ACHIEVEMENTS_REQUEST);
                }
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * Loads every achievement; forceLoad goes straight to Games.Achievements.load, where true asks
     * for fresh data instead of the locally cached copy.
     */
    public void getList(final boolean forceLoad, final AchievementListCallback callback) {
        mQueue.add(new Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Achievements.load(client, forceLoad).setResultCallback(
                        new ResultCallback<Achievements.LoadAchievementsResult>() {
                            @Override
                            public void onResult(Achievements.LoadAchievementsResult result) {
                                // onError here is the enclosing Operation's, so a bad status
                                // reaches the caller by the same route as a connection failure.
                                if (!result.getStatus().isSuccess()) {
                                    onError(statusError(result.getStatus().getStatusCode()));
                                    return;
                                }
                                List<MCSAchievement> list = new ArrayList<>();
                                // Each Play Games achievement is copied into an MCSAchievement; an
                                // empty result still succeeds, with an empty list.
                                for (Achievement a : result.getAchievements()) {
                                    list.add(new MCSAchievement(a.getAchievementId(), a.getName(), a.getDescription(),
                                            a.getState(), a.getType() == Achievement.TYPE_INCREMENTAL,
                                            a.getCurrentSteps(), a.getTotalSteps()));
                                }
                                callback.onSuccess(list);
                            }
                        });
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * Unlocks immediately; on success the callback gets the id back, on failure the id together
     * with the error.
     */
    public void unlock(final String id, final AchievementCallback callback) {
        update(id, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                return Games.Achievements.unlockImmediate(client, id);
            }
        });
    }

    public void reveal(final String id, final AchievementCallback callback) {
        update(id, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                return Games.Achievements.revealImmediate(client, id);
            }
        });
    }

    /**
     * Adds steps to an incremental achievement; steps is passed to Play Games without any check
     * here.
     */
    public void increment(final String id, final int steps, final AchievementCallback callback) {
        update(id, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                return Games.Achievements.incrementImmediate(client, id, steps);
            }
        });
    }

    /**
     * Sets the step count rather than adding to it: with 3 steps done, setSteps(id, 5) leaves 5,
     * while increment(id, 5) would leave 8.
     */
    public void setSteps(final String id, final int steps, final AchievementCallback callback) {
        update(id, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                return Games.Achievements.setStepsImmediate(client, id, steps);
            }
        });
    }

    /**
     * Issues one update request on a connected client, so that unlock, reveal, increment and
     * setSteps can share update's queueing and status handling.
     */
    private interface Update {
        PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client);
    }

    /**
     * Queues the update and turns its status into onSuccess(id) or an error; id is captured so
     * that both answers name the achievement.
     */
    private void update(final String id, final AchievementCallback callback, final Update update) {
        mQueue.add(new Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                update.run(client).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult result) {
                        if (result.getStatus().isSuccess()) {
                            callback.onSuccess(id);
                        } else {
                            onError(statusError(result.getStatus().getStatusCode()));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(id, ex);
            }
        });
    }

    /**
     * Keeps the Play Games status code as the exception code, e.g. status 7 gives code 7 and the
     * message "Google Play Games answered status 7".
     */
    static MCSocialException statusError(int code) {
        return new MCSocialException(code, "Google Play Games answered status " + code);
    }

    /** A UI operation whose connection failure is answered as its error. */
    abstract static class Operation implements MCSGoogleQueue.GoogleUIOperation {
        /**
         * SIGN_IN_REQUIRED and RESOLUTION_REQUIRED become MCSNotLoggedInException (code -2); any
         * other failure becomes MCSGoogleConnectionException (code -5) carrying the error code.
         * The queue calls this on the main thread for each operation still waiting when the
         * connection fails.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            onError(connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED
                    || connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED
                    ? new MCSNotLoggedInException() : new MCSGoogleConnectionException(connectionResult));
        }
    }
}
