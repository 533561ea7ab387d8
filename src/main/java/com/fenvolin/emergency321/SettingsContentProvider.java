/*
 * Exposes the "settings" table of SettingsDatabaseHelper through content URIs of the form
 * /settings/<id>, supporting only reading and updating one row by id. Queries return only the _ID
 * and isEnabled columns, and they register the URI for change notification. update fires that
 * notification, so observers' cursors refresh. insert, delete and getType do nothing and return
 * null or 0.
 */
package com.fenvolin.emergency321;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.fenvolin.emergency321.helpers.SettingsDatabaseHelper;
import com.fenvolin.emergency321.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SettingsContentProvider extends ContentProvider {

	private static final String TAG = "SettingsContentProvider";

	static final String PROVIDER_NAME = "com.fenvolin.emergency321.settings";

	static final String SETTINGS_ROW = "/settings/#";

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private SQLiteDatabase db;

	private SettingsDatabaseHelper mHelper = null;

	static {
		// The "#" wildcard matches only digits, so the last path segment used as the row id below
		// is numeric.
		sUriMatcher.addURI(PROVIDER_NAME, SETTINGS_ROW, 1);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; the database is opened on the first query or update.
		mHelper = new SettingsDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("settings");

		Util.log(TAG, uri.toString() + " " + sUriMatcher.match(uri));

		switch (sUriMatcher.match(uri)) {
			case 1:
				// appendWhere is combined with any caller selection using AND, so a query never
				// leaves the requested row.
				builder.appendWhere("_ID=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Map<String, String> projectionMap = new HashMap<>();
		projectionMap.put("_ID", "_ID");
		projectionMap.put("isEnabled", "isEnabled");
		builder.setProjectionMap(projectionMap);
		// Strict mode makes the builder reject requested columns that are missing from the
		// projection map.
		builder.setStrict(true);

		db = mHelper.getWritableDatabase();

		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		Context context = getContext();

		if (context != null && cursor != null) {
			// This pairs with notifyChange in update, so a cursor over a row is told when that row
			// changes.
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			db = mHelper.getWritableDatabase();
			// Updates through this provider are serialized by locking on the database object.
			synchronized (db) {
				Util.log(TAG, "UPDATING CONTENT PROVIDER: " + uri.toString() + " " + sUriMatcher.match(uri));
				switch (sUriMatcher.match(uri)) {
					case 1:
						String whereId[] = {uri.getLastPathSegment()};
						count = db.update("settings", contentValues, "_ID=?", whereId);
						getContext().getContentResolver().notifyChange(uri, null);
						break;
					default:
						throw new IllegalArgumentException("Unknown URI: " + uri);
				}
			}
		} catch (Exception e) {
			Util.logError(TAG, e.getMessage());
		}

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		return null;
	}

	@Override
	public int delete(Uri uri, String s, String[] strings) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
