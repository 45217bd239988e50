package com.my.mcgc;

import android.content.Context;
import android.os.Handler;

/**
 * Main MCGC class.
 *
 * It provides static methods to initialize MCGC plugin, get MCGC
 * parameters (such as Game Center ID and game secret key) and load
 * Game Center resources.
 */
public class MCGC {

    /** Game Center ID */
    private static int mGameId;

    /** Game secret key */
    private static String mGameSecret;

    private static Context mAppContext;

    private static boolean mReadOnly;

    /**
     * Game's Game Center ID.
     * Must be initialized with {@link MCGC#initWithReadPermissions} or {@link MCGC#initWithWritePermissions}
     */
    public static int gameId() { return mGameId; }

    /**
     * Game's secret key.
     * Must be initialized with {@link MCGC#initWithReadPermissions} or {@link MCGC#initWithWritePermissions}
     */
    public static String gameSecret() { return mGameSecret; }

    /**
     * Application's context.
     * Must be initialized with {@link MCGC#initWithReadPermissions} or {@link MCGC#initWithWritePermissions}
     */
    static Context appContext() { return mAppContext; }

    /**
     * Application's context.
     */
    static void setAppContext(Context appContext) {
        // Keeps only the application context, so an Activity passed in is not held by this static
        // field.
        mAppContext = appContext.getApplicationContext();
    }


    static boolean isReadOnly() { return mReadOnly; }

    /** Hide default public constructor */
    private MCGC() { }

    /**
     * Read-only mode is set before init so it is already in effect while init loads achievement
     * data.
     */
    public static void initWithReadPermissions(int gameId, String gameSecret, Context appContext) {
        mReadOnly = true;
        init(gameId, gameSecret, appContext);
    }

    public static void initWithWritePermissions(int gameId, String gameSecret, Context appContext) {
        mReadOnly = false;
        init(gameId, gameSecret, appContext);
    }

    private static void init(int gameId, String gameSecret, Context appContext) {
        mGameId = gameId;
        mGameSecret = gameSecret;
        // Throws NullPointerException on a null context, after the id and secret are already
        // stored.
        mAppContext = appContext.getApplicationContext();

        // Bundled achievement data is used only when the database has none, so previously stored
        // data is not overwritten on each start.
        if (!MCGCDatabase.hasAchievementInfoList()) {
            MCGCAchievementInfo.loadFromResources();
        }

        MCGCLog.info(String.format("MCGC initialized successfully. VERSION: %s; BUILD: %s",
                MCGCVersion.LIB_VERSION, MCGCVersion.LIB_BUILD));
    }

    public interface ResourcesLoadedCallback {
        void onLoaded(MCGCException err);
    }

    /**
     * Must be called after init, because the helper reads the application context to reach the
     * main looper.
     */
    public static void loadResources(ResourcesLoadedCallback _callback) {
        final ResourcesLoadedCallbackUiHelper callback = new ResourcesLoadedCallbackUiHelper(_callback);
        MCGCThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    MCGCAchievementInfo.loadFromServerSync();
                    // The callback is reached with null on success or the exception on failure,
                    // and is always posted to the main thread.
                    callback.onLoaded(null);
                } catch (MCGCException e) {
                    callback.onLoaded(e);
                }
            }
        });
    }

    /**
     * Wraps a callback so that it runs on the main thread whichever thread reports the result. A
     * null wrapped callback causes a NullPointerException on the main thread.
     */
    private static class ResourcesLoadedCallbackUiHelper implements ResourcesLoadedCallback {
        final private ResourcesLoadedCallback mCallback;
        final private Handler mMainHandler;

        ResourcesLoadedCallbackUiHelper(ResourcesLoadedCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final MCGCException exception) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onLoaded(exception);
                }
            });
        }
    }
}
