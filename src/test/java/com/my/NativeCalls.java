/*
 * Lets tests see what the app hands to native code. Under Robolectric, each shadow class takes the
 * place of a class's native static methods and appends the method name and arguments to one shared
 * list, in call order. Tests read that list through names and last, empty it with clear, and use
 * the await overloads to run posted main-looper work until a call or condition appears. startGame
 * builds a complete AppActivity so game-thread work has an activity to run on.
 */
package com.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.my.heroesofutopia.ActivityLifecycleListener;
import com.my.heroesofutopia.GameThreadHelper;
import com.my.heroesofutopia.SupersonicRewardedVideoListener;
import com.my.heroesofutopia.UtilsCpp;
import com.my.mcgc.MCGCException;
import com.my.mcgc.MCGameCenterCpp;
import com.my.mcsocial.MCSLeaderboardScore;
import com.my.mcsocial.MCSUser;
import com.my.mcsocial.MCSocialCpp;
import com.my.mcsocial.MCSocialException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * What reaches the C++ side: shadows of the classes with native methods record each call, its
 * name and arguments, in order. They are registered for all tests in robolectric.properties.
 */
public final class NativeCalls {
    /**
     * One entry per recorded call: the name at index 0, then the arguments, so each entry is one
     * longer than its argument list. Every read and write goes through a synchronized static
     * method, because this plain ArrayList is shared by whatever threads call the shadows and by
     * the test thread reading it.
     */
    private static final List<Object[]> mCalls = new ArrayList<>();

    /**
     * Static members only; it is never instantiated.
     */
    private NativeCalls() {
    }

