/*
 * Shows the homework given to the student's batch for one chosen day, loaded from a server. The
 * day is held both in calendar and in selectedDate as a zero-padded year-month-day string. The
 * date picker and the previous and next buttons update both fields, refresh the button label and
 * start a new LoadData task. Each LoadData shows the shared progress dialog and posts a multipart
 * request with the batch id and date. It parses the JSON rows off the main thread and, in
 * onPostExecute, swaps them into homeworkList and rebinds the list view, with an alert when no
 * rows arrived. Moving forward stops at today: the picker's max date is now, and the next button
 * refuses to go past the current day.
 */
package com.mivitra.StudentSection;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.list_View_Adapter.HomeworkListModel;
import com.mivitra.list_View_Adapter.HomeworkListViewAdapter;
import com.mivitra.talenteducation.QueryFile;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentHomeworkList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = StudentHomeworkList.class.getSimpleName();

    /**
     * A single dialog shared by every LoadData task: each task shows it in its constructor and
     * dismisses it on error or in onPostExecute.
     */
    private ProgressDialog mProgress;

    public SharedPreferences preferences;


    public WhatsAppMessage whatsAppMessage;
    /**
     * onActivityResult reloads the list only when a result arrives with this code and RESULT_OK.
     */
    public final int requestCode = 10; // The request code

    //Listview
    public ListView homeworkListView;

    public HomeworkListViewAdapter homeworkAdapter;
    public ArrayList<HomeworkListModel> homeworkList = new ArrayList<>();

    //Button
    public Button selectDateButton;
    public ImageButton previousDateButton, nextDateButton;


    //CalenderPicker
    public static final String DATEPICKER_TAG = "datepicker";
    public Calendar calendar;
    public int selectedYear = 0, selectedMonth = 0, selectedDay = 0;
    /**
     * Overwritten in onCreate from the current calendar before the first load, so this initial
     * value is never sent.
     */
    public String selectedDate = "2018-04-24";

    /**
     * Builds, without showing it, a confirmation dialog. Choosing Delete opens the exam register
     * database, removes the row with examId, closes the database and then reloads the list with a
     * new LoadData.
     */
    private AlertDialog AskOption(final String examId) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(StudentHomeworkList.this);
                        examRegisterDbAdapter.open();
                        examRegisterDbAdapter.deleteData(examId);
                        examRegisterDbAdapter.close();
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        return myQuittingDialogBox;
    }

    /**
     * Static accessor that lets code holding the activity reach its private AskOption.
     */
    public static AlertDialog showDeleteDialog(StudentHomeworkList studentHomeworkList, String examId) {
        return studentHomeworkList.AskOption(examId);
    }

    /**
     * Gives LoadData, an inner task, the activity's one progress dialog.
     */
    public static ProgressDialog getProgress(StudentHomeworkList studentHomeworkList) {
        return studentHomeworkList.mProgress;
    }


    /**
     * Shows a two-item chooser. Only index 0 ("Delete Exam") is handled, opening the delete
     * confirmation, so choosing "Cancel" just closes the chooser.
     */
    public void OptionSelection(final String examId) {
        final String[] items = {"Delete Exam", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StudentHomeworkList.this);
        builder.setTitle("Select an option");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    showDeleteDialog(StudentHomeworkList.this, examId).show();
                }
            }
        });
        builder.show();
    }


    /**
     * Compares era, year and day of year, so the time of day is ignored. For example, the last day
     * of one year and day 1 of the next differ in YEAR and count as different days. A null on
     * either side returns false.
     */
    public boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * A non-cancelable notice whose OK button only closes it. It is shown after each load that
     * yields no rows.
     */
    public void listEmptyAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StudentHomeworkList.this);
        builder.setMessage("No Record found")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            new LoadData().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_list);
        setTitle("Homework List");


        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);

        //preference
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        whatsAppMessage = new WhatsAppMessage(this);

        // Created once here, so every LoadData constructed later can show it.
        mProgress = new ProgressDialog(this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));


        // getSupportActionBar can return null, and the resulting exception is caught and logged so
        // that the screen still opens.
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        //Button
        selectDateButton = (Button) findViewById(R.id.selectDateBT);

        //listView
        homeworkListView = (ListView) findViewById(R.id.homeworkListview);
        homeworkAdapter = new HomeworkListViewAdapter(this, homeworkList);

        previousDateButton = (ImageButton) findViewById(R.id.previousDateBT);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateBT);
        homeworkListView.setAdapter(homeworkAdapter);
        homeworkListView.setOnItemClickListener(this);

        //CalenderPicker
        calendar = Calendar.getInstance();


        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date currently held in calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(StudentHomeworkList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        selectedYear = year;
                        // DatePicker months are zero-based, so one is added for the text; for
                        // example, month index 2 becomes "03".
                        selectedMonth = (month + 1);
                        selectedDay = day;

                        selectedDate = selectedYear + "-" + String.format("%02d", selectedMonth) + "-" + String.format("%02d", selectedDay);
                        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                        // calendar.set takes the zero-based month, so the raw month is passed here
                        // rather than selectedMonth.
                        calendar.set(selectedYear, month, selectedDay);
                        new LoadData().execute();

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Days after the current moment cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });


        // Starts on today's date in the same padded format the handlers produce, so the first
        // request asks for today.
        selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", calendar.get(Calendar.DATE));
        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // If the displayed day is already today, moving forward is refused with a toast,
                // which together with the picker's max date keeps the date from passing today.
                if (isSameDay(StudentHomeworkList.this.calendar, c)) {
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();
                } else {
                    StudentHomeworkList.this.calendar.add(Calendar.DATE, +1);
                    selectedDate = StudentHomeworkList.this.calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (StudentHomeworkList.this.calendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", StudentHomeworkList.this.calendar.get(Calendar.DATE));
                    selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));


                    new LoadData().execute();
                }
            }
        });
        previousDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back has no lower bound, and Calendar.add rolls across month and year
                // boundaries.
                StudentHomeworkList.this.calendar.add(Calendar.DATE, -1);

                selectedDate = StudentHomeworkList.this.calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (StudentHomeworkList.this.calendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", StudentHomeworkList.this.calendar.get(Calendar.DATE));
                selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));


                new LoadData().execute();

            }
        });

        // Initial load for today; each load needs a fresh LoadData because an AsyncTask instance
        // can be executed only once.
        new LoadData().execute();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TextView examId = (TextView) view.findViewById(R.id.examIdTV);
    }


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
     * Fetches one day's homework. The rows are built in its own list during doInBackground and
     * copied into homeworkList only in onPostExecute on the main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<HomeworkListModel> loaded = new ArrayList<>();

        public LoadData() {
            // The task is built on the main thread inside the click handlers and onCreate, so the
            // dialog can be shown here.
            getProgress(StudentHomeworkList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String responseLine = "";
            JSONObject jsonObject = null;


            // The rows are collected in this task's own list and shown in onPostExecute, so a
            // failed or empty response leaves the list empty.
            try {
                MultipartUtility multipartUtility;
                // The posted fields are: the action name, the query sent as a file built from the
                // batch id and selectedDate, the user id, the academy code, and a closing field.
                multipartUtility = new MultipartUtility("https://tuition-data.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                //Adding parameters
                multipartUtility.addFormField("action", "get_data_new");
                multipartUtility.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(StudentHomeworkList.this).GetHomework
                        (preferences.getString("student_account_student_batch_id", ""), selectedDate)));
                multipartUtility.addFormField("salt", preferences.getString("user_id", "0"));
                multipartUtility.addFormField("academy", preferences.getString("user_code", "0"));
                // Adds a field whose name and value are both the current date-time string from
                // MyFunctions.
                multipartUtility.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());

                multipartUtility.addFormField("close", "close");

                List<String> response = multipartUtility.finish();

                // Each pass overwrites responseLine, so only the last line of the response is
                // parsed as JSON.
                for (String line : response) {
                    responseLine = line;
                    Log.v("UPLOAD", "Line : " + responseLine);
                }
                jsonObject = new JSONObject(responseLine);


            } catch (Exception e) {
                // Any failure in the request or the JSON construction is reported on the main
                // thread, and jsonObject stays null, so no rows are added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgress(StudentHomeworkList.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }

            if (jsonObject != null) {
                try {
                    // getBoolean and getString throw if "response" or "message" is missing. The
                    // throw is caught below, and any rows added before it stay in loaded.
                    boolean response = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");
                    if (response) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        int len = jsonArray.length();

                        for (int i = 0; i < len; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String home_work_id = object.optString("homework_id");
                            String home_work_subject = object.optString("homework_subject");
                            String home_work_topic = object.optString("homework_topic");
                            String home_work_note = object.optString("homework_note");
                            String home_work_type = object.optString("homework_type");
                            // Both dates pass through MyFunctions.formatDateApp before storage, so
                            // the model holds display text rather than the raw server values.
                            String home_work_date = MyFunctions.formatDateApp(object.optString("homework_date"),getApplicationContext());
                            String submission_date = MyFunctions.formatDateApp(object.optString("submission_date"),getApplicationContext());
                            loaded.add(new HomeworkListModel(home_work_id, home_work_subject, home_work_topic, home_work_note, home_work_type, home_work_date, submission_date));

                        }
                    }
                } catch (Exception e) {

                }
            }

            return true;


        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread. The current contents of homeworkList are replaced, not
            // appended to, so each load shows exactly one day's rows.
            getProgress(StudentHomeworkList.this).dismiss();
            homeworkList.clear();
            homeworkList.addAll(loaded);
            if (homeworkList.size() == 0) {
                listEmptyAlert();
            }
            // A new adapter is bound to the same homeworkList after each load, and invalidateViews
            // redraws the visible rows.
            homeworkAdapter = new HomeworkListViewAdapter(StudentHomeworkList.this, homeworkList);
            homeworkListView.setAdapter(homeworkAdapter);
            homeworkListView.invalidateViews();

        }
    }
}
