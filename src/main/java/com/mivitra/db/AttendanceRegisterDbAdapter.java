/*
 * Reads and writes the attendance_register table, where each row holds one student's status for a
 * batch on a date. Callers construct the adapter with a Context, call open() to get a writable
 * database from DatabaseHelper, use the query and write methods through mDb, then call close().
 * insertAttendanceData keeps one row per student, batch and date by trying an update before an
 * insert. The read methods return cursors left open for the caller. The count queries group rows
 * by status, and showAttendanceDetails pairs each active student of a batch with that student's
 * status for one day.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

public class AttendanceRegisterDbAdapter {
    public static final String ATTENDANCE_ID = "attendance_id";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
     public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String STATUS = "status";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String ADD_DATETIME = "added_datetime";

    public static final String TAG = "AttendanceRegDbAdapter";
    /**
     * Set by open(); both this and mDb stay null until open() runs, so open must come before close
     * or any query.
     */
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String DATABASE_TABLE = "attendance_register";

    private final Context mCtx;

    public AttendanceRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }
    // ---deletes the attendance rows of a student ---

    public boolean deleteData(int id) {

        // The numeric id is joined into the where clause. The method returns true when at least
        // one attendance row of that student was deleted.
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=" + id, null) > 0;
    }

    public boolean deleteStudentData(String id) {

        // Same as deleteData but takes the id as text, which is inserted into the clause
        // unchanged.
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=" + id, null) > 0;
    }

    // ---retrieves all the data ---
    public Cursor fetchAllAttendanceDetails() {

        // Every row, in no set order.
        return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID,
                STUDENT_ID, STUDENT_NAME, BATCH_ID, BATCH_NAME,STATUS, DATE, TIME,
                ADD_DATETIME}, null, null, null, null, null);
    }

    // ---retrieves the attendance of a particular student ---
    public Cursor fetchAttendanceDetails(String id) {

        Cursor mCursor =

                mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID,
                                STUDENT_ID, STUDENT_NAME, BATCH_ID, BATCH_NAME,STATUS, DATE, TIME,
                                ADD_DATETIME}, STUDENT_ID + "=?", new String[] {id}, null, null, null
                );
        return mCursor;

    }

    // Updates the student's row for that batch and date, or inserts a new one if none exists.
    public void insertAttendanceData(ContentValues values, String studentId,String batchId, String date){

        // This is the caller's own ContentValues object, not a copy, so the timestamp added below
        // also appears in the caller's values.
        ContentValues newValues = values;

        // A row matches only when student, batch and date are all equal; i is the number of rows
        // changed.
        long i = mDb.update(DATABASE_TABLE, values, STUDENT_ID + "=? AND "+
                BATCH_ID+"=? AND "+DATE+"=?", new String[]{studentId, batchId, date});

        boolean updateSuccess = i > 0;
        if(!updateSuccess){
            // added_datetime is set only on insert, so a later update of the same day keeps the
            // first timestamp.
            newValues.put(ADD_DATETIME, MyFunctions.getDateTime());
            mDb.insert(DATABASE_TABLE, null, newValues);
        }
    }

    /**
     * opens the database
     */
    public AttendanceRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;

    }

    public Cursor showAttendanceDetails(String batchId, String date){

        // For each ACTIVE student of the batch whose start date is on or before the given date,
        // the subquery fetches that day's status, which is NULL when no attendance row exists yet.
        // Dates are compared as text, so they must share one year-first, fixed-width form. The
        // bind order is subquery batch id and date, then outer batch id and date.
        String query = "SELECT "+STUDENT_ID+","+STUDENT_NAME+",student_class_subject,"+
                "student_mobile,student_batch_name,(SELECT "+
                STATUS+" FROM "+DATABASE_TABLE+" as A WHERE A."+STUDENT_ID+"=S."+STUDENT_ID+" AND "+
                BATCH_ID+"=? AND "+DATE+"=?) FROM student_profile as S "+
                "where student_batch_id=? AND "+
        "student_status='ACTIVE' AND student_start_date"+
        "<=?";

        return mDb.rawQuery(query, new String[]{batchId, date, batchId, date});
    }

    public Cursor showAttendanceDetailsDate(String startDate, String endDate) {
        // BETWEEN includes both the start and the end date.
        return mDb.query(DATABASE_TABLE, new String[]{ATTENDANCE_ID,
                        STUDENT_ID, STUDENT_NAME, BATCH_ID, BATCH_NAME, STATUS, DATE, TIME,
                        ADD_DATETIME}, DATE + " BETWEEN ? AND ?", new String[]{startDate, endDate}, null, null,
                DATE+ " ASC");
    }

    /**
     * Same range query as above, narrowed to one student.
     */
    public Cursor showAttendanceDetailsDate(String studentId,String startDate, String endDate) {
        return mDb.query(DATABASE_TABLE, new String[]{ATTENDANCE_ID,
                        STUDENT_ID, STUDENT_NAME, BATCH_ID, BATCH_NAME, STATUS, DATE, TIME,
                        ADD_DATETIME}, STUDENT_ID +"=? AND "+DATE + " BETWEEN ? AND ?",
                new String[]{studentId,startDate, endDate}, null, null,
                DATE+ " ASC");
    }

    public Cursor showAttendanceTotal(String batchId, String date) {
        // Returns one row per status with its count. For example, if a batch has four rows on the
        // date, three with one status and one with another, the cursor holds two rows counting 3
        // and 1.
        String query = "SELECT  "+STATUS+",COUNT("+ATTENDANCE_ID+") FROM "+DATABASE_TABLE+" WHERE "+
                BATCH_ID+"=? AND "+DATE+"=?"+
                " GROUP BY "+STATUS;
        return mDb.rawQuery(query, new String[]{batchId, date});
    }

    public Cursor showAttendanceTotalStudent(String studentId, String startDate, String endDate) {
        String query = "SELECT  "+STATUS+",COUNT("+ATTENDANCE_ID+") FROM "+DATABASE_TABLE+" WHERE "+
                STUDENT_ID+"=? AND "+DATE+" BETWEEN ? AND ?"+
                " GROUP BY "+STATUS;
        return mDb.rawQuery(query, new String[]{studentId, startDate, endDate});
    }

    public Cursor showStudentAttendanceDetails(String studentId, String date) {
        // The date argument must be in "YYYY-MM" form to match the month that strftime extracts,
        // and the stored dates must be in a form SQLite's strftime can parse.
        String query = "SELECT "+STATUS+","+DATE+" FROM "+DATABASE_TABLE+" WHERE "+
                STUDENT_ID+"=? AND "+"strftime('%Y-%m',"+DATE+")=?";

        return mDb.rawQuery(query, new String[]{studentId, date});
    }

    // ---updates the attendance rows of a student---
    public boolean updateAttendanceDetails(String id, ContentValues attendanceValues) {
        int i=0;
        // Updates every row of the student, whatever the batch or date.
        i = mDb.update(DATABASE_TABLE, attendanceValues,  STUDENT_ID + "=" + id, null);
        return i > 0;
    }
}
