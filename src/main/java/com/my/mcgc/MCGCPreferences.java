/*
 * Stores two achievement list update times in the app's private shared preferences, read back as 0
 * until first set.
 */
package com.my.mcgc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper for a {@link SharedPreferences}.
 */
class MCGCPreferences {
    /**
     * Name of the preferences file; changing it loses the stored times.
     */
    private static final String PREFERENCE_NAME = "my.com.mcgc.preferences";
    private static final String PREF_ACHIEVEMENT_PROGRESS_LIST_UPD_TIME = "ach_list_progress_upd_time";
    private static final String PREF_ACHIEVEMENT_INFO_LIST_UPD_TIME = "ach_list_info_upd_time";

    private SharedPreferences mPrefs;

    private MCGCPreferences() {
        // Needs MCGC.appContext() ready; each instance() call builds a new wrapper, and all of
        // them read the same stored file.
        this.mPrefs = MCGC.appContext().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Achievements global progress list update time.
     */
    long getAchievementProgressListUpdateTime() {
        return this.mPrefs.getLong(PREF_ACHIEVEMENT_PROGRESS_LIST_UPD_TIME, 0);
    }

    void setAchievementProgressListUpdateTime(long _value) {
        // commit writes synchronously, so the caller waits until the value is saved.
        this.mPrefs.edit().putLong(PREF_ACHIEVEMENT_PROGRESS_LIST_UPD_TIME, _value).commit();
    }

    /**
     * Achievements description list update time.
     */
    long getAchievementInfoListUpdateTime() {
        return this.mPrefs.getLong(PREF_ACHIEVEMENT_INFO_LIST_UPD_TIME, 0);
    }

    void setAchievementInfoListUpdateTime(long _value) {
        this.mPrefs.edit().putLong(PREF_ACHIEVEMENT_INFO_LIST_UPD_TIME, _value).commit();
    }

    static MCGCPreferences instance() {
        return new MCGCPreferences();
    }
}
