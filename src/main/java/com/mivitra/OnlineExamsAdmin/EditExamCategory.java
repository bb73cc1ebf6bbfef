/*
 * Lets the user edit or delete one online-exam category whose id, name, batch list and status
 * arrive as Intent extras. onCreate fills the name field and status checkbox. AllBatches then
 * reads every local batch, and addDynamicBatch adds one checkbox row per batch, pre-checking rows
 * found in the stored batch list. saveButton rebuilds that list from the checked rows, builds an
 * UPDATE statement into the shared query field and starts UpdateData; the delete dialog starts
 * DeleteData instead. Both tasks post to the same server action and, when the server answers with
 * a true "response", return RESULT_OK and close the screen.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.QueryFile;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.List;

import org.json.JSONObject;

public class EditExamCategory extends BaseActivity {
    /**
     * One dialog shared by both tasks and their error handlers; it is created in onCreate, so no
     * task may be constructed before onCreate has run.
     */
    private ProgressDialog mProgress;

    public EditText nameEditText ;
    public LinearLayout batchesLayout;
    public CheckBox statusCheckBox;

    /**
     * query is written by saveButton and read by UpdateData on its background thread, so it must
     * be set before execute is called.
     */
    public String categoryId,categoryName,query="";
    /**
     * batchesIds holds selected ids wrapped in colons, such as ":4:7:"; the "NA" default makes
     * every batch start checked when no extras were passed.
     */
    public String batchesIds="NA",status="ACTIVE";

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
     * Walks every row returned by fetchAllBatchDetails, reading columns by name, and adds one row
     * per batch; an empty table adds no rows. The cursor and adapter are closed only after the
     * loop finishes.
     */
    public void AllBatches(){
        BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(this);
        batchDetailsDbAdapter.open();
        Cursor cursor = batchDetailsDbAdapter.fetchAllBatchDetails();
        while(cursor.moveToNext()){
            addDynamicBatch(cursor.getString(cursor.getColumnIndex("batch_id")),cursor.getString(cursor.getColumnIndex("batch_name")));
        }
        cursor.close();
        batchDetailsDbAdapter.close();
    }
    public void addDynamicBatch(String id, String name){
        // saveButton later iterates the children of batchesLayout, which gets its value here when
        // the first row is added.
        batchesLayout = (LinearLayout) findViewById(R.id.batchLinearLayout);
        LinearLayout batchesLinearLayout = (LinearLayout) getLayoutInflater().inflate ( R.layout.custom_batches_row, null );
        TextView idTextView = (TextView) batchesLinearLayout.findViewById(R.id.idTV);
        idTextView.setText(id);

        TextView batchNameTextView = (TextView) batchesLinearLayout.findViewById(R.id.batchNameTV);
        batchNameTextView.setText(name);

        CheckBox selectCheckBox = (CheckBox)batchesLinearLayout.findViewById(R.id.selectCB);
        // Wrapping the id in colons matches whole ids only: in ":12:3:", id "3" matches ":3:",
        // while id "2" finds no ":2:" and stays unchecked.
        if ( batchesIds.contains(":" + id + ":") ) {
            selectCheckBox.setChecked(true);
        }
        // Any list containing "NA" checks every row, so a category with no saved selection starts
        // with all batches selected.
        if(batchesIds.contains("NA")){
            selectCheckBox.setChecked(true);
        }
        batchesLayout.addView ( batchesLinearLayout );

    }

    public void deleteButton(View view) {
        AlertDialog diaBox = AskOption();
        diaBox.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);
        // When extras exist, BATCHES_ID and CATEGORY_STATUS replace the field defaults and are
        // later dereferenced without null checks, so the caller must supply them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getString("CATEGORY_ID");
            categoryName = extras.getString("CATEGORY_NAME");
            batchesIds = extras.getString("BATCHES_ID");
            status = extras.getString("CATEGORY_STATUS");
        }
        setTitle("Edit Category");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // getSupportActionBar can return null when there is no action bar; the catch logs the case
        // instead of crashing.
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

        nameEditText = (EditText)findViewById(R.id.categoryNameET);
        nameEditText.setText(categoryName);
        statusCheckBox = (CheckBox)findViewById(R.id.statusCB);
        // Only the exact text "ACTIVE" checks the box; any other status leaves it unchecked.
        statusCheckBox.setChecked(status.equals("ACTIVE"));
        // Must run after batchesIds is loaded from extras, because the pre-check of each row
        // depends on it.
        AllBatches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void saveButton(View view) {
        // Only an empty string is rejected; a name made only of spaces passes.
        if(nameEditText.getText().toString().equals("")){
            nameEditText.setError("Please Enter Valid Category Name");
            nameEditText.requestFocus();
            return;
        }
        // Rebuilds the list from scratch, starting with ":" so that each id ends up wrapped.
        // Checking batches 4 and 7 gives ":4:7:", and checking none gives ":". The saved value is
        // therefore never "NA".
        batchesIds = ":";
        for(int i=0; i < batchesLayout.getChildCount();i++) {
            LinearLayout batchesLinearLayout = (LinearLayout)batchesLayout.getChildAt(i);

            CheckBox selectCheckBox = (CheckBox) batchesLinearLayout.findViewById(R.id.selectCB);
            if ( selectCheckBox.isChecked() ) {

                TextView idTextView = (TextView) batchesLinearLayout.findViewById(R.id.idTV);

                batchesIds += idTextView.getText().toString() + ":";
            }

        }
        // This local variable shadows the status field, so the field keeps the value loaded from
        // extras.
        String status = "ACTIVE";
        if(!statusCheckBox.isChecked()){
            status = "INACTIVE";
        }
        MySqlEscape mySqlEscape = new MySqlEscape();
        // The table name is prefixed with user_code from preferences; code "ab" gives table
        // ab_online_exam_category. Name, batch list and id go through MySqlEscape before being
        // quoted, and status is one of two fixed literals.
        query = "UPDATE `" + preferences.getString("user_code","") + "_online_exam_category` SET `category_name`='" + mySqlEscape.escapeStringForMySQL(nameEditText.getText().toString()) + "',`category_status`='" + status + "',`category_batches_id`='" + mySqlEscape.escapeStringForMySQL(batchesIds) + "'  WHERE category_id='" + mySqlEscape.escapeStringForMySQL(categoryId) + "';";

        new UpdateData().execute();
    }

    /**
     * The constructor shows the shared dialog on the calling thread, here the dialog's click
     * handler. doInBackground returns true only when the server confirms the delete.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {
        public DeleteData() {
            getProgressDialog(EditExamCategory.this).show();

        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // The delete statement comes from CreateServerJson for categoryId. QueryFile turns
                // it into a file sent as the "query" part.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(EditExamCategory.this).DeleteExamCategory(categoryId)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // Adds a field whose name and value are both the current date-time string from
                // MyFunctions.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String lineResponse = "";
                // Every line is logged, but only the last one is kept and parsed. An empty
                // response leaves "", which makes the JSONObject constructor throw into the catch
                // below.
                for (String line : response) {
                    lineResponse = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                jsonObject = new JSONObject(lineResponse);
            } catch (Exception ex) {
                // Network or parse failures arrive here on the background thread, so the dialog
                // and the toast are posted to the UI thread; onPostExecute then still runs with
                // false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditExamCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });
            }
            // The result is true only when "response" is boolean true. A missing "response" or
            // "message" key throws, is swallowed, and yields false even when "response" is true.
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

            // On success the launching Intent is returned with RESULT_OK, then the activity
            // finishes.
            if (success) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            // Dismissed on both branches, so the dialog never outlives a finished task.
            getProgressDialog(EditExamCategory.this).dismiss();
        }
    }
    /**
     * Uses the same request and response handling as DeleteData, but uploads the statement that
     * saveButton left in query.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {
        public UpdateData() {
            getProgressDialog(EditExamCategory.this).show();

        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // query is read here, off the UI thread, after saveButton assigned it.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(query));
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
                        getProgressDialog(EditExamCategory.this).dismiss();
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
            getProgressDialog(EditExamCategory.this).dismiss();
        }
    }


    /**
     * Static accessor through which the inner tasks and their Runnables reach the private dialog
     * of the given activity.
     */
    public static ProgressDialog getProgressDialog(EditExamCategory activity) {
        return activity.mProgress;
    }
}
