package com.my.mcsocial;

/** Stand-in for the Odnoklassniki social network (a sign-in service), in memory; see InMemorySocial. */
public class MCSOdnoklassniki extends InMemorySocial {
    private static MCSOdnoklassniki mInstance;

    public static synchronized MCSOdnoklassniki instance() {
        if (mInstance == null) {
            mInstance = new MCSOdnoklassniki();
        }
        return mInstance;
    }

    @Override
    public int socialId() {
        return 3;
    }
}
