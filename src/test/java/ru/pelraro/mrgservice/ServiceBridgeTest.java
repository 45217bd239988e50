/*
 * Calls MRGServiceCpp the way native code does once the game activity runs. Each check reads two
 * outputs: callbacks that NativeCalls records by name, and event strings that build up in
 * MRGService.events(). Before each test the game is started and the call log is cleared. Callbacks
 * are posted to the main looper, so tests idle it, or advance its clock by a duration, before
 * awaiting. The events list keeps growing from one call to the next, so checks take its size first
 * and compare only the slice added afterwards.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.my.NativeCalls;
import com.my.heroesofutopia.GameThreadHelper;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;

/** MRGServiceCpp called as the C++ side calls it once the game activity has started. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBridgeTest {
    /**
     * Running game activity from NativeCalls.startGame.
     */
    private AppActivity game;

    /**
     * Clearing after start means only callbacks caused by the test itself can satisfy an await.
     */
    @Before
    public void startGame() {
        game = NativeCalls.startGame();
        NativeCalls.clear();
    }

    /** Idles the main looper and returns the arguments of the latest call of that name. */
    static Object[] idleAndGet(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return NativeCalls.await(name);
    }

    @Test
    public void serviceInitReplaysLifecycleSendsLuaErrorAndServerData() throws Exception {
        // As at process start: the service is not initialised and lifecycle events are buffered.
        Field initialized = MRGServiceCpp.class.getDeclaredField("mIsInitialized");
        // Private static fields are reset by reflection so that the service is uninitialised and
        // lifecycle events are buffered again.
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field buffer = MRGServiceCpp.class.getDeclaredField("mLifecycleBuffer");
        buffer.setAccessible(true);
        ((MRGSLifecycleBuffer) buffer.get(null)).enableBuffer(true);
        GameThreadHelper.getInstance().detachGameActivity(game);

        // Events added after this index are the ones this test produces.
        int before = MRGService.events().size();
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // A Lua error log in the app's private files is what init reports once the game activity
        // starts.
        try (FileOutputStream out = menu.openFileOutput("lua_error.log", Context.MODE_PRIVATE)) {
            out.write("main.lua:10: attempt to call nil\nstack".getBytes(StandardCharsets.UTF_8));
        }
        MRGServiceCpp.serviceInit();
        // serviceInit on its own adds no events; the output waits for an activity to be created.
        assertEquals(before, MRGService.events().size());

        Robolectric.buildActivity(AppActivity.class).create();
        // Creating AppActivity releases the output. The service line with the app id comes first,
        // and the Lua error, with LuaException appended as its type, is sent before the replayed
        // onStart event.
        List<String> events = MRGService.events().subList(before, MRGService.events().size());
        assertEquals("service " + FlavorConfig.MRGS_APP_ID, events.get(0));
        assertTrue(events.indexOf("sendHandleException main.lua:10: attempt to call nil\nstack\n LuaException")
                < events.indexOf("onStart Activity"));
        // The log is deleted once reported, so the same error is not sent a second time.
        assertFalse(menu.getFileStreamPath("lua_error.log").exists());

        // The server-data callback carries JSON with the app id and debug set to false.
        JSONObject serverData = new JSONObject((String) idleAndGet("onLoadServerDataDidFinished")[0]);
        assertEquals(FlavorConfig.MRGS_APP_ID, serverData.getString("appId"));
        assertFalse(serverData.getBoolean("debug"));
        // Promo-banner data arrives as JSON that includes a flurry_api_key entry.
        JSONObject banners = new JSONObject((String) NativeCalls.await("onLoadPromoBannersDidFinished")[0]);
        assertEquals("YOUR_FLURRY_API_KEY", banners.getString("flurry_api_key"));
    }

    @Test
    public void billing() throws Exception {
        MRGSPurchaseItem gold = new MRGSPurchaseItem();
        gold.sku = "gold_100";
        gold.price = "$1.99";
        gold.dictionary = new MRGSMap();
        // The price is held in micros: 1990000 / 1000000 gives the priceValue of 1.99 checked
        // below.
        gold.dictionary.put("price_amount_micros", 1990000L);
        gold.dictionary.put("price_currency_code", "USD");
        // gems has no price dictionary, so its product reports priceValue 0.0 and an empty
        // currency code.
        MRGSPurchaseItem gems = new MRGSPurchaseItem();
        gems.sku = "gems";
        MRGSBilling.instance().setCatalogue(Arrays.asList(gold, gems));

        // The unknown sku is dropped, so three requested ids give two products.
        MRGServiceCpp.getProductsInfo(new ArrayList<>(Arrays.asList("gold_100", "gems", "unknown")));
        List<?> products = (List<?>) idleAndGet("onLoadProductsDidFinished")[0];
        assertEquals(2, products.size());
        assertEquals(1.99, (Double) field(products.get(0), "priceValue"), 1e-9);
        assertEquals("USD", field(products.get(0), "currencyCode"));
        assertEquals(0.0, (Double) field(products.get(1), "priceValue"), 1e-9);
        assertEquals("", field(products.get(1), "currencyCode"));

        // Before the purchase is approved, buying fails and onPurchaseFail carries the sku.
        MRGServiceCpp.buyItem("gold_100");
        assertEquals("gold_100", idleAndGet("onPurchaseFail")[0]);
        MRGSBilling.instance().approvePurchase("gold_100");
        MRGServiceCpp.buyItem("gold_100");
        // After approval, the first argument is the sku and the second is the transaction id used
        // by restore and close.
        Object[] bought = idleAndGet("onPurchaseComplete");
        assertEquals("gold_100", bought[0]);
        // Clearing makes the next await wait for the restored purchase instead of returning this
        // record.
        NativeCalls.clear();
        MRGServiceCpp.restoreTransaction();
        // Restoring reports the open purchase again with the same transaction id.
        assertEquals(bought[1], idleAndGet("onPurchaseComplete")[1]);
        MRGServiceCpp.closePayment("gold_100", (String) bought[1]);
        // Closing the payment with its sku and transaction id leaves no open purchases.
        assertTrue(MRGSBilling.instance().openPurchases().isEmpty());

        MRGServiceCpp.addSamsungProductPrice("100000100", "gold_100", 1.99);
        // The price is stored under both string keys and read back with the same pair.
        assertEquals(1.99, MRGSSamsungPrice.instance().getProductPrice("100000100", "gold_100"), 1e-9);
    }

    @Test
    public void localPush() {
        // Unix time as the app sees it (Robolectric's clock).
        long now = org.robolectric.shadows.ShadowSystem.currentTimeMillis() / 1000;
        // The arguments are id, title, text and a fire time in Unix seconds, here 60 and 120
        // seconds from now.
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(5, "Castle", "Your castle is built", now + 60));
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(6, "Gold", "Mine is full", now + 120));
        assertEquals("Castle", MRGServiceCpp.getLocalPush(5).getTitle());
        assertEquals(2, MRGServiceCpp.getAllLocalPushes().size());
        // Removing id 6 before its time means only id 5 can fire.
        MRGServiceCpp.removeLocalPush(6);
        assertNull(MRGServiceCpp.getLocalPush(6));
        assertEquals(1, MRGServiceCpp.getAllLocalPushes().size());

        // Advancing 200 seconds passes both fire times. Only one notification arrives, carrying
        // id, title, text and true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Object[] received = NativeCalls.await("onReceivedNotification");
        assertEquals(Arrays.asList(5, "Castle", "Your castle is built", true), Arrays.asList(received));
        assertEquals(1, Collections.frequency(NativeCalls.names(), "onReceivedNotification"));
        // A click on the notification reports its id through onClickOnNotification.
        MRGSLocalPushService.click(5);
        assertEquals(5, NativeCalls.await("onClickOnNotification")[0]);
    }

    @Test
    public void adman() {
        // One banner is loaded for showcase 1, and the load-complete callback carries 1 and true.
        MRGSAdvertising.setBanners(Collections.singletonList(new NativeAppwallBanner(true)));
        MRGServiceCpp.admanLoadData(1);
        assertEquals(Arrays.asList(1, true), Arrays.asList(idleAndGet("onAdmanLoadComplete")));
        // The title is set before opening and shows on the showcase that opens.
        MRGServiceCpp.admanSetTitle("More games");
        MRGServiceCpp.admanOpen(1);
        MRGSAdvertising showcase = MRGSAdvertising.getLastInstance();
        assertEquals("More games", showcase.getShowcaseTitle());
        assertTrue(showcase.isShowcaseOpen());
        MRGServiceCpp.admanClose(1);
        assertEquals(1, idleAndGet("onAdmanViewComplete")[0]);
        MRGServiceCpp.admanRelease(1);
        // With no banners left, loading the same showcase reports onAdmanNoAd instead.
        MRGSAdvertising.setBanners(Collections.<NativeAppwallBanner>emptyList());
        MRGServiceCpp.admanLoadData(1);
        assertEquals(1, idleAndGet("onAdmanNoAd")[0]);

        NativeCalls.clear();
        // With fill(0), loading and opening showcase 2 record no load-complete callback.
        MRGSAdvert.fill(0);
        MRGServiceCpp.admanLoadData(2);
        shadowOf(Looper.getMainLooper()).idle();
        MRGServiceCpp.admanOpen(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NativeCalls.names().contains("onAdmanLoadComplete"));
        // After fill(1) loading completes, with false as the second argument.
        MRGSAdvert.fill(1);
        MRGServiceCpp.admanLoadData(2);
        assertEquals(Arrays.asList(2, false), Arrays.asList(idleAndGet("onAdmanLoadComplete")));
        MRGServiceCpp.admanOpen(2);
        MRGServiceCpp.admanClose(2);
        assertEquals(2, idleAndGet("onAdmanViewComplete")[0]);
        MRGServiceCpp.admanRelease(2);
    }

    @Test
    public void analytics() {
        // Each call below appends one event: its name, then its arguments separated by spaces,
        // with a map shown as {level=3}. An empty exception type and a null cheater tag are left
        // out, as the list shows.
        int before = MRGService.events().size();
        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        MRGServiceCpp.flurryEvent("tutorial_done");
        MRGServiceCpp.flurryEvent("quest", params);
        MRGServiceCpp.flurryEventStart("battle", params);
        MRGServiceCpp.flurryEventStop("battle", params);
        MRGServiceCpp.sendGAEvent("shop", "buy", "sword", 3);
        MRGServiceCpp.sendGAScreen("castle");
        MRGServiceCpp.sendGASocEvent("facebook", "share", "victory");
        MRGServiceCpp.sendGATimings("load", 1500, "map", "first");
        MRGServiceCpp.sendAFEvent("purchase", "1.99");
        MRGServiceCpp.sendHandleException("crash in lua", "");
        MRGServiceCpp.sendHandleException("crash in lua", "LuaException");
        MRGServiceCpp.markUserAsCheater(100, 500, null);
        MRGServiceCpp.markUserAsCheater(100, 500, "gold");
        assertEquals(Arrays.asList("flurryEvent tutorial_done", "flurryEvent quest {level=3}",
                "flurryEventStart battle {level=3}", "flurryEventStop battle {level=3}",
                "sendGAEvent shop buy sword 3", "sendGAScreen castle", "sendGASocEvent facebook share victory",
                "sendGATimings load 1500 map first", "sendAFEvent purchase 1.99",
                "sendHandleException crash in lua", "sendHandleException crash in lua LuaException",
                "markUserAsCheater 100 500", "markUserAsCheater 100 500 gold"),
                MRGService.events().subList(before, MRGService.events().size()));
    }

    @Test
    public void support() {
        // With three arguments the support dialog shows the second as its title and the third as
        // its message; dismissing it reports onMyComSupportClose.
        MRGServiceCpp.openMyComSupport("user-token", "Billing", "Lost my gold");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Billing", shadowOf(dialog).getTitle().toString());
        assertEquals("Lost my gold", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        idleAndGet("onMyComSupportClose");
        // An empty user token opens nothing and reports the error text instead.
        MRGServiceCpp.openMyComSupport("");
        assertEquals("No user token", idleAndGet("onMyComSupportError")[0]);
        MRGServiceCpp.openMyComSupport("user-token");
        // With only a token the dialog gets the title Support.
        assertEquals("Support", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        MRGServiceCpp.checkMyComSupportTickets(2);
        // The clock is advanced by as many seconds as the argument before awaiting; with no answer
        // yet the response is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(false, NativeCalls.await("onMyComSupportTicketResponse")[0]);
        // Once an answer is added, the next check reports true; clearing first keeps the earlier
        // false record from being returned.
        MRGSMyComSupport.addAnswer();
        NativeCalls.clear();
        MRGServiceCpp.checkMyComSupportTickets(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, NativeCalls.await("onMyComSupportTicketResponse")[0]);
    }

    @Test
    public void users() {
        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
        assertNull(MRGServiceCpp.getLastAuthorizedUserId());
        // Registering stores the user id as the last authorised one but does not authorise the
        // user; authUser does.
        MRGServiceCpp.registerNewUser("hero-42");
        assertEquals("hero-42", MRGServiceCpp.getLastAuthorizedUserId());
        assertFalse(MRGServiceCpp.isAuthorized());
        MRGServiceCpp.authUser("hero-42");
        assertTrue(MRGServiceCpp.isAuthorized());
        // Removing the current user clears both the authorisation and the stored id.
        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
        assertNull(MRGServiceCpp.getLastAuthorizedUserId());
    }

    /**
     * Reads a private field of a product from the product list by reflection; each product is an
     * MRGServiceCpp.MRGSPurchaseItemCpp.
     */
    private static Object field(Object item, String name) throws Exception {
        Field field = MRGServiceCpp.MRGSPurchaseItemCpp.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(item);
    }
}
