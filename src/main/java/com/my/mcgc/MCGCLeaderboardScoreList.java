/*
 * ArrayList of scores that also carries the leaderboard id, the score type and the server's total
 * count. fromResponse reads "code", "type", "count" and the "rating" array from the response data,
 * and builds each element through MCGCLeaderboardScore.fromJsonObject with the list's id. A null
 * or error response gives an empty list with a null id and type and a zero count.
 */
package com.my.mcgc;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCGCLeaderboardScoreList extends ArrayList<MCGCLeaderboardScore> {

    private String mLeaderboardId;
    private MCGCLeaderboardType mType;
    private long mTotalCount;

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public MCGCLeaderboardType type() {
        return mType;
    }

    public long totalCount() {
        return mTotalCount;
    }

    private MCGCLeaderboardScoreList() {
    }

    static MCGCLeaderboardScoreList fromResponse(MCGCResponse response) {
        MCGCLeaderboardScoreList result = new MCGCLeaderboardScoreList();
        if ((response != null) && !response.isError()) {
            result.mLeaderboardId = response.dataAsObject().optString("code");
            result.mType =
                    MCGCLeaderboardType.fromServerType(response.dataAsObject().optString("type"));
            result.mTotalCount = response.dataAsObject().optInt("count");
            JSONArray list = response.dataAsObject().optJSONArray("rating");
            // Without a "rating" array, the list stays empty but keeps the id, type and count read
            // above.
            if (list != null) {
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject scoreJson = list.optJSONObject(i);
                    result.add(MCGCLeaderboardScore.fromJsonObject(result.mLeaderboardId,
                            scoreJson));
                }
            }
        }
        return result;
    }
}
