package com.my.mcsocial;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Twitter social network (a sign-in service), in memory; see InMemorySocial. The
 * account's followers and followings are users the test names.
 */
public class MCSTwitter extends InMemorySocial {
    private static MCSTwitter mInstance;
    private final Set<String> mFollowers = new LinkedHashSet<>();
    private final Set<String> mFollowings = new LinkedHashSet<>();

    public static synchronized MCSTwitter instance() {
        if (mInstance == null) {
            mInstance = new MCSTwitter();
        }
        return mInstance;
    }

    @Override
    public int socialId() {
        return 2;
    }

    /** Test call: this user follows the account. */
    public synchronized void addFollower(MCSUser user) {
        addUser(user, false);
        mFollowers.add(user.userId());
    }

    /** Test call: the account follows this user. */
    public synchronized void addFollowing(MCSUser user) {
        addUser(user, false);
        mFollowings.add(user.userId());
    }

    public void getFollowersIds(UserIdsCallback callback) {
        ids(mFollowers, callback);
    }

    public void getFollowingsIds(UserIdsCallback callback) {
        ids(mFollowings, callback);
    }

    private void ids(Set<String> source, UserIdsCallback callback) {
        if (account() == null) {
            callback.onError(this, new MCSNotLoggedInException());
            return;
        }
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<>(source);
        }
        callback.onSuccess(this, ids);
    }
}
