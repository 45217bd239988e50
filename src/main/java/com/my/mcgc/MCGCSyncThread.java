/*
 * Runs a single background thread that, every five seconds while the current session is valid,
 * uploads stored achievement progress and leaderboard scores and removes each stored change once
 * the server's reply allows it. start() and stop() are synchronized and share mThread with the
 * loop, which keeps running only while mThread still points at its own thread. Each change goes
 * out as its own request, and that request's callback decides whether the change is deleted from
 * the database or kept for the next pass.
 */
package com.my.mcgc;

import com.my.mcgc.MCGCDbHistoryTableHelper.Change;

import java.util.List;

class MCGCSyncThread
{
    /**
     * Pause after each pass, so the time between passes is this value plus however long the pass
     * itself takes.
     */
    private static final long SLEEP_TIME_MS = 5000;

    /**
     * Written under the lock in start() and stop() but read without it in the loop, so volatile
     * makes a cleared or replaced value visible to the running thread.
     */
    private volatile Thread mThread;

    /**
     * Does nothing while a thread is registered; after stop() it creates a fresh thread, while the
     * old one may still be finishing its current pass before it notices it has been replaced.
     */
    synchronized void start()
    {
        if (mThread == null)
        {
            mThread = new Thread(new SyncRunnable());
            mThread.start();
        }
    }

    /**
     * Interrupts the thread and clears the field without joining, so a pass already under way can
     * still send requests after this returns.
     */
    synchronized void stop()
    {
        if (mThread != null)
        {
            mThread.interrupt();
            mThread = null;
        }
    }

    private class SyncRunnable
            implements Runnable
    {
        @Override
        public void run()
        {
            // The loop checks that the shared field still holds this thread, so stop() clearing it,
            // or a later start() replacing it, ends the loop even if the interrupt arrives between
            // the check and the sleep.
            while (mThread == Thread.currentThread() && !Thread.currentThread().isInterrupted())
            {
                MCGCSession session = MCGCSession.currentSession();

                if (session.isValid())
                {
                    // Every pass resends all stored changes; a change is removed only after the
                    // server accepts it or rejects it with SERVER_ERROR_PERMISSION.
                    List<Change> changes = MCGCDatabase.getAchievementChanges(session.getCurrentPlayerId());

                    for (Change change : changes)
                    {
                        sendAchievement(change, session);
                    }

                    // Send changes stored for user whose playerId was unknown.
                    changes = MCGCDatabase.getAchievementChanges(MCGCPlayer.NO_PLAYER_ID);

                    for (Change change : changes)
                    {
                        // The change object is given the current player id before it is sent; the
                        // request itself carries only the achievement id and the progress.
                        change.playerId = session.getCurrentPlayerId();

                        sendAchievement(change, session);
                    }

                    // Leaderboard changes are read only for the current player; unlike
                    // achievements, no pass is made over changes stored without a player id.
                    changes = MCGCDatabase.getLeaderboardChanges(session.getCurrentPlayerId());

                    for (Change change : changes)
                    {
                        sendScore(change, session);
                    }
                }

                try
                {
                    Thread.sleep(SLEEP_TIME_MS);
                }
                catch (InterruptedException e)
                {
                    // The loop does not exit here; it ends on the next check because stop() has
                    // already taken this thread out of mThread.
                    MCGCLog.verbose("Sync thread has been stopped");
                }
            }
        }
    }

    /**
     * Sends one achievement change as an ACTION_ACHIEVEMENT_SET request, so entityId "a1" with
     * entityValue 40 gives params achievement=a1 and progress="40". The callback deletes the
     * change on success or a permission error, and keeps it on any other error or a null response,
     * so it is sent again on the next pass.
     */
    private static void sendAchievement(final Change change, MCGCSession session)
    {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_ACHIEVEMENT_SET);
        request.putParam("achievement", change.entityId);
        request.putParam("progress", String.valueOf(change.entityValue));
        request.setCallback(new MCGCRequest.ResponseCallback()
        {
            @Override
            public void onResponse(MCGCResponse response, MCGCException exception)
            {
                // A null response leaves the change stored; only the exception passed alongside it
                // is logged.
                if (response != null)
                {
                    if (response.isError())
                    {
                        // SERVER_ERROR_PERMISSION is treated as permanent, so the change is deleted
                        // rather than retried every five seconds.
                        if (response.getError().getCode() == MCGCException.SERVER_ERROR_PERMISSION)
                        {
                            MCGCDatabase.deleteChange(change);

                            MCGCLog.error(String.format("Fail to send progress '%d' of achievement '%s' because app has no appropriate permissions", change.entityValue, change.entityId), response.getError());
                        }
                        else
                        {
                            MCGCLog.error(String.format("Fail to send progress '%d' of achievement '%s'", change.entityValue, change.entityId), response.getError());
                        }
                    }
                    else
                    {
                        MCGCDatabase.deleteChange(change);

                        MCGCLog.verbose("Progress '%d' of achievement '%s' has been successfully sent", change.entityValue, change.entityId);
                    }
                }
                else
                {
                    MCGCLog.error(String.format("Fail to send progress '%d' of achievement '%s'", change.entityValue, change.entityId), exception);
                }
            }
        });

        session.performRequest(request);
    }

    /**
     * Works like sendAchievement but for a score: the request is ACTION_LEADERBOARD_SET, with the
     * leaderboard id as rating and the value as decimal text.
     */
    private static void sendScore(final Change change, MCGCSession session)
    {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_LEADERBOARD_SET);
        request.putParam("rating", change.entityId);
        request.putParam("value", String.valueOf(change.entityValue));
        request.setCallback(new MCGCRequest.ResponseCallback()
        {
            @Override
            public void onResponse(MCGCResponse response, MCGCException exception)
            {
                if (response != null)
                {
                    if (response.isError())
                    {
                        // Same rule as for achievements: SERVER_ERROR_PERMISSION drops the change,
                        // other errors leave it for a retry.
                        if (response.getError().getCode() == MCGCException.SERVER_ERROR_PERMISSION)
                        {
                            MCGCDatabase.deleteChange(change);

                            MCGCLog.error(String.format("Fail to send score '%d' of leaderboard '%s' because app has no appropriate permissions", change.entityValue, change.entityId), response.getError());
                        }
                        else
                        {
                            MCGCLog.error(String.format("Fail to send score '%d' of leaderboard '%s'", change.entityValue, change.entityId), response.getError());
                        }
                    }
                    else
                    {
                        MCGCDatabase.deleteChange(change);

                        MCGCLog.verbose("Score '%d' of leaderboard '%s' has been successfully sent", change.entityValue, change.entityId);
                    }
                }
                else
                {
                    MCGCLog.error(String.format("Fail to send score '%d' of leaderboard '%s'", change.entityValue, change.entityId), exception);
                }
            }
        });

        session.performRequest(request);
    }
}
