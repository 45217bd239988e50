/*
 * Calls the game center through MCGameCenterCpp's static entry points, as the native C++ side
 * does, and reads the results that NativeCalls records under the native callback names, waiting
 * for each with NativeCalls.await. A single test goes through opening and closing the session,
 * reporting an achievement, loading global progress, and committing, force-committing and updating
 * a cloud save. Each call is given a request id (7, 1, 2, 3), which comes back among the
 * callback's arguments so the native side can match answers to calls.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.my.NativeCalls;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game center through MCGameCenterCpp, as the C++ side calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterBridgeTest extends GameCenterTestBase {

    @Test
    public void sessionAchievementsAndSavesReachNative() {
        NativeCalls.startGame();
        MCGC.initWithWritePermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
        NativeCalls.clear();
        MCGCAuthParams params = new MCGCAuthParams();
        params.social = MCGCSocial.FACEBOOK;
        params.socialToken = "fb-carol";
        // 7 is the request id that the authorised callback hands back.
        MCGameCenterCpp.sessionOpenWithParams(params, 7);
        Object[] authorized = NativeCalls.await("onSessionAuthorized");
        // A null first argument means no error.
        assertNull(authorized[0]);
        assertEquals(7, authorized[1]);
        assertTrue(MCGameCenterCpp.sessionIsValid());
        long id = MCGameCenterCpp.sessionPlayer().playerId;
        // Closing with false keeps the saved user, so sessionOpen restores a valid session from
        // it.
        MCGameCenterCpp.sessionClose(false);
        assertFalse(MCGameCenterCpp.sessionIsValid());
        MCGameCenterCpp.sessionOpen();
        assertTrue(MCGameCenterCpp.sessionIsValid());

        MCGameCenterCpp.achievementReport("castle_builder", 100);
        awaitProgress(id, "castle_builder");
        MCGameCenterCpp.achievementLoadGlobalProgress();
        // The first callback argument is the list of global progress, one entry for each of the
        // four catalogue achievements.
        List<?> global = (List<?>) NativeCalls.await("onAchievementGlobalProgress")[0];
        assertEquals(4, global.size());

        MCGameCenterCpp.SaveCpp save = new MCGameCenterCpp.SaveCpp();
        save.name = "cloud";
        save.description = "day 1";
        save.data = "gold=10";
        MCGameCenterCpp.saveCommit(save, 1);
        Object[] committed = NativeCalls.await("onSaveCommitted");
        assertEquals("gold=10", ((MCGameCenterCpp.SaveCpp) committed[0]).data);
        // The first commit of "cloud" creates revision 1.
        assertEquals(1, server.save(id, "cloud").revision);

        // This device forgets the revision it knows: its next commit is stale.
        RuntimeEnvironment.getApplication().getSharedPreferences("my.com.mcgc.save_revision_info",
                Context.MODE_PRIVATE).edit().clear().commit();
        save.data = "gold=20";
        // A forced commit goes through although this device no longer knows its revision, moving
        // the server copy to revision 2.
        MCGameCenterCpp.saveForceCommit(save, 2);
        Object[] forced = NativeCalls.await("onSaveForceCommitted");
        // Argument 1 is the error, null here, and argument 2 echoes request id 2.
        assertNull(forced[1]);
        assertEquals(2, forced[2]);
        assertEquals(2, server.save(id, "cloud").revision);

        MCGameCenterCpp.saveUpdate("cloud", 3);
        Object[] updated = NativeCalls.await("onSaveUpdated");
        assertEquals("gold=20", ((MCGameCenterCpp.SaveCpp) updated[0]).data);
        // The update returns the server copy, whose description is still "day 1" from the first
        // commit.
        assertEquals("day 1", ((MCGameCenterCpp.SaveCpp) updated[0]).description);
        assertEquals(3, updated[2]);
    }
}
