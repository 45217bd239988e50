package com.my.mcsocial;

/** Stand-in for the MailRu social network (a sign-in service), in memory; see InMemorySocial. */
public class MCSMailRu extends InMemorySocial {
    private static MCSMailRu sInstance;

    public static synchronized MCSMailRu instance() {
        if (sInstance == null) {
            sInstance = new MCSMailRu();
        }
        return sInstance;
    }

    @Override
    public int socialId() {
        return 4;
    }
}
