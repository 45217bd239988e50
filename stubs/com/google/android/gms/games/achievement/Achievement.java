package com.google.android.gms.games.achievement;

/** Stand-in for a Play Games achievement and the signed-in player's state of it. */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    final String mId;
    final String mName;
    final String mDescription;
    final int mType;
    final int mTotalSteps;
    int mState;
    int mCurrentSteps;

    Achievement(String id, String name, String description, int type, int totalSteps, int state) {
        mId = id;
        mName = name;
        mDescription = description;
        mType = type;
        mTotalSteps = totalSteps;
        mState = state;
    }

    Achievement copy() {
        Achievement copy = new Achievement(mId, mName, mDescription, mType, mTotalSteps, mState);
        copy.mCurrentSteps = mCurrentSteps;
        return copy;
    }

    public String getAchievementId() { return mId; }
    public String getName() { return mName; }
    public String getDescription() { return mDescription; }
    public int getType() { return mType; }
    public int getState() { return mState; }
    /**
     * Both answer for standard achievements too; the real getters throw IllegalStateException
     * there.
     */
    public int getCurrentSteps() { return mCurrentSteps; }
    public int getTotalSteps() { return mTotalSteps; }
}
