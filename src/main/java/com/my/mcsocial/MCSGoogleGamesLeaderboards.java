/*
 * Wraps the Play Games leaderboards API in the same way as the achievements wrapper. Each public
 * call adds an MCSGoogleGamesAchievements.Operation to the shared MCSGoogleQueue; its execute runs
 * on the main thread once the client is connected, and its onError forwards to the caller together
 * with the leaderboard id. Non-success statuses become exceptions through
 * MCSGoogleGamesAchievements.statusError. Top, player-centred and further score pages all go
 * through loadScores, which keeps the returned buffer in the MCSLeaderboardScoreList so that
 * getMoreScores can page on from it.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Games leaderboards: each call is queued on the Google queue and answered through its
 * callback. Score pages remember their query, so more scores are paged by direction.
 */
public class MCSGoogleGamesLeaderboards {
    /**
     * Request code for the leaderboard screens; nothing here reads their result, so only failures
     * to start a screen are reported.
     */
    private static final int SHOW_LEADERBOARD_REQUEST = 0x3044;

    public interface ShowLeaderboardCallback {
        void onError(String leaderboardId, MCSocialException ex);
    }

    public interface LeaderboardListCallback {
        void onSuccess(List<MCSLeaderboard> leaderboards);

        void onError(MCSocialException ex);
    }

    public interface GetScoreCallback {
        void onSuccess(MCSLeaderboardScore score);

        void onError(String leaderboardId, MCSocialException ex);
    }

    public interface SubmitScoreCallback {
        void onSuccess(String leaderboardId, long score);

        void onError(String leaderboardId, MCSocialException ex);
    }

    public interface GetScoreListCallback {
        void onSuccess(MCSLeaderboardScoreList scoreList);

        void onError(String leaderboardId, MCSocialException ex);
    }

    private final MCSGoogleQueue mQueue;

    MCSGoogleGamesLeaderboards(MCSGoogleQueue queue) {
        mQueue = queue;
    }

    /**
     * Shows one board's screen; show and showAll share showIntent, where a null id means all
     * boards.
     */
    public void show(String id, ShowLeaderboardCallback callback) {
        showIntent(id, callback);
    }

    /**
     * With a null id, an error reaches the callback with a null leaderboard id.
     */
    public void showAll(ShowLeaderboardCallback callback) {
        showIntent(null, callback);
    }

