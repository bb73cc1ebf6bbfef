/*
 * Holds the staff master records: adding, editing, deleting and listing them, and counting them by
 * status. open() must be called before any query because it fills mDb, and close() closes the
 * helper it created. Every row read uses the COLUMNS projection in one fixed order, so code that
 * reads by column index sees the same layout from fetchAllStaffDetails and from showStaffDetails.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the staff_details table.
 */
public class StaffDetailsDbAdapter {

    public static final String TAG = "StaffDetailsDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String STAFF_ID = "staff_id";
    public static final String STAFF_NAME = "staff_name";
    public static final String STAFF_GUARDIAN_NAME = "staff_guardian_name";
    public static final String STAFF_MOBILE = "staff_mobile";
    public static final String STAFF_GENDER = "staff_gender";
    public static final String STAFF_ADDRESS = "staff_address";
    public static final String STAFF_TYPE = "staff_type";
    public static final String STAFF_ACCESS = "staff_access";
    public static final String STAFF_SALARY_TYPE = "staff_salary_type";
    public static final String STAFF_SALARY = "staff_salary";
    public static final String STAFF_START_DATE = "staff_start_date";
    public static final String STAFF_SPECIALISATION = "staff_specialisation";
    public static final String STAFF_QUALIFICATION = "staff_qualification";
    public static final String STAFF_STATUS = "staff_status";
    public static final String STAFF_ADDED_DATETIME = "staff_added_datetime";

    public static final String DATABASE_TABLE = "staff_details";

    private static final String[] COLUMNS = {STAFF_ID, STAFF_NAME, STAFF_GUARDIAN_NAME, STAFF_MOBILE,
            STAFF_GENDER, STAFF_ADDRESS, STAFF_TYPE, STAFF_ACCESS, STAFF_SALARY_TYPE, STAFF_SALARY,
            STAFF_START_DATE, STAFF_SPECIALISATION, STAFF_QUALIFICATION, STAFF_STATUS,
            STAFF_ADDED_DATETIME};

    public StaffDetailsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public StaffDetailsDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new staff_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean deleteData(String staffId) {
        // Deletes only the staff_details row. salary_register and staff_attendance_register rows
        // with the same staff_id stay until those adapters' deleteStaffData runs.
        return mDb.delete(DATABASE_TABLE, STAFF_ID + "=?", new String[]{staffId}) > 0;
    }

    public Cursor fetchAllStaffDetails() {
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
    }

    // Column 0 is the status, column 1 its number of staff.
    public Cursor getActiveInactive() {
        // Rows with the same staff_status collapse into one, so three ACTIVE and one INACTIVE
        // staff give two rows: ACTIVE 3 and INACTIVE 1. A NULL status forms its own group, and
        // status text is grouped case-sensitively.
        return mDb.rawQuery("SELECT " + STAFF_STATUS + ",COUNT(" + STAFF_ID + ") FROM " +
                DATABASE_TABLE + " GROUP BY " + STAFF_STATUS, null);
    }

    public Cursor showStaffDetails(String staffId) {
        // Returns an empty Cursor when no staff member has that id.
        return mDb.query(DATABASE_TABLE, COLUMNS, STAFF_ID + "=?", new String[]{staffId},
                null, null, null);
    }

    public boolean updateStaffDetails(String staffId, ContentValues values) {
        // Changes only the columns in values; returns true when a row matched staffId.
        return mDb.update(DATABASE_TABLE, values, STAFF_ID + "=?", new String[]{staffId}) > 0;
    }
}
