package com.my.mcsocial;

/** Stand-in for the MyCom social network (a sign-in service), in memory; see InMemorySocial. */
public class MCSMyCom extends InMemorySocial {
    private static MCSMyCom mInstance;

    public static synchronized MCSMyCom instance() {
        if (mInstance == null) {
            mInstance = new MCSMyCom();
        }
        return mInstance;
    }

    @Override
    public int socialId() {
        return 8;
    }
}
