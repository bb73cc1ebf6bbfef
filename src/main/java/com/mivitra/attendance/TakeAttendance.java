/*
 * Loads one batch's students with their recorded status for a chosen date, shows a row with a
 * status spinner for each, and saves what the spinners show. The batch comes from the BATCH_ID and
 * BATCH_NAME extras. Each date change goes through setDate, which stores the new date and reruns
 * LoadData; LoadData fills students in the background and rebuilds the rows on the main thread.
 * readDay, statuses, onNameClick, saveRow and dayReport are protected steps a subclass can
 * replace, while openPdf and showMonthDialog are static helpers usable from any context.
 */
package com.mivitra.attendance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.DayAttendanceReportPDF;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One batch's attendance for one day (BATCH_ID, BATCH_NAME): a status per active student, saved
 * as one attendance_register row per student, batch and date; the day's PDF; a tap on a name
 * shows that student's month.
 */
public class TakeAttendance extends BaseActivity {

    /**
     * Order matters: a saved status is matched back to its spinner position by index.
     * showMonthDialog's totals array uses the same indexes and leaves index 0, "Not Set", out of
     * the totals.
     */
    public static final List<String> STATUSES = Arrays.asList("Not Set", "Present", "Absent", "Leave", "Holiday");

    /**
     * date is kept as "yyyy-MM-dd" text; the date picker and onNameClick cut year, month and day
     * out of it by position.
     */
    public String batchId, batchName, date;
    public EditText dateEditText;
    public LinearLayout studentsLayout;
    public ArrayList<String[]> students = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_students_form);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }
        setTitle(batchName);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        studentsLayout = (LinearLayout) findViewById(R.id.studentsLayout);
        findViewById(R.id.pdfButton).setVisibility(View.VISIBLE);
        dateEditText = (EditText) findViewById(R.id.dateEditText);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(TakeAttendance.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added back and both parts are
                        // padded to two digits; for example, month index 2 becomes "03".
                        setDate(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
                    }
                }, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                        Integer.parseInt(date.substring(8, 10))).show();
            }
        });
        // Called last because setDate writes to dateEditText and starts the first load. It also
        // sets date, which the picker's click listener reads.
        setDate(MyFunctions.getDate());
    }

    public void setDate(String newDate) {
        date = newDate;
        // The text field only displays the formatted date; date stays in its stored form for
        // queries.
        dateEditText.setText(MyFunctions.formatDateApp(date, getApplicationContext()));
        new LoadData().execute();
    }

    /** Each student of the batch with the status recorded for the date (null when none). */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // Cleared before refilling, so a date change replaces the rows instead of adding to
            // them.
            students.clear();
            readDay();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Rows are rebuilt from scratch on each load, so unsaved spinner changes are lost when
            // the date changes.
            studentsLayout.removeAllViews();
            for (final String[] student : students) {
                View row = getLayoutInflater().inflate(R.layout.custom_take_attendance, studentsLayout, false);
                ((TextView) row.findViewById(R.id.idTV)).setText(student[0]);
                TextView nameTV = (TextView) row.findViewById(R.id.studentNameTV);
                nameTV.setText(student[1]);
                nameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNameClick(student);
                    }
                });
                Spinner statusSpinner = (Spinner) row.findViewById(R.id.statusSP);
                statusSpinner.setAdapter(new ArrayAdapter<>(TakeAttendance.this, android.R.layout.simple_spinner_dropdown_item, statuses()));
                // A null or unknown status gives indexOf -1, which Math.max turns into 0, "Not
                // Set". A saved "Absent" selects index 2.
                statusSpinner.setSelection(Math.max(0, statuses().indexOf(student[2])));
                studentsLayout.addView(row);
            }
            if (students.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_list_alert), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Fills students with {id, name, status of the date or null} of each student of the batch. */
    protected void readDay() {
        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(this);
        attendanceRegisterDbAdapter.open();
        Cursor cursor = attendanceRegisterDbAdapter.showAttendanceDetails(batchId, date);
        while (cursor.moveToNext()) {
            // Columns 0, 1 and 5 of the query are taken as id, name and status.
            students.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(5)});
        }
        attendanceRegisterDbAdapter.close();
    }

    protected List<String> statuses() {
        return STATUSES;
    }

    protected void onNameClick(String[] student) {
        // date.substring(0, 7) keeps the "yyyy-MM" part, so the dialog covers the whole month of
        // the shown date.
        showMonthDialog(this, student[0], student[1], date.substring(0, 7));
    }

    /** Saves one student's row of the day. */
    protected void saveRow(ContentValues values, String studentId) {
        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(this);
        attendanceRegisterDbAdapter.open();
        attendanceRegisterDbAdapter.insertAttendanceData(values, studentId, batchId, date);
        attendanceRegisterDbAdapter.close();
    }

    protected File dayReport() throws FileNotFoundException, DocumentException {
        // Built only from the batch and date, so the report cannot include spinner choices that
        // have not been saved.
        return new DayAttendanceReportPDF(this).createReport(batchName, batchId, date);
    }

    public void saveButton(View v) {
        // Reads every row back from the layout, so what is saved is exactly the spinner selections
        // on screen, including "Not Set".
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            View row = studentsLayout.getChildAt(i);
            String studentId = ((TextView) row.findViewById(R.id.idTV)).getText().toString();
            ContentValues values = new ContentValues();
            values.put("student_id", studentId);
            values.put("student_name", ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString());
            values.put("batch_id", batchId);
            values.put("batch_name", batchName);
            values.put("status", ((Spinner) row.findViewById(R.id.statusSP)).getSelectedItem().toString());
            values.put("date", date);
            // time records when the save happened, not a value the user chose.
            values.put("time", MyFunctions.getTime());
            saveRow(values, studentId);
        }
        // Shown once, after all rows have been written.
        Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
    }

    /** The saved statuses of the day as a PDF. */
    public void pdfButton(View v) {
        try {
            openPdf(this, dayReport());
        } catch (FileNotFoundException | DocumentException e) {
            // A failed report is only logged, and no viewer opens.
            e.printStackTrace();
        }
    }

    public static void openPdf(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context, "com.mivitra.talenteducation.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/pdf");
        context.startActivity(intent);
    }

    /** One student's attendance in a month ("yyyy-MM"), with totals; it can go to WhatsApp. */
    public static void showMonthDialog(final Context context, final String studentId, final String studentName, final String month) {
        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(context);
        attendanceRegisterDbAdapter.open();
        Cursor cursor = attendanceRegisterDbAdapter.showStudentAttendanceDetails(studentId, month);
        // One counter per STATUSES entry; a status not in the list is skipped by the check below.
        int[] totals = new int[STATUSES.size()];
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            // Column 0 is the status and column 1 the date, giving one line per recorded day.
            text.append(MyFunctions.formatDateApp(cursor.getString(1), context)).append(" : ").append(cursor.getString(0)).append("\n");
            int status = STATUSES.indexOf(cursor.getString(0));
            if (status >= 0) {
                totals[status]++;
            }
        }
        attendanceRegisterDbAdapter.close();
        // Starting at 1 leaves "Not Set" out, so the totals list Present, Absent, Leave and
        // Holiday.
        for (int i = 1; i < totals.length; i++) {
            text.append("\n").append(STATUSES.get(i)).append(" : ").append(totals[i]);
        }
        new AlertDialog.Builder(context)
                .setTitle(studentName + " (" + month + ")")
                .setMessage(text.toString())
                .setPositiveButton("OK", null)
                .setNeutralButton("WhatsApp", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AttendanceData reads the month as ToDate + "-" + FromDate
                        new WhatsAppMessage(context).AttendanceData(studentId, studentName, month.substring(5), month.substring(0, 4));
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
