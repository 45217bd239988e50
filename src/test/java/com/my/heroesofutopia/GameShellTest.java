/*
 * Robolectric tests that drive the game shell from outside: they start activities, call the
 * bridges' static methods, and wait through NativeCalls for what reaches native code. setUp
 * detaches any game activity and empties the call record, so each test begins with game-thread
 * work held back until it creates an AppActivity. The three static helpers either adapt
 * NativeCalls.await to conditions other than a native call or build work that logs its own run.
 */
package com.my.heroesofutopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.my.NativeCalls;
import com.my.mcgc.MCGC;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.unity3d.ads.android.UnityAds;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;
import org.cocos2dx.lua.GameStart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.advertising.MRGSAdvert;

/** The game shell, from its start, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * GameThreadHelper is a singleton that outlives each test. Without this detach, an earlier
     * test's activity would still be attached and work queued here would run at once, which
     * gameThreadWorkWaitsForTheGameActivityAndDetachDropsIt checks must not happen.
     */
    @Before
    public void setUp() {
        GameThreadHelper helper = GameThreadHelper.getInstance();
        if (helper.gameActivity() != null) {
            helper.detachGameActivity(helper.gameActivity());
        }
        NativeCalls.clear();
    }

    /** Idles until the ad agent has its user id. */
    static void awaitUserId(final Supersonic agent) {
        // Watches the agent's user id instead of a native call; NativeCalls.await idles the main
        // looper between checks so that posted work can set it.
        NativeCalls.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return agent.getUserId() != null;
            }
        });
    }

    /** Idles until the order holds that many letters. */
    static void awaitLength(final StringBuilder order, final int length) {
        NativeCalls.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Uses >= rather than ==, so extra steps still end the wait and the exact
                // assertEquals that follows is what catches them.
                return order.length() >= length;
            }
        });
    }

    /** Game-thread work that appends its step to the order. */
    static Runnable step(final StringBuilder order, final String step) {
        // Each run appends one tag, so the string records which queued work ran and in what order.
        return new Runnable() {
            @Override
            public void run() {
                order.append(step);
            }
        };
    }

    @Test
    public void launchAcceptsAgreementAndSetsTheGameGoing() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EvoApplication);
        // launch(false) declines email collection; that false must come back both in the intent
        // extra and as the native call's argument below.
        AppActivity game = GameStart.launch(false);
        assertSame(game, GameThreadHelper.getInstance().gameActivity());
        // The default of true makes this fail if the extra is absent, so it proves the extra is
        // present and false.
        assertFalse(game.getIntent().getBooleanExtra("CAN_COLLECT_EMAIL", true));
        assertEquals(false, NativeCalls.await("nativeSetCanCollectEmail")[0]);
        // AppActivity.onCreate passed FlavorConfig's game id to MCGC.
        assertEquals(FlavorConfig.MCGC_GAME_ID, MCGC.gameId());
        assertTrue(MRGService.events().contains("service " + FlavorConfig.MRGS_APP_ID));
        Supersonic agent = SupersonicFactory.getInstance();
        awaitUserId(agent);
        // The ad agent's user id has to equal the device's advertising id.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), agent.getUserId());

        // Once agreed, a later start passes no new choice.
        GdprActivity again = Robolectric.buildActivity(GdprActivity.class).setup().get();
        // -1 is DialogInterface.BUTTON_POSITIVE, so this accepts the dialog again.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next started activity is the one the agreement screen launched; it must carry no
        // CAN_COLLECT_EMAIL, so AppActivity posts no choice.
        assertFalse(shadowOf(again).getNextStartedActivity().hasExtra("CAN_COLLECT_EMAIL"));
    }

    @Test
    public void foregroundAndBackgroundReachTheGameThread() {
        // A plain Activity, resumed before any game activity exists.
        ActivityController<Activity> menu = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No game activity yet: the start waits in GameThreadHelper.
        assertFalse(NativeCalls.names().contains("nativeActivityStart"));
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // await returns as soon as the start is recorded; the counts below then check it came only
        // once.
        NativeCalls.await("nativeActivityStart");
        // Both activities pause and stop, yet the counts below allow only one start and one stop
        // to reach native code.
        menu.pause().stop();
        game.pause().stop();
        NativeCalls.await("nativeActivityStop");
        assertEquals(1, Collections.frequency(NativeCalls.names(), "nativeActivityStart"));
        assertEquals(1, Collections.frequency(NativeCalls.names(), "nativeActivityStop"));
        // The service was also told that the game activity stopped.
        assertTrue(MRGService.events().contains("onStop AppActivity"));
    }

    @Test
    public void rewardedVideoWithEachMediationAndServiceAdFirst() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        EvoSupersonicCpp.initMRGSAdvertising();
        Supersonic agent = SupersonicFactory.getInstance();
        awaitUserId(agent);
        // With skipping off and one ad filled, the first show ends rewarded and uses up the fill,
        // so a second show fails with ERROR_NO_ADS.
        agent.userSkips(false);
        agent.fill(1);
        assertTrue(EvoSupersonicCpp.isVideoAdAvailable());
        EvoSupersonicCpp.showVideoAd();
        assertEquals(true, NativeCalls.await("onVideoAdEnded")[0]);
        assertFalse(EvoSupersonicCpp.isVideoAdAvailable());
        EvoSupersonicCpp.showVideoAd();
        assertEquals(Supersonic.ERROR_NO_ADS, NativeCalls.await("onVideoAdError")[0]);

        // Switches to the other mediation, where a skipped video ends without reward.
        EvoSupersonicCpp.init(game, FlavorConfig.MEDIATION_TYPE.UNITY);
        UnityAds.userSkips(true);
        UnityAds.fill(1);
        assertTrue(EvoSupersonicCpp.isVideoAdAvailable());
        // Clears so that await does not return the earlier onVideoAdEnded(true).
        NativeCalls.clear();
        EvoSupersonicCpp.showVideoAd();
        assertEquals(false, NativeCalls.await("onVideoAdEnded")[0]);

        // The service's own ad wins while it can show, whatever the mediation has.
        MRGSAdvert.fill(1);
        EvoSupersonicCpp.loadContent();
        assertTrue(EvoSupersonicCpp.isVideoAdAvailable());
        NativeCalls.clear();
        EvoSupersonicCpp.showVideoAd();
        assertEquals(true, NativeCalls.await("onVideoAdEnded")[0]);
        assertFalse(EvoSupersonicCpp.isVideoAdAvailable());
        // Restores the flavour's mediation for what runs after.
        EvoSupersonicCpp.init(game, FlavorConfig.MEDIATION);
    }

    @Test
    public void utilities() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(UtilsCpp.networkIsReachable());
        String url = "https://game.example/news";
        // False until some activity resolves the VIEW intent for this URL.
        assertFalse(UtilsCpp.canOpenExternalURL(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        assertTrue(UtilsCpp.canOpenExternalURL(url));
        // An empty URL is refused even with a browser registered.
        assertFalse(UtilsCpp.canOpenExternalURL(""));
        UtilsCpp.openExternalURL(url);
        // Opening starts a VIEW intent from the game activity, carrying the URL as its data.
        assertEquals(Uri.parse(url), shadowOf(game).getNextStartedActivity().getData());

        assertFalse(UtilsCpp.isUnpaidBuild());
        assertTrue(UtilsCpp.isGooglePlayGamesEnabled());
        assertEquals(FlavorConfig.getStoreID(), UtilsCpp.getStoreID());
        assertEquals("7596", UtilsCpp.buildVersion());
        assertEquals(app.getString(R.string.facebook_app_id), UtilsCpp.facebookAppId());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("25001");
        assertEquals("25001", UtilsCpp.getSimOperator());

        File target = new File(app.getFilesDir(), "copy");
        // An asset folder of the host's: its files are copied, nested folders included.
        String[] names = app.getAssets().list("geoid_map");
        assertTrue(UtilsCpp.copyDir("geoid_map", target.getPath()));
        // Counts only the top level: target holds as many entries as the asset folder.
        assertEquals(names.length, target.list().length);
        java.io.InputStream readme = app.getAssets().open("geoid_map/README.md");
        // The copied file must match the asset byte for byte, read as text here.
        assertEquals(new String(readme.readAllBytes()),
                new String(Files.readAllBytes(new File(target, "README.md").toPath())));
        // A destination that cannot be made (under a file) fails the copy.
        assertFalse(UtilsCpp.copyDir("geoid_map", new File(target, "README.md/sub").getPath()));

        UtilsCpp.reloadGame();
        NativeCalls.await("reloadGameNative");
        UtilsCpp.generateTestCrash();
        NativeCalls.await("nativeCrash");
        UtilsCpp.closeApplication();
        // closeApplication finishes the game activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void localizedStringByKey() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                LocalizationCpp.localizableStringForKey("app_name"));
        // A missing key comes back wrapped in #, e.g. no_such_key gives #no_such_key#.
        assertEquals("#no_such_key#", LocalizationCpp.localizableStringForKey("no_such_key"));
    }

    @Test
    public void nativeErrorCrashesOnMainThread() {
        IllegalStateException error = new IllegalStateException("lua: attempt to index nil");
        try {
            // Must throw at once, and the crash's cause must be the very error passed in, not a
            // copy.
            JniExceptionHelper.throwException(error);
            fail("no crash");
        } catch (JniExceptionHelper.JniException crash) {
            assertSame(error, crash.getCause());
        }
    }

    @Test
    public void gameThreadWorkWaitsForTheGameActivityAndDetachDropsIt() {
        GameThreadHelper helper = GameThreadHelper.getInstance();
        StringBuilder order = new StringBuilder();
        // Three routes into the game thread, all held while no game activity exists.
        helper.execute(step(order, "a"));
        helper.getMRGSHelper().runOnNecessaryThread(step(order, "b"));
        helper.getMCSocialHelper().runOnNecessaryThread(step(order, "c"));
        assertEquals("", order.toString());
        AppActivity game = Robolectric.buildActivity(AppActivity.class).create().get();
        // Creating an AppActivity attaches it, and the held work runs in the order it was queued.
        awaitLength(order, 3);
        assertEquals("abc", order.toString());

        helper.detachGameActivity(game);
        helper.execute(step(order, "lost"));
        // Work queued after the first detach, "lost", never runs, and detaching the same activity
        // twice does not throw.
        helper.detachGameActivity(game);
        AppActivity second = Robolectric.buildActivity(AppActivity.class).create().get();
        helper.execute(step(order, "d"));
        awaitLength(order, 4);
        assertEquals("abcd", order.toString());

        // Attached before its game view exists, an activity keeps the work for the next attach.
        helper.detachGameActivity(second);
        helper.execute(step(order, "e"));
        helper.attachGameActivity(Robolectric.buildActivity(AppActivity.class).get());
        // A separate created AppActivity attaches in its onCreate and then runs e.
        Robolectric.buildActivity(AppActivity.class).create();
        awaitLength(order, 5);
        assertEquals("abcde", order.toString());
    }
}
