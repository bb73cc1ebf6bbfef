/*
 * Adds salary payments for staff members and reads or removes them per staff_id. open() must run
 * first to set mDb, and close() closes the helper. The same staff_id is used by the staff and
 * attendance adapters, whose rows this class does not touch.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the salary_register table.
 */
public class SalaryRegisterDbAdapter {

    public static final String TAG = "SalaryRegisterDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String SALARY_ID = "salary_id";
    public static final String STAFF_ID = "staff_id";

    public static final String DATABASE_TABLE = "salary_register";

    public SalaryRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public SalaryRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    public boolean deleteStaffData(String staffId) {
        // Removes every payment of that staff member; true when any row was removed.
        return mDb.delete(DATABASE_TABLE, STAFF_ID + "=?", new String[]{staffId}) > 0;
    }

    // Returns the new salary_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    // One staff member's payments, newest first.
    public Cursor fetchSalaryHistory(String staffId) {
        // A null column list returns every column; rows with a larger salary_id come first.
        return mDb.query(DATABASE_TABLE, null, STAFF_ID + "=?", new String[]{staffId}, null, null,
                SALARY_ID + " DESC");
    }
}
