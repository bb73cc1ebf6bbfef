/*
 * Runs the student screens from the screen that starts each flow: admission, lists and search,
 * profile, families, birthdays, QR lookup, broadcasts, PDF reports and ID cards. Rows are seeded
 * with raw SQLite inserts through DatabaseHelper and read back with row(), which flattens a query
 * into one string. Child activities are built from the intents their parents started, and their
 * results are handed back by calling onActivityResult. Helpers register a chat link handler and
 * the SMS companion package, so outgoing intents and broadcasts can be checked, and PDF checks
 * require a non-empty file plus a started VIEW intent.
 */
package com.mivitra.student_management;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.data.BarEntry;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mivitra.TestBase;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.talenteducation.R;
import com.mivitra.talenteducation.SignatureActivity;
import com.mivitra.talenteducation.StudentIDSettings;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C9, P1, R1-R3, R5, R12, R16 and X3, each from the screen that starts it. */
public class StudentsTest extends TestBase {

    /**
     * Runs before every test: it grants the storage, media and camera permissions the screens
     * check, empties FileProvider's path cache and writes a small JPEG logo.
     */
    @Before
    public void storageGrantedAndLogoSaved() throws Exception {
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // FileProvider keeps the roots of the first test's folders; the PDF headers load the logo.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        file("TCMS/Academy").mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file("TCMS/Academy/academy.jpg"));
    }

    /**
     * Inserts one row from alternating column and value arguments, so ("a","1","b","2") sets a=1
     * and b=2; a trailing key with no value is skipped by the i + 1 < length test. Returns the row
     * id, which SQLiteDatabase.insert gives as -1 on failure.
     */
    private long insert(String table, String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i + 1 < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
        long id = db.insert(table, null, v);
        db.close();
        return id;
    }

    private String batch(String name) {
        // Batch ids come back as text; in a fresh database the first batch is 1, which a later
        // test passes as a literal batch id.
        return "" + insert("batch_details", "batch_name", name, "batch_time", "10:00", "batch_status", "ACTIVE");
    }

    /**
     * Every student gets the same address, class, school, roll number, start date and Monthly fee
     * of 500; only the arguments differ between rows.
     */
    private String student(String name, String guardian, String mobile, String batchId, String batchName,
                           String gender, String status, String dob) {
        return "" + insert("student_profile", "student_name", name, "student_guardian_name", guardian,
                "student_mobile", mobile, "student_address", "1 Lane", "student_batch_id", batchId,
                "student_batch_name", batchName, "student_gender", gender, "student_status", status, "student_dob", dob,
                "student_class_subject", "Maths", "student_school_college", "City School", "student_roll_number", "7",
                "student_start_date", "2020-01-01", "student_fees", "500", "student_fees_type", "Monthly");
    }

    /**
     * Records one January fee with the given amount and discount; the profile and family totals
     * subtract the discount, so 1000 less 100 gives 900.0.
     */
    private void fee(String studentId, String amount, String discount) {
        insert("fees_register", "student_id", studentId, "student_name", "Asha", "batch_name", "Morning", "amount", amount,
                "discount", discount, "fees_from_date", "2024-01-01", "fees_to_date", "2024-01-31", "payment_mode", "Cash",
                "remarks", "-", "added_datetime", MyFunctions.getDateTime());
    }

