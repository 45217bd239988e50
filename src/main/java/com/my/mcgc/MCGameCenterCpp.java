/*
 * Bridges native code to the game-center Java API: public static methods take plain arguments and
 * an integer callbackId, hand the work to the session, achievement and save classes, and report
 * results through the private native methods. Every result reaches native code through
 * threadHelper.runOnNecessaryThread, with the callbackId passed back unchanged so the native side
 * can pair a reply with its request. SaveCpp carries a save as name, description and text data,
 * and is converted to and from MCGCSave on the way in and out.
 */
package com.my.mcgc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.my.mcsocial.MCSocialCpp;
import com.my.mcsocial.MCSocialThreadHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class MCGameCenterCpp
{
    static final String LOG_TAG = "MCGameCenterCpp.log";

    /**
     * Copied from MCSocialCpp.threadHelper once, when this class is initialized; a later change to
     * that field is not seen here.
     */
    public static MCSocialThreadHelper threadHelper = MCSocialCpp.threadHelper;

    // Session

    public static void sessionOpen()
    {
        Log.i(LOG_TAG, "sessionOpen");

        // Starts the session with no callback, so native code gets no reply; sessionOpenWithParams
        // is the variant that reports back.
        MCGCSession.start();
    }

    public static void sessionOpenWithParams(MCGCAuthParams params, int callbackId)
    {
        Log.i(LOG_TAG, "sessionOpenWithParams");

        MCGCSession.startWithSocial(params, new SessionAuthorizeCallback(callbackId));
    }

    public static void sessionClose(boolean clearToken)
    {
        Log.i(LOG_TAG, String.format("sessionClose(%s)", clearToken ? "true" : "false"));

        MCGCSession session = MCGCSession.currentSession();

        // With no current session there is nothing to close, so the call returns quietly.
        if (session == null)
        {
            return;
        }

        if (clearToken)
        {
            session.closeAndClear();
        }
        else
        {
            session.close();
        }
    }

    public static boolean sessionIsValid()
    {
        Log.i(LOG_TAG, "sessionIsValid");

        MCGCSession session = MCGCSession.currentSession();

        return session != null && session.isValid();
    }

    public static MCGCPlayer sessionPlayer()
    {
        Log.i(LOG_TAG, "sessionPlayer");

        MCGCSession session = MCGCSession.currentSession();

        return session != null ? session.currentPlayer() : null;
    }

        // Achievements

    public static void achievementReport(String achievementId, int progress)
    {
        Log.i(LOG_TAG, String.format("achievementReport('%s', %d)", achievementId, progress));

        MCGCAchievementProgress achievementProgress = MCGCAchievementProgress.createForAchievement(achievementId);

        // Progress is reported only when info() is non-null; otherwise the call is dropped,
        // leaving nothing but the entry log line.
        if (achievementProgress.info() != null)
        {
            achievementProgress.report(progress);
        }
    }

    public static void achievementLoadGlobalProgress()
    {
        Log.i(LOG_TAG, "achievementLoadGlobalProgress");

        MCGCAchievementGlobalProgress.load(new GlobalProgressCallback());
    }

    public static class SaveCpp
    {
        public String name;
        public String description;
        public String data;

        /**
         * Encodes the text data as UTF-8 bytes; if that encoding fails, the whole save becomes
         * null rather than a save without data.
         */
        private MCGCSave toMCGCSave()
        {
            MCGCSave save = new MCGCSave(name);

            save.setDescription(description);

            try
            {
                byte[] bytes = data.getBytes("UTF-8");

                save.setData(bytes);
            }
            catch (UnsupportedEncodingException e)
            {
                save = null;
            }

            return save;
        }

        /**
         * A null save gives a null result, which lets error callbacks forward a missing save; the
         * bytes are decoded with the platform default charset.
         */
        private static SaveCpp fromMCGCSave(MCGCSave save)
        {
            SaveCpp cppSave = null;

            if (save != null)
            {
                cppSave = new SaveCpp();
                cppSave.name = save.name();
                cppSave.description = save.description();
                cppSave.data = new String(save.data());
            }

            return cppSave;
        }
    }

    public static void saveCommit(SaveCpp cppSave, final int callbackId)
    {
        Log.i(LOG_TAG, String.format("saveCommit('%s', '%s')", cppSave.name, cppSave.description));

        MCGCSave save = cppSave.toMCGCSave();

        // When the conversion returns null, no commit is made and no native callback is sent for
        // this callbackId.
        if (save != null)
        {
            save.commit(new MCGCSave.CommitCallback()
            {
                @Override
                public void onCommitted(MCGCSave serverSave, MCGCException ex)
                {
                    onSaveCommittedNative(serverSave, ex, callbackId);
                }
            });
        }
    }

    /**
     * Commits the save and, if the server reports a conflict, commits again on top of the server's
     * latest save so that the local description and data win.
     */
    public static void saveForceCommit(SaveCpp cppSave, final int callbackId)
    {
        Log.i(LOG_TAG, String.format("saveForceCommit('%s', '%s')", cppSave.name, cppSave.description));

        final MCGCSave save = cppSave.toMCGCSave();

        if (save != null)
        {
            save.commit(new MCGCSave.CommitCallback()
            {
                @Override
                public void onCommitted(MCGCSave serverSave, MCGCException ex)
                {
                    // Only one retry is made: the result of the second commit, including a second
                    // conflict, goes straight to native code.
                    if (ex instanceof MCGCSaveConflictException)
                    {
                        MCGCSave latestSave = ((MCGCSaveConflictException) ex).serverSave();

                        latestSave.setDescription(save.description());
                        latestSave.setData(save.data());

                        latestSave.commit(new MCGCSave.CommitCallback()
                        {
                            @Override
                            public void onCommitted(MCGCSave serverSave, MCGCException ex)
                            {
                                onSaveForceCommittedNative(serverSave, ex, callbackId);
                            }
                        });
                    }
                    else
                    {
                        // Success and errors other than a conflict are passed on without a retry.
                        onSaveForceCommittedNative(serverSave, ex, callbackId);
                    }
                }
            });
        }
    }

    public static void saveUpdate(final String name, final int callbackId)
    {
        Log.i(LOG_TAG, String.format("saveUpdate('%s')", name));

        // A save built from the name alone is passed to update, and whatever save or error the
        // callback receives is forwarded.
        MCGCSave save = new MCGCSave(name);

        save.update(new MCGCSave.UpdateCallback()
        {
            @Override
            public void onUpdated(MCGCSave serverSave, MCGCException ex)
            {
                onSaveUpdatedNative(serverSave, ex, callbackId);
            }
        });
    }

    /**
     * Runs the task at once when already on the main thread; otherwise it posts the task to the
     * main looper's queue to run later.
     */
    private static void invokeUiThreadIfNeeded(Runnable runnable)
    {
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            runnable.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The MCGCSave-to-SaveCpp conversion happens inside the runnable, so it runs on whichever
     * thread the helper picks, just before the native call.
     */
    private static void onSaveCommittedNative(final MCGCSave save, final MCGCException ex, final int callbackId)
    {
        threadHelper.runOnNecessaryThread(new Runnable()
        {
            @Override
            public void run()
            {
                onSaveCommitted(SaveCpp.fromMCGCSave(save), ex, callbackId);
            }
        });
    }

    private static void onSaveForceCommittedNative(final MCGCSave save, final MCGCException ex, final int callbackId)
    {
        threadHelper.runOnNecessaryThread(new Runnable()
        {
            @Override
            public void run()
            {
                onSaveForceCommitted(SaveCpp.fromMCGCSave(save), ex, callbackId);
            }
        });
    }

    private static void onSaveUpdatedNative(final MCGCSave save, final MCGCException ex, final int callbackId)
    {
        threadHelper.runOnNecessaryThread(new Runnable()
        {
            @Override
            public void run()
            {
                onSaveUpdated(SaveCpp.fromMCGCSave(save), ex, callbackId);
            }
        });
    }

    /**
     * Implemented in native code; each receives results already moved onto the thread chosen by
     * threadHelper.
     */
    private static native void onSessionAuthorized(MCGCException ex, int callbackId);
    private static native void onSaveCommitted(SaveCpp save, MCGCException ex, int callbackId);
    private static native void onSaveForceCommitted(SaveCpp save, MCGCException ex, int callbackId);
    private static native void onSaveUpdated(SaveCpp save, MCGCException ex, int callbackId);
    private static native void onAchievementGlobalProgress(List<MCGCAchievementGlobalProgress> progress, MCGCException ex);

    /**
     * Forwards the loaded list and the exception unchanged.
     */
    private static class GlobalProgressCallback
            implements MCGCAchievementGlobalProgress.LoadCallback
    {
        @Override
        public void onLoaded(final List<MCGCAchievementGlobalProgress> list, final MCGCException ex)
        {
            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onAchievementGlobalProgress(list, ex);
                }
            });
        }
    }

    /**
     * Holds the callbackId for one authorize request; the session passed to onAuthorize is ignored
     * and only the exception is forwarded.
     */
    private static class SessionAuthorizeCallback
            implements MCGCSession.AuthorizeCallback
    {
        private final int mCallbackId;

        public SessionAuthorizeCallback(int callbackId)
        {
            mCallbackId = callbackId;
        }

        @Override
        public void onAuthorize(MCGCSession mcgcSession, final MCGCException ex)
        {
            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onSessionAuthorized(ex, mCallbackId);
                }
            });
        }
    }
}
