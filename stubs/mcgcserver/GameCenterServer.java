package mcgcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the MCGC game-center server: a small in-memory HTTP server on 127.0.0.1 at an
 * ephemeral port. It checks each request's hash (md5 of the sorted GET and POST parameters
 * followed by the game secret) and answers the actions that com.my.mcgc sends, computed from what
 * it was sent: {"status":0,"data":...} or a non-zero status with "error".
 */
public class GameCenterServer {
    public static final int ERROR_HASH = -1;
    public static final int ERROR_SESSION = -2;
    public static final int ERROR_NOT_FOUND = -3;
    public static final int ERROR_PARAMS = -4;
    public static final int ERROR_NOT_ALLOWED = -5;
    public static final int SAVE_CONFLICT = 1;
    private static final long TOKEN_LIFETIME_SEC = 30L * 24 * 60 * 60;

    public static class Player {
        public long id;
        public String firstName = "", lastName = "", nick = "", email = "", locale = "en", avatar = "";
        public int gender;
        public long birthday;
        public final Map<String, List<String>> socials = new LinkedHashMap<>();
        String token;
        long expireDate;
    }

    public static class Progress {
        public int progress, count;
        public long unlockTime;
    }

    public static class Score {
        public long value, time;
    }

    public static class Save {
        public int revision;
        public String description, data;
    }

    public static class MatchRequest {
        public long id, creator, opponent, param, roundId, start, end, edit;
        public String key = "";
        public boolean creatorConfirmed, opponentConfirmed;
        public int status;
    }

    public static class Round {
        public long id, startTime, changeTime;
        public final long[] players = new long[2];
        public final String[] startData = {"", ""};
        public final boolean[] ready = new boolean[2];
        public int firstTurnPlayer, status, finishStatus;
        public final List<JSONObject> turns = new ArrayList<>();
    }

    private final int mGameId;
    private final String mSecret;
    private final Map<String, JSONObject> mAchievements = new LinkedHashMap<>();
    private final Map<String, JSONObject> mLeaderboards = new LinkedHashMap<>();
    private final Map<Long, Player> mPlayers = new LinkedHashMap<>();
    private final Map<String, Long> mAccounts = new HashMap<>();
    private final Map<Long, Map<String, Progress>> mProgress = new HashMap<>();
    private final Map<String, Map<Long, Score>> mScores = new HashMap<>();
    private final Map<String, Save> mSaves = new HashMap<>();
    private final Map<Long, MatchRequest> mRequests = new LinkedHashMap<>();
    private final Map<Long, Round> mRounds = new LinkedHashMap<>();
    private final List<String> mActions = new ArrayList<>();
    private long mNextId = 1;
    private HttpServer mServer;

    /**
     * @param achievements the achievement catalogue, the JSON array that MCGC's bundled
     *                     achievements file holds.
     */
    public GameCenterServer(int gameId, String secret, String achievements) throws JSONException {
        mGameId = gameId;
        mSecret = secret;
        JSONArray list = new JSONArray(achievements);
        for (int i = 0; i < list.length(); i++) {
            mAchievements.put(list.getJSONObject(i).getString("code"), list.getJSONObject(i));
        }
    }

    /** Starts serving and returns the API URL to point MCGC at. */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                GameCenterServer.this.handle(exchange);
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/mcgc/api.php";
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public synchronized void addLeaderboard(String code, boolean ascending, String title) throws JSONException {
        JSONObject board = new JSONObject().put("code", code).put("asc", ascending ? 1 : 0)
                .put("change", 1).put("day", 1).put("week", 1).put("month", 1)
                .put("description", new JSONObject().put("en", new JSONObject().put("title", title)
                        .put("description", title).put("icon", "")));
        mLeaderboards.put(code, board);
    }

    // State, as tests and the start read it.

