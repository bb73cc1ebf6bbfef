/*
 * Records fee payments in fees_register and answers totals and date-filtered listings over them.
 * The shared fragments IN_RANGE and OF_MOBILE are combined into the WHERE clauses, and their
 * placeholders are bound in order: student, batch or mobile first, then the from and to bounds.
 * Sums use TOTAL, so an empty result is 0.0 rather than NULL. Only getTotalFamilyEarning(String)
 * closes its own cursor; every other read hands the open cursor to the caller, who must read it
 * before close.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the fees_register table. amount and discount must hold numeric text; the net fee is
 * amount - discount. Date ranges filter on the entry date, date(added_datetime), both ends
 * inclusive, with yyyy-MM-dd bounds.
 */
public class FeesRegisterDbAdapter {

    public static final String TAG = "FeesRegisterDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String FEES_ID = "fees_id";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String FEES_FROM_DATE = "fees_from_date";
    public static final String FEES_TO_DATE = "fees_to_date";
    public static final String AMOUNT = "amount";
    public static final String DISCOUNT = "discount";
    public static final String PAYMENT_MODE = "payment_mode";
    public static final String REMARKS = "remarks";
    public static final String ADD_DATETIME = "added_datetime";

    public static final String DATABASE_TABLE = "fees_register";

    private static final String[] COLUMNS = {FEES_ID, STUDENT_ID, STUDENT_NAME, BATCH_ID, BATCH_NAME,
            FEES_FROM_DATE, FEES_TO_DATE, AMOUNT, DISCOUNT, PAYMENT_MODE, REMARKS, ADD_DATETIME};
    /**
     * date() drops the time part, so a payment made late on the to day still counts.
     */
    private static final String IN_RANGE = "date(" + ADD_DATETIME + ") BETWEEN ? AND ?";
    /**
     * Matches every student_profile row with that mobile, so fees of all students sharing one
     * number are included.
     */
    private static final String OF_MOBILE = STUDENT_ID +
            " IN (SELECT student_id FROM student_profile WHERE student_mobile=?)";

    public FeesRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public FeesRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new fees_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean deleteData(String feesId) {
        return mDb.delete(DATABASE_TABLE, FEES_ID + "=?", new String[]{feesId}) > 0;
    }

    // One row; column 0 is the net total of all fees (0.0 when there are none).
    public Cursor getTotalFeesPaid() {
        // Each row contributes amount minus discount; amount "500" with discount "50" adds 450.
        // TOTAL yields 0.0 on an empty table, where SUM would give NULL.
        return mDb.rawQuery("SELECT TOTAL(" + AMOUNT + "-" + DISCOUNT + ") FROM " + DATABASE_TABLE, null);
    }

    // All-time net fees of the students sharing this mobile number.
    public double getTotalFamilyEarning(String mobile) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(" + AMOUNT + "-" + DISCOUNT + ") FROM " +
                DATABASE_TABLE + " WHERE " + OF_MOBILE, new String[]{mobile});
        // An aggregate always returns one row, so moveToFirst normally succeeds; the 0.0 fallback
        // covers the other case. The cursor is closed here because only the number is returned.
        double total = cursor.moveToFirst() ? cursor.getDouble(0) : 0.0;
        cursor.close();
        return total;
    }

    // Fee rows (not a sum) of the students sharing this mobile number, within the range.
    public Cursor getTotalFamilyEarning(String mobile, String from, String to) {
        // Same name as the all-time sum, but this overload returns the matching rows ordered by
        // entry time, and the caller sums them.
        return mDb.query(DATABASE_TABLE, COLUMNS, OF_MOBILE + " AND " + IN_RANGE,
                new String[]{mobile, from, to}, null, null, ADD_DATETIME);
    }

    public Cursor fetchFeesDetailsID(String feesId) {
        return mDb.query(DATABASE_TABLE, COLUMNS, FEES_ID + "=?", new String[]{feesId},
                null, null, null);
    }

    public Cursor showStudentFeesDetailsDate(String studentId, String from, String to) {
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_ID + "=? AND " + IN_RANGE,
                new String[]{studentId, from, to}, null, null, ADD_DATETIME);
    }

    // Every fee row of one student, oldest period first.
    public Cursor fetchStudentFees(String studentId) {
        // Sorted by fees_to_date, with rows that share a to-date kept in entry order by
        // added_datetime.
        return mDb.query(DATABASE_TABLE, COLUMNS, STUDENT_ID + "=?", new String[]{studentId},
                null, null, FEES_TO_DATE + "," + ADD_DATETIME);
    }

    public Cursor showEarningDetailsDate(String from, String to) {
        return mDb.query(DATABASE_TABLE, COLUMNS, IN_RANGE, new String[]{from, to},
                null, null, ADD_DATETIME);
    }

    /**
     * The batch overload of the range listing; an unknown batch_id gives an empty cursor.
     */
    public Cursor showEarningDetailsDate(String batchId, String from, String to) {
        return mDb.query(DATABASE_TABLE, COLUMNS, BATCH_ID + "=? AND " + IN_RANGE,
                new String[]{batchId, from, to}, null, null, ADD_DATETIME);
    }
}
