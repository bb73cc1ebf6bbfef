/*
 * Checks the student side: sign-in with academy code, student id and date of birth, the student
 * home screen, and the homework list by date. Setup writes one student into the local database and
 * uploads the whole database to a fresh academy as the admin app would. It then clears
 * preferences, so each test starts signed out. login() fills the form, picks the birth date in the
 * date dialog and submits. signedIn() then builds the menu screen from the intent the login
 * started.
 */
package com.mivitra.StudentSection;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mivitra.TestBase;
import com.mivitra.UserAccount.AccountTest;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.mivitra.homework.HomeworkTest.newAcademy;
import static com.mivitra.homework.HomeworkTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentSectionTest extends TestBase {

    /**
     * studentId is the local row id the insert returned, as text; it is what the student types to
     * sign in.
     */
    private String code, studentId;

    /** The admin's students, uploaded as the app uploads its database. */
    @Before
    public void academyWithStudent() throws Exception {
        startBackend();
        code = newAcademy("ST");
        prefs.edit().putString("user_code", code).commit();
        ContentValues v = new ContentValues();
        v.put("student_name", "Asha");
        v.put("student_dob", "2012-05-09");
        // Batch 4 is the batch the homework rows in homeworkByDate_V2 are meant for.
        v.put("student_batch_id", "4");
        v.put("student_batch_name", "Morning");
        v.put("student_status", "ACTIVE");
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(ctx).open();
        studentId = "" + db.insertStudentData(v);
        db.close();
        // The upload has to succeed before preferences are cleared, because sign-in is answered by
        // the backend, not the local database.
        assertTrue(server(ctx, "database_go_new", code, new CreateServerJson(ctx).GetJson()).getBoolean("response"));
        prefs.edit().clear().commit();                                  // a student's device
    }

    /** Academy code, student id and date of birth, as the academy QR card says. */
    private StudentLogin login(int birthDay) {
        StudentLogin login = start(StudentLogin.class);
        login.academyIdInput.setText(code);
        login.studentIdInput.setText(studentId);
        login.dobInput.performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from 0, so 4 is May. Day 9 matches the stored 2012-05-09, and
        // any other day is a wrong birth date.
        picker.updateDate(2012, 4, birthDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        login.findViewById(R.id.loginButton).performClick();
        idle();
        return login;
    }

    private StudentMainMenu signedIn() {
        StudentLogin login = login(9);
        Intent menu = nextStarted(login);
        assertEquals(StudentMainMenu.class.getName(), menu.getComponent().getClassName());
        StudentMainMenu main = Robolectric.buildActivity(StudentMainMenu.class, menu).setup().get();
        idle();
        return main;
    }

    @Test
    public void studentHome_V1() {
        StudentMainMenu main = signedIn();
        assertEquals("Asha", ((TextView) main.findViewById(R.id.studentNameTV)).getText().toString());
        assertEquals("(Morning)", ((TextView) main.findViewById(R.id.batchNameTV)).getText().toString());
        // Signing in stores the academy code and a session flag on the device.
        assertEquals(code, prefs.getString("user_code", ""));
        assertTrue(prefs.getBoolean("student_account_student_account_session", false));
    }

    @Test
    public void homeworkByDate_V2() throws Exception {
        StudentMainMenu main = signedIn();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // %tF formats the calendar as yyyy-MM-dd.
        String before = String.format("%tF", yesterday);
        CreateServerJson sql = new CreateServerJson(ctx);
        server(ctx, "set_query_new", code, sql.AddHomework("4", "Maths", "Fractions", "", "Written", MyFunctions.getDate(), MyFunctions.getDate()));
        server(ctx, "set_query_new", code, sql.AddHomework("4", "Science", "Plants", "", "Reading", before, before));
        // A batch 5 row dated today must not appear for this batch 4 student.
        server(ctx, "set_query_new", code, sql.AddHomework("5", "Other batch", "-", "", "", MyFunctions.getDate(), before));

        main.findViewById(R.id.homeworkBT).performClick();
        StudentHomeworkList list = Robolectric.buildActivity(StudentHomeworkList.class, nextStarted(main)).setup().get();
        idle();
        // Only batch 4's row for today is listed on opening.
        assertEquals(1, list.homeworkList.size());
        assertEquals("Maths", list.homeworkList.get(0).getSubject());
        // The previous-date button moves to yesterday and reloads.
        list.previousDateButton.performClick();
        idle();
        assertEquals("Science", list.homeworkList.get(0).getSubject());

        // a load for today runs off the UI thread: yesterday's rows stay shown until onPostExecute
        StudentHomeworkList.LoadData load = list.new LoadData();
        // selectedDate is set first so that the background step loads today's rows.
        list.selectedDate = MyFunctions.getDate();
        load.doInBackground();
        assertEquals("Science", list.homeworkList.get(0).getSubject());
        load.onPostExecute(true);
        assertEquals("Maths", list.homeworkList.get(0).getSubject());
    }

    @Test
    public void refusals() {
        StudentLogin login = login(10);                                 // wrong date of birth
        assertEquals("You have no access rights. Student id or date of birth is wrong", ShadowToast.getTextOfLatestToast());
        // A refusal keeps the student on the login screen.
        assertNull(nextStarted(login));

        AccountTest.offline();                                          // backend unreachable
        login = login(9);
        assertEquals(login.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }
}