    /**
     * Flattens a query result into one string: columns are joined by | and rows by ;, with no
     * leading separator, so rows (a,b) and (c,d) give a|b;c|d, and no rows give an empty string. A
     * NULL column appears as the text null.
     */
    private String row(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? (out.length() == 0 ? "" : ";") : "|").append(c.getString(i));
        }
        c.close();
        db.close();
        return out.toString();
    }

    private static List<String> names(ArrayList<StudentList2Model> list) {
        List<String> out = new ArrayList<>();
        for (StudentList2Model m : list) out.add(m.getStudentName());
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return a;
    }

    /**
     * Selection callbacks are posted, so the main looper is advanced 100 ms to deliver them before
     * the list is read.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Types into the list's SearchView; the filter runs on its own thread. */
    private static void search(SearchView view, String text) throws Exception {
        view.setQuery(text, false);
        // Twenty rounds of a 25 ms sleep plus idle give the worker thread about half a second, and
        // each idle delivers any results it posted back to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Picks an item of the list dialog now shown, accepting either the AndroidX or the framework
     * AlertDialog, since screens use both.
     */
    private static void option(int option) {
        Dialog d = dialog();
        ListView items = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        shadowOf(items).performItemClick(option);
        idle();
    }

    /**
     * Clicks a list row, runs pending work so its options dialog appears, then picks the option.
     */
    private static void tap(ListView list, int row, int option) {
        shadowOf(list).performItemClick(row);
        idle();
        option(option);
    }

    /**
     * Registers a chat activity that answers VIEW intents with an https scheme, so link intents to
     * the chat service resolve to an installed handler.
     */
    private void whatsAppInstalled() throws Exception {
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    /**
     * Installs a package under the SMS companion's name, so the screens find it and send SMS as
     * broadcasts carrying number and message extras.
     */
    private void smsCompanionInstalled() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.mivitra.tcmssms";
        shadowOf(ctx.getPackageManager()).installPackage(p);
    }

    private File file(String path) {
        return new File(GetPath.MainDir(ctx), path);
    }

    /**
     * Runs pending work so the export finishes, then requires a started VIEW intent of type
     * application/pdf and a non-empty file at the given path.
     */
    private void assertPdfOpened(Activity shown, String path) {
        idle();
        Intent view = nextStarted(shown);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(file(path).length() > 0);
    }

    /**
     * Link data is URL-encoded, so it is decoded before message text with spaces or symbols is
     * searched.
     */
    private static String decoded(Intent i) throws Exception {
        return URLDecoder.decode(i.getData().toString(), "UTF-8");
    }

    @Test
    public void c1_admitsStudentWithBatchFeesAndPhoto() throws Exception {
        String b = batch("Morning");
        StudentMain main = start(StudentMain.class);
        main.addStudent(null);
        AddStudentDetail a = open(AddStudentDetail.class, nextStarted(main));
        a.nameET.setText("Asha");
        a.guardianET.setText("Ravi");
        a.mobileET.setText("+91 98765 00001");
        a.dobET.performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from 0, so 4 is May, and the field stores 2012-05-09.
        picker.updateDate(2012, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Gender position 1 is saved as Female.
        a.genderSP.setSelection(1);
        a.feesET.setText("500");
        // takePicture launches the cropper with its request code; the test then feeds the crop
        // result into onActivityResult with an 8 by 8 JPEG.
        a.takePicture(null);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(a).getNextStartedActivityForResult().requestCode);
        File crop = new File(ctx.getCacheDir(), "crop.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", crop);
        a.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(crop)));
        a.saveButton(null);

        // The only row has id 1; the mobile typed with spaces is stored without them, and the save
        // fills in today's start date and ACTIVE status.
        assertEquals("1|Asha|Ravi|2012-05-09|Female|+919876500001|" + b + "|Morning|Monthly|500|" + MyFunctions.getDate() + "|ACTIVE",
                row("SELECT student_id,student_name,student_guardian_name,student_dob,student_gender,student_mobile,student_batch_id,"
                        + "student_batch_name,student_fees_type,student_fees,student_start_date,student_status FROM student_profile"));
        // The cropped photo is stored under Students Pics, named after the new student id.
        assertTrue(file("TCMS/Students Pics/1.jpg").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void c1_newAdmissionFromFamilyIsPrefilledAndNeedsAName() {
        String b = batch("Morning");
        student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", "2012-05-09");
        StudentMain main = start(StudentMain.class);
        main.familyGroupList(null);
        FamilyGroupsList families = open(FamilyGroupsList.class, nextStarted(main));
        // Option 0 of a family row starts a new admission for that family.
        tap((ListView) families.findViewById(R.id.familyListview), 0, 0);
        AddStudentDetail a = open(AddStudentDetail.class, nextStarted(families));
        // Guardian, mobile and address are copied from the family, while the name is left empty.
        assertEquals("Ravi|+9111|1 Lane", a.guardianET.getText() + "|" + a.mobileET.getText() + "|" + a.addressET.getText());

        // Saving without a name sets the error and inserts nothing, so the count stays 1.
        a.saveButton(null);
        assertEquals("Please enter student name", a.nameET.getError().toString());
        assertEquals("1", row("SELECT COUNT(*) FROM student_profile"));

        a.nameET.setText("Kiran");
        a.saveButton(null);
        // Request code 10 is passed directly; after the reload, the family's admission count
        // includes both students.
        families.onActivityResult(10, shadowOf(a).getResultCode(), null);
        idle();
        assertEquals("2", families.familyListViewAdapter.items.get(0).getAdmission());
    }

    // P12: registration_sms_enable sends one SMS through the gateway when a student is saved.
    @Test
    public void c1_registrationSmsThroughTheGateway() throws Exception {
        startBackend();
        prefs.edit().putBoolean("registration_sms_enable", true).putString("user_sms_balance", "5").commit();
        batch("Morning");
        AddStudentDetail a = start(AddStudentDetail.class);
        a.nameET.setText("Asha");
        a.guardianET.setText("Ravi");
        // The number is saved without a plus sign; the gateway charges one SMS, taking the balance
        // from 5 to 4.
        a.mobileET.setText("919800000001");
        a.saveButton(null);
        idle();
        assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("4", prefs.getString("user_sms_balance", ""));
    }

    @Test
    public void c2_listsFilterByStatusBatchAndSearch() throws Exception {
        String m = batch("Morning"), e = batch("Evening");
        student("Asha", "Ravi", "+9111", m, "Morning", "Female", "ACTIVE", "2012-05-09");
        student("Bala", "Mohan", "+9122", e, "Evening", "Male", "ACTIVE", "2011-03-01");
        student("Chitra", "Ravi", "+9111", m, "Morning", "Other", "INACTIVE", "2013-07-07");
        StudentMain main = start(StudentMain.class);
        main.activeStudents(null);
        StudentList active = open(StudentList.class, nextStarted(main));
        // The active list leaves out the third student, whose status is INACTIVE.
        assertEquals(Arrays.asList("Asha", "Bala"), names(active.adapter.bookAppData));

        // Spinner position 0 shows all batches, so position 2 is the second batch inserted,
        // Evening, which has one student.
        select(active.batchSpinner, 2);
        assertEquals(Arrays.asList("Bala"), names(active.adapter.bookAppData));
        select(active.batchSpinner, 0);
        Toolbar toolbar = active.findViewById(R.id.toolbar);
        // The lowercase query ash matches the name starting with Ash, so search ignores case.
        search((SearchView) toolbar.getMenu().findItem(R.id.search_patient).getActionView(), "ash");
        assertEquals(Arrays.asList("Asha"), names(active.adapter.bookAppData));

        main.inactiveStudents(null);
        StudentList inactive = open(StudentList.class, nextStarted(main));
        assertEquals(Arrays.asList("Chitra"), names(inactive.adapter.bookAppData));
    }

    @Test
    public void c3_genderSummaryOfTheShownList() {
        String m = batch("Morning");
        student("Asha", "Ravi", "+9111", m, "Morning", "Female", "ACTIVE", "2012-05-09");
        student("Bala", "Mohan", "+9122", m, "Morning", "Male", "ACTIVE", "2011-03-01");
        student("Dev", "Mohan", "+9122", m, "Morning", "Male", "ACTIVE", "2011-03-01");
        StudentList list = start(StudentList.class, "STUDENT_STATUS", "ACTIVE");
        shadowOf(list).clickMenuItem(R.id.action_student_list_info);
        Dialog d = dialog();
        // The counts come from the three seeded rows: two Male, one Female, none Other, three in
        // total.
        assertEquals("2|1|0|3", ((TextView) d.findViewById(R.id.maleStudentsTV)).getText() + "|"
                + ((TextView) d.findViewById(R.id.femaleStudentsTV)).getText() + "|"
                + ((TextView) d.findViewById(R.id.otherStudentsTV)).getText() + "|"
                + ((TextView) d.findViewById(R.id.totalStudentsTV)).getText());
    }

    /**
     * Seeds one student with a 1000 fee less a 100 discount, one exam of 18 out of 20, three
     * attendance marks of which two are Present, and ratings of 16 and 12 in January and February.
     * It then opens that student's profile by tapping the first row of the active list.
     */
    private StudentProfile profileOfAsha() {
        String b = batch("Morning");
        String id = student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", "2012-05-09");
        fee(id, "1000", "100");
        insert("exam_register", "student_id", id, "exam_topic", "Algebra", "exam_marks", "18", "exam_max_marks", "20",
                "exam_date", "2024-02-01", "exam_remarks", "good");
        for (String s : new String[]{"Present", "Present", "Absent"}) {
            insert("attendance_register", "student_id", id, "batch_id", b, "status", s, "date", "2024-01-02");
        }
        insert("performance_register", "student_id", id, "total_rating", "16", "date", "2024-01-10");
        insert("performance_register", "student_id", id, "total_rating", "12", "date", "2024-02-10");
        StudentList list = start(StudentList.class, "STUDENT_STATUS", "ACTIVE");
        shadowOf((ListView) list.findViewById(R.id.studentsListview)).performItemClick(0);
        Intent i = nextStarted(list);
        assertEquals(id + "|Asha", i.getStringExtra("STUDENT_ID") + "|" + i.getStringExtra("STUDENT_NAME"));
        return open(StudentProfile.class, i);
    }

    @Test
    public void c4_profileShowsDetailsFeesExamsAttendanceAndRatingChart() {
        StudentProfile p = profileOfAsha();
        assertTrue(text(p, R.id.studentDetailsTV).contains("Guardian : Ravi"));
        assertTrue(text(p, R.id.attendanceTV).contains("Present : 2"));
        assertTrue(text(p, R.id.feesHistoryTV).contains("Total Paid : 900.0"));
        assertTrue(text(p, R.id.examsTV).contains("Algebra : 18 / 20"));
        StudentPerformanceFragment f = (StudentPerformanceFragment) p.getSupportFragmentManager().findFragmentById(R.id.performanceContainer);
        List<BarEntry> bars = f.chart.getData().getDataSet().getEntries();
        // The expected heights equal total_rating over four: 16 gives 4.0 at x 0 for January, and
        // 12 gives 3.0 at x 1 for February.
        assertEquals("0.0:4.0 1.0:3.0", bars.get(0).getX() + ":" + bars.get(0).getY() + " " + bars.get(1).getX() + ":" + bars.get(1).getY());
        assertEquals(Arrays.asList("Jan", "Feb"), f.monthLabels);
    }

    @Test
    public void c4_ratingChartUnderACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Inserted before profileOfAsha creates the student, this relies on that student
            // getting id 1 in the fresh database; the March rating becomes the third bar.
            insert("performance_register", "student_id", "1", "total_rating", "15", "date", "2024-03-10");
            StudentProfile p = profileOfAsha();
            StudentPerformanceFragment f = (StudentPerformanceFragment) p.getSupportFragmentManager().findFragmentById(R.id.performanceContainer);
            // 15 over four is 3.75, and the bar is expected at 3.8, one decimal; under the German
            // locale decimal text uses a comma, and the value must still come through as 3.8.
            assertEquals(3.8f, f.chart.getData().getDataSet().getEntries().get(2).getY(), 0f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void c4_profileEditsTheStudentInactiveThenDeletesItWithThePhoto() throws Exception {
        StudentProfile p = profileOfAsha();
        file("TCMS/Students Pics").mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file("TCMS/Students Pics/1.jpg"));
        // Menu item 7 opens the edit screen for this student, and dobET keeps the stored date as
        // its tag.
        shadowOf(p).clickMenuItem(7);
        AddStudentDetail a = open(AddStudentDetail.class, nextStarted(p));
        assertEquals("Asha|+9111|2012-05-09", a.nameET.getText() + "|" + a.mobileET.getText() + "|" + a.dobET.getTag());
        a.nameET.setText("Asha K");
        // Status position 1 is INACTIVE; a COUNT(*) of 1 shows the save updated the row instead of
        // adding one.
        select(a.statusSP, 1);
        a.saveButton(null);
        assertEquals("Asha K|Ravi|Female|1|INACTIVE|1", row("SELECT student_name,student_guardian_name,student_gender,"
                + "student_batch_id,student_status,COUNT(*) FROM student_profile"));
        // The profile reloads its details only when the edit result is delivered.
        p.onActivityResult(p.EDIT_REQUEST_CODE, shadowOf(a).getResultCode(), null);
        assertTrue(text(p, R.id.studentDetailsTV).contains("Status : INACTIVE"));

        // Menu item 8 asks for confirmation; the positive button deletes the row and the photo and
        // finishes the profile.
        shadowOf(p).clickMenuItem(8);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", row("SELECT COUNT(*) FROM student_profile"));
        assertTrue(!file("TCMS/Students Pics/1.jpg").exists() && p.isFinishing());
    }

    @Test
    public void r12_profileExportsTheStudentsExams() throws Exception {
        StudentProfile p = profileOfAsha();
        // Menu item 2 exports this student's exams to Exams.pdf under Earning Reports.
        shadowOf(p).clickMenuItem(2);
        assertPdfOpened(p, "TCMS/Reports/Earning Reports/Exams.pdf");
    }

    @Test
    public void p10_profileSendsTheRatingsByWhatsApp() throws Exception {
        StudentProfile p = profileOfAsha();
        whatsAppInstalled();
        // Menu item 6 sends the performance history as a chat link; the final result adds the two
        // monthly totals out of 20 each, 16 + 12 = 28 out of 40.
        shadowOf(p).clickMenuItem(6);
        Intent chat = nextStarted(p);
        assertTrue(chat.getDataString().contains("phone=+9111&"));
        assertTrue(decoded(chat).contains("*Performance History*"));
        assertTrue(decoded(chat).contains("Final Result : 28.0/40"));
    }

    /**
     * Builds two families: one guardian and mobile shared by two students, one of whom paid the
     * 1000 fee less 100, and a second guardian with one student.
     */
    private FamilyGroupsList families() {
        String b = batch("Morning");
        fee(student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", "2012-05-09"), "1000", "100");
        student("Kiran", "Ravi", "+9111", b, "Morning", "Male", "ACTIVE", "2014-05-09");
        student("Bala", "Mohan", "+9122", b, "Morning", "Male", "ACTIVE", "2011-03-01");
        StudentMain main = start(StudentMain.class);
        main.familyGroupList(null);
        return open(FamilyGroupsList.class, nextStarted(main));
    }

    @Test
    public void c5_familyGroupsWithSearch() throws Exception {
        FamilyGroupsList f = families();
        // Students sharing a guardian and mobile form one family, so three students give two
        // families, the first with two admissions.
        assertEquals("Families : 2", f.getTitle().toString());
        assertEquals("Ravi|+9111|1 Lane|2", f.families.get(0).getParentName() + "|" + f.families.get(0).getMobile() + "|"
                + f.families.get(0).getAddress() + "|" + f.families.get(0).getAdmission());
        f.familyListViewAdapter.getFilter().filter("moh");
        // The filter runs on a worker thread, so the test waits 300 ms before idling; the query
        // moh leaves only the second family.
        Thread.sleep(300);
        idle();
        assertEquals(1, f.familyListViewAdapter.getCount());
    }

    @Test
    public void c6_studentsOfOneFamily() {
        FamilyGroupsList f = families();
        // Option 1 lists the students of the tapped family, the two who share its guardian.
        tap((ListView) f.findViewById(R.id.familyListview), 0, 1);
        FamilyStudentList s = open(FamilyStudentList.class, nextStarted(f));
        assertEquals(Arrays.asList("Asha", "Kiran"), names(s.studentAdapter.bookAppData));
    }

    @Test
    public void c7_r3_familyFeeCollectionWithPdf() throws Exception {
        FamilyGroupsList f = families();
        // Option 2 opens the family fee report; its total is the one fee paid, 1000 less 100 =
        // 900.0.
        tap((ListView) f.findViewById(R.id.familyListview), 0, 2);
        FamilyEarningReport r = open(FamilyEarningReport.class, nextStarted(f));
        assertEquals("900.0", text(r, R.id.totalAmountTV));
        assertEquals(1, r.earningList.size());
        shadowOf(r).clickMenuItem(R.id.action_export_pdf);
        assertPdfOpened(r, "TCMS/Reports/Earning Reports/Earning.pdf");
        // The share action starts a chooser whose inner intent carries the report subject and the
        // exported file as a stream.
        shadowOf(r).clickMenuItem(R.id.action_share);
        Intent share = nextStarted(r).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fee Collection Report", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void r2_familiesPdf() {
        FamilyGroupsList f = families();
        // The families menu item writes FamilyReport.pdf and opens it.
        shadowOf(f).clickMenuItem(R.id.action_family_pdf);
        assertPdfOpened(f, "TCMS/Reports/Earning Reports/FamilyReport.pdf");
    }

    @Test
    public void c2_c5_reloadsChangeTheShownRowsOnlyOnTheUiThread() {
        FamilyGroupsList f = families();
        StudentList list = start(StudentList.class, "STUDENT_STATUS", "ACTIVE");
        // The new student has a guardian and mobile not seen before, so it adds a family as well
        // as a list row; batch id 1 is the batch families() created.
        student("Dev", "Kumar", "+9133", "1", "Morning", "Male", "ACTIVE", "2011-03-01");
        FamilyGroupsList.LoadData familyRows = f.new LoadData();
        StudentList.LoadData studentRows = list.new LoadData();
        // doInBackground only reads the new rows: the counts stay at 2 families and 3 students
        // until onPostExecute, on the UI thread, applies them, giving 3 and 4.
        familyRows.doInBackground();
        studentRows.doInBackground();
        assertEquals(2, f.familyListViewAdapter.getCount());
        assertEquals(3, list.adapter.getCount());
        familyRows.onPostExecute(true);
        studentRows.onPostExecute(true);
        assertEquals(3, f.familyListViewAdapter.getCount());
        assertEquals(4, list.adapter.getCount());
    }

    @Test
    public void c1_studentOptionsAskStorageAndCameraInOneRequest() {
        // With media and camera denied, opening the main screen must ask for both in a single
        // permission request.
        shadowOf((Application) ctx).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        StudentMain main = start(StudentMain.class);
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)));
    }

    @Test
    public void c8_todaysBirthdaysWithWishes() throws Exception {
        String b = batch("Morning");
        // Only the first date of birth falls on today's month and day; the second falls two days
        // later.
        student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", LocalDate.now().withYear(2012).toString());
        student("Bala", "Mohan", "+9122", b, "Morning", "Male", "ACTIVE", LocalDate.now().plusDays(2).withYear(2011).toString());
        StudentMain main = start(StudentMain.class);
        main.todayBirthdya(null);
        StudentBirthDayList list = open(StudentBirthDayList.class, nextStarted(main));
        assertEquals("Today's Birthdays : 1", list.getTitle().toString());

        whatsAppInstalled();
        // Option 0 sends the wish through a chat link to the student's mobile.
        tap(list.listView, 0, 0);
        Intent chat = nextStarted(list);
        assertTrue(chat.getDataString().contains("phone=+9111&"));
        assertTrue(decoded(chat).contains("Dear Asha on your special day"));

        smsCompanionInstalled();
        // Option 1, with the SMS companion present, sends a broadcast whose number and message
        // extras carry the wish, signed with the academy name.
        tap(list.listView, 0, 1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent sms = sent.get(sent.size() - 1);
        assertEquals("+9111", sms.getStringExtra("number"));
        assertTrue(sms.getStringExtra("message").contains("From : Test Academy"));
    }

    // P12: with birthday_sms_enable the SMS choice sends the birthday_sms text through the gateway.
    @Test
    public void c8_birthdayWishesThroughTheGateway() throws Exception {
        startBackend();
        prefs.edit().putBoolean("birthday_sms_enable", true).putString("user_sms_balance", "5").commit();
        student("Asha", "Ravi", "919800000001", batch("Morning"), "Morning", "Female", "ACTIVE", LocalDate.now().withYear(2012).toString());
        smsCompanionInstalled();
        StudentBirthDayList list = start(StudentBirthDayList.class);
        // With gateway sending on, the SMS option charges one SMS, taking the balance from 5 to 4,
        // and sends no broadcast to the companion even though it is installed.
        tap(list.listView, 0, 1);
        assertEquals("Recorded 1 message(s); nothing was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("4", prefs.getString("user_sms_balance", ""));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void c9_qrLookUpOpensTheProfile() {
        String id = student("Asha", "Ravi", "+9111", batch("Morning"), "Morning", "Female", "ACTIVE", "2012-05-09");
        QRScannerSearch q = start(QRScannerSearch.class);
        q.studentRadio.setChecked(true);
        // With the student radio chosen, scanned text that matches no student id starts nothing; a
        // matching id opens that profile and finishes the scanner.
        q.handleResult(new Result("99", null, null, BarcodeFormat.QR_CODE));
        assertNull(nextStarted(q));
        q.handleResult(new Result(id, null, null, BarcodeFormat.QR_CODE));
        Intent i = nextStarted(q);
        assertEquals(StudentProfile.class.getName() + "|" + id + "|Asha",
                i.getComponent().getClassName() + "|" + i.getStringExtra("STUDENT_ID") + "|" + i.getStringExtra("STUDENT_NAME"));
        assertTrue(q.isFinishing());
    }

    @Test
    public void p1_broadcastToTheShownStudents() throws Exception {
        String b = batch("Morning");
        student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", "2012-05-09");
        student("Bala", "Mohan", "+9122", b, "Morning", "Male", "ACTIVE", "2011-03-01");
        StudentList list = start(StudentList.class, "STUDENT_STATUS", "ACTIVE");
        list.findViewById(R.id.fab).performClick();
        Intent started = nextStarted(list);
        ActivityController<StudentBroadcastSmsSend> c = Robolectric.buildActivity(StudentBroadcastSmsSend.class, started).setup();
        StudentBroadcastSmsSend s = c.get();
        // The placeholders [STUDENT_NAME] and [BATCH_NAME] are filled for each recipient, so the
        // first message carries the first student's name and batch.
        s.messageEditText.setText("Hello [STUDENT_NAME] of [BATCH_NAME]");
        s.selectAllCheckBox.performClick();
        whatsAppInstalled();
        s.sendSmsButton(null);
        // Option 0 sends chat links one student at a time: the first starts at once, and the next
        // starts only when the screen resumes after the chat.
        option(0);
        Intent first = nextStarted(s);
        assertTrue(first.getDataString().contains("phone=+9111&") && decoded(first).contains("Hello Asha of Morning"));
        c.pause().resume();
        idle();
        assertTrue(nextStarted(s).getDataString().contains("phone=+9122&"));

        smsCompanionInstalled();
        s.sendSmsButton(null);
        // Option 1 sends through the SMS companion; the last broadcast is for the second student
        // and carries the filled message.
        option(1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("+9122|Hello Bala of Morning", sent.get(sent.size() - 1).getStringExtra("number") + "|"
                + sent.get(sent.size() - 1).getStringExtra("message"));
    }

    @Test
    public void r1_studentListPdf() {
        student("Asha", "Ravi", "+9111", batch("Morning"), "Morning", "Female", "ACTIVE", "2012-05-09");
        StudentList list = start(StudentList.class, "STUDENT_STATUS", "ACTIVE");
        // Exports the shown list to StudentsData.pdf.
        shadowOf(list).clickMenuItem(R.id.export_pdf_menu);
        assertPdfOpened(list, "TCMS/Reports/Earning Reports/StudentsData.pdf");
    }

    @Test
    public void r5_registrationFormsOfTickedStudents() throws Exception {
        String b = batch("Morning");
        student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", "2012-05-09");
        student("Bala", "Mohan", "+9122", b, "Morning", "Male", "ACTIVE", "2011-03-01");
        StudentMain main = start(StudentMain.class);
        main.registrationForm(null);
        StudentRegistrationsFormGenerate r = open(StudentRegistrationsFormGenerate.class, nextStarted(main));
        assertEquals(2, r.studentRowsLayout.getChildCount());
        // Ticking the first row selects student id 1 alone, and the form PDF is made only for
        // ticked students.
        r.studentRowsLayout.getChildAt(0).findViewById(R.id.sendSmsCB).performClick();
        r.sendSmsButton(null);
        assertEquals(Arrays.asList("1"), r.selectedStudentIds);
        assertPdfOpened(r, "TCMS/Reports/Earning Reports/RegistrationForm.pdf");
    }

    @Test
    public void r16_idCardsFromTheThreeGenerators() {
        String b = batch("Morning");
        student("Asha", "Ravi", "+9111", b, "Morning", "Female", "ACTIVE", "2012-05-09");
        student("Bala", "Mohan", "+9122", b, "Morning", "Male", "ACTIVE", "2011-03-01");
        StudentMain main = start(StudentMain.class);
        main.studentIDCard(null);
        StudentIDCardGenerate g = open(StudentIDCardGenerate.class, nextStarted(main));
        // Ticking the second row selects id 2; card type 0 makes the PDF without a batch being
        // chosen.
        g.studentRowsLayout.getChildAt(1).findViewById(R.id.sendSmsCB).performClick();
        g.sendSmsButton(null);
        option(0);
        assertEquals(Arrays.asList("2"), g.selectedStudentIds);
        assertPdfOpened(g, "TCMS/Reports/Expense Reports/StudentsCard.pdf");

        g.sendSmsButton(null);
        // Types 1 and 2 need a batch: with none chosen, a toast asks for one and nothing starts.
        option(1);
        assertEquals("Please select a batch", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(g));
        select(g.batchSpinner, 1);
        for (int type = 1; type <= 2; type++) {
            // The old PDF is deleted first, so the length check shows each type wrote a new file.
            file("TCMS/Reports/Expense Reports/StudentsCard.pdf").delete();
            g.sendSmsButton(null);
            option(type);
            assertPdfOpened(g, "TCMS/Reports/Expense Reports/StudentsCard.pdf");
        }
        // Menu item 1 opens the ID card settings.
        shadowOf(g).clickMenuItem(1);
        assertEquals(StudentIDSettings.class.getName(), nextStarted(g).getComponent().getClassName());
    }

    @Test
    public void x3_idCardSettingsAndSignature() {
        StudentIDSettings s = start(StudentIDSettings.class);
        s.row3CheckBox.performClick();
        select(s.designSpinner, 2);
        // Unticking row 3 stores id_card_row3 as false, and the design spinner position is stored
        // as id_card_design.
        assertEquals("false|2", prefs.getBoolean("id_card_row3", true) + "|" + prefs.getInt("id_card_design", 0));
        s.AddSignature(null);
        SignatureActivity sign = open(SignatureActivity.class, nextStarted(s));
        // A down event at (10,10) and a move to (60,40) draw one stroke, so the signature path is
        // not empty.
        sign.signView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sign.signView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        assertTrue(!sign.signView.path.isEmpty());
        // Saving writes the signature to TCMS/Academy/sign.png and closes the screen.
        sign.saveButton(null);
        assertTrue(file("TCMS/Academy/sign.png").length() > 0);
        assertTrue(sign.isFinishing());
    }
}
