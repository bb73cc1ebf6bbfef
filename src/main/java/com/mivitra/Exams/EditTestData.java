/*
 * Shows one exam_register row, found by the EXAM_ID extra, in the shared batch form with a single
 * student row, and saves only its marks and remarks. onCreate fills the title, the date, the name
 * with maximum marks and the two editable fields from the cursor. saveButton reuses
 * AddExamsAll.isNumber and updates the row with the same id.
 */
package com.mivitra.Exams;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

/**
 * Edits one student's marks and remarks of an exam (EXAM_ID); topic, date and maximum marks
 * stay, so the row keeps its sitting.
 */
public class EditTestData extends BaseActivity {

    /**
     * Null when the intent has no extras; both the load and the update use it.
     */
    public String examId;
    public EditText marksEditText, remarksEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_students_form);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            examId = extras.getString("EXAM_ID");
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        LinearLayout studentsLayout = (LinearLayout) findViewById(R.id.studentsLayout);
        // A single marks row is added by hand, so the form holds just this exam's student.
        View row = getLayoutInflater().inflate(R.layout.custom_add_exam_marks, studentsLayout, false);
        studentsLayout.addView(row);
        marksEditText = (EditText) row.findViewById(R.id.marksET);
        remarksEditText = (EditText) row.findViewById(R.id.remarksET);

        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
        examRegisterDbAdapter.open();
        Cursor cursor = examRegisterDbAdapter.showExamsDetails(examId);
        // Each row read overwrites the fields, so the last one returned is what shows; with no row
        // the fields stay blank and the title unset.
        while (cursor.moveToNext()) {
            setTitle(cursor.getString(cursor.getColumnIndex("exam_topic")));
            ((EditText) findViewById(R.id.dateEditText)).setText(MyFunctions.formatDateApp(
                    cursor.getString(cursor.getColumnIndex("exam_date")), getApplicationContext()));
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(cursor.getString(cursor.getColumnIndex("student_name"))
                    + " (Max. Marks : " + cursor.getString(cursor.getColumnIndex("exam_max_marks")) + ")");
            marksEditText.setText(cursor.getString(cursor.getColumnIndex("exam_marks")));
            remarksEditText.setText(cursor.getString(cursor.getColumnIndex("exam_remarks")));
        }
        examRegisterDbAdapter.close();
    }

    public void saveButton(View v) {
        // Marks must parse as a number; remarks may be empty.
        if (!AddExamsAll.isNumber(marksEditText, "Please enter valid marks")) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("exam_marks", marksEditText.getText().toString());
        values.put("exam_remarks", remarksEditText.getText().toString());
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
        examRegisterDbAdapter.open();
        // The update is keyed by examId, the same id the load used.
        examRegisterDbAdapter.updateDetails(examId, values);
        examRegisterDbAdapter.close();
        Toast.makeText(getApplicationContext(), "Exam Updated", Toast.LENGTH_SHORT).show();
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
