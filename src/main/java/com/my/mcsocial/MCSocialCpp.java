/*
 * Bridges native game code to Android social-network and Google Play Games services. Native code
 * calls the public static methods, and each one picks a service, issues the request on the main
 * thread, and gets its answer back through one of the private static native methods. Requests go
 * through invokeUiThreadIfNeeded, so a call made from a background thread returns before the
 * request has started. Each result passes through threadHelper before it reaches native code, and
 * by default it is delivered on whatever thread the service answered on. Integer ids select the
 * service in getSocial. Integer codes for score-list type and achievement action are echoed back
 * in results so native code can match replies to requests. Loaded score lists are kept in a shared
 * map under random cursor strings so later paging calls can resume from them.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MCSocialCpp {
    /**
     * Tag for every log line written here, including the lines written by the nested callback
     * classes.
     */
    final static String LOG_TAG = "MCSocialCpp.log";

    /**
     * Score-list types accepted by gamesGetScores. The chosen value is stored with each cursor and
     * returned in onGamesScoreListSuccess or onGamesScoreListError so native code knows which kind
     * of query answered.
     */
    private static final int SCORE_LIST_TYPE_TOP = 1;
    private static final int SCORE_LIST_TYPE_PLAYER_CENTERED = 2;

    /**
     * Achievement action codes for gamesAchievementAction. AchievementCallback carries the code
     * back unchanged into the native success and error methods.
     */
    private static final int ACHIEVEMENT_ACTION_UNLOCK = 1;
    private static final int ACHIEVEMENT_ACTION_REVEAL = 2;
    private static final int ACHIEVEMENT_ACTION_INCREMENT = 3;
    private static final int ACHIEVEMENT_ACTION_SET_STEPS = 4;

    // Loaded score lists, keyed by the cursor id handed to native code for fetching more scores
    private static final Map<String, ScoreListCursorInfo> mScoreListCursors = new Hashtable<String, ScoreListCursorInfo>();

    /**
     * Passes the context to MCSocial.init and then calls MCSFacebook.instance(), discarding its
     * result. The Facebook call always comes second.
     */
    public static void init(Context context) {
        MCSocial.init(context);
        MCSFacebook.instance();
    }

    /**
     * Lifecycle forwarding: each hook first informs MCSLifecycle and then the Facebook app-events
     * helper, both with the same activity. Only create, start and stop are forwarded in this
     * class.
     */
    public static void onCreate(Activity activity) {
        MCSLifecycle.onCreate(activity);
        FBAppEventsCpp.onActivityCreate(activity);
    }

    public static void onStart(Activity activity) {
        MCSLifecycle.onStart(activity);
        FBAppEventsCpp.onActivityStart(activity);
    }

    public static void onStop(Activity activity) {
        MCSLifecycle.onStop(activity);
        FBAppEventsCpp.onActivityStop(activity);
    }

    /**
     * Runs login on the main thread. The outcome reaches native code through LoginCallback as
     * onLoginSuccess or onLoginError, tagged with the answering service's socialId(). An id that
     * getSocial does not list yields a FakeSocial whose login does nothing, so no native callback
     * ever arrives for it.
     */
    public static void login(final int socialId) {
        Log.i(LOG_TAG, "login(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // getSocial runs inside the posted task, so the service is resolved on the main
                // thread when the task executes, not when native code called.
                MCSocial social = getSocial(socialId);
                social.login(new LoginCallback());
            }
        });
    }

    /**
     * Answers synchronously on the calling thread, unlike the request methods that post work. For
     * an unlisted id the FakeSocial reports false; for example, isLoggedIn(5) returns false.
     */
    public static boolean isLoggedIn(int socialId) {
        Log.i(LOG_TAG, "isLoggedIn(" + socialId + ")");
        MCSocial social = getSocial(socialId);
        return social != null && social.isLoggedIn();
    }

    /**
     * Fire-and-forget: no result of the logout is reported back to native code.
     */
    public static void logout(final int socialId) {
        Log.i(LOG_TAG, "logout(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.logout();
            }
        });
    }

    /**
     * Also synchronous on the calling thread. For an id not listed in getSocial, the FakeSocial
     * returns null, so native code receives null.
     */
    public static MCSAuthInfo getAuthInfo(int socialId) {
        Log.i(LOG_TAG, "getAuthInfo(" + socialId + ")");
        MCSocial social = getSocial(socialId);
        return social.getAuthInfo();
    }

    /**
     * UserCallback(true) routes the reply to onCurrentUserSuccess or onCurrentUserError rather
     * than to the single-user receivers that getUser uses.
     */
    public static void getCurrentUser(final int socialId) {
        Log.i(LOG_TAG, "getCurrentUser(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.getCurrentUser(new UserCallback(true));
            }
        });
    }

    /**
     * Friend ids come back through UserIdsCallback as onFriendsIdsSuccess or onFriendsIdsError,
     * tagged with the service id.
     */
    public static void getFriendsIds(final int socialId) {
        Log.i(LOG_TAG, "getFriendsIds(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.getFriendsIds(new UserIdsCallback());
            }
        });
    }

    /**
     * ids.size() is read on the calling thread for the log line, so ids must not be null. The same
     * list object is handed to the service later, possibly after a post to the main thread, so
     * changes the caller makes before the task runs are visible to the service.
     */
    public static void getUsers(final int socialId, final List<String> ids) {
        Log.i(LOG_TAG, "getUsers(" + socialId + "). ids.size = " + ids.size());
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.getUsers(ids, new UserListCallback());
            }
        });
    }

    /**
     * Same path as getCurrentUser, but UserCallback(false) reports through onUserSuccess or
     * onUserError.
     */
    public static void getUser(final int socialId, final String id) {
        Log.i(LOG_TAG, String.format("getUser(%d, %s)", socialId, id));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.getUser(id, new UserCallback(false));
            }
        });
    }

    /**
     * postOnWall and postOnWallDialog differ only in the service method called and the
     * PostCallback flag. The flag decides whether native code hears the onPost or onPostDialog
     * receivers. Both report post.postId() from the post returned by the service.
     */
    public static void postOnWall(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWall(%d, \"%s\")", socialId, post));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.postOnWall(post, new PostCallback(false));
            }
        });
    }

    public static void postOnWallDialog(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWallDialog(%d, \"%s\")", socialId, post));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.postOnWallDialog(post, new PostCallback(true));
            }
        });
    }

    /**
     * Goes through the service's sendGameRequest, not its sendInvite. InviteCallback returns the
     * invite id and the invited user ids.
     */
    public static void sendInvite(final int socialId, final MCSInvite invite) {
        Log.i(LOG_TAG, String.format("sendInvite(%d, \"%s\")", socialId, invite));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSocial social = getSocial(socialId);
                social.sendGameRequest(invite, new InviteCallback());
            }
        });
    }

    /**
     * Always targets Facebook and takes no social id. The answer arrives through
     * FacebookOpenGraphCallback as the request id or an exception.
     */
    public static void facebookOpenGraphTimeline(final MCSOpenGraphRequest request) {
        Log.i(LOG_TAG, String.format("facebookOpenGraphTimeline(%s)", request));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // MCSFacebook.instance() is used directly here, so getSocial and its fallback are
                // not involved.
                MCSFacebook.instance().publishOpenGraphTimeline(request, new FacebookOpenGraphCallback());
            }
        });
    }

    /**
     * Sends a gift through FacebookHelper. On success only the gift's request id is passed to
     * native code, and on error the exception is passed through unwrapped.
     */
    public static void facebookOpenGraphGift(final MCSOpenGraphRequest request) {
        Log.i(LOG_TAG, String.format("facebookOpenGraphGift(%s)", request));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.sendGift(request, new MCSocial.GiftCallback() {
                    @Override
                    public void onSuccess(final MCSGift _request) {
                        // As on every other path, delivery to native code goes through
                        // threadHelper.
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookOpenGraphGiftSuccess(_request.getRequestId());
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookOpenGraphGiftError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The gift-check result is handed to native code as the single string FacebookHelper supplies,
     * without parsing it here.
     */
    public static void facebookCheckOpenGraphGifts() {
        Log.i(LOG_TAG, "facebookCheckOpenGraphGifts()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.checkGifts(new FacebookHelper.CheckGiftCallback() {
                    @Override
                    public void onSuccess(final String data) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookOpenGraphCheckGiftsSuccess(data);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wraps the helper's exception in a new MCSocialException before
                                // forwarding. The gift and open-graph paths instead pass their
                                // exception through directly.
                                onFacebookOpenGraphCheckGiftsError(new MCSocialException(ex));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The success callback's requestId parameter shadows the outer one, so native code receives
     * the id reported by FacebookHelper rather than the id that was passed in.
     */
    public static void facebookDeleteRequestWithId(final String requestId) {
        Log.i(LOG_TAG, String.format("facebookDeleteRequestWithId(%s)", requestId));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.deleteRequest(requestId, new FacebookHelper.DeleteRequestCallback() {
                    @Override
                    public void onSuccess(final String requestId) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookDeleteRequestSuccess(requestId);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error is wrapped in a new MCSocialException, as in
                                // facebookCheckOpenGraphGifts.
                                onFacebookDeleteRequestError(new MCSocialException(ex));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Followers and followings share onTwitterIdsSuccess and onTwitterIdsError. The boolean is
     * true here for followers and false in twitterGetFollowingsIds.
     */
    public static void twitterGetFollowersIds() {
        Log.i(LOG_TAG, "twitterGetFollowersIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSTwitter.instance().getFollowersIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onSuccess(MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsSuccess(true, ids);
                            }
                        });
                    }

                    @Override
                    public void onError(MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsError(true, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void twitterGetFollowingsIds() {
        Log.i(LOG_TAG, "twitterGetFollowingsIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSTwitter.instance().getFollowingsIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onSuccess(MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsSuccess(false, ids);
                            }
                        });
                    }

                    @Override
                    public void onError(MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsError(false, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Any other socialId is ignored with no log line and no callback. shouldResolve and a null
     * first argument are forwarded to MCSGoogleGames.login. The result reaches native code through
     * the same LoginCallback that login uses.
     */
    public static void gamesLogin(final int socialId, final boolean shouldResolve) {
        // 7 is the Google Games social id
        if (socialId == 7) {
            invokeUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    MCSGoogleGames.instance().login(null, shouldResolve, new LoginCallback());
                }
            });
        }
    }

    /**
     * Only errors are observed, and they are just logged, so native code gets no notification for
     * this call.
     */
    public static void gamesShowAchievements() {
        Log.i(LOG_TAG, "gamesShowAchievements()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().achievements().showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
                    @Override
                    public void onError(MCSocialException ex) {
                        Log.e(LOG_TAG, "Error while showing all achievements", ex);
                    }
                });
            }
        });
    }

    /**
     * forceLoad is passed through to the achievements service. The list or the error reaches
     * native code through onGamesAchievementListSuccess or onGamesAchievementListError.
     */
    public static void gamesGetAchievementList(final boolean forceLoad) {
        Log.i(LOG_TAG, "gamesGetAchievementList()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().achievements().getList(forceLoad, new MCSGoogleGamesAchievements.AchievementListCallback() {
                    @Override
                    public void onSuccess(final List<MCSAchievement> achievements) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesAchievementListSuccess(achievements);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesAchievementListError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * value is used only by increment and set-steps; unlock and reveal ignore it. Each branch
     * builds a fresh AchievementCallback carrying the action code. For example, action 3 with
     * value 5 calls increment(achievementId, 5, ...), and success then reports
     * onGamesAchievementActionSuccess(3, achievementId).
     */
    public static void gamesAchievementAction(final int action, final String achievementId, final int value) {
        Log.i(LOG_TAG, String.format("gamesAchievementAction('%s', '%s')", action, achievementId));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case ACHIEVEMENT_ACTION_UNLOCK:
                        MCSGoogleGames.instance().achievements().unlock(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_REVEAL:
                        MCSGoogleGames.instance().achievements().reveal(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_INCREMENT:
                        MCSGoogleGames.instance().achievements().increment(achievementId, value, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_SET_STEPS:
                        MCSGoogleGames.instance().achievements().setSteps(achievementId, value, new AchievementCallback(action));
                        break;
                    // An unknown action is logged as a warning and produces no native callback.
                    default:
                        Log.w(LOG_TAG, "Unknown achievement action: " + action);
                }
            }
        });
    }

    /**
     * A null or empty id shows all leaderboards instead of one; for example,
     * gamesShowLeaderboard("") takes the showAll branch. In either branch errors are only logged.
     */
    public static void gamesShowLeaderboard(final String id) {
        Log.i(LOG_TAG, String.format("gamesShowLeaderboard(%s)", id));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (id != null && id.length() != 0) {
                    MCSGoogleGames.instance().leaderboards().show(id, new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                        @Override
                        public void onError(String leaderboardId, MCSocialException ex) {
                            Log.e(LOG_TAG, "Error while showing leaderboard with id=" + leaderboardId, ex);
                        }
                    });
                } else {
                    MCSGoogleGames.instance().leaderboards().showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                        @Override
                        public void onError(String leaderboardId, MCSocialException ex) {
                            Log.e(LOG_TAG, "Error while showing all leaderboards", ex);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same shape as gamesGetAchievementList, but for leaderboards. The list or the error is
     * forwarded through threadHelper.
     */
    public static void gamesGetLeaderboardList(final boolean forceLoad) {
        Log.i(LOG_TAG, "gamesGetLeaderboardList()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().leaderboards().getList(forceLoad, new MCSGoogleGamesLeaderboards.LeaderboardListCallback() {
                    @Override
                    public void onSuccess(final List<MCSLeaderboard> mcsLeaderboards) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesLeaderboardListSuccess(mcsLeaderboards);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesLeaderboardListError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * timeSpan and collection are passed unchanged to the leaderboard service. Only the score or
     * the exception comes back to native code.
     */
    public static void gamesGetCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection) {
        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().leaderboards().getCurrentPlayerScore(leaderboardId, timeSpan, collection, new MCSGoogleGamesLeaderboards.GetScoreCallback() {
                    @Override
                    public void onSuccess(final MCSLeaderboardScore score) {
                        // The rank is read on the service's callback thread, before the hand-off
                        // to threadHelper.
                        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore.onSuccess " + score.displayRank());
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesCurrentPlayerScoreSuccess(score);
                            }
                        });
                    }

                    @Override
                    public void onError(String leaderboardId, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesCurrentPlayerScoreError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The success path reports the value captured from this call, not the score argument of
     * onSuccess. Both paths use the leaderboard id supplied by the callback. For example,
     * submitting 1200 reports 1200 to native code whatever score the service passes back.
     */
    public static void gamesSubmitScore(final String leaderboardId, final long value) {
        Log.i(LOG_TAG, String.format("gamesSubmitScore(%s, %d)", leaderboardId, value));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().leaderboards().submitScore(leaderboardId, value, new MCSGoogleGamesLeaderboards.SubmitScoreCallback() {
                    @Override
                    public void onSuccess(final String _leaderboardId, long score) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesSubmitScoreSuccess(_leaderboardId, value);
                            }
                        });
                    }

                    @Override
                    public void onError(final String _leaderboardId, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesSubmitScoreError(_leaderboardId, value, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * type picks the query. Both branches share GetScoreListCallback, which stores each result
     * under a new cursor. An unknown type is only logged and produces no native callback.
     */
    public static void gamesGetScores(final String leaderboardId, final int type, final int timeSpan, final int collection, final int maxResult, final boolean forceLoad) {
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case SCORE_LIST_TYPE_TOP:
                        Log.i(LOG_TAG, String.format("gamesGetTopScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        MCSGoogleGames.instance().leaderboards().getTopScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
                        break;
                    case SCORE_LIST_TYPE_PLAYER_CENTERED:
                        Log.i(LOG_TAG, String.format("gamesGetPlayerCenteredScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        MCSGoogleGames.instance().leaderboards().getPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
                        break;
                    default:
                        Log.i(LOG_TAG, "Unknown score list type: " + type);
                }
            }
        });
    }

    /**
     * The cursor is checked and looked up on the calling thread before anything is posted, so a
     * null or unknown cursor returns at once with only an error log. The new callback reuses the
     * stored type. For example, a page fetched from a top-scores cursor is reported as type 1
     * again and gets its own fresh cursor.
     */
    public static void gamesGetMoreScores(final String cursor, final int maxResult, final int direction) {
        if (cursor == null || !mScoreListCursors.containsKey(cursor)) {
            Log.e(LOG_TAG, String.format("Wrong cursor (%s) passed while getting more scores", cursor));
            return;
        }
        Log.i(LOG_TAG, String.format("gamesGetMoreScores(%s, %d, %d)", cursor, maxResult, direction));
        final ScoreListCursorInfo prevResult = mScoreListCursors.get(cursor);
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // prevResult.scoreList is the list object from the earlier load. The service pages
                // relative to it using maxResult and direction exactly as native code gave them.
                MCSGoogleGames.instance().leaderboards().getMoreScores(prevResult.scoreList, maxResult, direction, new GetScoreListCallback(prevResult.type));
            }
        });
    }

    /**
     * Pairs a loaded score list with the list type it came from. The list is what later paging
     * starts from, and the type is echoed back to native code.
     */
    private static class ScoreListCursorInfo {
        MCSLeaderboardScoreList scoreList;
        int type;

        ScoreListCursorInfo(MCSLeaderboardScoreList scores, int type) {
            scoreList = scores;
            this.type = type;
        }
    }

    /**
     * Shared by initial score queries and by paging. mType is fixed at construction, so every
     * result from one instance carries the same type.
     */
    private static class GetScoreListCallback implements MCSGoogleGamesLeaderboards.GetScoreListCallback {

        private final int mType;

        GetScoreListCallback(int type) {
            mType = type;
        }

        @Override
        public void onSuccess(final MCSLeaderboardScoreList scoreList) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // Each successful load gets a new random UUID string as its cursor. Paging
                    // twice from the same cursor therefore yields two distinct cursors, and both
                    // stay in the map. The entry is stored before the native call, so the cursor
                    // is already valid if native code pages again from inside
                    // onGamesScoreListSuccess.
                    String id = UUID.randomUUID().toString();
                    mScoreListCursors.put(id, new ScoreListCursorInfo(scoreList, mType));

                    // The page's scores come from scoreList.getList(), together with the
                    // leaderboard id the list itself reports.
                    onGamesScoreListSuccess(scoreList.leaderboardId(), mType, scoreList.getList(), id);
                }
            });
        }

        @Override
        public void onError(final String leaderboardId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onGamesScoreListError(leaderboardId, mType, ex);
                }
            });
        }
    }

    /**
     * Native receivers for Google Games results, implemented on the native side through JNI. The
     * callbacks above call them after passing through threadHelper.
     */
    private static native void onGamesScoreListSuccess(String leaderboardId, int type, List<MCSLeaderboardScore> scores, String cursor);

    private static native void onGamesScoreListError(String leaderboardId, int type, MCSocialException ex);

    private static native void onGamesSubmitScoreSuccess(String leaderboardId, long value);

    private static native void onGamesSubmitScoreError(String leaderboardId, long value, MCSocialException ex);

    private static native void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score);

    private static native void onGamesCurrentPlayerScoreError(MCSocialException ex);

    private static native void onGamesLeaderboardListSuccess(List<MCSLeaderboard> mcsLeaderboards);

    private static native void onGamesLeaderboardListError(MCSocialException ex);

    private static native void onGamesAchievementActionSuccess(int action, String achievementId);

    private static native void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex);

    private static native void onGamesAchievementListSuccess(List<MCSAchievement> achievements);

    private static native void onGamesAchievementListError(MCSocialException ex);

    /**
     * In these and the later user, post, login and invite receivers, the int id is
     * social.socialId() of the service that answered.
     */
    private static native void onUsersSuccess(int id, List<MCSUser> users);

    private static native void onUsersError(int id, MCSocialException ex);

    /**
     * Maps native service ids to service instances. Every unlisted id (5, 6, anything below 1 or
     * above 8) gets a new FakeSocial on each call, so this method never returns null.
     */
    private static MCSocial getSocial(int socialId) {
        switch (socialId) {
            case 1:
                return MCSFacebook.instance();
            case 2:
                return MCSTwitter.instance();
            case 3:
                return MCSOdnoklassniki.instance();
            case 4:
                return MCSMailRu.instance();
            case 7:
                return MCSGoogleGames.instance();
            case 8:
                return MCSMyCom.instance();
            default:
                return new FakeSocial(socialId);
        }
    }

    /**
     * Placeholder service for unlisted ids. It reports the id it was given, is never logged in and
     * returns null auth info. Every request method returns without calling its callback.
     */
    private static final class FakeSocial extends MCSocial {
        private final int mSocialId;

        private FakeSocial(int socialId) {
            mSocialId = socialId;
        }

        @Override
        public MCSAuthInfo getAuthInfo() {
            return null;
        }

        @Override
        public int socialId() {
            return mSocialId;
        }

        @Override
        public void login(LoginCallback loginCallback) {

        }

        @Override
        public void logout() {

        }

        @Override
        public boolean isLoggedIn() {
            return false;
        }

        @Override
        public void getCurrentUser(UserCallback userCallback) {

        }

        @Override
        public void getFriendsIds(UserIdsCallback userIdsCallback) {

        }

        @Override
        public void getUser(String id, UserCallback userCallback) {

        }

        @Override
        public void getUsers(List<String> ids, UserListCallback callback) {

        }

        @Override
        public void postOnWall(MCSPost post, PostOnWallCallback callback) {

        }

        @Override
        public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {

        }

        @Override
        public void postOnUserWall(MCSPost mcsPost, String userId, PostOnWallCallback postOnWallCallback) {

        }

        @Override
        public void joinGroup(String groupId, MCSOperationCallback mcsOperationCallback) {

        }

        @Override
        public void leaveGroup(String groupId, MCSOperationCallback mcsOperationCallback) {

        }

        @Override
        public void isGroupMember(String groupId, MCSGroupMemberCallback mcsGroupMemberCallback) {

        }

        @Override
        public void sendInvite(MCSInvite invite, InviteCallback inviteCallback) {

        }

        @Override
        public void sendGameRequest(MCSInvite mcsInvite, InviteCallback inviteCallback) {

        }

        @Override
        public void sendGift(MCSGift mcsGift, GiftCallback giftCallback) {

        }

        @Override
        public void checkGifts(GiftCheckCallback giftCheckCallback) {

        }
    }

    /**
     * Callback for getFriendsIds. It logs the list size on the delivering thread and then forwards
     * the ids with the service id.
     */
    private static class UserIdsCallback implements MCSocial.UserIdsCallback {
        @Override
        public void onSuccess(final MCSocial social, final List<String> ids) {
            Log.i(LOG_TAG, "onFriendsIdsSuccess: ids.size = " + ids.size());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onFriendsIdsSuccess(social.socialId(), ids);
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onFriendsIdsError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onFriendsIdsError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Forwards getUsers results and errors without logging.
     */
    private static class UserListCallback implements MCSocial.UserListCallback {
        @Override
        public void onSuccess(final MCSocial social, final List<MCSUser> users) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onUsersSuccess(social.socialId(), users);
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onUsersError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * mCurrentUser selects between the current-user and the single-user native receivers, for both
     * success and error.
     */
    private static class UserCallback implements MCSocial.UserCallback {
        final boolean mCurrentUser;

        public UserCallback(final boolean currentUser) {
            mCurrentUser = currentUser;
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSUser mcsUser) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentUser) {
                        onCurrentUserSuccess(social.socialId(), mcsUser);
                    } else {
                        onUserSuccess(social.socialId(), mcsUser);
                    }
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentUser) {
                        onCurrentUserError(social.socialId(), ex);
                    } else {
                        onUserError(social.socialId(), ex);
                    }
                }
            });
        }
    }

    /**
     * mIsDialog chooses between the dialog and the plain post receivers. On success only the post
     * id is sent, not the whole post.
     */
    private static class PostCallback implements MCSocial.PostOnWallCallback {
        private final boolean mIsDialog;

        public PostCallback(boolean dialog) {
            mIsDialog = dialog;
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSPost post) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsDialog) {
                        onPostDialogSuccess(social.socialId(), post.postId());
                    } else {
                        onPostSuccess(social.socialId(), post.postId());
                    }
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsDialog) {
                        onPostDialogError(social.socialId(), ex);
                    } else {
                        onPostError(social.socialId(), ex);
                    }
                }
            });
        }
    }

    /**
     * On success the invite id and the list of invited user ids are passed to native code as
     * separate arguments.
     */
    private static class InviteCallback implements MCSocial.InviteCallback {
        @Override
        public void onSuccess(final MCSocial social, final MCSInvite invite) {
            Log.i(LOG_TAG, String.format("onInviteSuccess(%d, %s)", social.socialId(), invite));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onInviteSuccess(social.socialId(), invite.inviteId(), invite.invitedUserIds());
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onInviteError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onInviteError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Used for open-graph timeline posts. On success only the request id is forwarded.
     */
    private static class FacebookOpenGraphCallback implements MCSFacebook.OpenGraphCallback {
        @Override
        public void onSuccess(final MCSOpenGraphRequest request) {
            Log.i(LOG_TAG, String.format("onFacebookOpenGraphSuccess(%s)", request));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onFacebookOpenGraphSuccess(request.getRequestId());
                }
            });
        }

        @Override
        public void onError(final MCSocialException ex) {
            Log.i(LOG_TAG, "onFacebookOpenGraphError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onFacebookOpenGraphError(ex);
                }
            });
        }
    }

    /**
     * Shared by login and gamesLogin, so Google Games logins report through the same
     * onLoginSuccess and onLoginError receivers as other services.
     */
    private static class LoginCallback implements MCSocial.LoginCallback {
        @Override
        public void onSuccess(final MCSocial social) {
            Log.i(LOG_TAG, "OnLoginSuccess(" + social.socialId() + ")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoginSuccess(social.socialId());
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoginError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Carries the action code so native code can tell which achievement operation a reply belongs
     * to.
     */
    private static class AchievementCallback implements MCSGoogleGamesAchievements.AchievementCallback {
        private final int mAction;

        AchievementCallback(int action) {
            mAction = action;
        }

        @Override
        public void onSuccess(final String achievementId) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onGamesAchievementActionSuccess(mAction, achievementId);
                }
            });
        }

        @Override
        public void onError(final String achievementId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onGamesAchievementActionError(mAction, achievementId, ex);
                }
            });
        }
    }

    /**
     * Native receivers for social-network and Facebook results, implemented through JNI. Each
     * request has a success receiver paired with an error receiver.
     */
    private static native void onPostSuccess(int id, String postId);

    private static native void onPostError(int id, MCSocialException ex);

    private static native void onPostDialogSuccess(int id, String postId);

    private static native void onPostDialogError(int id, MCSocialException ex);

    private static native void onFriendsIdsSuccess(int id, List<String> ids);

    private static native void onFriendsIdsError(int id, MCSocialException ex);

    private static native void onCurrentUserSuccess(int id, MCSUser user);

    private static native void onCurrentUserError(int id, MCSocialException ex);

    private static native void onUserSuccess(int id, MCSUser user);

    private static native void onUserError(int id, MCSocialException ex);

    private static native void onLoginSuccess(int id);

    private static native void onLoginError(int id, MCSocialException ex);

    private static native void onInviteSuccess(int id, String inviteId, List<String> ids);

    private static native void onInviteError(int id, MCSocialException ex);

    private static native void onFacebookOpenGraphSuccess(String requestId);

    private static native void onFacebookOpenGraphError(MCSocialException ex);

    private static native void onFacebookOpenGraphGiftSuccess(String requestId);

    private static native void onFacebookOpenGraphGiftError(MCSocialException ex);

    private static native void onFacebookOpenGraphCheckGiftsSuccess(String data);

    private static native void onFacebookOpenGraphCheckGiftsError(MCSocialException ex);

    private static native void onFacebookDeleteRequestSuccess(String requestId);

    private static native void onFacebookDeleteRequestError(MCSocialException ex);

    /**
     * followers is true for follower ids and false for followed-account ids.
     */
    private static native void onTwitterIdsSuccess(boolean followers, List<String> ids);

    private static native void onTwitterIdsError(boolean followers, MCSocialException ex);

    /**
     * Hook that every result passes through before it reaches a native method. The default runs
     * the callback at once on the thread that delivered the result. Because the field is public
     * and not final, it can be replaced to move delivery to another thread, and a replacement
     * affects every result delivered afterwards.
     */
    public static MCSocialThreadHelper threadHelper = new MCSocialThreadHelper() {
        @Override
        public void runOnNecessaryThread(Runnable callback) {
            callback.run();
        }
    };

    /**
     * Runs the task synchronously when the caller is already on the main thread. Otherwise it
     * posts the task to the main looper and returns at once, so requests from one background
     * thread start in the order they were posted.
     */
    static void invokeUiThreadIfNeeded(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            // Each call creates a new Handler, but every such Handler feeds the single main-thread
            // queue.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

}
