package com.my.mcgc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import org.json.JSONException;

/**
 * Represents current session for current user. If user is not authorized
 * session may not be valid and most of MCGC SDK methods will not work.
 * You should start new session using method {@link #start()} or {@link
 * #startWithSocial(MCGCAuthParams, AuthorizeCallback)}.
 */
public class MCGCSession {
    private static final String PREFERENCE_NAME = "my.com.mcgc.session_info";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_EXPIRATION_DATE = "expiration_date";
    
    /**
     * Only the most recently started session is kept; starting a new one does not close the
     * previous one.
     */
    private static MCGCSession mCurrentSession;
    public static long FETCH_ACHIEVEMENT_LIST_DELAY_MS = 10000; // Delay to start fetching list of achievements after session start.

    private long mPlayerId;
    private String mToken;
    private long mExpirationDate;

    private MCGCPlayer mPlayer;

    private final MCGCQueue mQueue = new MCGCQueue();
    private final MCGCSyncThread mSyncThread = new MCGCSyncThread();

    private MCGCSession() {
        mPlayerId = MCGCPlayer.NO_PLAYER_ID;
    }

    /**
     * Gets MCGC player with id, name, etc for current session.
     * @return Player for current session.
     */
    public MCGCPlayer currentPlayer() {
        // Copies are returned and stored so callers cannot mutate the session's player.
        return mPlayer != null ? mPlayer.copy() : null;
    }

    void setCurrentPlayer(MCGCPlayer player) {
        mPlayer = player.copy();
    }

    /**
     * Gets current player ID. If it returns -1, current session is invalid.
     * @return Player ID for current session, or -1 if session is invalid (that means no user authorized yet).
     */
    public long getCurrentPlayerId() {
        return mPlayerId;
    }

    /**
     * Checks is current session is valid for performing requests.
     * @return True if session is valid, false otherwise.
     */
    public boolean isValid() {
        // Valid only with a positive id, a non-empty token and an expiration later than the
        // current Unix timestamp. Ids of 0 or -1 always fail.
        return mPlayerId > 0 && mToken != null && mToken.length() > 0 && mExpirationDate > MCGCUtils.unixTimestamp();
    }

    /**
     * Closes all queues, threads in session.
     */
    public void close() {
        mQueue.stop();
        mSyncThread.stop();

        mPlayerId = MCGCPlayer.NO_PLAYER_ID;
        // The token becomes an empty string, not null, so closeAndClear persists an empty token
        // that isValid rejects on the next load.
        mToken = "";
        mExpirationDate = -1;
        mPlayer = null;
    }

    /**
     * Closes session, queues, threads and clears session info from application's preferences.
     */
    public void closeAndClear() {
        // Persisting the cleared fields overwrites the stored credentials, so the next start()
        // finds no valid session.
        close();
        saveSessionInfo();
    }

    /**
     * Starts new session with the last saved user.
     * Loads the saved session info and, if it is valid, authorizes silently in background.
     *
     * @return New session.
     */
    public static MCGCSession start() {
        MCGCSession session = new MCGCSession();

        session.tryLoadSessionInfo();
        // Silent authorization only runs when the stored credentials are still valid. This method
        // returns before it finishes; the queue starts unless the server refuses them.
        session.trySilentAuthorization();

        mCurrentSession = session;

        return session;
    }

    /**
     * Starts new session for new user with using login via any social network.
     *
     * @param params Auth params to send to backend server.
     * @param callback Callback to be invoked when operation is complete.
     */
    public static void startWithSocial(final MCGCAuthParams params, final AuthorizeCallback callback) {
        MCGCSession session = new MCGCSession();
        session.authorizeUser(params, callback);

        // The session becomes current immediately, before authorization completes, so requests
        // made in the meantime fail with ERROR_NOT_VALID_SESSION.
        mCurrentSession = session;
    }

    /**
     * Gets current session, i.e. the session that was last created by {@link #startWithSocial(MCGCAuthParams,
     * AuthorizeCallback)} or {@link #start()}.
     * @return Current session.
     */
    public static MCGCSession currentSession() {
        return mCurrentSession;
    }

    /**
     * @see #startWithSocial(MCGCAuthParams, AuthorizeCallback)
     */
    public interface AuthorizeCallback {
        void onAuthorize(MCGCSession session, MCGCException e);
    }

    /**
     * Requests made without a valid session are rejected through the request's own callback with
     * ERROR_NOT_VALID_SESSION instead of being queued.
     */
    void performRequest(MCGCRequest request) {
        if (isValid()) {
            request.putParam("mcgc_id", String.valueOf(mPlayerId))
                    .putParam("mcgc_token", mToken);

            mQueue.add(request);
        }
        else {
            request.invokeCallback(null, new MCGCException(MCGCException.ERROR_NOT_VALID_SESSION));
        }
    }

