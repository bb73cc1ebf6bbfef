/*
 * Collects a homework's subject, topic, note, type and two dates for one batch and sends them to
 * the server as one query. The two dates are kept as yyyy-MM-dd strings in fields, while the text
 * boxes show only app-formatted copies; pickDate updates both. saveButton requires a subject and a
 * topic and builds the query through CreateServerJson. Once ServerQuery reports done, it returns
 * RESULT_OK and closes.
 */
package com.mivitra.homework;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.mivitra.Server_Configuration.ServerQuery;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import org.json.JSONArray;

/**
 * Adds one homework of a batch (BATCH_ID, BATCH_NAME) on the server; RESULT_OK when it is saved.
 */
public class AddHomework extends BaseActivity {

    /**
     * Both come from the starting intent and stay null when no extras were passed.
     */
    public String batchId, batchName;
    public EditText subjectEditText, topicEditText, noteEditText, typeEditText, homeworkDateEditText, submissionDateEditText;
    /** The two dates as yyyy-MM-dd; the fields show them in the app's format. */
    public String homeworkDate = MyFunctions.getDate(), submissionDate = MyFunctions.getDate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_homework);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }
        setTitle("Add Homework (" + batchName + ")");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        subjectEditText = (EditText) findViewById(R.id.subjectET);
        topicEditText = (EditText) findViewById(R.id.topicET);
        noteEditText = (EditText) findViewById(R.id.noteET);
        typeEditText = (EditText) findViewById(R.id.typeET);
        homeworkDateEditText = (EditText) findViewById(R.id.homeworkDateET);
        submissionDateEditText = (EditText) findViewById(R.id.submissionDateET);
        // Display text only; saving sends homeworkDate and submissionDate.
        homeworkDateEditText.setText(MyFunctions.formatDateApp(homeworkDate, this));
        submissionDateEditText.setText(MyFunctions.formatDateApp(submissionDate, this));
        homeworkDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homeworkDate is read at tap time, so the picker reopens on the last chosen date.
                pickDate(homeworkDateEditText, homeworkDate);
            }
        });
        submissionDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(submissionDateEditText, submissionDate);
            }
        });
    }

    /**
     * date is split at fixed positions, so it must be zero-padded yyyy-MM-dd; the month is moved
     * to the picker's 0-based scale.
     */
    public void pickDate(final EditText field, String date) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Month index 2 and day 7 become "-03-07", so the stored date keeps the yyyy-MM-dd
                // layout pickDate reads back.
                String picked = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day);
                // Comparing by reference picks which stored date the choice replaces.
                if (field == homeworkDateEditText) {
                    homeworkDate = picked;
                } else {
                    submissionDate = picked;
                }
                field.setText(MyFunctions.formatDateApp(picked, getApplicationContext()));
            }
        }, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10))).show();
    }

    public void saveButton(View view) {
        // Subject and topic are required: the first blank one gets an error and focus, and nothing
        // is sent. Note and type may be empty.
        if (subjectEditText.getText().toString().trim().equals("")) {
            subjectEditText.setError("Please Enter Subject");
            subjectEditText.requestFocus();
            return;
        }
        if (topicEditText.getText().toString().trim().equals("")) {
            topicEditText.setError("Please Enter Topic");
            topicEditText.requestFocus();
            return;
        }
        String query = new CreateServerJson(this).AddHomework(batchId, subjectEditText.getText().toString(), topicEditText.getText().toString(),
                noteEditText.getText().toString(), typeEditText.getText().toString(), homeworkDate, submissionDate);
        new ServerQuery(this) {
            @Override
            public void done(JSONArray rows) {
                // Reached only through done, this returns the starting intent with RESULT_OK so
                // the caller can tell a homework was added.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }.execute("set_query_new", query);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving or setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
