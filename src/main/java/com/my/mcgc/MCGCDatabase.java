/*
 * Gives the rest of the package static calls for reading and writing players, achievement info,
 * achievement progress and pending change history in one SQLite database. Each call wraps its work
 * in a DbOperation and runs it through invokeOperation on the single shared instance, which opens
 * the database, runs the operation and closes it again. Opening is reference counted, so calls
 * that overlap on different threads share one open handle and only the last one to finish closes
 * it. The table-specific SQL stays in the helper classes; this class decides what runs together.
 */
package com.my.mcgc;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

class MCGCDatabase {
	
	/**
	 * One unit of work against an open database; its result is passed back unchanged by
	 * invokeOperation.
	 */
	private interface DbOperation<T> {
		public T invoke(SQLiteDatabase aDatabase);
	}
	
	private static MCGCDatabase mInstance;
	private final MCGCDatabaseHelper mDbHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Number of operations currently holding mDatabase; guarded by the synchronized open and close
	 * methods.
	 */
	private int mOpenCounter;
	
	private MCGCDatabase() {
		mOpenCounter = 0;
		mDbHelper = new MCGCDatabaseHelper();
	}
	
	/**
	 * Synchronized on the class so concurrent first calls cannot create two instances, each with
	 * its own counter and helper.
	 */
	synchronized static MCGCDatabase instance() {
		if( mInstance == null ) {
			mInstance = new MCGCDatabase();
		}
		return mInstance;
	}

	static void writePlayer(final MCGCPlayer player) {
		instance().invokeOperation(new DbOperation<Void>() {
			
			@Override
			public Void invoke(SQLiteDatabase aDatabase) {
				MCGCDbPlayerTableHelper.writePlayer(player, aDatabase);
				return null;
			}
		});
	}
	
	static MCGCPlayer readPlayer(final long playerId) {
		return instance().invokeOperation(new DbOperation<MCGCPlayer>() {

			@Override
			public MCGCPlayer invoke(SQLiteDatabase aDatabase) {
				return MCGCDbPlayerTableHelper.readPlayer(playerId, aDatabase);
			}
		});
	}
	
	static void writeAchievementInfoList(final List<MCGCAchievementInfo> aList) {
		instance().invokeOperation(new DbOperation<Void>() {
			
			@Override
			public Void invoke(SQLiteDatabase aDatabase) {
				MCGCAchievementInfoDbHelper.writeAchievementInfoList(aList, aDatabase);
				return null;
			}
		});
	}
	
	static List<MCGCAchievementInfo> readAchievementInfoList() {
		return instance().invokeOperation(new DbOperation<List<MCGCAchievementInfo>>() {

			@Override
			public List<MCGCAchievementInfo> invoke(SQLiteDatabase aDatabase) {
				return MCGCAchievementInfoDbHelper.readAchievementList(aDatabase);
			}
		});
	}
	
	static MCGCAchievementInfo readAchievementInfo(final String aAchievementId) {
		return instance().invokeOperation(new DbOperation<MCGCAchievementInfo>() {

			@Override
			public MCGCAchievementInfo invoke(SQLiteDatabase aDatabase) {
				return MCGCAchievementInfoDbHelper.readAchievementInfo(aAchievementId, aDatabase);
			}
		});
	}
	
	static boolean hasAchievementInfoList() {
		return instance().invokeOperation(new DbOperation<Boolean>() {
			
			@Override
			public Boolean invoke(SQLiteDatabase aDatabase) {
				return MCGCAchievementInfoDbHelper.hasInfo(aDatabase);
			}
		});
	}
	
	static void writeAchievementProgressList(final List<MCGCAchievementProgress> aList) {
		instance().invokeOperation(new DbOperation<Void>() {
			
			@Override
			public Void invoke(SQLiteDatabase aDatabase) {
				MCGCAchievementProgressDbHelper.writeAchievementProgressList(aList, aDatabase);
				return null;
			}
		});
	}
	
	static List<MCGCAchievementProgress> readAchievementProgressList() {
		return instance().invokeOperation(new DbOperation<List<MCGCAchievementProgress>>() {

			@Override
			public List<MCGCAchievementProgress> invoke(SQLiteDatabase aDatabase) {
				return MCGCAchievementProgressDbHelper.readAchievementProgressList(aDatabase);
			}
		});
	}
	
