/*
 * Edits one existing batch: the batch id and name come from the launching intent's extras,
 * fetchBatchData fills the form from the stored batch row, and the save button checks the fields
 * before updatebatch writes them back. The time field opens a picker that writes zero-padded HH:mm
 * text. The seven day check boxes are stored as "true"/"false" strings, and the switch is stored
 * as an ACTIVE or INACTIVE status. Saving also writes the batch name into the student records of
 * this batch id and, when the switch is off, passes an INACTIVE student_status for that batch. It
 * then returns RESULT_OK and closes.
 */
package com.mivitra.batch_management;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UpdateBatch extends BaseActivity{

    /**
     * Set from the intent extras; batchId is the key for the load in fetchBatchData and for every
     * write in updatebatch. Both stay null when the activity starts without extras.
     */
    public String batchId, batchName;
    public EditText batchIdEditText, batchLocationEditText, batchTeacherEditText, batchTimeEditText, batchMaxSlotsEditText, batchNameEditText;
    public Switch activeSwitch;
    public CheckBox sunCheckBox, monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox;
    public Button saveButton;
    /**
     * A new dialog is built on every tap of the time field, so this only holds the most recent
     * one.
     */
    public TimePickerDialog timePickerDialog;
    public static final String TIMEPICKER_TAG = "timepicker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_batch);
        // getExtras() returns null when the intent carries no extras, hence the check below.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            batchId = bundle.getString("BATCH_ID");
            batchName = bundle.getString("BATCH_NAME");
        }

        // getSupportActionBar() returns null when the theme has no action bar; the exception is
        // caught and logged so the screen still loads without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //initializing EditTexts
        batchIdEditText = (EditText) findViewById(R.id.batchIdET);
        batchNameEditText = (EditText) findViewById(R.id.batchNameET);
        batchLocationEditText = (EditText) findViewById(R.id.batchLocationET);
        batchTeacherEditText = (EditText) findViewById(R.id.batchTeacherET);
        batchTimeEditText = (EditText) findViewById(R.id.batchTimeET);
        batchMaxSlotsEditText = (EditText) findViewById(R.id.batchMaxSlotsET);

        //initializing Switch
        activeSwitch = (Switch) findViewById(R.id.activeSwitch);

        //initializing CheckBox
        sunCheckBox = (CheckBox) findViewById(R.id.sunCheckBox);
        monCheckBox = (CheckBox) findViewById(R.id.monCheckBox);
        tueCheckBox = (CheckBox) findViewById(R.id.tueCheckBox);
        wedCheckBox = (CheckBox) findViewById(R.id.wedCheckBox);
        thuCheckBox = (CheckBox) findViewById(R.id.thuCheckBox);
        friCheckBox = (CheckBox) findViewById(R.id.friCheckBox);
        satCheckBox = (CheckBox) findViewById(R.id.satCheckBox);

        //Calendar instance
        final Calendar now = Calendar.getInstance();

        batchTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With is24HourView false the dialog shows a 12-hour clock with AM/PM, but
                // onTimeSet still receives hourOfDay in the range 0–23.
                timePickerDialog = new TimePickerDialog(UpdateBatch.this,new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {

                        // Example: picking 2:05 PM gives hourOfDay 14 and minutes 5, so the field
                        // reads "14:05".
                        batchTimeEditText.setText(String.format("%02d",hourOfDay)+":"+String.format("%02d",minutes));

                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);

                timePickerDialog.show();
            }
        });

        //initializing Button
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first empty field gets an error and focus.
                // Only an exactly empty string fails, so text made only of spaces passes.
                if (batchNameEditText.getText().toString().equals("")) {
                    batchNameEditText.setError(getResources().getString(R.string.enter_batch_name));
                    batchNameEditText.requestFocus();

                } else if (batchLocationEditText.getText().toString().equals("")) {
                    batchLocationEditText.setError(getResources().getString(R.string.enter_batch_location));
                    batchLocationEditText.requestFocus();

                } else if (batchTeacherEditText.getText().toString().equals("")) {
                    batchTeacherEditText.setError(getResources().getString(R.string.enter_batch_teacher));
                    batchTeacherEditText.requestFocus();

                } else if (batchTimeEditText.getText().toString().equals("")) {
                    batchTimeEditText.setError(getResources().getString(R.string.enter_batch_time));
                    batchTimeEditText.requestFocus();

                } else if (batchMaxSlotsEditText.getText().toString().equals("")) {
                    batchMaxSlotsEditText.setError(getResources().getString(R.string.enter_batch_maximum_slots));
                    batchMaxSlotsEditText.requestFocus();

                }
                else if (!sunCheckBox.isChecked() & !monCheckBox.isChecked() & !tueCheckBox.isChecked() &
                        !wedCheckBox.isChecked() & !thuCheckBox.isChecked() & !friCheckBox.isChecked() &
                        !satCheckBox.isChecked()) {
                    // Reached only when all seven boxes are unchecked. The non-short-circuit &
                    // evaluates every isChecked call but gives the same result as && would.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_week_days), Toast.LENGTH_SHORT).show();

                } else {
                    // Runs only after every field check above has passed and at least one day is
                    // ticked.
                    updatebatch();
                }
            }
        });

        // Runs after the listeners are attached and overwrites the empty form with the stored
        // values for batchId.
        fetchBatchData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow closes the screen without saving and without setting a result.
            case android.R.id.home:
                // app icon in action bar clicked; close this screen.
                this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies each row returned for batchId into the form. If several rows match, the last one
     * wins; if none match, the form stays empty. Boolean.parseBoolean turns "true" in any case
     * into a ticked box and any other value, including null, into an unticked one.
     */
    public void fetchBatchData() {

        BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(this);
        batchDetailsDbAdapter.open();

        Cursor cursor = batchDetailsDbAdapter.showBatchDetails(batchId);

        while (cursor.moveToNext()) {
            batchIdEditText.setText(cursor.getString(cursor.getColumnIndex("batch_id")));
            batchNameEditText.setText(cursor.getString(cursor.getColumnIndex("batch_name")));
            batchLocationEditText.setText(cursor.getString(cursor.getColumnIndex("batch_location")));
            batchTeacherEditText.setText(cursor.getString(cursor.getColumnIndex("batch_teacher")));
            batchTimeEditText.setText(cursor.getString(cursor.getColumnIndex("batch_time")));
            batchMaxSlotsEditText.setText(cursor.getString(cursor.getColumnIndex("batch_max_slots")));
            sunCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_sun"))));
            monCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_mon"))));
            tueCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_tue"))));
            wedCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_wed"))));
            // The column name "batch_week_thus" must match the key that updatebatch writes for
            // Thursday.
            thuCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_thus"))));
            friCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_fri"))));
            satCheckBox.setChecked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("batch_week_sat"))));
            // Any status other than exactly "ACTIVE", including "INACTIVE", leaves the switch off.
            if (cursor.getString(cursor.getColumnIndex("batch_status")).equals("ACTIVE")) {
                activeSwitch.setChecked(true);
            } else
                activeSwitch.setChecked(false);
        }
        // The cursor is closed before its adapter, because it reads from that adapter's database.
        cursor.close();
        batchDetailsDbAdapter.close();
    }

    /**
     * Each adapter is opened just before its writes and closed right after. The batch row and the
     * student records are written separately.
     */
    public void updatebatch() {

        BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(this);
        batchDetailsDbAdapter.open();
        GregorianCalendar.getInstance();
        ContentValues updateValues = new ContentValues();

        updateValues.put("batch_name", batchNameEditText.getText().toString());
        updateValues.put("batch_location", batchLocationEditText.getText().toString());
        updateValues.put("batch_teacher", batchTeacherEditText.getText().toString());
        updateValues.put("batch_time", batchTimeEditText.getText().toString());
        // The slot count is stored as the raw text from the field and is not parsed into a number
        // here.
        updateValues.put("batch_max_slots", batchMaxSlotsEditText.getText().toString());

        if (activeSwitch.isChecked()) {
            updateValues.put("batch_status", "ACTIVE");
        } else {
            // When the switch is off, the student status update runs before the batch row itself
            // is written.
            updateValues.put("batch_status", "INACTIVE");
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(this);
            studentDetailsDbAdapter.open();
            ContentValues inactiveStudents = new ContentValues();
            inactiveStudents.put("student_status", "INACTIVE");

            studentDetailsDbAdapter.updateInactveAllStudents(batchId, inactiveStudents);
            studentDetailsDbAdapter.close();
        }

        // isChecked() + "" yields "true" or "false", which are the strings fetchBatchData parses
        // back.
        updateValues.put("batch_week_sun", sunCheckBox.isChecked() + "");
        updateValues.put("batch_week_mon", monCheckBox.isChecked() + "");
        updateValues.put("batch_week_tue", tueCheckBox.isChecked() + "");
        updateValues.put("batch_week_wed", wedCheckBox.isChecked() + "");
        updateValues.put("batch_week_thus", thuCheckBox.isChecked() + "");
        updateValues.put("batch_week_fri", friCheckBox.isChecked() + "");
        updateValues.put("batch_week_sat", satCheckBox.isChecked() + "");
        // batch_id is not among the values, so the stored id is kept, and whatever is in the id
        // field is ignored.
        batchDetailsDbAdapter.updateBATCHDetails(batchId, updateValues);
        batchDetailsDbAdapter.close();

        // Runs on every save, even when the name was not changed.
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(this);
        studentDetailsDbAdapter.open();
        ContentValues updateStudents = new ContentValues();
        updateStudents.put("student_batch_name", batchNameEditText.getText().toString());
        studentDetailsDbAdapter.updateStudentBatchName(batchId, updateStudents);
        studentDetailsDbAdapter.close();

        Toast.makeText(UpdateBatch.this, getResources().getString(R.string.batch_added_successfully), Toast.LENGTH_LONG).show();
        // Hands the launching intent back with RESULT_OK so the caller can tell that a save
        // happened.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
