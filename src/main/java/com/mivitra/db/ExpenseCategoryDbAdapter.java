/*
 * Wraps the expense_category table, whose rows describe recurring expenses: name, remarks,
 * frequency, start date, time, one flag column per weekday, and the last notification value.
 * open() must run first to set mDb. The methods then insert rows, delete or update them by
 * expense_id, and read them back through Cursors that share one fifteen-column projection. close()
 * releases the helper when the caller is done.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExpenseCategoryDbAdapter {


    public static final String TAG = "ExpenseDataDbAdapter"; //for debugging
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    //Fields for database table
    public static final String EXPENSE_ID = "expense_id";
    public static final String EXPENSE_NAME = "expense_name";
    public static final String EXPENSE_REMARKS = "expense_remarks";
    public static final String EXPENSE_FREQUENCY = "expense_frequency";
    public static final String EXPENSE_TIME = "expense_time";
    public static final String EXPENSE_START_DATE= "expense_start_date";
    /**
     * The queries list the seven weekday columns Sunday through Saturday, with Friday before
     * Saturday, so code that reads a cursor by index must follow query order, not declaration
     * order.
     */
    public static final String EXPENSE_WEEK_SUN = "expense_week_sun";
    public static final String EXPENSE_WEEK_MON = "expense_week_mon";
    public static final String EXPENSE_WEEK_TUE = "expense_week_tue";
    public static final String EXPENSE_WEEK_WED = "expense_week_wed";
    public static final String EXPENSE_WEEK_THUS = "expense_week_thus";
    public static final String EXPENSE_WEEK_SAT = "expense_week_sat";
    public static final String EXPENSE_WEEK_FRI = "expense_week_fri";
    public static final String EXPENSE_ADD_DATETIME = "expense_add_datetime";
    public static final  String EXPENSE_LAST_NOTIFI ="expense_last_notifi";

    public static final String DATABASE_TABLE = "expense_category";

    //constructor
    public ExpenseCategoryDbAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }

    public ExpenseCategoryDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        // mDb stays null until this assignment.
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    //Inserting values into database
    public long insertMedicineData(ContentValues contentValues) {
        Log.d(TAG,"Inserting into com.example.sampledev.sampleapp.db");
        // Returns the new row ID, or -1 on failure.
        return mDb.insert(DATABASE_TABLE, null, contentValues);
    }

    public boolean deleteData(String Name) {
        // The argument is compared with expense_id, so callers pass the row ID here.
        return mDb.delete(DATABASE_TABLE, EXPENSE_ID + "=?", new String[]{String.valueOf(Name)}) > 0;
    }



    //Get cursor
    public Cursor fetchAllExpenseDetails() {
        // Unfiltered and unordered; column positions in the cursor follow this list.
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_REMARKS,
                EXPENSE_FREQUENCY,
                EXPENSE_START_DATE,
                EXPENSE_TIME,
                EXPENSE_WEEK_SUN,
                EXPENSE_WEEK_MON,
                EXPENSE_WEEK_TUE,
                EXPENSE_WEEK_WED,
                EXPENSE_WEEK_THUS,
                EXPENSE_WEEK_FRI,
                EXPENSE_WEEK_SAT,
                EXPENSE_ADD_DATETIME,
                EXPENSE_LAST_NOTIFI
        }, null, null, null, null, null);
    }

    /**
     * Keeps rows whose start date is on or after the given date. The comparison uses stored
     * values, so date must share the format of expense_start_date.
     */
    public Cursor showExpenseDetailsDate(String date) {
        String[]selectionArgs={date};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_REMARKS,
                EXPENSE_FREQUENCY,
                EXPENSE_START_DATE,
                EXPENSE_TIME,
                EXPENSE_WEEK_SUN,
                EXPENSE_WEEK_MON,
                EXPENSE_WEEK_TUE,
                EXPENSE_WEEK_WED,
                EXPENSE_WEEK_THUS,
                EXPENSE_WEEK_FRI,
                EXPENSE_WEEK_SAT,
                EXPENSE_ADD_DATETIME,
                EXPENSE_LAST_NOTIFI
        }, EXPENSE_START_DATE+">=?", selectionArgs, null, null, null);
    }

    /**
     * Returns the rows whose expense_id equals indexid, with the full projection.
     */
    public Cursor showExpenseDetails(String indexid) {

        String[] selectionArgs={indexid};
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ID,
                EXPENSE_NAME,
                EXPENSE_REMARKS,
                EXPENSE_FREQUENCY,
                EXPENSE_START_DATE,
                EXPENSE_TIME,
                EXPENSE_WEEK_SUN,
                EXPENSE_WEEK_MON,
                EXPENSE_WEEK_TUE,
                EXPENSE_WEEK_WED,
                EXPENSE_WEEK_THUS,
                EXPENSE_WEEK_FRI,
                EXPENSE_WEEK_SAT,
                EXPENSE_ADD_DATETIME,
                EXPENSE_LAST_NOTIFI

        }, EXPENSE_ID+"=?", selectionArgs, null, null, null);

    }


    public boolean updateExpenseDetails(String index, ContentValues contentValue) {
        // Changes only the columns present in contentValue; false means no row had that ID.
        return mDb.update(DATABASE_TABLE, contentValue, EXPENSE_ID + "=?", new String[]{String.valueOf(index)}) > 0;
    }
}
