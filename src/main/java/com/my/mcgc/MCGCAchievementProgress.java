package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class intended to track progress for {@link com.my.mcgc.MCGCAchievementInfo}.
 */
public class MCGCAchievementProgress {

	private String mAchievementId;
	private int mProgress;
	private int mCount;
	private long mUnlockTime;
	private MCGCAchievementInfo mInfo;
	
	/**
	 * Callback for load method {@link MCGCAchievementProgress#load(boolean, LoadCallback)}. 
	 * Passes loaded progress for achievements or error information.
	 */
	public interface LoadCallback {

		/**
		 * Callback method.
		 * @param progressList list of progresses for all achievements if load operation succeeded, null if error occurred.
		 * @param exception information about occurred error if load operation failed or null.
		 */
		public void onLoaded(List<MCGCAchievementProgress> progressList, MCGCException exception);
	}
	
	MCGCAchievementProgress() {
		// empty
	}
	
	/**
	 * Returns unique id of achievement.
	 * @return unique id of achievement.
	 */
	public String achievementId() {
		return mAchievementId;
	}
	
	void setAchievementId(String aAchievementId) {
		mAchievementId = aAchievementId;
	}
	
	/**
	 * Returns user progress for achievement in percents.<br/>
	 * Value between 0 (lowest progress) and 100 (best progress, achievement complete).
	 * @return user progress for achievement in percents.
	 */
	public int progress() {
		return mProgress;
	}

	/**
	 * Returns progress, suitable for comparing. For non-repeatable achievements it will be the same as {@link #progress()},
	 * for repeatable achievements it will be the same as in case of non-repeatable achievements until progress is
	 * less than 100%, and it will be 0% if current progress is 100% (user has completed the achievement, so we can
	 * safely reset progress).
	 * @return progress, suitable for comparing. 
	 */
	int comparableProgress() {
		// A completed repeatable achievement counts as 0 here, so a fresh partial progress on the
		// next round wins the comparison in mergeWith. Without cached info it counts as
		// non-repeatable.
		return ( info() != null && info().isRepeatable() && mProgress == 100 ) ? 0 : mProgress;
	}
	
	/**
	 * Clamps into 0..100, e.g. 130 is stored as 100 and -5 as 0, so isCompleted and the repeatable
	 * checks can rely on an exact 100.
	 */
	void setProgress(int aProgress) {
		mProgress = aProgress;
		if( mProgress > 100 ) {
			mProgress = 100;
		} else if( mProgress < 0 ) {
			mProgress = 0;
		}
	}
	
	/**
	 * Returns amount of times the achievement has been successfully unlocked.
	 * @return amount of times the achievement has been successfully unlocked;
	 * for non-repeatable achievements it becomes 1 once completed. 
	 */
	public int count() {
		return mCount;
	}
	
	void setCount(int aCount) {
		mCount = aCount;
	}
	
	/**
	 * Returns time of the first successful unlocking of the achievement
	 * or 0 if it hasn't been unlocked yet.
	 * @return Returns time of the first successful unlocking of the achievement
	 * or 0 if it hasn't been unlocked yet.
	 */
	public long unlockTime() {
		return mUnlockTime;
	}
	
	void setUnlockTime(long aUnlockTime) {
		mUnlockTime = aUnlockTime;
	}
	
	/**
	 * Returns metadata information about achievement, e.g. user presentation properties.<br/>
	 * The information is read from the local cache on first access.
	 * @return metadata information about achievement for user presentation.
	 */
	public MCGCAchievementInfo info() {
		// The info is looked up lazily and only for a non-empty id; it stays null if the id is
		// null or empty or the cache has no entry.
		if( mInfo == null && mAchievementId != null && mAchievementId.length() > 0 ) {
			mInfo = MCGCDatabase.readAchievementInfo(mAchievementId);
		}
		return mInfo;
	}
	
	void setInfo(MCGCAchievementInfo aInfo) {
		mInfo = aInfo;
	}

	/**
	 * Checks if user has completed achievement. Achievement complete
	 * if its {@link #progress()} property is 100%
	 * @return true if achievement completed and false otherwise.
	 */
	public boolean isCompleted() {
		return mProgress == 100;
	}
	
