/*
 * Covers the fees screens end to end under Robolectric. It tests collecting a fee and its receipt,
 * receipt and reminder SMS through the test backend, the family collection report, the
 * pending-fees reminder list, a student's fee history and PDF, the earning report, and installment
 * presets. Rows go straight into student_profile, fees_register and other tables through one
 * writable database opened in setUp. Dates are built relative to now with day(), so due and
 * pending amounts come out the same on any run day. pdfText() reads generated PDFs back, which
 * depends on the logo file and the FileProvider reset done in setUp before every test.
 */
package com.mivitra.fees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.Settings.InstallmentsPreset;
import com.mivitra.TestBase;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.list_View_Adapter.FeesReminderListModel;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.student_management.FamilyEarningReport;
import com.mivitra.talenteducation.InstallmentsPresetList;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MapUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeesTest extends TestBase {

    /**
     * Opened in setUp for each test and shared by the seeding helpers and q().
     */
    SQLiteDatabase db;

    /** FileProvider caches its roots statically, i.e. the first test's temporary directories. */
    public static void resetFileProvider() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // The reset runs first, before any screen of this test can share a file.
        resetFileProvider();
        db = new DatabaseHelper(ctx).getWritableDatabase();
        // The academy logo that every PDF header loads.
        File academy = new File(GetPath.MainDir(ctx) + "/TCMS/Academy");
        academy.mkdirs();
        Files.write(new File(academy, "academy.jpg").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
    }

    /**
     * Shifts the current date by amount units of a Calendar field and formats it with
     * FeesMain.ymd. So day(Calendar.DATE, -10) is ten days ago and day(Calendar.MONTH, -2) is two
     * months ago, both in the form the app stores.
     */
    static String day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return FeesMain.ymd(c);
    }

    /**
     * The batch name is derived as "Batch " plus the id, so id 1 gives Batch 1, which the fee row
     * assertions rely on. Returns the new row id as text; SQLiteDatabase.insert reports failure as
     * -1, which would come back as "-1".
     */
    String student(String name, String batchId, String mobile, String feesType, String fees, String start, String status) {
        ContentValues v = new ContentValues();
        v.put("student_name", name);
        v.put("student_batch_id", batchId);
        v.put("student_batch_name", "Batch " + batchId);
        v.put("student_mobile", mobile);
        v.put("student_fees_type", feesType);
        v.put("student_fees", fees);
        v.put("student_start_date", start);
        v.put("student_status", status);
        return "" + db.insert("student_profile", null, v);
    }

    /**
     * Every fee has the same from date. The added datetime is passed as a date plus a time, so
     * date-range reports include or exclude a row by when it was added, not by the period it
     * covers.
     */
    String fee(String studentId, String batchId, String to, String amount, String discount, String added) {
        ContentValues v = new ContentValues();
        v.put("student_id", studentId);
        v.put("student_name", "S" + studentId);
        v.put("batch_id", batchId);
        v.put("batch_name", "Batch " + batchId);
        v.put("fees_from_date", "2000-01-01");
        v.put("fees_to_date", to);
        v.put("amount", amount);
        v.put("discount", discount);
        v.put("added_datetime", added);
        return "" + db.insert("fees_register", null, v);
    }

    /**
     * Returns the first column of the first row, or null when the query returns no row.
     */
    String q(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * Checks the framework class first and treats anything else as the AndroidX dialog.
     */
    static ListView list(Dialog d) {
        return d instanceof AlertDialog ? ((AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
    }

    static void click(ListView list, int position) {
        // Builds the row view from the adapter so listeners that read the clicked view get a real
        // one. idle() then lets the resulting dialog or activity appear.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Takes the next started intent, requires a PDF viewer type, and maps the file name to a
     * folder: names starting with Expense are read from Expense Reports, all others from Earning
     * Reports. Only the first page's text is returned, so checks must target content on page one.
     */
    static String pdfText(Activity a) throws Exception {
        Intent view = nextStarted(a);
        assertEquals("application/pdf", view.getType());
        String name = view.getData().getLastPathSegment();
        File file = new File(GetPath.MainDir(a) + "/TCMS/Reports", (name.startsWith("Expense") ? "Expense Reports/" : "Earning Reports/") + name);
        PdfReader reader = new PdfReader(file.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    @Test
    public void e1_feesHomeOpensCollectPendingAndPresets() {
        // The student starts today, which gives the collect picker exactly one row.
        String id = student("Asha", "1", "911", "Monthly", "500", day(Calendar.DATE, 0), "ACTIVE");
        FeesMain home = start(FeesMain.class);
        // Collect opens a student picker. Its row 0 must start AddFees with that student's id and
        // name, and the other two buttons open the pending list and the preset list.
        home.findViewById(R.id.collectFeesBT).performClick();
        click(list(dialog()), 0);
        Intent collect = nextStarted(home);
        assertEquals(AddFees.class.getName(), collect.getComponent().getClassName());
        assertEquals(id, collect.getStringExtra("STUDENT_ID"));
        assertEquals("Asha", collect.getStringExtra("STUDENT_NAME"));
        home.findViewById(R.id.pendingFeesBT).performClick();
        assertEquals(FeesReminderList.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.installmentPresetsBT).performClick();
        assertEquals(InstallmentsPresetList.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void e2_r4_collectFeeWritesRowAndReceipt() throws Exception {
        // Ten days before today, so one monthly period has begun and 500 is due.
        String start = day(Calendar.DATE, -10);
        String id = student("Asha", "1", "911", "Monthly", "500", start, "ACTIVE");
        AddFees screen = start(AddFees.class, "STUDENT_ID", id, "STUDENT_NAME", "Asha");
        // One month is due from the start date: the form is prefilled with it.
        assertEquals("500.0", ((EditText) screen.findViewById(R.id.amountET)).getText().toString());
        ((EditText) screen.findViewById(R.id.discountET)).setText("50");
        screen.findViewById(R.id.saveBT).performClick();
        idle();

        Cursor row = db.rawQuery("SELECT * FROM fees_register", null);
        assertTrue(row.moveToFirst());
        assertEquals(id, row.getString(row.getColumnIndex("student_id")));
        assertEquals("Batch 1", row.getString(row.getColumnIndex("batch_name")));
        assertEquals(start, row.getString(row.getColumnIndex("fees_from_date")));
        assertEquals("500.0", row.getString(row.getColumnIndex("amount")));
        assertEquals("50.0", row.getString(row.getColumnIndex("discount")));
        assertEquals("Cash", row.getString(row.getColumnIndex("payment_mode")));
        // Column 0 of SELECT * is read as the fees id, which the receipt prints as its number.
        String feesId = row.getString(0);
        row.close();
        // Paid up to a month after the start: nothing is pending any more.
        assertNull(FeesReminderList.pendingFees(ctx, id, "Monthly", "500", start));

        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The receipt is the PDF started after the post-save dialog is confirmed. Its number is
        // the new fees id, and its amount is the net paid.
        String receipt = pdfText(screen);
        assertTrue(receipt, receipt.contains("Receipt Number : " + feesId));
        assertTrue(receipt, receipt.contains("Amount : 450.0/-"));
    }

    // P12: fee_receipt_sms_enable sends one SMS through the gateway when a payment is saved.
    @Test
    public void e2_feeReceiptSmsThroughTheGateway() throws Exception {
        // The receipt switch is on and the balance starts at 5, so one save must send one message
        // through the backend and leave the balance at 4.
        startBackend();
        prefs.edit().putBoolean("fee_receipt_sms_enable", true).putString("user_sms_balance", "5").commit();
        String id = student("Asha", "1", "919800000001", "Monthly", "500", day(Calendar.DATE, -10), "ACTIVE");
        AddFees screen = start(AddFees.class, "STUDENT_ID", id, "STUDENT_NAME", "Asha");
        screen.findViewById(R.id.saveBT).performClick();
        idle();
        assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("4", prefs.getString("user_sms_balance", ""));
    }

    @Test
    public void e3_deleteFeeEntryFromFamilyCollection() {
        String id = student("Asha", "1", "911", "Monthly", "500", "2020-01-01", "ACTIVE");
        // Both fees are added today, an hour apart. Row 0 of the report is the earlier one, so
        // deleting it must leave the 700 row as the only entry and the total.
        fee(id, "1", "2020-01-31", "500", "0", day(Calendar.DATE, 0) + " 10:00:00");
        String keep = fee(id, "1", "2020-02-29", "700", "0", day(Calendar.DATE, 0) + " 11:00:00");
        FamilyEarningReport report = start(FamilyEarningReport.class, "STUDENT_MOBILE", "911");
        ListView rows = report.findViewById(R.id.earningListview);
        click(rows, 0);
        click(list(dialog()), 0); // Delete Fees
        // The delete needs confirming, and both the list and the total must refresh without
        // reopening the screen.
        confirm();
        assertEquals("1", q("SELECT COUNT(*) FROM fees_register"));
        assertEquals(keep, q("SELECT fees_id FROM fees_register"));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("700.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());
    }

    @Test
    public void c7_familyCollectionIsNetOfDiscountWithBothRangeEndsIncluded() {
        // Two students share mobile 911 and a third uses 922; only the 911 family is reported.
        String a = student("Asha", "1", "911", "Monthly", "500", "2020-01-01", "ACTIVE");
        String b = student("Ravi", "2", "911", "Monthly", "400", "2020-01-01", "ACTIVE");
        String other = student("Mira", "1", "922", "Monthly", "400", "2020-01-01", "ACTIVE");
        // Worked total: 1000 less 100 at 23:59 today plus 500 at midnight exactly one month ago
        // gives 1400.0. The 300 paid forty days ago falls outside the range, and the 922 fee
        // belongs to another family, so two rows show.
        fee(a, "1", "2020-01-31", "1000", "100", day(Calendar.DATE, 0) + " 23:59:00");
        fee(b, "2", "2020-01-31", "500", "0", day(Calendar.MONTH, -1) + " 00:00:00");
        fee(b, "2", "2019-12-31", "300", "0", day(Calendar.DATE, -40) + " 10:00:00");
        fee(other, "1", "2020-01-31", "800", "0", day(Calendar.DATE, 0) + " 10:00:00");
        FamilyEarningReport report = start(FamilyEarningReport.class, "STUDENT_MOBILE", "911");
        assertEquals(2, ((ListView) report.findViewById(R.id.earningListview)).getAdapter().getCount());
        assertEquals("1400.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());
    }

    @Test
    public void e4_pendingFeesListAndWhatsAppReminder() {
        // Started two months ago, so three monthly periods have begun: 3 × 500 gives 1500.0
        // pending.
        String asha = student("Asha", "1", "911", "Monthly", "500", day(Calendar.MONTH, -2), "ACTIVE");
        String ravi = student("Ravi", "1", "912", "Monthly", "400", day(Calendar.MONTH, -1), "ACTIVE");
        // Paid 800 up to twenty days ahead, so this student owes nothing and is not one of the two
        // rows.
        fee(ravi, "1", day(Calendar.DATE, 20), "800", "0", day(Calendar.DATE, 0) + " 10:00:00");
        // Installments are keyed by day offset from the start date, 1000 each at days 0, 30 and
        // 400. The TreeMap hands them to mapToStringInteger in ascending key order.
        String mira = student("Mira", "1", "913", "Installments", MapUtil.mapToStringInteger(
                new java.util.TreeMap<>(java.util.Map.of(0, "1000", 30, "1000", 400, "1000"))), day(Calendar.DATE, -35), "ACTIVE");
        fee(mira, "1", day(Calendar.DATE, -35), "1200", "200", day(Calendar.DATE, -35) + " 10:00:00");
        // An inactive student stays off the list even though fees would be owed.
        student("Old", "1", "914", "Monthly", "500", "2020-01-01", "INACTIVE");

        FeesReminderList list = start(FeesReminderList.class);
        ListView rows = list.findViewById(R.id.batchListview);
        assertEquals(2, rows.getAdapter().getCount());
        // Monthly: three months begun since the start date, none paid.
        assertEquals("1500.0", list.reminderAdapter.items.get(0).getPendingFees());
        assertTrue(list.reminderAdapter.items.get(0).getFeesMonths().startsWith("3 Month(s)"));
        // Installments: two due (2000) less the paid amount before discount (1200).
        assertEquals("800.0", list.reminderAdapter.items.get(1).getPendingFees());
        assertTrue(list.reminderAdapter.items.get(1).getFeesMonths().startsWith("1 Installment(s)"));

        // Tap row 0, then option 1 of its action list, then the first channel. The started intent
        // must target the WhatsApp package, use the student's number, and carry the pending amount
        // and period in its text.
        click(rows, 0);
        click(list(dialog()), 1); // Send Reminder
        click(list(dialog()), 0); // WhatsApp
        Intent whatsapp = nextStarted(list);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        String url = whatsapp.getData().toString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=911&text="));
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("Dear Asha, fees of 1500.0 for 3 Month(s)"));

        // The STUDENT_MOBILE extra limits the list to that family, here the single installment
        // student.
        FeesReminderList family = start(FeesReminderList.class, "STUDENT_MOBILE", "913");
        assertEquals("Mira", family.reminderAdapter.items.get(0).getStudentName());
        assertEquals(1, family.reminderAdapter.getCount());
        assertEquals(asha, list.reminderAdapter.items.get(0).getStudentID());
    }

    // P12: the reminder's Message choice goes to the SMS companion app while fee_reminder_sms_enable
    // is off (nothing through the gateway), and through the gateway once it is on.
    @Test
    public void e4_reminderMessageThroughTheGatewayOnlyWhenSwitchedOn() throws Exception {
        startBackend();
        prefs.edit().putString("user_sms_balance", "5").commit();
        student("Asha", "1", "919800000001", "Monthly", "500", day(Calendar.MONTH, -2), "ACTIVE");
        // The companion package is installed so the Message choice has somewhere to go while the
        // gateway switch is off.
        android.content.pm.PackageInfo companion = new android.content.pm.PackageInfo();
        companion.packageName = "com.mivitra.tcmssms";
        shadowOf(ctx.getPackageManager()).installPackage(companion);
        FeesReminderList list = start(FeesReminderList.class);
        ListView rows = list.findViewById(R.id.batchListview);
        // Two passes, first with the switch off and then on. Together they must produce exactly
        // one broadcast and one gateway message, with the balance dropping from 5 to 4.
        for (boolean on : new boolean[]{false, true}) {
            prefs.edit().putBoolean("fee_reminder_sms_enable", on).commit();
            click(rows, 0);
            click(list(dialog()), 1); // Send Reminder
            click(list(dialog()), 1); // Message
        }
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("4", prefs.getString("user_sms_balance", ""));
    }

    @Test
    public void e4_yearlyAndOneTimeFeesDueOnceAndCollectingFromTheListClearsThem() {
        // Yearly and one-time fees fall due once, however many months have passed. The monthly
        // student, started two months ago, owes three periods.
        student("Asha", "1", "911", "Yearly", "6000", day(Calendar.MONTH, -3), "ACTIVE");
        student("Mira", "1", "913", "Monthly", "500", day(Calendar.MONTH, -2), "ACTIVE");
        student("Ravi", "1", "912", "One Time", "2000", day(Calendar.MONTH, -3), "ACTIVE");
        FeesReminderList list = start(FeesReminderList.class);
        String shown = "";
        for (FeesReminderListModel m : list.reminderAdapter.items) {
            // Cuts the period text at " from " so only the count part, such as 3 Month(s), is
            // compared.
            shown += m.getPendingFees() + " " + m.getFeesMonths().split(" from ")[0] + "|";
        }
        assertEquals("6000.0 1 Year(s)|1500.0 3 Month(s)|2000.0 1 One Time Fee|", shown);

        // Row 1 is the monthly student. AddFees opens prefilled with the full 1500.0, and saving
        // that amount clears the row.
        click(list.findViewById(R.id.batchListview), 1);
        click(list(dialog()), 0); // Collect Fees
        AddFees form = Robolectric.buildActivity(AddFees.class, nextStarted(list)).setup().get();
        assertEquals("1500.0", ((EditText) form.findViewById(R.id.amountET)).getText().toString());
        form.findViewById(R.id.saveBT).performClick();
        // The list reloads when onActivityResult gets its own request code. After idling, the
        // monthly row is gone and the one-time row moves up to position 1.
        list.onActivityResult(list.REQUEST_CODE, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, list.reminderAdapter.getCount());
        assertEquals("Ravi", list.reminderAdapter.items.get(1).getStudentName());
    }

    @Test
    public void e5_r11_studentFeeHistoryAndPdf() throws Exception {
        // Two months in means three monthly periods. Two fees cover two of them, 1000 less 100 and
        // 600, and the third stays pending, which makes three history rows.
        String id = student("Asha", "1", "911", "Monthly", "500", day(Calendar.MONTH, -2), "ACTIVE");
        fee(id, "1", day(Calendar.DATE, -20), "1000", "100", day(Calendar.DATE, -30) + " 10:00:00");
        fee(id, "1", day(Calendar.DATE, -1), "600", "0", day(Calendar.DATE, 0) + " 10:00:00");
        AddFees screen = start(AddFees.class, "STUDENT_ID", id, "STUDENT_NAME", "Asha");
        ListView rows = screen.findViewById(R.id.feesHistoryListview);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("PAID", screen.historyList.get(0).getPaidText());
        assertEquals("900.0", screen.historyList.get(0).getPaidAmount());
        assertEquals("PENDING", screen.historyList.get(2).getPaidText());
        assertEquals("500.0", screen.historyList.get(2).getAmount());

        // The export is invoked directly with a RoboMenuItem carrying the menu id. The PDF's total
        // is the net paid: 1000 − 100 + 600 = 1500.0.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_pdf));
        String pdf = pdfText(screen);
        assertTrue(pdf, pdf.contains("Student Name : Asha"));
        assertTrue(pdf, pdf.contains("Total Amount : 1500.0"));
    }

    @Test
    public void e5_aRecycledHistoryRowShowsThePaidEntrysDateAndColour() {
        String id = student("Asha", "1", "911", "Monthly", "500", day(Calendar.MONTH, -2), "ACTIVE");
        fee(id, "1", day(Calendar.DATE, -20), "1000", "100", day(Calendar.DATE, -30) + " 10:00:00");
        AddFees screen = start(AddFees.class, "STUDENT_ID", id, "STUDENT_NAME", "Asha");
        ListView rows = screen.findViewById(R.id.feesHistoryListview);
        // The list hands the pending row's view (no date, red) back for the paid entry.
        View pending = rows.getAdapter().getView(1, null, rows);
        // Passing the pending row's view as convertView checks that getView resets date visibility
        // and status colour for a paid row instead of keeping the pending look.
        View paid = rows.getAdapter().getView(0, pending, rows);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.dateTimtTextView).getVisibility());
        assertEquals(ctx.getResources().getColor(R.color.main_green),
                ((TextView) paid.findViewById(R.id.paymentStatusTextView)).getCurrentTextColor());
    }

    @Test
    public void c7_x2_reloadsChangeTheShownRowsOnlyOnTheUiThread() {
        String id = student("Asha", "1", "911", "Monthly", "500", "2020-01-01", "ACTIVE");
        fee(id, "1", "2020-01-31", "500", "0", day(Calendar.DATE, 0) + " 10:00:00");
        db.execSQL("INSERT INTO installments_preset (installment_preset_name, installments) VALUES ('P', '0=100')");
        FamilyEarningReport report = start(FamilyEarningReport.class, "STUDENT_MOBILE", "911");
        InstallmentsPresetList presets = start(InstallmentsPresetList.class);
        // A second fee and a second preset are added after both screens have loaded, so a reload
        // has new rows to show.
        fee(id, "1", "2020-02-29", "700", "0", day(Calendar.DATE, 0) + " 11:00:00");
        db.execSQL("INSERT INTO installments_preset (installment_preset_name, installments) VALUES ('Q', '0=200')");
        FamilyEarningReport.LoadEarningData earnings = report.new LoadEarningData();
        InstallmentsPresetList.LoadData presetRows = presets.new LoadData();
        // The background step and the post step are called by hand to split the load. After
        // doInBackground both adapters still show one row, and only onPostExecute, run on the
        // test's main thread, swaps in the two rows.
        earnings.doInBackground();
        presetRows.doInBackground();
        assertEquals(1, report.earningListViewAdapter.getCount());
        assertEquals(1, presets.categoryAdapter.getCount());
        earnings.onPostExecute(true);
        presetRows.onPostExecute(true);
        assertEquals(2, report.earningListViewAdapter.getCount());
        assertEquals(2, presets.categoryAdapter.getCount());
    }

    @Test
    public void r10_earningReportForOneBatchOrAll() throws Exception {
        // Worked totals: 1000 less 100 today plus 500 less 50 a month ago gives 1350.0. The 700
        // fee added forty days ago is outside the range.
        db.execSQL("INSERT INTO batch_details (batch_name, batch_status) VALUES ('Batch 1','ACTIVE'),('Batch 2','ACTIVE')");
        fee("1", "1", "2020-01-31", "1000", "100", day(Calendar.DATE, 0) + " 10:00:00");
        fee("2", "2", "2020-01-31", "500", "50", day(Calendar.MONTH, -1) + " 10:00:00");
        fee("3", "1", "2020-01-31", "700", "0", day(Calendar.DATE, -40) + " 10:00:00");
        FeesMain home = start(FeesMain.class);
        home.findViewById(R.id.earningReportBT).performClick();
        String all = pdfText(home);
        assertTrue(all, all.contains("Batch : All Batches") && all.contains("Total Amount : 1350.0"));
        ((Spinner) home.findViewById(R.id.batchSpinner)).setSelection(2);
        home.findViewById(R.id.earningReportBT).performClick();
        assertTrue(pdfText(home).contains("Total Amount : 450.0"));
    }

    @Test
    public void x2_presetSavedThenSelectedForAFee() {
        InstallmentsPresetList presets = start(InstallmentsPresetList.class);
        presets.findViewById(R.id.fab).performClick();
        assertEquals(InstallmentsPreset.class.getName(), nextStarted(presets).getComponent().getClassName());

        InstallmentsPreset form = start(InstallmentsPreset.class);
        ((EditText) form.findViewById(R.id.installmentPresetNameET)).setText("Two parts");
        // Adds a second row to the one the form starts with, so two amount and day pairs can be
        // entered.
        form.addFeesBT(null);
        String[][] parts = {{"1000", "0"}, {"500", "30"}};
        for (int i = 0; i < 2; i++) {
            ((EditText) form.feesLayout.getChildAt(i).findViewById(R.id.feesAmountET)).setText(parts[i][0]);
            ((EditText) form.feesLayout.getChildAt(i).findViewById(R.id.daysET)).setText(parts[i][1]);
        }
        form.saveButton(null);
        String installments = q("SELECT installments FROM installments_preset WHERE installment_preset_name='Two parts'");
        // The stored text parses back into a map keyed by day: 1000 on day 0 and 500 on day 30.
        assertEquals("{0=1000, 30=500}", MapUtil.stringToMapInteger(installments).toString());

        presets = start(InstallmentsPresetList.class);
        click(presets.findViewById(R.id.categoryListview), 0);
        // Option 2 hands the preset's installments text back to the caller with RESULT_OK.
        click(list(dialog()), 2); // Select Preset
        assertEquals(Activity.RESULT_OK, shadowOf(presets).getResultCode());
        Intent result = shadowOf(presets).getResultIntent();
        assertEquals(installments, result.getStringExtra("INSTALLMENTS"));

        // The fees are left empty, so the amount can come only from the preset.
        String id = student("Asha", "1", "911", "Monthly", "", day(Calendar.DATE, 0), "ACTIVE");
        AddFees screen = start(AddFees.class, "STUDENT_ID", id, "STUDENT_NAME", "Asha");
        screen.findViewById(R.id.presetBT).performClick();
        assertEquals(InstallmentsPresetList.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The preset result is handed in directly. The dialog that follows lists the installments,
        // and position 1 fills the amount of the second one, 500.
        screen.onActivityResult(screen.PRESET_REQUEST_CODE, Activity.RESULT_OK, result);
        click(list(dialog()), 1);
        assertEquals("500", ((EditText) screen.findViewById(R.id.amountET)).getText().toString());
    }

    @Test
    public void x2_admissionOnAnInstallmentPresetIsDueInThePendingList() {
        db.execSQL("INSERT INTO batch_details (batch_name, batch_status) VALUES ('Batch 1','ACTIVE')");
        db.execSQL("INSERT INTO installments_preset (installment_preset_name, installments) VALUES ('Two parts', '0=1000,30=500')");
        AddStudentDetail form = start(AddStudentDetail.class);
        form.nameET.setText("Asha");
        form.guardianET.setText("Ravi");
        form.mobileET.setText("911");
        form.feesTypeSP.setSelection(3);
        // The fees-type selection starts the preset picker for a result. Idling 100 ms lets that
        // start happen before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        InstallmentsPresetList presets = Robolectric.buildActivity(InstallmentsPresetList.class, pick.intent).setup().get();
        idle();
        click(presets.findViewById(R.id.categoryListview), 0);
        click(list(dialog()), 2); // Select Preset
        // The picker's result code and intent are passed back to the form by hand.
        form.onActivityResult(pick.requestCode, shadowOf(presets).getResultCode(), shadowOf(presets).getResultIntent());
        form.saveButton(null);

        FeesReminderList list = start(FeesReminderList.class);
        // Admitted today on 0=1000,30=500, so only the day-0 installment is due, 1000.0.
        assertEquals("1000.0", list.reminderAdapter.items.get(0).getPendingFees());
        assertTrue(list.reminderAdapter.items.get(0).getFeesMonths().startsWith("1 Installment(s)"));
    }

    @Test
    public void x2_presetEditedAndDeleted() {
        db.execSQL("INSERT INTO installments_preset (installment_preset_name, installments) VALUES ('P', '0=100')");
        InstallmentsPresetList presets = start(InstallmentsPresetList.class);
        ListView rows = presets.findViewById(R.id.categoryListview);
        click(rows, 0);
        click(list(dialog()), 0); // Edit
        // Edit sends the preset's id and name; the form is started here with those same extras.
        Intent edit = nextStarted(presets);
        InstallmentsPreset form = start(InstallmentsPreset.class, "INSTALLMENT_ID", edit.getStringExtra("INSTALLMENT_ID"),
                "INSTALLMENT_NAME", edit.getStringExtra("INSTALLMENT_NAME"));
        ((EditText) form.feesLayout.getChildAt(0).findViewById(R.id.feesAmountET)).setText("150");
        form.saveButton(null);
        assertEquals("0=150", q("SELECT installments FROM installments_preset"));

        click(rows, 0);
        // Delete also needs confirming, after which the table must be empty.
        click(list(dialog()), 1); // Delete
        confirm();
        assertEquals("0", q("SELECT COUNT(*) FROM installments_preset"));
    }
}
