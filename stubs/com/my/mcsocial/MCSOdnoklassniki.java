package com.my.mcsocial;

/** Stand-in for the Odnoklassniki social network (a sign-in service), in memory; see InMemorySocial. */
public class MCSOdnoklassniki extends InMemorySocial {
    private static MCSOdnoklassniki sInstance;

    public static synchronized MCSOdnoklassniki instance() {
        if (sInstance == null) {
            sInstance = new MCSOdnoklassniki();
        }
        return sInstance;
    }

    @Override
    public int socialId() {
        return 3;
    }
}
