package com.my.mcgc;

/**
 * Represents various params for searching in server.
 */
public class MCGCSearchParams {
    private String mKey;
    private long mParamMin;
    private long mParamMax;
    private int mLimit;

    // Primitive params have no unset value, so track whether each param was set.
    private boolean mParamMinIsSet = false;
    private boolean mParamMaxIsSet = false;
    private boolean mLimitIsSet = false;

    /**
     * Gets a key to filter by. Null means no such filter.
     * @return Key to filter by.
     */
    public String key() {
        return mKey;
    }

    /**
     * Sets a key to filter by. Pass null to remove such filter.
     * @param value Key to filter by.
     */
    public void setKey(String value) {
        mKey = value;
    }

    /**
     * Gets the minimum param value.
     * @return The minimum param value.
     */
    public long paramMin() {
        return mParamMin;
    }

    /**
     * Sets the minimum param value.
     * @param value The minimum param value.
     */
    public void setParamMin(long value) {
        mParamMin = value;
        mParamMinIsSet = true;
    }

    /**
     * Gets the maximum param value.
     * @return The maximum param value.
     */
    public long paramMax() {
        return mParamMax;
    }

    /**
     * Sets the maximum param value.
     * To make a range search, set both the minimum and the maximum.
     * @param value The maximum param value.
     */
    public void setParamMax(long value) {
        mParamMax = value;
        mParamMaxIsSet = true;
    }

    /**
     * Gets a limit on the amount of results you want to receive.
     * @return The amount of results you want to receive.
     */
    public int limit() {
        return mLimit;
    }

    /**
     * Sets a limit on the amount of results you want to receive.
     * @param value The amount of results you want to receive.
     */
    public void setLimit(int value) {
        mLimit = value;
        mLimitIsSet = true;
    }

    /**
     * Only filters that were explicitly set are added, so a limit or bound of 0 is still sent when
     * set on purpose.
     */
    void putIntoRequest(MCGCRequest request) {
        if (mKey != null) {
            request.putParam("key", mKey);
        }
        if (mParamMinIsSet) {
            request.putParam("param_min", String.valueOf(mParamMin));
        }
        if (mParamMaxIsSet) {
            request.putParam("param_max", String.valueOf(mParamMax));
        }
        if (mLimitIsSet) {
            request.putParam("limit", String.valueOf(mLimit));
        }
    }
}
