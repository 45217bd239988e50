/*
 * Drives the public game-center API the way a game does, against a local GameCenterServer started
 * by the base class. Each test logs in through login, passes an Answer as the callback of every
 * call, idles until it is answered, then checks both the returned objects and what the server
 * recorded. Calling login again closes the current session and opens one for another account, so
 * the calls that follow act as that player. Sessions, achievement progress, cloud saves,
 * leaderboards, player data, match requests and turn-based matches each get their own test. The
 * create helper at the end builds a match request on the server and checks that it was created.
 */
package com.my.mcgc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public MCGC API as a game calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterApiTest extends GameCenterTestBase {

    @Test
    public void sessionStartsWithSocialLoginAndAgainFromSavedUser() {
        // A Facebook login with the token "fb-alice" shows up on the current player as that single
        // id under FACEBOOK.
        MCGCSession session = login("fb-alice");
        long id = session.getCurrentPlayerId();
        assertTrue(session.isValid());
        assertEquals(Collections.singletonList("fb-alice"),
                session.currentPlayer().getSocials().get(MCGCSocial.FACEBOOK));
        // The server names a new player "player" followed by its id, so id 5 gets the nick
        // "player5".
        assertEquals("player" + id, server.player(id).nick);

        // A network linked with no ids yet is saved with the player and read back with it.
        server.player(id).socials.put("twitter", new ArrayList<String>());
        // Logging in again makes the client read the player back, now with the empty twitter list
        // that was just added on the server.
        session = login("fb-alice");
        // Closing keeps the saved user, which lets start() below rebuild a valid session for the
        // same player.
        session.close();
        assertFalse(session.isValid());
        MCGCSession restored = MCGCSession.start();
        assertTrue(restored.isValid());
        assertEquals(id, restored.currentPlayer().playerId);
        // The restored player still has an empty list under TWITTER, not a missing entry.
        assertEquals(Collections.emptyList(), restored.currentPlayer().getSocials().get(MCGCSocial.TWITTER));
        // The silent authorization re-authorises the saved user and starts the request queue.
        Answer<MCGCPlayer> player = new Answer<>();
        MCGCPlayer.loadCurrentPlayer(player);
        assertEquals(id, player.awaitOk().playerId);
        // The two social logins plus the one silent re-authorisation make three auth requests.
        assertEquals(3, Collections.frequency(server.actions(), "auth"));

        // closeAndClear also drops the saved user, so the next start() has nothing to restore and
        // gives an invalid session.
        restored.closeAndClear();
        assertFalse(MCGCSession.start().isValid());
    }

    @Test
    public void reportedProgressIsSentBySyncThreadAndLoadedBack() {
        // The achievement catalogue already gives four entries here, before loadResources has run.
        assertEquals(4, MCGCAchievementInfo.load().size());
        Answer<Void> resources = new Answer<>();
        // Loading resources fetches the achievement list from the server, which the server records
        // as the achievement_artikul_list action.
        MCGC.loadResources(resources);
        resources.awaitOk();
        assertTrue(server.actions().contains("achievement_artikul_list"));
        long id = login("fb-alice").getCurrentPlayerId();

        // report returns without a callback: the value is kept locally and sent later, so the test
        // waits on the server's records instead.
        MCGCAchievementProgress.createForAchievement("first_battle").report(40);
        MCGCAchievementProgress.createForAchievement("castle_builder").report(100);
        awaitProgress(id, "castle_builder", "first_battle");
        // first_battle at 40 is only partly done, while castle_builder at 100 has been completed
        // once.
        assertEquals(40, server.progress(id, "first_battle").progress);
        assertEquals(1, server.progress(id, "castle_builder").count);

        Answer<List<MCGCAchievementProgress>> loaded = new Answer<>();
        MCGCAchievementProgress.load(true, loaded);
        // One progress entry comes back for each of the four catalogue achievements, including the
        // two that were never reported.
        assertEquals(4, loaded.awaitOk().size());
        for (MCGCAchievementProgress progress : loaded.value) {
            if (progress.achievementId().equals("castle_builder")) {
                assertTrue(progress.isCompleted());
                // info() joins the progress with its catalogue entry, whose English description
                // supplies the title.
                assertEquals("Castle builder", progress.info().getDescription("en").title());
            }
        }

        Answer<List<MCGCAchievementGlobalProgress>> global = new Answer<>();
        MCGCAchievementGlobalProgress.load(global);
        assertEquals(4, global.awaitOk().size());
        for (MCGCAchievementGlobalProgress progress : global.value) {
            // Alice is the only player, so every total is 1, and only castle_builder was
            // completed; first_battle at 40 does not count.
            assertEquals(1, progress.totalPlayersNumber());
            assertEquals(progress.achievementId().equals("castle_builder") ? 1 : 0, progress.achievedPlayersNumber());
        }
    }

    @Test
    public void saveIsCommittedRefusedWhenStaleAndUpdated() {
        long id = login("fb-alice").getCurrentPlayerId();
        MCGCSave first = new MCGCSave("slot");
        first.setDescription("level 1");
        first.setData("one".getBytes(StandardCharsets.UTF_8));
        Answer<MCGCSave> committed = new Answer<>();
        first.commit(committed);
        committed.awaitOk();
        // The first commit of "slot" creates revision 1 on the server.
        assertEquals(1, server.save(id, "slot").revision);

        // This object is built before the second commit and takes no part in it; the server later
        // refuses its commit as stale.
        MCGCSave otherDevice = new MCGCSave("slot");
        first.setDescription("level 2");
        first.setData("two".getBytes(StandardCharsets.UTF_8));
        Answer<MCGCSave> again = new Answer<>();
        first.commit(again);
        again.awaitOk();
        // Committing the same object again moves the server copy to revision 2.
        assertEquals(2, server.save(id, "slot").revision);

        otherDevice.setDescription("old");
        Answer<MCGCSave> stale = new Answer<>();
        otherDevice.commit(stale);
        // A refused commit is answered with a null save and an error.
        assertNull(stale.await());
        assertEquals(MCGCException.ERROR_SAVE_CONFLICT, stale.error.getCode());
        // The conflict exception carries the server's copy, here the one described as "level 2".
        assertEquals("level 2", ((MCGCSaveConflictException) stale.error).serverSave().description());

        Answer<MCGCSave> updated = new Answer<>();
        // update replaces the stale object's data and description with the server's copy.
        otherDevice.update(updated);
        assertArrayEquals("two".getBytes(StandardCharsets.UTF_8), updated.awaitOk().data());
        assertEquals("level 2", otherDevice.description());
        Answer<MCGCSave> resolved = new Answer<>();
        // Once updated, the same object commits cleanly and moves the revision from 2 to 3.
        otherDevice.commit(resolved);
        resolved.awaitOk();
        assertEquals(3, server.save(id, "slot").revision);
    }

    @Test
    public void submittedScoresReachTheLeaderboard() throws Exception {
        // A descending board with id "arena", as isAscending() returning false confirms below.
        server.addLeaderboard("arena", false, "Arena");
        long alice = login("fb-alice").getCurrentPlayerId();
        Answer<List<MCGCLeaderboard>> boards = new Answer<>();
        MCGCLeaderboard.load(boards);
        MCGCLeaderboard arena = boards.awaitOk().get(0);
        assertEquals("arena", arena.leaderboardId());
        assertFalse(arena.isAscending());

        // submit answers true at once and the score reaches the server later, hence awaitScore.
        assertTrue(MCGCLeaderboardScore.createForLeaderboard(arena).submit(700));
        awaitScore("arena", alice);
        long bob = login("fb-bob").getCurrentPlayerId();
        // A score can also be made from the board's id alone, without a loaded board object.
        assertTrue(MCGCLeaderboardScore.createForLeaderboard("arena").submit(900));
        awaitScore("arena", bob);

        Answer<MCGCLeaderboardScoreList> top = new Answer<>();
        arena.loadScores(1, 10, MCGCLeaderboardType.ALL, top);
        MCGCLeaderboardScoreList scores = top.awaitOk();
        assertEquals(2, scores.totalCount());
        // On a descending board Bob's 900 ranks above Alice's 700, which therefore has rank 2.
        assertEquals(bob, scores.get(0).playerId());
        assertEquals(900, scores.get(0).value());
        assertEquals(alice, scores.get(1).playerId());
        assertEquals(2, scores.get(1).rank());

        Answer<MCGCLeaderboardScoreList> mine = new Answer<>();
        // Asking only for Alice's id gives a one-entry daily list holding her 700.
        MCGCLeaderboard.createWithId("arena").loadScores(Collections.singletonList(alice), MCGCLeaderboardType.DAILY, mine);
        assertEquals(1, mine.awaitOk().size());
        assertEquals(MCGCLeaderboardType.DAILY, mine.value.type());
        assertEquals(700, mine.value.get(0).value());
    }

    @Test
    public void playersAreLoadedChangedAndLinked() {
        // Bob logs in first so that he exists as a player for loadPlayers below.
        long bob = login("fb-bob").getCurrentPlayerId();
        MCGCSession session = login("fb-alice");
        long alice = session.getCurrentPlayerId();

        MCGCPlayer info = session.currentPlayer();
        info.firstName = "Alice";
        info.lastName = "Smith";
        info.nick = "ally";
        info.gender = MCGCPlayerGender.FEMALE;
        info.birthday = 531014400;
        Answer<MCGCPlayer> changed = new Answer<>();
        // The changed fields are sent to the server and the answer carries the player as stored.
        MCGCPlayer.changeCurrentPlayerInfo(info, changed);
        assertEquals("ally", changed.awaitOk().nick);
        assertEquals("Smith", server.player(alice).lastName);
        // The server stores FEMALE as gender 2.
        assertEquals(2, server.player(alice).gender);
        // The session's own copy of the current player is updated too.
        assertEquals(MCGCPlayerGender.FEMALE, session.currentPlayer().gender);

        // A new player with only its nick set: gender goes as unknown, the unset names stay.
        MCGCPlayer plain = new MCGCPlayer();
        plain.nick = "ally";
        Answer<MCGCPlayer> unknown = new Answer<>();
        MCGCPlayer.changeCurrentPlayerInfo(plain, unknown);
        assertEquals(MCGCPlayerGender.UNKNOWN, unknown.awaitOk().gender);
        assertEquals("Smith", server.player(alice).lastName);

        Answer<List<MCGCPlayer>> players = new Answer<>();
        // Players come back in the order of the requested ids: Alice first, then Bob.
        MCGCPlayer.loadPlayers(Arrays.asList(alice, bob), players);
        assertEquals("Alice", players.awaitOk().get(0).firstName);
        // Bob never changed his data, so he still has the server's default nick.
        assertEquals("player" + bob, players.value.get(1).nick);

        MCGCAuthParams twitter = new MCGCAuthParams();
        twitter.social = MCGCSocial.TWITTER;
        twitter.socialToken = "tw-alice";
        twitter.socialSecret = "tw-secret";
        Answer<Void> linked = new Answer<>();
        // Linking sends the Twitter token and secret; the token becomes the player's twitter id on
        // the server and in the session's player.
        MCGCPlayer.linkSocialToCurrentPlayer(twitter, linked);
        linked.awaitOk();
        assertEquals(Collections.singletonList("tw-alice"), server.player(alice).socials.get("twitter"));
        assertEquals(Collections.singletonList("tw-alice"), session.currentPlayer().getSocials().get(MCGCSocial.TWITTER));
    }

    @Test
    public void matchRequestIsFoundConfirmedDeclinedAndDeleted() {
        login("fb-alice");
        // This request is only created in order to be deleted.
        MCGCMatchRequest gone = create("duel", 50);
        Answer<MCGCMatchRequest> deleted = new Answer<>();
        gone.delete(deleted);
        assertEquals(MCGCMatchRequestStatus.DELETED, deleted.awaitOk().status());
        // A deleted request is gone from the server and reported as DELETED.
        assertNull(server.matchRequest(gone.requestId()));

        // Param 5 falls inside the 1 to 10 range that Bob searches below.
        MCGCMatchRequest request = create("duel", 5);
        Answer<List<MCGCMatchRequest>> mine = new Answer<>();
        MCGCMatchRequest.load(mine);
        assertEquals(request.requestId(), mine.awaitOk().get(0).requestId());

        // Bob searches Alice's requests; the deleted one cannot be found, so only the one with
        // param 5 comes back.
        long bob = login("fb-bob").getCurrentPlayerId();
        MCGCSearchParams params = new MCGCSearchParams();
        params.setKey("duel");
        params.setParamMin(1);
        params.setParamMax(10);
        params.setLimit(5);
        Answer<List<MCGCMatchRequest>> found = new Answer<>();
        MCGCMatchRequest.search(params, found);
        MCGCMatchRequest seen = found.awaitOk().get(0);
        assertEquals(1, found.value.size());
        assertEquals(5, seen.searchParam());

        Answer<MCGCMatchRequest> confirmed = new Answer<>();
        seen.confirm(confirmed);
        // Bob's confirmation moves the request to WAITING_FOR_CONFIRM and makes him the opponent.
        assertEquals(MCGCMatchRequestStatus.WAITING_FOR_CONFIRM, confirmed.awaitOk().status());
        assertEquals(bob, seen.opponentId());
        Answer<MCGCMatchRequest> declined = new Answer<>();
        seen.decline(declined);
        // Declining sets the request back to CREATED and clears the opponent's confirmation on the
        // server.
        assertEquals(MCGCMatchRequestStatus.CREATED, declined.awaitOk().status());
        assertFalse(server.matchRequest(request.requestId()).opponentConfirmed);
        Answer<MCGCMatchRequest> again = new Answer<>();
        // Bob confirms again so that Alice has a confirmed opponent to accept.
        seen.confirm(again);
        again.awaitOk();

        login("fb-alice");
        Answer<MCGCMatchRequest> status = new Answer<>();
        request.update(status);
        // Alice sees Bob's confirmation only after update refreshes her copy.
        assertTrue(status.awaitOk().isOpponentConfirmed());
        Answer<MCGCMatchRequest> ready = new Answer<>();
        request.confirm(ready);
        assertEquals(MCGCMatchRequestStatus.READY_TO_PLAY, ready.awaitOk().status());
        // Her confirmation makes the request READY_TO_PLAY and the server assigns it a round.
        assertTrue(server.matchRequest(request.requestId()).roundId > 0);
    }

    @Test
    public void matchIsPlayedInTurnsToItsFinish() {
        long alice = login("fb-alice").getCurrentPlayerId();
        MCGCMatchRequest request = create("duel", 1);
        long bob = login("fb-bob").getCurrentPlayerId();
        Answer<List<MCGCMatchRequest>> found = new Answer<>();
        // Searching with null params finds Alice's open request.
        MCGCMatchRequest.search(null, found);
        Answer<MCGCMatchRequest> joined = new Answer<>();
        found.awaitOk().get(0).confirm(joined);
        joined.awaitOk();
        login("fb-alice");
        Answer<MCGCMatchRequest> confirmed = new Answer<>();
        request.confirm(confirmed);
        confirmed.awaitOk();

        Answer<MCGCMatch> created = new Answer<>();
        MCGCMatch.createFromRequest(request, created);
        MCGCMatch match = created.awaitOk();
        // The request's creator, Alice, is FIRST and the opponent, Bob, is SECOND.
        assertEquals(bob, match.getPlayerId(MCGCMatchParticipant.SECOND));
        assertEquals(MCGCMatchParticipant.FIRST, match.getCurrentPlayerParticipant());
        Answer<MCGCMatch> order = new Answer<>();
        // SECOND is chosen to take the first turn, which shows when Bob gets the turn after both
        // are ready.
        match.sendParticipantOrder(MCGCMatchParticipant.SECOND, order);
        assertEquals(MCGCMatchParticipant.SECOND, order.awaitOk().firstTurnParticipant());
        Answer<MCGCMatch> aliceReady = new Answer<>();
        // Alice's ready carries start data that the other side can read.
        match.sendReady(MCGCMatchTurn.createWithData("castle"), aliceReady);
        assertTrue(aliceReady.awaitOk().isParticipantReady(MCGCMatchParticipant.FIRST));

        login("fb-bob");
        Answer<List<MCGCMatch>> open = new Answer<>();
        MCGCMatch.load(MCGCMatchFilter.NOT_FINISHED, open);
        MCGCMatch bobsMatch = open.awaitOk().get(0);
        // Bob's copy of the match shows Alice's start data "castle".
        assertEquals("castle", bobsMatch.getParticipantStartData(MCGCMatchParticipant.FIRST));
        Answer<MCGCMatch> bobReady = new Answer<>();
        // Bob gets ready without start data; since both are ready, the turn passes to SECOND as
        // ordered.
        bobsMatch.sendReady(null, bobReady);
        assertEquals(MCGCMatchParticipant.SECOND, bobReady.awaitOk().currentTurnParticipant());
        Answer<MCGCMatch> bobTurn = new Answer<>();
        bobsMatch.sendTurn(MCGCMatchTurn.createWithData("attack"), bobTurn);
        // After Bob's turn the match waits for the first player.
        assertEquals(MCGCMatchStatus.FIRST_PLAYER_TURN, bobTurn.awaitOk().status());

        login("fb-alice");
        Answer<MCGCMatch> updated = new Answer<>();
        // Alice's match object is the one created before; update brings in Bob's turn.
        match.update(updated);
        assertEquals("attack", updated.awaitOk().lastTurn().data());
        Answer<MCGCMatch> aliceTurn = new Answer<>();
        match.sendTurn(MCGCMatchTurn.createWithData("defend"), aliceTurn);
        aliceTurn.awaitOk();
        Answer<List<MCGCMatchTurn>> turns = new Answer<>();
        match.loadTurns(turns);
        assertEquals(2, turns.awaitOk().size());
        // Turns come back in play order: Bob's attack first, then Alice's defend.
        assertEquals(alice, turns.value.get(1).playerId());

        Answer<MCGCMatch> finished = new Answer<>();
        match.finish(MCGCMatchResult.SECOND_PLAYER_WIN, finished);
        assertEquals(MCGCMatchStatus.FINISHED, finished.awaitOk().status());
        assertEquals(MCGCMatchResult.SECOND_PLAYER_WIN, match.result());
        // The server stores SECOND_PLAYER_WIN as finish status 3.
        assertEquals(3, server.round(match.matchId()).finishStatus);
        Answer<List<MCGCMatch>> done = new Answer<>();
        MCGCMatch.load(MCGCMatchFilter.FINISHED, done);
        assertEquals(match.matchId(), done.awaitOk().get(0).matchId());
    }

    /**
     * Builds a request with a search key and param, creates it on the server and fails the test
     * unless it comes back CREATED; the returned object is the one sent, so its id is filled in.
     */
    static MCGCMatchRequest create(String key, long param) {
        MCGCMatchRequest request = new MCGCMatchRequest();
        request.setSearchKey(key);
        request.setSearchParam(param);
        Answer<MCGCMatchRequest> created = new Answer<>();
        request.create(created);
        assertEquals(MCGCMatchRequestStatus.CREATED, created.awaitOk().status());
        return request;
    }
}
