/*
 * Assembles a plain-text report card for one student and date range from four tables, then hands
 * it to WhatsApp as a prefilled chat. GenerateReporCard queries the student details, attendance
 * totals, exams and ratings in turn, each through its own adapter opened and closed around its
 * cursor, and appends one section per table to a single string. The academy name, phone and
 * WhatsApp package come from the shared TuitionClassManagementSystem preferences read in the
 * constructor.
 */
package com.mivitra.GiantReports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.util.MyFunctions;

import java.net.URLEncoder;

/**
 * The report card as a WhatsApp text: attendance totals, exam marks and ratings of one student over
 * a date range, sent to the student's mobile. Each call opens one chat.
 */
public class WhatsAppReportCard {
    private final Context mCtx;
    public SharedPreferences preferences;

    public WhatsAppReportCard(Context mCtx) {
        this.mCtx = mCtx;
        preferences = mCtx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public void GenerateReporCard(String studentId, String fromDate, String toDate) {
        // These stay empty if the student is not found, so the card is still built, with an empty
        // chat number.
        String name = "", batchName = "", mobile = "";
        StudentDetailsDbAdapter studentAdapter = new StudentDetailsDbAdapter(mCtx);
        studentAdapter.open();
        Cursor cursor = studentAdapter.showStudentDetails(studentId);
        // Only the first matching student row is used.
        if (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex("student_name"));
            batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
            mobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
        }
        studentAdapter.close();

        // Asterisks around text make it bold in WhatsApp.
        String msg = "*" + preferences.getString("user_academy_name", "") + "*\n";
        msg += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        msg += "*Report Card : " + MyFunctions.formatDateApp(fromDate, mCtx) + " to " + MyFunctions.formatDateApp(toDate, mCtx) + "*\n";
        msg += "Student ID : " + studentId + "\n";
        msg += "Student Name : " + name + "\n";
        msg += "Batch Name : " + batchName + "\n";
        msg += "----------------------------------\n*Attendance*\n";

        AttendanceRegisterDbAdapter attendanceAdapter = new AttendanceRegisterDbAdapter(mCtx);
        attendanceAdapter.open();
        cursor = attendanceAdapter.showAttendanceTotalStudent(studentId, fromDate, toDate);
        while (cursor.moveToNext()) {
            // Columns 0 and 1 are read by position as a label and its count, one line per returned
            // row.
            msg += cursor.getString(0) + " : " + cursor.getString(1) + "\n";
        }
        attendanceAdapter.close();

        msg += "----------------------------------\n*Exams*\n";
        // Running totals over every exam in the range, printed as doubles, e.g. marks 8/10 and
        // 15/20 give Total Marks : 23.0/30.0.
        double obtained = 0, max = 0;
        ExamRegisterDbAdapter examAdapter = new ExamRegisterDbAdapter(mCtx);
        examAdapter.open();
        cursor = examAdapter.fetchExamsDetails(studentId, fromDate, toDate);
        while (cursor.moveToNext()) {
            String marks = cursor.getString(cursor.getColumnIndex("exam_marks"));
            String maxMarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            msg += cursor.getString(cursor.getColumnIndex("exam_topic")) + " : " + marks + "/" + maxMarks
                    + " (" + MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("exam_date")), mCtx) + ")\n";
            // A row whose marks or maximum fails to parse is still listed above; the exception is
            // swallowed.
            try {
                obtained += Double.parseDouble(marks);
                max += Double.parseDouble(maxMarks);
            } catch (Exception e) {
            }
        }
        examAdapter.close();
        msg += "Total Marks : " + obtained + "/" + max + "\n";

        msg += "----------------------------------\n*Ratings*\n";
        // Sums of each rating column over every rating row in the range.
        double behaviour = 0, punctuality = 0, intelligence = 0, task = 0, total = 0, maximum = 0;
        PerformanceRegisterDbAdapter ratingAdapter = new PerformanceRegisterDbAdapter(mCtx);
        ratingAdapter.open();
        cursor = ratingAdapter.showPerformanceDetailsDate(studentId, fromDate, toDate);
        while (cursor.moveToNext()) {
            behaviour += Double.parseDouble(cursor.getString(cursor.getColumnIndex("behaviour")));
            punctuality += Double.parseDouble(cursor.getString(cursor.getColumnIndex("punctuality")));
            intelligence += Double.parseDouble(cursor.getString(cursor.getColumnIndex("intelligence")));
            task += Double.parseDouble(cursor.getString(cursor.getColumnIndex("task_completion")));
            total += Double.parseDouble(cursor.getString(cursor.getColumnIndex("total_rating")));
            // Each rating row adds 20 to the maximum, e.g. three rows give a total rating out of
            // 60.0.
            maximum += 20;
        }
        ratingAdapter.close();
        msg += "Behaviour : " + behaviour + "\nPunctuality : " + punctuality + "\nIntelligence : " + intelligence
                + "\nTask Completion : " + task + "\n*Total Rating : " + total + "/" + maximum + "*";

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The text is form-encoded in UTF-8 so line breaks, spaces and asterisks survive in
            // the query; the mobile number goes in as stored.
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            // The package comes from the whatsapp preference, with com.whatsapp as the default, so
            // only that app receives the intent.
            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            // mCtx may be a non-activity context, and starting an activity from one requires a new
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            // When no installed activity handles the intent, nothing is started and no message is
            // shown.
            if (i.resolveActivity(mCtx.getPackageManager()) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            // Shown when building or starting the intent throws.
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
}
