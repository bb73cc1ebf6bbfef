/*
 * Checks the report menu screens against rows written straight through DatabaseHelper. These cover
 * the batch choice for the report card and the attendance report, Excel export of every table,
 * profit and loss totals, the attendance and report card PDFs, the same reports with an unreadable
 * academy picture, and report cards sent by WhatsApp one chat at a time. @Before seeds two batches
 * (one inactive), two students in batch 1, the academy picture, and an empty FileProvider root
 * cache. follow and tapFirstBatch chain the screens by building each next activity from the intent
 * the previous one started. Rows dated today fall in the screens' default ranges, and old-dated
 * rows fall outside them.
 */
package com.mivitra.GiantReports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.PDF_Reports.DayAttendanceReportPDF;
import com.mivitra.PDF_Reports.FamilyEarningReportPDF;
import com.mivitra.TestBase;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiantReportsTest extends TestBase {
    /**
     * Set once for each test instance from MyFunctions.getDate. Every "in range" row uses it, so
     * the seeds and the screens agree on the day.
     */
    private final String today = MyFunctions.getDate();

    /** Batch 1 "Morning" (active) with students 1 Asha and 2 Ravi; batch 2 inactive; the academy picture. */
    @Before
    public void academy() throws Exception {
        // Insertion order matters, because the students point at batch id "1", which has to be the
        // active batch inserted first.
        insert("batch_details", "batch_name", "Morning", "batch_time", "7 AM", "batch_status", "ACTIVE");
        insert("batch_details", "batch_name", "Closed", "batch_time", "9 AM", "batch_status", "INACTIVE");
        for (String[] s : new String[][]{{"Asha", "919800000001"}, {"Ravi", "919800000002"}}) {
            insert("student_profile", "student_name", s[0], "student_mobile", s[1], "student_batch_id", "1",
                    "student_batch_name", "Morning", "student_class_subject", "10th", "student_status", "ACTIVE");
        }
        File logo = new File(GetPath.MainDir(ctx) + "/TCMS/Academy/academy.jpg");
        logo.getParentFile().mkdirs();
        // Writes a real 4x4 JPEG where the reports look for the academy picture. One test
        // overwrites it with text to take the fallback path.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", logo);
        // FileProvider caches its roots statically, i.e. the files folder of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Takes alternating column and value arguments, so an odd count runs past the array. Each call
     * opens its own helper and closes it after the insert.
     */
    private void insert(String table, String... kv) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) values.put(kv[i], kv[i + 1]);
        DatabaseHelper helper = new DatabaseHelper(ctx);
        helper.getWritableDatabase().insert(table, null, values);
        helper.close();
    }

    private void attendanceExamsRatings() {
        // One present day today and one absent day outside the range, one 18/20 exam marked
        // "Good", and a rating totalling 16. The PDF and WhatsApp assertions look for exactly
        // these values.
        insert("attendance_register", "student_id", "1", "student_name", "Asha", "batch_id", "1", "batch_name", "Morning", "status", "Present", "date", today, "added_datetime", today + " 09:00:00");
        insert("attendance_register", "student_id", "1", "student_name", "Asha", "batch_id", "1", "batch_name", "Morning", "status", "Absent", "date", "2000-01-01", "added_datetime", "2000-01-01 09:00:00");
        insert("exam_register", "student_id", "1", "student_name", "Asha", "batch_id", "1", "exam_topic", "Algebra", "exam_marks", "18", "exam_max_marks", "20", "exam_date", today, "exam_remarks", "Good");
        insert("performance_register", "student_id", "1", "behaviour", "4", "punctuality", "5", "intelligence", "3", "task_completion", "4", "total_rating", "16", "date", today);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        T next = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return next;
    }

    /** The batch list as the menu opens it for the report card (or the attendance report); the first row tapped. */
    private SelectReportBatch tapFirstBatch(boolean reportCard) throws Exception {
        GiantReportMenu menu = start(GiantReportMenu.class);
        // The report card and the attendance report open the same batch list. Exactly one row
        // proves the inactive batch is left out.
        if (reportCard) menu.studentReportCard(null);
        else menu.AttendanceReport(null);
        SelectReportBatch batches = follow(menu);
        ListView list = batches.batchListView;
        assertEquals(1, list.getAdapter().getCount());
        // Passes a real row view from the adapter, so the click listener receives a view just as a
        // tap would give it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return batches;
    }

    /**
     * Returns the controller instead of the activity, so the WhatsApp test can pause and resume to
     * move on to the next chat.
     */
    private ActivityController<StudentPerformanceData> reportCardScreen() throws Exception {
        SelectReportBatch batches = tapFirstBatch(true);
        ActivityController<StudentPerformanceData> controller = Robolectric.buildActivity(StudentPerformanceData.class, nextStarted(batches)).setup();
        idle();
        return controller;
    }

    private void tapStudentAndChoose(Activity screen, int row, int option) {
        ((LinearLayout) screen.findViewById(R.id.broadcastSmsLayout)).getChildAt(row).performClick();
        // An option below zero means the row tap acts alone, as the attendance screen does.
        // Otherwise the item is clicked on the latest platform AlertDialog, which these screens
        // use.
        if (option >= 0) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(option);
    }

    private String pdfText(Intent view) throws Exception {
        assertEquals("application/pdf", view.getType());
        // Finds the PDF by the last segment of the viewer URI under Earning Reports, then joins
        // the text of all its pages.
        String name = view.getData().getLastPathSegment();
        PdfReader reader = new PdfReader(new File(GetPath.MainDir(ctx) + "/TCMS/Reports/Earning Reports", name).getPath());
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) text.append(PdfTextExtractor.getTextFromPage(reader, p));
        return text.toString();
    }

    private void whatsAppInstalled() {
        // Adds an activity in the com.whatsapp package with a default-category VIEW filter for
        // https data. This lets https chat intents aimed at that package resolve.
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(wa);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(wa, filter);
    }

    private Intent nextChat() {
        // Each call takes the next started activity off the queue, so successive calls see
        // successive chats.
        return shadowOf((Application) ctx).getNextStartedActivity();
    }

    // O1: the report card's batch list shows active batches only; a row opens the report screen for that batch.
    @Test
    public void chooseBatchForReport() throws Exception {
        Intent report = nextStarted(tapFirstBatch(true));
        assertEquals(StudentPerformanceData.class.getName(), report.getComponent().getClassName());
        assertEquals("1", report.getStringExtra("BATCH_ID"));
        assertEquals("Morning", report.getStringExtra("BATCH_NAME"));
    }

    // O2: Excel export writes TCMS/Backup/TCMS.xls, one sheet per table holding the rows.
    @Test
    public void exportEveryTableToExcel() throws Exception {
        GiantReportMenu menu = start(GiantReportMenu.class);
        menu.ExcelExport(null);
        // The export finishes off the main thread, so this polls up to 200 times at 50 ms, about
        // 10 s, for the success toast. Idling in between lets the toast posted to the main looper
        // appear.
        for (int i = 0; i < 200 && !"Successfully Exported To TCMS Backup Folder".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(GetPath.MainDir(ctx) + "/TCMS/Backup/TCMS.xls"))) {
            Sheet students = book.getSheet("student_profile");
            Row header = students.getRow(0);
            int nameColumn = 0;
            while (!header.getCell(nameColumn).getStringCellValue().equals("student_name")) nameColumn++;
            assertEquals("Ravi", students.getRow(2).getCell(nameColumn).getStringCellValue());
            assertTrue(book.getSheet("batch_details") != null && book.getSheet("fees_register") != null);
        }
    }

    // O3: income 1000 against expenses 1500 in the default range (last month) shows a loss of 500 in red.
    @Test
    public void profitAgainstLoss() throws Exception {
        insert("income_details", "income_name", "Hall rent", "income_amount", "1000", "income_date", today);
        insert("expense_details", "expense_name", "Books", "expense_amount", "1500", "expense_date", today);
        // Only rows dated in range count. The old 999 expense is left out, so 1000 − 1500 gives a
        // loss shown as 500.0 in main_red.
        insert("expense_details", "expense_name", "Old", "expense_amount", "999", "expense_date", "2000-01-01");
        GiantReportMenu menu = start(GiantReportMenu.class);
        menu.ProfitLoseData(null);
        ProfitLoseData screen = follow(menu);
        assertEquals("1000.0", screen.earningView.getText().toString());
        assertEquals("1500.0", screen.expensesView.getText().toString());
        assertEquals("Loss", screen.statusView.getText().toString());
        assertEquals("500.0", screen.diffView.getText().toString());
        assertEquals(ctx.getResources().getColor(R.color.main_red), screen.statusView.getCurrentTextColor());
    }

    // R8: tapping a student on the attendance report writes Attendance.pdf with the rows in range and opens it.
    @Test
    public void studentAttendancePdf() throws Exception {
        attendanceExamsRatings();
        StudentAttendanceData screen = follow(tapFirstBatch(false));
        // Tapping the first student writes Attendance.pdf at once. The old Absent day lies outside
        // the range, so only Present appears.
        tapStudentAndChoose(screen, 0, -1);
        String text = pdfText(nextStarted(screen));
        assertTrue(text, text.contains("Student Name : Asha") && text.contains("Present"));
        assertFalse(text, text.contains("Absent"));
    }

    // R9: "Generate PDF" on a student writes the report card with exams, attendance and ratings.
    @Test
    public void reportCardPdf() throws Exception {
        attendanceExamsRatings();
        StudentPerformanceData screen = reportCardScreen().get();
        // Option 0 is "Generate PDF". The card shows 18.0 for the mark, 16.0 for the rating, and
        // 100% attendance from the single present day in range.
        tapStudentAndChoose(screen, 0, 0);
        String text = pdfText(nextStarted(screen));
        assertTrue(text, text.contains("Asha") && text.contains("Algebra") && text.contains("Good"));
        assertTrue(text, text.contains("18.0") && text.contains("16.0") && text.contains("100%"));
    }

    // R9, R13, R3: an academy.jpg that can't be read falls back to the bundled logo, and the reports are made.
    @Test
    public void reportsWithUnreadableLogo() throws Exception {
        attendanceExamsRatings();
        // Replaces the picture with text bytes. The card, the day attendance report and the family
        // earning report must all still give a non-empty result.
        Files.write(new File(GetPath.MainDir(ctx) + "/TCMS/Academy/academy.jpg").toPath(), "not a picture".getBytes());
        StudentPerformanceData screen = reportCardScreen().get();
        tapStudentAndChoose(screen, 0, 0);
        assertTrue(pdfText(nextStarted(screen)).contains("Algebra"));
        assertTrue(new DayAttendanceReportPDF(ctx).createReport("Morning", "1", today).length() > 0);
        assertTrue(new FamilyEarningReportPDF(ctx).createReport("919800000001", today, today).length() > 0);
    }

    // P8: the report card goes to one student's WhatsApp chat, or to every student, one chat per return.
    @Test
    public void reportCardByWhatsApp() throws Exception {
        attendanceExamsRatings();
        whatsAppInstalled();
        ActivityController<StudentPerformanceData> controller = reportCardScreen();
        StudentPerformanceData screen = controller.get();
        // Option 1 sends to this student's chat. The phone goes in without a plus sign, and the
        // text counts only in-range attendance.
        tapStudentAndChoose(screen, 0, 1);
        Intent chat = nextChat();
        assertEquals("com.whatsapp", chat.getPackage());
        Uri url = chat.getData();
        assertEquals("919800000001", url.getQueryParameter("phone"));
        String text = url.getQueryParameter("text");
        assertTrue(text, text.contains("Student Name : Asha") && text.contains("Present : 1") && text.contains("Algebra : 18/20"));
        assertTrue(text, text.contains("Total Rating : 16.0/20.0") && !text.contains("Absent"));

        // Returning after a single send starts nothing. WhatsAppToAll then opens one chat per
        // student on each return, and clears sendingAll after the last one.
        controller.pause().resume();
        assertNull(nextChat());
        screen.WhatsAppToAll(null);
        assertEquals("919800000001", nextChat().getData().getQueryParameter("phone"));
        controller.pause().resume();
        assertEquals("919800000002", nextChat().getData().getQueryParameter("phone"));
        controller.pause().resume();
        assertNull(nextChat());
        assertFalse(screen.sendingAll);
    }
}