    private void authorizeUser(final MCGCAuthParams params, AuthorizeCallback _callback) {
        // Trigger callback on UI thread (wrap by helper)
        final AuthorizeCallback callback = new AuthorizeCallbackUiHelper(_callback);

        MCGCThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_AUTH);
                params.putIntoRequest(request);
                try {
                    MCGCResponse response = request.execute();
                    MCGCLog.verbose("Auth response received, error: %s", response.isError());

                    if (response.isError()) {
                        callback.onAuthorize(null, response.getError());
                    }
                    else {
                        // Parsing and persisting happen before the callback, so the session is
                        // valid by the time the caller is notified.
                        parseAuthResponse(response);
                        saveSessionInfo();

                        callback.onAuthorize(MCGCSession.this, null);

                        // Start request queue and sync thread
                        MCGCSession.this.onSessionStarted();

                        // Send user info to MRGS
                        MCGCSocialTracker.instance().sendUserInfo(mPlayer, MCGCSession.this.mToken, MCGCSession.this.mExpirationDate);
                    }
                }
                catch (MCGCException e) {
                    MCGCLog.error("Fail to auth", e);
                    callback.onAuthorize(null, e);
                }
                catch (JSONException e) {
                    MCGCLog.error("Fail to auth", e);
                    // Malformed auth data is reported as ERROR_PARSE_SERVER_RESPONSE so the caller
                    // always gets an MCGCException.
                    callback.onAuthorize(null, new MCGCException(MCGCException.ERROR_PARSE_SERVER_RESPONSE, e));
                }
            }
        });
    }

    private void parseAuthResponse(MCGCResponse response) throws JSONException {
        // Any missing field throws JSONException, which can leave some fields from this response
        // and others from before.
        mPlayerId = response.dataAsObject().getLong("id");
        mToken = response.dataAsObject().getString("token");
        mExpirationDate = response.dataAsObject().getLong("expire_date");

        mPlayer = MCGCPlayer.fromJSONObject(response.dataAsObject());
        MCGCDatabase.writePlayer(mPlayer);
    }

    private void saveSessionInfo() {
        SharedPreferences preferences = MCGC.appContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_USER_ID, mPlayerId);
        editor.putString(PREF_TOKEN, mToken);
        editor.putLong(PREF_EXPIRATION_DATE, mExpirationDate);
        editor.commit();
    }

    private void tryLoadSessionInfo() {
        SharedPreferences preferences = MCGC.appContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        mPlayerId = preferences.getLong(PREF_USER_ID, MCGCPlayer.NO_PLAYER_ID);
        mToken = preferences.getString(PREF_TOKEN, "");
        mExpirationDate = preferences.getLong(PREF_EXPIRATION_DATE, -1);
        // Loads the cached player from the database so currentPlayer() can return a value before
        // silent authorization completes.
        mPlayer = MCGCDatabase.readPlayer(mPlayerId);
    }

    private void trySilentAuthorization() {
        if (isValid()) {
            MCGCThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_AUTH);
                    request.putParam("mcgc_id", String.valueOf(mPlayerId));
                    request.putParam("mcgc_token", mToken);
                    try {
                        MCGCResponse response = request.execute();
                        MCGCLog.verbose("Auth response received, error: %s", response.isError());

                        if (response.isError()) {
                            MCGCLog.error("Fail to auth silently", response.getError());
                            // The server refused the stored credentials: the session is no
                            // longer valid, so requests are answered with ERROR_NOT_VALID_SESSION.
                            close();
                        }
                        else {
                            parseAuthResponse(response);
                            saveSessionInfo();

                            onSessionStarted();
                        }
                    }
                    catch (Exception e) {
                        MCGCLog.error("Fail to auth silently", e);
                        // The stored credentials stay valid (e.g. no network): unless the session
                        // was closed meanwhile, the queue and the sync thread run, so requests are
                        // answered and changes sent later.
                        if (isValid()) {
                            onSessionStarted();
                        }
                    }
                }
            });
        }
    }

    private void onSessionStarted() {
        mQueue.start();
        mSyncThread.start();

        // Achievement fetching is deferred by FETCH_ACHIEVEMENT_LIST_DELAY_MS (10 s by default)
        // and posted to the main looper.
        new Handler(MCGC.appContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MCGCAchievementProgress.fetchFromServer();
                MCGCAchievementInfo.fetchFromServer();
            }
        }, FETCH_ACHIEVEMENT_LIST_DELAY_MS);
    }

    private static class AuthorizeCallbackUiHelper implements AuthorizeCallback {
        private final AuthorizeCallback mCallback;
        private final Handler mMainHandler;

        AuthorizeCallbackUiHelper(AuthorizeCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onAuthorize(final MCGCSession session, final MCGCException e) {
            // Unlike the save helpers, this one does not check for a null callback.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onAuthorize(session, e);
                }
            });
        }
    }
}
