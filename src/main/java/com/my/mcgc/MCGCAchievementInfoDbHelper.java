/*
 * Stores achievement infos in one SQLite table keyed by achievement id. Hidden and repeatable are
 * stored as 0/1 integers and points as an integer, and all locale descriptions are packed into one
 * JSON text column. onCreate makes the table, writeAchievementInfoList upserts a whole list in one
 * transaction, and the read methods rebuild MCGCAchievementInfo objects from cursor rows,
 * unpacking the JSON into Description objects. Each method uses the database its caller passes and
 * closes only the cursors it opens.
 */
package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MCGCAchievementInfoDbHelper {
    static final String TABLE_NAME = "achievement_info";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_HIDDEN = "hidden";
    static final String COLUMN_REPEATABLE = "repeatable";
    static final String COLUMN_POINTS = "points";
    static final String COLUMN_DESCRIPTION = "description";
    /**
     * Column order here is not relied on, because every read looks columns up with getColumnIndex.
     */
    static final String[] COLUMNS_ALL = new String[] { COLUMN_ID,
                                                       COLUMN_HIDDEN,
                                                       COLUMN_REPEATABLE,
                                                       COLUMN_POINTS,
                                                       COLUMN_DESCRIPTION };
    
    static void onCreate(SQLiteDatabase db) {
         // The id is a non-null text primary key, so the table holds at most one row per
         // achievement id.
         String qFormat = "CREATE TABLE %s (%s TEXT PRIMARY KEY NOT NULL,"
                            + "%s INTEGER, %s INTEGER,%s INTEGER, %s TEXT);";
        String sql = String.format(qFormat, TABLE_NAME, COLUMN_ID,
                COLUMN_HIDDEN, COLUMN_REPEATABLE, COLUMN_POINTS,
                COLUMN_DESCRIPTION);
        db.execSQL(sql);
    }
    
    static void writeAchievementInfoList(List<MCGCAchievementInfo> list, SQLiteDatabase db) {
        // All rows are committed together. If a write throws, setTransactionSuccessful is skipped
        // and endTransaction rolls the whole batch back. Rows for ids not in the list are never
        // deleted.
        db.beginTransaction();
        try {
            for (MCGCAchievementInfo info : list) {
                writeAchievementInfo(info, db);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    static void writeAchievementInfo(MCGCAchievementInfo info, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, info.achievementId());
        values.put(COLUMN_HIDDEN, info.isHidden() ? 1 : 0);
        values.put(COLUMN_REPEATABLE, info.isRepeatable() ? 1 : 0);
        values.put(COLUMN_POINTS, info.points());

        // One JSON object maps each locale to its description object, e.g.
        // {"en":{"title":...,"icon":...}}.
        JSONObject descriptionArray = new JSONObject();
        for (Map.Entry<String, MCGCAchievementInfo.Description> entry :
                info.description().entrySet()) {
            try {
                JSONObject object = entry.getValue().toJsonObject();
                descriptionArray.put(entry.getKey(), object);
            } catch (JSONException e) {
                MCGCLog.error("Fail to serialize achievement's description to JSON", e);
            }
        }
        values.put(COLUMN_DESCRIPTION, descriptionArray.toString());

        // Update first, and insert only when no row matched; this keeps one row per id when the
        // same list is written again.
        int affectedRows = db.update(TABLE_NAME, values, COLUMN_ID + "=?",
                new String[] { String.valueOf(info.achievementId()) });
        if (affectedRows == 0) {
            db.insert(TABLE_NAME, "", values);
        }
    }

    static List<MCGCAchievementInfo> readAchievementList(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, null, null, null, null, null);
        // The initial capacity comes from the cursor's row count.
        List<MCGCAchievementInfo> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            MCGCAchievementInfo achievement = readAchievementInfoFromCursor(cursor);
            result.add(achievement);
        }
        cursor.close();
        return result;
    }

    static MCGCAchievementInfo readAchievementInfo(String achievementId, SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, COLUMN_ID + "=?", new String[] { achievementId },
                null, null, null);
        MCGCAchievementInfo achievement = null;
        // Only the first matching row is used; with no match the result is null.
        if (cursor.moveToFirst()) {
            achievement = readAchievementInfoFromCursor(cursor);
        }
        cursor.close();
        return achievement;
    }

    static boolean hasInfo(SQLiteDatabase db) {
        // Counts rows with a non-null id; true when there is at least one.
        Cursor cursor = db.rawQuery("SELECT count(" + COLUMN_ID + ") FROM " + TABLE_NAME + ";", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }
        cursor.close();
        return result;
    }

    private static MCGCAchievementInfo readAchievementInfoFromCursor(Cursor cursor) {
        MCGCAchievementInfo info = new MCGCAchievementInfo();
        info.setAchievementId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        info.setHidden(cursor.getInt(cursor.getColumnIndex(COLUMN_HIDDEN)) == 1);
        info.setRepeatable(cursor.getInt(cursor.getColumnIndex(COLUMN_REPEATABLE)) == 1);
        info.setPoints(cursor.getInt(cursor.getColumnIndex(COLUMN_POINTS)));

        String jsonString = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
        // A null or empty column leaves the info with no descriptions.
        if (jsonString != null && jsonString.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String locale = iter.next();
                    // getJSONObject throws for a value that is not an object. The catch then stops
                    // at that point, keeping the locales already added, and the info is still
                    // returned.
                    JSONObject descObject = jsonObject.getJSONObject(locale);
                    MCGCAchievementInfo.Description description
                            = MCGCAchievementInfo.Description.fromJsonObject(descObject);
                    info.putDescription(locale, description);
                }
            }
            catch (JSONException e) {
                MCGCLog.error("Fail to deserialize achievement's description from JSON", e);
            }
        }

        return info;
    }
}
