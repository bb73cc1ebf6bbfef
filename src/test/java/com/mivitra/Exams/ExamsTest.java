/*
 * Exercises the exam screens of one batch that has two students, seeded in @Before through
 * BatchTestBase helpers. The tests cover listing exams, adding an exam with field checks, the
 * per-exam result sheet with PDF export and sharing, editing and deleting marks, and sending
 * results through WhatsApp. The inherited rows() returns query values joined by "|", and the
 * seeding exam() gives each mark a maximum of 20, as the expected texts show. The screens are
 * started with extras, and results are read from the started intents, the adapters and the
 * exam_register table.
 */
package com.mivitra.Exams;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.batch_management.BatchTestBase;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamsTest extends BatchTestBase {

    /**
     * Ids returned by the seeding helpers. They are reused both as intent extras and inside the
     * expected database rows.
     */
    private String batchId, asha, ravi;

    @Before
    public void batchWithTwoStudents() throws Exception {
        // Registered before any screen starts, so the send tests' WhatsApp intents have a target.
        whatsAppInstalled();
        batchId = batch("Morning", "ACTIVE");
        asha = student("Asha", "+919000000001", batchId, "Morning", "Female");
        ravi = student("Ravi", "+919000000002", batchId, "Morning", "Male");
    }

    /**
     * Opens the result sheet for one topic on one date. Together the two values pick out an exam,
     * so the same topic on another date stays off the sheet.
     */
    private StudentExamsAllList sheet(String topic, String date) {
        return start(StudentExamsAllList.class, "BATCH_ID", batchId, "BATCH_NAME", "Morning", "EXAM_TOPIC", topic, "EXAM_DATE", date);
    }

    /**
     * Presses the positive button of the latest dialog, then idles so the delete it triggers has
     * finished before checking.
     */
    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void batchExamsAndAddExam_G1_G2() {
        exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "12");
        exam(asha, "Asha", batchId, "Physics", "2024-03-05", "15");
        AllExamsList list = start(AllExamsList.class, "BATCH_ID", batchId, "BATCH_NAME", "Morning");
        assertEquals(2, list.listView.getAdapter().getCount());
        // The exam list is ordered newest date first, so the later-dated exam leads.
        assertEquals("Physics", list.exams.get(0).getExamName());   // newest first

        list.findViewById(R.id.fab).performClick();
        Intent add = nextStarted(list);
        // The started AddExamsAll intent is built into an activity by hand, with one marks row per
        // student of the batch.
        AddExamsAll a = Robolectric.buildActivity(AddExamsAll.class, add).setup().get();
        LinearLayout rows = a.studentsLayout;
        assertEquals(2, rows.getChildCount());
        a.maxMarksEditText.setText("20");
        ((EditText) rows.getChildAt(0).findViewById(R.id.marksET)).setText("17.5");
        // Checks run in order. With no topic, the save stops at the topic error before any marks
        // are read.
        a.saveButton(null);                                       // no topic yet
        assertEquals("Please enter exam topic", a.topicEditText.getError().toString());
        a.topicEditText.setText("Geometry");
        ((EditText) rows.getChildAt(1).findViewById(R.id.marksET)).setText("1x");
        a.saveButton(null);
        assertEquals("Please enter valid marks", ((EditText) rows.getChildAt(1).findViewById(R.id.marksET)).getError().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.marksET)).setText("");   // absent: no row
        ((EditText) rows.getChildAt(0).findViewById(R.id.remarksET)).setText("Good");
        a.saveButton(null);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The one saved row keeps the max marks, the remarks, and today's date from
        // MyFunctions.getDate as the exam date.
        assertEquals(asha + "|Asha|" + batchId + "|Morning|Geometry|20|17.5|" + MyFunctions.getDate() + "|Good",
                rows("SELECT student_id, student_name, batch_id, batch_name, exam_topic, exam_max_marks, exam_marks, exam_date, "
                        + "exam_remarks FROM exam_register WHERE exam_topic='Geometry'"));
        // The add screen's result is delivered by calling onActivityResult directly with request
        // code 10, which reloads the list to three rows.
        list.onActivityResult(10, Activity.RESULT_OK, add);
        idle();
        assertEquals(3, list.listView.getAdapter().getCount());
        shadowOf(list.listView).performItemClick(0);
        Intent open = nextStarted(list);
        assertEquals("Geometry|" + MyFunctions.getDate(), open.getStringExtra("EXAM_TOPIC") + "|" + open.getStringExtra("EXAM_DATE"));
    }

    @Test
    public void resultSheetHighestFirstAndPdf_G3_R6() throws Exception {
        exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "9");
        exam(ravi, "Ravi", batchId, "Algebra", "2024-01-10", "10");
        exam(ravi, "Ravi", batchId, "Algebra", "2024-02-10", "3");
        // The sheet leaves out the same topic on the later date. It orders marks highest first, so
        // 10 comes before 9.
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        assertEquals(2, s.examListView.getAdapter().getCount());
        assertEquals("Ravi|Asha", s.examModels.get(0).getStudentName() + "|" + s.examModels.get(1).getStudentName());

        shadowOf(s).clickMenuItem(R.id.export_pdf);
        assertEquals("application/pdf", nextStarted(s).getType());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(GetPath.MainDir(ctx) + "/TCMS/Reports/Earning Reports/exams_students.pdf"), 1);
        // PDF lines read rank, name and marks, so the top scorer is listed as rank 1.
        assertTrue(text, text.contains("1 Ravi 10") && text.contains("2 Asha 9"));
        shadowOf(s).clickMenuItem(R.id.share_pdf);
        // Sharing starts a chooser, and the wrapped intent in EXTRA_INTENT carries the PDF as its
        // stream.
        Intent share = nextStarted(s).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("exams_students.pdf"));
    }

    @Test
    public void resultSheetTitledWithItsTopic_G3() {
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        assertEquals("Algebra", ((Toolbar) s.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void editOneMark_G4() {
        String id = exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "9");
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        // Option 0 of a sheet row is edit. It starts EditTestData with that mark's EXAM_ID.
        choose(s.examListView, 0, 0);
        Intent edit = nextStarted(s);
        assertEquals(id, edit.getStringExtra("EXAM_ID"));
        EditTestData e = Robolectric.buildActivity(EditTestData.class, edit).setup().get();
        assertEquals("9", e.marksEditText.getText().toString());
        e.marksEditText.setText("abc");
        // A non-numeric mark is refused and nothing is written. A valid save changes only the
        // marks and remarks, and keeps max marks and topic.
        e.saveButton(null);
        assertEquals("9", rows("SELECT exam_marks FROM exam_register"));
        e.marksEditText.setText("19");
        e.remarksEditText.setText("Rechecked");
        e.saveButton(null);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("19|Rechecked|20|Algebra", rows("SELECT exam_marks, exam_remarks, exam_max_marks, exam_topic FROM exam_register"));
    }

    @Test
    public void deleteOneMarkThenWholeExam_G5_G6() {
        exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "9");
        exam(ravi, "Ravi", batchId, "Algebra", "2024-01-10", "10");
        exam(ravi, "Ravi", batchId, "Physics", "2024-01-10", "4");
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        // Option 1 of a row is delete, behind a confirm dialog. Row 0 is the highest mark because
        // of the sheet order.
        choose(s.examListView, 0, 1);                           // Ravi, the top row
        confirm();
        assertEquals("Asha", rows("SELECT student_name FROM exam_register WHERE exam_topic='Algebra'"));
        assertEquals(1, s.examListView.getAdapter().getCount());

        // Deleting the whole exam removes only rows with this topic and date. It leaves the other
        // topic, then finishes the screen with RESULT_OK.
        shadowOf(s).clickMenuItem(R.id.delete_exam);
        confirm();
        assertEquals("Physics", rows("SELECT exam_topic FROM exam_register"));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
    }

    @Test
    public void sendMarksForDateRange_P5() {
        String today = MyFunctions.getDate();
        exam(ravi, "Ravi", batchId, "Algebra", today, "18");
        // The old-dated mark falls before fromDate, so it must be missing from the text.
        exam(ravi, "Ravi", batchId, "Old Test", "2000-01-01", "2");
        AllExamsSend a = start(AllExamsSend.class, "BATCH_ID", batchId, "BATCH_NAME", "Morning");
        LinearLayout rows = a.findViewById(R.id.broadcastSmsLayout);
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.sendSmsCB)).setChecked(true);
        a.sendSmsButton(null);
        // Option 0 picks WhatsApp. The text is "name(batch)", then the range from a.fromDate to
        // today, then one "topic : marks/max" line per exam in range.
        option(0);
        String text = nextStarted(a).getData().getQueryParameter("text");
        assertEquals("Ravi(Morning)\n" + MyFunctions.formatDateApp(a.fromDate, ctx) + " to " + MyFunctions.formatDateApp(today, ctx)
                + "\nAlgebra : 18/20", text);
    }

    @Test
    public void oneStudentsResult_P6() {
        exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "9");
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        // Option 2 of a row sends that one student's result. The phone, with its plus sign, goes
        // into the chat URL.
        choose(s.examListView, 0, 2);
        Intent chat = nextStarted(s);
        assertTrue(chat.getData().toString().contains("phone=+919000000001"));
        String text = chat.getData().getQueryParameter("text");
        assertTrue(text, text.contains("Topic Name : Algebra") && text.contains("Marks Obtained : 9") && text.contains("Max. Marks : 20"));
    }

    @Test
    public void examResultsToEveryStudent_P7() {
        exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "9");
        exam(ravi, "Ravi", batchId, "Algebra", "2024-01-10", "10");
        ActivityController<StudentExamsAllList> c = Robolectric.buildActivity(StudentExamsAllList.class, new Intent(ctx, StudentExamsAllList.class)
                .putExtra("BATCH_ID", batchId).putExtra("BATCH_NAME", "Morning").putExtra("EXAM_TOPIC", "Algebra")
                .putExtra("EXAM_DATE", "2024-01-10")).setup();
        StudentExamsAllList s = c.get();
        // Sending to every student opens one chat per return, highest mark first. Each pause and
        // resume moves on to the next student until none are left, and the list is unchanged
        // afterwards.
        shadowOf(s).clickMenuItem(R.id.action_send_sms);
        option(0);
        assertTrue(nextStarted(s).getData().getQueryParameter("text").contains("Student Name : Ravi"));
        c.pause().resume();                                      // back from WhatsApp: the next student
        idle();
        assertTrue(nextStarted(s).getData().getQueryParameter("text").contains("Student Name : Asha"));
        c.pause().resume();
        assertEquals(null, nextStarted(s));
        assertEquals(2, s.examListView.getAdapter().getCount());
    }

    @Test
    public void reloadsReplaceShownRowsOnTheUiThread_G1_G3() {
        exam(asha, "Asha", batchId, "Algebra", "2024-01-10", "9");
        AllExamsList list = start(AllExamsList.class, "BATCH_ID", batchId, "BATCH_NAME", "Morning");
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        exam(ravi, "Ravi", batchId, "Algebra", "2024-01-10", "10");
        exam(ravi, "Ravi", batchId, "Physics", "2024-03-05", "4");
        // The loaders' steps are called directly. doInBackground gathers new rows without touching
        // the shown lists, and onPostExecute swaps them in, so the adapters only grow after it.
        AllExamsList.LoadData exams = list.new LoadData();
        StudentExamsAllList.LoadData marks = s.new LoadData();
        exams.doInBackground();
        marks.doInBackground();
        assertEquals(1, list.exams.size());                      // the shown rows stay until onPostExecute
        assertEquals(1, s.examModels.size());
        exams.onPostExecute(true);
        marks.onPostExecute(true);
        assertEquals(2, list.listView.getAdapter().getCount());
        assertEquals(2, s.examListView.getAdapter().getCount());
    }

    @Test
    public void whatsAppFromAnEmptySheetSendsNothing_P7() {
        // A sheet with no marks starts no chat when send-to-all is chosen.
        StudentExamsAllList s = sheet("Algebra", "2024-01-10");
        shadowOf(s).clickMenuItem(R.id.action_send_sms);
        option(0);
        assertEquals(null, nextStarted(s));
    }
}
