/*
 * Builds one marks row per active student of the batch given in the intent, then saves one exam
 * for all of them at once. onCreate fills studentsLayout and sets examDate to today, which the
 * date picker can change. saveButton checks the topic, the maximum marks and every filled marks
 * field, and only when at least one field is filled does it write the rows through
 * ExamRegisterDbAdapter. EditTestData reuses the static isNumber check.
 */
package com.mivitra.Exams;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

/**
 * Enters one exam sitting of a batch (BATCH_ID, BATCH_NAME): topic, maximum marks, date and each
 * active student's marks and remarks. Save writes one exam_register row per student with marks;
 * a student whose marks are left empty gets no row.
 */
public class AddExamsAll extends BaseActivity {

    /**
     * examDate is kept as year-month-day with dashes, which the picker's substrings and the saved
     * exam_date rely on; batchId and batchName stay null if the intent has no extras.
     */
    public String batchId, batchName, examDate;
    public EditText topicEditText, maxMarksEditText, dateEditText;
    public LinearLayout studentsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_students_form);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }
        setTitle("Add Exam");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        topicEditText = (EditText) findViewById(R.id.topicET);
        maxMarksEditText = (EditText) findViewById(R.id.maxMarksET);
        topicEditText.setVisibility(View.VISIBLE);
        maxMarksEditText.setVisibility(View.VISIBLE);

        examDate = MyFunctions.getDate();
        dateEditText = (EditText) findViewById(R.id.dateEditText);
        dateEditText.setText(MyFunctions.formatDateApp(examDate, getApplicationContext()));
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddExamsAll.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Picker months start at 0, hence the +1; month and day are zero-padded,
                        // e.g. month index 2 and day 5 give -03-05 after the year.
                        examDate = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
                        dateEditText.setText(MyFunctions.formatDateApp(examDate, getApplicationContext()));
                    }
                }, Integer.parseInt(examDate.substring(0, 4)), Integer.parseInt(examDate.substring(5, 7)) - 1,
                        Integer.parseInt(examDate.substring(8, 10))).show();
            }
        });

        studentsLayout = (LinearLayout) findViewById(R.id.studentsLayout);
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(this);
        studentDetailsDbAdapter.open();
        // Only active students of this batch get a row, in the order the cursor returns them.
        Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
        while (cursor.moveToNext()) {
            // Inflated with the layout as parent but not attached, so it gets LinearLayout params
            // before addView; the student id is kept in a TextView so saveButton can read it back
            // from the row.
            View row = getLayoutInflater().inflate(R.layout.custom_add_exam_marks, studentsLayout, false);
            ((TextView) row.findViewById(R.id.idTV)).setText(cursor.getString(cursor.getColumnIndex("student_id")));
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(cursor.getString(cursor.getColumnIndex("student_name")));
            studentsLayout.addView(row);
        }
        studentDetailsDbAdapter.close();
    }

    /** True when the field holds a number; otherwise it shows the error and takes the focus. */
    public static boolean isNumber(EditText field, String error) {
        try {
            // Accepts anything Double.parseDouble takes, such as 12 or 12.5; empty text throws and
            // so fails.
            Double.parseDouble(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            field.setError(error);
            field.requestFocus();
            return false;
        }
    }

    public void saveButton(View v) {
        // Topic is required after trimming, so spaces alone fail.
        if (topicEditText.getText().toString().trim().equals("")) {
            topicEditText.setError("Please enter exam topic");
            topicEditText.requestFocus();
            return;
        }
        // Maximum marks must parse as a number; it is stored as the raw text entered.
        if (!isNumber(maxMarksEditText, "Please enter maximum marks")) {
            return;
        }
        // This first pass only validates: the first filled marks field that fails stops the save
        // before anything is written, so a bad entry never leaves part of the batch saved.
        int entered = 0;
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            EditText marks = (EditText) studentsLayout.getChildAt(i).findViewById(R.id.marksET);
            // Empty marks mean the student is skipped; the text is not trimmed, so a field of
            // spaces only is not empty here and fails the number check.
            if (!marks.getText().toString().equals("")) {
                if (!isNumber(marks, "Please enter valid marks")) {
                    return;
                }
                entered++;
            }
        }
        // With every marks field empty there is nothing to save, so the user is told and stays on
        // the screen.
        if (entered == 0) {
            Toast.makeText(getApplicationContext(), "Please enter marks", Toast.LENGTH_SHORT).show();
            return;
        }

        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
        examRegisterDbAdapter.open();
        // The second pass writes one row per filled field, repeating the same topic, maximum marks
        // and date for each.
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            View row = studentsLayout.getChildAt(i);
            String marks = ((EditText) row.findViewById(R.id.marksET)).getText().toString();
            if (marks.equals("")) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("student_id", ((TextView) row.findViewById(R.id.idTV)).getText().toString());
            values.put("student_name", ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString());
            values.put("batch_id", batchId);
            values.put("batch_name", batchName);
            values.put("exam_topic", topicEditText.getText().toString().trim());
            // Saved as typed, untrimmed, like the marks.
            values.put("exam_max_marks", maxMarksEditText.getText().toString());
            values.put("exam_marks", marks);
            values.put("exam_date", examDate);
            values.put("exam_remarks", ((EditText) row.findViewById(R.id.remarksET)).getText().toString());
            values.put("added_datetime", MyFunctions.getDateTime());
            examRegisterDbAdapter.insertExamData(values);
        }
        examRegisterDbAdapter.close();
        Toast.makeText(getApplicationContext(), "Exam Saved", Toast.LENGTH_SHORT).show();
        // RESULT_OK goes back to the caller together with the starting intent.
        setResult(RESULT_OK, getIntent());
        finish();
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
