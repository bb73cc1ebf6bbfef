/*
 * Base for the batch, attendance and exam tests. Its seeding helpers insert a batch, a student or
 * an exam row through the app's own DB adapters and return the new row id as a string, which tests
 * pass on as extras and SQL arguments. rows() flattens a query result into one string for exact
 * comparisons. whatsAppInstalled() registers a handler for https view intents. choose() and
 * option() tap a list row and the option dialog it opens, idling the main looper after each tap so
 * the dialog or started activity exists before the next step.
 */
package com.mivitra.batch_management;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.mivitra.TestBase;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Batches, students and exams written straight to the database, and small screen helpers. */
public abstract class BatchTestBase extends TestBase {

    /**
     * Only name, time and status are set; other columns are left unset. The id from insertData is
     * returned as text, so 1 becomes "1".
     */
    protected String batch(String name, String status) {
        ContentValues v = new ContentValues();
        v.put("batch_name", name);
        v.put("batch_time", "10:00");
        v.put("batch_status", status);
        BatchDetailsDbAdapter db = new BatchDetailsDbAdapter(ctx).open();
        long id = db.insertData(v);
        db.close();
        return "" + id;
    }

    /**
     * The batch name is stored next to the batch id, so callers must pass the name of that batch
     * to keep the two in step. The start date is fixed.
     */
    protected String student(String name, String mobile, String batchId, String batchName, String gender) {
        ContentValues v = new ContentValues();
        v.put("student_name", name);
        v.put("student_mobile", mobile);
        v.put("student_gender", gender);
        v.put("student_batch_id", batchId);
        v.put("student_batch_name", batchName);
        v.put("student_status", "ACTIVE");
        v.put("student_start_date", "2020-01-01");
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(ctx).open();
        long id = db.insertStudentData(v);
        db.close();
        return "" + id;
    }

    /**
     * Batch name and maximum marks are fixed at Morning and 20; only the fields the tests vary are
     * parameters.
     */
    protected String exam(String studentId, String name, String batchId, String topic, String date, String marks) {
        ContentValues v = new ContentValues();
        v.put("student_id", studentId);
        v.put("student_name", name);
        v.put("batch_id", batchId);
        v.put("batch_name", "Morning");
        v.put("exam_topic", topic);
        v.put("exam_max_marks", "20");
        v.put("exam_marks", marks);
        v.put("exam_date", date);
        v.put("exam_remarks", "ok");
        ExamRegisterDbAdapter db = new ExamRegisterDbAdapter(ctx).open();
        long id = db.insertExamData(v);
        db.close();
        return "" + id;
    }

    /** Every row of a query, columns joined with "|". */
    protected String rows(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // The first column of each row after the first is prefixed with ';', and later
                // columns with '|'. So two rows of two columns read a|b;c|d, an empty result gives
                // "", and a null column appears as the text null.
                out.append(i == 0 ? (out.length() == 0 ? "" : ";") : "|").append(c.getString(i));
            }
        }
        c.close();
        db.close();
        return out.toString();
    }

    /** A WhatsApp that answers the api.whatsapp.com links. */
    protected void whatsAppInstalled() throws Exception {
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Without the https filter below, no installed activity would match an ACTION_VIEW chat
        // link and nothing would be started for the tests to read.
        pm.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(chat, filter);
    }

    /** Taps a row of a list, then an item of the option list that opens. */
    protected static void choose(ListView list, int row, int option) {
        shadowOf(list).performItemClick(row);
        // Idling between the row tap and the option lets the option dialog show before option()
        // looks for it.
        idle();
        option(option);
    }

    protected static void option(int option) {
        android.app.Dialog d = dialog();
        // Covers both dialog classes, since a screen may build either the AndroidX or the
        // framework AlertDialog.
        ListView items = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        shadowOf(items).performItemClick(option);
        idle();
    }
}
