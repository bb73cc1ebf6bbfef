/*
 * Checks the teacher side: sign-in by academy code, mobile and a phone code, the teacher home
 * screen, batch switching, and which functions a batch's permissions allow. Setup stores an active
 * and an inactive teacher with the same two-batch access map and uploads them to a fresh academy.
 * It then clears preferences and grants the storage, camera and call permissions, as on a fresh
 * device. login() submits the mobile number and then the code on the same button, so the two
 * clicks must come in that order. signedIn() builds the main menu from the intent the login
 * started, and batch picks return to the menu through Robolectric's result delivery.
 */
package com.mivitra.TeacherSection;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.zxing.Result;
import com.mivitra.TestBase;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.homework.HomeworkList;
import com.mivitra.talenteducation.AcademyCodeScanner;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MapUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.mivitra.homework.HomeworkTest.newAcademy;
import static com.mivitra.homework.HomeworkTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherTest extends TestBase {

    private String code;

    /** The admin's staff (an active teacher with two batches, an inactive one), uploaded as the app uploads its database. */
    @Before
    public void academyWithTeachers() throws Exception {
        startBackend();
        code = newAcademy("TC");
        prefs.edit().putString("user_code", code).commit();
        // A LinkedHashMap keeps insertion order, so Morning is the first batch listed and Evening
        // the second, which the item clicks at index 1 rely on.
        Map<String, String> access = new LinkedHashMap<>();
        // Each value holds the batch name followed by underscore-separated flags; which flags are
        // set decides which menu functions the batch shows.
        access.put("1", "Morning_true_false_false_false_true_false");
        access.put("2", "Evening_false_false_false_true_false_true");
        // This mobile is stored with a country prefix and spaces, yet the teacher signs in with
        // the plain ten digits, so the lookup must match across that formatting.
        staff("Meena", "+91 90000 00011", MapUtil.mapToString(access), "ACTIVE");
        // The inactive teacher has the same access map and is refused with the deactivated
        // message.
        staff("Old", "9000000022", MapUtil.mapToString(access), "INACTIVE");
        assertTrue(server(ctx, "database_go_new", code, new CreateServerJson(ctx).GetJson()).getBoolean("response"));
        prefs.edit().clear().commit();                                  // a fresh device that granted the permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    private void staff(String name, String mobile, String access, String status) {
        ContentValues v = new ContentValues();
        v.put("staff_name", name);
        v.put("staff_mobile", mobile);
        v.put("staff_access", access);
        v.put("staff_specialisation", "Maths");
        v.put("staff_status", status);
        StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(ctx).open();
        db.insertData(v);
        db.close();
    }

    /** U1: academy code, mobile, the phone code (right or wrong), then login_teacher. */
    private TeacherLogin login(String academy, String mobile, boolean rightCode) {
        TeacherLogin login = start(TeacherLogin.class);
        login.academyIdInput.setText(academy);
        login.mobileNumberInput.setText(mobile);
        // The first click sends the mobile number for a phone code; the second submits what is
        // typed into otpInput.
        login.findViewById(R.id.loginButton).performClick();
        idle();
        // Either the code last sent, or one that cannot match it.
        login.otpInput.setText(rightCode ? PhoneAuthProvider.getLastSentCode() : "000000");
        login.findViewById(R.id.loginButton).performClick();
        idle();
        return login;
    }

    private TeacherMainMenu signedIn() {
        TeacherLogin login = login(code, "9000000011", true);
        Intent menu = nextStarted(login);
        assertEquals(TeacherMainMenu.class.getName(), menu.getComponent().getClassName());
        // A successful sign-in closes the login screen as it opens the menu.
        assertTrue(login.isFinishing());
        TeacherMainMenu main = Robolectric.buildActivity(TeacherMainMenu.class, menu).setup().get();
        idle();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scanCodeAndSignIn_U1() {
        TeacherLogin login = start(TeacherLogin.class);
        long now = SystemClock.uptimeMillis();
        login.academyIdInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                login.academyIdInput.getRight() - 1, 1, 0));            // a tap on the QR icon at the field's right end
        Intent scan = nextStarted(login);
        assertEquals(AcademyCodeScanner.class.getName(), scan.getComponent().getClassName());
        AcademyCodeScanner scanner = Robolectric.buildActivity(AcademyCodeScanner.class, scan).setup().get();
        // Handing the scanner a decoded code finishes it with that code as its result.
        scanner.handleResult(new Result(code, null, null, null));
        assertTrue(scanner.isFinishing());
        // Feeding the scanner's result back fills the academy field.
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, login.academyIdInput.getText().toString());

        signedIn();
        // Sign-in stores the session, the academy code, the teacher's name, and the first batch
        // with its permission values.
        assertTrue(prefs.getBoolean("teacher_account_teacher_account_session", false));
        assertEquals(code, prefs.getString("user_code", ""));
        assertEquals("Meena", prefs.getString("teacher_account_teacher_name", ""));
        assertEquals("1", prefs.getString("teacher_account_teacher_batch_id", ""));
        assertEquals("true", prefs.getString("teacher_account_teacher_home_work", ""));
    }

    @Test
    public void refusals_U1() {
        TeacherLogin early = start(TeacherLogin.class);               // a code typed before the code-sent callback
        early.otpInput.setText("123456");
        early.findViewById(R.id.loginButton).performClick();
        // A code typed before any code was sent shows no progress dialog, only a toast, and
        // nothing starts.
        assertFalse(dialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertNull(nextStarted(early));

        TeacherLogin login = login(code, "9000000011", false);       // wrong phone code
        // A wrong code is reported as an error on the code field itself.
        assertEquals("Invalid code entered", login.otpInput.getError().toString());
        assertNull(nextStarted(login));

        login = login(code, "9000000022", true);                      // inactive teacher
        assertEquals("Your account is deactivated by admin", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
        // With default false this only shows the flag was not set true; the logout check below
        // reads with default true instead.
        assertFalse(prefs.getBoolean("teacher_account_teacher_account_session", false));

        login = login("NOSUCH1", "9000000011", true);                 // unknown academy
        assertEquals("You have no access rights. Academy not found", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void homeAndBatchSwitch_U2_U3() {
        TeacherMainMenu main = signedIn();
        assertEquals("Meena", text(main, R.id.studentNameTV));
        // The teacher's specialisation is shown in brackets under the name.
        assertEquals("(Maths)", text(main, R.id.batchNameTV));
        assertEquals("(Morning)", text(main, R.id.selectedBatchNameTV));

        main.findViewById(R.id.selectBatchBT).performClick();
        Intent select = nextStarted(main);
        SelectTeacherBatch batches = Robolectric.buildActivity(SelectTeacherBatch.class, select).setup().get();
        idle();
        shadowOf(batches.batchListView).performItemClick(1);
        assertTrue(batches.isFinishing());
        shadowOf(main).receiveResult(select, shadowOf(batches).getResultCode(), shadowOf(batches).getResultIntent());
        idle();
        assertEquals("(Evening)", text(main, R.id.selectedBatchNameTV));
        // The chosen batch id is stored under this student_account key, read here as it stands.
        assertEquals("2", prefs.getString("student_account_student_batch_id", ""));
    }

    @Test
    public void batchWithEmptyTrailingFlags_U3() {
        TeacherMainMenu main = signedIn();
        Map<String, String> access = new LinkedHashMap<>();
        access.put("1", "Morning_true_false_false_false_true_false");
        // Weekend ends in four empty flags, which the picker and the menu must take without
        // failing.
        access.put("3", "Weekend_true_true____");
        // Replaces the access map after sign-in; the picker built next lists these two batches.
        prefs.edit().putString("teacher_account_teacher_access", MapUtil.mapToString(access)).commit();
        main.findViewById(R.id.selectBatchBT).performClick();
        Intent select = nextStarted(main);
        SelectTeacherBatch picker = Robolectric.buildActivity(SelectTeacherBatch.class, select).setup().get();
        idle();
        shadowOf(picker.batchListView).performItemClick(1);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("(Weekend)", text(main, R.id.selectedBatchNameTV));
        // Picking Weekend stores its exam permission and hides homework.
        assertEquals("true", prefs.getString("teacher_account_teacher_exam", ""));
        assertEquals(View.GONE, main.findViewById(R.id.homeworkBT).getVisibility());

        // a reload off the UI thread leaves the shown rows as they are until onPostExecute
        SelectTeacherBatch.LoadData reload = picker.new LoadData();
        // Emptying the access preference gives the background step nothing to load, yet the picker
        // still holds its two rows.
        prefs.edit().putString("teacher_account_teacher_access", "").commit();
        reload.doInBackground();
        assertEquals(2, picker.batches.size());
    }

    @Test
    public void functionsByPermission_U4() {
        TeacherMainMenu main = signedIn();
        // Morning's flags show homework and hide online exams and study material.
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeworkBT).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.onlineExamBT).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.studyMaterialBT).getVisibility());
        main.findViewById(R.id.homeworkBT).performClick();
        Intent homework = nextStarted(main);
        assertEquals(HomeworkList.class.getName(), homework.getComponent().getClassName());
        // Homework opens for the selected batch, passed by both id and name.
        assertEquals("1", homework.getStringExtra("BATCH_ID"));
        assertEquals("Morning", homework.getStringExtra("BATCH_NAME"));

        prefs.edit().putString("user_plan_name", "Trial Period").commit();   // the academy's trial plan blocks it
        main.findViewById(R.id.homeworkBT).performClick();
        // A blocked function starts nothing.
        assertNull(nextStarted(main));

        main.findViewById(R.id.logoutBT).performClick();
        // Default true makes this pass only if logout wrote false, not merely if the key is
        // missing.
        assertFalse(prefs.getBoolean("teacher_account_teacher_account_session", true));
        // Logout leads to the app's entry screen, checked by class name.
        assertEquals("com.mivitra.talenteducation.MainActivity", nextStarted(main).getComponent().getClassName());
    }
}
