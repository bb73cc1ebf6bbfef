/*
 * Drives the attendance screens under Robolectric against a real database seeded through the
 * BatchTestBase helpers, then checks the attendance_register rows and the text the screens
 * produce. Each test seeds a batch and its students and reaches TakeAttendance by tapping the
 * first batch in SelectBatch and then its first option. It marks rows through their status
 * spinners and saves. The assertions read rows back with rows(), extract the first page of the
 * generated PDF, or read the text query parameter of the chat link that was started. Expected
 * strings are built from the today field rather than fixed, so the tests hold on any run date.
 */
package com.mivitra.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.zxing.Result;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.batch_management.BatchTestBase;
import com.mivitra.student_management.QRScannerSearch;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceTest extends BatchTestBase {

    /**
     * Taken once per test instance. The assertions compare the saved date columns with this value
     * character for character, so it must be in the same form the screens store.
     */
    private final String today = MyFunctions.getDate();

    /**
     * Goes through the same path a user takes. It opens SelectBatch, taps row 0 and option 0, and
     * builds TakeAttendance from the intent that was started, so the screen gets exactly the
     * BATCH_ID extra the app passes. The two asserts fail early if the first listed batch is not
     * the given one or another screen opens.
     */
    private TakeAttendance takeAttendance(String batchId) {
        SelectBatch select = start(SelectBatch.class);
        choose(select.batchListView, 0, 0);
        Intent next = nextStarted(select);
        assertEquals(TakeAttendance.class.getName(), next.getComponent().getClassName());
        assertEquals(batchId, next.getStringExtra("BATCH_ID"));
        // setup() runs the activity through create, start and resume. idle() then drains the main
        // looper so the student rows are in place before any spinner is set.
        TakeAttendance a = Robolectric.buildActivity(TakeAttendance.class, next).setup().get();
        idle();
        return a;
    }

    /**
     * The index comes from TakeAttendance.STATUSES, so the status names used in the tests must
     * match its entries exactly.
     */
    private static void mark(TakeAttendance a, int row, String status) {
        ((Spinner) a.studentsLayout.getChildAt(row).findViewById(R.id.statusSP)).setSelection(TakeAttendance.STATUSES.indexOf(status));
    }

    @Test
    public void takeDayAttendanceAndPdf_F1_R13() throws Exception {
        String id = batch("Morning", "ACTIVE");
        String asha = student("Asha", "+919000000001", id, "Morning", "Female");
        String ravi = student("Ravi", "+919000000002", id, "Morning", "Male");
        TakeAttendance a = takeAttendance(id);
        assertEquals(2, a.studentsLayout.getChildCount());
        mark(a, 0, "Present");
        mark(a, 1, "Absent");
        a.saveButton(null);
        // Only the first row changes before the second save. The later status must win for that
        // student, while the untouched row keeps Absent.
        mark(a, 0, "Leave");
        a.saveButton(null);                                   // one row per student and day
        assertEquals(asha + "|Leave|" + today + ";" + ravi + "|Absent|" + today,
                rows("SELECT student_id, status, date FROM attendance_register WHERE batch_id=? ORDER BY student_id", id));

        // The PDF button must start a viewer for application/pdf. The file is then read from the
        // reports folder, and its first page must show each name next to its latest status, plus
        // the batch name.
        a.pdfButton(null);
        assertEquals("application/pdf", nextStarted(a).getType());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(GetPath.MainDir(ctx) + "/TCMS/Reports/Earning Reports/Attendance.pdf"), 1);
        assertTrue(text, text.contains("Asha Leave") && text.contains("Ravi Absent") && text.contains("Morning"));
    }

    @Test
    public void qrScanMarksPresentOnce_F2() {
        String id = batch("Morning", "ACTIVE");
        String asha = student("Asha", "+919000000001", id, "Morning", "Female");
        QRScannerSearch scanner = start(QRScannerSearch.class);
        ((RadioButton) scanner.findViewById(R.id.attendanceRadioButton)).setChecked(true);
        // Scanning the same student id twice must leave a single Present row. The id 999 matches
        // no student and must add nothing, so the table holds exactly one row.
        scanner.handleResult(new Result(asha, null, null, null));
        scanner.handleResult(new Result(asha, null, null, null));
        scanner.handleResult(new Result("999", null, null, null));
        assertEquals(asha + "|Asha|" + id + "|Present|" + today,
                rows("SELECT student_id, student_name, batch_id, status, date FROM attendance_register"));
    }

    @Test
    public void studentMonth_F3() throws Exception {
        whatsAppInstalled();
        String id = batch("Morning", "ACTIVE");
        student("Asha", "+919000000001", id, "Morning", "Female");
        TakeAttendance a = takeAttendance(id);
        mark(a, 0, "Present");
        a.saveButton(null);
        // Keeps the first eight characters, which are the year, month and trailing dash of a
        // yyyy-MM-dd date. It replaces the day with 01, or with 02 when today is the 1st. The
        // second save therefore lands on another day of the same month and is counted separately
        // from today.
        a.setDate(today.substring(0, 8) + (today.endsWith("01") ? "02" : "01"));
        mark(a, 0, "Absent");
        a.saveButton(null);

        // Tapping the name opens a month summary dialog. Its message must count one Present and
        // one Absent, and list today's date with Present.
        a.studentsLayout.getChildAt(0).findViewById(R.id.studentNameTV).performClick();
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.contains("Present : 1") && text.contains("Absent : 1") && text.contains(today + " : Present"));
        // The neutral button shares the summary. Because whatsAppInstalled() registered a handler,
        // the started intent is the chat link, and its text parameter carries the totals.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        String sent = nextStarted(a).getData().getQueryParameter("text");
        assertTrue(sent, sent.contains("Total Present : 1") && sent.contains("Total Absent : 1"));
    }

    @Test
    public void sendAttendanceSummaries_P4() throws Exception {
        whatsAppInstalled();
        // A display format is set so the last check can tell a shown date from a stored one.
        prefs.edit().putString("date_format", "dd/MM/yyyy").commit();
        String id = batch("Morning", "ACTIVE");
        String asha = student("Asha", "+919000000001", id, "Morning", "Female");
        student("Ravi", "+919000000002", id, "Morning", "Male");
        TakeAttendance t = takeAttendance(id);
        mark(t, 0, "Present");
        mark(t, 1, "Absent");
        t.saveButton(null);

        SelectBatch select = start(SelectBatch.class);
        // Option 1 of the batch row opens AllAttendanceSend for that batch; takeAttendance uses
        // option 0.
        choose(select.batchListView, 0, 1);
        AllAttendanceSend a = Robolectric.buildActivity(AllAttendanceSend.class, nextStarted(select)).setup().get();
        idle();
        LinearLayout rows = a.findViewById(R.id.broadcastSmsLayout);
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.sendSmsCB)).setChecked(true);
        a.sendSmsButton(null);
        // Picks the first entry of the send-method list that follows, which the asserts treat as
        // the chat link.
        option(0);
        Intent chat = nextStarted(a);
        assertTrue(chat.getData().toString().contains("phone=+919000000002"));
        String text = chat.getData().getQueryParameter("text");
        assertTrue(text, text.contains("Ravi") && text.contains("Total Absent : 1") && text.contains("Total Present : 0"));

        // formatDateApp applies the format set above. For the first student, the SMS range must
        // end with today in that form, followed by the one-line counts.
        String shownToday = MyFunctions.formatDateApp(today, ctx);
        String sms = a.AttedanceData(asha, "Asha", "Morning");     // the SMS text: both dates shown alike
        assertTrue(sms, sms.contains(" to " + shownToday + "\nPresent:1, Absent:0"));
    }
}