    /**
     * Varargs box primitives, so record("onLoginSuccess", 7) stores ["onLoginSuccess", Integer 7].
     * A test must therefore compare arguments with boxed values, as assertEquals(false, ...) does
     * with a Boolean. With no arguments the entry holds only the name.
     */
    static synchronized void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        mCalls.add(call);
    }

    /**
     * Tests clear before repeating an action, so that await and last see only the new call and not
     * an earlier one of the same name.
     */
    public static synchronized void clear() {
        mCalls.clear();
    }

    /** The names of the calls so far, in order. */
    public static synchronized List<String> names() {
        // Builds a new list each time, so the caller's copy stays as it was while more calls are
        // recorded. Duplicates are kept, which lets a test count repeats with
        // Collections.frequency.
        List<String> names = new ArrayList<>();
        for (Object[] call : mCalls) {
            names.add((String) call[0]);
        }
        return names;
    }

    /** The arguments of the latest call of that name, or null. */
    public static synchronized Object[] last(String name) {
        // Scans from the newest entry back, so when a name was recorded twice the later arguments
        // win. Null means no call of that name yet, which is what the await overload polls on.
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            if (mCalls.get(i)[0].equals(name)) {
                // Drops the name: for ["onUsersError", 5, ex] it returns [5, ex], so index 0 is
                // the first argument. A call with no arguments yields an empty array, not null.
                Object[] args = new Object[mCalls.get(i).length - 1];
                System.arraycopy(mCalls.get(i), 1, args, 0, args.length);
                return args;
            }
        }
        return null;
    }

    /**
     * Starts a fresh game activity, as the game does, so that results for the C++ side run on its
     * game thread; any game activity attached before is detached first.
     */
    public static AppActivity startGame() {
        // GameThreadHelper is a singleton that survives between tests, so an activity left
        // attached earlier is detached before the new one is built.
        GameThreadHelper helper = GameThreadHelper.getInstance();
        if (helper.gameActivity() != null) {
            helper.detachGameActivity(helper.gameActivity());
        }
        // setup drives create, start, post-create, resume and visible, so both onCreate's bridge
        // set-up and onResume's work have run when it returns.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work those lifecycle callbacks posted to the main looper before the activity is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Idles the main looper until a call of that name arrives; returns its arguments. */
    public static Object[] await(final String name) {
        // Polls last rather than counting new calls, so a call recorded before the wait began ends
        // it at once; clear first when a fresh call is wanted.
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return last(name) != null;
            }
        });
        // Reads again after the wait, returning the arguments of the newest call of that name.
        return last(name);
    }

    /**
     * Idles the main looper, where results are posted, until the condition holds; gives up after
     * about 15 s of real time (Robolectric's clock stands still while a test waits).
     */
    public static void await(BooleanSupplier condition) {
        // The condition is tested before any idling, so one that already holds returns without
        // running the looper.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            // 750 tries, each with a 20 ms sleep, make the roughly 15 s limit; on failure the
            // message lists every call name recorded so far.
            assertTrue("timed out; native calls: " + names(), tries < 750);
            // Runs whatever other threads posted to the main looper during the last sleep; the
            // real-time sleep is what gives that work time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Implements(MCGameCenterCpp.class)
    public static class ShadowMCGameCenterCpp {
        @Implementation
        protected static void onSessionAuthorized(MCGCException ex, int callbackId) {
            record("onSessionAuthorized", ex, callbackId);
        }

        @Implementation
        protected static void onSaveCommitted(MCGameCenterCpp.SaveCpp save, MCGCException ex, int callbackId) {
            record("onSaveCommitted", save, ex, callbackId);
        }

        @Implementation
        protected static void onSaveForceCommitted(MCGameCenterCpp.SaveCpp save, MCGCException ex, int callbackId) {
            record("onSaveForceCommitted", save, ex, callbackId);
        }

        @Implementation
        protected static void onSaveUpdated(MCGameCenterCpp.SaveCpp save, MCGCException ex, int callbackId) {
            record("onSaveUpdated", save, ex, callbackId);
        }

        @Implementation
        protected static void onAchievementGlobalProgress(List progress, MCGCException ex) {
            record("onAchievementGlobalProgress", progress, ex);
        }
    }

    /**
     * Shadows the native callbacks of MCSocialCpp, keeping argument order. For the calls that
     * carry an int id first, last(name)[0] is that id; calls without one start with their own
     * first parameter instead.
     */
    @Implements(MCSocialCpp.class)
    public static class ShadowMCSocialCpp {
        @Implementation
        protected static void onGamesScoreListSuccess(String leaderboardId, int type, List scores, String cursor) {
            record("onGamesScoreListSuccess", leaderboardId, type, scores, cursor);
        }

        @Implementation
        protected static void onGamesScoreListError(String leaderboardId, int type, MCSocialException ex) {
            record("onGamesScoreListError", leaderboardId, type, ex);
        }

        /**
         * The long score is recorded as a Long, so an assertion needs a long value, e.g. 100L, to
         * compare equal.
         */
        @Implementation
        protected static void onGamesSubmitScoreSuccess(String leaderboardId, long value) {
            record("onGamesSubmitScoreSuccess", leaderboardId, value);
        }

        @Implementation
        protected static void onGamesSubmitScoreError(String leaderboardId, long value, MCSocialException ex) {
            record("onGamesSubmitScoreError", leaderboardId, value, ex);
        }

        @Implementation
        protected static void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score) {
            record("onGamesCurrentPlayerScoreSuccess", score);
        }

        @Implementation
        protected static void onGamesCurrentPlayerScoreError(MCSocialException ex) {
            record("onGamesCurrentPlayerScoreError", ex);
        }

        @Implementation
        protected static void onGamesLeaderboardListSuccess(List mcsLeaderboards) {
            record("onGamesLeaderboardListSuccess", mcsLeaderboards);
        }

        @Implementation
        protected static void onGamesLeaderboardListError(MCSocialException ex) {
            record("onGamesLeaderboardListError", ex);
        }

        @Implementation
        protected static void onGamesAchievementActionSuccess(int action, String achievementId) {
            record("onGamesAchievementActionSuccess", action, achievementId);
        }

        @Implementation
        protected static void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex) {
            record("onGamesAchievementActionError", action, achievementId, ex);
        }

        @Implementation
        protected static void onGamesAchievementListSuccess(List achievements) {
            record("onGamesAchievementListSuccess", achievements);
        }

        @Implementation
        protected static void onGamesAchievementListError(MCSocialException ex) {
            record("onGamesAchievementListError", ex);
        }

        @Implementation
        protected static void onUsersSuccess(int id, List users) {
            record("onUsersSuccess", id, users);
        }

        @Implementation
        protected static void onUsersError(int id, MCSocialException ex) {
            record("onUsersError", id, ex);
        }

        @Implementation
        protected static void onPostSuccess(int id, String postId) {
            record("onPostSuccess", id, postId);
        }

        @Implementation
        protected static void onPostError(int id, MCSocialException ex) {
            record("onPostError", id, ex);
        }

        @Implementation
        protected static void onPostDialogSuccess(int id, String postId) {
            record("onPostDialogSuccess", id, postId);
        }

        @Implementation
        protected static void onPostDialogError(int id, MCSocialException ex) {
            record("onPostDialogError", id, ex);
        }

        @Implementation
        protected static void onFriendsIdsSuccess(int id, List ids) {
            record("onFriendsIdsSuccess", id, ids);
        }

        @Implementation
        protected static void onFriendsIdsError(int id, MCSocialException ex) {
            record("onFriendsIdsError", id, ex);
        }

        @Implementation
        protected static void onCurrentUserSuccess(int id, MCSUser user) {
            record("onCurrentUserSuccess", id, user);
        }

        @Implementation
        protected static void onCurrentUserError(int id, MCSocialException ex) {
            record("onCurrentUserError", id, ex);
        }

        @Implementation
        protected static void onUserSuccess(int id, MCSUser user) {
            record("onUserSuccess", id, user);
        }

        @Implementation
        protected static void onUserError(int id, MCSocialException ex) {
            record("onUserError", id, ex);
        }

        @Implementation
        protected static void onLoginSuccess(int id) {
            record("onLoginSuccess", id);
        }

        @Implementation
        protected static void onLoginError(int id, MCSocialException ex) {
            record("onLoginError", id, ex);
        }

        @Implementation
        protected static void onInviteSuccess(int id, String inviteId, List ids) {
            record("onInviteSuccess", id, inviteId, ids);
        }

        @Implementation
        protected static void onInviteError(int id, MCSocialException ex) {
            record("onInviteError", id, ex);
        }

        @Implementation
        protected static void onFacebookOpenGraphSuccess(String requestId) {
            record("onFacebookOpenGraphSuccess", requestId);
        }

        @Implementation
        protected static void onFacebookOpenGraphError(MCSocialException ex) {
            record("onFacebookOpenGraphError", ex);
        }

        @Implementation
        protected static void onFacebookOpenGraphGiftSuccess(String requestId) {
            record("onFacebookOpenGraphGiftSuccess", requestId);
        }

        @Implementation
        protected static void onFacebookOpenGraphGiftError(MCSocialException ex) {
            record("onFacebookOpenGraphGiftError", ex);
        }

        @Implementation
        protected static void onFacebookOpenGraphCheckGiftsSuccess(String data) {
            record("onFacebookOpenGraphCheckGiftsSuccess", data);
        }

        @Implementation
        protected static void onFacebookOpenGraphCheckGiftsError(MCSocialException ex) {
            record("onFacebookOpenGraphCheckGiftsError", ex);
        }

        @Implementation
        protected static void onFacebookDeleteRequestSuccess(String requestId) {
            record("onFacebookDeleteRequestSuccess", requestId);
        }

        @Implementation
        protected static void onFacebookDeleteRequestError(MCSocialException ex) {
            record("onFacebookDeleteRequestError", ex);
        }

        @Implementation
        protected static void onTwitterIdsSuccess(boolean followers, List ids) {
            record("onTwitterIdsSuccess", followers, ids);
        }

        @Implementation
        protected static void onTwitterIdsError(boolean followers, MCSocialException ex) {
            record("onTwitterIdsError", followers, ex);
        }
    }

    /**
     * Shadows MRGServiceCpp's native callbacks, recording the JSON and notification fields as
     * plain strings and numbers.
     */
    @Implements(MRGServiceCpp.class)
    public static class ShadowMRGServiceCpp {
        @Implementation
        protected static void onLoadServerDataDidFinished(String serverDataJson) {
            record("onLoadServerDataDidFinished", serverDataJson);
        }

        @Implementation
        protected static void onLoadPromoBannersDidFinished(String promoBannersDataJson) {
            record("onLoadPromoBannersDidFinished", promoBannersDataJson);
        }

        @Implementation
        protected static void onLoadProductsDidFinished(List purchaseItems) {
            record("onLoadProductsDidFinished", purchaseItems);
        }

        @Implementation
        protected static void onPurchaseComplete(String sku, String transactionId, String answer) {
            record("onPurchaseComplete", sku, transactionId, answer);
        }

        @Implementation
        protected static void onPurchaseFail(String sku, String answer) {
            record("onPurchaseFail", sku, answer);
        }

        @Implementation
        protected static void onAdmanLoadComplete(int type, boolean notification) {
            record("onAdmanLoadComplete", type, notification);
        }

        @Implementation
        protected static void onAdmanViewComplete(int type) {
            record("onAdmanViewComplete", type);
        }

        @Implementation
        protected static void onAdmanNoAd(int type) {
            record("onAdmanNoAd", type);
        }

        @Implementation
        protected static void onReceivedNotification(int notificationId, String title, String message, boolean isLocal) {
            record("onReceivedNotification", notificationId, title, message, isLocal);
        }

        @Implementation
        protected static void onClickOnNotification(int notificationId, String title, String message, boolean isLocal) {
            record("onClickOnNotification", notificationId, title, message, isLocal);
        }

        @Implementation
        protected static void onMyComSupportError(String error) {
            record("onMyComSupportError", error);
        }

        /**
         * Records the name alone; last then returns an empty array, which is not null and so still
         * ends an await on this name.
         */
        @Implementation
        protected static void onMyComSupportClose() {
            record("onMyComSupportClose");
        }

        @Implementation
        protected static void onMyComSupportTicketResponse(boolean hasNotifications) {
            record("onMyComSupportTicketResponse", hasNotifications);
        }
    }

    /**
     * Counted by foregroundAndBackgroundReachTheGameThread, which expects one start and one stop
     * even though two activities stop.
     */
    @Implements(ActivityLifecycleListener.class)
    public static class ShadowActivityLifecycleListener {
        @Implementation
        protected static void nativeActivityStart() {
            record("nativeActivityStart");
        }

        @Implementation
        protected static void nativeActivityStop() {
            record("nativeActivityStop");
        }
    }

    /**
     * The error code comes first, so last("onVideoAdError")[0] is the code a test compares with
     * Supersonic.ERROR_NO_ADS.
     */
    @Implements(SupersonicRewardedVideoListener.class)
    public static class ShadowSupersonicRewardedVideoListener {
        @Implementation
        protected static void onVideoAdEnded(boolean rewarded) {
            record("onVideoAdEnded", rewarded);
        }

        @Implementation
        protected static void onVideoAdError(int error, String description) {
            record("onVideoAdError", error, description);
        }
    }

    /**
     * Takes no arguments, so an await on it just waits for the reload to be requested.
     */
    @Implements(UtilsCpp.class)
    public static class ShadowUtilsCpp {
        @Implementation
        protected static void reloadGameNative() {
            record("reloadGameNative");
        }
    }

    /**
     * Extends ShadowActivity because tests call shadowOf(game) and get the activity's shadow back
     * as a ShadowActivity. A shadow for AppActivity not derived from it would break calls such as
     * getNextStartedActivity.
     */
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends org.robolectric.shadows.ShadowActivity {
        @Implementation
        protected static void nativeCrash() {
            record("nativeCrash");
        }

        /**
         * Receives the flag that AppActivity's onCreate hands to the game thread when its intent
         * carries CAN_COLLECT_EMAIL.
         */
        @Implementation
        protected static void nativeSetCanCollectEmail(boolean canCollectEmail) {
            record("nativeSetCanCollectEmail", canCollectEmail);
        }
    }
}
