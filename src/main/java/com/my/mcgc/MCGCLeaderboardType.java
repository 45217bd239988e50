/*
 * Score period sent to and read from the server. toServerType maps the four constants to "all",
 * "day", "week" and "month", and fromServerType maps them back.
 */
package com.my.mcgc;

public enum MCGCLeaderboardType {
    ALL, DAILY, WEEKLY, MONTHLY;

    String toServerType() {
        String result;
        switch (this) {
            case ALL:
                result = "all";
                break;
            case DAILY:
                result = "day";
                break;
            case WEEKLY:
                result = "week";
                break;
            case MONTHLY:
                result = "month";
                break;
            default:
                result = "";
        }
        return result;
    }

    /**
     * Null or unknown text, "all" included, gives ALL, so every constant survives a round trip
     * through toServerType.
     */
    static MCGCLeaderboardType fromServerType(String type) {
        MCGCLeaderboardType result;
        if (type == null) {
            result = ALL;
        } else {
            switch (type) {
                case "day":
                    result = DAILY;
                    break;
                case "week":
                    result = WEEKLY;
                    break;
                case "month":
                    result = MONTHLY;
                    break;
                default:
                    result = ALL;
                    break;
            }
        }
        return result;
    }
}
