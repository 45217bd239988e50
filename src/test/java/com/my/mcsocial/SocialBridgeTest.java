/*
 * Drives the social layer through the static entry points that native code calls, MCSocialCpp and
 * FBAppEventsCpp. Each check reads back what reached native code through NativeCalls, which
 * records every callback by name with its arguments. Before each test the game activity is
 * started, the Facebook instance gets an account and one friend, and the call log is cleared.
 * Google Games results are posted to the main looper, so those tests idle it before awaiting.
 * NativeCalls.clear runs between steps that expect a second callback of the same name, so the
 * await sees the later record rather than the earlier one.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.my.NativeCalls;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The social layer through MCSocialCpp and FBAppEventsCpp, as the C++ side calls them. */
@RunWith(RobolectricTestRunner.class)
public class SocialBridgeTest {
    /**
     * Users shared by every test: mMe becomes the Facebook account in setUp and mFriend its only
     * friend, so friend and user lookups find id 200 and nothing else.
     */
    static final MCSUser mMe = new MCSUser("100", "Alice", "https://social.example/100.png");
    static final MCSUser mFriend = new MCSUser("200", "Bob", "https://social.example/200.png");
    /**
     * Google Games player signed in by signInGames and by the resolution step; its id g-1 is what
     * the current-user and leaderboard-page checks expect.
     */
    static final Player mPlayer = new Player("g-1", "Alice", "alice@example.com");

    /**
     * Game activity from NativeCalls.startGame; Google Games is attached to it, and the intents it
     * starts for result are inspected.
     */
    private Activity activity;

    /**
     * Clearing comes last so that callbacks from game start and account setup cannot satisfy a
     * later await.
     */
    @Before
    public void setUp() {
        // The game activity sets the social layer going: init, onCreate, and onStart when started.
        activity = NativeCalls.startGame();
        MCSFacebook.instance().setAccount(mMe);
        MCSFacebook.instance().addUser(mFriend, true);
        NativeCalls.clear();
    }

    /**
     * Idles the main looper first because Google Games delivers its results there, then waits for
     * the named callback.
     */
    static Object[] idleAndGet(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return NativeCalls.await(name);
    }

    @Test
    public void loginLogoutAndAuthInfoPerSocialId() {
        // Social id 1 is served by the MCSFacebook instance, as the wall and timeline checks in
        // later tests show; the id comes back as the first callback argument.
        MCSocialCpp.login(1);
        assertEquals(1, NativeCalls.await("onLoginSuccess")[0]);
        assertTrue(MCSocialCpp.isLoggedIn(1));
        assertEquals(1, MCSocialCpp.getAuthInfo(1).socialId());
        assertNotNull(MCSocialCpp.getAuthInfo(1).accessToken());
        MCSocialCpp.logout(1);
        assertFalse(MCSocialCpp.isLoggedIn(1));
        // After logout the auth info is gone, so getAuthInfo returns null rather than the earlier
        // token.
        assertNull(MCSocialCpp.getAuthInfo(1));

        // No Odnoklassniki account on this device: the login is cancelled.
        MCSOdnoklassniki.instance().setAccount(null);
        // With no account set, login reports onLoginError carrying the social id and an
        // MCSUserCancelException instead of a success.
        MCSocialCpp.login(3);
        Object[] error = NativeCalls.await("onLoginError");
        assertEquals(3, error[0]);
        assertTrue(error[1] instanceof MCSUserCancelException);
    }

