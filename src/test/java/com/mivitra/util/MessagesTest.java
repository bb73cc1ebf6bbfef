/*
 * Robolectric tests that drive the app's screens against its own database and shared preferences.
 * The first test seeds one student with fee, exam and attendance rows through insert. It then
 * opens the student profile, clicks three menu items and checks each WhatsApp intent, which text()
 * unpacks. The second test turns the enquiry SMS setting on and adds two enquiries through the add
 * dialog, switching the setting off between them. It checks the gateway reply toast, the SMS
 * balance and the enquiry list.
 */
package com.mivitra.util;

import androidx.appcompat.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;

import com.mivitra.Enquiries.EnquiryMain;
import com.mivitra.TestBase;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.student_management.StudentProfile;
import com.mivitra.talenteducation.MainMenu;
import com.mivitra.talenteducation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends TestBase {
    /**
     * The rows dated with this value must count as this month's: the attendance check expects the
     * Present row (this date) to be counted and the Absent row (2000-01-03) not.
     */
    private final String today = MyFunctions.getDate();

    /**
     * Takes column/value pairs in order. For example, insert("t", "a", "1", "b", "2") writes a=1
     * and b=2 as strings, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     * Each call opens and closes its own DatabaseHelper, so the row is written before the screen
     * under test starts.
     */
    private void insert(String table, String... kv) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) values.put(kv[i], kv[i + 1]);
        DatabaseHelper helper = new DatabaseHelper(ctx);
        helper.getWritableDatabase().insert(table, null, values);
        helper.close();
    }

    /**
     * Checks that the intent targets the com.whatsapp package and the seeded student's number
     * 919800000001. It returns the message held in the URI's text query parameter, for the content
     * checks.
     */
    private static String text(Intent chat) {
        assertEquals("com.whatsapp", chat.getPackage());
        Uri url = chat.getData();
        assertEquals("919800000001", url.getQueryParameter("phone"));
        return url.getQueryParameter("text");
    }

    // P10: from the student profile, the fee, exam and this month's attendance history go to the student's WhatsApp.
    @Test
    public void studentHistoryByWhatsApp() {
        // Registers a WhatsApp activity that accepts VIEW/DEFAULT https intents in Robolectric's
        // package manager, so an https VIEW intent for com.whatsapp resolves instead of finding no
        // handler.
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(wa);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(wa, filter);
        insert("student_profile", "student_name", "Asha", "student_mobile", "919800000001", "student_batch_id", "1",
                "student_batch_name", "Morning", "student_start_date", "2000-01-01", "student_status", "ACTIVE");
        // A fee of 1000 with a discount of 100 should appear in the message as "1000 - 100 =
        // 900.0". Being the only fee row, it also makes Total Paid 900.0.
        insert("fees_register", "student_id", "1", "fees_from_date", today, "fees_to_date", today, "amount", "1000",
                "discount", "100", "added_datetime", today + " 10:00:00");
        insert("exam_register", "student_id", "1", "exam_topic", "Algebra", "exam_marks", "18", "exam_max_marks", "20", "exam_date", today);
        insert("attendance_register", "student_id", "1", "status", "Present", "date", today);
        insert("attendance_register", "student_id", "1", "status", "Absent", "date", "2000-01-03");

        // The id passed here matches the student_id "1" on the seeded fee, exam and attendance
        // rows.
        StudentProfile profile = start(StudentProfile.class, "STUDENT_ID", "1", "STUDENT_NAME", "Asha");
        // Menu items 3, 4 and 5 share fees, exams and attendance in turn. Each click's started
        // intent is read before the next click.
        shadowOf(profile).clickMenuItem(3);
        String fees = text(nextStarted(profile));
        // The message text is the assertion's failure message, so a failing check prints the whole
        // WhatsApp text.
        assertTrue(fees, fees.contains("Batch Name : Morning") && fees.contains("1000 - 100 = 900.0") && fees.contains("Total Paid : 900.0"));
        shadowOf(profile).clickMenuItem(4);
        String exams = text(nextStarted(profile));
        assertTrue(exams, exams.contains("Topic Name : Algebra") && exams.contains("Marks Obtained : 18"));
        shadowOf(profile).clickMenuItem(5);
        String attendance = text(nextStarted(profile));
        // Only the Present row carries this month's date, so the counts are 1 and 0; the Absent
        // row from 2000 falls outside the month.
        assertTrue(attendance, attendance.contains("Total Present : 1") && attendance.contains("Total Absent : 0"));
    }

    // P12: with its *_sms_enable setting on (kept across a restart), adding an enquiry sends the
    // thank-you SMS through the gateway and debits the balance; with it off nothing is sent.
    @Test
    public void automaticEventSmsThroughGateway() throws Exception {
        startBackend();
        // The balance starts at 10 so that one sent SMS leaves 9. All these keys are committed
        // before MainMenu starts.
        prefs.edit().putBoolean("enquiry_add_sms_enable", true).putString("user_sms_balance", "10")
                .putString("user_login_counter", "3").putString("user_login_counter_check", "3")
                .putBoolean("my_account_sessionalert_1", false).commit();
        MainMenu menu = start(MainMenu.class);
        // MainMenu's startup must leave the stored enable flag as it was.
        assertTrue(prefs.getBoolean("enquiry_add_sms_enable", false));
        // Calls the menu's click handler directly with a null view, then builds EnquiryMain from
        // the intent it started.
        menu.enquiryManager(null);
        Intent intent = nextStarted(menu);
        EnquiryMain enquiries = Robolectric.buildActivity(EnquiryMain.class, intent).setup().get();
        idle();
        // Both enquiries go through the same add dialog: Meena while the SMS setting is on, Kiran
        // after it is turned off.
        for (String[] enquiry : new String[][]{{"Meena", "919800000005"}, {"Kiran", "919800000006"}}) {
            enquiries.findViewById(R.id.fab).performClick();
            AlertDialog form = (AlertDialog) dialog();
            ((EditText) form.findViewById(R.id.enquiryNameET)).setText(enquiry[0]);
            ((EditText) form.findViewById(R.id.enquiryMobileET)).setText(enquiry[1]);
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            if (enquiry[0].equals("Meena")) {
                assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
                assertEquals("9", prefs.getString("user_sms_balance", ""));
                prefs.edit().putBoolean("enquiry_add_sms_enable", false).commit();
            }
        }
        // Kiran's enquiry, added with the setting off, leaves the balance at 9. Both enquiries are
        // still saved, so the list shows 2 rows.
        assertEquals("9", prefs.getString("user_sms_balance", ""));
        assertEquals(2, enquiries.enquiryListView.getAdapter().getCount());
    }
}
