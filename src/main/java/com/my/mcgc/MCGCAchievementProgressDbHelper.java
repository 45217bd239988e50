/*
 * Stores one row of progress per achievement id in the achievement_progress table and turns rows
 * back into MCGCAchievementProgress objects. Writes are upserts keyed on the id column, so writing
 * an achievement again replaces its row instead of adding one; the list write batches these
 * upserts in one transaction. Reads go through the package setters, so a stored progress outside 0
 * to 100 comes back clamped.
 */
package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class MCGCAchievementProgressDbHelper {
	
	final static String TABLE_NAME = "achievement_progress";
	final static String COLUMN_ID = "_id";
	final static String COLUMN_PROGRESS = "progress";
	final static String COLUMN_COUNT = "count";
	final static String COLUMN_UNLOCK_TIME = "unlock_time";
	final static String[] COLUMNS_ALL = new String[] { COLUMN_ID, COLUMN_PROGRESS, COLUMN_COUNT, COLUMN_UNLOCK_TIME };
	
	static void onCreate(SQLiteDatabase aDatabase) {
		// The achievement id is the text primary key, so the table holds at most one row per id.
		String template = "CREATE TABLE %s (%s TEXT PRIMARY KEY,%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s INTEGER NOT NULL);";
		String sql = String.format(template, TABLE_NAME, COLUMN_ID, COLUMN_PROGRESS, COLUMN_COUNT, COLUMN_UNLOCK_TIME);
		
		aDatabase.execSQL(sql);
	}
	
	static void writeAchievementProgressList(List<MCGCAchievementProgress> aList, SQLiteDatabase aDatabase) {
		// If any single write throws, setTransactionSuccessful is skipped and endTransaction in
		// the finally block rolls the whole list back; the exception still reaches the caller.
		aDatabase.beginTransaction();
		try {
			for( MCGCAchievementProgress progress : aList ) {
				writeAchievementProgress(progress, aDatabase);
			}
			
			aDatabase.setTransactionSuccessful();
		} finally {
			aDatabase.endTransaction();
		}
	}
	
	static void writeAchievementProgress(MCGCAchievementProgress aProgress, SQLiteDatabase aDatabase) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, aProgress.achievementId());
		values.put(COLUMN_PROGRESS, aProgress.progress());
		values.put(COLUMN_COUNT, aProgress.count());
		values.put(COLUMN_UNLOCK_TIME, aProgress.unlockTime());
		
		// Update first and insert only when no row matched: for an id not yet stored the update
		// changes 0 rows, so the row is inserted instead.
		int rowsAffected = aDatabase.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { String.valueOf( aProgress.achievementId() ) });
		if( rowsAffected == 0 ) {
			aDatabase.insert(TABLE_NAME, "", values);
		}
	}
	
	static List<MCGCAchievementProgress> readAchievementProgressList(SQLiteDatabase aDatabase) {
		Cursor cursor = aDatabase.query(TABLE_NAME, COLUMNS_ALL, null, null, null, null, null);
		// An empty table yields an empty list, never null; the load path in
		// MCGCAchievementProgress treats an empty list as nothing cached.
		List<MCGCAchievementProgress> result = new ArrayList<MCGCAchievementProgress>( cursor.getCount() );
		while( cursor.moveToNext() ) {
			MCGCAchievementProgress p = readAchievementInfoFromCursor(cursor);
			result.add(p);
		}
		cursor.close();
		return result;
	}
	
	static MCGCAchievementProgress readAchievementProgress(String aAchievementId, SQLiteDatabase aDatabase) {
		Cursor cursor = aDatabase.query(TABLE_NAME, COLUMNS_ALL, COLUMN_ID + "=?", new String[] { aAchievementId }, null, null, null);
		MCGCAchievementProgress result = null;
		if( cursor.moveToFirst() ) {
			result = readAchievementInfoFromCursor(cursor);
		}
		cursor.close();
		return result;
	}
	
	private static MCGCAchievementProgress readAchievementInfoFromCursor(Cursor aCursor) {
		MCGCAchievementProgress progress = new MCGCAchievementProgress();
		progress.setAchievementId( aCursor.getString(aCursor.getColumnIndex(COLUMN_ID)) );
		progress.setProgress( aCursor.getInt( aCursor.getColumnIndex(COLUMN_PROGRESS) ) );
		progress.setCount( aCursor.getInt( aCursor.getColumnIndex(COLUMN_COUNT) ) );
		progress.setUnlockTime( aCursor.getLong( aCursor.getColumnIndex(COLUMN_UNLOCK_TIME) ) );
		return progress;
	}
}
