/*
 * Gives the app read and write access to recorded income: rows are added from ContentValues and
 * read back as a sum over a date range or as sums per month of one year. open() must run first,
 * because it builds the DatabaseHelper and stores the writable database in mDb, which every other
 * method uses. close() releases the database through the same helper. The query methods return
 * Cursors that the caller must close.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the income_details table, laid out like expense_details. income_date is yyyy-MM-dd.
 */
public class IncomeDetailDbAdapter {

    public static final String TAG = "IncomeDetailDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String INCOME_ID = "income_id";
    public static final String INCOME_NAME = "income_name";
    public static final String INCOME_CATEGORY_ID = "income_category_id";
    public static final String INCOME_CATEGORY_NAME = "income_category_name";
    public static final String INCOME_AMOUNT = "income_amount";
    public static final String INCOME_DATE = "income_date";
    public static final String INCOME_REMARKS = "income_remarks";
    public static final String INCOME_ADD_DATETIME = "income_add_datetime";

    public static final String DATABASE_TABLE = "income_details";

    public IncomeDetailDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public IncomeDetailDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new income_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    // One row; column 0 is the income sum in the range (NULL when there is none).
    public Cursor getTotalIncome(String from, String to) {
        // BETWEEN is inclusive at both ends and compares text here, so from and to must use the
        // same yyyy-MM-dd form as the stored dates; a range from the first to the last day of a
        // month covers the whole month.
        return mDb.rawQuery("SELECT SUM(" + INCOME_AMOUNT + ") FROM " + DATABASE_TABLE + " WHERE " +
                INCOME_DATE + " BETWEEN ? AND ?", new String[]{from, to});
    }

    // One row per month of the year with income: column 0 the sum, column 1 the month ("01".."12").
    public Cursor getTotalIncomeByMonths(String year) {
        // strftime yields NULL for a date it cannot read, so such rows match no year. Months
        // without income get no row, so a year with income in only three months returns three
        // rows.
        return mDb.rawQuery("SELECT SUM(" + INCOME_AMOUNT + "),strftime('%m'," + INCOME_DATE + ") AS m FROM " +
                DATABASE_TABLE + " WHERE strftime('%Y'," + INCOME_DATE + ")=? GROUP BY m ORDER BY m",
                new String[]{year});
    }
}
