package com.fenvolin.emergency321.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvolin.emergency321.util.Util;

/**
 * A helper class to manage database creation and version management.
 */
public class SettingsDatabaseHelper extends SQLiteOpenHelper {

	private final String stringSettingsDB = "SETTINGS DB";
	// The index (key) column name for use in where clauses.
	public static final String ID = "_ID";
	public static final String ENABLED = "isEnabled";
	public static final String TABLE_NAME = "settings";

	/**
	 * Version 1 with an empty onUpgrade means that raising the version leaves the existing table
	 * and row as they are.
	 */
	private static final String DATABASE_NAME = "Samsung321Settings";
	private static final int DATABASE_VERSION = 1;

	public SettingsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * Creates the settings table and its initial row. Called when the
	 * database doesn't exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Util.logError(stringSettingsDB, "CREATING DB");
		// Creates the main table
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ENABLED
				+ " INTEGER NOT NULL)"
		);
		Util.logError(stringSettingsDB, "INSERTING INITIAL DATA");
		// Inserts the initial status
		long rowId = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(ENABLED, 0);
			rowId = db.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Util.logError(stringSettingsDB, e.getMessage());
		}
		Util.logError(stringSettingsDB, "INSERT " + rowId + " rows ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
