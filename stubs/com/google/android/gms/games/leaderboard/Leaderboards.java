package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games leaderboards API, in memory: the game's leaderboards and each
 * player's best score with its time. Scores are ranked best first; a daily or weekly span keeps
 * only the scores of the last day or week. Every known player is in both collections.
 */
public class Leaderboards {
    public static final String ACTION_SHOW = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_SOCIAL = 1;
    public static final int PAGE_DIRECTION_NEXT = 0;
    public static final int PAGE_DIRECTION_PREV = 1;
    public static final int STATUS_LEADERBOARD_UNKNOWN = 4002;

    public interface LeaderboardMetadataResult extends Result {
        List<Leaderboard> getLeaderboards();
    }

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    public interface SubmitScoreResult extends Result {
        long getRawScore();
    }

    public interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();
    }

    private final Map<String, Leaderboard> mBoards = new LinkedHashMap<>();
    private final Map<String, Map<Player, long[]>> mScores = new HashMap<>();

    /** The game's leaderboard, as its developer console would define it. */
    public synchronized void define(String id, String name, boolean largerIsBetter) {
        mBoards.put(id, new Leaderboard(id, name, largerIsBetter));
        mScores.put(id, new LinkedHashMap<Player, long[]>());
    }

    /** A score that another player has submitted, at the given time. */
    public synchronized void addScore(String id, Player player, long score, long timestampMillis) {
        put(id, player, score, timestampMillis);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
        Games.checkedPlayer(client);
        return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, id);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.checkedPlayer(client);
        return new Intent(ACTION_SHOW);
    }

    public synchronized PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client,
                                                                                        boolean forceReload) {
        // forceReload is ignored; the list is read from memory and the status is always success.
        Games.checkedPlayer(client);
        final List<Leaderboard> boards = new ArrayList<>(mBoards.values());
        return new PendingResult<LeaderboardMetadataResult>(new LeaderboardMetadataResult() {
            @Override
            public List<Leaderboard> getLeaderboards() {
                return boards;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id,
                                                                             final long score) {
        Player me = Games.checkedPlayer(client);
        final Status status = new Status(mBoards.containsKey(id) ? 0 : STATUS_LEADERBOARD_UNKNOWN);
        if (status.isSuccess()) {
            put(id, me, score, System.currentTimeMillis());
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public long getRawScore() {
                return score;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String id, int timeSpan, int collection) {
        Player me = Games.checkedPlayer(client);
        LeaderboardScore found = null;
        if (mBoards.containsKey(id)) {
            for (LeaderboardScore score : ranked(id, timeSpan)) {
                if (score.getScoreHolder() == me) {
                    found = score;
                }
            }
        }
        final LeaderboardScore score = found;
        final Status status = new Status(mBoards.containsKey(id) ? 0 : STATUS_LEADERBOARD_UNKNOWN);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return score;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public synchronized PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String id, int timeSpan,
                                                                     int collection, int maxResults, boolean forceReload) {
        // Unlike the real call, maxResults is not limited to 1 through 25, and forceReload is
        // ignored.
        Games.checkedPlayer(client);
        return page(id, timeSpan, collection, 0, maxResults);
    }

    /** The page of scores around the signed-in player's, or the top page when it has none. */
    public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String id,
                                                                                int timeSpan, int collection,
                                                                                int maxResults, boolean forceReload) {
        // forceReload is ignored here as well.
        Player me = Games.checkedPlayer(client);
        int mine = 0;
        if (mBoards.containsKey(id)) {
            List<LeaderboardScore> all = ranked(id, timeSpan);
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getScoreHolder() == me) {
                    mine = i;
                }
            }
        }
        return page(id, timeSpan, collection, Math.max(0, mine - maxResults / 2), maxResults);
    }

    public synchronized PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client,
                                                                      LeaderboardScoreBuffer buffer, int maxResults,
                                                                      int pageDirection) {
        Games.checkedPlayer(client);
        long first = buffer.getCount() == 0 ? 1 : buffer.get(0).getRank();
        long last = buffer.getCount() == 0 ? 0 : buffer.get(buffer.getCount() - 1).getRank();
        int from = pageDirection == PAGE_DIRECTION_NEXT ? (int) last : (int) Math.max(0, first - 1 - maxResults);
        int count = pageDirection == PAGE_DIRECTION_NEXT ? maxResults : (int) Math.min(maxResults, first - 1);
        return page(buffer.mLeaderboardId, buffer.mTimeSpan, buffer.mCollection, from, count);
    }

    private PendingResult<LoadScoresResult> page(String id, int timeSpan, int collection, int from, int count) {
        // collection never filters here, while the real social collection holds only the player's
        // friends.
        List<LeaderboardScore> all = mBoards.containsKey(id) ? ranked(id, timeSpan) : new ArrayList<LeaderboardScore>();
        List<LeaderboardScore> page = new ArrayList<>();
        for (int i = from; i < all.size() && page.size() < count; i++) {
            page.add(all.get(i));
        }
        final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(id, timeSpan, collection, page);
        final Status status = new Status(mBoards.containsKey(id) ? 0 : STATUS_LEADERBOARD_UNKNOWN);
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public LeaderboardScoreBuffer getScores() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private void put(String id, Player player, long score, long time) {
        Leaderboard board = mBoards.get(id);
        long[] old = mScores.get(id).get(player);
        if (old == null || (board.mLargerIsBetter ? score > old[0] : score < old[0])) {
            mScores.get(id).put(player, new long[] {score, time});
        }
    }

    private List<LeaderboardScore> ranked(String id, int timeSpan) {
        final boolean larger = mBoards.get(id).mLargerIsBetter;
        // These are rolling windows ending now; the real daily and weekly leaderboards reset at
        // fixed times instead.
        long since = timeSpan == TIME_SPAN_DAILY ? System.currentTimeMillis() - 86400000L
                : timeSpan == TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * 86400000L : Long.MIN_VALUE;
        List<Map.Entry<Player, long[]>> entries = new ArrayList<>();
        for (Map.Entry<Player, long[]> entry : mScores.get(id).entrySet()) {
            if (entry.getValue()[1] >= since) {
                entries.add(entry);
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<Player, long[]>>() {
            @Override
            public int compare(Map.Entry<Player, long[]> a, Map.Entry<Player, long[]> b) {
                return larger ? Long.compare(b.getValue()[0], a.getValue()[0])
                        : Long.compare(a.getValue()[0], b.getValue()[0]);
            }
        });
        List<LeaderboardScore> result = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            result.add(new LeaderboardScore(entries.get(i).getKey(), i + 1, entries.get(i).getValue()[0],
                    entries.get(i).getValue()[1]));
        }
        return result;
    }
}