    public synchronized List<String> actions() { return new ArrayList<>(mActions); }
    public synchronized Player player(long id) { return mPlayers.get(id); }
    public synchronized Progress progress(long playerId, String code) {
        return progressOf(playerId).get(code);
    }
    public synchronized Score score(String leaderboard, long playerId) {
        return scoresOf(leaderboard).get(playerId);
    }
    public synchronized Save save(long playerId, String prefix) { return mSaves.get(playerId + "/" + prefix); }
    public synchronized MatchRequest matchRequest(long id) { return mRequests.get(id); }
    public synchronized Round round(long id) { return mRounds.get(id); }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(readAll(exchange.getRequestBody()), params);
        String body;
        synchronized (this) {
            body = answer(params).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(Map<String, String> p) {
        String action = p.get("action");
        mActions.add(action);
        try {
            if (!String.valueOf(mGameId).equals(p.get("game_id"))) {
                return error(ERROR_PARAMS, "Unknown game");
            }
            if (!sign(p).equals(p.get("hash"))) {
                return error(ERROR_HASH, "Wrong hash");
            }
            if ("auth".equals(action)) {
                return auth(p);
            }
            if ("achievement_artikul_list".equals(action)) {
                return ok(new JSONArray(mAchievements.values()));
            }
            if ("rating_artikul_list".equals(action)) {
                return ok(new JSONArray(mLeaderboards.values()));
            }
            Player me = sessionPlayer(p);
            if (me == null) {
                return error(ERROR_SESSION, "Invalid session");
            }
            switch (action) {
                case "user_info": return userInfo(p);
                case "user_change": return userChange(me, p);
                case "achievement_list": return achievementList(me);
                case "achievement_set": return achievementSet(me, p);
                case "achievement_global_progress": return globalProgress();
                case "rating_set": return ratingSet(me, p);
                case "rating_top_list": return ratingTop(p);
                case "rating_user_list": return ratingUsers(p);
                case "save_commit": return saveCommit(me, p);
                case "save_update": return saveUpdate(me, p);
                case "game_request_create": return requestCreate(me, p);
                case "game_request_list": return requestList(me);
                case "game_request_search": return requestSearch(me, p);
                case "game_request_status": return requestStatus(p);
                case "game_request_confirm": return requestConfirm(me, p);
                case "game_request_cancel": return requestCancel(me, p);
                case "game_request_delete": return requestDelete(me, p);
                case "rounds_list": return roundsList(me, p);
                case "round_info": return roundAnswer(round(p), null);
                case "round_turn_history": return roundAnswer(round(p), "turns");
                case "round_first_turn": return roundFirstTurn(me, p);
                case "round_ready": return roundReady(me, p);
                case "round_turn": return roundTurn(me, p);
                case "round_finish": return roundFinish(me, p);
                default: return error(ERROR_PARAMS, "Unknown action " + action);
            }
        } catch (JSONException | RuntimeException e) {
            return error(ERROR_PARAMS, "Bad request: " + e);
        }
    }

    // Players

    private JSONObject auth(Map<String, String> p) throws JSONException {
        Player current = sessionPlayer(p);
        if (p.containsKey("mcgc_id") && current == null) {
            return error(ERROR_SESSION, "Invalid session");
        }
        String social = p.get("social");
        if (social == null) {
            if (current == null) {
                return error(ERROR_PARAMS, "No social or session");
            }
            return ok(authJson(current));
        }
        String account = p.get("social_token");
        if (account == null || account.isEmpty()) {
            return error(ERROR_PARAMS, "No social token");
        }
        Long owner = mAccounts.get(social + ":" + account);
        if (current != null) {
            if (owner != null && owner != current.id) {
                return error(ERROR_NOT_ALLOWED, "Social account belongs to another player");
            }
            link(current, social, account);
            return ok(authJson(current));
        }
        Player player = owner != null ? mPlayers.get(owner) : newPlayer(social, account);
        player.token = UUID.randomUUID().toString();
        player.expireDate = now() + TOKEN_LIFETIME_SEC;
        return ok(authJson(player));
    }

    private Player newPlayer(String social, String account) {
        Player player = new Player();
        player.id = mNextId++;
        player.nick = "player" + player.id;
        mPlayers.put(player.id, player);
        link(player, social, account);
        return player;
    }

    private void link(Player player, String social, String account) {
        mAccounts.put(social + ":" + account, player.id);
        List<String> ids = player.socials.get(social);
        if (ids == null) {
            ids = new ArrayList<>();
            player.socials.put(social, ids);
        }
        if (!ids.contains(account)) {
            ids.add(account);
        }
    }

    private Player sessionPlayer(Map<String, String> p) {
        String id = p.get("mcgc_id");
        Player player = id == null ? null : mPlayers.get(Long.parseLong(id));
        if (player == null || player.token == null || !player.token.equals(p.get("mcgc_token"))
                || player.expireDate <= now()) {
            return null;
        }
        return player;
    }

    private JSONObject authJson(Player player) throws JSONException {
        return playerJson(player).put("token", player.token).put("expire_date", player.expireDate);
    }

    private JSONObject playerJson(Player player) throws JSONException {
        JSONObject socials = new JSONObject();
        for (Map.Entry<String, List<String>> entry : player.socials.entrySet()) {
            socials.put(entry.getKey(), new JSONArray(entry.getValue()));
        }
        return new JSONObject().put("id", player.id).put("first_name", player.firstName)
                .put("last_name", player.lastName).put("nick_name", player.nick).put("email", player.email)
                .put("locale", player.locale).put("gender", player.gender).put("birthday", player.birthday)
                .put("avatar", player.avatar).put("socials", socials);
    }

    private JSONObject userInfo(Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        for (String id : p.get("user_ids").split(",")) {
            Player player = mPlayers.get(Long.parseLong(id.trim()));
            if (player != null) {
                result.put(playerJson(player));
            }
        }
        return ok(result);
    }

    private JSONObject userChange(Player me, Map<String, String> p) throws JSONException {
        me.firstName = p.getOrDefault("first_name", me.firstName);
        me.lastName = p.getOrDefault("last_name", me.lastName);
        me.nick = p.getOrDefault("nick_name", me.nick);
        me.email = p.getOrDefault("email", me.email);
        me.locale = p.getOrDefault("locale", me.locale);
        me.avatar = p.getOrDefault("avatar", me.avatar);
        me.gender = Integer.parseInt(p.getOrDefault("gender", String.valueOf(me.gender)));
        me.birthday = Long.parseLong(p.getOrDefault("birthday", String.valueOf(me.birthday)));
        return ok(playerJson(me));
    }

    // Achievements

    private Map<String, Progress> progressOf(long playerId) {
        Map<String, Progress> progress = mProgress.get(playerId);
        if (progress == null) {
            progress = new LinkedHashMap<>();
            mProgress.put(playerId, progress);
        }
        return progress;
    }

    private JSONObject achievementList(Player me) throws JSONException {
        JSONArray result = new JSONArray();
        for (String code : mAchievements.keySet()) {
            JSONObject item = new JSONObject().put("code", code);
            Progress progress = progressOf(me.id).get(code);
            if (progress != null) {
                item.put("user_data", new JSONObject().put(String.valueOf(me.id), new JSONObject()
                        .put("progress", progress.progress).put("cnt", progress.count)
                        .put("stime", progress.unlockTime)));
            }
            result.put(item);
        }
        return ok(result);
    }

    private JSONObject achievementSet(Player me, Map<String, String> p) throws JSONException {
        String code = p.get("achievement");
        JSONObject info = mAchievements.get(code);
        if (info == null) {
            return error(ERROR_NOT_FOUND, "Unknown achievement " + code);
        }
        int value = Math.max(0, Math.min(100, Integer.parseInt(p.get("progress"))));
        boolean repeatable = info.optInt("repeatable") == 1;
        Progress progress = progressOf(me.id).get(code);
        if (progress == null) {
            progress = new Progress();
            progressOf(me.id).put(code, progress);
        }
        if ((repeatable && progress.progress == 100) || value > progress.progress) {
            progress.progress = value;
            if (value == 100) {
                progress.count = repeatable ? progress.count + 1 : 1;
                if (progress.unlockTime == 0) {
                    progress.unlockTime = now();
                }
            }
        }
        return ok(new JSONObject().put("code", code).put("progress", progress.progress).put("cnt", progress.count));
    }

    private JSONObject globalProgress() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : mAchievements.entrySet()) {
            int achieved = 0;
            for (Map<String, Progress> byCode : mProgress.values()) {
                Progress progress = byCode.get(entry.getKey());
                if (progress != null && progress.count > 0) {
                    achieved++;
                }
            }
            list.put(new JSONObject().put("code", entry.getKey())
                    .put("hidden", entry.getValue().optInt("hidden")).put("achiev_user_count", achieved));
        }
        return ok(new JSONObject().put("all_user_count", mPlayers.size()).put("progress", list));
    }

    // Leaderboards

    private Map<Long, Score> scoresOf(String leaderboard) {
        Map<Long, Score> scores = mScores.get(leaderboard);
        if (scores == null) {
            scores = new HashMap<>();
            mScores.put(leaderboard, scores);
        }
        return scores;
    }

    private JSONObject ratingSet(Player me, Map<String, String> p) throws JSONException {
        JSONObject board = mLeaderboards.get(p.get("rating"));
        if (board == null) {
            return error(ERROR_NOT_FOUND, "Unknown leaderboard " + p.get("rating"));
        }
        long value = Long.parseLong(p.get("value"));
        Score score = scoresOf(p.get("rating")).get(me.id);
        boolean ascending = board.optInt("asc") == 1;
        if (score == null || (ascending ? value < score.value : value > score.value)) {
            score = new Score();
            score.value = value;
            score.time = now();
            scoresOf(p.get("rating")).put(me.id, score);
        }
        return ok(new JSONObject().put("code", p.get("rating")).put("value", score.value));
    }

    /** The leaderboard's scores of the given period, best first as its "asc" says. */
    private List<Map.Entry<Long, Score>> ranked(String leaderboard, String type) {
        JSONObject board = mLeaderboards.get(leaderboard);
        if (board == null) {
            throw new IllegalArgumentException("Unknown leaderboard " + leaderboard);
        }
        long period = "day".equals(type) ? 86400 : "week".equals(type) ? 7 * 86400
                : "month".equals(type) ? 30 * 86400 : Long.MAX_VALUE;
        List<Map.Entry<Long, Score>> list = new ArrayList<>();
        for (Map.Entry<Long, Score> entry : scoresOf(leaderboard).entrySet()) {
            if (now() - entry.getValue().time < period) {
                list.add(entry);
            }
        }
        final boolean ascending = board.optInt("asc") == 1;
        Collections.sort(list, new Comparator<Map.Entry<Long, Score>>() {
            @Override
            public int compare(Map.Entry<Long, Score> a, Map.Entry<Long, Score> b) {
                return ascending ? Long.compare(a.getValue().value, b.getValue().value)
                        : Long.compare(b.getValue().value, a.getValue().value);
            }
        });
        return list;
    }

    private JSONObject scoreList(String leaderboard, String type, List<Map.Entry<Long, Score>> all,
                                 List<Integer> places) throws JSONException {
        JSONArray rating = new JSONArray();
        for (int place : places) {
            Map.Entry<Long, Score> entry = all.get(place - 1);
            rating.put(new JSONObject().put("id", entry.getKey()).put("value", entry.getValue().value)
                    .put("place", place).put("stime", entry.getValue().time));
        }
        return ok(new JSONObject().put("code", leaderboard).put("type", type).put("count", all.size())
                .put("rating", rating));
    }

    private JSONObject ratingTop(Map<String, String> p) throws JSONException {
        List<Map.Entry<Long, Score>> all = ranked(p.get("rating"), p.get("type"));
        int first = Math.max(1, Integer.parseInt(p.getOrDefault("place", "1")));
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        List<Integer> places = new ArrayList<>();
        for (int place = first; place <= all.size() && places.size() < limit; place++) {
            places.add(place);
        }
        return scoreList(p.get("rating"), p.get("type"), all, places);
    }

    private JSONObject ratingUsers(Map<String, String> p) throws JSONException {
        List<Map.Entry<Long, Score>> all = ranked(p.get("rating"), p.get("type"));
        List<Integer> places = new ArrayList<>();
        for (String id : p.get("user_ids").split(",")) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getKey() == Long.parseLong(id.trim())) {
                    places.add(i + 1);
                }
            }
        }
        return scoreList(p.get("rating"), p.get("type"), all, places);
    }

    // Cloud saves

    private JSONObject saveCommit(Player me, Map<String, String> p) throws JSONException {
        String key = me.id + "/" + p.get("prefix");
        Save save = mSaves.get(key);
        int revision = Integer.parseInt(p.get("revision"));
        if (save != null && revision < save.revision) {
            JSONObject data = new JSONObject().put("revision", save.revision).put("description", save.description);
            return new JSONObject().put("status", SAVE_CONFLICT).put("data", data).put("error", "Server has a newer save");
        }
        Save next = new Save();
        next.revision = (save == null ? 0 : save.revision) + 1;
        next.description = p.get("description");
        next.data = p.get("data");
        mSaves.put(key, next);
        return ok(new JSONObject().put("revision", next.revision));
    }

    private JSONObject saveUpdate(Player me, Map<String, String> p) throws JSONException {
        Save save = mSaves.get(me.id + "/" + p.get("prefix"));
        if (save == null) {
            return error(ERROR_NOT_FOUND, "No save " + p.get("prefix"));
        }
        return ok(new JSONObject().put("revision", save.revision).put("description", save.description)
                .put("data", save.data));
    }

    // Match requests

    private JSONObject requestJson(MatchRequest r) throws JSONException {
        return new JSONObject().put("req_id", r.id).put("user_id", r.creator).put("key", r.key)
                .put("param", r.param).put("confirm1", r.creatorConfirmed ? 1 : 0)
                .put("confirm2", r.opponentConfirmed ? 1 : 0).put("opponent_id", r.opponent)
                .put("req_status", r.status).put("round_id", r.roundId).put("req_start_time", r.start)
                .put("req_end_time", r.end).put("req_edit_time", r.edit);
    }

    private MatchRequest request(Map<String, String> p) {
        MatchRequest r = mRequests.get(Long.parseLong(p.get("req_id")));
        if (r == null) {
            throw new IllegalArgumentException("No request " + p.get("req_id"));
        }
        return r;
    }

    private JSONObject requestCreate(Player me, Map<String, String> p) throws JSONException {
        MatchRequest r = new MatchRequest();
        r.id = mNextId++;
        r.creator = me.id;
        r.key = p.getOrDefault("key", "");
        r.param = Long.parseLong(p.getOrDefault("param", "0"));
        r.start = r.edit = now();
        r.end = p.containsKey("timeout") ? r.start + Long.parseLong(p.get("timeout")) : 0;
        mRequests.put(r.id, r);
        return ok(requestJson(r));
    }

    private JSONObject requestList(Player me) throws JSONException {
        JSONArray result = new JSONArray();
        for (MatchRequest r : mRequests.values()) {
            if (r.creator == me.id) {
                result.put(requestJson(r));
            }
        }
        return ok(result);
    }

    private JSONObject requestSearch(Player me, Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        for (MatchRequest r : mRequests.values()) {
            boolean open = r.status == 0 && r.creator != me.id && (r.end == 0 || r.end > now());
            if (open && result.length() < limit
                    && (!p.containsKey("key") || p.get("key").equals(r.key))
                    && (!p.containsKey("param_min") || r.param >= Long.parseLong(p.get("param_min")))
                    && (!p.containsKey("param_max") || r.param <= Long.parseLong(p.get("param_max")))) {
                result.put(requestJson(r));
            }
        }
        return ok(result);
    }

    private JSONObject requestStatus(Map<String, String> p) throws JSONException {
        return ok(requestJson(request(p)));
    }

    private JSONObject requestConfirm(Player me, Map<String, String> p) throws JSONException {
        MatchRequest r = request(p);
        if (r.creator == me.id) {
            if (r.opponent == 0) {
                return error(ERROR_NOT_ALLOWED, "No opponent to confirm");
            }
            r.creatorConfirmed = true;
        } else if (r.opponent == 0 || r.opponent == me.id) {
            r.opponent = me.id;
            r.opponentConfirmed = true;
        } else {
            return error(ERROR_NOT_ALLOWED, "Request has another opponent");
        }
        r.status = r.creatorConfirmed && r.opponentConfirmed ? 2 : 1;
        r.edit = now();
        if (r.status == 2 && r.roundId == 0) {
            Round round = new Round();
            round.id = mNextId++;
            round.players[0] = r.creator;
            round.players[1] = r.opponent;
            round.startTime = round.changeTime = now();
            mRounds.put(round.id, round);
            r.roundId = round.id;
        }
        return ok(requestJson(r));
    }

    private JSONObject requestCancel(Player me, Map<String, String> p) throws JSONException {
        MatchRequest r = request(p);
        if (r.creator != me.id && r.opponent != me.id) {
            return error(ERROR_NOT_ALLOWED, "Not a participant");
        }
        if (r.roundId != 0) {
            return error(ERROR_NOT_ALLOWED, "Match already made");
        }
        r.opponent = 0;
        r.creatorConfirmed = r.opponentConfirmed = false;
        r.status = 0;
        r.edit = now();
        return ok(requestJson(r));
    }

    private JSONObject requestDelete(Player me, Map<String, String> p) throws JSONException {
        MatchRequest r = request(p);
        if (r.creator != me.id) {
            return error(ERROR_NOT_ALLOWED, "Only the creator deletes a request");
        }
        mRequests.remove(r.id);
        return ok(new JSONObject().put("req_id", r.id));
    }

    // Turn-based matches (rounds)

    private Round round(Map<String, String> p) {
        Round round = mRounds.get(Long.parseLong(p.get("round_id")));
        if (round == null) {
            throw new IllegalArgumentException("No round " + p.get("round_id"));
        }
        return round;
    }

    private JSONObject roundJson(Round round) throws JSONException {
        JSONObject json = new JSONObject().put("id", round.id).put("first_turn_player", round.firstTurnPlayer)
                .put("round_status", round.status).put("finish_status", round.finishStatus)
                .put("stime", round.startTime).put("atime", round.changeTime);
        for (int i = 0; i < 2; i++) {
            json.put("player" + (i + 1), round.players[i]).put("start_data" + (i + 1), round.startData[i])
                    .put("player" + (i + 1) + "_ready", round.ready[i] ? 1 : 0);
        }
        if (!round.turns.isEmpty()) {
            json.put("last_turn", round.turns.get(round.turns.size() - 1));
        }
        return json;
    }

    private JSONObject roundAnswer(Round round, String withTurns) throws JSONException {
        JSONObject json = roundJson(round);
        if (withTurns != null) {
            json.put(withTurns, new JSONArray(round.turns));
        }
        return ok(json);
    }

    private JSONObject roundsList(Player me, Map<String, String> p) throws JSONException {
        int opened = Integer.parseInt(p.getOrDefault("opened", "0"));
        JSONArray result = new JSONArray();
        for (Round round : mRounds.values()) {
            boolean finished = round.status == 3;
            if ((round.players[0] == me.id || round.players[1] == me.id)
                    && (opened == 0 || (opened == 1 && !finished) || (opened == 2 && finished))) {
                result.put(roundJson(round));
            }
        }
        return ok(result);
    }

    private int participant(Round round, Player me) {
        int index = round.players[0] == me.id ? 0 : round.players[1] == me.id ? 1 : -1;
        if (index < 0) {
            throw new IllegalArgumentException("Not a participant of round " + round.id);
        }
        return index;
    }

    private JSONObject roundFirstTurn(Player me, Map<String, String> p) throws JSONException {
        Round round = round(p);
        participant(round, me);
        int first = Integer.parseInt(p.get("first_turn"));
        if (round.status != 0 || (first != 1 && first != 2)) {
            return error(ERROR_NOT_ALLOWED, "Turn order can't be set now");
        }
        round.firstTurnPlayer = first;
        round.changeTime = now();
        return roundAnswer(round, null);
    }

    private JSONObject roundReady(Player me, Map<String, String> p) throws JSONException {
        Round round = round(p);
        int index = participant(round, me);
        round.ready[index] = true;
        round.startData[index] = p.getOrDefault("start_data", "");
        if (round.status == 0 && round.ready[0] && round.ready[1]) {
            round.status = round.firstTurnPlayer == 2 ? 2 : 1;
        }
        round.changeTime = now();
        return roundAnswer(round, null);
    }

    private JSONObject roundTurn(Player me, Map<String, String> p) throws JSONException {
        Round round = round(p);
        int index = participant(round, me);
        if (round.status != index + 1) {
            return error(ERROR_NOT_ALLOWED, "Not your turn");
        }
        round.turns.add(new JSONObject().put("id", mNextId++).put("user_id", me.id)
                .put("data", p.getOrDefault("data", "")).put("stime", now()));
        round.status = index == 0 ? 2 : 1;
        round.changeTime = now();
        return roundAnswer(round, null);
    }

    private JSONObject roundFinish(Player me, Map<String, String> p) throws JSONException {
        Round round = round(p);
        participant(round, me);
        if (round.status == 3) {
            return error(ERROR_NOT_ALLOWED, "Round already finished");
        }
        round.status = 3;
        round.finishStatus = Integer.parseInt(p.get("finish_status"));
        round.changeTime = now();
        return roundAnswer(round, null);
    }

    // Protocol

    private String sign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!param.getKey().equals("hash")) {
                builder.append(param.getKey()).append("=").append(param.getValue());
            }
        }
        builder.append(mSecret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) {
        try {
            return new JSONObject().put("status", 0).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
