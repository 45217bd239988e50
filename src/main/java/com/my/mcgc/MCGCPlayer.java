/*
 * Holds one player's profile fields and linked social account IDs, and offers static calls that
 * load, change or link players through the server. Each call builds an MCGCRequest, hands it to
 * the current MCGCSession, parses the JSON reply with fromJSONObject and reports through a
 * UiHelper wrapper that posts the result to the main looper. loadCurrentPlayer and loadPlayer go
 * through loadPlayers with a one-element ID list. Changing info and linking a social also store
 * the returned player as the session's current player before the caller is notified.
 */
package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player's info
 */
public class MCGCPlayer {
    /**
     * Sentinel for an unset player ID; new players start with it, and turns parsed without a
     * user_id use it.
     */
    static final long NO_PLAYER_ID = -1;

    /**
     * Player ID
     */
    public long playerId = NO_PLAYER_ID;
    /**
     * Sent and read under first_name and last_name; null on a new player, empty string when parsed
     * without the key.
     */
    public String firstName;
    public String lastName;
    /**
     * Player's nickname
     */
    public String nick;
    /**
     * Player's email
     */
    public String email;
    /**
     * Locale. Examples: "en", "ru".
     */
    public String locale;
    /**
     * Defaults to UNKNOWN and travels as the integer from toInt, so an unset gender is still sent
     * as 0.
     */
    public MCGCPlayerGender gender = MCGCPlayerGender.UNKNOWN;
    /**
     * Birthday timestamp-like. Examples: "1291200", "531014400".
     */
    public long birthday;
    /**
     * URL of a player's avatar
     */
    public String avatarUrl;
    /**
     * Socials this player has linked.
     * Socials are used to link player with his existing account affiliated with a social network.
     */
    private final Map<MCGCSocial, List<String>> mSocials = new Hashtable<MCGCSocial, List<String>>();

    /**
     * Returns copy of a map, containing linked socials and their account IDs.
     */
    public Map<MCGCSocial, List<String>> getSocials() {
        // The copy is shallow: the map is new but the ID lists are shared, so adding to a returned
        // list also changes this player's entry.
        return new Hashtable<MCGCSocial, List<String>>(mSocials);
    }

    /**
     * Replaces all links; null just clears them. Hashtable rejects null keys and values, so a map
     * holding one throws NullPointerException after the clear.
     */
    void setSocials(Map<MCGCSocial, List<String>> _socials) {
        mSocials.clear();
        if (_socials != null) {
            mSocials.putAll(_socials);
        }
    }

    /**
     * The socials map of the copy is new, but its ID lists are the same objects as in this player.
     */
    public MCGCPlayer copy() {
        MCGCPlayer result = new MCGCPlayer();
        result.playerId = this.playerId;
        result.firstName = this.firstName;
        result.lastName = this.lastName;
        result.nick = this.nick;
        result.email = this.email;
        result.locale = this.locale;
        result.gender = this.gender;
        result.birthday = this.birthday;
        result.avatarUrl = this.avatarUrl;
        result.mSocials.clear();
        result.mSocials.putAll(this.mSocials);
        return result;
    }

    /**
     * putParam skips null values, so unset string fields are left out, while gender and birthday
     * are always sent; a fresh player sends gender=0 and birthday=0.
     */
    void putIntoRequest(MCGCRequest _request) {
        _request.putParam("first_name", firstName);
        _request.putParam("last_name", lastName);
        _request.putParam("nick_name", nick);
        _request.putParam("email", email);
        _request.putParam("locale", locale);
        _request.putParam("gender", String.valueOf(gender.toInt()));
        _request.putParam("birthday", String.valueOf(birthday));
        _request.putParam("avatar", avatarUrl);
    }

    // API

    public interface PlayerLoadedCallback {
        /**
         * Callback when player is loaded
         *
         * @param _player Loaded player or null in case of an error
         * @param _error  Occurred error or null if none
         */
        void onLoaded(MCGCPlayer _player, MCGCException _error);
    }

    /**
     * Results reach this on the main thread through PlayerListCallbackUiHelper; a null listener
     * given to loadPlayers gets nothing, though the request still runs.
     */
    public interface PlayerListCallback {
        /**
         * Callback when players are loaded
         *
         * @param _players Loaded players or null in case of an error
         * @param _error   Occurred error or null if none
         */
        void onLoaded(List<MCGCPlayer> _players, MCGCException _error);
    }

    /**
     * Called on the main thread; on success the new player has already been stored as the
     * session's current player.
     */
    public interface ChangePlayerCallback {
        /**
         * Callback when player's info is successfully set.
         *
         * @param _newPlayer New player's info or null in case of an error
         * @param _error     Occurred error or null if none
         */
        void onChanged(MCGCPlayer _newPlayer, MCGCException _error);
    }

