/*
 * Builds one student's profile from several registers and runs the export and messaging actions
 * from the options menu. onCreate reads STUDENT_ID and STUDENT_NAME from the intent, calls
 * loadData and, on first creation only, attaches StudentPerformanceFragment. loadData reads the
 * student row first, because the start date found there bounds the attendance and fee queries that
 * follow. It also fills the fees, exams and totalPaid fields, which the menu actions later reuse
 * without querying again. Editing opens AddStudentDetail for a result and reloads on RESULT_OK,
 * while deleting removes the row and photo and finishes with RESULT_OK.
 */
package com.mivitra.student_management;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.ExamsReportPDF;
import com.mivitra.PDF_Reports.FeesHistoryReportPDF;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.ExamListModel;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.PerformanceListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * One student's profile (STUDENT_ID, STUDENT_NAME): details and photo, attendance totals, fee
 * history and exams since the start date, and the monthly rating chart (StudentPerformanceFragment).
 * The menu exports the fee history and exams as PDFs or sends them, this month's attendance, or
 * the ratings since the start date, by WhatsApp; it also edits the student in the admission form
 * (with the status) and deletes the student with the photo.
 */
public class StudentProfile extends BaseActivity {

    /**
     * Menu item ids are index + 1, so cases 1 to 8 in onOptionsItemSelected follow this order;
     * inserting or reordering entries shifts every action after it.
     */
    public static final String[] ACTIONS = {"Fees History PDF", "Exams PDF", "WhatsApp Fees History",
            "WhatsApp Exams", "WhatsApp Attendance", "WhatsApp Performance",
            "Edit Student", "Delete Student"};
    /**
     * Matched in onActivityResult to tell a return from the edit form apart from other results.
     */
    public final int EDIT_REQUEST_CODE = 10;
    /**
     * batchName and startDate start empty and change only when the student row is found; startDate
     * then bounds the attendance, fee and performance queries.
     */
    public String studentId, studentName, batchName = "", startDate = "";
    /**
     * Filled by loadData and passed whole to WhatsAppMessage; exams.size() also becomes the exam
     * count in the exams PDF.
     */
    public ArrayList<FeesHistoryListModel> fees = new ArrayList<>();
    public ArrayList<ExamListModel> exams = new ArrayList<>();
    /**
     * Sum of amount minus discount over the fee rows loadData read.
     */
    public double totalPaid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        studentId = getIntent().getStringExtra("STUDENT_ID");
        studentName = getIntent().getStringExtra("STUDENT_NAME");
        setTitle(studentName);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        loadData();
        // Only on first creation: after a configuration change the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            StudentPerformanceFragment fragment = new StudentPerformanceFragment();
            Bundle args = new Bundle();
            args.putString("STUDENT_ID", studentId);
            args.putString("STUDENT_NAME", studentName);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.performanceContainer, fragment).commit();
        }
    }

    /**
     * Can run again after an edit because it resets fees, exams and totalPaid before refilling
     * them. All queries run on the main thread.
     */
    public void loadData() {
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(this);
        db.open();
        Cursor c = db.showStudentDetails(studentId);
        String details = "";
        // When no row matches, details stays empty and startDate keeps its previous value
        // (initially empty), which the later queries then receive.
        if (c.moveToFirst()) {
            studentName = c.getString(c.getColumnIndex("student_name"));
            batchName = c.getString(c.getColumnIndex("student_batch_name"));
            startDate = c.getString(c.getColumnIndex("student_start_date"));
            // Column values are shown as stored, except the two dates, which go through
            // formatDateApp; the mobile line joins both numbers with a space.
            details = "Student ID : " + studentId + "\nName : " + c.getString(c.getColumnIndex("student_name"))
                    + "\nGuardian : " + c.getString(c.getColumnIndex("student_guardian_name"))
                    + "\nDate of Birth : " + MyFunctions.formatDateApp(c.getString(c.getColumnIndex("student_dob")), this)
                    + "\nGender : " + c.getString(c.getColumnIndex("student_gender"))
                    + "\nMobile : " + c.getString(c.getColumnIndex("student_mobile")) + " " + c.getString(c.getColumnIndex("student_mobile_2"))
                    + "\nAddress : " + c.getString(c.getColumnIndex("student_address"))
                    + "\nBatch : " + batchName
                    + "\nClass / Subject : " + c.getString(c.getColumnIndex("student_class_subject"))
                    + "\nSchool / College : " + c.getString(c.getColumnIndex("student_school_college"))
                    + "\nRoll Number : " + c.getString(c.getColumnIndex("student_roll_number"))
                    + "\nFees : " + c.getString(c.getColumnIndex("student_fees")) + " (" + c.getString(c.getColumnIndex("student_fees_type")) + ")"
                    + "\nStart Date : " + MyFunctions.formatDateApp(startDate, this)
                    + "\nStatus : " + c.getString(c.getColumnIndex("student_status"));
        }
        db.close();
        ((TextView) findViewById(R.id.studentDetailsTV)).setText(details);
        // The photo lives at MainDir/TCMS/Students Pics/<id>.jpg, the same path deleteStudent
        // removes. When it is missing the layout's image stays.
        File photo = new File(GetPath.MainDir(this) + "/TCMS/Students Pics", studentId + ".jpg");
        if (photo.exists()) {
            ((ImageView) findViewById(R.id.studentPhotoIV)).setImageBitmap(BitmapFactory.decodeFile(photo.toString()));
        }

        String attendance = "Attendance since the start date";
        AttendanceRegisterDbAdapter attendanceDb = new AttendanceRegisterDbAdapter(this);
        attendanceDb.open();
        // Covers the start date through today. Each row prints its first two columns as "label :
        // value".
        c = attendanceDb.showAttendanceTotalStudent(studentId, startDate, MyFunctions.getDate());
        while (c.moveToNext()) {
            attendance += "\n" + c.getString(0) + " : " + c.getString(1);
        }
        attendanceDb.close();
        ((TextView) findViewById(R.id.attendanceTV)).setText(attendance);

        // Reset before the loop, so a reload after an edit does not double the list or the total.
        fees.clear();
        totalPaid = 0;
        String feesText = "Fees History";
        FeesRegisterDbAdapter feesDb = new FeesRegisterDbAdapter(this);
        feesDb.open();
        c = feesDb.showStudentFeesDetailsDate(studentId, startDate, MyFunctions.getDate());
        while (c.moveToNext()) {
            String from = MyFunctions.formatDateApp(c.getString(c.getColumnIndex("fees_from_date")), this);
            String to = MyFunctions.formatDateApp(c.getString(c.getColumnIndex("fees_to_date")), this);
            String amount = c.getString(c.getColumnIndex("amount"));
            String discount = c.getString(c.getColumnIndex("discount"));
            // Paid is amount minus discount: an amount of 1500 with a discount of 100 gives
            // 1400.0, shown as "1500 - 100 = 1400.0". Text that is not a number makes parseDouble
            // throw out of loadData.
            double paid = Double.parseDouble(amount) - Double.parseDouble(discount);
            String date = MyFunctions.formatDateTimeApp(c.getString(c.getColumnIndex("added_datetime")), this);
            // Status is always "PAID" here, and the paid figure is stored as its text form, such
            // as "1400.0".
            fees.add(new FeesHistoryListModel(c.getString(c.getColumnIndex("fees_id")), "PAID", from, to, amount, discount, "" + paid, date));
            feesText += "\n" + from + " To " + to + " : " + amount + " - " + discount + " = " + paid;
            totalPaid += paid;
        }
        feesDb.close();
        ((TextView) findViewById(R.id.feesHistoryTV)).setText(feesText + "\nTotal Paid : " + totalPaid);

        exams.clear();
        String examsText = "Exams";
        ExamRegisterDbAdapter examDb = new ExamRegisterDbAdapter(this);
        examDb.open();
        // fetchExamsDetails gets only the student id; no date range is passed, unlike the
        // attendance and fee queries.
        c = examDb.fetchExamsDetails(studentId);
        while (c.moveToNext()) {
            ExamListModel m = new ExamListModel(c.getString(c.getColumnIndex("exam_topic")), c.getString(c.getColumnIndex("exam_marks")),
                    c.getString(c.getColumnIndex("exam_max_marks")), c.getString(c.getColumnIndex("exam_remarks")),
                    MyFunctions.formatDateApp(c.getString(c.getColumnIndex("exam_date")), this));
            exams.add(m);
            // Each line reads "date topic : marks / max", using the date already formatted for
            // display.
            examsText += "\n" + m.getExamDate() + " " + m.getExamTopic() + " : " + m.getExamMarks() + " / " + m.getExamMaxMarks();
        }
        examDb.close();
        ((TextView) findViewById(R.id.examsTV)).setText(examsText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < ACTIONS.length; i++) {
            // Ids start at 1 so that each equals its ACTIONS index plus one, which is what the
            // switch cases expect.
            menu.add(0, i + 1, i, ACTIONS[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        WhatsAppMessage whatsApp = new WhatsAppMessage(this);
        // Later sliced by position: characters 5–6 give the month and 0–3 the year, so a value
        // shaped like yyyy-MM-dd is expected.
        String today = MyFunctions.getDate();
        // Any exception from a PDF builder, viewer launch or message action is caught below,
        // reported as "Report not created", and the item still counts as handled.
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
                case 1:
                    // Same range as the on-screen fee history: from the start date to today.
                    openPdf(new FeesHistoryReportPDF(this).createReport(studentName, studentId, startDate, today));
                    return true;
                case 2:
                    openPdf(new ExamsReportPDF(this).createReport(batchName, "" + exams.size(), studentId, studentName));
                    return true;
                case 3:
                    whatsApp.FeesHistory(studentId, studentName, fees);
                    return true;
                case 4:
                    whatsApp.ExamsData(studentId, studentName, exams);
                    return true;
                case 5:
                    // Sends only the current month's attendance, using the month and year sliced
                    // from today.
                    whatsApp.AttendanceData(studentId, studentName, today.substring(5, 7), today.substring(0, 4));
                    return true;
                case 6:
                    whatsApp.PerformanceData(studentId, studentName, performance(today));
                    return true;
                case 7:
                    Intent edit = new Intent(this, AddStudentDetail.class);
                    edit.putExtra("STUDENT_ID", studentId);
                    // Started for a result so onActivityResult can reload the profile after a
                    // save.
                    startActivityForResult(edit, EDIT_REQUEST_CODE);
                    return true;
                case 8:
                    deleteStudent();
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Report not created", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for this request with RESULT_OK; backing out of the form leaves the screen
        // unchanged.
        if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            loadData();
            // loadData may have changed studentName, so the title is refreshed from it.
            setTitle(studentName);
        }
    }

    /** As for staff: confirming deletes the student's row and photo and closes with RESULT_OK. */
    public void deleteStudent() {
        new AlertDialog.Builder(this).setTitle("Delete").setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; "cancel" just closes the dialog.
                        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(StudentProfile.this);
                        db.open();
                        db.deleteData(studentId);
                        db.close();
                        // The result of delete() is ignored, so a student without a photo is
                        // removed just the same.
                        new File(GetPath.MainDir(StudentProfile.this) + "/TCMS/Students Pics", studentId + ".jpg").delete();
                        // Hands back the intent this screen was opened with, marked RESULT_OK,
                        // then closes.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }).setNegativeButton("cancel", null).show();
    }

    /** The student's ratings from the start date to today, for WhatsAppMessage.PerformanceData. */
    public ArrayList<PerformanceListModel> performance(String today) {
        ArrayList<PerformanceListModel> ratings = new ArrayList<>();
        PerformanceRegisterDbAdapter db = new PerformanceRegisterDbAdapter(this);
        db.open();
        // Uses the same start-date-to-today range as the fee history.
        Cursor c = db.showPerformanceDetailsDate(studentId, startDate, today);
        while (c.moveToNext()) {
            ratings.add(new PerformanceListModel(MyFunctions.formatDateApp(c.getString(c.getColumnIndex("date")), this),
                    c.getString(c.getColumnIndex("behaviour")), c.getString(c.getColumnIndex("punctuality")),
                    c.getString(c.getColumnIndex("intelligence")), c.getString(c.getColumnIndex("task_completion")),
                    c.getString(c.getColumnIndex("total_rating"))));
        }
        db.close();
        return ratings;
    }

    /**
     * Any exception thrown here, including no installed PDF viewer, reaches the catch in
     * onOptionsItemSelected, which shows "Report not created".
     */
    public void openPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.mivitra.talenteducation.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Grants the viewer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }
}
