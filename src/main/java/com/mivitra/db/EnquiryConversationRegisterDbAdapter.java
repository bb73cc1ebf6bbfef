/*
 * Stores and reads the message thread of one enquiry in enquiry_conversation_register. A caller
 * opens the adapter, inserts messages or fetches a thread by enquiry_id, then closes it. Each open
 * builds its own DatabaseHelper on the shared database file.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wraps the enquiry_conversation_register table. For message_type "AUDIO" the message is the
 * recording's file path.
 */
public class EnquiryConversationRegisterDbAdapter {

    public static final String TAG = "EnquiryConversationDbAdapter";
    private final Context mCtx;
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public static final String CONVERSATION_ID = "conversation_id";
    /**
     * Kept as TEXT in the table, so the id is matched as the string passed to fetchDetails.
     */
    public static final String ENQUIRY_ID = "enquiry_id";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_FROM = "message_from";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String ADD_DATETIME = "added_datetime";

    public static final String DATABASE_TABLE = "enquiry_conversation_register";

    public EnquiryConversationRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public EnquiryConversationRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    // Returns the new conversation_id, or -1 if the insert failed.
    public long insertData(ContentValues values) {
        // added_datetime is not stamped here, so callers must put it in values themselves.
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    // The enquiry's messages, oldest first.
    public Cursor fetchDetails(String enquiryId) {
        // Sorting by conversation_id gives insertion order, because AUTOINCREMENT ids only rise.
        // An enquiry with no messages yields an empty cursor, not null.
        return mDb.query(DATABASE_TABLE, new String[]{CONVERSATION_ID, ENQUIRY_ID, MESSAGE, MESSAGE_FROM,
                MESSAGE_TYPE, ADD_DATETIME}, ENQUIRY_ID + "=?", new String[]{enquiryId}, null, null,
                CONVERSATION_ID);
    }
}
