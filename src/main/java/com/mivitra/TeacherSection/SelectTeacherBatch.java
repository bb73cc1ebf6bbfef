/*
 * Lists the batches a teacher may access and, when one is tapped, saves that batch's id, name and
 * permission flags to shared preferences and finishes with RESULT_OK. onCreate wires the list to
 * its adapter and starts LoadData. LoadData parses the stored access string into accessMap off the
 * UI thread and builds one row per entry, and its onPostExecute swaps those rows in and rebuilds
 * the adapter. onItemClick takes the batch code from the tapped row and looks it up in the
 * accessMap that LoadData filled, and the search box filters whichever adapter is current at the
 * time.
 */
package com.mivitra.TeacherSection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SelectTeacherBatch extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ListView batchListView;
    /**
     * Backing list shared with the adapter; it is changed only in onPostExecute, which runs on the
     * UI thread.
     */
    public ArrayList<BatchListModel> batches = new ArrayList<>();
    public BatchListViewAdapter listAdapter;
    public SharedPreferences preferences;

    /**
     * Called by onPostExecute when no batch was loaded; the OK button only dismisses the dialog,
     * so the empty list stays on screen.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public final int maxBatches = 10;
    /**
     * Maps a batch code to its underscore-joined access value; LoadData replaces it as a whole,
     * and it starts empty, so lookups before loading finishes find nothing.
     */
    public Map<String, String> accessMap = new HashMap<>();
    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        setTitle("Select Batch Name");
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // getSupportActionBar() returns null when the activity has no action bar; the catch lets
        // onCreate carry on without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ex) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchListView = (ListView) findViewById(R.id.batchListview);
        // This first adapter wraps the still-empty list; onPostExecute replaces it once data
        // arrives.
        listAdapter = new BatchListViewAdapter(this, batches);
        batchListView.setAdapter(listAdapter);
        batchListView.setOnItemClickListener(this);
        // Loading is asynchronous, so the screen first appears with an empty list.
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.search_patient);
        SearchView mSearchView = (SearchView) mSearchMenuItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The listAdapter field is read on each keystroke, so after onPostExecute swaps
                // adapters the query filters the new one.
                listAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The batch code comes from the tapped row's text rather than from position, so the lookup
        // still matches while the list is filtered.
        TextView idTextView = ((TextView) view.findViewById(R.id.batchIdTextView));
        TextView nameTextView = ((TextView) view.findViewById(R.id.batchNameTextView));
        TextView timeTextView = (TextView) view.findViewById(R.id.batchTimeTextView);
        Toast.makeText(getApplicationContext(), "Selected  " + idTextView.getText().toString() + "    " + nameTextView.getText().toString(), Toast.LENGTH_SHORT).show();
        String batchCode = idTextView.getText().toString();
        // Example: code B7 mapped to "Physics_1_0" stores the name Physics, attendance 1 and exam
        // 0, and the four later keys get null.
        if (accessMap.containsKey(batchCode)) {
            // The access value is split on "_" as name, attendance, exam, fees, study material,
            // home work, online exam, read by index 0 to 6; a missing part is null, which
            // removes that flag, so it reads as not granted.
            String[] permarray = Arrays.copyOf(accessMap.get(batchCode).split("_"), 7);
            if (permarray.length > 0) {
                SharedPreferences.Editor editor = preferences.edit();
                // The same code is written under both the teacher and the student batch key.
                editor.putString("teacher_account_teacher_batch_id", batchCode);
                editor.putString("student_account_student_batch_id", batchCode);
                editor.putString("teacher_account_teacher_batch_name", permarray[0]);
                editor.putString("teacher_account_teacher_attendance", permarray[1]);
                editor.putString("teacher_account_teacher_exam", permarray[2]);
                editor.putString("teacher_account_teacher_fees", permarray[3]);
                editor.putString("teacher_account_teacher_study_material", permarray[4]);
                editor.putString("teacher_account_teacher_home_work", permarray[5]);
                editor.putString("teacher_account_teacher_online_exam", permarray[6]);
                // commit writes synchronously, so the values are stored before finish hands
                // control back to the caller.
                editor.commit();
            }
        }
        // RESULT_OK is sent even when the code has no access entry, and in that case no preference
        // changes.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows are gathered in this private list on the background thread and copied into batches
         * only in onPostExecute, so the adapter's list is never touched off the UI thread.
         */
        private final ArrayList<BatchListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            // MapUtil.stringToMap turns the stored teacher access string into the map, and the
            // field is reassigned here on the worker thread.
            accessMap = MapUtil.stringToMap(preferences.getString("teacher_account_teacher_access", ""));
            if (accessMap.size() > 0) {
                for (Map.Entry<String, String> entry : accessMap.entrySet()) {
                    String code = entry.getKey();
                    if (accessMap.containsKey(code)) {
                        // Only the first underscore part, the batch name, is used for the row, and
                        // the other two row fields stay empty. Example: "Maths_1_1" gives a row
                        // with its code and the name Maths.
                        String[] permArray = accessMap.get(code).split("_");
                        if (permArray.length > 0) {
                            loaded.add(new BatchListModel(code, permArray[0], "", ""));
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean aVoid) {
            // Clearing first keeps a second run from duplicating rows.
            batches.clear();
            batches.addAll(loaded);
            if (batches.size() == 0) {
                listEmptyAlert();
            }
            // A fresh adapter is set instead of notifying the old one, and the search listener
            // reaches it through the field.
            listAdapter = new BatchListViewAdapter(SelectTeacherBatch.this, batches);
            batchListView.setAdapter(listAdapter);
        }
    }
}