    @Test
    public void googleGamesLoginThroughResolution() {
        // Signing out through a freshly connected client leaves no player signed in, so the first
        // login below has nothing to find.
        Games.signOut(connectedClient());
        MCSGoogleGames.instance().attachGameActivity(activity);
        // With false as the second argument no sign-in screen is started; the failure arrives as
        // onLoginError with an MCSGoogleConnectionException.
        MCSocialCpp.gamesLogin(7, false);
        assertTrue(idleAndGet("onLoginError")[1] instanceof MCSGoogleConnectionException);
        // A logout that cannot connect ends all the same: the sign-in below is seen.
        MCSocialCpp.logout(7);

        // With true the login starts the sign-in activity for result. Signing a player in and
        // passing RESULT_OK with the same request code through MCSLifecycle.onActivityResult
        // completes it, and onLoginSuccess carries id 7.
        MCSocialCpp.gamesLogin(7, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, resolution.intent.getAction());
        Games.signIn(mPlayer);
        MCSLifecycle.onActivityResult(activity, resolution.requestCode, Activity.RESULT_OK, null);
        assertEquals(7, idleAndGet("onLoginSuccess")[0]);

        // For Google Games the current user is the signed-in player, so the user id is g-1.
        MCSocialCpp.getCurrentUser(7);
        assertEquals("g-1", ((MCSUser) idleAndGet("onCurrentUserSuccess")[1]).userId());
        // Slot 0 holds the isLoggedIn answer, slot 1 marks that the token callback ran, and slot 2
        // holds the token, or the text background if the callback ran off the main looper.
        final Object[] answer = new Object[3];
        MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
            @Override
            public void onResult(boolean loggedIn) {
                answer[0] = loggedIn;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, answer[0]);

        // A player with no account name gets no token: null, on the main thread like a token.
        Games.signIn(new Player("g-2", "Bob", null));
        MCSGoogleGames.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
            @Override
            public void onResult(MCSAuthInfo authInfo) {
                answer[2] = Looper.myLooper() == Looper.getMainLooper() ? authInfo : "background";
                answer[1] = true;
            }
        });
        // Polls a condition rather than a callback name, because this answer goes to the test's
        // own callback and never reaches NativeCalls.
        NativeCalls.await(new java.util.function.BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return answer[1] != null;
            }
        });
        // Null here means both that no token was given and that the callback ran on the main
        // looper; a background delivery would leave the marker text instead.
        assertNull(answer[2]);
    }

    @Test
    public void usersAndFriends() {
        MCSocialCpp.login(1);
        MCSocialCpp.getCurrentUser(1);
        assertEquals(mMe, NativeCalls.await("onCurrentUserSuccess")[1]);
        MCSocialCpp.getFriendsIds(1);
        assertEquals(Collections.singletonList("200"), NativeCalls.await("onFriendsIdsSuccess")[1]);
        // An id that is not a known user (999) is dropped from the getUsers result rather than
        // failing the call.
        MCSocialCpp.getUsers(1, Arrays.asList("200", "999"));
        assertEquals(Collections.singletonList(mFriend), NativeCalls.await("onUsersSuccess")[1]);
        MCSocialCpp.getUser(1, "200");
        assertEquals(mFriend, NativeCalls.await("onUserSuccess")[1]);
        MCSocialCpp.getUser(1, "999");
        // getUser, by contrast, fails for an unknown id with MCSNotFoundException.
        assertTrue(NativeCalls.await("onUserError")[1] instanceof MCSNotFoundException);
    }

    @Test
    public void wallPostsAndInvites() {
        MCSocialCpp.login(1);
        // The id of the new post comes back as the second argument of onPostSuccess.
        MCSocialCpp.postOnWall(1, new MCSPost("Victory", "I won", "https://game.example", null));
        String postId = (String) NativeCalls.await("onPostSuccess")[1];
        MCSocialCpp.postOnWallDialog(1, new MCSPost("Castle", "Built", null, null));
        assertNotNull(NativeCalls.await("onPostDialogSuccess")[1]);
        // The wall's first entry carries the id that postOnWall returned, even after the dialog
        // post.
        assertEquals(postId, MCSFacebook.instance().wall().get(0).postId());

        MCSocialCpp.sendInvite(1, new MCSInvite("Join me", Arrays.asList("200", "999")));
        Object[] invite = NativeCalls.await("onInviteSuccess");
        assertNotNull(invite[1]);
        // The third argument lists only the recipients that exist as friends: of 200 and 999, just
        // 200.
        assertEquals(Collections.singletonList("200"), invite[2]);

        MCSocialCpp.logout(1);
        // After logout a post fails with MCSNotLoggedInException instead of being stored.
        MCSocialCpp.postOnWall(1, new MCSPost("Late", "post", null, null));
        assertTrue(NativeCalls.await("onPostError")[1] instanceof MCSNotLoggedInException);
    }

    @Test
    public void facebookOpenGraphTimelineGiftsAndRequests() throws Exception {
        MCSocialCpp.login(1);
        MCSocialCpp.facebookOpenGraphTimeline(new MCSOpenGraphRequest("build", "castle", null));
        // The callback's first argument is the request id of the timeline entry the Facebook
        // instance stored.
        assertEquals(MCSFacebook.instance().timeline().get(0).getRequestId(),
                NativeCalls.await("onFacebookOpenGraphSuccess")[0]);

        // Gift parameters are passed as strings; userIds names the one friend, 200.
        Map<String, String> params = new HashMap<>();
        params.put("title", "Gold");
        params.put("message", "For you");
        params.put("objectId", "gold-1");
        params.put("userIds", "200");
        MCSocialCpp.facebookOpenGraphGift(new MCSOpenGraphRequest("send", "gift", params));
        // The gift's request id comes back first and is now held by the Facebook instance.
        assertTrue(MCSFacebook.instance().hasRequest((String) NativeCalls.await("onFacebookOpenGraphGiftSuccess")[0]));

        // receiveGift returns the id of the incoming request. The gift check reports a string that
        // contains its object id, and that request is then deleted twice.
        String received = MCSFacebook.instance().receiveGift("200", "wood-1", "Wood");
        MCSocialCpp.facebookCheckOpenGraphGifts();
        assertTrue(((String) NativeCalls.await("onFacebookOpenGraphCheckGiftsSuccess")[0]).contains("wood-1"));
        MCSocialCpp.facebookDeleteRequestWithId(received);
        assertEquals(received, NativeCalls.await("onFacebookDeleteRequestSuccess")[0]);
        MCSocialCpp.facebookDeleteRequestWithId(received);
        // Deleted already: not found (-3), kept through the bridge's wrapping.
        assertEquals(-3, ((MCSocialException) NativeCalls.await("onFacebookDeleteRequestError")[0]).getCode());
    }

    @Test
    public void twitterFollowersAndFollowings() {
        // The Twitter account, one follower and one following are set before login with social id
        // 2.
        MCSTwitter.instance().setAccount(mMe);
        MCSTwitter.instance().addFollower(mFriend);
        MCSTwitter.instance().addFollowing(new MCSUser("300", "Carol", null));
        MCSocialCpp.login(2);
        MCSocialCpp.twitterGetFollowersIds();
        Object[] followers = NativeCalls.await("onTwitterIdsSuccess");
        // The first argument tells the two lists apart: true for followers here, false for
        // followings below.
        assertEquals(true, followers[0]);
        assertEquals(Collections.singletonList("200"), followers[1]);
        // Clearing lets the next await wait for the followings record instead of returning the
        // followers one.
        NativeCalls.clear();
        MCSocialCpp.twitterGetFollowingsIds();
        Object[] followings = NativeCalls.await("onTwitterIdsSuccess");
        assertEquals(false, followings[0]);
        assertEquals(Collections.singletonList("300"), followings[1]);
    }

    @Test
    public void googleGamesAchievements() {
        signInGames();
        // The achievement list below returns these in definition order: index 0 is ach-win and
        // index 1 is ach-gold.
        Games.Achievements.define("ach-win", "Winner", "Win once", false, 0, true);
        Games.Achievements.define("ach-gold", "Rich", "Collect gold", true, 10, false);
        MCSocialCpp.gamesShowAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing achievements starts an activity for result, and that happens only after the main
        // looper runs.
        assertEquals(Achievements.ACTION_SHOW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        MCSocialCpp.gamesAchievementAction(2, "ach-win", 0);
        assertEquals("ach-win", idleAndGet("onGamesAchievementActionSuccess")[1]);
        // Action 3 adds its count to the steps: 4 and then 3 give currentSteps 7.
        MCSocialCpp.gamesAchievementAction(3, "ach-gold", 4);
        MCSocialCpp.gamesAchievementAction(3, "ach-gold", 3);
        MCSocialCpp.gamesGetAchievementList(true);
        List<?> incremented = (List<?>) idleAndGet("onGamesAchievementListSuccess")[0];
        assertEquals(7, ((MCSAchievement) incremented.get(1)).currentSteps());
        NativeCalls.clear();
        // Action 4 with 10 brings ach-gold to 10 steps and a state of unlocked, and action 1
        // unlocks ach-win.
        MCSocialCpp.gamesAchievementAction(4, "ach-gold", 10);
        MCSocialCpp.gamesAchievementAction(1, "ach-win", 0);
        MCSocialCpp.gamesGetAchievementList(true);
        List<?> list = (List<?>) idleAndGet("onGamesAchievementListSuccess")[0];
        assertEquals(Achievement.STATE_UNLOCKED, ((MCSAchievement) list.get(0)).state());
        assertEquals(10, ((MCSAchievement) list.get(1)).currentSteps());
        assertEquals(Achievement.STATE_UNLOCKED, ((MCSAchievement) list.get(1)).state());
    }

    @Test
    public void googleGamesLeaderboards() {
        signInGames();
        Games.Leaderboards.define("lb-gold", "Gold", true);
        long now = System.currentTimeMillis();
        // Players P1 to P4 (ids g-11 to g-14) score 100, 200, 300 and 400.
        for (int i = 1; i <= 4; i++) {
            Games.Leaderboards.addScore("lb-gold", new Player("g-" + (10 + i), "P" + i, null), i * 100, now);
        }
        MCSocialCpp.gamesShowLeaderboard("lb-gold");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lb-gold", shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        MCSocialCpp.gamesGetLeaderboardList(false);
        assertEquals("Gold", ((MCSLeaderboard) ((List<?>) idleAndGet("onGamesLeaderboardListSuccess")[0]).get(0)).name());

        MCSocialCpp.gamesSubmitScore("lb-gold", 250);
        // The submitted score comes back as a long in the second argument.
        assertEquals(250L, idleAndGet("onGamesSubmitScoreSuccess")[1]);
        MCSocialCpp.gamesGetCurrentPlayerScore("lb-gold", Leaderboards.TIME_SPAN_DAILY, Leaderboards.COLLECTION_PUBLIC);
        // With 400 and 300 above it, the player's 250 ranks third.
        assertEquals(3, ((MCSLeaderboardScore) idleAndGet("onGamesCurrentPlayerScoreSuccess")[0]).rank());

        MCSocialCpp.gamesGetScores("lb-gold", 1, Leaderboards.TIME_SPAN_ALL_TIME, Leaderboards.COLLECTION_PUBLIC, 2, true);
        Object[] top = idleAndGet("onGamesScoreListSuccess");
        assertEquals(1, top[1]);
        // The page of two from the top starts with the best score, 400, and its fourth argument is
        // the cursor for the next page.
        assertEquals(400L, ((MCSLeaderboardScore) ((List<?>) top[2]).get(0)).rawScore());
        NativeCalls.clear();
        MCSocialCpp.gamesGetMoreScores((String) top[3], 2, Leaderboards.PAGE_DIRECTION_NEXT);
        Object[] next = idleAndGet("onGamesScoreListSuccess");
        assertEquals(1, next[1]);
        // Continuing from that cursor gives the page after 400 and 300, which begins with the
        // player's 250 under id g-1.
        assertEquals("g-1", ((MCSLeaderboardScore) ((List<?>) next[2]).get(0)).playerId());

        NativeCalls.clear();
        MCSocialCpp.gamesGetScores("lb-gold", 2, Leaderboards.TIME_SPAN_WEEKLY, Leaderboards.COLLECTION_SOCIAL, 3, false);
        List<?> centred = (List<?>) idleAndGet("onGamesScoreListSuccess")[2];
        // With false as the last argument the page does not start at the top: its first entry has
        // rank 2, one place above the player's rank 3.
        assertEquals(2, ((MCSLeaderboardScore) centred.get(0)).rank());
    }

    @Test
    public void facebookAppEventsAreLogged() {
        // Debug mode plus the APP_EVENTS logging behaviour makes the Facebook SDK write each app
        // event to the log, which the test reads back through ShadowLog.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FBAppEventsCpp.onActivityCreate(activity);
        FBAppEventsCpp.onActivityStart(activity);
        FBAppEventsCpp.purchaseCompleted();
        Map<String, Integer> numbers = Collections.singletonMap("level", 3);
        FBAppEventsCpp.customEvent("quest_done", Collections.singletonMap("quest", "dragon"), numbers);
        // A numeric value of 15.5 appears in the logged event as _valueToSum.
        FBAppEventsCpp.customEvent("gold_spent", 15.5, null, numbers);
        FBAppEventsCpp.onActivityStop(activity);
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.indexOf("fb_mobile_purchase") >= 0);
        assertTrue(logged.indexOf("\"quest\":\"dragon\"") >= 0);
        assertTrue(logged.indexOf("\"_valueToSum\":15.5") >= 0);
    }

    @Test
    public void unknownSocialWrongCursorAndUnknownAction() {
        // Social ids 5 and 6 are served by no instance here, so they report not logged in and give
        // no auth info.
        assertFalse(MCSocialCpp.isLoggedIn(5));
        assertNull(MCSocialCpp.getAuthInfo(6));
        // Neither these calls nor the unknown action 9 and the scores request below record any
        // native callback; the final names check shows that only the unknown-achievement error
        // arrived.
        MCSocialCpp.login(5);
        MCSocialCpp.gamesGetMoreScores("no-such-cursor", 10, Leaderboards.PAGE_DIRECTION_NEXT);
        MCSocialCpp.gamesGetMoreScores(null, 10, Leaderboards.PAGE_DIRECTION_NEXT);
        signInGames();
        MCSocialCpp.gamesAchievementAction(9, "ach-win", 0);
        MCSocialCpp.gamesGetScores("lb-gold", 7, 0, 0, 5, false);
        MCSocialCpp.gamesAchievementAction(1, "no-such-achievement", 0);
        Object[] error = idleAndGet("onGamesAchievementActionError");
        // The status code for an unknown achievement is carried by the MCSocialException in the
        // third argument.
        assertEquals(Achievements.STATUS_ACHIEVEMENT_UNKNOWN, ((MCSocialException) error[2]).getCode());
        assertEquals(Collections.singletonList("onGamesAchievementActionError"), NativeCalls.names());
    }

    /**
     * Signs mPlayer in and attaches the game activity to Google Games; the Google Games tests call
     * this before their first games call.
     */
    private void signInGames() {
        Games.signIn(mPlayer);
        MCSGoogleGames.instance().attachGameActivity(activity);
    }

    /**
     * Builds a client from MCSGoogleGames' builder, connects it and idles the main looper so the
     * connection is complete before the client is returned.
     */
    private GoogleApiClient connectedClient() {
        GoogleApiClient client = MCSGoogleGames.createApiClientBuilder(activity, null).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }
}
