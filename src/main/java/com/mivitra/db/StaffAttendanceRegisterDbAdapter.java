/*
 * Keeps one attendance status per staff member per day and reads it back per month for one staff
 * member or per date for all staff. open() must run first so that mDb is set; close() closes the
 * helper. Writes go through insertAttendanceData, which updates an existing day before inserting,
 * so marking a day again replaces the earlier status.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the staff_attendance_register table. Status values are "Present", "Absent" and "Leave".
 */
public class StaffAttendanceRegisterDbAdapter {

    public static final String TAG = "StaffAttendanceDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String STAFF_ATTENDANCE_ID = "staff_attendance_id";
    public static final String STAFF_ID = "staff_id";
    public static final String STAFF_NAME = "staff_name";
    public static final String STATUS = "status";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String ADD_DATETIME = "added_datetime";

    public static final String DATABASE_TABLE = "staff_attendance_register";

    public StaffAttendanceRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public StaffAttendanceRegisterDbAdapter open() {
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
        // Removes all attendance rows of the staff member; true if any were removed.
        return mDb.delete(DATABASE_TABLE, STAFF_ID + "=?", new String[]{staffId}) > 0;
    }

    // Status and date of one staff member's rows in a month; yearMonth is "yyyy-MM".
    public Cursor showStudentAttendanceDetails(String staffId, String yearMonth) {
        // strftime('%Y-%m') turns a stored yyyy-MM-dd date into its month, which must equal
        // yearMonth exactly. Dates that strftime cannot read give NULL and match nothing.
        String query = "SELECT " + STATUS + "," + DATE + " FROM " + DATABASE_TABLE + " WHERE " +
                STAFF_ID + "=? AND strftime('%Y-%m'," + DATE + ")=?";
        return mDb.rawQuery(query, new String[]{staffId, yearMonth});
    }

    // Updates the staff member's row for that date, or inserts one when there is none.
    public void insertAttendanceData(ContentValues values, String staffId, String date) {
        // The insert uses values alone, so values must itself hold staff_id and date equal to the
        // arguments. Otherwise the next update would not find the new row, and the same day could
        // get a second row.
        if (mDb.update(DATABASE_TABLE, values, STAFF_ID + "=? AND " + DATE + "=?",
                new String[]{staffId, date}) == 0) {
            mDb.insert(DATABASE_TABLE, null, values);
        }
    }

    // staff_id and status of every row on one date (yyyy-MM-dd).
    public Cursor showAttendanceDate(String date) {
        return mDb.query(DATABASE_TABLE, new String[]{STAFF_ID, STATUS}, DATE + "=?",
                new String[]{date}, null, null, null);
    }
}
