/*
 * Declares the operations every social network binding must supply and the callback interfaces
 * they answer through, plus one application context kept statically for all bindings. Every
 * operation except socialId, getAuthInfo, logout and isLoggedIn returns nothing and reports
 * through a callback. Most callbacks hand the binding back alongside the result; the gift,
 * gift-check and delete-request ones carry only the result or the exception.
 */
package com.my.mcsocial;

import android.content.Context;

import java.util.List;

/**
 * Base of every social network binding. Each operation answers through its callback; the
 * application context is set once by {@link #init(Context)}.
 */
public abstract class MCSocial {
    /**
     * Static and shared by every binding; it is null until init runs, so getAppContext cannot be
     * relied on before that.
     */
    private static Context mAppContext;

    public static void init(Context context) {
        // Keeps the application context rather than the argument, so passing an activity does not
        // hold that activity in this static field; a later init replaces the value.
        mAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * MCSocialTracker sends this value as the "social" entry in every Bundle it builds.
     */
    public abstract int socialId();

    public abstract MCSAuthInfo getAuthInfo();

    public abstract void login(LoginCallback callback);

    public abstract void logout();

    public abstract boolean isLoggedIn();

    public abstract void getCurrentUser(UserCallback callback);

    public abstract void getFriendsIds(UserIdsCallback callback);

    public abstract void getUser(String id, UserCallback callback);

    public abstract void getUsers(List<String> ids, UserListCallback callback);

    public abstract void postOnWall(MCSPost post, PostOnWallCallback callback);

    public abstract void postOnWallDialog(MCSPost post, PostOnWallCallback callback);

    public abstract void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback);

    public abstract void joinGroup(String groupId, MCSOperationCallback callback);

    public abstract void leaveGroup(String groupId, MCSOperationCallback callback);

    public abstract void isGroupMember(String groupId, MCSGroupMemberCallback callback);

    public abstract void sendInvite(MCSInvite invite, InviteCallback callback);

    public abstract void sendGameRequest(MCSInvite invite, InviteCallback callback);

    public abstract void sendGift(MCSGift gift, GiftCallback callback);

    public abstract void checkGifts(GiftCheckCallback callback);

    public interface LoginCallback {
        void onSuccess(MCSocial social);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface UserCallback {
        void onSuccess(MCSocial social, MCSUser user);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface UserIdsCallback {
        void onSuccess(MCSocial social, List<String> ids);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface UserListCallback {
        void onSuccess(MCSocial social, List<MCSUser> users);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface PostOnWallCallback {
        void onSuccess(MCSocial social, MCSPost post);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface InviteCallback {
        void onSuccess(MCSocial social, MCSInvite invite);

        void onError(MCSocial social, MCSocialException ex);
    }

    /**
     * Unlike the callbacks above, this one and the two after it do not pass the binding back.
     */
    public interface GiftCallback {
        void onSuccess(MCSGift gift);

        void onError(MCSocialException ex);
    }

    public interface GiftCheckCallback {
        void onSuccess(String checkGiftId);

        void onError(MCSocialException ex);
    }

    public interface DeleteRequestCallback {
        void onSuccess(String requestId);

        void onError(MCSocialException ex);
    }
}
