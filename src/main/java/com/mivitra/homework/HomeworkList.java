/*
 * Shows the homework entries recorded for one batch on one chosen date, and lets the user add or
 * delete them. The batch id and name arrive as intent extras. The date starts as today and moves
 * with the previous and next buttons or a date picker; each of these rewrites selectedDate and
 * starts a LoadData task. LoadData posts a query to the server, parses the JSON reply off the UI
 * thread and swaps the results into homeworkModels on the UI thread. Tapping a row leads through
 * two dialogs to DeleteData, which sends a delete query and reloads on success, while AddHomework
 * returning RESULT_OK also triggers a reload.
 */
package com.mivitra.homework;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.HomeworkListModel;
import com.mivitra.list_View_Adapter.HomeworkListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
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

/*
This is to show all homework details under a batch
 */

public class HomeworkList extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = HomeworkList.class.getSimpleName();

    public ListView homeworkListView;
    public HomeworkListViewAdapter homeworkAdapter;
    /**
     * Backing list handed to the adapter; only LoadData's onPostExecute rewrites it, on the UI
     * thread, so the background work never touches it.
     */
    public ArrayList<HomeworkListModel> homeworkModels = new ArrayList<>();
    public String batchId, batchName;

    /**
     * Request code that ties the AddHomework launch from the floating button to the reload in
     * onActivityResult.
     */
    public final int REQUEST_CODE = 10;

    public ImageButton previousDateButton, nextDateButton;
    public Button selectDateButton;

    /**
     * Last date picked in the dialog; the month is stored 1-based (January is 1), unlike
     * Calendar's 0-based month.
     */
    public int selectedYear=0, selectedMonth=0, selectedDay=0;
    /**
     * Date sent with every LoadData request, in year-month-day form with zero-padded month and
     * day; onCreate overwrites this initial value with today before the first load runs.
     */
    public String selectedDate = "2018-04-24";
    /**
     * Holds the day currently shown; the arrows step it and the picker opens on it, so it has to
     * stay in step with selectedDate.
     */
    public Calendar calendar;

    public WhatsAppMessage whatsAppMessage;

    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * One progress dialog shared by LoadData and DeleteData through getProgressDialog; each task
     * shows it in its constructor and dismisses it when done.
     */
    private ProgressDialog mProgress;

    /**
     * Delete statement built in the confirm dialog just before DeleteData runs; DeleteData reads
     * this field instead of taking an argument, so it must be set first.
     */
    public String deleteQuery = "";

    /**
     * Builds the delete confirmation without showing it. Pressing Delete turns the homework id
     * into a query through CreateServerJson and starts DeleteData; Cancel only closes the dialog.
     */
    private AlertDialog AskOption(final String homeworkId) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CreateServerJson createServerJson = new CreateServerJson(HomeworkList.this);
                        deleteQuery = createServerJson.DeleteHomework(homeworkId);
                        new DeleteData().execute();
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
     * Lists the actions for a tapped homework row; choosing index 0 opens the delete confirmation,
     * while index 1, Cancel, has no case, so the list just closes.
     */
    public void OptionSelection(final String homeworkId){

        final String items[] = {"Delete Homework", "Cancel"};

        android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(this);
        ab.setTitle("Select an option");
        ab.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch(which){

                    case 0:
                        buildDeleteDialog(HomeworkList.this, homeworkId).show();
                        break;

                }

            }
        });
        ab.show();
    }


    /**
     * Reports whether two calendars fall on the same calendar day by comparing era, year and day
     * of year; a null argument always gives false. For example, 31 December and 1 January differ
     * in both year and day of year, so they are not the same day.
     */
    public boolean isSameDay(Calendar day1, Calendar day2){
        if (day1 == null || day2 == null)
            return false;
        else
            return day1.get(Calendar.ERA) == day2.get(Calendar.ERA)	&& day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                    && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Modal notice shown after a load yields no rows; back or an outside touch cannot dismiss it,
     * and OK only closes it.
     */
    public void listEmptyAlert() {

        final android.app.AlertDialog alert;

        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("No Record found")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alert = alertDialogBuilder.create();
        alert.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE are handled; RESULT_OK from AddHomework reloads the
        // current date so the new entry appears, while any other result leaves the list as it is.
        switch (requestCode) {


            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    new LoadData().execute();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_list);

        // The batch id feeds every server query; without these extras batchId stays null, and that
        // null is what GetHomework receives.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }

        setTitle("Homework List");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Passes the batch on to AddHomework and waits for its result, so onActivityResult can
        // refresh the list.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeworkList.this, AddHomework.class);
                i.putExtra("BATCH_ID", batchId);
                i.putExtra("BATCH_NAME", batchName);
                startActivityForResult(i, REQUEST_CODE);
            }
        });


        // These preferences supply the user_id and user_code values that both tasks send with each
        // request.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        whatsAppMessage = new WhatsAppMessage(HomeworkList.this);


        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // getSupportActionBar gives null when no action bar is set; this catch absorbs the
        // resulting exception so the screen still opens without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }



        selectDateButton = (Button) findViewById(R.id.selectDateBT);

        homeworkListView = (ListView) findViewById(R.id.homeworkListview);
        homeworkAdapter = new HomeworkListViewAdapter(this, homeworkModels);

        previousDateButton = (ImageButton) findViewById(R.id.previousDateBT);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateBT);

        homeworkListView.setAdapter(homeworkAdapter);
        homeworkListView.setOnItemClickListener(HomeworkList.this);

        // calendar starts at the current moment, so the first load and the next-arrow limit both
        // refer to today.
        calendar = Calendar.getInstance();

        Calendar c = Calendar.getInstance();

        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener's parameters shadow the fields of the same names, so
                // HomeworkList.this is needed to write to the fields.
                final DatePickerDialog monthDatePicker = new DatePickerDialog(HomeworkList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        HomeworkList.this.selectedYear = selectedYear;
                        // DatePicker months are 0-based; adding 1 gives the field its 1-based
                        // value, so March arrives as 2 and is stored as 3.
                        HomeworkList.this.selectedMonth = (selectedMonth + 1);
                        HomeworkList.this.selectedDay = selectedDay;

                        // Built from the year parameter, the 1-based month field and the day, so
                        // picking the 5th of March gives a string ending in "-03-05".
                        selectedDate = selectedYear + "-" + String.format("%02d", HomeworkList.this.selectedMonth) + "-" + String.format("%02d", selectedDay);

                        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));
                        // Calendar.set expects the 0-based month, so the raw parameter is passed
                        // here rather than the 1-based field; this keeps the arrows stepping from
                        // the day that was picked.
                        calendar.set(HomeworkList.this.selectedYear, selectedMonth, HomeworkList.this.selectedDay);

                        new LoadData().execute();

                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Future days cannot be picked, which matches the next arrow's refusal to move
                // past today.
                monthDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                monthDatePicker.show();
            }
        });


        // Derives today's query date from calendar in the same zero-padded format the picker uses.
        selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" +
                String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));


        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stepping forward is refused when the shown day is already today, so the date
                // never passes the present.
                if (isSameDay(calendar, Calendar.getInstance())) {
                    Toast.makeText(getApplicationContext(), "Not Allowed" , Toast.LENGTH_SHORT).show();

                } else {
                    // Calendar.add rolls over month and year, for example from the 31st of January
                    // to the 1st of February, and selectedDate is rebuilt from the result.
                    calendar.add(Calendar.DATE, 1);
                    selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" +
                            String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

                    selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                    new LoadData().execute();

                }
            }
        });


        previousDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // No lower limit applies; each tap moves one day back, rolling over month and year
                // as needed, and reloads.
                calendar.add(Calendar.DATE, -1);
                selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" +
                        String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

                selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                new LoadData().execute();
            }
        });


        // The first load runs for today's date, which was set just above.
        new LoadData().execute();
    }




    /**
     * Sends deleteQuery to the server and reports whether the server confirmed the deletion; it
     * has to run after deleteQuery is set.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {

        /**
         * The task is constructed on the UI thread, so the shared progress dialog is shown here
         * before the background work begins.
         */
        public DeleteData(){
            getProgressDialog(HomeworkList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            JSONObject json = null;
            boolean deleted = false;

            String charset = "UTF-8";

            String result = "";

            try {


                MultipartUtility multipart = new MultipartUtility(
                        "https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", charset);

                // The request is a multipart form: an action name, the query as a file part made
                // by QueryFile, the user id and code from preferences (falling back to "0"), a
                // field named and valued by MyFunctions.getDateTime, and a closing field.
                multipart.addFormField("action", "set_query_new");
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(deleteQuery));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();

                // Only the last line of the reply is kept and parsed; an empty reply leaves result
                // empty, JSONObject then throws, and the catch path below runs.
                for (String line : response) {
                    result = line;
                }

                json = new JSONObject(result);

            } catch (Exception e) {

                // Toasts and dialogs must be touched on the UI thread, so the failure notice is
                // posted there; onPostExecute still runs afterwards and dismisses the dialog
                // again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getProgressDialog(HomeworkList.this).dismiss();

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.
                                        connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });

                json = null;

            }

            try{

                // deleted becomes true only when the reply parses and its response flag is true; a
                // missing key throws, and the catch keeps it false.
                if (json != null) {

                    boolean response = json.getBoolean("response");

                    String responseMessage = json.getString("message");


                    if(response){
                        deleted = true;
                    }

                }

            }catch (Exception e){
                deleted = false;
            }


            return deleted;
        }

        @Override
        public void onPostExecute(Boolean result) {

            getProgressDialog(HomeworkList.this).dismiss();

            // Success reloads the current date so the removed row disappears; a false result,
            // including one after a connection error, shows a generic toast.
            if(result){
                new LoadData().execute();
            }else{
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Fetches the homework for batchId on selectedDate into loaded, which onPostExecute then
     * copies into the shown list.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled only in doInBackground and read only in onPostExecute, so the background thread
         * never edits the list the adapter shows.
         */
        private final ArrayList<HomeworkListModel> loaded = new ArrayList<>();

        public LoadData(){
            getProgressDialog(HomeworkList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            JSONObject json = null;

            String charset = "UTF-8";

            String result = "";


            try {


                MultipartUtility multipart = new MultipartUtility(
                        "https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", charset);

                multipart.addFormField("action", "get_data_new");
                // The query comes from CreateServerJson.GetHomework, using the batch id and the
                // selected date.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(HomeworkList.this).GetHomework(batchId, selectedDate)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();

                for (String line : response) {
                    result = line;
                }

                json = new JSONObject(result);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getProgressDialog(HomeworkList.this).dismiss();

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.
                                        connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });

                json = null;

            }

            try{

                // Rows are parsed only when the reply's response flag is true; a false flag leaves
                // loaded empty, and a parse error leaves it empty or partly filled. The empty case
                // ends in the No Record alert.
                if (json != null) {

                    boolean response = json.getBoolean("response");

                    String responseMessage = json.getString("message");


                    if(response){


                        // optJSONArray gives null when data is missing; the length call then
                        // throws, and the empty catch below swallows the exception.
                        JSONArray jsonArray = json.optJSONArray("data");

                        int jsonArrayLength = jsonArray.length();

                        for (int i = 0; i < jsonArrayLength; i++) {

                            JSONObject subObject = jsonArray.getJSONObject(i);

                            // optString yields an empty string for an absent key, so a row with
                            // missing fields is still added.
                            String homeworkId = subObject.optString("homework_id");
                            String subject = subObject.optString("homework_subject");
                            String topic = subObject.optString("homework_topic");
                            String note = subObject.optString("homework_note");
                            String type = subObject.optString("homework_type");
                            String date = subObject.optString("homework_date");
                            String submission = subObject.optString("submission_date");

                            // Both dates go through MyFunctions.formatDateApp before storage, so
                            // the model holds display text rather than the raw reply values.
                            date = MyFunctions.formatDateApp(date, getApplicationContext());

                            submission = MyFunctions.formatDateApp(submission, getApplicationContext());

                            loaded.add(new HomeworkListModel(homeworkId, subject, topic, note, type, date, submission));

                        }
                    }

                }

            }catch (Exception e){
            }


            // Always true; success or failure shows up only in what loaded contains.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            getProgressDialog(HomeworkList.this).dismiss();

            // The list is replaced rather than appended to, so each load shows only the selected
            // date.
            homeworkModels.clear();
            homeworkModels.addAll(loaded);
            if (homeworkModels.size() == 0) {
                listEmptyAlert();
            }
            // A fresh adapter is attached over the same list after each load.
            homeworkAdapter = new HomeworkListViewAdapter(HomeworkList.this, homeworkModels);
            homeworkListView.setAdapter(homeworkAdapter);
            homeworkListView.invalidateViews();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The id is read from the tapped row's homeworkIdTV text, not looked up by position.
        TextView homworkIdTV = (TextView) view.findViewById(R.id.homeworkIdTV);

        String homeworkId = homworkIdTV.getText().toString();

        OptionSelection(homeworkId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /**
     * Returns the confirmation from AskOption without showing it; the caller must call show.
     */
    public static AlertDialog buildDeleteDialog(final HomeworkList activity, final String homeworkId) {
        return activity.AskOption(homeworkId);
    }



    /**
     * Gives the tasks the one shared progress dialog, so showing or dismissing it in any task
     * affects the same window.
     */
    public static ProgressDialog getProgressDialog(HomeworkList homeworkList) {
        return homeworkList.mProgress;
    }

}
