/*
 * Stores named installment presets, each row carrying its installments as text, and lets screens
 * list presets, read one, add, edit and delete them by installment_preset_id. open() must come
 * before any other call because it fills mDb, and close() closes the helper it created. Every read
 * uses the fixed COLUMNS projection, so column positions are the same in every Cursor returned.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the installments_preset table. installments holds MapUtil.mapToStringInteger text
 * (days to amount).
 */
public class InstallmentsPresetDbAdapter {

    public static final String TAG = "InstallmentsPresetDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String INSTALLMENT_PRESET_ID = "installment_preset_id";
    public static final String INSTALLMENT_PRESET_NAME = "installment_preset_name";
    public static final String INSTALLMENTS = "installments";
    public static final String INSTALLMENT_PRESET_STATUS = "installment_preset_status";
    public static final String INSTALLMENT_PRESET_DATETIME = "installment_preset_datetime";

    public static final String DATABASE_TABLE = "installments_preset";

    private static final String[] COLUMNS = {INSTALLMENT_PRESET_ID, INSTALLMENT_PRESET_NAME,
            INSTALLMENTS, INSTALLMENT_PRESET_STATUS, INSTALLMENT_PRESET_DATETIME};

    public InstallmentsPresetDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public InstallmentsPresetDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    public long insertData(ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean deleteIndex(String presetId) {
        // False when no row has that id, so a second delete of the same id returns false.
        return mDb.delete(DATABASE_TABLE, INSTALLMENT_PRESET_ID + "=?", new String[]{presetId}) > 0;
    }

    public Cursor fetchAll() {
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
    }

    /**
     * Returns an empty Cursor rather than null when no preset has that id, so callers test
     * moveToFirst().
     */
    public Cursor fetchInstallmentDeatls(String presetId) {
        return mDb.query(DATABASE_TABLE, COLUMNS, INSTALLMENT_PRESET_ID + "=?", new String[]{presetId},
                null, null, null);
    }

    public boolean updateDetails(String presetId, ContentValues values) {
        // Only the columns present in values change and the others keep their stored text; true
        // when a row was updated.
        return mDb.update(DATABASE_TABLE, values, INSTALLMENT_PRESET_ID + "=?", new String[]{presetId}) > 0;
    }
}
