package com.mivitra.homework;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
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

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.DayHomeworkReportPDF;
import com.mivitra.attendance.TakeAttendance;
import com.mivitra.db.HomeworkRegisterDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each active student's homework status of a batch (BATCH_ID, BATCH_NAME) for one day, saved as
 * one homework_register row per student, batch and date ("Not Set" saves nothing); the day's PDF.
 */
public class TakeHomeworkStatus extends BaseActivity {

    public static final List<String> STATUSES = Arrays.asList("Not Set", "Done", "Not Done", "Incomplete");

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
        setTitle("Homework Status (" + batchName + ")");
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
                DatePickerDialog picker = new DatePickerDialog(TakeHomeworkStatus.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        setDate(year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day));
                    }
                }, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
                picker.getDatePicker().setMaxDate(System.currentTimeMillis());
                picker.show();
            }
        });
        setDate(MyFunctions.getDate());
    }

    public void setDate(String newDate) {
        date = newDate;
        dateEditText.setText(MyFunctions.formatDateApp(date, getApplicationContext()));
        new LoadData().execute();
    }

    /** Each student of the batch with the status recorded for the date (null when none). */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            students.clear();
            HomeworkRegisterDbAdapter homeworkRegisterDbAdapter = new HomeworkRegisterDbAdapter(TakeHomeworkStatus.this);
            homeworkRegisterDbAdapter.open();
            Cursor cursor = homeworkRegisterDbAdapter.showHomeworkDetails(batchId, date);
            while (cursor.moveToNext()) {
                students.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(5)});
            }
            homeworkRegisterDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            studentsLayout.removeAllViews();
            for (String[] student : students) {
                View row = getLayoutInflater().inflate(R.layout.custom_take_attendance, studentsLayout, false);
                ((TextView) row.findViewById(R.id.idTV)).setText(student[0]);
                ((TextView) row.findViewById(R.id.studentNameTV)).setText(student[1]);
                Spinner statusSpinner = (Spinner) row.findViewById(R.id.statusSP);
                statusSpinner.setAdapter(new ArrayAdapter<>(TakeHomeworkStatus.this, android.R.layout.simple_spinner_dropdown_item, STATUSES));
                statusSpinner.setSelection(Math.max(0, STATUSES.indexOf(student[2])));
                studentsLayout.addView(row);
            }
            if (students.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_list_alert), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void saveButton(View v) {
        HomeworkRegisterDbAdapter homeworkRegisterDbAdapter = new HomeworkRegisterDbAdapter(this);
        homeworkRegisterDbAdapter.open();
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            View row = studentsLayout.getChildAt(i);
            String status = ((Spinner) row.findViewById(R.id.statusSP)).getSelectedItem().toString();
            if (status.equals(STATUSES.get(0))) {
                continue;
            }
            String studentId = ((TextView) row.findViewById(R.id.idTV)).getText().toString();
            ContentValues values = new ContentValues();
            values.put("student_id", studentId);
            values.put("student_name", ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString());
            values.put("batch_id", batchId);
            values.put("batch_name", batchName);
            values.put("status", status);
            values.put("date", date);
            values.put("time", MyFunctions.getTime());
            homeworkRegisterDbAdapter.insertHomeworkData(values, studentId, batchId, date);
        }
        homeworkRegisterDbAdapter.close();
        Toast.makeText(getApplicationContext(), "Homework Status Saved", Toast.LENGTH_SHORT).show();
    }

    /** The saved statuses of the day as a PDF (R14). */
    public void pdfButton(View v) {
        try {
            TakeAttendance.openPdf(this, new DayHomeworkReportPDF(this).createReport(batchName, batchId, date));
        } catch (FileNotFoundException | DocumentException e) {
            e.printStackTrace();
        }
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
