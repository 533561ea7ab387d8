/*
 * Manages a read-only contacts SQLite file that is shipped as an app asset and copied into the
 * app's databases directory, then searched for emergency contacts and barangay data.
 * createDataBase copies the asset when the file is missing or a forced update is flagged in
 * SharedPrefUtils. The search methods build SQL text and pass it to queryDB, which turns each
 * valid, non-deleted row into a ContactDistance with its distance from the user's saved location.
 * The barangay lookups read the LGU_Contacts table in the same file, filtered by the region,
 * province and city saved in preferences.
 */
package com.fenvolin.emergency321.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.models.AddressInfo;
import com.fenvolin.emergency321.models.Contact;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactDatabase extends SQLiteOpenHelper {

	private static final String TAG = "ContactDatabase";

	/**
	 * Column names of the Contacts table; CONTACTS_DB is both the asset name and the database file
	 * name.
	 */
	public static final String CONTACTS = "Contacts", ID = "ID", CITY = "city",
			TYPE = "type", NAME = "name", REGION = "region",
			ADDRESS = "address", NUMBER = "number", LATITUDE = "latitude",
			LONGITUDE = "longitude", NUMBERS = "numbers",
			IS_VALID = "isValid", IS_DELETED = "isDeleted",
			CONTACTS_DB = "ContactsDb";

	/**
	 * Column names of the LGU_Contacts table used by the barangay lookups.
	 */
	public static final String LGU_CITY = "city", LGU_CONTACTS = "LGU_Contacts",
			LGU_PROVINCE = "province", LGU_REGION = "region", LGU_DELETED = "deleted",
			LGU_ACTIVE = "active", LGU_BRGY = "brgy",
			LGU_CONTACT_NUMBER = "contact_number";

	/**
	 * Reassigned on every version get or set, so it holds whichever preferences file was loaded
	 * last.
	 */
	private static SharedPreferences dbInfoSP;

	private static final String DB_INFO_SP = "db_info_sp";
	private static final String DB_CONTACTS_VERSION = "db_contacts_version";

	/**
	 * Passed unchanged as the unit argument of UserLocation.getDistance.
	 */
	private static final String DISTANCE_UNIT = "K";

	private static final String DB_DIRECTORY = "/databases/";

	/**
	 * Set by openDataBase and closed at the end of each query method.
	 */
	private SQLiteDatabase myDB;
	private final Context context;
	/**
	 * The app data directory plus "/databases/", the folder where the SQLiteOpenHelper base class
	 * normally keeps its files, so the copied asset and the helper's database are the same file.
	 */
	private final String mDBPath;

	public ContactDatabase(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the tables come from the copied asset and
		// are never created or migrated in SQL.
		super(context, CONTACTS_DB, null, 1);
		this.context = context;
		mDBPath = context.getFilesDir().getParent() + DB_DIRECTORY;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	public static int getDbVersion(Context context) {
		dbInfoSP = context.getSharedPreferences(DB_INFO_SP, Context.MODE_PRIVATE);
		// Returns 140 when no version has been stored yet.
		return dbInfoSP.getInt(DB_CONTACTS_VERSION, 140);
	}

	public static void setDbVersion(Context context, int version) {
		dbInfoSP = context.getSharedPreferences(DB_INFO_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = dbInfoSP.edit();
		editor.putInt(DB_CONTACTS_VERSION, version);
		// commit writes synchronously, so the new version is on disk before this returns.
		editor.commit();
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDb = null;

		try {
			String path = mDBPath + CONTACTS_DB;
			checkDb = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}

		if (checkDb != null) {
			checkDb.close();
		}

		// True only when the file opens read-only and no forced update is pending, so a pending
		// update makes createDataBase copy again even over a working file.
		return checkDb != null && !SharedPrefUtils.shouldForceUpdateDB(context);
	}

	public void createDataBase() {
		boolean dbExist = checkDataBase();

		if (!dbExist) {

			// Opening through the helper creates the databases directory and an empty file at the
			// destination path, so the FileOutputStream in copyDataBase has somewhere to write.
			SQLiteDatabase db = this.getReadableDatabase();
			db.close();
			try {

				// On a forced update the old file is removed before the asset is written over it.
				if (SharedPrefUtils.shouldForceUpdateDB(context)) {
					deleteDataBase();
				}

				copyDataBase();

			} catch (IOException e) {
				Util.logError(TAG, e.getMessage());
			}
			finally {
				db.close();
				// The force flag is cleared even when the copy failed, so a later call only copies
				// again if checkDataBase cannot open the file.
				SharedPrefUtils.setShouldForceUpdateDB(context, false);
			}

		}

	}

	private void deleteDataBase() {
		File dbFile = new File(mDBPath + CONTACTS_DB);
		if (dbFile.exists()) {
			// deleteDatabase removes the file by name along with SQLite's companion journal files.
			this.context.deleteDatabase(CONTACTS_DB);
		}
	}

	/**
	 * Overwrites the destination byte for byte. Stream errors are logged here, not thrown, and the
	 * failed copy is deleted so that the next createDataBase copies again; only listing the assets
	 * can throw out of this method.
	 */
	private void copyDataBase() throws IOException {

		String destPath = mDBPath + CONTACTS_DB;

		for (String file : this.context.getAssets().list("")) {
		}

		try (InputStream is = this.context.getAssets().open(CONTACTS_DB);
			 OutputStream os = new FileOutputStream(destPath)) {

			// Copies in 1024-byte chunks until read reports no more bytes.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch (Exception e) {
			Util.logError(TAG, e.getMessage());
			this.context.deleteDatabase(CONTACTS_DB);
		}
	}

	public void openDataBase() {
		String myPath = mDBPath + CONTACTS_DB;
		Util.logError(TAG, "myPath :" + myPath);
		try {
			// On failure myDB keeps its previous value and only the error is logged.
			myDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			Util.logError(TAG, "Unable to open database. Error : "
					+ e.getMessage());
		}
	}

	/**
	 * Insert a new contact into the database.
	 */
	public void addNewContact(ContactDistance contactDistance) {

		SQLiteDatabase db = this.getWritableDatabase();

		Contact contact = contactDistance.getContact();

		ContentValues values = new ContentValues();
		values.put(ID, contact.getId());
		values.put(CITY, contact.getCity());
		values.put(TYPE, contact.getType());
		values.put(NAME, contact.getName());
		values.put(REGION, contact.getRegion());
		values.put(ADDRESS, contact.getAddress());
		values.put(NUMBER, contact.getNumbers());
		values.put(LATITUDE, contact.getLat());
		// A null number list is stored as an empty string; ["911","117"] becomes "911/117", which
		// queryDB splits back on "/".
		String numStr = contactDistance.getNumbers() != null ? TextUtils.join(
				"/", contactDistance.getNumbers()) : "";
		values.put(NUMBERS, numStr);
		values.put(LONGITUDE, contact.getLon());
		values.put(IS_VALID, (contact.getIsValid() ? 1 : 0));
		values.put(IS_DELETED, (contact.getIsDeleted() ? 1 : 0));

		// A row that queryDB skips (deleted or invalid) keeps its id, so the new version replaces it.
		db.insertWithOnConflict(CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * Function to query db
	 *
	 * @param searchViaType
	 *            type index to restrict the search to, or -1 for all types
	 * @param textQueryString
	 *            the search string
	 * @return list of valid, non-deleted contacts with their distance
	 */
	public List<ContactDistance> searchData(String textQueryString,
			int searchViaType) {
		// Rows with isDeleted = 0 are still dropped by queryDB if isValid is not 1.
		String searchQuery = "select * from Contacts where ";

		if (searchViaType != -1) {
			// Stored types are one-based, so index 2 matches type = 3.
			searchQuery = searchQuery + "type = " + (searchViaType + 1)
					+ " and ";
		}

		// Quotes are doubled, so "O'Brien" is inserted as 'O''Brien'.
		String escapedQuery = escapeSql(textQueryString);

		// The OR conditions are in parentheses so that "and isDeleted = 0" applies to all four
		// matches, not just the last one.
		searchQuery = searchQuery
				+ "(" + CITY + " like '%" + escapedQuery + "%' or " + NAME
				+ " like '%" + escapedQuery + "%' or " + REGION
				+ " like '%" + escapedQuery + "%' or " + ADDRESS
				+ " like '%" + escapedQuery + "%')" + " and " + IS_DELETED
				+ " = 0";

		return this.queryDB(searchQuery);

	}

	public List<ContactDistance> getType(int typeActual, String userRegion) {
		String searchQuery = "select * from Contacts where " + TYPE + " = "
				+ (typeActual + 1);

		// An empty region adds no region filter; any other text is matched as a substring.
		if (!"".equals(userRegion)) {
			searchQuery = searchQuery + " and " + REGION + " like '%"
					+ escapeSql(userRegion) + "%'";
		}

		searchQuery = searchQuery + " and " + IS_DELETED + " = 0";

		return this.queryDB(searchQuery);
	}

	/**
	 *
	 * @param brgyName
	 *            brgy name query param
	 * @return sorted list of matching barangay names
	 */
	public List<String> getBarangayList(String brgyName) {

		AddressInfo addressInfo = new AddressInfo();
		addressInfo.region = SharedPrefUtils.getRegion(context);
		addressInfo.province = SharedPrefUtils.getProvince(context);
		addressInfo.city = SharedPrefUtils.getCity(context);

		// The barangay name is matched as a substring; region, province and city must contain the
		// values saved in SharedPrefUtils.
		String searchQuery = "SELECT " + LGU_BRGY + " FROM " + LGU_CONTACTS
		+ " WHERE " + LGU_BRGY + " LIKE '%"
				+ escapeSql(brgyName) + "%' AND " + LGU_REGION + " LIKE '%" + escapeSql(addressInfo.region) + "%' AND "
		+ LGU_PROVINCE + " LIKE '%" + escapeSql(addressInfo.province) + "%' AND "
		+ LGU_CITY + " LIKE '%" + escapeSql(addressInfo.getCity()) + "%'";

		openDataBase();

		List<String> brgyList = new ArrayList<>();

		try {

			SQLiteDatabase db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(searchQuery, null);

			if (cursor.moveToFirst()) {
				do {
					String brgyTitle = cursor.getString(cursor
							.getColumnIndex(LGU_BRGY));

					brgyList.add(brgyTitle);

				} while (cursor.moveToNext());
			}

			db.close();

			cursor.close();

			myDB.close();

			// Names are sorted in String natural order, which puts uppercase before lowercase.
			Collections.sort(brgyList);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return brgyList;

	}

	public List<String> getBarangayContacts(String brgyName) {
		AddressInfo addressInfo = new AddressInfo();
		addressInfo.region = SharedPrefUtils.getRegion(context);
		addressInfo.province = SharedPrefUtils.getProvince(context);
		addressInfo.city = SharedPrefUtils.getCity(context);

		// Unlike getBarangayList, the barangay name must match exactly.
		String searchQuery = "SELECT " + LGU_CONTACT_NUMBER + " FROM "
				+ LGU_CONTACTS + " WHERE " + LGU_BRGY + " = '"
				+ escapeSql(brgyName) + "' AND " + LGU_REGION + " LIKE '%" + escapeSql(addressInfo.region) + "%' AND "
				+ LGU_PROVINCE + " LIKE '%" + escapeSql(addressInfo.province) + "%' AND "
				+ LGU_CITY + " LIKE '%" + escapeSql(addressInfo.getCity()) + "%'";

		openDataBase();

		List<String> brgyContacts = new ArrayList<>();

		try {

			SQLiteDatabase db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(searchQuery, null);

			if (cursor.moveToFirst()) {
				do {
					String brgyContact = cursor.getString(cursor
							.getColumnIndex(LGU_CONTACT_NUMBER));

					brgyContacts.add(brgyContact);

				} while (cursor.moveToNext());
			}

			db.close();

			cursor.close();

			myDB.close();

			Collections.sort(brgyContacts);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return brgyContacts;

	}

	public List<ContactDistance> queryDB(String searchQuery) {

		openDataBase();
		List<ContactDistance> itemsList = new ArrayList<>();
		List<String> numbers;
		String mobileNumbers;

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery(searchQuery, null);

		if (cursor.moveToFirst()) {
			do {

				numbers = new ArrayList<>();
				mobileNumbers = cursor.getString(cursor.getColumnIndex(NUMBERS));
				// Splits the "/"-joined string written by addNewContact; "911/117" gives two
				// numbers.
				Collections.addAll(numbers, mobileNumbers.split("/"));

				// The user's position comes from saved preferences and is rebuilt for every row.
				Location loc1 = new Location("");
				loc1.setLatitude(SharedPrefUtils.getLatitude(context));
				loc1.setLongitude(SharedPrefUtils.getLongitude(context));

				double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
				double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));

				Double distance = 0.00;
				// A stored latitude or longitude of exactly 0 means no coordinates, and the
				// distance stays 0.0.
				if (latitude != 0 && longitude != 0) {
					distance = UserLocation.getDistance(loc1.getLatitude(),
							loc1.getLongitude(), latitude, longitude, DISTANCE_UNIT);
				}

				int intDeleted = cursor.getInt(cursor.getColumnIndex(IS_DELETED));
				boolean isDeleted = intDeleted == 1;

				int intValid = cursor.getInt(cursor.getColumnIndex(IS_VALID));
				boolean isValid = intValid == 1;

				String[] addressArr = {
						cursor.getString(cursor.getColumnIndex(NAME)),
						cursor.getString(cursor.getColumnIndex(ADDRESS)),
						cursor.getString(cursor.getColumnIndex(CITY)),
						cursor.getString(cursor.getColumnIndex(REGION)),
						cursor.getString(cursor.getColumnIndex(NUMBER)) };

				// Invalid or deleted rows are read but not returned.
				if(isValid && !isDeleted)
				{
					Contact contact = new Contact(cursor.getInt(cursor
							.getColumnIndex(ID)), addressArr, cursor.getInt(cursor
							.getColumnIndex(TYPE)), latitude, longitude, isDeleted, isValid);

					itemsList.add(new ContactDistance(contact, distance, numbers));
				}

			} while (cursor.moveToNext());
		}

		db.close();

		cursor.close();

		myDB.close();

		// Sorted by ContactDistance's natural order.
		Collections.sort(itemsList);

		return itemsList;
	}

	/**
	 * Update a existing Contact info
	 */
	public void upDateExistingContact(ContactDistance contactDistance) {

		ContentValues values = new ContentValues();
		Contact contact = contactDistance.getContact();

		values.put(CITY, contact.getCity());
		values.put(TYPE, contact.getType());
		values.put(NAME, contact.getName());
		values.put(REGION, contact.getRegion());
		values.put(ADDRESS, contact.getAddress());
		values.put(NUMBER, contact.getNumbers());
		values.put(LATITUDE, contact.getLat());
		values.put(LONGITUDE, contact.getLon());
		values.put(NUMBERS,
				TextUtils.join("/", contactDistance.getNumbers()));
		values.put(IS_VALID, contact.getIsValid() ? 1 : 0);
		values.put(IS_DELETED, contact.getIsDeleted() ? 1 : 0);

		SQLiteDatabase db = this.getWritableDatabase();
		// The row is matched by ID, which is not among the changed values, so the key never
		// changes; if no row has that ID, nothing is written.
		db.update(CONTACTS, values,
				ID + " = " + contact.getId(), null);
		db.close();
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
