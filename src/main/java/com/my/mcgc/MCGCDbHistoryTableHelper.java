/*
 * Keeps a log of achievement and leaderboard changes per player in the entity_history table. Each
 * write inserts a new row and stores its row id on the Change; getChanges reads rows back by
 * entity type and player. deleteChange removes one row by that id, so it relies on an id set by
 * writeChange or getChanges.
 */
package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class MCGCDbHistoryTableHelper {
	
	/**
	 * Values stored in the entity_type column to tell achievement rows from leaderboard rows.
	 */
	final static int ENTITY_TYPE_ACHIEVEMENT = 0xe01;
	final static int ENTITY_TYPE_LEADERBOARD = 0xe02;
	
	final static String TABLE_NAME = "entity_history";
	final static String COLUMN_ID = "_id";
	final static String COLUMN_PLAYER_ID = "player_id";
	final static String COLUMN_ENTITY_TYPE = "entity_type";
	final static String COLUMN_ENTITY_ID = "entity_id";
	final static String COLUMN_ENTITY_VALUE = "entity_value";
	
	final static String[] COLUMNS_ALL = new String[] { COLUMN_ID, COLUMN_PLAYER_ID, 
			COLUMN_ENTITY_TYPE, COLUMN_ENTITY_ID, COLUMN_ENTITY_VALUE };
	
	static void onCreate(SQLiteDatabase aDatabase) {
		// The autoincrement id gives each change its own row, so repeated changes to one entity
		// are all kept rather than replaced.
		String template = "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT," +
				"%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s TEXT NOT NULL,%s INTEGER NOT NULL" + 
				");";
		String sql = String.format(template, TABLE_NAME, COLUMN_ID, COLUMN_PLAYER_ID, COLUMN_ENTITY_TYPE, 
								COLUMN_ENTITY_ID, COLUMN_ENTITY_VALUE);
		aDatabase.execSQL(sql);
	}
	
	static void writeChange(Change aChange, SQLiteDatabase aDatabase) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PLAYER_ID, aChange.playerId);
		values.put(COLUMN_ENTITY_TYPE, aChange.entityType);
		values.put(COLUMN_ENTITY_ID, aChange.entityId);
		values.put(COLUMN_ENTITY_VALUE, aChange.entityValue);

		// insert returns the new row id, or -1 if the row could not be inserted, so id is -1 in
		// that case.
		aChange.id = aDatabase.insert(TABLE_NAME, "", values);
	}
	
	static List<Change> getChanges(long aPlayerId, int aEntityType, SQLiteDatabase aDatabase) {
		Cursor cursor = aDatabase.query(TABLE_NAME, COLUMNS_ALL, COLUMN_ENTITY_TYPE + "=? AND " + COLUMN_PLAYER_ID + "=?",
										new String[] { String.valueOf(aEntityType), String.valueOf(aPlayerId) }, 
										null, null, null);
		// The query has no ORDER BY, so the list order is whatever SQLite returns.
		List<Change> result = new ArrayList<Change>( cursor.getCount() );
		
		while( cursor.moveToNext() ) {
			Change change = new Change(aPlayerId,
									cursor.getInt( cursor.getColumnIndex(COLUMN_ENTITY_TYPE) ),
									cursor.getString( cursor.getColumnIndex(COLUMN_ENTITY_ID) ),
									cursor.getLong( cursor.getColumnIndex(COLUMN_ENTITY_VALUE) ));
			change.id = cursor.getLong( cursor.getColumnIndex(COLUMN_ID) );
			result.add(change);
		}
		
		cursor.close();
		return result;
	}
	
	static void deleteChange(Change aChange, SQLiteDatabase aDatabase) {
		aDatabase.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { String.valueOf( aChange.id ) });
	}
	
	static class Change {
		long playerId;
		int entityType;
		String entityId;
		long entityValue;
		/**
		 * Row id in the table; private, but set by the enclosing helper after an insert or a
		 * query.
		 */
		private long id;
		
		private Change(long playerId, int aEntityType, String aEntityId, long aEntityValue) {
			this.playerId = playerId;
			entityType = aEntityType;
			entityId = aEntityId;
			entityValue = aEntityValue;
		}
		
		/**
		 * An achievement change records the progress percentage as its value.
		 */
		static Change fromProgress(MCGCAchievementProgress aProgress, long aPlayerId) {
			return new Change(aPlayerId, ENTITY_TYPE_ACHIEVEMENT, aProgress.achievementId(), aProgress.progress());
		}
		
		static Change fromScore(MCGCLeaderboardScore aScore) {
			return new Change(aScore.playerId(), ENTITY_TYPE_LEADERBOARD, aScore.leaderboardId(), aScore.value());
		}
	}
}
