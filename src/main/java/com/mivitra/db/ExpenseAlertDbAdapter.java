/*
 * Wraps the expense_alerts table, each row holding an alert's name, remarks, frequency, date and
 * time. Calls follow an open, use, close order: open() sets mDb, the insert, delete, update and
 * fetch methods run against it, and close() releases the helper.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExpenseAlertDbAdapter {


    public static final String TAG = "ExpenseDataDbAdapter"; //for debugging
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    //Fields for database table
    public static final String EXPENSE_ALERT_ID = "expense_alert_id";
    public static final String EXPENSE_ALERT_NAME = "expense_alert_name";
    public static final String EXPENSE_ALERT_REMARKS = "expense_alert_remarks";
    public static final String EXPENSE_ALERT_FREQUENCY = "expense_alert_frequency";
    public static final String EXPENSE_ALERT_DATE = "expense_alert_date";
    public static final String EXPENSE_ALERT_TIME = "expense_alert_time";
    public static final String EXPENSE_ALERT_ADD_DATETIME = "expense_alert_datetime";
    public static final String DATABASE_TABLE = "expense_alerts";

    //constructor
    public ExpenseAlertDbAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }

    public ExpenseAlertDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        // mDb stays null until this line, so any call before open() fails.
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    //Inserting values into database
    public long insertAlertData(ContentValues contentValues) {
        // Returns the new row ID, or -1 if the insert fails.
        return mDb.insert(DATABASE_TABLE, null, contentValues);
    }

    public boolean deleteData(String Name) {
        // Matches by name, not by ID, so every alert sharing that name is removed; true if at
        // least one was.
        return mDb.delete(DATABASE_TABLE, EXPENSE_ALERT_NAME + "=?", new String[]{String.valueOf(Name)}) > 0;
    }

    public boolean deleteIndex(String indexId) {
        // Deletes by expense_alert_id; false when no row carries that ID.
        return mDb.delete(DATABASE_TABLE, EXPENSE_ALERT_ID + "=?", new String[]{String.valueOf(indexId)}) > 0;
    }

    //Get cursor
    public Cursor fetchAllExpenseAlerts() {
        // No filter or ordering, so rows come back in whatever order SQLite scans them.
        return mDb.query(DATABASE_TABLE, new String[]{
                EXPENSE_ALERT_ID,
                EXPENSE_ALERT_NAME,
                EXPENSE_ALERT_REMARKS,
                EXPENSE_ALERT_FREQUENCY,
                EXPENSE_ALERT_DATE,
                EXPENSE_ALERT_TIME,
                EXPENSE_ALERT_ADD_DATETIME,
        }, null, null, null, null, null);
    }


    public boolean updateExpenseDetails(String index, ContentValues contentValue) {
        // True only when a row with that ID existed and was updated; only the columns in
        // contentValue change.
        return mDb.update(DATABASE_TABLE, contentValue, EXPENSE_ALERT_ID + "=?", new String[]{String.valueOf(index)}) > 0;
    }
}
