package com.my.mcsocial;

/** Stand-in for the MyCom social network (a sign-in service), in memory; see InMemorySocial. */
public class MCSMyCom extends InMemorySocial {
    private static MCSMyCom sInstance;

    public static synchronized MCSMyCom instance() {
        if (sInstance == null) {
            sInstance = new MCSMyCom();
        }
        return sInstance;
    }

    @Override
    public int socialId() {
        return 8;
    }
}
