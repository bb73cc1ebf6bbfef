/*
 * Wraps the exam_register table, where each row stores one student's marks for one exam topic of a
 * batch on a given date. A caller builds the adapter with a Context, calls open() to create the
 * helper and get a writable database in mDb, runs inserts, deletes, updates or queries through it,
 * then calls close(). Every query returns a Cursor over the same column list and differs only in
 * its WHERE clause and ordering; the caller owns and closes each Cursor. Deletes and updates
 * return true when at least one row changed.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExamRegisterDbAdapter {

    public static final String TAG = "ExamsRegDbAdapter"; //for debugging
    /**
     * Kept from construction only so open() can build the helper.
     */
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    /**
     * Null until open() runs, so any data method called before open() throws NullPointerException.
     */
    public SQLiteDatabase mDb;

    //Fields for database table
    public static final String ADD_DATE_TIME = "added_datetime";

    public static final String EXAM_ID = "exam_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_ID = "student_id";
    public static final  String BATCH_ID="batch_id";
    public static final  String BATCH_NAME= "batch_name";
    public static final String EXAM_TOPIC = "exam_topic";
    public static final String EXAM_MAX_MARKS = "exam_max_marks";
    public static final String EXAM_MARKS = "exam_marks";
    public static final String EXAM_DATE ="exam_date";
    public static final String EXAM_REMARKS = "exam_remarks";


    public static final String DATABASE_TABLE = "exam_register";

    //constructor
    public ExamRegisterDbAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * Builds a new helper on every call and returns this, so construction and opening can be
     * chained in one expression.
     */
    public ExamRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper created by open(); before open() that field is still null and this
     * call fails.
     */
    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    //Inserting values into database
    public long insertExamData(ContentValues contentValues) {
        // Returns the new row ID, or -1 when SQLite rejects the row; the keys of contentValues
        // should be the column constants above.
        return mDb.insert(DATABASE_TABLE, null, contentValues);
    }

    public boolean deleteData(String indexId) {
        // A null id becomes the text "null" through String.valueOf and matches only a row holding
        // that text.
        return mDb.delete(DATABASE_TABLE, EXAM_ID + "=?", new String[]{String.valueOf(indexId)}) > 0;
    }
    /**
     * Removes every student's row for one exam, identified by batch, topic and date together; all
     * three must match exactly.
     */
    public boolean deleteData(String batchid,String examtopic,String examdate) {
        String[] selectionArgs={batchid,examtopic,examdate};
        return mDb.delete(DATABASE_TABLE, BATCH_ID + "=? AND "+ EXAM_TOPIC+"=? AND "+ EXAM_DATE+"=?" , selectionArgs) > 0;
    }
    /**
     * Removes all of one student's rows across every batch and date.
     */
    public boolean deleteStudentData(String studentid) {
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=?", new String[]{String.valueOf(studentid)}) > 0;
    }

    //Get cursor
    public Cursor fetchAllDetails() {
        return mDb.query(DATABASE_TABLE, new String[]{
                EXAM_ID,
                STUDENT_ID,
                STUDENT_NAME,
                BATCH_ID,
                BATCH_NAME,
                EXAM_TOPIC,
                EXAM_MAX_MARKS,
                EXAM_MARKS,
                EXAM_MAX_MARKS,
                EXAM_DATE,
                EXAM_REMARKS,
                ADD_DATE_TIME


        }, null, null, null, null, null);
    }
    /**
     * Both bounds of BETWEEN are inclusive, and exam_date is compared as a stored value, so from
     * and to must use the same format as that column.
     */
    public Cursor fetchAllDetails(String from,String to) {
        String[] selectionArgs={from,to};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXAM_ID,
                STUDENT_ID,
                STUDENT_NAME,
                BATCH_ID,
                BATCH_NAME,
                EXAM_TOPIC,
                EXAM_MAX_MARKS,
                EXAM_MARKS,
                EXAM_MAX_MARKS,
                EXAM_DATE,
                EXAM_REMARKS,
                ADD_DATE_TIME


        }, EXAM_DATE+ " BETWEEN ? AND ?", selectionArgs, null, null, null);
    }
    /**
     * Returns the full result sheet of one exam, highest marks first.
     */
    public Cursor fetchAllExamsDetails(String batchid,String examtopic,String examdate) {
        String[] selectionArgs={batchid,examtopic,examdate};
        // The CAST makes the sort numeric: as text, "9" and "10" in descending order put "9"
        // first, but as floats 10.0 comes before 9.0.
        return mDb.query(DATABASE_TABLE, new String[]{
                EXAM_ID,
                STUDENT_ID,
                STUDENT_NAME,
                BATCH_ID,
                BATCH_NAME,
                EXAM_TOPIC,
                EXAM_MAX_MARKS,
                EXAM_MARKS,
                EXAM_MAX_MARKS,
                EXAM_DATE,
                EXAM_REMARKS,
                ADD_DATE_TIME


        }, BATCH_ID+ "=? AND "+EXAM_TOPIC+"=? AND "+EXAM_DATE+"=?", selectionArgs, null, null,"CAST("+EXAM_MARKS+" AS FLOAT)"+" DESC");
    }
    public Cursor fetchExamsDetails(String studentid) {
        String[] selectionArgs={studentid};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXAM_ID,
                STUDENT_ID,
                STUDENT_NAME,
                BATCH_ID,
                BATCH_NAME,
                EXAM_TOPIC,
                EXAM_MAX_MARKS,
                EXAM_MARKS,
                EXAM_MAX_MARKS,
                EXAM_DATE,
                EXAM_REMARKS,
                ADD_DATE_TIME


        }, STUDENT_ID+"=?", selectionArgs, null, null, null);
    }

    /**
     * Combines the student filter with the inclusive date range; arguments bind in order
     * studentid, from, to.
     */
    public Cursor fetchExamsDetails(String studentid,String from,String to) {
        String[] selectionArgs={studentid,from,to};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXAM_ID,
                STUDENT_ID,
                STUDENT_NAME,
                BATCH_ID,
                BATCH_NAME,
                EXAM_TOPIC,
                EXAM_MAX_MARKS,
                EXAM_MARKS,
                EXAM_MAX_MARKS,
                EXAM_DATE,
                EXAM_REMARKS,
                ADD_DATE_TIME


        }, STUDENT_ID+"=? "+" AND "+EXAM_DATE+ " BETWEEN ? AND ?", selectionArgs, null, null, null);
    }

    /**
     * Returns the rows whose exam_id equals indexid.
     */
    public Cursor showExamsDetails(String indexid) {

        String[] selectionArgs={indexid};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXAM_ID,
                STUDENT_ID,
                STUDENT_NAME,
                BATCH_ID,
                BATCH_NAME,
                EXAM_TOPIC,
                EXAM_MAX_MARKS,
                EXAM_MARKS,
                EXAM_MAX_MARKS,
                EXAM_DATE,
                EXAM_REMARKS,
                ADD_DATE_TIME


        }, EXAM_ID+"=?", selectionArgs, null, null, null);

    }


    public boolean updateDetails(String index, ContentValues contentValue) {
        // Changes only the columns present in contentValue; false means no row had that exam_id.
        return mDb.update(DATABASE_TABLE, contentValue, EXAM_ID + "=?", new String[]{String.valueOf(index)}) > 0;
    }
    /**
     * Lists the distinct exams of a batch: grouping by topic and date folds the per-student rows
     * into one, so three students sitting one topic on one date yield a single row. exam_max_marks
     * is not grouped, so its value comes from one row of each group. Newest dates come first.
     */
    public Cursor getGroupBy(String batchid){
        String groupBy="SELECT "+EXAM_TOPIC+","+EXAM_MAX_MARKS+","+EXAM_DATE+" FROM "+DATABASE_TABLE+" WHERE "+BATCH_ID+"=? GROUP BY "+EXAM_TOPIC+","+EXAM_DATE+" ORDER BY "+EXAM_DATE+" DESC";
        return mDb.rawQuery(groupBy,new String[]{String.valueOf(batchid)});
    }
}
