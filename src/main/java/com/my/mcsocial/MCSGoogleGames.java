/*
 * Google Play Games implementation of MCSocial, kept as a lazy singleton that exists only when
 * MCSGooglePlus reports itself enabled. attachGameActivity must be called first: it stores the
 * activity and initialises the shared MCSGoogleQueue. Each real operation is added to that queue,
 * and the queue calls its execute, onError or onConnectionFailed. The achievements and
 * leaderboards objects share the same queue. Friends, posts, groups, invites and gifts only log a
 * warning or do nothing. The mLoggingOut flag lets isLoggedInAsync answer false while a sign-out
 * is running.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;

import java.util.List;

public class MCSGoogleGames extends MCSocial {

	/**
	 * Null before attachGameActivity and after detachGameActivity; checkGameActivityAttached gates
	 * most public operations on it.
	 */
	private Activity mGameActivity;
	/**
	 * Every operation goes through this queue; it is re-initialised with a new client builder when
	 * an explicit account is given or when reading the account name fails.
	 */
	private final MCSGoogleQueue mQueue;

	private MCSGoogleGamesAchievements mAchievements;
	private MCSGoogleGamesLeaderboards mLeaderboards;

	/**
	 * Volatile because the sign-out callbacks clear it while isLoggedInAsync may read it from
	 * another thread.
	 */
	private volatile boolean mLoggingOut;
	private static MCSGoogleGames mInstance;

	private final MCSUiThreadHelper mUiThread;

	/**
	 * Lets the activity-result listener pick out the result of the resolution it started and
	 * ignore other request codes.
	 */
	private static final int RESOLUTION_REQUEST = 0x3042;

	/**
	 * Returns null while Google+ is disabled, and keeps trying on each call until it is enabled;
	 * synchronized so only one instance is created.
	 */
	public static synchronized MCSGoogleGames instance() {
		if (mInstance == null) {
			// Доступность Google Games определяется настройкой Google+
			if (MCSGooglePlus.isEnabled()) {
				mInstance = new MCSGoogleGames();
			}
		}
		return mInstance;
	}

	private MCSGoogleGames() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
		mQueue = new MCSGoogleQueue();
	}

	/**
	 * Метод для установки текущей активности игры для работы
	 * с Google Play Games API. Сначала вызывайте этот метод, а затем
	 * все остальные методы класса, иначе до корректной работы
	 * сообщества дело не дойдет.
	 *
	 * @param activity игровая активность
	 */
	public void attachGameActivity(Activity activity) {
		mGameActivity = activity;
		// A null account name makes the client use the default account.
		mQueue.init(createApiClientBuilder(mGameActivity, null));
	}

	/**
	 * Отменить лайфхак по установке активности игры.
	 * Вызывайте этот метод когда игровая активность
	 * перестает быть активной (например, onPause)
	 */
	public void detachGameActivity() {
		// The queue is stopped before the client is disconnected, then the activity is dropped.
		mQueue.stop();
		mQueue.disconnectApiClient();
		mGameActivity = null;
	}

	/**
	 * Возвращает объект для работы с достижениями
	 * в Google Play Games
	 *
	 * @return объект для работы с достижениями
	 */
	public MCSGoogleGamesAchievements achievements() {
		// Created once and cached, so it is still returned after detach; it is null if no activity
		// was attached before the first call.
		if (checkGameActivityAttached() && mAchievements == null) {
			mAchievements = new MCSGoogleGamesAchievements(mQueue);
		}
		return mAchievements;
	}

	/**
	 * Возвращает объект для работы с лидербордами
	 * в Google Play Games
	 *
	 * @return объект для работы с лидербордами
	 */
	public MCSGoogleGamesLeaderboards leaderboards() {
		if (checkGameActivityAttached() && mLeaderboards == null) {
			mLeaderboards = new MCSGoogleGamesLeaderboards(mQueue);
		}
		return mLeaderboards;
	}

	/**
	 * No auth info is available synchronously here; getAuthInfoAsync fetches a token instead.
	 */
	@Override
	public MCSAuthInfo getAuthInfo() {
		return null;
	}

	@Override
	public int socialId() {
		return 7;
	}

	@Override
	public void login(LoginCallback callback) {
		// A null name means the default account, and resolution of connection failures is allowed.
		login(null, callback);
	}

	public void login(String userName, LoginCallback callback) {
		login(userName, true, callback);
	}

	public void login(String userName, final boolean shouldResolve, final MCSocial.LoginCallback callback) {
		if (checkGameActivityAttached()) {
			// A non-empty name rebuilds the queue's client for that account; an empty string is
			// treated like null.
			if (userName != null && userName.length() > 0) {
				MCSLog.w("Avoid to login in Google Games with an explicit account. Use login(callback) method.");
				mQueue.init(createApiClientBuilder(mGameActivity, userName));
			}
			// With no activity attached nothing is queued and the callback is never called.
			mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
				@Override
				public void execute(GoogleApiClient client) {
					MCSLog.w("MCSGoogleGames:login execute");
					callback.onSuccess(MCSGoogleGames.this);
					MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
				}

				@Override
				public void onError(MCSocialException ex) {
					MCSLog.w("MCSGoogleGames:login onError");
					callback.onError(MCSGoogleGames.this, ex);
				}

				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					MCSLog.w("MCSGoogleGames:login onConnectionFailed");
					// The resolution UI is started only if Play services offers one and the caller
					// allowed it; otherwise the failure is reported as
					// MCSGoogleConnectionException.
					if (connectionResult.hasResolution() && shouldResolve) {
						final MCSLifecycle.ActivityResultListener listener = new MCSLifecycle.ActivityResultListener() {
							@Override
							public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
								if (requestCode == RESOLUTION_REQUEST) {
									MCSLifecycle.unregisterResultListener(this);
									if (resultCode == Activity.RESULT_OK) {
										// After a successful resolution the queue is asked to
										// connect, and success is reported right after that
										// request.
										mQueue.connectApiClient();
										callback.onSuccess(MCSGoogleGames.this);
										MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
									} else {
										// Пользователь отменил аутентификацию
										callback.onError(MCSGoogleGames.this, new MCSUserCancelException());
									}
								}
							}
						};
						try {
							// The listener is registered before the resolution starts so its
							// result cannot arrive unheard; it unregisters itself on the first
							// matching result.
							MCSLifecycle.registerResultListener(listener);
							connectionResult.startResolutionForResult(mGameActivity, RESOLUTION_REQUEST);
						} catch (IntentSender.SendIntentException ex) {
							// No resolution started, so no result will come for the listener.
							MCSLifecycle.unregisterResultListener(listener);
							callback.onError(MCSGoogleGames.this, new MCSocialException(ex));
						}
					} else {
						callback.onError(MCSGoogleGames.this,
								new MCSGoogleConnectionException(connectionResult));
					}
				}
			});
		}
	}

	/**
	 * Not gated on an attached activity, unlike the other queued operations.
	 */
	@Override
	public void logout() {
		// Set before queuing so isLoggedInAsync answers false during the sign-out; cleared when
		// signOut finishes, on error and on connection failure.
		mLoggingOut = true;
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				mQueue.stop();
				// The client is disconnected in the result callback whether the sign-out succeeded
				// or not.
				Games.signOut(client).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.isSuccess()) {
							MCSLog.i("Successfully logout from Google Play Games");
						} else {
							MCSLog.error("Fail to logout from Google Play Games");
						}
						client.disconnect();
						mLoggingOut = false;
					}
				});
			}

			@Override
			public void onError(MCSocialException ex) {
				MCSLog.error("Fail to logout from Google Play Games", ex);
				mLoggingOut = false;
			}

			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				// A failed connection is taken to mean there is no signed-in session to end.
				MCSLog.i("Already logged out from Google Play Games");
				mLoggingOut = false;
			}
		});
	}

	/**
	 * Always answers false; isLoggedInAsync gives the real state.
	 */
	@Override
	public boolean isLoggedIn() {
		// TODO: выковырять статус из ApiClient
		return false;
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		if (checkGameActivityAttached()) {
			mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
				@Override
				public void execute(GoogleApiClient client) {
					// A null player is reported as an MCSocialException with code -1.
					Player player = Games.Players.getCurrentPlayer(client);
					if (player != null) {
						MCSUser user = MCSGoogleGamesUser.fromPlayer(player);
						callback.onSuccess(MCSGoogleGames.this, user);
						MCSocialTracker.instance().sendUserInfo(MCSGoogleGames.this, user);
					} else {
						callback.onError(MCSGoogleGames.this,
								new MCSocialException(-1, "Не удалось получить текущего пользователя"));
					}
				}

				@Override
				public void onError(MCSocialException ex) {
					callback.onError(MCSGoogleGames.this, ex);
				}

				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					// Sign-in-required and resolution-required failures are reported as not logged
					// in; other failures carry the ConnectionResult.
					if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED
							|| connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
						callback.onError(MCSGoogleGames.this, new MCSNotLoggedInException());
					} else {
						callback.onError(MCSGoogleGames.this,
								new MCSGoogleConnectionException(connectionResult));
					}
				}
			});
		}
	}

	/**
	 * This and the following stubs never call their callbacks.
	 */
	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		// Фейковый метод, возвращать нечего
		MCSLog.w("MCSGoogleGames.getFriendsIds does nothing!");
	}

	@Override
	public void getUser(final String id, final UserCallback callback) {
		if (checkGameActivityAttached()) {
			mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
				@Override
				public void execute(GoogleApiClient client) {
					Games.Players.loadPlayer(client, id).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
						@Override
						public void onResult(Players.LoadPlayersResult loadPlayersResult) {
							boolean error = true;
							PlayerBuffer playerBuffer = loadPlayersResult.getPlayers();
							// Exactly one player must come back; zero or several players give
							// MCSNotFoundException.
							if (playerBuffer != null && playerBuffer.getCount() == 1) {
								Player player = playerBuffer.get(0);
								if (player != null) {
									error = false;
									callback.onSuccess(MCSGoogleGames.this, MCSGoogleGamesUser.fromPlayer(player));
								}
							}
							// The buffer is closed whatever it holds; it holds native data that
							// must be released.
							if (playerBuffer != null) {
								playerBuffer.close();
							}
							// The error is reported only after the buffer is closed.
							if (error) {
								callback.onError(MCSGoogleGames.this,
										new MCSNotFoundException("user", id));
							}
						}
					});
				}

				@Override
				public void onError(MCSocialException ex) {
					callback.onError(MCSGoogleGames.this, ex);
				}

				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED
							|| connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
						callback.onError(MCSGoogleGames.this, new MCSNotLoggedInException());
					} else {
						callback.onError(MCSGoogleGames.this,
								new MCSGoogleConnectionException(connectionResult));
					}
				}
			});
		}
	}

	@Override
	public void getUsers(List<String> ids, UserListCallback callback) {
		// Фейковый метод, возвращать нечего
		MCSLog.w("MCSGoogleGames.getUsers does nothing!");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		// Фейковый метод, в Google Play Games нечего постить
		MCSLog.w("MCSGoogleGames.postOnWall does nothing!");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		// Фейковый метод, в Google Play Games нечего постить
		MCSLog.w("MCSGoogleGames.postOnWallDialog does nothing!");
	}

	@Override
	public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
		// Фейковый метод, в Google Play Games нечего постить
		MCSLog.w("MCSGoogleGames.postOnUserWall does nothing!");
	}

	/**
	 * The three group stubs log nothing either.
	 */
	@Override
	public void joinGroup(String groupId, MCSOperationCallback callback) {
		// Фейковый метод, ничего не делает
	}

	@Override
	public void leaveGroup(String groupId, MCSOperationCallback callback) {
		// Фейковый метод, ничего не делает
	}

	@Override
	public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
		// Фейковый метод, ничего не делает
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		// Фейковый метод, ничего не делает
		MCSLog.w("MCSGoogleGames.sendInvite does nothing!");
	}

	@Override
	public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
		// Фейковый метод, инвайта в Google Play Games нет
		MCSLog.w("MCSGoogleGames.sendGameRequest does nothing!");
	}

	@Override
	public void sendGift(MCSGift gift, GiftCallback callback) {
		// Фейковый метод, подарков в Google Play Games нет
		MCSLog.w("MCSGoogleGames.sendGift does nothing!");
	}

	@Override
	public void checkGifts(GiftCheckCallback callback) {
		// Фейковый метод, подарков в Google Play Games нет
		MCSLog.w("MCSGoogleGames.checkGift does nothing!");
	}

	public void isLoggedInAsync(final MCSGooglePlus.IsLoggedInCallback callback) {
		if (checkGameActivityAttached()) {
			// While a logout is pending, the answer is false, posted through the UI thread helper
			// without touching the queue.
			if (mLoggingOut) {
				mUiThread.invokeCustom(new Runnable() {
					@Override
					public void run() {
						callback.onResult(false);
					}
				});
			} else {
				mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
					@Override
					public void execute(GoogleApiClient client) {
						try {
							// Any non-null account name counts as logged in.
							String account = Games.getCurrentAccountName(client);
							callback.onResult(account != null);
						} catch (Exception ex) {
							// Переинициализируем очередь, чтобы следующая
							// попытка шла с новым клиентом
							callback.onResult(false);
							// Stopping before re-init, with the default account, drops the queue's
							// current client.
							mQueue.stop();
							mQueue.init(createApiClientBuilder(mGameActivity, null));
						}
					}

					@Override
					public void onError(MCSocialException ex) {
						callback.onResult(false);
					}

					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
						callback.onResult(false);
					}
				});
			}
		}
	}

	public void getAuthInfoAsync(final MCSGooglePlus.GetAuthInfoCallback callback) {
		if (checkGameActivityAttached()) {
			// Runs as a background operation because GoogleAuthUtil.getToken blocks on the network
			// and must not run on the main thread.
			mQueue.add(new MCSGoogleQueue.GoogleBackgroundOperation() {
				@Override
				public void execute(GoogleApiClient client, Handler mainHandler) {
					try {
						final String accessToken = GoogleAuthUtil.getToken(MCSocial.getAppContext(),
								Games.getCurrentAccountName(client),
								"oauth2:https://www.googleapis.com/auth/games");
						// The answer is delivered on the main thread, null from the catch below too.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(new MCSAuthInfo(MCSGoogleGames.this.socialId(),
										accessToken, null, 0L));
							}
						});
					} catch (Exception ex) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(null);
							}
						});
					}
				}

				@Override
				public void onError(MCSocialException ex) {
					// Failures answer null here directly, without going through mainHandler.
					callback.onResult(null);
				}

				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					callback.onResult(null);
				}
			});
		}
	}

	/**
	 * Logs an error and returns false when no activity is attached.
	 */
	private boolean checkGameActivityAttached() {
		if (mGameActivity == null) {
			MCSLog.error("Game activity is not attached to MCSGoogleGames. Did you call attachGameActivity() method?");
		}
		return mGameActivity != null;
	}

	static GoogleApiClient.Builder createApiClientBuilder(Context context, String userName) {
		// A null context falls back to the application context.
		if (context == null) {
			context = getAppContext();
		}
		Games.GamesOptions options = Games.GamesOptions
				.builder()
				.setShowConnectingPopup(false)
				.build();
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
				.addApi(Games.API, options)
				.addScope(Games.SCOPE_GAMES);

		// A non-empty name selects that account; null or empty selects the default account.
		if (userName != null && userName.length() > 0) {
			builder.setAccountName(userName);
		} else {
			builder.useDefaultAccount();
		}

		return builder;
	}
}
