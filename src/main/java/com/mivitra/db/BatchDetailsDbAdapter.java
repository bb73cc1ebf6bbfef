/*
 * Gives named access to the batch_details rows: insert, delete, update and several reads. Callers
 * call open first, which builds a new DatabaseHelper and keeps its writable database in mDb. Every
 * query then runs against mDb, and close shuts the helper. BatchesList follows this order and
 * reads each cursor fully before close. Rows are matched by batch_id passed as a bound argument.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the batch_details table. The batch_week_* columns hold "true"/"false" text.
 */
public class BatchDetailsDbAdapter {

    public static final String TAG = "BatchDetailsDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String BATCH_LOCATION = "batch_location";
    public static final String BATCH_TEACHER = "batch_teacher";
    public static final String BATCH_TIME = "batch_time";
    public static final String BATCH_MAX_SLOTS = "batch_max_slots";
    public static final String BATCH_STATUS = "batch_status";
    public static final String BATCH_WEEK_SUN = "batch_week_sun";
    public static final String BATCH_WEEK_MON = "batch_week_mon";
    public static final String BATCH_WEEK_TUE = "batch_week_tue";
    public static final String BATCH_WEEK_WED = "batch_week_wed";
    /**
     * The column text is "batch_week_thus", which must stay identical to the table definition and
     * to BatchesList's dayColumns.
     */
    public static final String BATCH_WEEK_THU = "batch_week_thus";
    public static final String BATCH_WEEK_FRI = "batch_week_fri";
    public static final String BATCH_WEEK_SAT = "batch_week_sat";

    public static final String DATABASE_TABLE = "batch_details";

    /**
     * This order fixes cursor positions for the three column-list queries: batch_id at 0,
     * batch_status at 6, batch_week_sun to batch_week_sat at 7 to 13.
     */
    private static final String[] COLUMNS = {BATCH_ID, BATCH_NAME, BATCH_LOCATION, BATCH_TEACHER,
            BATCH_TIME, BATCH_MAX_SLOTS, BATCH_STATUS, BATCH_WEEK_SUN, BATCH_WEEK_MON, BATCH_WEEK_TUE,
            BATCH_WEEK_WED, BATCH_WEEK_THU, BATCH_WEEK_FRI, BATCH_WEEK_SAT};

    public BatchDetailsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public BatchDetailsDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        // The first open on a device creates the file and runs DatabaseHelper.onCreate.
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new batch_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean deleteData(String batchId) {
        // True only when a row with that batch_id existed; an unknown id deletes nothing and
        // returns false.
        return mDb.delete(DATABASE_TABLE, BATCH_ID + "=?", new String[]{batchId}) > 0;
    }

    public Cursor fetchAllBatchDetails() {
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
    }

    public Cursor fetchActiveBatchDetails() {
        // Exact text match, so only rows stored as "ACTIVE" (as addBatch writes) are returned.
        return mDb.query(DATABASE_TABLE, COLUMNS, BATCH_STATUS + "=?", new String[]{"ACTIVE"},
                null, null, null);
    }

    // Column 0 is the status, column 1 its number of batches.
    public Cursor getActiveInactive() {
        // One row per distinct status and no row for a status with no batches. If every batch is
        // ACTIVE, the cursor holds a single row ("ACTIVE", n).
        return mDb.rawQuery("SELECT " + BATCH_STATUS + ",COUNT(" + BATCH_ID + ") FROM " +
                DATABASE_TABLE + " GROUP BY " + BATCH_STATUS, null);
    }

    public Cursor showBatchDetails(String batchId) {
        return mDb.query(DATABASE_TABLE, COLUMNS, BATCH_ID + "=?", new String[]{batchId},
                null, null, null);
    }

    public boolean updateBATCHDetails(String batchId, ContentValues values) {
        // Only the columns present in values change. The result is true when the id matched a row.
        return mDb.update(DATABASE_TABLE, values, BATCH_ID + "=?", new String[]{batchId}) > 0;
    }
}
