package com.my.mcsocial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in base for the social networks (sign-in services), in memory: the user's account on this
 * device, the network's other users and friends, the wall, invites and groups. Every answer comes
 * from that state: not logged in, not found and the like where the state says so.
 */
public abstract class InMemorySocial extends MCSocial {
    private MCSUser mAccount;
    private final Map<String, MCSUser> mUsers = new LinkedHashMap<>();
    private final Set<String> mFriends = new LinkedHashSet<>();
    private final List<MCSPost> mWall = new ArrayList<>();
    private final Set<String> mGroups = new LinkedHashSet<>();
    private String mToken;
    private long mExpiration;
    private int mNextId = 1;

    /** Test call: the user's account on this device; without one a login is cancelled. */
    public synchronized void setAccount(MCSUser account) {
        mAccount = account;
        if (account != null) {
            mUsers.put(account.userId(), account);
        }
    }

    /** Test call: another user of the network, a friend of the account or not. */
    public synchronized void addUser(MCSUser user, boolean friend) {
        mUsers.put(user.userId(), user);
        if (friend) {
            mFriends.add(user.userId());
        }
    }

    public synchronized List<MCSPost> wall() {
        return new ArrayList<>(mWall);
    }

    synchronized MCSUser account() {
        return isLoggedIn() ? mAccount : null;
    }

    synchronized boolean isFriend(String userId) {
        return mFriends.contains(userId);
    }

    synchronized String nextId(String prefix) {
        return prefix + "-" + (mNextId++);
    }

    @Override
    public synchronized MCSAuthInfo getAuthInfo() {
        return isLoggedIn() ? new MCSAuthInfo(socialId(), mToken, null, mExpiration) : null;
    }

    @Override
    public void login(LoginCallback callback) {
        synchronized (this) {
            if (mAccount != null) {
                mToken = UUID.randomUUID().toString();
                mExpiration = System.currentTimeMillis() / 1000 + 60 * 24 * 3600;
            }
        }
        if (isLoggedIn()) {
            callback.onSuccess(this);
        } else {
            callback.onError(this, new MCSUserCancelException());
        }
    }

    @Override
    public synchronized void logout() {
        mToken = null;
    }

    @Override
    public synchronized boolean isLoggedIn() {
        return mToken != null;
    }

    @Override
    public void getCurrentUser(UserCallback callback) {
        MCSUser me = account();
        if (me == null) {
            callback.onError(this, new MCSNotLoggedInException());
        } else {
            callback.onSuccess(this, me);
        }
    }

    @Override
    public void getFriendsIds(UserIdsCallback callback) {
        if (account() == null) {
            callback.onError(this, new MCSNotLoggedInException());
            return;
        }
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<>(mFriends);
        }
        callback.onSuccess(this, ids);
    }

    @Override
    public void getUser(String id, UserCallback callback) {
        MCSUser user;
        synchronized (this) {
            user = mUsers.get(id);
        }
        if (account() == null) {
            callback.onError(this, new MCSNotLoggedInException());
        } else if (user == null) {
            callback.onError(this, new MCSNotFoundException("user", id));
        } else {
            callback.onSuccess(this, user);
        }
    }

    /** The users found among the ids; unknown ids are left out. */
    @Override
    public void getUsers(List<String> ids, UserListCallback callback) {
        if (account() == null) {
            callback.onError(this, new MCSNotLoggedInException());
            return;
        }
        List<MCSUser> users = new ArrayList<>();
        synchronized (this) {
            for (String id : ids) {
                if (mUsers.containsKey(id)) {
                    users.add(mUsers.get(id));
                }
            }
        }
        callback.onSuccess(this, users);
    }

    @Override
    public void postOnWall(MCSPost post, PostOnWallCallback callback) {
        postOnUserWall(post, null, callback);
    }

    @Override
    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
        postOnUserWall(post, null, callback);
    }

    /** Posts on the account's wall, or on a friend's. */
    @Override
    public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
        if (account() == null) {
            callback.onError(this, new MCSNotLoggedInException());
        } else if (userId != null && !isFriend(userId)) {
            callback.onError(this, new MCSNotFoundException("friend", userId));
        } else {
            synchronized (this) {
                post.setPostId(nextId("post"));
                mWall.add(post);
            }
            callback.onSuccess(this, post);
        }
    }

    @Override
    public void joinGroup(String groupId, MCSOperationCallback callback) {
        if (account() == null) {
            callback.onError(new MCSNotLoggedInException());
            return;
        }
        synchronized (this) {
            mGroups.add(groupId);
        }
        callback.onSuccess();
    }

    @Override
    public void leaveGroup(String groupId, MCSOperationCallback callback) {
        if (account() == null) {
            callback.onError(new MCSNotLoggedInException());
            return;
        }
        synchronized (this) {
            mGroups.remove(groupId);
        }
        callback.onSuccess();
    }

    @Override
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
        if (account() == null) {
            callback.onError(new MCSNotLoggedInException());
            return;
        }
        boolean member;
        synchronized (this) {
            member = mGroups.contains(groupId);
        }
        callback.onResult(member);
    }

    @Override
    public void sendInvite(MCSInvite invite, InviteCallback callback) {
        sendGameRequest(invite, callback);
    }

    /** Invites go to the friends among the invite's users; with none of them it fails. */
    @Override
    public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
        if (account() == null) {
            callback.onError(this, new MCSNotLoggedInException());
            return;
        }
        List<String> invited = new ArrayList<>();
        for (String id : invite.userIds()) {
            if (isFriend(id)) {
                invited.add(id);
            }
        }
        if (invited.isEmpty()) {
            callback.onError(this, new MCSNotFoundException("friend", String.valueOf(invite.userIds())));
        } else {
            invite.setSent(nextId("invite"), invited);
            callback.onSuccess(this, invite);
        }
    }

    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        callback.onError(new MCSocialException(-1, "Gifts are not supported by this network"));
    }

    @Override
    public void checkGifts(GiftCheckCallback callback) {
        callback.onError(new MCSocialException(-1, "Gifts are not supported by this network"));
    }
}
