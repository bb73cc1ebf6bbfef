/*
 * Stores to-do tasks and serves them in several views: all tasks ordered by date and priority,
 * today's tasks, one task by id, and the distinct task types to choose from. open() must come
 * before other calls since it fills mDb; close() closes the helper. All task reads use COLUMNS, so
 * column positions match between them.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the to_do_task table. to_do_priority is "1".."3", to_do_status starts as "Pending" and
 * to_do_date is yyyy-MM-dd or NULL.
 */
public class ToDoTaskDbAdapter {

    public static final String TAG = "ToDoTaskDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String TO_DO_ID = "to_do_id";
    public static final String TO_DO_NAME = "to_do_name";
    public static final String TO_DO_REMARKS = "to_do_remarks";
    public static final String TO_DO_PRIORITY = "to_do_priority";
    public static final String TO_DO_FREQUENCY = "to_do_frequency";
    public static final String TO_DO_DATE = "to_do_date";
    public static final String TO_DO_TYPE = "to_do_type";
    public static final String TO_DO_STATUS = "to_do_status";
    public static final String TO_DO_TIME = "to_do_time";
    public static final String TO_DO_DATETIME = "to_do_datetime";

    public static final String DATABASE_TABLE = "to_do_task";

    private static final String[] COLUMNS = {TO_DO_ID, TO_DO_NAME, TO_DO_REMARKS, TO_DO_PRIORITY,
            TO_DO_FREQUENCY, TO_DO_DATE, TO_DO_TYPE, TO_DO_STATUS, TO_DO_TIME, TO_DO_DATETIME};

    public ToDoTaskDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public ToDoTaskDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    public long insertData(ContentValues values) {
        // Returns the new to_do_id, or -1 when SQLiteDatabase.insert fails.
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean updateData(String toDoId, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, TO_DO_ID + "=?", new String[]{toDoId}) > 0;
    }

    public boolean deleteData(String toDoId) {
        return mDb.delete(DATABASE_TABLE, TO_DO_ID + "=?", new String[]{toDoId}) > 0;
    }

    // Every task, by date then priority.
    public Cursor fetchAllTask() {
        // Sorting is on the stored text. SQLite places NULL dates first, then yyyy-MM-dd dates
        // oldest first, and within a date the priorities "1" to "3" ascend, so single-digit
        // priorities sort as numbers would.
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null,
                TO_DO_DATE + "," + TO_DO_PRIORITY);
    }

    // Tasks dated today, any status.
    public Cursor fetchTodayTask() {
        // Today uses the device's default time zone and must equal to_do_date exactly, so tasks
        // without a date never appear here.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return mDb.query(DATABASE_TABLE, COLUMNS, TO_DO_DATE + "=?", new String[]{today},
                null, null, TO_DO_PRIORITY);
    }

    // One row per distinct to_do_type.
    public Cursor fetchAllType() {
        // Passing true makes the query DISTINCT, so a type used by many tasks appears once; tasks
        // without a type are excluded by the IS NOT NULL filter.
        return mDb.query(true, DATABASE_TABLE, new String[]{TO_DO_TYPE}, TO_DO_TYPE + " IS NOT NULL",
                null, null, null, null, null);
    }

    public Cursor fetchToDoTask(String toDoId) {
        return mDb.query(DATABASE_TABLE, COLUMNS, TO_DO_ID + "=?", new String[]{toDoId},
                null, null, null);
    }
}
