/*
 * Manages the Industry table, the service categories and their icons, held in the same
 * asset-copied "ContactsDb" file that ContactDatabase uses. createDataBase copies the asset only
 * when the file cannot be opened. queryDB turns rows into Industry objects with decoded bitmaps.
 * addNewIndustry and updateExistingIndustry store each icon as PNG bytes keyed by the type column.
 */
package com.fenvolin.emergency321.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IndustryDatabase extends SQLiteOpenHelper {
    private static final String TAG = "IndustryDatabase";

    /**
     * Same file name as ContactDatabase.CONTACTS_DB, so both helpers read and copy the same file.
     */
    private static final String INDUSTRY_DB = "ContactsDb";
    public static final String INDUSTRY = "Industry", TYPE = "type",
    NAME = "name",
    IS_GENERIC = "isGenericService",
    IMAGE_URL = "imageURL",
    IMAGE_BLOB = "imageBlob",
    IS_EMERGENCY = "isEmergencyService";

    private static final String I_DB_INFO_SP = "i_db_info_sp";
    private static final String DB_INDUSTRY_VERSION = "db_industry_version";

    /**
     * Reassigned on every version get or set.
     */
    private static SharedPreferences iDbInfoSP;

    private SQLiteDatabase myDB;
    private final Context context;
    private final String mDBPath;

    public IndustryDatabase(Context context) {
        super(context, INDUSTRY_DB, null, 1);
        this.context = context;
        // The app data directory plus "/databases/", the folder the helper base class normally
        // uses, so the copy lands where getReadableDatabase looks.
        mDBPath = context.getFilesDir().getParent() + "/databases/";
    }

    public static void setDbVersion(Context context, int version) {
        iDbInfoSP = context.getSharedPreferences(I_DB_INFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = iDbInfoSP.edit();
        editor.putInt(DB_INDUSTRY_VERSION, version);
        editor.commit();
    }

    public static int getDbVersion(Context context) {
        iDbInfoSP = context.getSharedPreferences(I_DB_INFO_SP, Context.MODE_PRIVATE);
        // Returns 2 when no version has been stored yet.
        return iDbInfoSP.getInt(DB_INDUSTRY_VERSION, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDb = null;

        try {
            String path = mDBPath + INDUSTRY_DB;
            checkDb = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }

        if (checkDb != null) {
            checkDb.close();
        }

        // No forced-update check: an existing file that opens is never replaced here.
        return checkDb != null;
    }

    public void createDataBase(){

        boolean dbExist = checkDataBase();

        if(!dbExist){

            // Opening through the helper creates the directory and destination file first;
            // try-with-resources closes it after the copy.
            try(SQLiteDatabase db = this.getReadableDatabase()) {

                copyDataBase();

            } catch (IOException e) {
                Util.logError(TAG, e.getMessage());
            }

        }

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * */
    private void copyDataBase() throws IOException{
        String destPath = mDBPath + INDUSTRY_DB;

        for (String file : this.context.getAssets().list("")) {
        }


        try (InputStream is = this.context.getAssets().open(INDUSTRY_DB);
             OutputStream os = new FileOutputStream(destPath)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // Stream errors are logged and not rethrown, so createDataBase sees no failure.
            Util.logError(TAG, e.getMessage());
        }

    }

    public void openDataBase(){
        String myPath = mDBPath + INDUSTRY_DB;

        try{

            // On failure myDB keeps its previous value and the error is only logged.
            myDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch(Exception e){
            Util.logError(TAG, "Unable to open database. Error : " + e.getMessage());
        }

    }

    public List<Industry> queryDB(String selectionCondition) {

        openDataBase();
        List<Industry> itemsList = new ArrayList<Industry>();

        SQLiteDatabase db = this.getWritableDatabase();

        // A blank condition runs the default query, sorted by type; any other string is run as the
        // full SQL statement, not as a WHERE clause.
        String searchQuery = selectionCondition.trim().isEmpty() ?
                "SELECT * FROM Industry ORDER BY type" : selectionCondition;

        Cursor mCursor = db.rawQuery(searchQuery, null);

        if (mCursor.moveToFirst()) {

            do {
                boolean isEmergencyService = mCursor.getInt(mCursor.getColumnIndex(IS_EMERGENCY)) == 1;
                boolean isGenericService = mCursor.getInt(mCursor.getColumnIndex(IS_GENERIC)) == 1;

                Bitmap bmp = null;
                try {
                    // A missing or undecodable blob leaves bmp null; an empty byte array decodes
                    // to null as well.
                    bmp = BitmapFactory.decodeByteArray(
                            mCursor.getBlob(mCursor.getColumnIndex(IMAGE_BLOB)),
                            0,
                            mCursor.getBlob(mCursor.getColumnIndex(IMAGE_BLOB)).length);
                } catch (Exception e) {
                    Util.logError(TAG, e.getMessage());
                }

                // The type column becomes the Industry id, and the image URL is always null.
                Industry industry = new Industry(mCursor.getInt(mCursor.getColumnIndex(TYPE)),
                        mCursor.getString(mCursor.getColumnIndex(NAME)),
                        null,
                        isEmergencyService,
                        isGenericService,
                        bmp);

                itemsList.add(industry);

            } while (mCursor.moveToNext());

        }

        db.close();

        mCursor.close();

        myDB.close();

        return itemsList;
    }

    /**
     * Insert the Industry Service.
     */
    public void addNewIndustry(Industry industry) {

        SQLiteDatabase db = this.getWritableDatabase();

        // If the bitmap is null or compression throws, the empty array is stored, which queryDB
        // later reads back as a null bitmap.
        byte[] bArr = new byte[0];

        try {

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            industry.getBmpImage().compress(Bitmap.CompressFormat.PNG, 100, bStream);
            bArr = bStream.toByteArray();

        } catch (Exception e) {
            Util.logError(TAG, e.getMessage());
        }

        ContentValues values = new ContentValues();
        values.put(TYPE, industry.getId());
        values.put(NAME, industry.getName());
        values.put(IMAGE_BLOB, bArr);
        values.put(IS_EMERGENCY, industry.getIsEmergencyService() ? 1 : 0);
        values.put(IS_GENERIC, industry.getIsGenericService() ? 1 : 0);
        // Uses a plain insert with no conflict strategy.
        db.insert(INDUSTRY, null, values);
        db.close();
    }

    /**
     * Update a existing Industry info
     */
    public void updateExistingIndustry(Industry industry) {

        byte[] bArr = new byte[0];

        try {

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            industry.getBmpImage().compress(Bitmap.CompressFormat.PNG, 100, bStream);
            bArr = bStream.toByteArray();

        } catch (Exception e) {
            Util.logError(TAG, e.getMessage());
        }

        ContentValues values = new ContentValues();
        values.put(NAME, industry.getName());
        values.put(IMAGE_BLOB, bArr);
        values.put(IS_EMERGENCY, industry.getIsEmergencyService() ? 1 : 0);
        values.put(IS_GENERIC, industry.getIsGenericService() ? 1 : 0);
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched by type = id; type is not in the updated values, so an industry keeps
        // its key.
        db.update(INDUSTRY, values, TYPE + " = " + industry.getId(), null);
        db.close();

    }

}
