/*
 * Builds one rating row per active student of the batch from the StudentDetailsDbAdapter cursor.
 * On Save it walks those rows, reads the four RatingBars and inserts a performance_register row
 * only for students with at least one star. The batch comes from the launching intent, and the
 * date is fixed to today when the screen opens. A save returns RESULT_OK with the same intent. If
 * nothing was rated, the screen stays open with a prompt.
 */
package com.mivitra.performance;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

/**
 * Rates a batch's active students for today (BATCH_ID, BATCH_NAME): behaviour, punctuality,
 * intelligence and task completion, 1-5 stars each. Save writes one performance_register row per
 * rated student with their sum as total_rating; students left unrated get no row.
 */
public class RatePerformance extends BaseActivity {

    /**
     * RATINGS and COLUMNS are parallel arrays: the bar at index r is stored under the column at
     * index r, so both must keep the same length and order.
     */
    public static final int[] RATINGS = {R.id.behaviourRB, R.id.punctualityRB, R.id.intelligenceRB, R.id.taskCompletionRB};
    public static final String[] COLUMNS = {"behaviour", "punctuality", "intelligence", "task_completion"};

    public String batchId, batchName, date;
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
        // batchId and batchName stay null when the intent carried no extras.
        setTitle(batchName);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // The date is taken once here, so a screen left open past midnight still saves under the
        // day it was opened.
        date = MyFunctions.getDate();
        ((EditText) findViewById(R.id.dateEditText)).setText(MyFunctions.formatDateApp(date, getApplicationContext()));

        studentsLayout = (LinearLayout) findViewById(R.id.studentsLayout);
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(this);
        studentDetailsDbAdapter.open();
        Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
        // Rows appear in cursor order. saveButton treats every child of studentsLayout as one of
        // these rows with idTV and studentNameTV filled in.
        while (cursor.moveToNext()) {
            View row = getLayoutInflater().inflate(R.layout.custom_rate_performance, studentsLayout, false);
            ((TextView) row.findViewById(R.id.idTV)).setText(cursor.getString(cursor.getColumnIndex("student_id")));
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(cursor.getString(cursor.getColumnIndex("student_name")));
            studentsLayout.addView(row);
        }
        studentDetailsDbAdapter.close();
    }

    public void saveButton(View v) {
        int saved = 0;
        PerformanceRegisterDbAdapter performanceRegisterDbAdapter = new PerformanceRegisterDbAdapter(this);
        performanceRegisterDbAdapter.open();
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            View row = studentsLayout.getChildAt(i);
            ContentValues values = new ContentValues();
            int total = 0;
            for (int r = 0; r < RATINGS.length; r++) {
                // The cast drops any half star, so a bar showing 3.5 is saved as 3; an untouched
                // bar gives 0.
                int rating = (int) ((RatingBar) row.findViewById(RATINGS[r])).getRating();
                total += rating;
                values.put(COLUMNS[r], rating + "");
            }
            // Ratings of 4, 3, 0 and 5 give a total of 12, and that row is saved. All four at 0
            // give 0, and the student is skipped with no row.
            if (total == 0) {
                continue;
            }
            values.put("student_id", ((TextView) row.findViewById(R.id.idTV)).getText().toString());
            values.put("student_name", ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString());
            values.put("batch_id", batchId);
            values.put("batch_name", batchName);
            values.put("total_rating", total + "");
            values.put("date", date);
            // time and added_datetime are read again for each row, while date stays the screen's
            // fixed day.
            values.put("time", MyFunctions.getTime());
            values.put("added_datetime", MyFunctions.getDateTime());
            performanceRegisterDbAdapter.insertData(values);
            saved++;
        }
        performanceRegisterDbAdapter.close();
        // The register is already closed here, so an empty save returns with nothing left open
        // while the user keeps rating.
        if (saved == 0) {
            Toast.makeText(getApplicationContext(), "Please rate at least one student", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(), "Ratings Saved", Toast.LENGTH_SHORT).show();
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
