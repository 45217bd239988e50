package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games achievements API, in memory: the game's achievements and each
 * player's progress on them. Unknown ids answer STATUS_ACHIEVEMENT_UNKNOWN; steps on a standard
 * achievement answer STATUS_ACHIEVEMENT_NOT_INCREMENTAL.
 */
public class Achievements {
    public static final String ACTION_SHOW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    public interface LoadAchievementsResult extends Result {
        List<Achievement> getAchievements();
    }

    public interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }

    private final Map<String, Achievement> mDefinitions = new LinkedHashMap<>();
    private final Map<String, Map<String, Achievement>> mByPlayer = new HashMap<>();

    /** The game's achievement, as its developer console would define it. */
    public synchronized void define(String id, String name, String description, boolean incremental,
                                    int totalSteps, boolean hidden) {
        mDefinitions.put(id, new Achievement(id, name, description,
                incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD, totalSteps,
                hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED));
    }

    private Map<String, Achievement> mine(GoogleApiClient client) {
        String player = Games.checkedPlayer(client).getPlayerId();
        Map<String, Achievement> mine = mByPlayer.get(player);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            mByPlayer.put(player, mine);
        }
        for (Achievement definition : mDefinitions.values()) {
            if (!mine.containsKey(definition.mId)) {
                mine.put(definition.mId, definition.copy());
            }
        }
        return mine;
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.checkedPlayer(client);
        return new Intent(ACTION_SHOW);
    }

    /**
     * forceReload is ignored and the status is always success, since nothing is fetched from a
     * server.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> list = new ArrayList<>();
        for (Achievement achievement : mine(client).values()) {
            list.add(achievement.copy());
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public List<Achievement> getAchievements() {
                return list;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, id, false, 0, false);
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
        return update(client, id, false, 0, true);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
        return update(client, id, true, steps, false);
    }

    /** Steps never go down: a lower value leaves the achievement as it is. */
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
        Achievement achievement;
        synchronized (this) {
            achievement = mine(client).get(id);
        }
        int increment = achievement == null ? 0 : Math.max(0, steps - achievement.mCurrentSteps);
        return update(client, id, true, increment, false);
    }

    private synchronized PendingResult<UpdateAchievementResult> update(GoogleApiClient client, final String id,
                                                                       boolean steps, int increment, boolean reveal) {
        Achievement achievement = mine(client).get(id);
        int code = 0;
        if (achievement == null) {
            code = STATUS_ACHIEVEMENT_UNKNOWN;
        } else if (steps && achievement.mType != Achievement.TYPE_INCREMENTAL) {
            code = STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
        } else if (reveal) {
            if (achievement.mState == Achievement.STATE_HIDDEN) {
                achievement.mState = Achievement.STATE_REVEALED;
            }
        } else if (steps) {
            achievement.mCurrentSteps = Math.min(achievement.mTotalSteps, achievement.mCurrentSteps + increment);
            if (achievement.mCurrentSteps == achievement.mTotalSteps) {
                achievement.mState = Achievement.STATE_UNLOCKED;
            }
        } else {
            achievement.mState = Achievement.STATE_UNLOCKED;
        }
        final Status status = new Status(code);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public String getAchievementId() {
                return id;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
