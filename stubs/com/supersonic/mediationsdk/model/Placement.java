package com.supersonic.mediationsdk.model;

/** Stand-in for Supersonic's placement: where a reward was earned, and the reward. */
public class Placement {
    private final String mName;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        mName = name;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getPlacementName() { return mName; }
    public String getRewardName() { return mRewardName; }
    public int getRewardAmount() { return mRewardAmount; }
}
