/*
 * Keeps one homework status per student, batch and date in homework_register and reports it
 * against the batch's student list. insertHomeworkData writes a status by trying an update first
 * and inserting only when nothing matched. showHomeworkDetails joins student_profile to that day's
 * rows, so students with no record still appear. Callers open the adapter before either call and
 * close it afterwards.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

/**
 * Wraps the homework_register table: one homework status per student, batch and date.
 */
public class HomeworkRegisterDbAdapter {

    public static final String TAG = "HomeworkRegisterDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String HOMEWORK_STATUS_ID = "homework_status_id";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String STATUS = "status";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String ADD_DATETIME = "added_datetime";

    public static final String DATABASE_TABLE = "homework_register";

    public HomeworkRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public HomeworkRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Updates the student's row for that batch and date, or inserts one (stamping added_datetime).
    public void insertHomeworkData(ContentValues values, String studentId, String batchId, String date) {
        // update returns the count of matched rows. Only when it is 0 is a row inserted, so
        // repeated saves for one day change the existing row. The caller's values must already
        // hold student_id, batch_id and date for the inserted row to be found next time.
        if (mDb.update(DATABASE_TABLE, values, STUDENT_ID + "=? AND " + BATCH_ID + "=? AND " + DATE + "=?",
                new String[]{studentId, batchId, date}) == 0) {
            // Stamped only on insert, so updates keep the first save's time. This put also adds
            // the key to the caller's ContentValues object.
            values.put(ADD_DATETIME, MyFunctions.getDateTime());
            mDb.insert(DATABASE_TABLE, null, values);
        }
    }

    /**
     * One row per ACTIVE student of the batch who started on or before date: 0 student_id,
     * 1 student_name, 2 student_roll_number, 3 student_mobile, 4 added_datetime and 5 status of
     * that day's homework row (both NULL when none was recorded).
     */
    public Cursor showHomeworkDetails(String batchId, String date) {
        // The batch and date tests sit in the ON clause, not WHERE. A student with no homework row
        // that day is therefore kept with NULL time and status instead of being dropped.
        // student_start_date<=? compares text.
        String query = "SELECT S.student_id,S.student_name,S.student_roll_number,S.student_mobile,H." +
                ADD_DATETIME + ",H." + STATUS + " FROM student_profile AS S LEFT JOIN " + DATABASE_TABLE +
                " AS H ON H." + STUDENT_ID + "=S.student_id AND H." + BATCH_ID + "=? AND H." + DATE + "=?" +
                " WHERE S.student_batch_id=? AND S.student_status='ACTIVE' AND S.student_start_date<=?";
        // Arguments bind in placeholder order: the join's batch_id and date first, then the
        // student filter's batch_id and start-date bound.
        return mDb.rawQuery(query, new String[]{batchId, date, batchId, date});
    }
}
