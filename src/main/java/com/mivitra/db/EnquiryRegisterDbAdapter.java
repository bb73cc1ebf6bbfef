/*
 * Reads and writes rows of enquiry_register through a writable handle opened per adapter instance.
 * Callers open, then insert, update by enquiry_id or list enquiries filtered by a caller-built
 * condition, then close.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the enquiry_register table.
 */
public class EnquiryRegisterDbAdapter {

    public static final String TAG = "EnquiryRegisterDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String ENQUIRY_ID = "enquiry_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_MOBILE = "student_mobile";
    public static final String STUDENT_ADDRESS = "student_address";
    public static final String ENQUIRY_REFERENCE = "enquiry_reference";
    public static final String ENQUIRY_TOPIC = "enquiry_topic";
    public static final String ENQUIRY_CATEGORY = "enquiry_category";
    public static final String ENQUIRY_STATUS = "enquiry_status";
    public static final String ENQUIRY_COMMENTS = "enquiry_comments";
    public static final String ENQUIRY_DATE = "enquiry_date";

    public static final String DATABASE_TABLE = "enquiry_register";

    /**
     * Fixes cursor positions for fetchAllEnquiryDetails: enquiry_id at 0, enquiry_status at 7,
     * enquiry_date at 9.
     */
    private static final String[] COLUMNS = {ENQUIRY_ID, STUDENT_NAME, STUDENT_MOBILE, STUDENT_ADDRESS,
            ENQUIRY_REFERENCE, ENQUIRY_TOPIC, ENQUIRY_CATEGORY, ENQUIRY_STATUS, ENQUIRY_COMMENTS,
            ENQUIRY_DATE};

    public EnquiryRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public EnquiryRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new enquiry_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean updateData(String enquiryId, ContentValues values) {
        // True when the id matched a row. Only the columns present in values change.
        return mDb.update(DATABASE_TABLE, values, ENQUIRY_ID + "=?", new String[]{enquiryId}) > 0;
    }

    // clause is a WHERE expression without the keyword (null or "" for every enquiry), newest first.
    public Cursor fetchAllEnquiryDetails(String clause) {
        // The clause goes into the SQL as written, with no bound arguments, so any text value in
        // it must already be quoted. Null and "" both fall back to every row. Sorting by
        // enquiry_id DESC puts the latest insert first.
        return mDb.query(DATABASE_TABLE, COLUMNS, clause == null || clause.isEmpty() ? null : clause,
                null, null, null, ENQUIRY_ID + " DESC");
    }
}
