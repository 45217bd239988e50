package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the game-center jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterRulesTest extends GameCenterTestBase {

    @Test
    public void progressMergeAndRepeatableCounting() {
        closeSession();
        MCGCAchievementProgress daily = MCGCAchievementProgress.createForAchievement("daily_quest");
        daily.report(100);
        daily.report(100);
        MCGCAchievementProgress stored = MCGCDatabase.readAchievementProgress("daily_quest");
        assertEquals(2, stored.count());
        // A completed repeatable achievement takes a lower value: the next round starts.
        daily.report(30);
        assertEquals(30, MCGCDatabase.readAchievementProgress("daily_quest").progress());

        MCGCAchievementProgress single = MCGCAchievementProgress.createForAchievement("first_battle");
        single.report(100);
        single.report(100);
        single.report(20);
        assertEquals(1, MCGCDatabase.readAchievementProgress("first_battle").count());
        assertEquals(100, MCGCDatabase.readAchievementProgress("first_battle").progress());

        // A higher count wins whatever the progress; on equal counts a repeatable achievement's
        // finished round counts as 0.
        MCGCAchievementProgress local = progress("daily_quest", 90, 2);
        local.mergeWith(progress("daily_quest", 10, 3));
        assertEquals(3, local.count());
        assertEquals(10, local.progress());
        local.mergeWith(progress("daily_quest", 100, 3));
        assertEquals(10, local.progress());
        local.mergeWith(progress("daily_quest", 50, 3));
        assertEquals(50, local.progress());
    }

    @Test
    public void callWithoutValidSessionIsAnsweredWithInvalidSession() {
        login("fb-alice").close();
        Answer<MCGCSave> committed = new Answer<>();
        new MCGCSave().commit(committed);
        assertNull(committed.await());
        assertEquals(MCGCException.ERROR_NOT_VALID_SESSION, committed.error.getCode());

        Answer<MCGCPlayer> player = new Answer<>();
        MCGCPlayer.loadPlayer(1, player);
        player.await();
        assertEquals(0xE003, player.error.getCode());
        assertFalse(server.actions().contains("save_commit"));
    }

    @Test
    public void readOnlyModeRefusesWrites() {
        MCGCSession session = login("fb-alice");
        MCGC.initWithReadPermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
        try {
            Answer<MCGCPlayer> changed = new Answer<>();
            MCGCPlayer.changeCurrentPlayerInfo(session.currentPlayer(), changed);
            changed.await();
            assertEquals(MCGCException.ERROR_NEED_WRITE_PERMISSIONS, changed.error.getCode());
            assertFalse(MCGCLeaderboardScore.createForLeaderboard("arena").submit(10));
            MCGCAchievementProgress.createForAchievement("castle_builder").report(100);
            assertNull(MCGCDatabase.readAchievementProgress("castle_builder"));
            assertFalse(server.actions().contains("user_change"));
        } finally {
            MCGC.initWithWritePermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
        }
    }

    private static MCGCAchievementProgress progress(String id, int value, int count) {
        MCGCAchievementProgress progress = MCGCAchievementProgress.createForAchievement(id);
        progress.setProgress(value);
        progress.setCount(count);
        return progress;
    }
}