	/**
	 * Offline method to set the current progress for achievement. 
	 * @param aProgress new progress value for achievement.
	 */
	public void report(int aProgress) {
		
		// In read-only mode nothing is changed, neither this object nor the database.
		if( MCGC.isReadOnly() ) {
			
			MCGCLog.error("Achievement progress reporting requires write permissions");
			
		} else {
			// This object is updated first so that mProgress is already clamped when it is handed
			// on to the persisted copy below.
			updateProgressInfo(aProgress);
			
			MCGCSession session = MCGCSession.currentSession();
			// -1 is written as the player id of the history change when there is no valid session.
			long playerId = MCGCPlayer.NO_PLAYER_ID;
			if( session != null && session.isValid() ) {
				playerId = session.getCurrentPlayerId();
			}
			
			// now pass changes into the database
			MCGCAchievementProgress persistedProgress = MCGCDatabase.readAchievementProgress(mAchievementId);
			// If a stored row exists, the change is applied to that row, so its count and unlock
			// time carry on from the database instead of from this possibly fresh instance.
			if( persistedProgress != null ) {
				
				persistedProgress.updateProgressInfo(mProgress);
				MCGCDatabase.changeAchievement(persistedProgress, playerId);
				
			} else {
			
				MCGCDatabase.changeAchievement(this, playerId);
			}
		}
	}
	
	/**
	 * Merges current state with provided one.<br/>
	 * Comparison to determine which progress to choose:
	 * 1) If received count is greater, choose it, no matter progress.
	 * 2) If count is the same, look comparable progress: {@link #comparableProgress()}.
	 * 3) If both are the same, keep current.
	 * @param aProgress new progress to merge current with.
	 */
	void mergeWith(MCGCAchievementProgress aProgress) {
		boolean useReceivedProgress = false;
		
		// Count outranks progress: received count 3 at 10% beats current count 2 at 90%. On a tie
		// in both, the current state is kept. The received unlock time is taken only when this
		// side has none.
		if( aProgress.count() > count() ) {
			useReceivedProgress = true;
		} else if( aProgress.count() == count() ) {
			if( aProgress.comparableProgress() > comparableProgress() ) {
				useReceivedProgress = true;
			}
		}
		
		if( useReceivedProgress ) {
			setCount( aProgress.count() );
			setProgress( aProgress.progress() );
			if( mUnlockTime == 0 ) {
				setUnlockTime( aProgress.unlockTime() );
			}
		}
	}
	
	private void updateProgressInfo(int aProgress) {
		// A completed repeatable achievement accepts any new value, even a lower one, which starts
		// the next round; otherwise progress only ever rises. Without cached info the achievement
		// counts as non-repeatable.
		boolean repeatable = info() != null && info().isRepeatable();
		if( repeatable && mProgress == 100 ) {
			setProgress(aProgress);
		} else if( aProgress > mProgress ) {
			setProgress(aProgress);
		}
		
		// Every report that ends at 100 counts, so reporting 100 twice on a repeatable achievement
		// increments the count twice.
		if( mProgress == 100 ) { // even in case it was completed earlier and we update it to the same value
			if( repeatable ) {
				++mCount;
			} else {
				mCount = 1;
			}
			// The unlock time is set only at the first unlock: the count is 1 and no time is set
			// yet, so a non-repeatable achievement reported at 100 again keeps its first time.
			if( mCount == 1 && mUnlockTime == 0 ) {
				mUnlockTime = MCGCUtils.unixTimestamp();
			}
		}
	}
	
	/**
	 * Creates empty progress instance intended for specified achievement.
	 * @param aAchievementId id of achievement to create progress and report this progress.
	 * @return empty progress instance intended for specified achievement.
	 */
	public static MCGCAchievementProgress createForAchievement(String aAchievementId) {
		MCGCAchievementProgress progress = new MCGCAchievementProgress();
		progress.mAchievementId = aAchievementId;
		return progress;
	}
	
	/**
	 * Loading progresses for all achievements.
	 * @param aForceFromServer if true, progresses will be loaded from server anyway, if false
	 *     they will be loaded from cache if they have been loaded earlier.
	 * @param aCallback Callback, which will be called with the result of load operation.
	 */
	public static void load(boolean aForceFromServer, LoadCallback aCallback) {
		MCGCSession session = MCGCSession.currentSession();
		LoadCallbackUiHelper callback = new LoadCallbackUiHelper(aCallback);

		// With no forced reload, an empty cache still falls through to the server, so an empty
		// result is never served from the cache.
		if( aForceFromServer ) {
			loadFromServer(session, callback);
		} else {
			List<MCGCAchievementProgress> progresses = MCGCDatabase.readAchievementProgressList();
			if( progresses.isEmpty() ) {
				loadFromServer(session, callback);
			} else {
				callback.onLoaded(progresses, null);
			}
		}
	}
	
