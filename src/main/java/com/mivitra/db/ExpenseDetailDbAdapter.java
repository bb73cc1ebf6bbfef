/*
 * Wraps the expense_details table, where each row records one expense: name, category ID and name,
 * amount, date and remarks. After open() sets mDb, callers insert, update and delete single rows
 * by expense_id. They can also list rows by date range or category, group rows by category name,
 * and total the amount column with raw SUM queries. Each method returns a Cursor, a row ID or a
 * success flag, and close() releases the helper.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExpenseDetailDbAdapter {


    public static final String TAG = "ExpenseDataDbAdapter"; //for debugging
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    //Fields for database table
    public static final String EXPENSE_ID = "expense_id";
    public static final  String EXPENSE_NAME = "expense_name";
    public static final String  EXPENSE_CATEGORY_ID = "expense_category_id";
    public static final  String EXPENSE_CATEGORY_NAME = "expense_category_name";
    public static final String  EXPENSE_AMOUNT = "expense_amount";
    public static final String EXPENSE_DATE = "expense_date";
    public static final String EXPENSE_REMARKS = "expense_remarks";
    public static final String EXPENSE_ADD_DATETIME = "expense_add_datetime";

    public static final String DATABASE_TABLE = "expense_details";

    //constructor
    public ExpenseDetailDbAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }

    public ExpenseDetailDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        // mDb is null before this runs, so every data method depends on open() first.
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    //Inserting values into database
    public long insertData(ContentValues contentValues) {
        Log.d(TAG,"Inserting into com.example.sampledev.sampleapp.db");
        // Row ID of the new expense, or -1 when the insert fails.
        return mDb.insert(DATABASE_TABLE, null, contentValues);
    }

    public boolean deleteData(String ID) {
        // True when a row with that expense_id was removed.
        return mDb.delete(DATABASE_TABLE, EXPENSE_ID + "=?", new String[]{String.valueOf(ID)}) > 0;
    }


    //Get cursor
    public Cursor fetchAllExpenseDetails() {
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_CATEGORY_ID,
                EXPENSE_CATEGORY_NAME,
                EXPENSE_AMOUNT,
                EXPENSE_DATE,
                EXPENSE_REMARKS,
                EXPENSE_ADD_DATETIME,
        }, null, null, null, null, null);
    }

    /**
     * Drops rows with no category name, then groups by it to give one row per distinct category:
     * rows Food, Food and Travel yield two rows. The other columns come from one row of each
     * group, not a combination of them.
     */
    public Cursor fetchAllExpenseCategories() {
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_CATEGORY_ID,
                EXPENSE_CATEGORY_NAME,
                EXPENSE_AMOUNT,
                EXPENSE_DATE,
                EXPENSE_REMARKS,
                EXPENSE_ADD_DATETIME,
        }, EXPENSE_CATEGORY_NAME+" IS NOT NULL", null, EXPENSE_CATEGORY_NAME, null, null);
    }

    /**
     * Filters by category name and an inclusive expense_date range; arguments bind in order
     * category, start, end, and dates compare as stored values.
     */
    public Cursor showExpenseDetailsDate(String categoryname,String startdate,String enddate) {
        String[]selectionArgs={categoryname,startdate,enddate};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_CATEGORY_ID,
                EXPENSE_CATEGORY_NAME,
                EXPENSE_AMOUNT,
                EXPENSE_DATE,
                EXPENSE_REMARKS,
                EXPENSE_ADD_DATETIME,
        }, EXPENSE_CATEGORY_NAME+"=? AND "+EXPENSE_DATE+" BETWEEN ? AND ?", selectionArgs, null, null, null);
    }


    /**
     * The same inclusive date filter applied across all categories.
     */
    public Cursor showExpenseDetailsDate(String startdate,String enddate) {
        String[]selectionArgs={startdate,enddate};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_CATEGORY_ID,
                EXPENSE_CATEGORY_NAME,
                EXPENSE_AMOUNT,
                EXPENSE_DATE,
                EXPENSE_REMARKS,
                EXPENSE_ADD_DATETIME,
        }, EXPENSE_DATE+" BETWEEN ? AND ?", selectionArgs, null, null, null);
    }

    /**
     * Returns the rows whose expense_id equals indexid.
     */
    public Cursor showExpenseDetails(String indexid) {

        String[] selectionArgs={indexid};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_CATEGORY_ID,
                EXPENSE_CATEGORY_NAME,
                EXPENSE_AMOUNT,
                EXPENSE_DATE,
                EXPENSE_REMARKS,
                EXPENSE_ADD_DATETIME,

        }, EXPENSE_ID+"=?", selectionArgs, null, null, null);

    }

    /**
     * Yields one row with one column named EXPENSE: amounts 120 and 80 give 200. Over an empty
     * table SUM returns NULL rather than 0, so check for null before reading a number.
     */
    public Cursor getTotalExpense() {
        String total="SELECT SUM("+EXPENSE_AMOUNT+") AS 'EXPENSE'"+" FROM "+DATABASE_TABLE;
        return mDb.rawQuery(total,null);
    }

    /**
     * Same total limited to an inclusive expense_date range. Here the result column is named
     * INCOME, so callers read that name instead of EXPENSE.
     */
    public Cursor getTotalExpense(String fromdate,String todate) {
        String total="SELECT SUM("+EXPENSE_AMOUNT+") AS 'INCOME'"+" FROM "+DATABASE_TABLE+" WHERE "+EXPENSE_DATE+" BETWEEN ? AND ?";
        return mDb.rawQuery(total,new String[]{String.valueOf(fromdate),String.valueOf(todate)});
    }



    /**
     * Changes only the columns in contentValue; false means no row had that expense_id.
     */
    public boolean updateExpenseDetails(String index, ContentValues contentValue) {
        return mDb.update(DATABASE_TABLE, contentValue, EXPENSE_ID + "=?", new String[]{String.valueOf(index)}) > 0;
    }
}
