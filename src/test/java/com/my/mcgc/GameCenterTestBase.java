/*
 * Gives the test classes a fresh setup for every test: it starts a GameCenterServer loaded with
 * the achievement catalogue from the app's assets and points MCGC at it through the mcgc.api.url
 * system property. It also resets the database singleton and initialises MCGC with write
 * permissions, then closes the session and stops the server after each test. Answer collects the
 * value and error of any MCGC callback, and the await helpers idle the main looper until a
 * condition holds, so tests can check asynchronous calls in order. login is how tests become a
 * player, and GAME_ID and SECRET are shared by the server and the client.
 */
package com.my.mcgc;

import static org.junit.Assert.assertNull;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import mcgcserver.GameCenterServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the game-center stand-in and initialises MCGC against it, as a game does. */
public abstract class GameCenterTestBase {
    static final int GAME_ID = 42;
    static final String SECRET = "test-secret";

    protected GameCenterServer server;

    @Before
    public void startServer() throws Exception {
        // The catalogue is read through a relative path, so tests must run from the module
        // directory.
        String catalogue = new String(Files.readAllBytes(Paths.get("src/main/assets/achievements.mcgc")),
                StandardCharsets.UTF_8);
        server = new GameCenterServer(GAME_ID, SECRET, catalogue);
        // The URL that start() returns must be set before MCGC is initialised below.
        System.setProperty("mcgc.api.url", server.start());
        // Each test starts on this test's own application files, not the previous test's database.
        java.lang.reflect.Field database = MCGCDatabase.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
        // Initialised after the URL and the database reset, so MCGC talks to this test's server
        // and opens a new database.
        MCGC.initWithWritePermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // The session is closed while the server is still running.
        closeSession();
        server.stop();
    }

    static void closeSession() {
        // There may be no current session, for example after a test has cleared it.
        if (MCGCSession.currentSession() != null) {
            MCGCSession.currentSession().close();
        }
    }

    /** Idles the main looper, where MCGC posts its callbacks, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        com.my.NativeCalls.await(condition);
    }

    /** Idles until the server holds the player's progress in each of the achievements. */
    void awaitProgress(final long playerId, final String... codes) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Holds only once every code has a server record; with no codes it holds at once.
                for (String code : codes) {
                    if (server.progress(playerId, code) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Idles until the server holds the player's score on the leaderboard. */
    void awaitScore(final String leaderboard, final long playerId) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.score(leaderboard, playerId) != null;
            }
        });
    }

    /**
     * A callback's answer: the value and the error it was given. It is handed to MCGC as whichever
     * callback a call takes.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class Answer<T> implements MCGC.ResourcesLoadedCallback, MCGCSession.AuthorizeCallback,
            MCGCPlayer.PlayerLoadedCallback, MCGCPlayer.PlayerListCallback, MCGCPlayer.ChangePlayerCallback,
            MCGCPlayer.LinkSocialCallback, MCGCAchievementProgress.LoadCallback,
            MCGCAchievementGlobalProgress.LoadCallback, MCGCSave.CommitCallback, MCGCSave.UpdateCallback,
            MCGCLeaderboard.LoadCallback, MCGCLeaderboard.ScoreListCallback, MCGCMatchRequest.RequestCallback,
            MCGCMatchRequest.ListCallback, MCGCMatch.MatchCallback, MCGCMatch.MatchTurnListCallback,
            MCGCMatch.MatchListCallback {
        // The fields are volatile so that a poll sees the values a callback wrote.
        volatile boolean done;
        volatile T value;
        volatile MCGCException error;

        // done is set last, so once a poll sees it the value and error are already in place.
        void set(Object v, MCGCException e) {
            value = (T) v;
            error = e;
            done = true;
        }

        @Override
        public void onLoaded(MCGCException e) {
            set(null, e);
        }

        @Override
        public void onLinked(MCGCException e) {
            set(null, e);
        }

        @Override
        public void onAuthorize(MCGCSession v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onLoaded(MCGCPlayer v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onChanged(MCGCPlayer v, MCGCException e) {
            set(v, e);
        }

        /** Every list that MCGC loads. */
        @Override
        public void onLoaded(List v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onLoaded(MCGCLeaderboardScoreList v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onCommitted(MCGCSave v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onUpdated(MCGCSave v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onResult(MCGCMatchRequest v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onResult(List v, MCGCException e) {
            set(v, e);
        }

        @Override
        public void onResult(MCGCMatch v, MCGCException e) {
            set(v, e);
        }

        // Returns the value even when an error came back; callers check error themselves.
        T await() {
            GameCenterTestBase.await(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return done;
                }
            });
            return value;
        }

        T awaitOk() {
            T v = await();
            // The message shows the error's text when the call failed.
            assertNull(String.valueOf(error), error);
            return v;
        }
    }

    /** Starts a session with a Facebook login of the given account, closing the previous one. */
    static MCGCSession login(String account) {
        // Closing first means the new login never runs beside an open session for another account.
        closeSession();
        MCGCAuthParams params = new MCGCAuthParams();
        params.social = MCGCSocial.FACEBOOK;
        params.socialToken = account;
        Answer<MCGCSession> answer = new Answer<>();
        MCGCSession.startWithSocial(params, answer);
        return answer.awaitOk();
    }
}
