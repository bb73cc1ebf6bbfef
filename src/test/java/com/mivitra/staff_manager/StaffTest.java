/*
 * Exercises the staff screens through their own widgets and dialogs, then checks the staff,
 * attendance and salary tables and the staff picture folder. Private helpers seed rows through the
 * database adapters and open the staff menu's row options, so each test starts from data it
 * inserted itself. Child screens are built from the intent their parent started, and their result
 * intents are handed back with receiveResult. The gateway tests count messages through the SMS
 * balance preference.
 */
package com.mivitra.staff_manager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.TestBase;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.SalaryRegisterDbAdapter;
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StaffTest extends TestBase {

    /**
     * Inserts a complete staff record with fixed details and returns the new row id as text; the
     * Monthly salary of 5000 is what the batch percentage test later sees as the starting value.
     */
    private String addStaff(String name, String mobile, String status) {
        ContentValues cv = new ContentValues();
        cv.put("staff_name", name);
        cv.put("staff_guardian_name", "Guardian");
        cv.put("staff_mobile", mobile);
        cv.put("staff_gender", "Female");
        cv.put("staff_address", "2 Hill Road");
        cv.put("staff_type", "Teacher");
        cv.put("staff_access", "");
        cv.put("staff_salary_type", "Monthly");
        cv.put("staff_salary", "5000");
        cv.put("staff_start_date", "2024-04-01");
        cv.put("staff_specialisation", "Maths");
        cv.put("staff_qualification", "MSc");
        cv.put("staff_status", status);
        StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(ctx);
        db.open();
        // Concatenating with an empty string turns the long row id into the String form the
        // intents carry, so 1 becomes "1".
        String id = "" + db.insertData(cv);
        db.close();
        return id;
    }

    /**
     * Returns the details cursor already moved to its first row, so callers read columns directly;
     * for a deleted id only getCount() is used, which is 0.
     */
    private Cursor staff(String id) {
        StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(ctx);
        db.open();
        Cursor c = db.showStaffDetails(id);
        c.moveToFirst();
        return c;
    }

    private String batch(String name) {
        ContentValues cv = new ContentValues();
        cv.put("batch_name", name);
        cv.put("batch_status", "ACTIVE");
        BatchDetailsDbAdapter db = new BatchDetailsDbAdapter(ctx);
        db.open();
        String id = "" + db.insertData(cv);
        db.close();
        return id;
    }

    /**
     * Taps the first staff row, picks an entry from the options list dialog that opens, runs
     * pending work and returns the next started activity intent; callers of options that show a
     * dialog instead, such as 1 and 2, ignore it.
     */
    private Intent rowOption(StaffMenu menu, int option) {
        menu.staffListView.performItemClick(null, 0, 0);
        ListView options = ((AlertDialog) dialog()).getListView();
        options.performItemClick(null, option, 0);
        idle();
        return nextStarted(menu);
    }

    /**
     * Starts the profile directly with the two extras it reads, without going through the menu.
     */
    private StaffProfile profile(String id) {
        return start(StaffProfile.class, "STAFF_ID", id, "STAFF_NAME", "Asha");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks the field up inside the given root, such as a dialog's decor view, so fields of a
     * custom dialog layout can be filled.
     */
    private static void type(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void j1_addStaffFromTheMenuWithTheProfileChecks() {
        StaffMenu menu = start(StaffMenu.class);
        menu.findViewById(R.id.addStaffBT).performClick();
        AlertDialog d = (AlertDialog) dialog();
        View save = d.findViewById(R.id.updateBT);
        // Saving an empty form must stop at the first check, the name, with its error set on the
        // name field.
        save.performClick();
        assertEquals(ctx.getString(R.string.staff_valid_name), ((EditText) d.findViewById(R.id.nameEditText)).getError().toString());
        type(d.getWindow().getDecorView(), R.id.nameEditText, "Ravi Kumar");
        type(d.getWindow().getDecorView(), R.id.guardianNameEditText, "Mohan");
        type(d.getWindow().getDecorView(), R.id.mobileEditText, "+91 98000 00002");
        type(d.getWindow().getDecorView(), R.id.addressEditText, "3 Lake Road");
        type(d.getWindow().getDecorView(), R.id.specialisationEditText, "Physics");
        type(d.getWindow().getDecorView(), R.id.qualificationEditText, "BSc");
        save.performClick();
        // A monthly salary needs an amount; the batch percentage type does not.
        assertEquals(ctx.getString(R.string.staff_valid_monthly_salary), ((EditText) d.findViewById(R.id.salaryEditText)).getError().toString());
        ((Spinner) d.findViewById(R.id.salaryTypeSP)).setSelection(2);
        // Spinner position 2 is the Batch Percentage type, so this save passes, and the dialog is
        // closed once pending work has run.
        save.performClick();
        idle();
        assertFalse(d.isShowing());

        // The first insert into an empty table gets id 1; the mobile typed with spaces, +91 98000
        // 00002, is stored as +919800000002, and the start date defaults to today as
        // MyFunctions.getDate formats it.
        Cursor c = staff("1");
        assertEquals("Ravi Kumar", c.getString(c.getColumnIndex("staff_name")));
        assertEquals("+919800000002", c.getString(c.getColumnIndex("staff_mobile")));
        assertEquals("Batch Percentage", c.getString(c.getColumnIndex("staff_salary_type")));
        assertEquals(MyFunctions.getDate(), c.getString(c.getColumnIndex("staff_start_date")));
        assertEquals("ACTIVE", c.getString(c.getColumnIndex("staff_status")));
        ListView list = menu.staffListView;
        // The menu list must refresh itself after the dialog saves; for a batch percentage staff
        // member the salary column shows the type text instead of an amount.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString());
        assertEquals("Batch Percentage", ((TextView) row.findViewById(R.id.salaryAmountTV)).getText().toString());
    }

    @Test
    public void j2_editProfileWithPhotoAndBatchPercentage() throws Exception {
        String id = addStaff("Asha", "+919800000001", "ACTIVE");
        String batchId = batch("Maths");
        StaffMenu menu = start(StaffMenu.class);
        // Option 0 of a staff row opens the profile with that row's id as the STAFF_ID extra.
        Intent open = rowOption(menu, 0);
        assertEquals(StaffProfile.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("STAFF_ID"));

        StaffProfile profile = Robolectric.buildActivity(StaffProfile.class, open).setup().get();
        idle();
        assertEquals("Asha", text(profile, R.id.nameEditText));
        // The profile opens read only; the edit menu item must enable the fields before a new name
        // can be typed.
        assertFalse(profile.findViewById(R.id.nameEditText).isEnabled());
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        ((EditText) profile.findViewById(R.id.nameEditText)).setText("Asha Rao");

        // The picture button starts an activity for a result; handing back a file URI makes the
        // profile take that file as the new photo, which the update then writes to Staff Pics
        // under the staff id.
        profile.findViewById(R.id.medicineImageIMB).performClick();
        Intent crop = nextStarted(profile);
        File picked = new File(ctx.getCacheDir(), "picked.jpg");
        new FileOutputStream(picked).close();
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ((Spinner) profile.findViewById(R.id.salaryTypeSP)).setSelection(2);
        idle();
        // With the batch percentage type chosen, this button passes the current staff_salary,
        // still 5000, as the BATCH_PERCENTAGE extra.
        profile.findViewById(R.id.batchPercentageBT).performClick();
        Intent percentIntent = nextStarted(profile);
        assertEquals("5000", percentIntent.getStringExtra("BATCH_PERCENTAGE"));
        BatchPercentage percentage = Robolectric.buildActivity(BatchPercentage.class, percentIntent).setup().get();
        // Row 0 is the only batch inserted above; the 40 entered there comes back in the result
        // and is stored as a map from batch id to percentage text, read back with
        // MapUtil.stringToMap.
        LinearLayout rows = percentage.findViewById(R.id.batchLayout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.percentageET)).setText("40");
        percentage.findViewById(R.id.saveBT).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(percentage).getResultCode());
        shadowOf(profile).receiveResult(percentIntent, Activity.RESULT_OK, shadowOf(percentage).getResultIntent());

        profile.findViewById(R.id.updateBT).performClick();
        Cursor c = staff(id);
        assertEquals("Asha Rao", c.getString(c.getColumnIndex("staff_name")));
        assertEquals("Batch Percentage", c.getString(c.getColumnIndex("staff_salary_type")));
        assertEquals("40", MapUtil.stringToMap(c.getString(c.getColumnIndex("staff_salary"))).get(batchId));
        assertTrue(new File(GetPath.MainDir(ctx) + "/TCMS/Staff Pics", id + ".jpg").exists());
    }

    @Test
    public void batchAccessGivesTheTeacherLoginItsSevenParts() {
        // The maths batch name contains the underscore that separates the access fields, so the
        // saved entry must replace it with a space to keep exactly seven parts: the name and then
        // six flags.
        String maths = batch("Maths_A");
        String science = batch("Science");
        Map<String, String> old = new java.util.LinkedHashMap<>();
        // The science batch already has stored rights; this map is put into the access intent as
        // BATCH_ACCESS, so the screen starts from them.
        old.put(science, "Science_true_false_false_false_false_true");
        String id = addStaff("Asha", "+919800000001", "ACTIVE");
        StaffProfile profile = profile(id);
        profile.findViewById(R.id.accountAccessBT).performClick();
        Intent accessIntent = nextStarted(profile);
        accessIntent.putExtra("BATCH_ACCESS", MapUtil.mapToString(old));
        BatchAccess access = Robolectric.buildActivity(BatchAccess.class, accessIntent).setup().get();
        LinearLayout rows = access.findViewById(R.id.batchLayout);
        // The stored rights are shown again.
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.onlineExamCB)).isChecked());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.selectCB)).setChecked(true);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.feesCB)).setChecked(true);
        // Row 0 is the maths batch: ticking select and fees grants it, and the fees flag is
        // expected at index 3 of the saved parts.
        access.findViewById(R.id.saveBT).performClick();
        shadowOf(profile).receiveResult(accessIntent, Activity.RESULT_OK, shadowOf(access).getResultIntent());
        // Returned access is stored only by an update, so edit mode is entered and the profile
        // saved.
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        profile.findViewById(R.id.updateBT).performClick();

        // Column 7 of the details cursor holds the access map text; the science entry must survive
        // unchanged while the maths entry is added beside it.
        Map<String, String> saved = MapUtil.stringToMap(staff(id).getString(7));
        String[] parts = saved.get(maths).split("_");
        assertEquals(7, parts.length);
        assertEquals("Maths A", parts[0]);
        assertEquals("true", parts[3]);
        assertEquals("Science_true_false_false_false_false_true", saved.get(science));
    }

    @Test
    public void j3_deleteRemovesAttendanceSalaryAndPhoto() throws Exception {
        // Seeds one attendance day, one salary payment and a photo file for the same staff id, so
        // the delete can be checked against each store.
        String id = addStaff("Asha", "+919800000001", "ACTIVE");
        ContentValues row = new ContentValues();
        row.put("staff_id", id);
        row.put("status", "Present");
        row.put("date", "2024-05-02");
        StaffAttendanceRegisterDbAdapter attendance = new StaffAttendanceRegisterDbAdapter(ctx);
        attendance.open();
        attendance.insertAttendanceData(row, id, "2024-05-02");
        attendance.close();
        SalaryRegisterDbAdapter salary = new SalaryRegisterDbAdapter(ctx);
        salary.open();
        ContentValues pay = new ContentValues();
        pay.put("staff_id", id);
        pay.put("amount", "5000");
        salary.insertData(pay);
        salary.close();
        // The photo path is TCMS/Staff Pics/<id>.jpg under the app's main directory; mkdirs is
        // needed because the test writes the file before any screen creates the folder.
        File photo = new File(GetPath.MainDir(ctx) + "/TCMS/Staff Pics", id + ".jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();

        StaffMenu menu = start(StaffMenu.class);
        Intent open = rowOption(menu, 0);
        StaffProfile profile = Robolectric.buildActivity(StaffProfile.class, open).setup().get();
        shadowOf(profile).clickMenuItem(R.id.action_delete_profile);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the staff row together with its attendance, salary history
        // and photo, and the profile finishes with RESULT_OK.
        idle();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals(0, staff(id).getCount());
        assertFalse(photo.exists());
        attendance.open();
        // Attendance is looked up by staff id and a year-month prefix, here 2024-05 for the day
        // inserted on 2024-05-02.
        assertEquals(0, attendance.showStudentAttendanceDetails(id, "2024-05").getCount());
        attendance.close();
        salary.open();
        assertEquals(0, salary.fetchSalaryHistory(id).getCount());
        salary.close();

        // The menu refreshes its list only when the profile's result is delivered, so the count
        // drops to 0 after this call.
        shadowOf(menu).receiveResult(open, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        idle();
        assertEquals(0, menu.staffListView.getAdapter().getCount());
    }

    @Test
    public void j4_callMessageAndWhatsApp() {
        StaffProfile profile = profile(addStaff("Asha", "+919800000001", "ACTIVE"));
        shadowOf(profile).clickMenuItem(R.id.action_call);
        Intent call = nextStarted(profile);
        // The dial URI percent-encodes the plus sign, so +919800000001 becomes
        // tel:%2B919800000001, while the smsto URI below keeps it as typed.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:%2B919800000001", call.getDataString());
        shadowOf(profile).clickMenuItem(R.id.action_message);
        assertEquals("smsto:+919800000001", nextStarted(profile).getDataString());
        shadowOf(profile).clickMenuItem(R.id.action_whats_app);
        // The chat intent names the conversation activity directly; its jid is the number without
        // the plus sign, followed by @s.whatsapp.net.
        Intent chat = nextStarted(profile);
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), chat.getComponent());
        assertEquals("919800000001@s.whatsapp.net", chat.getStringExtra("jid"));

        // WhatsApp needs the country code.
        ((EditText) profile.findViewById(R.id.mobileEditText)).setText("9800000001");
        // Without a country code nothing is started, and the mobile field gets an error instead.
        shadowOf(profile).clickMenuItem(R.id.action_whats_app);
        assertNull(nextStarted(profile));
        assertTrue(((EditText) profile.findViewById(R.id.mobileEditText)).getError() != null);
    }

    @Test
    public void j5_idCardImageIsShared() {
        String id = addStaff("Asha", "+919800000001", "ACTIVE");
        StaffProfile profile = profile(id);
        // The ID card item draws the card into TCMS/Staff Pics/StaffCard.jpg and shares it through
        // a chooser whose inner send intent carries a content URI from the app's FileProvider
        // authority.
        shadowOf(profile).clickMenuItem(R.id.action_id_card);
        assertTrue(new File(GetPath.MainDir(ctx) + "/TCMS/Staff Pics/StaffCard.jpg").length() > 0);
        Intent chooser = nextStarted(profile);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivitra.talenteducation.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("StaffCard.jpg"));
    }

    @Test
    public void j6_dayAttendanceAndP11WhatsAppSummary() {
        String id = addStaff("Asha", "+919800000001", "ACTIVE");
        addStaff("Gone", "+919800000009", "INACTIVE");
        StaffMenu menu = start(StaffMenu.class);
        menu.findViewById(R.id.staffAttendanceBT).performClick();
        AlertDialog d = (AlertDialog) dialog();
        // Only ACTIVE staff get a row, so the INACTIVE record leaves one, and each row starts as
        // present.
        LinearLayout rows = d.findViewById(R.id.staffAttendanceLayout);
        assertEquals(1, rows.getChildCount());
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.presentRB)).isChecked());
        ((RadioButton) rows.getChildAt(0).findViewById(R.id.absentRB)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Opening the day again shows the saved status, and saving replaces it.
        menu.findViewById(R.id.staffAttendanceBT).performClick();
        d = (AlertDialog) dialog();
        rows = d.findViewById(R.id.staffAttendanceLayout);
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.absentRB)).isChecked());
        ((RadioButton) rows.getChildAt(0).findViewById(R.id.leaveRB)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        StaffAttendanceRegisterDbAdapter db = new StaffAttendanceRegisterDbAdapter(ctx);
        db.open();
        // substring(0, 7) keeps the year and month of today's date, for example 2024-05 from
        // 2024-05-02, which is the prefix the attendance query matches.
        Cursor c = db.showStudentAttendanceDetails(id, MyFunctions.getDate().substring(0, 7));
        // One row after two saves shows that the second save replaced the first instead of adding
        // to it; column 0 is the status and column 1 the date.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Leave", c.getString(0));
        assertEquals(MyFunctions.getDate(), c.getString(1));
        db.close();

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering an activity with a VIEW filter for https gives the package manager a handler
        // to resolve for the summary's link.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        menu.staffListView.performItemClick(null, 0, 0);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 3, 0);
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row option 3 opens a date picker; accepting it builds the month summary and sends it as
        // a link with the phone in international form and the text as a query parameter, where the
        // one leave saved above reads Total Leaves : 1.
        idle();
        Intent sent = nextStarted(menu);
        assertEquals("com.whatsapp", sent.getPackage());
        String message = Uri.parse(sent.getDataString()).getQueryParameter("text");
        assertTrue(sent.getDataString().startsWith("https://api.whatsapp.com/send?phone=+919800000001&"));
        assertTrue(message, message.contains("Total Leaves : 1"));
    }

    @Test
    public void j7_paySalaryAndSeeTheHistory() {
        String id = addStaff("Asha", "+919800000001", "ACTIVE");
        StaffMenu menu = start(StaffMenu.class);
        rowOption(menu, 1);
        AlertDialog d = (AlertDialog) dialog();
        // Saving with the amount still empty must keep the dialog open.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        type(d.getWindow().getDecorView(), R.id.amountET, "5000");
        type(d.getWindow().getDecorView(), R.id.discountET, "500");
        // A 5000 amount with a 500 discount is saved; the history later shows the paid figure as
        // 5000 - 500 = 4500.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        SalaryRegisterDbAdapter db = new SalaryRegisterDbAdapter(ctx);
        db.open();
        Cursor c = db.fetchSalaryHistory(id);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The period starts on the first of the current month: substring(0, 8) of a date such as
        // 2024-05-17 is 2024-05-, and 01 is appended.
        assertEquals(MyFunctions.getDate().substring(0, 8) + "01", c.getString(c.getColumnIndex("salary_from_date")));
        // Cash is the mode recorded when the dialog's payment mode is left as it opens.
        assertEquals("Cash", c.getString(c.getColumnIndex("payment_mode")));
        db.close();

        // Option 2 shows the salary history list dialog for the same staff member.
        rowOption(menu, 2);
        ListView history = ((AlertDialog) dialog()).getListView();
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("4500", ((EditText) row.findViewById(R.id.paidAmountET)).getText().toString());
        assertEquals("PAID", ((TextView) row.findViewById(R.id.paymentStatusTextView)).getText().toString());
    }

    // P12: staff_attendance_sms_enable sends each staff member's saved status through the gateway.
    @Test
    public void j6_staffAttendanceSmsThroughTheGateway() throws Exception {
        startBackend();
        // Gateway sending is switched on with a balance of 5, and commit writes the preferences
        // before any screen reads them.
        prefs.edit().putBoolean("staff_attendance_sms_enable", true).putString("user_sms_balance", "5").commit();
        addStaff("Asha", "+919800000001", "ACTIVE");
        addStaff("Bala", "+919800000002", "ACTIVE");
        StaffMenu menu = start(StaffMenu.class);
        // Saving the attendance dialog with its defaults marks both active staff present, and one
        // SMS is charged per member, so the balance goes from 5 to 3.
        menu.findViewById(R.id.staffAttendanceBT).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the latest toast is checked; it reports the message as recorded but not sent.
        assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("3", prefs.getString("user_sms_balance", ""));
    }

    // P12: salary_sms_enable sends one SMS through the gateway when a salary is paid.
    @Test
    public void j7_salarySmsThroughTheGateway() throws Exception {
        startBackend();
        prefs.edit().putBoolean("salary_sms_enable", true).putString("user_sms_balance", "5").commit();
        addStaff("Asha", "+919800000001", "ACTIVE");
        StaffMenu menu = start(StaffMenu.class);
        rowOption(menu, 1);
        AlertDialog d = (AlertDialog) dialog();
        type(d.getWindow().getDecorView(), R.id.amountET, "5000");
        // Paying a 5000 salary sends one salary SMS, so the balance goes from 5 to 4.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("4", prefs.getString("user_sms_balance", ""));
    }
}