    /**
     * Called on the main thread with only the error; the linked player's data goes to the session,
     * not to this callback.
     */
    public interface LinkSocialCallback {
        /**
         * Callback when link is created.
         *
         * @param _error Occurred error or null if none
         */
        void onLinked(MCGCException _error);
    }

    /**
     * Loads current MCGCPlayer.
     *
     * @param _callback Callback to be notified on load finish. Can be null.
     */
    public static void loadCurrentPlayer(PlayerLoadedCallback _callback) {
        // With no callback nothing is requested at all.
        if (_callback != null) {
            MCGCSession session = MCGCSession.currentSession();
            loadPlayer(session.getCurrentPlayerId(), _callback);
        }
    }

    /**
     * Loads MCGCPlayer with given ID.
     *
     * @param _id       Player ID to be loaded.
     * @param _callback Callback to be notified on load finish. Can be null.
     */
    public static void loadPlayer(final long _id, final PlayerLoadedCallback _callback) {
        // Unlike loadPlayers, a null callback here means no request is sent.
        if (_callback != null) {
            final PlayerLoadedCallbackUiHelper callback = new PlayerLoadedCallbackUiHelper(_callback);
            loadPlayers(Arrays.asList(_id), new PlayerListCallback() {
                @Override
                public void onLoaded(List<MCGCPlayer> _players, MCGCException _error) {
                    if (_players != null) {
                        // An empty list means the server knew no such ID; entries past the first
                        // are ignored. For _id 42 the message reads User with '42' not found.
                        if (_players.size() > 0) {
                            callback.onLoaded(_players.get(0), null);
                        } else {
                            callback.onLoaded(null, new MCGCException(MCGCException.ERROR_NOT_FOUND, String.format("User with '%d' not found", _id)));
                        }
                    } else {
                        // No list means failure; the error is passed on as loadPlayers gave it.
                        callback.onLoaded(null, _error);
                    }
                }
            });
        }
    }

