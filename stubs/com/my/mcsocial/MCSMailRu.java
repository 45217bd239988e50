package com.my.mcsocial;

/** Stand-in for the MailRu social network (a sign-in service), in memory; see InMemorySocial. */
public class MCSMailRu extends InMemorySocial {
    private static MCSMailRu mInstance;

    public static synchronized MCSMailRu instance() {
        if (mInstance == null) {
            mInstance = new MCSMailRu();
        }
        return mInstance;
    }

    @Override
    public int socialId() {
        return 4;
    }
}
