package com.my.mcgc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One API call. "action" and "game_id" are always GET parameters, and "hash" is added when it
 * executes.
 */
class MCGCRequest {
    /**
     * For logging-in user or linking a social account to the current user.
     */
    public static final String ACTION_AUTH = "auth";

    /**
     * For retrieving player info.
     * Required GET parameters:
     * - user_ids -- comma-separated player ids
     */
    public static final String ACTION_USER_INFO = "user_info";
    public static final String ACTION_USER_CHANGE = "user_change";

    /**
     * For creating a new game request.
     */
    public static final String ACTION_MATCH_REQUEST_CREATE = "game_request_create";

    /**
     * For requesting requests created by a given user.
     */
    public static final String ACTION_MATCH_REQUEST_LIST = "game_request_list";

    /**
     * For deleting a game request.
     */
    public static final String ACTION_MATCH_REQUEST_DELETE = "game_request_delete";

    /**
     * For canceling a request.
     */
    public static final String ACTION_MATCH_REQUEST_CANCEL = "game_request_cancel";

    /**
     * For confirming a request.
     */
    public static final String ACTION_MATCH_REQUEST_CONFIRM = "game_request_confirm";

    /**
     * For searching requests.
     */
    public static final String ACTION_MATCH_REQUEST_SEARCH = "game_request_search";

    /**
     * For requesting current requests' status.
     */
    public static final String ACTION_MATCH_REQUEST_STATUS = "game_request_status";

    /**
     * For retrieving currently active matches (match games).
     */
    public static final String ACTION_MATCH_LIST = "rounds_list";

    /**
     * For retrieving active match (match game) info.
     */
    public static final String ACTION_MATCH_INFO = "round_info";

    /**
     * For retrieving a number of last turns on a match (match game).
     */
    public static final String ACTION_MATCH_TURN_LIST = "round_turn_history";

    /**
     * For making a turn on a match (match game).
     */
    public static final String ACTION_MATCH_TURN = "round_turn";

    /**
     * For finishing a match (match game).
     */
    public static final String ACTION_MATCH_FINISH = "round_finish";

    /**
     * For retrieving global leaderboard description list.
     */
    public static final String ACTION_LEADERBOARD_DESCRIPTION_LIST = "rating_artikul_list";

    /**
     * For setting a users score for a leaderboard.
     */
    public static final String ACTION_LEADERBOARD_SET = "rating_set";

    /**
     * For retrieving top users' ratings of several leaderboards.
     */
    public static final String ACTION_LEADERBOARDS_TOP_SCORE_LIST = "rating_top_list";

    /**
     * For retrieving friends ratings of several leaderboards.
     */
    public static final String ACTION_LEADERBOARDS_SCORE_LIST = "rating_user_list";

    /**
     * For retrieving global achievements description list.
     */
    public static final String ACTION_ACHIEVEMENT_DESCRIPTION_LIST = "achievement_artikul_list";

    /**
     * For retrieving current players' global achievements progress list.
     */
    public static final String ACTION_ACHIEVEMENT_LIST = "achievement_list";

    /**
     * For reporting progress of a given player for several achievements.
     */
    public static final String ACTION_ACHIEVEMENT_SET = "achievement_set";

    public static final String ACTION_ACHIEVEMENT_GLOBAL_PROGRESS = "achievement_global_progress";

    public static final String SAVE_UPDATE = "save_update";
    public static final String SAVE_COMMIT = "save_commit";

    /**
     * MCGC API URL; the system property {@link #API_URL_PROPERTY}, read when a URL is built,
     * points MCGC at another server.
     */
    static final String API_URL_PROPERTY = "mcgc.api.url";
    /**
     * Used when the system property is unset.
     */
    private static final String API_URL = "https://api.example/mcgc/api.php";

    private final Map<String, String> mGetParams = new Hashtable<String, String>();
    private final Map<String, String> mPostParams = new Hashtable<String, String>();
    private ResponseCallback mCallback;

    /**
     * Sets up new API request
     *
     * @param _action Action constant to invoke, e.g. {@link MCGCRequest#ACTION_AUTH}.
     */
    MCGCRequest(String _action) {
        // Sent with every request and included in the signed string.
        mGetParams.put("action", _action);
        mGetParams.put("game_id", String.valueOf(MCGC.gameId()));
    }

    /**
     * Adds a parameter to operation's GET request part; a null value (a field left unset) is left
     * out.
     */
    MCGCRequest putParam(String _key, String _value) {
        if (_value != null) {
            mGetParams.put(_key, _value);
        }
        return this;
    }

    /**
     * Adds a parameter to operation's POST request part.
     */
    MCGCRequest putPostParam(String _key, String _value) {
        // Unlike putParam, null is not filtered. Hashtable rejects null values, so a null here
        // throws NullPointerException. Any POST parameter switches the call to POST.
        mPostParams.put(_key, _value);
        return this;
    }

    /**
     * Sets callback to be received after request is completed (or failed).
     */
    MCGCRequest setCallback(ResponseCallback _callback) {
        mCallback = _callback;
        return this;
    }

