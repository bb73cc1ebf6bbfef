/*
 * Central access to student records: adding, editing and deleting them, and lookups by id, status,
 * batch, mobile number and birthday, plus counts by status and by family. open() must run before
 * any other method, since it creates the DatabaseHelper and stores the writable database in mDb;
 * close() closes that helper. Every row lookup uses the COLUMNS projection, so column positions
 * match across them, while the two grouped queries return their own short layouts. Status filters
 * compare text exactly, so the stored value must match the argument letter for letter.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the student_profile table. open() must run before any other method.
 */
public class StudentDetailsDbAdapter {

    public static final String TAG = "StudentDetailsDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_ROLL_NUMBER = "student_roll_number";
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_GUARDIAN_NAME = "student_guardian_name";
    public static final String STUDENT_DOB = "student_dob";
    public static final String STUDENT_GENDER = "student_gender";
    public static final String STUDENT_MOBILE = "student_mobile";
    public static final String STUDENT_MOBILE_2 = "student_mobile_2";
    public static final String STUDENT_ADDRESS = "student_address";
    public static final String STUDENT_BATCH_ID = "student_batch_id";
    public static final String STUDENT_BATCH_NAME = "student_batch_name";
    public static final String STUDENT_CLASS_SUBJECT = "student_class_subject";
    public static final String STUDENT_SCHOOL_COLLEGE = "student_school_college";
    public static final String STUDENT_FEES_TYPE = "student_fees_type";
    public static final String STUDENT_FEES = "student_fees";
    public static final String STUDENT_START_DATE = "student_start_date";
    public static final String STUDENT_END_DATE = "student_end_date";
    public static final String STUDENT_STATUS = "student_status";
    public static final String STUDENT_FIELD1 = "student_field1";
    public static final String STUDENT_FIELD2 = "student_field2";
    public static final String STUDENT_FIELD3 = "student_field3";
    public static final String STUDENT_ADDED_DATETIME = "student_added_datetime";

    public static final String DATABASE_TABLE = "student_profile";

    /**
     * Column order shared by all row lookups; inserting a column here shifts the index of every
     * later one for readers that go by position.
     */
    private static final String[] COLUMNS = {STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME,
            STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_GENDER, STUDENT_MOBILE, STUDENT_MOBILE_2,
            STUDENT_ADDRESS, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_CLASS_SUBJECT,
            STUDENT_SCHOOL_COLLEGE, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_START_DATE,
            STUDENT_END_DATE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3,
            STUDENT_ADDED_DATETIME};

    public StudentDetailsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public StudentDetailsDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new student_id, or -1 if the insert failed.
    public long insertStudentData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean updateStudentDetails(String studentId, ContentValues values) {
        // Changes only the given columns; true when a row matched studentId.
        return mDb.update(DATABASE_TABLE, values, STUDENT_ID + "=?", new String[]{studentId}) > 0;
    }

    public boolean deleteData(String studentId) {
        // Removes only the profile row; performance_register rows with this student_id are not
        // touched.
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=?", new String[]{studentId}) > 0;
    }

    // Students whose date of birth (yyyy-MM-dd) falls on today's month and day, any status.
    public Cursor fetchAllStudentTodayBirthday() {
        // Today is formatted as a two-digit month and day and compared with strftime('%m-%d') of
        // student_dob. A birth date that strftime cannot read never matches, and one on 29
        // February matches only in leap years. Rows come sorted by name.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        return mDb.query(DATABASE_TABLE, COLUMNS, "strftime('%m-%d'," + STUDENT_DOB + ")=?",
                new String[]{today}, null, null, STUDENT_NAME);
    }

    public int getTotalStudents() {
        // Counts every row, whatever its status; queryNumEntries returns a long, which is narrowed
        // to int here.
        return (int) DatabaseUtils.queryNumEntries(mDb, DATABASE_TABLE);
    }

    // Column 0 is the status, column 1 its number of students.
    public Cursor getActiveInactive() {
        // Same shape as the staff version: one row per distinct student_status with its count, and
        // a NULL status forms its own row.
        return mDb.rawQuery("SELECT " + STUDENT_STATUS + ",COUNT(" + STUDENT_ID + ") FROM " +
                DATABASE_TABLE + " GROUP BY " + STUDENT_STATUS, null);
    }

    public Cursor fetchAllStudentDetails() {
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
    }

    public Cursor fetchAllStudentDetails(String status) {
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_STATUS + "=?", new String[]{status},
                null, null, null);
    }

    // Every student of the batch, any status.
    public Cursor fetchAllStudentBatchId(String batchId) {
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_BATCH_ID + "=?", new String[]{batchId},
                null, null, null);
    }

    public Cursor fetchAllStudentBatchId(String batchId, String status) {
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_BATCH_ID + "=? AND " + STUDENT_STATUS + "=?",
                new String[]{batchId, status}, null, null, null);
    }

    public Cursor fetchAllActiveStudentBatchId(String batchId) {
        // Fixes the status to "ACTIVE", so students stored with any other text, including other
        // letter case, are left out.
        return fetchAllStudentBatchId(batchId, "ACTIVE");
    }

    public Cursor showStudentDetails(String studentId) {
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_ID + "=?", new String[]{studentId},
                null, null, null);
    }

    // One row per mobile number: 0 guardian name, 1 mobile, 2 address, 3 number of students.
    public Cursor getStudentsFamilyGroup() {
        // Students who share a mobile number count as one family: two siblings with the same
        // number give one row with count 2. Guardian name and address are not aggregated, so when
        // they differ within a group SQLite takes them from one of its rows.
        return mDb.rawQuery("SELECT " + STUDENT_GUARDIAN_NAME + "," + STUDENT_MOBILE + "," +
                STUDENT_ADDRESS + ",COUNT(" + STUDENT_ID + ") FROM " + DATABASE_TABLE +
                " GROUP BY " + STUDENT_MOBILE, null);
    }

    public Cursor fetchAllStudentDetailsMobile(String mobile) {
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_MOBILE + "=?", new String[]{mobile},
                null, null, null);
    }

    public Cursor fetchAllStudentBatchIdMobileNumber(String batchId, String mobile) {
        // Narrows the family lookup to one batch: only students with this mobile number in this
        // batch are returned.
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_BATCH_ID + "=? AND " + STUDENT_MOBILE + "=?",
                new String[]{batchId, mobile}, null, null, null);
    }

    // Updates every student of the batch (used to mark them INACTIVE).
    public boolean updateInactveAllStudents(String batchId, ContentValues values) {
        // Applies values to every row of the batch, whatever its status; true when at least one
        // row changed.
        return mDb.update(DATABASE_TABLE, values, STUDENT_BATCH_ID + "=?", new String[]{batchId}) > 0;
    }

    public boolean updateStudentBatchName(String batchId, ContentValues values) {
        // Runs the same batch-wide update as updateInactveAllStudents; only the ContentValues
        // passed by the caller differ.
        return mDb.update(DATABASE_TABLE, values, STUDENT_BATCH_ID + "=?", new String[]{batchId}) > 0;
    }
}
