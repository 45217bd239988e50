/*
 * Connects native game code to the MRGS service library. Static entry points forward requests for
 * billing, local pushes, adverts, analytics, the support dialog and user slots, and most of them
 * run on the Android main thread through invokeUiThreadIfNeeded. Library results come back through
 * delegate objects. These turn the data into JSON strings or wrapper items and call the native
 * callbacks through threadHelper, which runs callbacks inline until serviceInit installs the
 * game's helper. Activity start and stop events that arrive before initialization finishes are
 * held in a lifecycle buffer. They are replayed once serviceInit completes, which needs the game
 * activity to exist.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.my.heroesofutopia.EvoSupersonicCpp;
import com.my.heroesofutopia.GameThreadHelper;
import com.my.heroesofutopia.UtilsCpp;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.FlavorConfig;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;

public class MRGServiceCpp {
    private static final String LOG_TAG = "[JAVA] MRGSCpp.log";

    /**
     * Interface for helping call callbacks on the thread the game side needs.
     * serviceInit replaces the default implementation with the game's helper.
     */
    public interface ThreadHelper {
        void runOnNecessaryThread(Runnable callback);
    }

    /**
     * Shared by every delegate in this class to deliver native callbacks. It is reassigned in
     * serviceInit, so callbacks fired before that run on whatever thread the library used.
     */
    public static ThreadHelper threadHelper;

    /**
     * Set only at the end of the serviceInit sequence, on the main thread. onStart and onStop read
     * it to choose between forwarding to the service and buffering.
     */
    private static boolean mIsInitialized = false;

    private static final MRGSLifecycleBuffer mLifecycleBuffer = new MRGSLifecycleBuffer();

    static {
        // Buffering is on from class load, so lifecycle events that come before serviceInit are
        // recorded rather than lost.
        mLifecycleBuffer.enableBuffer(true);

        // The default helper runs the callback at once on the calling thread.
        threadHelper = new ThreadHelper() {
            @Override
            public void runOnNecessaryThread(Runnable callback) {
                callback.run();
            }
        };
    }

    /**
     * Wraps a purchase item for the native product-list callback. It copies the base fields and
     * adds a numeric price and a currency code, both read from the item's dictionary.
     */
    public static class MRGSPurchaseItemCpp extends MRGSPurchaseItem {
        private double priceValue;
        private String currencyCode;

        public MRGSPurchaseItemCpp(MRGSPurchaseItem item) {
            this.sku = item.sku;
            this.price = item.price;
            this.title = item.title;
            this.type = item.type;
            this.description = item.description;
            this.dictionary = item.dictionary;
            this.transactionId = item.transactionId;
            this.resultCode = item.resultCode;

            Object priceMicros = item.dictionary != null ? item.dictionary.get("price_amount_micros") : null;
            // The micros value is divided by one million, so "1990000" becomes 1.99. A missing
            // dictionary or key gives 0, and a non-numeric value makes parseDouble throw
            // NumberFormatException.
            this.priceValue = priceMicros != null ? Double.parseDouble(priceMicros.toString()) / 1000000 : 0;

            Object currency = item.dictionary != null ? item.dictionary.get("price_currency_code") : null;
            // A missing dictionary or currency key gives an empty string, never null.
            this.currencyCode = currency != null ? currency.toString() : "";
        }
    }

    /**
     * Receives server data and promo banners from the service and passes them to native code as
     * JSON strings.
     */
    private static MRGSServerData.MRGSServerDataDelegate mServerDataDelegate = new MRGSServerData.MRGSServerDataDelegate() {
        public void loadServerDataDidFinished(MRGSMap serverData) {
            Log.v(LOG_TAG, "loadServerDataDidFinished");
            // Serialization happens before the hop, so the Runnable only carries the finished
            // string and not the map.
            final String serverDataJson = MRGSJson.stringWithMap(serverData);

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoadServerDataDidFinished(serverDataJson);
                }
            });
        }

        @Override
        public void loadPromoBannersDidFinished(MRGSMap promoBanners) {
            Log.v(LOG_TAG, "loadPromoBannersDidFinished");
            final String promoBannersDataJson = MRGSJson.stringWithMap(promoBanners);

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoadPromoBannersDidFinished(promoBannersDataJson);
                }
            });
        }

    };

    private static MRGSBillingDelegate mBillingDelegate = new MRGSBillingDelegate() {

        @Override
        public void loadProductsDidFinished(MRGSBilling mrgsBilling,
                                            ArrayList<MRGSPurchaseItem> purchaseItems) {
            // A null list from the library is replaced by an empty one, so native code always
            // receives a list.
            final ArrayList<MRGSPurchaseItem> mrgsPurchaseItems = purchaseItems != null ? purchaseItems : new ArrayList<MRGSPurchaseItem>();

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // Wrapping happens inside the Runnable, on the thread threadHelper chooses,
                    // and the original item order is kept.
                    ArrayList<MRGSPurchaseItemCpp> items = new ArrayList<MRGSPurchaseItemCpp>(mrgsPurchaseItems.size());
                    for(MRGSPurchaseItem item : mrgsPurchaseItems) {
                        items.add(new MRGSPurchaseItemCpp(item));
                    }

                    onLoadProductsDidFinished(items);
                }
            });
        }

        @Override
        public void purchaseComplete(MRGSBilling mrgsBilling,
                                     final MRGSPurchaseItem item, final String answer) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // Native code gets the sku and transactionId. closePayment later rebuilds an
                    // item from exactly these two values.
                    onPurchaseComplete(item.sku, item.transactionId, answer);
                }
            });
        }

        @Override
        public void purchaseFail(MRGSBilling mrgsBilling, final MRGSPurchaseItem item,
                                 final String answer) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // A null item is reported with a null sku instead of being skipped.
                    onPurchaseFail((item != null ? item.sku : null), answer);
                }
            });
        }
    };

    /**
     * Type codes shared with native code by the adman* methods and the advert delegates. A type
     * that matches neither case falls through each switch without doing anything.
     */
    private static final int ADMAN_SHOWCASE = 1;
    private static final int ADMAN_FULLSCREEN_BANNER = 2;

    /**
     * Native callbacks. The delegates in this class call them only through
     * threadHelper.runOnNecessaryThread.
     */
    private static native void onLoadServerDataDidFinished(String serverDataJson);
    private static native void onLoadPromoBannersDidFinished(String promoBannersDataJson);
    private static native void onLoadProductsDidFinished(List<MRGSPurchaseItemCpp> purchaseItems);
    private static native void onPurchaseComplete(String sku, String transactionId, String answer);
    private static native void onPurchaseFail(String sku, String answer);
    private static native void onAdmanLoadComplete(int type, boolean notification);
    private static native void onAdmanViewComplete(int type);
    private static native void onAdmanNoAd(int type);

    private static native void onReceivedNotification(int notificationId, String title,
            String message, boolean isLocal);
    private static native void onClickOnNotification(int notificationId, String title,
            String message, boolean isLocal);

    private static native void onMyComSupportError(String error);
    private static native void onMyComSupportClose();
    private static native void onMyComSupportTicketResponse(boolean hasNotifications);

    /**
     * Guarded only by mIsInitialized, which is set inside the posted Runnable. If the game
     * activity is null, nothing is initialized and the flag stays false, so a later call tries
     * again.
     */
    public static void serviceInit() {
        if (!mIsInitialized) {
            invokeUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    // The game's helper is installed before any delegate is registered with the
                    // library, so every later callback goes through it.
                    threadHelper = GameThreadHelper.getInstance().getMRGSHelper();

                    if (GameThreadHelper.getInstance().gameActivity() != null) {
                        MRGSDevice.useOldUDIDMethod();

                        init(GameThreadHelper.getInstance().gameActivity(), FlavorConfig.MRGS_APP_ID,
                                FlavorConfig.MRGS_SECRET_KEY, FlavorConfig.MRGS_OPTIONS,
                                FlavorConfig.MRGS_SDK_OPTIONS);
                        initPush();
                        initLocalPush();
                        initMyComSupport();

                        // Created only after init, because it comes from the service instance that
                        // init sets up. Its delegates report fullscreen load and view events.
                        mrgsAdvertising = MRGService.instance().createMRGSAdvertising(false);
                        mrgsAdvertising.setLoadDelegate(mrgsAdvertisingLoadDelegate);
                        mrgsAdvertising.setShowDelegate(mrgsAdvertisingShowDelegate);

                        EvoSupersonicCpp.initMRGSAdvertising();
                        // Uploads a Lua error log left on disk, if there is one, now that the
                        // service exists.
                        sendLuaErrorToMrgs(GameThreadHelper.getInstance().gameActivity());

                        // The buffer is disabled and the flag set before the replay. This way
                        // onStart and onStop go straight to the service instead of buffering the
                        // events again.
                        mLifecycleBuffer.enableBuffer(false);
                        mIsInitialized = true;

                        // Events are replayed in the order they were recorded. Each replayed
                        // ON_START also creates an advertising instance for its activity.
                        for (MRGSLifecycleBuffer.Event event : mLifecycleBuffer.getBufferedEvents()) {
                            switch (event.type) {
                            case ON_START:
                                onStart(event.activity);
                                break;
                            case ON_STOP:
                                onStop(event.activity);
                                break;
                            }
                        }

                        // Cleared so these events are not replayed again and the buffer stops
                        // holding the activity references.
                        mLifecycleBuffer.clearBuffer();
                    }
                }
            });
        }
    }

    /**
     * Three-argument form. It always registers the billing delegate, while the five-argument form
     * skips it for unpaid builds.
     */
    private static void init(Context appContext, String application, String secretKey) {
        MRGService.service(appContext, mServerDataDelegate, application, secretKey);
        MRGSBilling.instance().setDelegate(mBillingDelegate);
    }

    /**
     * Returns null when the file does not exist or reading fails. Otherwise it returns the text
     * with every line ending in "\n", so lines "a" and "b" give "a\nb\n".
     */
    private static String getLogContent(Context context, String fileName) {
        String result = null;

        if (!context.getFileStreamPath(fileName).exists()) {
            return result;
        }

        try {
            BufferedReader rdr = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            StringBuilder fileContent = new StringBuilder();

            String line;
            while ((line = rdr.readLine()) != null) {
                fileContent.append(line).append("\n");
            }

            rdr.close();
            result = fileContent.toString();
        }
        catch (IOException ex) {
            Log.e("HOU", "Cannot read file '" + fileName + "'", ex);
        }

        return result;
    }

    /**
     * The log is sent once and then deleted so it is not reported again on the next start. If the
     * content is null or empty, the file is left untouched.
     */
    private static void sendLuaErrorToMrgs(Context context) {
        String lua_error = getLogContent(context, "lua_error.log");

        if (!TextUtils.isEmpty(lua_error)) {
            Log.d("EVO", "sendLuaErrorToMrgs");
            MRGService.sendHandleException(lua_error, "LuaException");
            context.getFileStreamPath("lua_error.log").delete();
        }
    }

    /**
     * Before init the event is only recorded for the replay in serviceInit. After init it goes to
     * the service and a new advertising instance is created for this activity.
     */
    public static void onStart(Activity activity) {
        if (mIsInitialized) {
                MRGService.instance().onStart(activity);
                createAdvertising(activity);
        } else {
            mLifecycleBuffer.onStart(activity);
        }
    }

    /**
     * Same split as onStart: recorded before init, forwarded to the service afterwards.
     */
    public static void onStop(Activity activity) {
        if (mIsInitialized) {
                MRGService.instance().onStop(activity);
        } else {
            mLifecycleBuffer.onStop(activity);
        }
    }

    /**
     * Starts the service with both option bundles. In unpaid builds no billing delegate is set, so
     * no product or purchase callbacks reach native code.
     */
    private static void init(Context appContext, String application, String secretKey,
                            Bundle MRGSBundle, Bundle SDKBundle) {
        MRGService.service(appContext, mServerDataDelegate, application, secretKey, MRGSBundle,
                SDKBundle);

        if (!UtilsCpp.isUnpaidBuild()) {
            MRGSBilling.instance().setDelegate(mBillingDelegate);
        }
    }

    /**
     * Remote pushes and local pushes both report to the same PushDelegate singleton.
     */
    private static void initPush() {
        MRGService.instance().initPush(PushDelegate.instance());
    }

    private static void initLocalPush() {
        MRGSLocalPushService.setDelegate(PushDelegate.instance());
    }

    private static void initMyComSupport() {
        // Ticket-check results from checkMyComSupportTickets reach native code through this
        // listener.
        MRGSMyComSupport.setTicketListener(new MyComSupportTicketListener());
    }

    /**
     * Does nothing in unpaid builds. Otherwise the results arrive later through
     * mBillingDelegate.loadProductsDidFinished.
     */
    public static void getProductsInfo(final ArrayList<String> skuList) {
        Log.v(LOG_TAG, String.format("getProductsInfo(%s)", skuList));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (!UtilsCpp.isUnpaidBuild()) {
                    MRGSBilling.instance().getProductsInfo(skuList);
                }
            }
        });
    }

    /**
     * The outcome arrives asynchronously through purchaseComplete or purchaseFail on
     * mBillingDelegate.
     */
    public static void buyItem(final String sku) {
        Log.v(LOG_TAG, String.format("buyItem(%s)", sku));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().buyItem(sku);
            }
        });
    }

    public static void restoreTransaction() {
        Log.v(LOG_TAG, "restoreTransaction()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().restoreTransaction();
            }
        });
    }

    /**
     * Runs on the caller's thread. The item passed to the library has only the sku and
     * transactionId set.
     */
    public static void closePayment(String sku, String transactionId) {
        Log.v(LOG_TAG, String.format("closePayment(%s, %s)", sku, transactionId));
        MRGSPurchaseItem item = new MRGSPurchaseItem();
        item.sku = sku;
        item.transactionId = transactionId;
        MRGSBilling.instance().closePayment(item);
    }

    public static void addSamsungProductPrice(String groupId, String itemId, double priceInUSD) {
        Log.v(LOG_TAG, String.format("addSamsungProductPrice(%s, %s, %f)", groupId, itemId,
                priceInUSD));
        MRGSSamsungPrice.instance().addProductPrice(groupId, itemId, priceInUSD);
    }

    public static void addLocalPush(MRGSPushNotification notification) {
        // getJson is called only to build the log text, so notification must not be null.
        Log.v(LOG_TAG, String.format("addLocalPush(%s)", notification.getJson()));
        MRGSLocalPushService.addLocalPush(notification);
    }

    public static void removeLocalPush(int id) {
        Log.v(LOG_TAG, String.format("removeLocalPush(%d)", id));
        MRGSLocalPushService.removeLocalPush(id);
    }

    public static MRGSPushNotification getLocalPush(int id) {
        Log.v(LOG_TAG, String.format("getLocalPush(%d)", id));
        return MRGSLocalPushService.getLocalPush(id);
    }

    /**
     * Copies the library list into a typed list in the same order. An element that is not an
     * MRGSPushNotification makes the cast throw ClassCastException.
     */
    public static List<MRGSPushNotification> getAllLocalPushes() {
        Log.v(LOG_TAG, "getAllLocalPushes()");

        MRGSList mrgsList = MRGSLocalPushService.getAllLocalPushes();
        List<MRGSPushNotification> result = new ArrayList<MRGSPushNotification>(mrgsList.size());
        for (int i = 0; i < mrgsList.size(); ++i) {
            result.add((MRGSPushNotification) mrgsList.get(i));
        }

        return result;
    }

    /**
     * The showcase loads through the shared MRGSAdvertising instance and reports to AdmanDelegate.
     * The fullscreen banner loads through mrgsAdvertising and reports to
     * mrgsAdvertisingLoadDelegate.
     */
    public static void admanLoadData(final int type) {
        Log.v(LOG_TAG, String.format("admanLoadData(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                case ADMAN_SHOWCASE:
                    MRGServiceCpp.getAdvertising().loadShowcase(AdmanDelegate.instance());
                    break;
                case ADMAN_FULLSCREEN_BANNER:
                    // mrgsAdvertising is null until serviceInit has completed with an activity.
                    mrgsAdvertising.loadContent();
                    break;
                }
                // Runs for every type value, including ones that match neither case.
                EvoSupersonicCpp.loadContent();
            }
        });
    }

    public static void admanOpen(final int type) {
        Log.v(LOG_TAG, String.format("admanOpen(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The fullscreen type is shown through mrgsAdvertising, and the showcase through
                // the MRGSAdvertising instance.
                switch (type) {
                case ADMAN_SHOWCASE:
                    MRGServiceCpp.getAdvertising().openShowcase();
                    break;
                case ADMAN_FULLSCREEN_BANNER:
                    mrgsAdvertising.showContent(1);
                    break;
                }
            }
        });
    }

    public static void admanClose(final int type) {
        Log.v(LOG_TAG, String.format("admanClose(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                    // Both types close through the MRGSAdvertising instance from getAdvertising.
                    switch (type) {
                    case ADMAN_SHOWCASE:
                        MRGServiceCpp.getAdvertising().closeShowcase();
                        break;
                    case ADMAN_FULLSCREEN_BANNER:
                        MRGServiceCpp.getAdvertising().closeFullscreen();
                        break;
                    }
            }
        });
    }

    public static void admanRelease(final int type) {
        Log.v(LOG_TAG, String.format("admanRelease(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Both types are released through the MRGSAdvertising instance from
                // getAdvertising, in the same way as admanClose.
                switch (type) {
                case ADMAN_SHOWCASE:
                    MRGServiceCpp.getAdvertising().releaseShowcase();
                    break;
                case ADMAN_FULLSCREEN_BANNER:
                    MRGServiceCpp.getAdvertising().releaseFullscreen();
                    break;
                }
            }
        });
    }

    public static void admanSetTitle(final String title) {
        Log.v(LOG_TAG, "admanSetTitle()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Sets the showcase title on the current MRGSAdvertising instance, or on a new one
                // if getAdvertising has to create it.
                MRGServiceCpp.getAdvertising().setShowcaseTitle(title);
            }
        });
    }

    /**
     * The analytics methods below call the service directly on the caller's thread, with no
     * main-thread hop.
     */
    public static void flurryEvent(String eventID) {
        Log.v(LOG_TAG, String.format("flurryEvent('%s')", eventID));
        MRGService.instance().flurryEvent(eventID);
    }

    public static void flurryEvent(String eventID, Map<String, String> params) {
        Log.v(LOG_TAG, String.format("flurryEvent('%s', %s)", eventID, params));
        MRGService.instance().flurryEvent(eventID, params);
    }

    public static void flurryEventStart(String eventID, Map<String, String> params) {
        Log.v(LOG_TAG, String.format("flurryEventStart('%s', %s)", eventID, params));
        MRGService.instance().flurryEventStart(eventID, params);
    }

    public static void flurryEventStop(String eventID, Map<String, String> params) {
        Log.v(LOG_TAG, String.format("flurryEventStop('%s', %s)", eventID, params));
        MRGService.instance().flurryEventStop(eventID, params);
    }

    public static void sendGAEvent(String category, String action, String label, long value) {
        Log.v(LOG_TAG, String.format("sendGAEvent('%s', '%s', '%s', %d)", category, action, label, value));

        MRGService.instance().sendGAEvent(category, action, label, value);
    }

    public static void sendGAScreen(String screenName) {
        Log.v(LOG_TAG, String.format("sendGAScreen('%s')", screenName));

        MRGService.instance().sendGAScreen(screenName);
    }

    public static void sendGASocEvent(String network, String action, String actionTarget) {
        Log.v(LOG_TAG, String.format("sendGASocEvent('%s', '%s', '%s')", network, action, actionTarget));

        MRGService.instance().sendGASocEvent(network, action, actionTarget);
    }

    public static void sendGATimings(String category, long intervalInMilliseconds, String name, String label) {
        Log.v(LOG_TAG, String.format("sendGATimings('%s', %d, '%s', '%s'", category, intervalInMilliseconds, name, label));

        MRGService.instance().sendGATimings(category, intervalInMilliseconds, name, label);
    }

    public static void sendAFEvent(String eventName, String eventValue) {
        Log.v(LOG_TAG, String.format("sendAFEvent('%s', '%s')", eventName, eventValue));
        MRGService.instance().sendAFEvent(eventName, eventValue);
    }

    public static void sendHandleException(String exception, String reason) {
        // A null or empty reason picks the one-argument overload. Any other reason is passed along
        // with the exception.
        if (reason == null || reason.length() == 0) {
            Log.v(LOG_TAG, String.format("sendHandleException('%s')", exception));
            MRGService.sendHandleException(exception);
        }
        else {
            Log.v(LOG_TAG, String.format("sendHandleException('%s', '%s')", exception, reason));
            MRGService.sendHandleException(exception, reason);
        }
    }

    public static void markUserAsCheater(int want, int have, String whom) {
        // A null or empty whom picks the two-argument overload, so the library never receives an
        // empty name.
        if (whom == null || whom.length() == 0) {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d)", want, have));
            MRGService.markUserAsCheater(want, have);
        }
        else {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d, '%s')", want, have, whom));
            MRGService.markUserAsCheater(want, have, whom);
        }
    }

    public static void openMyComSupport(final String token) {
        Log.v(LOG_TAG, "openMyComSupport");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The dialog is attached to the activity the service reports as current. Its
                // listener sends errors and close events to native code.
                Activity activity = MRGService.instance().getCurrentActivity();
                MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, token, false);

                dialog.setListener(new MyComSupportListener());
                dialog.setFullscreen(true);
                dialog.show();
            }
        });
    }

    public static void openMyComSupport(final String token, final String title, final String description) {
        Log.v(LOG_TAG, "openMyComSupport");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                Activity activity = MRGService.instance().getCurrentActivity();
                MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, token, false);

                dialog.setListener(new MyComSupportListener());
                dialog.setFullscreen(true);
                // Same as the token-only form, but the dialog's category and text are filled in
                // first.
                dialog.setCategory(title);
                dialog.setText(description);
                dialog.show();
            }
        });
    }

    public static void checkMyComSupportTickets(int seconds) {
        Log.v(LOG_TAG, String.format("checkMyComSupportTickets(%d)", seconds));
        // Seconds are converted to milliseconds, so 30 becomes 30000. The result arrives through
        // MyComSupportTicketListener.
        MRGSMyComSupport.checkTicketsWithDelay(MRGService.getAppContext(), seconds * 1000);
    }

    public static boolean isAuthorized() {
        Log.v(LOG_TAG, "isAuthorized");

        String userId = MRGSUsers.instance().getCurrentUserId();
        // Authorized means the current user id is neither null nor empty.
        return userId != null && userId.length() > 0;
    }

    /**
     * Returns the userId of the first map entry whose "slot" parses to 1, the slot used by
     * registerNewUser and removeCurrentUser. Returns null if there is no such entry.
     */
    public static String getLastAuthorizedUserId() {
        Log.v(LOG_TAG, "getAuthorizedUserId");

        String result = null;
        MRGSList users = MRGSUsers.instance().getAllUsers();
        for (Object user_obj : users) {
            // Entries that are not maps are skipped instead of causing a cast failure.
            if (!(user_obj instanceof MRGSMap)) {
                continue;
            }

            MRGSMap user = (MRGSMap) user_obj;
            if (user.objectForKey("slot") != null &&
                    Integer.parseInt(user.objectForKey("slot").toString()) == 1)
            {
                result = user.objectForKey("userId").toString();
                break;
            }
        }

        return result;
    }

    public static void registerNewUser(String userId) {
        Log.v(LOG_TAG, String.format("registerNewUser('%s')", userId));

        // Always registers into slot 1, which getLastAuthorizedUserId later searches.
        MRGSUsers.instance().registerNewUser(userId, 1);
    }

    public static void removeCurrentUser() {
        Log.v(LOG_TAG, "removeCurrentUser");

        // Removes whatever user is in slot 1.
        MRGSUsers.instance().removeUser(1);
    }

    public static void authUser(final String userId) {
        Log.v(LOG_TAG, String.format("authUser('%s')", userId));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSUsers.instance().authorizationUserWithId(userId);
            }
        });
    }

    /**
     * On the main thread the Runnable runs synchronously. From any other thread it is posted and
     * runs later, so callers return before the work is done.
     */
    private static void invokeUiThreadIfNeeded(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        }
        else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A lazily created singleton, shared by remote and local pushes. The synchronized factory
     * makes sure only one instance is created across threads.
     */
    private static class PushDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate {
        private static PushDelegate mInstance;

        static synchronized PushDelegate instance()
        {
            if (mInstance == null) {
                mInstance = new PushDelegate();
            }
            return mInstance;
        }

        @Override
        public void receivedNotification(final int notificationId, final String title,
                                         final String message, final boolean isLocal) {
            // isLocal is logged as "local" or "server". The same flag is passed to native code
            // unchanged.
            Log.v(LOG_TAG, String.format("PushDelegate.receivedNotification(%d, '%s', '%s', %s)",
                    notificationId, title, message, isLocal ? "local" : "server"));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onReceivedNotification(notificationId, title, message, isLocal);
                }
            });
        }

        @Override
        public void clickOnNotification(final int notificationId, final String title,
                                        final String message, final boolean isLocal) {
            Log.v(LOG_TAG, String.format("PushDelegate.clickOnNotification(%d, '%s', '%s', %s)",
                    notificationId, title, message, isLocal ? "local" : "server"));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onClickOnNotification(notificationId, title, message, isLocal);
                }
            });
        }
    }

    /**
     * Set in serviceInit and used only for the fullscreen type.
     */
    private static MRGSAdvert mrgsAdvertising;

    /**
     * A successful load is reported as the fullscreen type with notification false.
     */
    private static final MRGSAdvert.LoadDelegate mrgsAdvertisingLoadDelegate = new MRGSAdvert.LoadDelegate() {
        @Override
        public void onAdvertisingLoaded() {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanLoadComplete(ADMAN_FULLSCREEN_BANNER, false);
                }
            });
        }

        @Override
        public void onAdvertisingLoadingError() {

        }
    };

    private static final MRGSAdvert.ShowDelegate mrgsAdvertisingShowDelegate = new MRGSAdvert.ShowDelegate() {
        // The skipped flag is not forwarded, so finished and skipped views both report a view
        // completion.
        @Override
        public void onAdvertisingFinished(boolean skipped) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanViewComplete(ADMAN_FULLSCREEN_BANNER);
                }
            });
        }
    };

    /**
     * Handles showcase loads requested in admanLoadData. Each callback maps FULLSCREEN to
     * ADMAN_FULLSCREEN_BANNER and every other advertising type to ADMAN_SHOWCASE before calling
     * native code.
     */
    private static class AdmanDelegate implements MRGSAdvertising.LoadDelegate {
        private static AdmanDelegate mInstance;

        static synchronized AdmanDelegate instance()
        {
            if (mInstance == null) {
                mInstance = new AdmanDelegate();
            }
            return mInstance;
        }

        @Override
        public void onLoadComplete(MRGSAdvertising.AdvertisingType advertisingType,
                final boolean notification, List<NativeAppwallBanner> banners)
        {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onLoadComplete(%s, %s)",
                    advertisingType, notification));

            final int type;
            switch (advertisingType) {
            case FULLSCREEN:
                type = ADMAN_FULLSCREEN_BANNER;
                break;
            default:
                type = ADMAN_SHOWCASE;
            }

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanLoadComplete(type, notification);
                }
            });
        }

        @Override
        public void onViewComplete(MRGSAdvertising.AdvertisingType advertisingType) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onViewComplete(%s)", advertisingType));

            final int type;
            switch (advertisingType) {
            case FULLSCREEN:
                type = ADMAN_FULLSCREEN_BANNER;
                break;
            default:
                type = ADMAN_SHOWCASE;
            }

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanViewComplete(type);
                }
            });
        }

        @Override
        public void onNoAd(MRGSAdvertising.AdvertisingType advertisingType) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onNoAd(%s)", advertisingType));

            final int type;
            switch (advertisingType) {
            case FULLSCREEN:
                type = ADMAN_FULLSCREEN_BANNER;
                break;
            default:
                type = ADMAN_SHOWCASE;
            }

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanNoAd(type);
                }
            });
        }

        @Override
        public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
        }

    }

    private static class MyComSupportListener implements MRGSMyComSupportDialog.MyComListener {
        @Override
        public boolean onMyComSupportError(final Exception error) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportError(error.getMessage());
                }
            });

            // Always returns true to the dialog after queueing the native error callback with the
            // exception's message.
            return true;
        }

        @Override
        public void onMyComSupportClose() {
            // Tells native code that the support dialog was closed, again through threadHelper.
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportClose();
                }
            });
        }
    }

    private static class MyComSupportTicketListener implements MRGSMyComSupport.TicketListener {
        @Override
        public void onTicketResponse(final boolean hasNotifications) {
            // hasNotifications is passed to native code unchanged.
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onMyComSupportTicketResponse(hasNotifications);
                }
            });
        }
    }

    /**
     * Creates and configures an instance that hides the status bar for both showcase and
     * fullscreen. Callers reach it later through getAdvertising and getLastInstance.
     */
    public static void createAdvertising(Activity activity){
        MRGSAdvertising advert = MRGSAdvertising.createInstance(activity);
        advert.setShowcaseHideStatusBar(true);
        advert.setFullscreenHideStatusBar(true);
    }
    /**
     * Uses the most recently created instance. If there is none, it creates one for the service's
     * current activity with the same status-bar settings.
     */
    private static MRGSAdvertising getAdvertising(){
        MRGSAdvertising advert = MRGSAdvertising.getLastInstance();
        if (advert == null){
            advert = MRGSAdvertising.createInstance(MRGService.instance().getCurrentActivity());
            advert.setShowcaseHideStatusBar(true);
            advert.setFullscreenHideStatusBar(true);
        }
        return advert;
    }
}
