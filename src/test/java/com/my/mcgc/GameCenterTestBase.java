package com.my.mcgc;

import static org.junit.Assert.assertNull;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        String catalogue = new String(Files.readAllBytes(Paths.get("src/main/assets/achievements.mcgc")),
                StandardCharsets.UTF_8);
        server = new GameCenterServer(GAME_ID, SECRET, catalogue);
        System.setProperty("mcgc.api.url", server.start());
        // Each test starts on this test's own application files, not the previous test's database.
        java.lang.reflect.Field database = MCGCDatabase.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
        MCGC.initWithWritePermissions(GAME_ID, SECRET, RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        closeSession();
        server.stop();
    }

    static void closeSession() {
        if (MCGCSession.currentSession() != null) {
            MCGCSession.currentSession().close();
        }
    }

    /** Idles the main looper, where MCGC posts its callbacks, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        com.my.NativeCalls.await(condition);
    }

    /** A callback's answer: the value and the error it was given. */
    static class Answer<T> {
        volatile boolean done;
        volatile T value;
        volatile MCGCException error;

        void set(T v, MCGCException e) {
            value = v;
            error = e;
            done = true;
        }

        T await() {
            GameCenterTestBase.await(() -> done);
            return value;
        }

        T awaitOk() {
            T v = await();
            assertNull(String.valueOf(error), error);
            return v;
        }
    }

    /** Starts a session with a Facebook login of the given account, closing the previous one. */
    static MCGCSession login(String account) {
        closeSession();
        MCGCAuthParams params = new MCGCAuthParams();
        params.social = MCGCSocial.FACEBOOK;
        params.socialToken = account;
        Answer<MCGCSession> answer = new Answer<>();
        MCGCSession.startWithSocial(params, answer::set);
        return answer.awaitOk();
    }
}