    private void showIntent(final String id, final ShowLeaderboardCallback callback) {
        mQueue.add(new MCSGoogleGamesAchievements.Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                Activity activity = MCSLifecycle.currentActivity();
                if (activity == null) {
                    onError(new MCSocialException(-1, "No activity to show leaderboards from"));
                    return;
                }
                // A null id, which only showAll passes, picks the screen that lists all
                // leaderboards.
                Intent intent = id == null ? Games.Leaderboards.getAllLeaderboardsIntent(client)
                        : Games.Leaderboards.getLeaderboardIntent(client, id);
                activity.startActivityForResult(intent, SHOW_LEADERBOARD_REQUEST);
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(id, ex);
            }
        });
    }

    /**
     * Loads leaderboard metadata, keeping only each board's id and display name; forceLoad true
     * asks Play Games to bypass its local cache.
     */
    public void getList(final boolean forceLoad, final LeaderboardListCallback callback) {
        mQueue.add(new MCSGoogleGamesAchievements.Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Leaderboards.loadLeaderboardMetadata(client, forceLoad).setResultCallback(
                        new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
                            @Override
                            public void onResult(Leaderboards.LeaderboardMetadataResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    onError(MCSGoogleGamesAchievements.statusError(result.getStatus().getStatusCode()));
                                    return;
                                }
                                List<MCSLeaderboard> list = new ArrayList<>();
                                for (Leaderboard board : result.getLeaderboards()) {
                                    list.add(new MCSLeaderboard(board.getLeaderboardId(), board.getDisplayName()));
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
     * timeSpan and collection are Play Games constants passed through unchanged; the answer is one
     * score converted by toScore.
     */
    public void getCurrentPlayerScore(final String id, final int timeSpan, final int collection,
                                      final GetScoreCallback callback) {
        mQueue.add(new MCSGoogleGamesAchievements.Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, timeSpan, collection).setResultCallback(
                        new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    onError(MCSGoogleGamesAchievements.statusError(result.getStatus().getStatusCode()));
                                } else if (result.getScore() == null) {
                                    onError(new MCSNotFoundException("score of leaderboard", id));
                                } else {
                                    callback.onSuccess(toScore(id, result.getScore()));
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
     * Submits immediately; on success the callback gets the score read back from the result rather
     * than the value that was passed in.
     */
    public void submitScore(final String id, final long value, final SubmitScoreCallback callback) {
        mQueue.add(new MCSGoogleGamesAchievements.Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Leaderboards.submitScoreImmediate(client, id, value).setResultCallback(
                        new ResultCallback<Leaderboards.SubmitScoreResult>() {
                            @Override
                            public void onResult(Leaderboards.SubmitScoreResult result) {
                                if (result.getStatus().isSuccess()) {
                                    callback.onSuccess(id, result.getRawScore());
                                } else {
                                    onError(MCSGoogleGamesAchievements.statusError(result.getStatus().getStatusCode()));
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
     * Loads up to maxResult scores starting from the top of the board; the answer also carries the
     * buffer, so later pages can follow.
     */
    public void getTopScores(final String id, final int timeSpan, final int collection, final int maxResult,
                             final boolean forceLoad, GetScoreListCallback callback) {
        loadScores(id, callback, new ScoreLoad() {
            @Override
            public PendingResult<Leaderboards.LoadScoresResult> run(GoogleApiClient client) {
                return Games.Leaderboards.loadTopScores(client, id, timeSpan, collection, maxResult, forceLoad);
            }
        });
    }

    /**
     * Same as getTopScores, except that the page is centred on the current player.
     */
    public void getPlayerCenteredScores(final String id, final int timeSpan, final int collection,
                                        final int maxResult, final boolean forceLoad, GetScoreListCallback callback) {
        loadScores(id, callback, new ScoreLoad() {
            @Override
            public PendingResult<Leaderboards.LoadScoresResult> run(GoogleApiClient client) {
                return Games.Leaderboards.loadPlayerCenteredScores(client, id, timeSpan, collection, maxResult, forceLoad);
            }
        });
    }

    /** The next or previous page after a loaded one (Leaderboards.PAGE_DIRECTION_NEXT or _PREV). */
    public void getMoreScores(final MCSLeaderboardScoreList previous, final int maxResult, final int direction,
                              GetScoreListCallback callback) {
        // The id used for answers and for each converted score comes from the previous page, so
        // every page stays tagged with the same board.
        loadScores(previous.leaderboardId(), callback, new ScoreLoad() {
            @Override
            public PendingResult<Leaderboards.LoadScoresResult> run(GoogleApiClient client) {
                // Play Games pages relative to the buffer held by previous; direction selects the
                // next or the previous page.
                return Games.Leaderboards.loadMoreScores(client, previous.buffer(), maxResult, direction);
            }
        });
    }

    /**
     * Issues one score-list request, so that the three loads can share loadScores' queueing,
     * status handling and conversion.
     */
    private interface ScoreLoad {
        PendingResult<Leaderboards.LoadScoresResult> run(GoogleApiClient client);
    }

    /**
     * Queues a score load and converts the returned buffer into an MCSLeaderboardScoreList tagged
     * with id.
     */
    private void loadScores(final String id, final GetScoreListCallback callback, final ScoreLoad load) {
        mQueue.add(new MCSGoogleGamesAchievements.Operation() {
            @Override
            public void execute(GoogleApiClient client) {
                load.run(client).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadScoresResult result) {
                        if (!result.getStatus().isSuccess()) {
                            onError(MCSGoogleGamesAchievements.statusError(result.getStatus().getStatusCode()));
                            return;
                        }
                        // The buffer goes into the answer as well as being read here, because
                        // getMoreScores pages from it.
                        LeaderboardScoreBuffer buffer = result.getScores();
                        List<MCSLeaderboardScore> scores = new ArrayList<>();
                        // Bounded by getCount, so an empty page gives an empty score list and
                        // still succeeds.
                        for (int i = 0; i < buffer.getCount(); i++) {
                            scores.add(toScore(id, buffer.get(i)));
                        }
                        callback.onSuccess(new MCSLeaderboardScoreList(id, scores, buffer));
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
     * Flattens a Play Games score into the holder's player id and display name, the rank, the raw
     * score and the millisecond timestamp, all tagged with the given leaderboard id.
     */
    private static MCSLeaderboardScore toScore(String id, LeaderboardScore score) {
        return new MCSLeaderboardScore(id, score.getScoreHolder().getPlayerId(),
                score.getScoreHolder().getDisplayName(), score.getRank(), score.getRawScore(),
                score.getTimestampMillis());
    }
}