	static MCGCAchievementProgress readAchievementProgress(final String aAchievementId) {
		return instance().invokeOperation(new DbOperation<MCGCAchievementProgress>() {

			@Override
			public MCGCAchievementProgress invoke(SQLiteDatabase aDatabase) {
				return MCGCAchievementProgressDbHelper.readAchievementProgress(aAchievementId, aDatabase);
			}
		});
	}
	
	static void changeAchievement(final MCGCAchievementProgress aProgress, final long aPlayerId) {
		instance().invokeOperation(new DbOperation<Void>() {

			@Override
			public Void invoke(SQLiteDatabase aDatabase) {
				// Writing the progress row and its history entry in one transaction keeps them in
				// step: if either write throws, the error is logged, setTransactionSuccessful is
				// skipped, both writes are rolled back, and the caller gets no exception.
				aDatabase.beginTransaction();
				try {
					MCGCAchievementProgressDbHelper.writeAchievementProgress(aProgress, aDatabase);
					
					MCGCDbHistoryTableHelper.Change historyChange = MCGCDbHistoryTableHelper.Change.fromProgress(aProgress, aPlayerId);
					MCGCDbHistoryTableHelper.writeChange(historyChange, aDatabase);
					
					aDatabase.setTransactionSuccessful();
				} catch(Exception e) {
					MCGCLog.error("Fail to write change to database", e);
				} finally {
					aDatabase.endTransaction();
				}
				return null;
				}
		});
	}
	
	static void writeReportedScore(final MCGCLeaderboardScore aScore) {
		instance().invokeOperation(new DbOperation<Void>() {

			@Override
			public Void invoke(SQLiteDatabase aDatabase) {
				// A reported score only adds a history entry; no score table is written here.
				MCGCDbHistoryTableHelper.Change historyChange = MCGCDbHistoryTableHelper.Change.fromScore(aScore);
				MCGCDbHistoryTableHelper.writeChange(historyChange, aDatabase);
				return null;
			}
		});
	}
	
	static List<MCGCDbHistoryTableHelper.Change> getAchievementChanges(long aPlayerId) {
		return getChanges( MCGCDbHistoryTableHelper.ENTITY_TYPE_ACHIEVEMENT, aPlayerId );
	}
	
	static List<MCGCDbHistoryTableHelper.Change> getLeaderboardChanges(long aPlayerId) {
		return getChanges( MCGCDbHistoryTableHelper.ENTITY_TYPE_LEADERBOARD, aPlayerId);
	}
	
	static void deleteChange(final MCGCDbHistoryTableHelper.Change aChange) {
		instance().invokeOperation(new DbOperation<Void>() {

			@Override
			public Void invoke(SQLiteDatabase aDatabase) {
				MCGCDbHistoryTableHelper.deleteChange(aChange, aDatabase);
				return null;
			}
		});
	}
	
	private static List<MCGCDbHistoryTableHelper.Change> getChanges(final int aEntityType,
														final long aPlayerId) {
		return instance().invokeOperation(new DbOperation<List<MCGCDbHistoryTableHelper.Change>>() {

			@Override
			public List<MCGCDbHistoryTableHelper.Change> invoke(SQLiteDatabase aDatabase) {
				return MCGCDbHistoryTableHelper.getChanges(aPlayerId, aEntityType, aDatabase);
			}
		});
	}
	
	/**
	 * The finally block releases the reference even when the operation throws, so the counter
	 * cannot stay raised and keep the database open.
	 */
	private <T> T invokeOperation(DbOperation<T> aOperation) {
		SQLiteDatabase database = openDatabase();
		try {
			return aOperation.invoke(database);
		} finally {
			closeDatabase();
		}
	}
	
	private synchronized SQLiteDatabase openDatabase() {
		
		// Only the first of overlapping users opens the database; for example two overlapping
		// calls raise the counter from 0 to 1 to 2 and reuse the same handle.
		if( mOpenCounter == 0 ) {
			mDatabase = mDbHelper.getWritableDatabase();
		}
		++mOpenCounter;
		return mDatabase;
	}
	
	private synchronized void closeDatabase() {
		--mOpenCounter;
		// The handle is closed and dropped only when the counter falls back to 0, so a later open
		// gets a fresh writable database.
		if( mOpenCounter == 0 ) {
			mDatabase.close();
			mDatabase = null;
		}
	}
	
}
