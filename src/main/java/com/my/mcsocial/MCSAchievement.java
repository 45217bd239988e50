/*
 * Holds one achievement's data in immutable fields, set once by the constructor and read only
 * through getters; MCSGoogleGamesAchievements.getList builds one from each Play Games achievement
 * it loads.
 */
package com.my.mcsocial;

/** A Google Play Games achievement as the C++ side reads it. */
public class MCSAchievement {
    private final String mId;
    private final String mName;
    private final String mDescription;
    /**
     * The Play Games state code from Achievement.getState(), passed through unchanged.
     */
    private final int mState;
    /**
     * True only when the Play Games type is TYPE_INCREMENTAL; both step counts are copied from the
     * same achievement whatever its type.
     */
    private final boolean mIncremental;
    private final int mCurrentSteps;
    private final int mTotalSteps;

    public MCSAchievement(String id, String name, String description, int state, boolean incremental,
                          int currentSteps, int totalSteps) {
        mId = id;
        mName = name;
        mDescription = description;
        mState = state;
        mIncremental = incremental;
        mCurrentSteps = currentSteps;
        mTotalSteps = totalSteps;
    }

    public String achievementId() { return mId; }
    public String name() { return mName; }
    public String description() { return mDescription; }
    public int state() { return mState; }
    public boolean isIncremental() { return mIncremental; }
    public int currentSteps() { return mCurrentSteps; }
    public int totalSteps() { return mTotalSteps; }
}
