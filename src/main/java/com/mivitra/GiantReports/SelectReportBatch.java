/*
 * Lists the active batches and forwards the tapped one to a report screen. The ACTIVITY extra read
 * in onCreate picks the target, StudentPerformanceData or StudentAttendanceData, and each receives
 * the batch id and name as BATCH_ID and BATCH_NAME. LoadData refills the shared batchList from the
 * database on a background thread. It then binds a new adapter over that list on the UI thread and
 * warns when no batch was found. The action-bar search box filters whichever adapter is current as
 * the user types.
 */
package com.mivitra.GiantReports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;

import java.util.ArrayList;

public class SelectReportBatch extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView batchListView;
    public BatchListViewAdapter batchAdapter;
    /**
     * Shared by LoadData and every adapter built over it; it is cleared and refilled off the UI
     * thread, then handed to a new adapter in onPostExecute.
     */
    public ArrayList<BatchListModel> batchList = new ArrayList<>();
    public SharedPreferences prefs;
    public final int batchLimit = 10;
    public String activityName = "";
    private ProgressDialog mProgress;

    /**
     * Because the dialog is not cancelable, back or outside taps leave it open, and only the OK
     * button, which does nothing else, closes it.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        // Showing a dialog on an activity that is already finishing can fail for lack of a valid
        // window, so the alert is skipped then.
        if(!this.isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);

        this.setTitle("Select Batch Name");

        // Without extras activityName stays empty, and taps then match neither report name.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            activityName = extras.getString("ACTIVITY");
        }

        prefs = getSharedPreferences(
                "TuitionClassManagementSystem", Context.MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String progressDialogLoadingInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(progressDialogLoadingInfo);
        progressDialogLoadingInfo = getResources().getString(R.string.please_wait);
        mProgress.setMessage(progressDialogLoadingInfo);

        //Toolbar Code Starts Here
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //Toolbar Code Ends Here


        batchListView = (ListView) findViewById(R.id.batchListview);
        // This first adapter shows the empty list until LoadData binds a new one.
        batchAdapter = new BatchListViewAdapter(this, batchList);
        batchListView.setAdapter(batchAdapter);
        batchListView.setOnItemClickListener(this);

        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.search_batches, menu);

        // Retrieve the SearchView and filter the batch list as the user types
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        // The listener reads the batchAdapter field at each keystroke, so after LoadData swaps
        // adapters the filter acts on the one the list is showing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {

                batchAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's own default handling in place for both
                // events.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Reads the id and name from the tapped row's own views rather than looking up batchList
        // by position, so the values always match the row that the filtered list displays.
        TextView batchIdTextView = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batchNameTextView = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView batchTimeTextView = (TextView) view.findViewById(R.id.batchTimeTextView);

        // The two checks are independent; any other activityName value opens nothing.
        if(activityName.equals("StudentPerformanceData")) {
            Intent intent = new Intent(SelectReportBatch.this, StudentPerformanceData.class);
            intent.putExtra("BATCH_ID", batchIdTextView.getText().toString());
            intent.putExtra("BATCH_NAME", batchNameTextView.getText().toString());
            startActivity(intent);
        }

        if(activityName.equals("StudentAttendanceData")) {
            Intent intent = new Intent(SelectReportBatch.this, StudentAttendanceData.class);
            intent.putExtra("BATCH_ID", batchIdTextView.getText().toString());
            intent.putExtra("BATCH_NAME", batchNameTextView.getText().toString());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The Boolean result is always TRUE; the data passes through batchList, which onPostExecute
     * reads on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {

            // Clearing first keeps a repeated load from duplicating rows.
            batchList.clear();
            BatchDetailsDbAdapter batchDbAdapter = new BatchDetailsDbAdapter(SelectReportBatch.this);
            batchDbAdapter.open();

            Cursor batchDetails = batchDbAdapter.fetchActiveBatchDetails();
            while (batchDetails.moveToNext()) {
                // Columns are found by name, so these labels must match the columns returned by
                // fetchActiveBatchDetails; getColumnIndex returns -1 for a name it does not find.
                String batchId = batchDetails.getString(batchDetails.getColumnIndex("batch_id"));
                String batchName = batchDetails.getString(batchDetails.getColumnIndex("batch_name"));
                String batchTime = batchDetails.getString(batchDetails.getColumnIndex("batch_time"));
                String batchStatus = batchDetails.getString(batchDetails.getColumnIndex("batch_status"));

                batchList.add(new BatchListModel(batchId, batchName, batchTime, batchStatus));
            }

            batchDbAdapter.close();
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Only an empty result raises the alert; the empty list is still bound below so the
            // screen stays consistent.
            if (batchList.size() == 0) {
                listEmptyAlert();
            }

            // Binding a fresh adapter makes search filter the reloaded list, and invalidateViews
            // then redraws the rows already on screen.
            batchAdapter = new BatchListViewAdapter(SelectReportBatch.this, batchList);
            batchListView.setAdapter(batchAdapter);
            batchListView.invalidateViews();

        }
    }
}
