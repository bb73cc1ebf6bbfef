package com.mivitra.ToDoTask;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AddToDoTask extends BaseActivity {
    public EditText taskNameEditText, remarksEditText, typeEditText, dateEditText, timeEditText;
    public Spinner typeSpinner,frequencySpinner;
    public ArrayList<String> types;
    public String selectedType;
    public final int typeLimit = 10;
    public String savedType = null;

    public String dueDate,dueTime;
    public RadioGroup priorityGroup;
    public Button saveButton;
    public String priority = "3";
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Set by the date picker with a 1-based month, while datePickerCalendar keeps the 0-based
     * form.
     */
    public int pickedYear = 0,pickedMonth=0,pickedDay=0;
    public Calendar datePickerCalendar;
    public Calendar todayCalendar;
    public TimePickerDialog timePickerDialog;
    /**
     * Rebuilt by LoadTypeData on a background thread, then read by the spinner adapter and
     * selection listener on the UI thread.
     */
    public List<String> typeOptions =new ArrayList<>();
    public String frequency;
    /**
     * Filled in onCreate in a fixed order; inserttodoDetails indexes it by the frequency spinner
     * position, so the spinner entries must follow the same order.
     */
    public ArrayList<String> frequencyOptions =new ArrayList<>();
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row from the current form values and inserts it. The type comes from
     * typeEditText, which the spinner listener keeps equal to the chosen label unless OTHER was
     * picked. The date is dueDate, which stays null if no date was picked, and the time is the
     * 24-hour HH:mm text in the field, or empty when unset.
     */
    public void inserttodoDetails()
    {
        ToDoTaskDbAdapter DbAdapter = new ToDoTaskDbAdapter(AddToDoTask.this);
        DbAdapter.open();

        ContentValues values = new ContentValues();
        values.put("to_do_name", taskNameEditText.getText().toString());
        values.put("to_do_remarks", remarksEditText.getText().toString());
        values.put("to_do_priority", priority);
        values.put("to_do_frequency", frequencyOptions.get(frequencySpinner.getSelectedItemPosition()));
        values.put("to_do_date", dueDate);

        values.put("to_do_type", typeEditText.getText().toString());
        values.put("to_do_status", "Pending");
        values.put("to_do_time", timeEditText.getText().toString());
        values.put("to_do_datetime", MyFunctions.getDateTime());

        DbAdapter.insertData(values);
        DbAdapter.close();

        // The caller receives RESULT_OK with its own launching intent; no extras are added here.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Builds the spinner choices from all stored types plus four built-in ones.
     */
    public class LoadTypeData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... param) {

            // Cleared first so a rerun of the task does not keep old entries.
            typeOptions.clear();
            ToDoTaskDbAdapter dbAdapter = new ToDoTaskDbAdapter(AddToDoTask.this);
            dbAdapter.open();

            Cursor cursor = dbAdapter.fetchAllType();
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("to_do_type"));
                typeOptions.add(type);
            }

            cursor.close();
            dbAdapter.close();

            typeOptions.add("Personal");
            typeOptions.add("Fee Collection");
            typeOptions.add("Take Exam");
            typeOptions.add("Wish List");

            // Duplicates between stored and built-in types are removed only on API 24 and above;
            // on older devices a stored Personal appears twice.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                typeOptions = typeOptions.stream().distinct().collect(Collectors.toList());


            // Example: stored Homework and Personal give Homework, Personal, Personal, Fee
            // Collection, Take Exam, Wish List. Distinct and sort yield Fee Collection, Homework,
            // Personal, Take Exam, Wish List, and then Default goes first and OTHER last, both
            // outside the sort.
            Collections.sort(typeOptions);

            typeOptions.add(0,"Default");
            typeOptions.add("OTHER");

            return true;
        }

        @Override
        public void onPostExecute(Boolean param) {
            // The adapter is created only once the list is complete, on the UI thread.
            allTypeList();
        }
    }

    private void allTypeList() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeOptions);
        typeAdapter.setDropDownViewResource(R.layout.drpdown_item);
        typeSpinner.setAdapter(typeAdapter);

       typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each selection first resets and hides the field, so switching away from OTHER
                // discards any custom text.
                selectedType = "";
                typeEditText.setVisibility(View.GONE);
                typeEditText.setText("");

                try {

                    selectedType =  typeOptions.get(position);
                    // For ordinary types the hidden field carries the label that inserttodoDetails
                    // saves. The spinner also reports its initial selection, so Default is stored
                    // if the user never changes it.
                    typeEditText.setText(selectedType);

                    // Check OTHER option
                    if(selectedType.equals("OTHER")){
                        // OTHER clears and shows the field, so the saved type is whatever the user
                        // types, possibly empty.
                        typeEditText.setVisibility(View.VISIBLE);
                        typeEditText.setText("");
                        typeEditText.requestFocus();
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_todo_task);

        setTitle("New Task");
        preferences =this.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        frequencyOptions.add("No Repeat");
        frequencyOptions.add("Once a Day");
        frequencyOptions.add("Once a Week");
        frequencyOptions.add("Once a Month");
        frequencyOptions.add("Once a Year");

        priorityGroup = (RadioGroup) findViewById(R.id.priorityRadioGroup);
        taskNameEditText = (EditText) findViewById(R.id.taskNameET);
        remarksEditText = (EditText) findViewById(R.id.remarksET);
        typeEditText = (EditText) findViewById(R.id.listTypeET);
        dateEditText = (EditText) findViewById(R.id.pickStartDateButton);
        timeEditText = (EditText) findViewById(R.id.pickTimeButton);

        typeSpinner = (Spinner) findViewById(R.id.listSpinner);
        frequencySpinner=(Spinner)findViewById(R.id.frequencyTypeSpinner);
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the task name is checked; a whitespace-only name passes, and an unpicked
                // date or time is allowed.
                if(taskNameEditText.getText().toString().equals("")) {
                    taskNameEditText.setError("Please Enter Category");
                    taskNameEditText.requestFocus();
                }
                else {
                    frequency=frequencySpinner.getSelectedItem().toString();
                    dueTime=timeEditText.getText().toString();
                    inserttodoDetails();
                }
            }
        });

        priorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioButton)
                    priority = "1";
                else  if(checkedId == R.id.radioButton2)
                    priority = "2";
                else
                    priority = "3";
            }
        });

        // Remembers the last picked date so that reopening the picker starts there instead of
        // today.
        datePickerCalendar = Calendar.getInstance();

        todayCalendar = Calendar.getInstance();

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(AddToDoTask.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                pickedYear = year;
                                // DatePicker months are 0-based, so the third month arrives as 2
                                // and is stored as 03. dueDate takes the form year-MM-dd with
                                // zero-padded month and day, while the field shows the
                                // formatDateApp rendering.
                                pickedMonth = monthOfYear + 1;
                                pickedDay = dayOfMonth;

                                dueDate = year + "-" + String.format("%02d", pickedMonth) + "-" + String.format("%02d", pickedDay);
                                dateEditText.setText(MyFunctions.formatDateApp(dueDate,getApplicationContext()));

                                // Calendar also uses 0-based months, so the raw monthOfYear is
                                // passed back here.
                                datePickerCalendar.set(pickedYear, monthOfYear, pickedDay);
                            }
                        },datePickerCalendar.get(Calendar.YEAR), datePickerCalendar.get(Calendar.MONTH), datePickerCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        // Captured once when the screen is created, so the time picker always opens at that time
        // rather than at the last chosen one.
        final Calendar calendar = Calendar.getInstance();

        timeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePickerDialog = new TimePickerDialog(AddToDoTask.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The picker runs in 12-hour mode but reports 24-hour values, so 3:05 PM
                        // is written as 15:05.
                        timeEditText.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        // Started after all views exist, since onPostExecute assigns the adapter to typeSpinner.
        new LoadTypeData().execute();

    }
}