    /**
     * Loads MCGCPlayers with given IDs.
     *
     * @param _ids      Player IDs to be loaded.
     * @param _callback Callback to be notified on load finish. Can be null.
     */
    public static void loadPlayers(List<Long> _ids, final PlayerListCallback _callback) {
        // Wrapped even when _callback is null: the wrapper drops the result, but the request is
        // still sent.
        final PlayerListCallbackUiHelper callback = new PlayerListCallbackUiHelper(_callback);
        // IDs are joined with ',' into user_ids, the form the user_info action takes.
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_USER_INFO).putParam("user_ids", MCGCUtils.listToString(_ids, ","))
                .setCallback(new MCGCRequest.ResponseCallback() {
                    @Override
                    public void onResponse(MCGCResponse _response, MCGCException _error) {
                        if (_response != null) {
                            if (_response.isError()) {
                                callback.onLoaded(null, _response.getError());
                            } else {
                                // Each array element becomes a player; an element that is not an
                                // object gives optJSONObject null, which fromJSONObject turns into
                                // a blank player rather than skipping it.
                                JSONArray array = _response.dataAsArray();
                                List<MCGCPlayer> result = new ArrayList<MCGCPlayer>(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    result.add(MCGCPlayer.fromJSONObject(array.optJSONObject(i)));
                                }
                                callback.onLoaded(result, null);
                            }
                        } else {
                            // No response means sending or parsing failed, and _error holds why.
                            callback.onLoaded(null, _error);
                        }
                    }
                });
        MCGCSession.currentSession().performRequest(request);
    }

    public static void changeCurrentPlayerInfo(MCGCPlayer _newInfo, ChangePlayerCallback _callback) {
        final MCGCSession session = MCGCSession.currentSession();
        final ChangePlayerCallbackUiHelper callback = new ChangePlayerCallbackUiHelper(_callback);
        // In read-only mode the change is refused with no network call; the error still reaches
        // the caller on the main thread.
        if (MCGC.isReadOnly()) {
            callback.onChanged(null, new MCGCException(MCGCException.ERROR_NEED_WRITE_PERMISSIONS));
        } else {
            MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_USER_CHANGE);
            // _newInfo must not be null; its fields become GET parameters.
            _newInfo.putIntoRequest(request);
            request.setCallback(new MCGCRequest.ResponseCallback() {
                @Override
                public void onResponse(MCGCResponse _response, MCGCException _error) {
                    if (_response != null) {
                        if (_response.isError()) {
                            callback.onChanged(null, _response.getError());
                        } else {
                            MCGCPlayer newPlayer = MCGCPlayer.fromJSONObject(_response.dataAsObject());
                            // Stored before notifying, so the callback already sees the new player
                            // in the session.
                            session.setCurrentPlayer(newPlayer);
                            callback.onChanged(newPlayer, null);
                        }
                    } else {
                        callback.onChanged(null, _error);
                    }
                }
            });
            session.performRequest(request);
        }
    }

    public static void linkSocialToCurrentPlayer(MCGCAuthParams _auth, LinkSocialCallback _callback) {
        final MCGCSession session = MCGCSession.currentSession();
        final LinkSocialCallbackUiHelper callback = new LinkSocialCallbackUiHelper(_callback);
        // Linking reuses the auth action; the auth params decide what is linked.
        final MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_AUTH);
        _auth.putIntoRequest(request);
        request.setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse _response, MCGCException _error) {
                MCGCLog.verbose("linkSocialToCurrentPlayer response callback: response=%s, ex=%s", _response, _error);
                if (_response != null) {
                    if (_response.isError()) {
                        callback.onLinked(_response.getError());
                    } else {
                        // The reply is the updated current player, which replaces the session's
                        // copy before success is reported.
                        MCGCPlayer newPlayer = MCGCPlayer.fromJSONObject(_response.dataAsObject());
                        session.setCurrentPlayer(newPlayer);
                        callback.onLinked(null);
                    }
                } else {
                    callback.onLinked(_error);
                }
            }
        });
        session.performRequest(request);
    }

    // HELPERS

    static MCGCPlayer fromJSONObject(JSONObject _obj) {
        // A null object yields a blank player that keeps NO_PLAYER_ID.
        MCGCPlayer result = new MCGCPlayer();
        if (_obj != null) {
            // A missing id reads as 0, and missing strings as empty strings rather than null.
            result.playerId = _obj.optLong("id", 0);
            result.firstName = _obj.optString("first_name", "");
            result.lastName = _obj.optString("last_name", "");
            result.nick = _obj.optString("nick_name", "");
            result.email = _obj.optString("email", "");
            result.locale = _obj.optString("locale", "");
            // Codes other than 1 and 2 map to UNKNOWN.
            result.gender = MCGCPlayerGender.fromInt(_obj.optInt("gender", 0));
            result.birthday = _obj.optLong("birthday", 0);
            result.avatarUrl = _obj.optString("avatar", "");
            // socials maps each social name to an array of account IDs; entries whose value is not
            // an array are skipped, and elements are read as strings, missing ones as empty
            // strings.
            JSONObject socials = _obj.optJSONObject("socials");
            if (socials != null) {
                for (Iterator<String> iter = socials.keys(); iter.hasNext(); ) {
                    String socialKey = iter.next();
                    JSONArray idsArray = socials.optJSONArray(socialKey);
                    if (idsArray != null) {
                        List<String> ids = new ArrayList<String>(idsArray.length());
                        for (int i = 0; i < idsArray.length(); i++) {
                            ids.add(idsArray.optString(i, ""));
                        }
                        // If two keys convert to the same social, the later one read replaces the
                        // earlier list.
                        result.mSocials.put(MCGCSocial.fromString(socialKey), ids);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reposts each result to the main looper, so callbacks run on the UI thread whichever thread
     * the request callback ran on.
     */
    private static class PlayerLoadedCallbackUiHelper implements PlayerLoadedCallback {
        private final PlayerLoadedCallback mCallback;
        private final Handler mMainHandler;

        PlayerLoadedCallbackUiHelper(PlayerLoadedCallback _callback) {
            this.mCallback = _callback;
            // The Handler is bound to the main looper explicitly, so the wrapper may be built on
            // any thread, but MCGC.appContext() must already be available.
            this.mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final MCGCPlayer _player, final MCGCException _error) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No null check: loadPlayer builds this wrapper only after checking its
                    // callback.
                    mCallback.onLoaded(_player, _error);
                }
            });
        }
    }

    private static class PlayerListCallbackUiHelper implements PlayerListCallback {
        private final PlayerListCallback mCallback;
        private final Handler mMainHandler;

        PlayerListCallbackUiHelper(PlayerListCallback _callback) {
            this.mCallback = _callback;
            this.mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final List<MCGCPlayer> _players, final MCGCException _error) {
            // A null callback is dropped here, after the request has already run.
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLoaded(_players, _error);
                    }
                });
            }
        }
    }

    private static class ChangePlayerCallbackUiHelper implements ChangePlayerCallback {
        private final ChangePlayerCallback mCallback;
        private final Handler mMainHandler;

        ChangePlayerCallbackUiHelper(ChangePlayerCallback _callback) {
            this.mCallback = _callback;
            this.mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onChanged(final MCGCPlayer _newPlayer, final MCGCException _error) {
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onChanged(_newPlayer, _error);
                    }
                });
            }
        }
    }

    private static class LinkSocialCallbackUiHelper implements LinkSocialCallback {
        private final LinkSocialCallback mCallback;
        private final Handler mMainHandler;

        LinkSocialCallbackUiHelper(LinkSocialCallback _callback) {
            this.mCallback = _callback;
            this.mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLinked(final MCGCException _error) {
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLinked(_error);
                    }
                });
            }
        }
    }
}
