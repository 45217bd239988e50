package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.my.NativeCalls;
import com.my.heroesofutopia.GdprActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import mcgcserver.GameCenterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelraro.mrgservice.MRGService;

/**
 * The start: runs the game as Android would, with Robolectric as the host. EvoApplication starts,
 * GdprActivity shows its agreement, the user accepts, and AppActivity starts from the intent that
 * GdprActivity started. It prints what happened and what reached the C++ side.
 * Run it with: mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Shared by every test in the JVM. It is created once, under the class lock.
     */
    private static GameCenterServer mServer;

    /** Points MCGC at a game-center stand-in on this machine, started once. */
    public static synchronized void startGameCenter() throws Exception {
        if (mServer == null) {
            // Relative to the working directory, so this must run from the project root, as mvn
            // does.
            String catalogue = new String(Files.readAllBytes(Paths.get("src/main/assets/achievements.mcgc")),
                    StandardCharsets.UTF_8);
            mServer = new GameCenterServer(FlavorConfig.MCGC_GAME_ID, FlavorConfig.MCGC_GAME_SECRET, catalogue);
            // start() returns the server address. It is set before any activity below starts.
            System.setProperty("mcgc.api.url", mServer.start());
        }
    }

    /** Launches the game: the agreement, accepted with or without ads, then the game activity. */
    public static AppActivity launch(boolean withAds) throws Exception {
        startGameCenter();
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no agreement shown", agreement);
        // Positive accepts with ads, negative without.
        agreement.getButton(withAds ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle so the click's work runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(gdpr).getNextStartedActivity();
        assertNotNull("the agreement started nothing", intent);
        // Built from the started intent so its extras reach AppActivity.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        AppActivity game = launch(true);
        System.out.println("Agreement accepted; started " + game.getClass().getName() + " with "
                + game.getIntent().getExtras());
        // Awaited before printing, so the list below includes the start and the banner load.
        NativeCalls.await("nativeActivityStart");
        NativeCalls.await("onLoadPromoBannersDidFinished");
        System.out.println("Service SDK events: " + MRGService.events());
        System.out.println("Reached the C++ side:");
        for (String name : NativeCalls.names()) {
            Object[] args = NativeCalls.last(name);
            System.out.println("  " + name + java.util.Arrays.toString(args));
        }
    }
}
