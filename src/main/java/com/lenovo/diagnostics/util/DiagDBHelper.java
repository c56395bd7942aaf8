/*
 * Owns the local SQLite database, which holds a recent_codes table (system, code, ts) and a
 * systems table whose sn column is unique. It also defines the integer severity and other
 * constants that the views compare against. SQLiteOpenHelper calls onCreate on a fresh database
 * and onUpgrade or onDowngrade when the stored version differs. Both paths end in the same CREATE
 * TABLE IF NOT EXISTS statements, so running them against existing tables changes nothing.
 */
package com.lenovo.diagnostics.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Diagnostics database helper class
 */

public class DiagDBHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 21;
    private static final String DATABASE_NAME = "lwd_data.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String UNIQUE = " UNIQUE";
    private static final String COMMA_SEP = ",";

	/**
	 * Severity levels, spaced three apart; SeverityImageView matches exactly these four values.
	 */
	public static final int CATASTROPHIC = 0;
	public static final int ERROR = 3;
	public static final int WARNING = 6;
    public static final int INFO = 9;

    /**
     * BIOS shares the value 6 with WARNING, so a bare 6 cannot tell the two groups apart.
     */
    public static final int FPIO = 5;
    public static final int BIOS = 6;
    public static final int BCA = 7;
    public static final int SSD = 8;

    /**
     * onCreate runs these in order. Because sn is UNIQUE, inserting a second row with the same
     * serial fails unless the insert resolves the conflict.
     */
    private static final String[] SQL_CREATE_ENTRIES = {
            "CREATE TABLE IF NOT EXISTS recent_codes (" +
                    "_id INTEGER PRIMARY KEY ASC" + COMMA_SEP +
                    "system" + TEXT_TYPE + COMMA_SEP +
                    "code" + TEXT_TYPE + COMMA_SEP +
                    "ts" + INTEGER_TYPE +
                    " )",
            "CREATE TABLE IF NOT EXISTS systems (" +
                    "_id INTEGER PRIMARY KEY ASC" + COMMA_SEP +
                    "sn" + TEXT_TYPE + UNIQUE + COMMA_SEP +
                    "model" + TEXT_TYPE + COMMA_SEP +
                    "mtm" + TEXT_TYPE + COMMA_SEP +
                    "type" + TEXT_TYPE + COMMA_SEP +
                    "warranty" + INTEGER_TYPE + COMMA_SEP +
                    "ts" + INTEGER_TYPE +
                    " )"
    };

    /**
     * Only the third entry is used, by onUpgrade; it names codes, a table that the create list
     * does not include.
     */
    private static final String[] SQL_DELETE_ENTRIES = {
            "DROP TABLE IF EXISTS recent_codes",
            "DROP TABLE IF EXISTS systems",
            "DROP TABLE IF EXISTS codes"
    };

    public DiagDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        for(String e : SQL_CREATE_ENTRIES)
            db.execSQL(e);
    }


    /**
     * Drops only the legacy codes table and recreates any missing tables,
     * so existing recent codes and systems are retained.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES[2]);
        onCreate(db);
    }


    /**
     * Handled the same way as an upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
