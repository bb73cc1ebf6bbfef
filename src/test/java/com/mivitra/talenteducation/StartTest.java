/*
 * Drives the app's start-up and main-menu flow under Robolectric: sign-up and sign-in, routing an
 * open session to its menu, the start-up subscription and duplicate-login checks, logout, the exit
 * backup, the dashboard and bell, settings, and every menu, drawer and info-page link. Each test
 * seeds shared preferences or the SQLite tables first, starts an activity, drives it directly or
 * through its dialogs, then checks the next started intent, the stored preferences or the views.
 * Most tests reach the menu through mainMenu, which seeds matching login counters and drains the
 * start-up intents so that later checks see only intents caused by the action under test. The
 * tables GATED, OPEN and DRAWER pair each entry point with its target screen and are shared by the
 * reachability test and the no-plan tests.
 */
package com.mivitra.talenteducation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import com.mivitra.Backup.BackupMain;
import com.mivitra.Backup.LoginRestoreActivity;
import com.mivitra.Enquiries.EnquiryMain;
import com.mivitra.GiantReports.GiantReportMenu;
import com.mivitra.OnlineExamsAdmin.ExamsCategoryList;
import com.mivitra.OnlineSMS.CreateSenderID;
import com.mivitra.Settings.Settings;
import com.mivitra.StudyMaterial.MaterialCategoryList;
import com.mivitra.TestBase;
import com.mivitra.ToDoTask.ToDoTasksList;
import com.mivitra.UserAccount.AccountTest;
import com.mivitra.UserAccount.PlansList;
import com.mivitra.UserAccount.UpdateAccountActivity;
import com.mivitra.attendance.SelectBatch;
import com.mivitra.batch_management.BatchesList;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.fees.FeesMain;
import com.mivitra.homework.SelectHomeworkBatch;
import com.mivitra.income.IncomeExpenseMainMenu;
import com.mivitra.performance.SelectPerformanceBatch;
import com.mivitra.staff_manager.StaffMenu;
import com.mivitra.student_management.StudentMain;
import com.mivitra.util.GetPath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends TestBase {

    /**
     * Handlers that the no-plan tests expect to be blocked, each paired with the activity class it
     * must start when a plan is in force. The first entry is looked up by reflection as a public
     * MainMenu method taking a View, so a renamed handler fails with NoSuchMethodException rather
     * than an assertion.
     */
    private static final String[][] GATED = {
            {"onStudents", StudentMain.class.getName()}, {"onBatches", BatchesList.class.getName()},
            {"onAttendance", SelectBatch.class.getName()}, {"onFees", FeesMain.class.getName()},
            {"onExpense", IncomeExpenseMainMenu.class.getName()}, {"onHomework", SelectHomeworkBatch.class.getName()},
            {"onlineExams", ExamsCategoryList.class.getName()}, {"onlineSMS", CreateSenderID.class.getName()},
            {"performanceManager", SelectPerformanceBatch.class.getName()}, {"staffManager", StaffMenu.class.getName()},
            {"studyMaterial", MaterialCategoryList.class.getName()}, {"taskManager", ToDoTasksList.class.getName()},
            {"enquiryManager", EnquiryMain.class.getName()}, {"giantReports", GiantReportMenu.class.getName()}};
    /**
     * Handlers checked only for reaching their screen; the no-plan loop does not click them.
     */
    private static final String[][] OPEN = {
            {"backupData", BackupMain.class.getName()}, {"settingsButton", Settings.class.getName()},
            {"editAccount", UpdateAccountActivity.class.getName()}, {"upgradeButton", PlansList.class.getName()},
            {"covid19", Covid19Activity.class.getName()}};

    /**
     * Drawer item ids paired with Class objects, cast back with (Integer) and (Class<?>) in the
     * loop; of these only webview is also checked under an expired plan.
     */
    private static final Object[][] DRAWER = {
            {R.id.subscription, PlansList.class}, {R.id.motivation, com.mivitra.TeacherSocial.PostLoad.class},
            {R.id.settings, Settings.class}, {R.id.webview, WebServerActivity.class}, {R.id.about, AboutApp.class},
            {R.id.help, HelpActivity.class}, {R.id.nav_share, ReferralCodeActivity.class}};

    /**
     * Every listed switch is turned on and every key in SMS_KEYS must read true after saving; the
     * two arrays are checked as whole sets, not matched by position.
     */
    private static final int[] SMS_SWITCHES = {R.id.broadcastSmsSW, R.id.registrationSmsSW, R.id.feeReminderSmsSW,
            R.id.feeReceiptSmsSW, R.id.salarySmsSW, R.id.attendanceSmsSW, R.id.staffAttendanceSmsSW, R.id.examSmsSW,
            R.id.enquirySmsSW, R.id.birthdaySmsSW};
    private static final String[] SMS_KEYS = {"broadcast_sms_enable", "registration_sms_enable", "fee_reminder_sms_enable",
            "fee_receipt_sms_enable", "salary_sms_enable", "attendance_sms_enable", "staff_attendance_sms_enable",
            "exam_data_sms_enable", "enquiry_add_sms_enable", "birthday_sms_enable"};

    /**
     * Uses the default time zone, so the rows written with it match what the app reads as today
     * only when both run on the same day.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Throws if the shown dialog has no AppCompat alert title view, since findViewById then
     * returns null.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Equal counters keep the start-up duplicate-login alert away, and sessionalert_1 false is the
     * value the start-up test sees after the subscription dialog has shown once.
     */
    private MainMenu mainMenu() {
        prefs.edit().putString("user_login_counter", "3").putString("user_login_counter_check", "3")
                .putBoolean("my_account_sessionalert_1", false).commit();
        MainMenu menu = start(MainMenu.class);
        // Each call consumes one started intent, so the loop ends only when start-up has started
        // nothing more.
        while (nextStarted(menu) != null) {
            // the permission requests of the start-up
        }
        return menu;
    }

    /**
     * The handler receives a null View, so any handler that reads its view argument fails here;
     * idle runs posted work before the caller asks for the next started intent.
     */
    private void click(MainMenu menu, String handler) throws Exception {
        MainMenu.class.getMethod(handler, View.class).invoke(menu, (View) null);
        idle();
    }

    private void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void freshInstallSignsUpThenSignsInAndOffersTheRestore() throws Exception {
        // Sign-up and sign-in both go through the backend, so it must be running before the button
        // is pressed.
        startBackend();
        // Cleared preferences mean no session, so MainActivity stays open instead of forwarding to
        // a menu as in anOpenSessionGoesToItsMenu.
        prefs.edit().clear().commit();
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        // Switches the form before the sign-up fields are filled.
        main.switchButton(main.findViewById(R.id.switchButton));
        fill(main, R.id.nameEditText, "Asha");
        fill(main, R.id.emailEditText, "start@academy.test");
        fill(main, R.id.academyNameET, "Bright Minds");
        fill(main, R.id.mobileEditText, "9000000777");
        fill(main, R.id.passwordEditText, "secret");
        main.loginButton(null);
        idle();
        // A successful sign-up continues to the restore screen rather than straight to the menu.
        assertEquals(LoginRestoreActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        String code = prefs.getString("user_code", "");
        // After sign-up the code has the TC prefix, the two counters agree so the menu's duplicate
        // check passes, all five slider slots are zero, and the admin session flag is still unset.
        assertTrue(code.startsWith("TC"));
        assertEquals(prefs.getString("user_login_counter", "a"), prefs.getString("user_login_counter_check", "b"));
        assertEquals("0:0:0:0:0", prefs.getString("user_slider_code", ""));
        assertFalse(prefs.getBoolean("my_account_session", false));

        // A second MainActivity with the same stored code checks sign-in: a wrong password starts
        // nothing and only raises a toast.
        MainActivity again = start(MainActivity.class);
        fill(again, R.id.mobileEditText, "9000000777");
        fill(again, R.id.passwordEditText, "wrong");
        again.loginButton(null);
        idle();
        assertNull(nextStarted(again));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        fill(again, R.id.passwordEditText, "secret");
        again.loginButton(null);
        idle();
        assertEquals(LoginRestoreActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // Signing in again keeps the code from sign-up and sets the login counter to 2.
        assertEquals(code, prefs.getString("user_code", ""));
        assertEquals("2", prefs.getString("user_login_counter", ""));
    }

    @Test
    public void anOpenSessionGoesToItsMenu() {
        // No preferences are written first, so the state prepared by TestBase already holds an
        // open admin session.
        MainActivity admin = start(MainActivity.class);
        assertTrue(admin.isFinishing());
        assertEquals(MainMenu.class.getName(), nextStarted(admin).getComponent().getClassName());
        // Each role's flag is cleared before the next is set, so exactly one session flag is true
        // at each start.
        prefs.edit().putBoolean("my_account_session", false).putBoolean("teacher_account_teacher_account_session", true).commit();
        MainActivity teacher = start(MainActivity.class);
        assertEquals("com.mivitra.TeacherSection.TeacherMainMenu", nextStarted(teacher).getComponent().getClassName());
        prefs.edit().putBoolean("teacher_account_teacher_account_session", false)
                .putBoolean("student_account_student_account_session", true).commit();
        MainActivity student = start(MainActivity.class);
        assertEquals("com.mivitra.StudentSection.StudentMainMenu", nextStarted(student).getComponent().getClassName());
    }

    @Test
    public void startUpChecksKeepThePlanAndCatchADuplicateLogin() throws Exception {
        // Equal counters mean only the subscription dialog appears on this start.
        startBackend();
        prefs.edit().putString("user_login_counter", "3").putString("user_login_counter_check", "3").commit();
        MainMenu menu = start(MainMenu.class);
        assertEquals("Subscription : Premium", title(dialog()));
        // Gives the background subscription check time to finish before the stored plan is read.
        Thread.sleep(1500);
        // check_subscription refuses, and the plan that was written stays as it was
        assertEquals("2999-12-31", prefs.getString("user_plan_end_date", ""));
        // The alert flag is cleared once the dialog has shown.
        assertFalse(prefs.getBoolean("my_account_sessionalert_1", true));

        // Making the check counter differ from the login counter makes the next start show the
        // duplicate alert.
        prefs.edit().putString("user_login_counter_check", "4").commit();
        start(MainMenu.class);
        assertEquals("Login Duplicate Alert", title(dialog()));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheSignIn() {
        MainMenu menu = mainMenu();
        menu.logoutButton();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("my_account_session", true));
        Intent intent = nextStarted(menu);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Masks the flags, so other flags may also be set; the new task must clear the back stack
        // so Back cannot return to the menu.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void exitWritesTheLocalBackup() throws Exception {
        MainMenu menu = mainMenu();
        menu.onBackPressed();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
        File backup = new File(GetPath.MainDir(ctx) + "/TCMS/Backup/LocalBackup/TCMS_BACKUP-3.db");
        // The backup is written off the main thread, so the file is polled for up to 50 × 100 ms =
        // 5 s; if it never appears, length() returns 0 and the assertion fails.
        for (int i = 0; i < 50 && !backup.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(backup.length() > 0);
    }

    @Test
    public void dashboardShowsCountsIncomeAndSlider() {
        // Rows are inserted before mainMenu so HomeFragment counts them when it is created.
        SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
        ContentValues batch = new ContentValues();
        batch.put("batch_name", "Morning");
        batch.put("batch_status", "ACTIVE");
        db.insert("batch_details", null, batch);
        ContentValues income = new ContentValues();
        income.put("income_name", "Donation");
        income.put("income_amount", "1500");
        income.put("income_date", today());
        db.insert("income_details", null, income);
        // The second colon-separated field, 2, must arrive in slider2Count, while the first, 0,
        // stays in slider1Count.
        prefs.edit().putString("user_slider_code", "0:2:0:0:0").commit();
        MainMenu menu = mainMenu();
        HomeFragment home = (HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("1", home.batchActiveView.getText().toString());
        assertEquals("0", home.studentsActiveView.getText().toString());
        // The single income row of 1500 dated today is the first chart entry.
        assertEquals(1500f, home.incomeChart.getData().getDataSet().getEntries().get(0).getY(), 0.01);
        assertEquals(2, home.slider2Count);
        assertEquals(0, home.slider1Count);
    }

    @Test
    public void replacingASliderImageUploadsItAndStoresTheNewCode() throws Exception {
        startBackend();
        SliderActivity slider = start(SliderActivity.class);
        File picture = new File(ctx.getCacheDir(), "pick.png");
        // Writes a few bytes as the picked image so the upload has a real file to read.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        slider.Slider2(null);
        // The crop result is delivered directly; after the upload the second slot of the stored
        // code reads 1 and the others read 0.
        slider.onActivityResult(203, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertEquals("0:1:0:0:0", prefs.getString("user_slider_code", ""));
    }

    @Test
    public void bellCountsTodaysBirthdaysAndTasksAndListsThem() {
        SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
        ContentValues student = new ContentValues();
        student.put("student_name", "Ravi");
        // Year 2010 with today's month and day makes the student's birthday fall on today.
        student.put("student_dob", "2010" + today().substring(4));
        student.put("student_status", "ACTIVE");
        db.insert("student_profile", null, student);
        ContentValues task = new ContentValues();
        task.put("to_do_name", "Call parents");
        task.put("to_do_date", today());
        db.insert("to_do_task", null, task);
        MainMenu menu = mainMenu();
        TextView badge = menu.findViewById(R.id.notify_badge);
        // The badge shows one birthday plus one task, which makes 2.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        shadowOf(menu).clickMenuItem(R.id.action_notify);
        Intent bell = nextStarted(menu);
        assertEquals(NotificationActivity.class.getName(), bell.getComponent().getClassName());
        // The notification list is built from the bell's own intent, birthdays first and then
        // tasks.
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, bell).setup().get();
        assertEquals(2, notifications.lines.size());
        assertTrue(notifications.lines.get(0).contains("Ravi"));
        assertTrue(notifications.lines.get(1).contains("Call parents"));
    }

    @Test
    public void settingsSaveWhatTheAppReads() {
        Settings settings = start(Settings.class);
        ((Spinner) settings.findViewById(R.id.dateFormatSP)).setSelection(1);
        for (int id : SMS_SWITCHES) {
            ((Switch) settings.findViewById(id)).setChecked(true);
        }
        fill(settings, R.id.birthdaySmsET, "Happy birthday [STUDENT_NAME]");
        fill(settings, R.id.webPasswordET, "4321");
        settings.saveButton(null);
        assertEquals("dd-MM-yyyy", prefs.getString("date_format", ""));
        for (String key : SMS_KEYS) {
            assertTrue(key, prefs.getBoolean(key, false));
        }
        assertEquals("Happy birthday [STUDENT_NAME]", prefs.getString("birthday_sms", ""));
        // The web password goes to the default shared preferences, not to prefs.
        assertEquals("4321", android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_password", ""));
        settings.installmentPresets(null);
        assertEquals(InstallmentsPresetList.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.idCardSettings(null);
        assertEquals(StudentIDSettings.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    // X1: a blank template leaves the key unset, so the senders' built-in text stays in force; the
    // country sets what the plans list and the phone-number hint read.
    @Test
    public void settingsBlankTemplateKeepsDefaultAndCountryIsStored() {
        // A stored template proves that saving a blank one removes the key instead of leaving the
        // old text.
        prefs.edit().putString("birthday_sms", "Old wishes").commit();
        Settings settings = start(Settings.class);
        // A single space counts as blank.
        fill(settings, R.id.birthdaySmsET, " ");
        ((Spinner) settings.findViewById(R.id.countrySP)).setSelection(6);
        settings.saveButton(null);
        assertFalse(prefs.contains("birthday_sms"));
        assertFalse(prefs.contains("exam_data_sms"));
        assertEquals("United States|US|+1|USD", prefs.getString("country_name", "") + "|" + prefs.getString("country_code", "")
                + "|" + prefs.getString("country_calling_code", "") + "|" + prefs.getString("country_currency", ""));
    }

    @Test
    public void infoPagesAndStoreLinks() {
        assertTrue(((TextView) start(AboutApp.class).findViewById(R.id.infoTextView)).getText().toString().contains("1.4.86"));
        ReferralCodeActivity referral = start(ReferralCodeActivity.class);
        // The referral button opens a chooser; the wrapped share intent in EXTRA_INTENT carries
        // text with the academy code.
        referral.findViewById(R.id.infoButton).performClick();
        Intent chooser = nextStarted(referral);
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("T1001"));
        assertTrue(((TextView) start(HelpActivity.class).findViewById(R.id.infoTextView)).length() > 0);
        assertTrue(((TextView) start(Covid19Activity.class).findViewById(R.id.infoTextView)).length() > 0);
        MainMenu menu = mainMenu();
        menu.WhatsPromo(null);
        assertEquals(Intent.ACTION_VIEW, nextStarted(menu).getAction());
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_send));
        assertTrue(nextStarted(menu).getDataString().startsWith("market://"));
    }

    // S4: tapping the academy code in the drawer header shares the academy QR card
    @Test
    public void drawerHeaderCodeSharesTheQrCard() {
        MainMenu menu = mainMenu();
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.academyIDTV).performClick();
        // AccountTest.shared reads the share intent the header tap produced, which must name the
        // academy code.
        assertTrue(AccountTest.shared(menu).getStringExtra(Intent.EXTRA_TEXT).contains("Academy Code : T1001"));
    }

    @Test
    public void everyDashboardButtonReachesItsScreen() throws Exception {
        MainMenu menu = mainMenu();
        // Each failure message names the handler, so a broken row is identified by its first
        // entry.
        for (String[][] group : new String[][][]{GATED, OPEN}) {
            for (String[] button : group) {
                click(menu, button[0]);
                Intent next = nextStarted(menu);
                assertNotNull(button[0], next);
                assertEquals(button[0], button[1], next.getComponent().getClassName());
            }
        }
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        for (Object[] item : DRAWER) {
            menu.onNavigationItemSelected(drawer.getMenu().findItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), nextStarted(menu).getComponent().getClassName());
        }
        // My account swaps the fragment in place instead of starting an activity, so idle must run
        // before the container is read.
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.my_account));
        idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof com.mivitra.UserAccount.UserAccount);
    }

    @Test
    public void withoutAPlanInForceEveryGatedButtonShowsTheSubscriptionAlert() throws Exception {
        // Covers both ways a plan is out of force: putString with null removes the end date, and a
        // plan ending today also counts as expired.
        for (String end : new String[]{null, today()}) {
            prefs.edit().putString("user_plan_end_date", end).commit();
            MainMenu menu = mainMenu();
            for (String[] button : GATED) {
                click(menu, button[0]);
                // A gated button starts nothing and shows the expired alert instead.
                assertNull(button[0], nextStarted(menu));
                assertEquals(button[0], "Subscription Expired", title(dialog()));
                // Dismissing before the next click makes dialog() return the new alert rather than
                // the old one.
                dialog().dismiss();
            }
            NavigationView drawer = menu.findViewById(R.id.nav_view);
            // The web server drawer item is gated like the dashboard buttons.
            menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.webview));
            assertNull(nextStarted(menu));
            assertEquals("Subscription Expired", title(dialog()));
        }
    }

    @Test
    public void withNoPlanNameHomeworkShowsThePremiumAlert() throws Exception {
        // With no plan name, homework shows the premium alert instead of its screen, even though
        // the end date keeps the state TestBase set.
        prefs.edit().remove("user_plan_name").commit();
        MainMenu menu = mainMenu();
        click(menu, "onHomework");
        assertNull(nextStarted(menu));
        assertEquals("Premium Features", title(dialog()));
    }
}
