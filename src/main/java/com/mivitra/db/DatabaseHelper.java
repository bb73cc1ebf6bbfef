/*
 * Creates and opens the single SQLite file that every *DbAdapter in this package uses, and copies
 * it out or back in for backup and restore. Each adapter makes its own helper in open(). The first
 * open on a device runs onCreate, which builds all tables from TABLES. backupEveryTime and
 * importDB bypass SQLite and copy the file directly through copyFile. That copy relies on
 * write-ahead logging being turned off in the constructor.
 */
package com.mivitra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's one database file and creates every table. Every column except the key is TEXT:
 * callers read values with getString and parse them themselves. Write-ahead logging is off, so the
 * database file alone holds all committed rows and a plain file copy is a full backup.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "DatabaseHelper";
    /**
     * The file name the adapters open and the backup/restore methods locate through
     * getDatabasePath.
     */
    public static final String DATABASE_NAME = "com.mivitra.tuitionclassmanagementsystem.db";
    /**
     * Stored by SQLiteOpenHelper as the file's user_version. Raising it makes the helper call
     * onUpgrade, whose body is empty.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Each entry is the text after "CREATE TABLE IF NOT EXISTS". Column names here must match the
     * constants in the adapters; batch_details matches COLUMNS in BatchDetailsDbAdapter.
     * AUTOINCREMENT keeps ids rising and never reuses a deleted id.
     */
    private static final String[] TABLES = {
            "attendance_register (attendance_id INTEGER PRIMARY KEY AUTOINCREMENT, student_id TEXT, student_name TEXT, batch_id TEXT, batch_name TEXT, status TEXT, date TEXT, time TEXT, added_datetime TEXT)",
            "exam_register (exam_id INTEGER PRIMARY KEY AUTOINCREMENT, student_id TEXT, student_name TEXT, batch_id TEXT, batch_name TEXT, exam_topic TEXT, exam_max_marks TEXT, exam_marks TEXT, exam_date TEXT, exam_remarks TEXT, added_datetime TEXT)",
            "expense_alerts (expense_alert_id INTEGER PRIMARY KEY AUTOINCREMENT, expense_alert_name TEXT, expense_alert_remarks TEXT, expense_alert_frequency TEXT, expense_alert_date TEXT, expense_alert_time TEXT, expense_alert_datetime TEXT)",
            "expense_category (expense_id INTEGER PRIMARY KEY AUTOINCREMENT, expense_name TEXT, expense_remarks TEXT, expense_frequency TEXT, expense_time TEXT, expense_start_date TEXT, expense_week_sun TEXT, expense_week_mon TEXT, expense_week_tue TEXT, expense_week_wed TEXT, expense_week_thus TEXT, expense_week_fri TEXT, expense_week_sat TEXT, expense_add_datetime TEXT, expense_last_notifi TEXT)",
            "expense_details (expense_id INTEGER PRIMARY KEY AUTOINCREMENT, expense_name TEXT, expense_category_id TEXT, expense_category_name TEXT, expense_amount TEXT, expense_date TEXT, expense_remarks TEXT, expense_add_datetime TEXT)",
            "student_profile (student_id INTEGER PRIMARY KEY AUTOINCREMENT, student_roll_number TEXT, student_name TEXT, student_guardian_name TEXT, student_dob TEXT, student_gender TEXT, student_mobile TEXT, student_mobile_2 TEXT, student_address TEXT, student_batch_id TEXT, student_batch_name TEXT, student_class_subject TEXT, student_school_college TEXT, student_fees_type TEXT, student_fees TEXT, student_start_date TEXT, student_end_date TEXT, student_status TEXT, student_field1 TEXT, student_field2 TEXT, student_field3 TEXT, student_added_datetime TEXT)",
            "batch_details (batch_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_name TEXT, batch_location TEXT, batch_teacher TEXT, batch_time TEXT, batch_max_slots TEXT, batch_status TEXT, batch_week_sun TEXT, batch_week_mon TEXT, batch_week_tue TEXT, batch_week_wed TEXT, batch_week_thus TEXT, batch_week_fri TEXT, batch_week_sat TEXT)",
            "staff_details (staff_id INTEGER PRIMARY KEY AUTOINCREMENT, staff_name TEXT, staff_guardian_name TEXT, staff_mobile TEXT, staff_gender TEXT, staff_address TEXT, staff_type TEXT, staff_access TEXT, staff_salary_type TEXT, staff_salary TEXT, staff_start_date TEXT, staff_specialisation TEXT, staff_qualification TEXT, staff_status TEXT, staff_added_datetime TEXT)",
            "staff_attendance_register (staff_attendance_id INTEGER PRIMARY KEY AUTOINCREMENT, staff_id TEXT, staff_name TEXT, status TEXT, date TEXT, time TEXT, added_datetime TEXT)",
            "salary_register (salary_id INTEGER PRIMARY KEY AUTOINCREMENT, staff_id TEXT, staff_name TEXT, salary_from_date TEXT, salary_to_date TEXT, amount TEXT, discount TEXT, payment_mode TEXT, remarks TEXT, added_datetime TEXT)",
            "fees_register (fees_id INTEGER PRIMARY KEY AUTOINCREMENT, student_id TEXT, student_name TEXT, batch_id TEXT, batch_name TEXT, fees_from_date TEXT, fees_to_date TEXT, amount TEXT, discount TEXT, payment_mode TEXT, remarks TEXT, added_datetime TEXT)",
            "income_details (income_id INTEGER PRIMARY KEY AUTOINCREMENT, income_name TEXT, income_category_id TEXT, income_category_name TEXT, income_amount TEXT, income_date TEXT, income_remarks TEXT, income_add_datetime TEXT)",
            "enquiry_register (enquiry_id INTEGER PRIMARY KEY AUTOINCREMENT, student_name TEXT, student_mobile TEXT, student_address TEXT, enquiry_reference TEXT, enquiry_topic TEXT, enquiry_category TEXT, enquiry_status TEXT, enquiry_comments TEXT, enquiry_date TEXT)",
            "enquiry_conversation_register (conversation_id INTEGER PRIMARY KEY AUTOINCREMENT, enquiry_id TEXT, message TEXT, message_from TEXT, message_type TEXT, added_datetime TEXT)",
            "homework_register (homework_status_id INTEGER PRIMARY KEY AUTOINCREMENT, student_id TEXT, student_name TEXT, batch_id TEXT, batch_name TEXT, status TEXT, date TEXT, time TEXT, added_datetime TEXT)",
            "performance_register (performance_id INTEGER PRIMARY KEY AUTOINCREMENT, student_id TEXT, student_name TEXT, batch_id TEXT, batch_name TEXT, behaviour TEXT, punctuality TEXT, intelligence TEXT, task_completion TEXT, total_rating TEXT, status TEXT, date TEXT, time TEXT, added_datetime TEXT)",
            "installments_preset (installment_preset_id INTEGER PRIMARY KEY AUTOINCREMENT, installment_preset_name TEXT, installments TEXT, installment_preset_status TEXT, installment_preset_datetime TEXT)",
            "to_do_task (to_do_id INTEGER PRIMARY KEY AUTOINCREMENT, to_do_name TEXT, to_do_remarks TEXT, to_do_priority TEXT, to_do_frequency TEXT, to_do_date TEXT, to_do_type TEXT, to_do_status TEXT, to_do_time TEXT, to_do_datetime TEXT)"
    };

    private final Context mCtx;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mCtx = context;
        // Set in the constructor, before any getWritableDatabase call, so the setting is in force
        // when the file is first opened.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS: a restored file with user_version 0 already holds the tables.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Copies the live database file to destinationPath, overwriting it. Errors are logged only. */
    public void backupEveryTime(String destinationPath) {
        // Overwrites destinationPath. A failure is only logged; the void return gives the caller
        // no sign of it.
        copyFile(mCtx.getDatabasePath(DATABASE_NAME), new File(destinationPath));
    }

    /** Replaces the live database file with sourcePath; nothing changes if it does not exist. */
    public void importDB(String sourcePath) {
        File source = new File(sourcePath);
        // A missing path or a directory ends the restore with the live file untouched.
        if (!source.isFile()) {
            return;
        }
        File live = mCtx.getDatabasePath(DATABASE_NAME);
        // Creates the databases directory on a device where the database was never opened, so the
        // copy has somewhere to write.
        live.getParentFile().mkdirs();
        if (copyFile(source, live)) {
            // Runs only after a full copy succeeded. Leftover -wal, -shm or -journal files from
            // the old database are deleted so SQLite does not apply them to the restored file on
            // its next open.
            for (String suffix : new String[]{"-wal", "-shm", "-journal"}) {
                new File(live.getPath() + suffix).delete();
            }
        }
    }

    /**
     * Returns true only if every byte was written. On any exception it logs and returns false, and
     * the destination, already truncated by FileOutputStream, may be left partly written.
     * Try-with-resources closes both streams on either path.
     */
    private static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which stops the loop. Each pass writes only the n
            // bytes just read from the 8192-byte buffer.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Copying " + from + " to " + to + " failed", e);
            return false;
        }
    }
}