	/**
	 * Without a current session the callback gets the invalid-session error, as performRequest
	 * gives it for a session that is not valid.
	 */
	private static void loadFromServer(final MCGCSession session, final LoadCallbackUiHelper callback) {
		if( session == null ) {
			callback.onLoaded(null, new MCGCException(MCGCException.ERROR_NOT_VALID_SESSION));
			return;
		}
		MCGCRequest request = new MCGCRequest(MCGCRequest.ACTION_ACHIEVEMENT_LIST).setCallback(new MCGCRequest.ResponseCallback() {
			
			@Override
			public void onResponse(MCGCResponse aResponse, MCGCException aException) {
				if( aResponse != null ) {
					if( aResponse.isError() ) {
						callback.onLoaded(null, aResponse.getError());
					} else {
						JSONArray array = aResponse.dataAsArray();
						// Objects that are not JSON objects still yield an entry, with an empty id
						// and zero progress.
						List<MCGCAchievementProgress> progresses = new ArrayList<MCGCAchievementProgress>(array.length());
						for( int i = 0; i < array.length(); ++i ) {
							JSONObject progressJson = array.optJSONObject(i);
							MCGCAchievementProgress progress = fromJsonObject(progressJson, session.getCurrentPlayerId());
							progresses.add(progress);
						}
						List<MCGCAchievementProgress> persisted = MCGCDatabase.readAchievementProgressList();
						// Cached values win per the mergeWith rules, so progress reported offline
						// is not lost when the server list is written over the cache.
						if( ! persisted.isEmpty() ) {
							mergeProgress(progresses, persisted);
						}						
						MCGCDatabase.writeAchievementProgressList(progresses);
						// The timestamp written here is what isCachedDataValid measures its 1800
						// second window from.
						MCGCPreferences.instance().setAchievementProgressListUpdateTime( MCGCUtils.unixTimestamp() );
						callback.onLoaded(progresses, null);
					}
				} else {
					callback.onLoaded(null, aException);
				}
			}
		});
		session.performRequest(request);
	}
	
	/**
	 * Matching is by achievement id in O(n*m); cached entries with no server counterpart are
	 * dropped, because only the server list is written afterwards.
	 */
	private static void mergeProgress(List<MCGCAchievementProgress> aServerList,
			List<MCGCAchievementProgress> aCacheList) {
		
		for( MCGCAchievementProgress sProgress : aServerList ) {
			
			for( MCGCAchievementProgress cProgress : aCacheList ) {
				
				if( sProgress.achievementId().equals( cProgress.achievementId() ) ) {
					
					sProgress.mergeWith(cProgress);
				}
			}
		}
	}
	
	private static MCGCAchievementProgress fromJsonObject(JSONObject aJson, long aPlayerId) {
		MCGCAchievementProgress result = new MCGCAchievementProgress();
		if( aJson != null ) {
			result.mAchievementId = aJson.optString("code");
			
			JSONObject userData = aJson.optJSONObject("user_data");
			String userId = String.valueOf(aPlayerId);
			// Progress fields are read only from the entry keyed by the current player id as a
			// string; other players' data is ignored and a missing entry leaves zeros.
			if( userData != null && userData.has(userId) ) {
				JSONObject data = userData.optJSONObject(userId);
				result.mProgress = data.optInt("progress");
				result.mCount = data.optInt("cnt");
				result.mUnlockTime = data.optLong("stime");
			}
		}
		
		return result;
	}
	
	private static boolean isCachedDataValid() {
		long updateTime = MCGCPreferences.instance().getAchievementProgressListUpdateTime();
		long now = MCGCUtils.unixTimestamp();
		
		// The cache is treated as fresh for 30 minutes (1800 seconds) after the last successful
		// server load.
		return ( now - updateTime ) < 1800;
	}
	
	static void fetchFromServer() {
		MCGCSession session = MCGCSession.currentSession();
		// Runs only with a valid session and a stale cache; the result is only logged.
		if( session != null && session.isValid() && ! isCachedDataValid() ) {
			// invalid, need to fetch from server
			loadFromServer( session, new LoadCallbackUiHelper( new LoadCallback() {
				
				@Override
				public void onLoaded(List<MCGCAchievementProgress> progressList,
						MCGCException exception) {
					
					if( progressList != null ) {
						MCGCLog.verbose("Achievement's progress list has been fetched successfully");
					} else {
						MCGCLog.verbose("Fail to fetch achievement's progress list: %s", exception);
					}
				}
			}) );
		}
	}
	
	/**
	 * Re-posts every result onto the main looper, so callers get it on the UI thread whatever
	 * thread the response came on; a null callback is accepted and ignored.
	 */
	private static class LoadCallbackUiHelper implements LoadCallback {
		
		private final LoadCallback mCallback;
		private final Handler mMainHandler;
		
		LoadCallbackUiHelper(LoadCallback aCallback) {
			mCallback = aCallback;
			mMainHandler = new Handler( MCGC.appContext().getMainLooper() );
		}
		
		@Override
		public void onLoaded(final List<MCGCAchievementProgress> progressList,
						final MCGCException exception) {

			mMainHandler.post( new Runnable() {
				
				@Override
				public void run() {
					if( mCallback != null ) {
						mCallback.onLoaded(progressList, exception);
					}
				}
			} );
		}
		
	}
}
