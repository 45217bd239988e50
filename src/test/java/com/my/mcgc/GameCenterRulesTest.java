/*
 * Checks the rules the game center rests on, away from the full flows. They cover how achievement
 * progress is counted and merged in the local MCGCDatabase, and the errors returned when no valid
 * session exists. They also cover what a restored session does when the server is down or refuses
 * its saved token, and that read-only initialisation blocks writes. The progress helper at the end
 * builds progress objects with a chosen value and count for the merge checks.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the game center rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterRulesTest extends GameCenterTestBase {

    @Test
    public void progressMergeAndRepeatableCounting() {
        // With no session open, reports are still written to the local database, which the test
        // reads back directly.
        closeSession();
        MCGCAchievementProgress daily = MCGCAchievementProgress.createForAchievement("daily_quest");
        daily.report(100);
        daily.report(100);
        MCGCAchievementProgress stored = MCGCDatabase.readAchievementProgress("daily_quest");
        // daily_quest is repeatable, so two completions at 100 count 2.
        assertEquals(2, stored.count());
        // A completed repeatable achievement takes a lower value: the next round starts.
        daily.report(30);
        assertEquals(30, MCGCDatabase.readAchievementProgress("daily_quest").progress());

        MCGCAchievementProgress single = MCGCAchievementProgress.createForAchievement("first_battle");
        single.report(100);
        single.report(100);
        single.report(20);
        // For a non-repeatable achievement a second completion adds no count and a lower report of
        // 20 doesn't lower the stored 100.
        assertEquals(1, MCGCDatabase.readAchievementProgress("first_battle").count());
        assertEquals(100, MCGCDatabase.readAchievementProgress("first_battle").progress());
        // An achievement whose info is not cached yet is reported as a non-repeatable one.
        MCGCAchievementProgress.createForAchievement("new_event").report(100);
        assertEquals(1, MCGCDatabase.readAchievementProgress("new_event").count());

        // A higher count wins whatever the progress; on equal counts a repeatable achievement's
        // finished round counts as 0.
        MCGCAchievementProgress local = progress("daily_quest", 90, 2);
        // Trace: local 90 at count 2 meets 10 at count 3; the higher count wins, so the result is
        // 10 at count 3.
        local.mergeWith(progress("daily_quest", 10, 3));
        assertEquals(3, local.count());
        assertEquals(10, local.progress());
        // Equal counts: the incoming 100 is a finished round and counts as 0, so 10 stays.
        local.mergeWith(progress("daily_quest", 100, 3));
        assertEquals(10, local.progress());
        local.mergeWith(progress("daily_quest", 50, 3));
        // Equal counts again: 50 beats 10.
        assertEquals(50, local.progress());
    }

    @Test
    public void callWithoutValidSessionIsAnsweredWithInvalidSession() throws Exception {
        login("fb-alice").close();
        Answer<MCGCSave> committed = new Answer<>();
        // A commit after the session was closed is answered with a null save and
        // ERROR_NOT_VALID_SESSION.
        new MCGCSave().commit(committed);
        assertNull(committed.await());
        assertEquals(MCGCException.ERROR_NOT_VALID_SESSION, committed.error.getCode());

        Answer<MCGCPlayer> player = new Answer<>();
        MCGCPlayer.loadPlayer(1, player);
        player.await();
        assertEquals(0xE003, player.error.getCode());
        // Neither refused call reached the server as a save commit.
        assertFalse(server.actions().contains("save_commit"));

        // No session at all: closing is a no-op and a load is answered with the same error.
        java.lang.reflect.Field current = MCGCSession.class.getDeclaredField("mCurrentSession");
        current.setAccessible(true);
        current.set(null, null);
        MCGameCenterCpp.sessionClose(false);
        Answer<List<MCGCAchievementProgress>> progress = new Answer<>();
        MCGCAchievementProgress.load(true, progress);
        assertNull(progress.await());
        assertEquals(MCGCException.ERROR_NOT_VALID_SESSION, progress.error.getCode());
    }

    @Test
    public void silentAuthorizationThatFailsStillAnswersRequests() throws Exception {
        login("fb-alice").close();
        // No server: the saved session stays valid and requests are answered with the send error.
        server.stop();
        MCGCSession offline = MCGCSession.start();
        Answer<MCGCPlayer> unsent = new Answer<>();
        MCGCPlayer.loadCurrentPlayer(unsent);
        unsent.await();
        assertEquals(MCGCException.ERROR_SEND_SERVER_REQUEST, unsent.error.getCode());
        // The failed send doesn't invalidate the restored session.
        assertTrue(offline.isValid());
        offline.close();

        // A server that doesn't know the saved token: the session becomes invalid.
        startServer();
        final MCGCSession refused = MCGCSession.start();
        // The session becomes invalid only after the server's answer arrives, so the test polls
        // for it.
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !refused.isValid();
            }
        });
        Answer<MCGCPlayer> player = new Answer<>();
        MCGCPlayer.loadCurrentPlayer(player);
        player.await();
        assertEquals(MCGCException.ERROR_NOT_VALID_SESSION, player.error.getCode());
    }

    @Test
    public void readOnlyModeRefusesWrites() {
        MCGCSession session = login("fb-alice");
        // Re-initialising with read permissions keeps the session that is already open.
        MCGC.initWithReadPermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
        try {
            Answer<MCGCPlayer> changed = new Answer<>();
            MCGCPlayer.changeCurrentPlayerInfo(session.currentPlayer(), changed);
            changed.await();
            assertEquals(MCGCException.ERROR_NEED_WRITE_PERMISSIONS, changed.error.getCode());
            // A score submit is refused at once with false.
            assertFalse(MCGCLeaderboardScore.createForLeaderboard("arena").submit(10));
            MCGCAchievementProgress.createForAchievement("castle_builder").report(100);
            // A refused report leaves nothing in the local database.
            assertNull(MCGCDatabase.readAchievementProgress("castle_builder"));
            assertFalse(server.actions().contains("user_change"));
        } finally {
            // Write permissions are restored even if an assertion above fails.
            MCGC.initWithWritePermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Builds progress for an achievement with the given value and count, without reporting it.
     */
    private static MCGCAchievementProgress progress(String id, int value, int count) {
        MCGCAchievementProgress progress = MCGCAchievementProgress.createForAchievement(id);
        progress.setProgress(value);
        progress.setCount(count);
        return progress;
    }
}
