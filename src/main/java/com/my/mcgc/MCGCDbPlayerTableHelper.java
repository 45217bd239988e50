/*
 * Maps player objects to and from rows of a SQLite "players" table, one row per player id.
 * onCreate builds the full schema and onUpgrade adds the socials column to tables made at version
 * 1. writePlayer stores a player by updating its row and inserting one when none matched, and
 * readPlayer rebuilds a player from the row with that id. The socials map is kept in a single text
 * column: socialsToString writes it as "&"-joined "name=list" pairs, and stringToSocials splits
 * that text back into a map. All of these share the column constants, so the schema, the writer
 * and the reader change together.
 */
package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Provides SQLite3 table scheme and read/write operations for MCGCPlayer */
class MCGCDbPlayerTableHelper {

    static final String TABLE_NAME = "players";

    static final String COLUMN_ID = "_id";
    static final String COLUMN_FIRST_NAME = "first_name";
    static final String COLUMN_LAST_NAME = "last_name";
    static final String COLUMN_NICK = "nick";
    static final String COLUMN_EMAIL = "email";
    static final String COLUMN_LOCALE = "locale";
    static final String COLUMN_GENDER = "gender";
    static final String COLUMN_BIRTHDAY = "birthday";
    static final String COLUMN_AVATAR_URL = "avatar_url";
    static final String COLUMN_SOCIALS = "socials";

    /**
     * Projection for readPlayer; order does not matter there, because every value is fetched by
     * name through getColumnIndex.
     */
    static final String[] COLUMNS_ALL = new String[] { COLUMN_ID,
            COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_NICK, COLUMN_EMAIL,
            COLUMN_LOCALE, COLUMN_GENDER, COLUMN_BIRTHDAY, COLUMN_AVATAR_URL, COLUMN_SOCIALS };

    /**
     * The id is an INTEGER PRIMARY KEY, gender and birthday are INTEGER, and every other column is
     * TEXT; socials is part of this schema, so a newly created table needs no upgrade step.
     */
    static void onCreate(SQLiteDatabase db) {
        final String sql = String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL," + //
                        "%s TEXT, %s TEXT, %s TEXT,%s TEXT, %s TEXT," + //
                        "%s INTEGER, %s INTEGER,%s TEXT, %s TEXT" + //
                        ");", //
                TABLE_NAME, COLUMN_ID, COLUMN_FIRST_NAME, COLUMN_LAST_NAME,
                COLUMN_NICK, COLUMN_EMAIL, COLUMN_LOCALE, COLUMN_GENDER,
                COLUMN_BIRTHDAY, COLUMN_AVATAR_URL, COLUMN_SOCIALS);
        db.execSQL(sql);
    }

    /**
     * Only a database at version 1 is changed, by adding the socials TEXT column; any other
     * oldVersion passes through untouched, and newVersion is not read.
     */
    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            final String sql = String.format(
                    "ALTER TABLE %s ADD COLUMN %s TEXT;", TABLE_NAME, COLUMN_SOCIALS);
            db.execSQL(sql);
        }
    }

    /**
     * player.gender must be non-null, since toInt is called on it; a null socials map is stored as
     * a NULL column, because socialsToString returns null for it.
     */
    static void writePlayer(MCGCPlayer player, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, player.playerId);
        values.put(COLUMN_FIRST_NAME, player.firstName);
        values.put(COLUMN_LAST_NAME, player.lastName);
        values.put(COLUMN_NICK, player.nick);
        values.put(COLUMN_EMAIL, player.email);
        values.put(COLUMN_LOCALE, player.locale);
        values.put(COLUMN_GENDER, player.gender.toInt());
        values.put(COLUMN_BIRTHDAY, player.birthday);
        values.put(COLUMN_AVATAR_URL, player.avatarUrl);
        values.put(COLUMN_SOCIALS, socialsToString(player.getSocials()));
        // An update keyed on the id comes first, e.g. player 42 is matched with selection argument
        // "42"; only when no row matched is a new row inserted, which keeps one row per id.
        final int rowsAffected = db.update(TABLE_NAME, values, COLUMN_ID
                + "=?", new String[] { String.valueOf(player.playerId) });
        if (rowsAffected == 0) {
            db.insert(TABLE_NAME, "", values);
        }
    }

    /**
     * Returns null when no row has this id; otherwise only the first row is read.
     */
    static MCGCPlayer readPlayer(long playerId, SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, COLUMN_ID + "=?",
                new String[] { String.valueOf(playerId) }, null, null, null);
        MCGCPlayer result = null;
        if (cursor.moveToFirst()) {
            result = new MCGCPlayer();
            result.playerId = cursor.getLong(cursor
                    .getColumnIndex(COLUMN_ID));
            result.firstName = cursor.getString(cursor
                    .getColumnIndex(COLUMN_FIRST_NAME));
            result.lastName = cursor.getString(cursor
                    .getColumnIndex(COLUMN_LAST_NAME));
            result.nick = cursor.getString(cursor.getColumnIndex(COLUMN_NICK));
            result.email = cursor.getString(cursor
                    .getColumnIndex(COLUMN_EMAIL));
            result.locale = cursor.getString(cursor
                    .getColumnIndex(COLUMN_LOCALE));
            result.gender = MCGCPlayerGender.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_GENDER)));
            result.birthday = cursor.getLong(cursor.getColumnIndex(COLUMN_BIRTHDAY));
            result.avatarUrl = cursor.getString(cursor
                    .getColumnIndex(COLUMN_AVATAR_URL));
            // A NULL or empty socials column becomes an empty map rather than null, because
            // stringToSocials always returns a map.
            result.setSocials(stringToSocials(cursor.getString(cursor.getColumnIndex(COLUMN_SOCIALS))));
        }
        // The cursor is closed on both the found and the not-found path before returning.
        cursor.close();
        return result;
    }

    /**
     * A null map gives null and an empty map gives ""; each entry becomes the social name, "=",
     * then its list joined by MCGCUtils.listToString with ",", and entries are joined by "&" in
     * the map's iteration order.
     */
    private static String socialsToString(Map<MCGCSocial, List<String>> socials) {
        String result;
        if (socials == null) {
            result = null;
        } else {
            final StringBuilder sb = new StringBuilder();
            for (Map.Entry<MCGCSocial, List<String>> entry : socials.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey().getSocialName()).append("=")
                        .append(MCGCUtils.listToString(entry.getValue(), ","));
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Always returns a map, empty for null or empty text; being a Hashtable, it rejects null keys,
     * so each parsed name must map to a non-null MCGCSocial.
     */
    private static Map<MCGCSocial, List<String>> stringToSocials(String socialsString) {
        final Map<MCGCSocial, List<String>> result =
                new Hashtable<MCGCSocial, List<String>>();
        if ((socialsString != null) && (socialsString.length() != 0)) {
            // E.g. "a=1,2&b=3" splits into "a=1,2" and "b=3".
            final String[] strings = socialsString.split("&");
            for (String string : strings) {
                // A pair with nothing after its "=" (a network with no ids) reads as an empty list.
                final String[] contacts = string.split("=");
                final List<String> contactsList = new ArrayList<String>();
                if (contacts.length > 1) {
                    // "1,2" becomes the list ["1", "2"].
                    Collections.addAll(contactsList, contacts[1].split(","));
                }
                // If a name repeats, the later pair replaces the earlier one.
                result.put(MCGCSocial.fromString(contacts[0]), contactsList);
            }
        }
        return result;
    }
}
