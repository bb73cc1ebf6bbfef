/*
 * Edits or deletes one online exam, shown as "Edit Topic", whose id, name, time, status and
 * attempt flag arrive as Intent extras. onCreate copies them into two text fields and two
 * checkboxes. saveButton validates the fields, writes the edited values back into the same exam
 * fields and starts UpdateData, which reads them on a background thread to build the statement
 * through CreateServerJson.UpdateExamDetails. The delete dialog starts DeleteData with examId.
 * Both tasks post to the same server action, parse the last response line as JSON and, on success,
 * return RESULT_OK and finish.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.QueryFile;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class EditOnlineExams extends BaseActivity {
    /**
     * Shared by both tasks; it is created in onCreate, so tasks must not be constructed earlier.
     */
    private ProgressDialog mProgress;

    public EditText examNameEditText,testTimeEditText;
    public CheckBox statusCheckBox,attemptCheckBox;

    /**
     * Loaded from extras in onCreate, then overwritten by saveButton with the edited values that
     * UpdateData sends.
     */
    public String examId,examName,examTime,examStatus,examAttempt;
    public Calendar startCalendar,endCalendar;

    public int mYear = 0,mMonth = 0,mDay = 0;
    public String  extraValue = "";

    /**
     * Builds but does not show the confirmation dialog; only the Delete button starts DeleteData,
     * and Cancel just dismisses.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(this)
//set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        //your deleting code

                        new DeleteData().execute();
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
    /**
     * Shows the delete confirmation; the delete itself waits for the user's choice.
     */
    public void DeleteButton(View view) {
        AlertDialog diaBox = AskOption();
        diaBox.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_onlineexams);
        setTitle("Edit Topic");
        // examStatus and examAttempt are dereferenced below without null checks, so the caller
        // must pass EXAM_STATUS and EXAM_ATTEMPT.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            examId = extras.getString("EXAM_ID");
            examName = extras.getString("EXAM_NAME");
            examTime = extras.getString("EXAM_TIME");
            examStatus = extras.getString("EXAM_STATUS");
            examAttempt = extras.getString("EXAM_ATTEMPT");
        }
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // getSupportActionBar can return null; the catch logs the case instead of crashing.
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        //create a ProgressDialog
        mProgress = new ProgressDialog(this);
        //get a title for our progress bar
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        examNameEditText = (EditText)findViewById(R.id.examNameET);
        examNameEditText.setText(examName);

        testTimeEditText = (EditText)findViewById(R.id.testTimeET);
        testTimeEditText.setText(examTime);

        statusCheckBox = (CheckBox)findViewById(R.id.statusCB);
        attemptCheckBox = (CheckBox)findViewById(R.id.attemptCB);
        // Only exact "ACTIVE" checks status, and only exact "true" checks attempt; any other text
        // leaves the box unchecked.
        statusCheckBox.setChecked(examStatus.equals("ACTIVE"));
        attemptCheckBox.setChecked(examAttempt.equals("true"));
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow finishes without setting a result, so the caller sees RESULT_CANCELED.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void saveButton(View view) {
        // Only empty text is rejected; the name is checked before the time.
        if(examNameEditText.getText().toString().equals("")){
            examNameEditText.setError("Please Enter Valid Exam Name");
            examNameEditText.requestFocus();
            return;
        }
        // The time is checked only for emptiness and is sent as typed, without a numeric check
        // here.
        if(testTimeEditText.getText().toString().equals("")){
            testTimeEditText.setError("Please Enter Valid Total Time");
            testTimeEditText.requestFocus();
            return;
        }

        // Reduces the checkbox to one of two literals, matching the "ACTIVE" test in onCreate.
        examStatus = "ACTIVE";
        if(!statusCheckBox.isChecked()){
            examStatus = "INACTIVE";
        }
        // String concatenation turns the boolean into "true" or "false", the same form onCreate
        // reads back, so the flag round-trips.
        examAttempt = ""+attemptCheckBox.isChecked();
        // Only the name passes through MySqlEscape before UpdateData uses it.
        examName = new MySqlEscape().escapeStringForMySQL(examNameEditText.getText().toString());
        examTime = testTimeEditText.getText().toString();
        // The fields above must be assigned before this call, since UpdateData reads them on its
        // background thread.
        new UpdateData().execute();
    }

    /**
     * The constructor shows the shared dialog on the calling thread, here the dialog's click
     * handler. doInBackground returns true only when the server confirms the delete.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {
        public DeleteData() {
            getProgressDialog(EditOnlineExams.this).show();

        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // The delete statement comes from CreateServerJson for examId and is sent as the
                // "query" file part.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(EditOnlineExams.this).DeleteExamDetails(examId)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String lineResponse = "";
                // Only the last response line is parsed; an empty response leaves "", which throws
                // into the catch below.
                for (String line : response) {
                    lineResponse = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                jsonObject = new JSONObject(lineResponse);
            } catch (Exception ex) {
                // Failures are reported on the UI thread from the background thread; onPostExecute
                // still runs afterwards with false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditOnlineExams.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });
            }
            // The result is true only when "response" is boolean true; a missing "response" or
            // "message" key is swallowed and yields false.
            if (jsonObject != null) {
                try {
                    boolean result = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");
                    if (result) {
                        return true;
                    }
                } catch (Exception ex) {
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {

            // On success the launching Intent is returned with RESULT_OK and the activity
            // finishes; the dialog is dismissed on both branches.
            if (success) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(EditOnlineExams.this).dismiss();
        }
    }

    /**
     * Uses the same request and response handling as DeleteData, but sends the edited exam values.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {
        public UpdateData() {
            getProgressDialog(EditOnlineExams.this).show();

        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // Passes the id and the values saveButton prepared: the escaped name, the raw
                // time, the status literal and the "true"/"false" attempt flag.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(EditOnlineExams.this).UpdateExamDetails(examId,examName,examTime,examStatus,examAttempt)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String lineResponse = "";
                for (String line : response) {
                    lineResponse = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                jsonObject = new JSONObject(lineResponse);
            } catch (Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditOnlineExams.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });
            }
            if (jsonObject != null) {
                try {
                    boolean result = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");
                    if (result) {
                        return true;
                    }
                } catch (Exception ex) {
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {

            if (success) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(EditOnlineExams.this).dismiss();
        }
    }


    /**
     * Static accessor through which the inner tasks and their Runnables reach the private dialog.
     */
    public static ProgressDialog getProgressDialog(EditOnlineExams activity) {
        return activity.mProgress;
    }
}