    /**
     * Performs API request with given parameters
     */
    MCGCResponse execute() throws MCGCException {
        // Signing comes first, so the hash covers POST parameters. Each call signs again, and a
        // second execute would fold the earlier "hash" into the signed string, so execute a
        // request only once.
        sign();
        // With POST, the GET parameters, hash included, still travel in the URL.
        return (mPostParams.isEmpty() ? executeAsGet() : executeAsPost());
    }

    /**
     * Starts request execution. Fetches response or error and notifies callback.
     */
    void executeWithCallback() {
        // Only MCGCException is caught. The callback runs on the calling thread and gets either a
        // response or an error, never both.
        try {
            MCGCResponse response = execute();
            if (mCallback != null) {
                mCallback.onResponse(response, null);
            }
        } catch (MCGCException ex) {
            if (mCallback != null) {
                mCallback.onResponse(null, ex);
            }
        }
    }

    /**
     * Invokes callback with given response and error.
     * Used to notify failure or provide an error without executing actual network request.
     */
    void invokeCallback(MCGCResponse _response, MCGCException _error) {
        if (mCallback != null) {
            mCallback.onResponse(_response, _error);
        }
    }

    /**
     * Keys are sorted, joined as key=value with no separators, then the game secret is appended
     * and the result hashed with MD5. For example, action=auth and game_id=7 give
     * "action=authgame_id=7" plus the secret.
     */
    private void sign() {
        StringBuilder builder = new StringBuilder();
        SortedMap<String, String> total = new TreeMap<String, String>();
        total.putAll(mGetParams);
        // Added after the GET parameters, so a POST value replaces a GET value with the same key
        // in the signed string.
        total.putAll(mPostParams);
        for (Map.Entry<String, String> param : total.entrySet()) {
            builder.append(param.getKey()).append("=").append(param.getValue());
        }
        builder.append(MCGC.gameSecret());
        String hash = MCGCUtils.md5(builder.toString());
        mGetParams.put("hash", hash);
    }

    private String buildUrl() {
        StringBuilder builder = new StringBuilder();
        // The property is read on every build, so changing it affects later requests.
        builder.append(System.getProperty(API_URL_PROPERTY, API_URL)).append("?");

        String delim = "";
        // Hashtable order is arbitrary. That is fine because the server-side hash is defined on
        // sorted parameters, not on URL order.
        for (Map.Entry<String, String> param : mGetParams.entrySet()) {
            builder.append(delim);
            delim = "&";
            builder.append(URLEncoder.encode(param.getKey())).append("=").append(URLEncoder.encode(param.getValue()));
        }

        return builder.toString();
    }

    private MCGCResponse executeAsGet() throws MCGCException {
        String url = buildUrl();
        HttpGet request = new HttpGet(url);
        return getResponse(request);
    }

    private MCGCResponse executeAsPost() throws MCGCException {
        String url = buildUrl();
        HttpPost request = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(mPostParams.size());
        for (Map.Entry<String, String> param : mPostParams.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        try {
            // UTF-8 is always supported in Java, so this catch does not fire in practice.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new MCGCException(MCGCException.ERROR_SEND_SERVER_REQUEST, ex);
        }

        return getResponse(request);
    }

    /**
     * I/O failures become ERROR_SEND_SERVER_REQUEST, and a body that does not parse becomes
     * ERROR_PARSE_SERVER_RESPONSE.
     */
    private static MCGCResponse getResponse(HttpRequestBase _request) throws MCGCException {
        MCGCResponse result;
        try {
            String content = executeHttpRequest(_request);
            result = MCGCResponse.fromString(content);
        } catch (IOException ex) {
            throw new MCGCException(MCGCException.ERROR_SEND_SERVER_REQUEST, ex);
        }
        if (result == null) {
            throw new MCGCException(MCGCException.ERROR_PARSE_SERVER_RESPONSE);
        } else {
            return result;
        }
    }

    private static String executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        HttpClient httpClient = HttpClientFactory.getHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        HttpEntity resultEntity = httpResponse.getEntity();
        // A response with no body is treated as an I/O failure.
        if (resultEntity != null) {
            return inputStreamToString(resultEntity.getContent());
        } else {
            throw new IOException();
        }
    }

    private static String inputStreamToString(InputStream is) throws IOException {
        // Reads in chunks of 65536 chars.
        final char[] buffer = new char[0x10000];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is, "utf-8");
        try {
            int read;
            do {
                read = in.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.append(buffer, 0, read);
                }
            } while (read >= 0);
        } finally {
            // Closing the reader also closes the underlying stream.
            in.close();
        }
        return out.toString();
    }

    static class HttpClientFactory {
        /**
         * When set, this one client serves every request. Otherwise a new DefaultHttpClient is
         * built per request.
         */
        static HttpClient customClient;

        static HttpClient getHttpClient() {
            return customClient != null ? customClient : new DefaultHttpClient();
        }
    }

    interface ResponseCallback {
        /**
         * Called when API request has been completed
         */
        void onResponse(MCGCResponse _response, MCGCException _error);
    }
}
