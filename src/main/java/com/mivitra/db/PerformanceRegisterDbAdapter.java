/*
 * Records performance ratings per student and reads them back either row by row for a date range
 * or averaged per calendar month. open() creates the DatabaseHelper and the writable mDb that
 * every query uses, so it must come first; close() ends it. Ratings are stored as numeric text,
 * which SQLite's AVG converts to numbers when it aggregates.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the performance_register table. behaviour, punctuality, intelligence and task_completion
 * are 0-5 each and total_rating is their sum (0-20); all must hold numeric text.
 */
public class PerformanceRegisterDbAdapter {

    public static final String TAG = "PerformanceRegDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String PERFORMANCE_ID = "performance_id";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String BEHAVIOUR = "behaviour";
    public static final String PUNCTUALITY = "punctuality";
    public static final String INTELLIGENCE = "intelligence";
    public static final String TASK_COMPLETION = "task_completion";
    public static final String TOTAL_RATING = "total_rating";
    public static final String STATUS = "status";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String ADD_DATETIME = "added_datetime";

    public static final String DATABASE_TABLE = "performance_register";

    public PerformanceRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public PerformanceRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new performance_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public Cursor showPerformanceDetailsDate(String studentId, String from, String to) {
        // Both bounds are inclusive and compared as text, so from and to must be yyyy-MM-dd like
        // the stored date. Rows come back oldest first, and all fourteen columns are named, so
        // their positions are fixed.
        return mDb.query(DATABASE_TABLE, new String[]{PERFORMANCE_ID, STUDENT_ID, STUDENT_NAME, BATCH_ID,
                        BATCH_NAME, BEHAVIOUR, PUNCTUALITY, INTELLIGENCE, TASK_COMPLETION, TOTAL_RATING,
                        STATUS, DATE, TIME, ADD_DATETIME}, STUDENT_ID + "=? AND " + DATE + " BETWEEN ? AND ?",
                new String[]{studentId, from, to}, null, null, DATE + " ASC");
    }

    /**
     * One row per month of the student's ratings, oldest first: 0 year, 1 month ("01".."12"),
     * 2 the month's average total_rating (0-20), 3 status, 4 time, 5 date, 6 student_id.
     */
    public Cursor getTotalratingMonthWise(String studentId) {
        // Grouping by year and month keeps the same month of two different years apart. AVG over
        // total_rating values 12 and 17 in one month gives 14.5, so column 2 can be fractional.
        // status, time, date and student_id are not aggregated, so SQLite takes them from one row
        // of the group, and the query does not choose which row.
        String query = "SELECT strftime('%Y'," + DATE + ") AS y,strftime('%m'," + DATE + ") AS m,AVG(" +
                TOTAL_RATING + ")," + STATUS + "," + TIME + "," + DATE + "," + STUDENT_ID + " FROM " +
                DATABASE_TABLE + " WHERE " + STUDENT_ID + "=? GROUP BY y,m ORDER BY y,m";
        return mDb.rawQuery(query, new String[]{studentId});
    }
}
