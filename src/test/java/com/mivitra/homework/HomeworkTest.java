/*
 * Runs the homework screens under Robolectric against a live backend. Before each test, a fresh
 * academy code goes into the user_code preference and one "Morning" batch is created. The helpers
 * chain together: pick opens the batch's option menu and checks the batch extras. homeworkList
 * builds the list screen from that intent, and add drives the add form through its date picker and
 * Save, then hands the result back to the list. The tests check the list's rows and date stepping,
 * deletion, backend rows, per-student status rows and the generated PDF.
 */
package com.mivitra.homework;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.UserAccount.AccountTest;
import com.mivitra.batch_management.BatchTestBase;
import com.mivitra.talenteducation.QueryFile;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkTest extends BatchTestBase {

    /** Sends SQL (or, for database_go_new, an academy's tables) for an academy to the backend replacement. */
    public static JSONObject server(Context ctx, String action, String academy, String sql) throws Exception {
        // database_go_new changes both the script that is called and the name of the file part;
        // every other action posts its SQL under "query".
        boolean upload = action.equals("database_go_new");
        MultipartUtility m = new MultipartUtility("https://api.example/API/TCMS_NEW/" + (upload ? "create_database.php" : "STUDENT/student_data_go.php"), "UTF-8");
        m.addFormField("action", action);
        // The SQL or JSON text travels as a file written by QueryFile, not as a plain form field.
        m.addFilePart(upload ? "query_file" : "query", new QueryFile(ctx).getFile(sql));
        m.addFormField("academy", academy);
        m.addFormField("salt", "1");
        // Only the last line of the reply is parsed as JSON, so earlier lines are ignored; an
        // empty reply would throw on get(-1).
        List<String> reply = m.finish();
        return new JSONObject(reply.get(reply.size() - 1));
    }

    /** A fresh academy code on the shared backend, so tests never see each other's rows. */
    public static String newAcademy(String prefix) {
        // System.nanoTime in base 36 keeps the suffix short and different from one call to the
        // next, e.g. "HW" plus a dozen letters and digits.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    private String code, batchId;

    @Before
    public void academyAndBatch() throws Exception {
        startBackend();
        code = newAcademy("HW");
        // commit writes synchronously, so the code is in place before the batch is created and
        // before any screen reads it.
        prefs.edit().putString("user_code", code).commit();
        // Stored so that pick can check the id each batch option passes on.
        batchId = batch("Morning", "ACTIVE");
    }

    /** H1: the batch's options lead to the homework list or the status screen. */
    private Intent pick(int option) {
        SelectHomeworkBatch select = start(SelectHomeworkBatch.class);
        choose(select.batchListView, 0, option);
        Intent next = nextStarted(select);
        assertEquals(batchId, next.getStringExtra("BATCH_ID"));
        assertEquals("Morning", next.getStringExtra("BATCH_NAME"));
        return next;
    }

    private HomeworkList homeworkList() {
        Intent next = pick(0);
        assertEquals(HomeworkList.class.getName(), next.getComponent().getClassName());
        HomeworkList list = Robolectric.buildActivity(HomeworkList.class, next).setup().get();
        // idle lets the list's load finish, so homeworkModels is filled before the list is
        // returned.
        idle();
        return list;
    }

    /**
     * Expects the list to be on screen; the fab starts AddHomework for a result, which is
     * forwarded by hand below.
     */
    private AddHomework add(HomeworkList list, String subject, Calendar day) {
        list.findViewById(R.id.fab).performClick();
        Intent intent = nextStarted(list);
        AddHomework add = Robolectric.buildActivity(AddHomework.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.subjectET)).setText(subject);
        ((EditText) add.findViewById(R.id.topicET)).setText("Fractions");
        ((EditText) add.findViewById(R.id.noteET)).setText("Page 12");
        add.findViewById(R.id.homeworkDateET).performClick();
        // The date goes through the form's own DatePickerDialog, so its listener formats and
        // stores it the way the app does.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // saveButton is called directly with a null View, which it must not read.
        add.saveButton(null);
        idle();
        // A save that failed leaves the form open, so the list receives nothing and the caller can
        // retry on the same form.
        if (add.isFinishing()) {
            shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            idle();
        }
        return add;
    }

    @Test
    public void addBrowseByDateAndDeleteHomework_H1_H2_H3_H4() throws Exception {
        // Yesterday is one calendar day back from now and is used to reach the previous-date page.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        HomeworkList list = homeworkList();
        assertEquals(0, list.homeworkModels.size());

        AddHomework add = add(list, "Maths", Calendar.getInstance());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        add(list, "Science", yesterday);
        // The list filters by selectedDate, which starts at today, so yesterday's Science row is
        // hidden.
        assertEquals(1, list.homeworkModels.size());                 // only today's
        assertEquals("Maths", list.homeworkModels.get(0).getSubject());
        // Model dates are shown in formatDateApp form, while selectedDate keeps the raw getDate
        // form.
        assertEquals(MyFunctions.formatDateApp(MyFunctions.getDate(), ctx), list.homeworkModels.get(0).getDate());

        // One step back shows yesterday; the next click returns to today, and a second one is
        // refused.
        list.previousDateButton.performClick();
        idle();
        assertEquals("Science", list.homeworkModels.get(0).getSubject());
        list.nextDateButton.performClick();
        idle();
        list.nextDateButton.performClick();                          // not past today
        idle();
        assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(MyFunctions.getDate(), list.selectedDate);

        // Option 0 of row 0's menu opens a delete confirmation.
        choose(list.homeworkListView, 0, 0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.homeworkModels.size());
        // Two rows were added and Maths was deleted, so one row (Science) is expected after the
        // upload.
        server(ctx, "database_go_new", code, new CreateServerJson(ctx).GetJson());   // an upload of the local database keeps it
        assertEquals(1, server(ctx, "get_data_new", code, "SELECT * FROM `" + code + "_homework_details`").getJSONArray("data").length());
    }

    @Test
    public void addHomeworkErrors() throws Exception {
        HomeworkList list = homeworkList();
        // With the backend down, the save fails and the form stays open.
        AccountTest.offline();                                       // backend unreachable
        AddHomework add = add(list, "Maths", Calendar.getInstance());
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());

        // The backend comes back, but the bad code below makes the same form's next save fail,
        // because user_code is read at save time.
        startBackend();
        prefs.edit().putString("user_code", "no such/academy").commit();   // the backend answers false
        add.saveButton(null);
        idle();
        assertFalse(add.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeworkStatusAndPdf_H5_R14() throws Exception {
        // Both students join the batch; their ids form the expected register rows.
        String asha = student("Asha", "+919000000001", batchId, "Morning", "Female");
        String ravi = student("Ravi", "+919000000002", batchId, "Morning", "Male");
        Intent next = pick(1);
        assertEquals(TakeHomeworkStatus.class.getName(), next.getComponent().getClassName());
        TakeHomeworkStatus status = Robolectric.buildActivity(TakeHomeworkStatus.class, next).setup().get();
        idle();
        assertEquals(2, status.studentsLayout.getChildCount());
        ((Spinner) status.studentsLayout.getChildAt(0).findViewById(R.id.statusSP)).setSelection(1);
        status.saveButton(null);
        ((Spinner) status.studentsLayout.getChildAt(0).findViewById(R.id.statusSP)).setSelection(2);
        ((Spinner) status.studentsLayout.getChildAt(1).findViewById(R.id.statusSP)).setSelection(3);
        // The second save changes Asha to position 2 ("Not Done") and adds Ravi at 3
        // ("Incomplete"); the two rows show that it replaced the first save.
        status.saveButton(null);                                     // one row per student and day
        String today = MyFunctions.getDate();
        assertEquals(asha + "|Not Done|" + today + ";" + ravi + "|Incomplete|" + today,
                rows("SELECT student_id, status, date FROM homework_register WHERE batch_id=? ORDER BY student_id", batchId));

        // A 4x4 JPEG is written where the PDF header looks for its logo, so the export has an
        // image to read.
        File logo = new File(GetPath.MainDir(ctx) + "/TCMS/Academy/academy.jpg");   // the PDF header's logo
        logo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", logo);
        status.pdfButton(null);
        assertEquals("application/pdf", nextStarted(status).getType());
        // Only page 1 is read, and both students fit on it.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(GetPath.MainDir(ctx) + "/TCMS/Reports/Earning Reports/homework.pdf"), 1);
        // The extracted text is the failure message, so a mismatch shows what was printed.
        assertTrue(text, text.contains("Asha Not Done") && text.contains("Ravi Incomplete") && text.contains("Morning"));
    }

    @Test
    public void reloadKeepsShownRowsUntilItEnds_H2() throws Exception {
        HomeworkList list = homeworkList();
        add(list, "Maths", Calendar.getInstance());
        // A date with no homework, so a reload should empty the list.
        list.selectedDate = "2000-01-01";
        HomeworkList.LoadData load = list.new LoadData();
        // Called on the test thread: the background step must not touch homeworkModels or the
        // adapter.
        load.doInBackground();
        assertEquals(1, list.homeworkModels.size());             // the shown row stays until onPostExecute
        load.onPostExecute(true);
        // Only onPostExecute replaces the shown rows, leaving none for that date.
        assertEquals(0, list.homeworkListView.getAdapter().getCount());
    }
}
