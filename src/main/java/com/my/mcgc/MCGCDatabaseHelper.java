/*
 * Creates the four tables in one transaction when the SQLite file is first made; an error is
 * logged and the schema rolled back. Upgrades go only to the player table helper.
 */
package com.my.mcgc;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MCGCDatabaseHelper extends SQLiteOpenHelper {
	
	final static String DB_NAME = "mcgc.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older file.
	 */
	final static int DB_VERSION = 2;

	MCGCDatabaseHelper() {
		super(MCGC.appContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase aDatabase) {
		
		aDatabase.beginTransaction();
		try {
			MCGCDbPlayerTableHelper.onCreate(aDatabase);
			MCGCAchievementInfoDbHelper.onCreate(aDatabase);
			MCGCAchievementProgressDbHelper.onCreate(aDatabase);
			MCGCDbHistoryTableHelper.onCreate(aDatabase);
			
			aDatabase.setTransactionSuccessful();
		} catch(Exception e) {
			MCGCLog.error("Fail to create database scheme", e);
		} finally {
			aDatabase.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDatabase, int aOldVersion, int aNewVersion) {
		MCGCDbPlayerTableHelper.onUpgrade(aDatabase, aOldVersion, aNewVersion);
	}

}
