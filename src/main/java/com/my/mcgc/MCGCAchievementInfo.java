/*
 * Describes achievements (id, hidden and repeatable flags, points, and per-locale texts) and keeps
 * the list in MCGCDatabase. Data comes from two JSON sources that share one parser: an asset file
 * read by loadFromResources, and a description-list request run synchronously by
 * loadFromServerSync, which also stores the update time in MCGCPreferences. fetchFromServer runs
 * the server load on a background thread, but only when a valid session exists and that stored
 * time is at least a day old. load just returns what the database holds.
 */
package com.my.mcgc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCGCAchievementInfo {

    private String mAchievementId;
    private boolean mHidden;
    private boolean mRepeatable;
    private int mPoints;
    /**
     * Keyed by locale string. Hashtable rejects null keys and values, so putDescription with
     * either throws NullPointerException.
     */
    private final Map<String, Description> mDescription = new Hashtable<>();


    MCGCAchievementInfo() { }

    public String achievementId() { return mAchievementId; }
    void setAchievementId(String v) { mAchievementId = v; }

    public boolean isHidden() { return mHidden; }
    void setHidden(boolean v) { mHidden = v; }

    public boolean isRepeatable() { return mRepeatable; }
    void setRepeatable(boolean v) { mRepeatable = v; }

    public int points() { return mPoints; }
    void setPoints(int v) { mPoints = v; }

    /**
     * Returns the live map, not a copy, so callers that change it change this object.
     */
    public Map<String, Description> description() { return mDescription; }
    public Description getDescription(String locale) {
        // An unknown locale gets a new Description with all fields null; it is not stored in the
        // map, and null is never returned.
        return mDescription.containsKey(locale) ? mDescription.get(locale) : new Description();
    }
    void putDescription(String locale, Description value) { mDescription.put(locale, value); }

    public static List<MCGCAchievementInfo> load() {
        return MCGCDatabase.readAchievementInfoList();
    }

    static void loadFromResources() {
        // A missing or empty asset is skipped silently. A parse error is logged and leaves the
        // database as it was. No update time is recorded here, so cache freshness depends only on
        // server loads.
        String json = MCGCUtils.getAssetsFile("achievements.mcgc");

        if (json != null && json.length() > 0) {
            try {
                JSONArray array = new JSONArray(json);
                List<MCGCAchievementInfo> achievementList = fromJsonArray(array);
                MCGCDatabase.writeAchievementInfoList(achievementList);
            } catch (JSONException e) {
                MCGCLog.verbose("Fail to load achievement list from resources: %s", e);
            }
        }
    }

    static void loadFromServerSync() throws MCGCException {
        MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_ACHIEVEMENT_DESCRIPTION_LIST);
        // Any MCGCException from execute propagates before anything is written.
        MCGCResponse response = request.execute();

        List<MCGCAchievementInfo> list = fromJsonArray(response.dataAsArray());

        MCGCDatabase.writeAchievementInfoList(list);
        // The timestamp is written only after the list is stored, so cache age counts from the
        // last server load that completed.
        MCGCPreferences.instance().setAchievementInfoListUpdateTime(MCGCUtils.unixTimestamp());
    }

    private static List<MCGCAchievementInfo> fromJsonArray(JSONArray array) {
        List<MCGCAchievementInfo> list = new ArrayList<>(array.length());
        // Every array element produces an entry; elements that are not objects become an info with
        // null id and default fields.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            MCGCAchievementInfo info = fromJsonObject(object);
            list.add(info);
        }
        return list;
    }

    private static MCGCAchievementInfo fromJsonObject(JSONObject object) {
        MCGCAchievementInfo info = new MCGCAchievementInfo();
        if (object != null) {
            info.mAchievementId = object.optString("code");
            // Flags are true only for the value 1, and a missing point field gives 0.
            info.mHidden = object.optInt("hidden") == 1;
            info.mRepeatable = object.optInt("repeatable") == 1;
            info.mPoints = object.optInt("point");

            JSONObject descObject = object.optJSONObject("description");
            if (descObject != null) {
                // Each key is treated as a locale; a value that is not an object becomes a
                // Description with all fields null.
                Iterator<String> iter = descObject.keys();
                while (iter.hasNext()) {
                    String locale = iter.next();
                    JSONObject localeObject = descObject.optJSONObject(locale);
                    Description descInfo = Description.fromJsonObject(localeObject);
                    info.mDescription.put(locale, descInfo);
                }
            }
        }
        return info;
    }

    /*package*/ static void fetchFromServer() {
        MCGCSession currentSession = MCGCSession.currentSession();
        // Returns without fetching when there is no session, the session is invalid, or the cached
        // list is under a day old.
        if (currentSession == null || !currentSession.isValid() || isCachedDataValid()) {
            return;
        }

        MCGCThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    loadFromServerSync();
                    MCGCLog.verbose("Achievement's info list has been fetched successfully");
                } catch (MCGCException e) {
                    MCGCLog.verbose("Fail to fetch achievement's info list: %s", e);
                }
            }
        });
    }

    private static boolean isCachedDataValid() {
        final long ONE_DAY_SECONDS = 60 * 60 * 24;

        long updTime = MCGCPreferences.instance().getAchievementInfoListUpdateTime();
        long nowTime = MCGCUtils.unixTimestamp();
        // Example: updated at 1000 and now 87000 gives 86000 < 86400, so the cache is fresh; at
        // 87400 the difference equals 86400, and a fetch goes ahead. A clock that moved backwards
        // gives a negative difference and also counts as fresh.
        return (nowTime - updTime) < ONE_DAY_SECONDS;
    }

    public static final class Description {
        private String mTitle;
        private String mDescriptionPre;
        private String mDescriptionPost;
        private String mIconUrl;

        public String title() { return mTitle; }
        public String descriptionPre() { return mDescriptionPre; }
        public String descriptionPost() { return mDescriptionPost; }
        public String iconUrl() { return mIconUrl; }

        private Description() { }

        /**
         * Keys match fromJsonObject so descriptions round-trip through the database. org.json
         * removes a key when put with null, so a null field comes back as optString's empty
         * default.
         */
        JSONObject toJsonObject() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("title", mTitle);
            object.put("description_pre", mDescriptionPre);
            object.put("description_post", mDescriptionPost);
            object.put("icon", mIconUrl);
            return object;
        }

        /**
         * A null object yields a Description whose fields are all null.
         */
        static Description fromJsonObject(JSONObject object) {
            Description info = new Description();
            if (object != null) {
                info.mTitle = object.optString("title");
                info.mDescriptionPre = object.optString("description_pre");
                info.mDescriptionPost = object.optString("description_post");
                info.mIconUrl = object.optString("icon");
            }
            return info;
        }
    }
}
