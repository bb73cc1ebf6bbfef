/*
 * Lists the active batches stored in the local database and lets the user choose a batch to manage
 * homework for. LoadData reads the batches on a background thread and hands them to the UI thread,
 * where they replace batchList and a new adapter is attached. The search box filters that adapter
 * as the user types. Tapping a row offers two actions, each opening another screen with the batch
 * id and name as extras.
 */
package com.mivitra.homework;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SelectHomeworkBatch extends BaseActivity implements AdapterView.OnItemClickListener {


    public ListView batchListView;
    public BatchListViewAdapter batchAdapter;

    public ArrayList<BatchListModel> batchList = new ArrayList<>();

    private ProgressDialog mProgress;

    /**
     * Request code used when opening TakeHomeworkStatus.
     */
    public final int REQUEST_CODE = 10;

    /**
     * Option 0 opens HomeworkList as a plain activity; option 1 opens TakeHomeworkStatus and asks
     * for a result tagged REQUEST_CODE. Both receive the batch under the BATCH_ID and BATCH_NAME
     * keys that HomeworkList reads.
     */
    public void OptionSelection(final String batchId, final String batchName){

        final String items[] = {"Add Homework", "Homework Status"};


        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Select an option");
        ab.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch(which){

                    case 0:
                        Intent i = new Intent(SelectHomeworkBatch.this, HomeworkList.class);
                        i.putExtra("BATCH_ID", batchId);
                        i.putExtra("BATCH_NAME", batchName);

                        startActivity(i);
                        break;

                    case 1:

                        Intent j = new Intent(SelectHomeworkBatch.this, TakeHomeworkStatus.class);
                        j.putExtra("BATCH_ID", batchId);
                        j.putExtra("BATCH_NAME", batchName);

                        startActivityForResult(j, REQUEST_CODE);
                        break;
                }

            }
        });
        ab.show();
    }





    /**
     * Shown when no active batch is stored; back and outside touches cannot dismiss it.
     */
    public void listEmptyAlert() {

        final AlertDialog alert;

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alert = alertDialogBuilder.create();

        // The load finishes asynchronously, so the activity may already be closing; in that case
        // the dialog is not shown.
        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);

        setTitle("Select Batch Name");

        // Must be set before anything reads preferences from this activity.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // The adapter starts over the empty batchList and is replaced once LoadData finishes.
        batchListView = (ListView) findViewById(R.id.batchListview);
        batchAdapter = new BatchListViewAdapter(this, batchList);
        batchListView.setAdapter(batchAdapter);
        batchListView.setOnItemClickListener(SelectHomeworkBatch.this);

        new LoadData().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_batches, menu);

        MenuItem searchItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering goes to whichever adapter batchAdapter holds at that moment, which
                // after a load is the one LoadData attached.
                batchAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Reads active batches through BatchDetailsDbAdapter; this local read shows no progress
     * dialog.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<BatchListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {

            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(SelectHomeworkBatch.this);
            // The database adapter is opened and closed entirely on the background thread, and the
            // cursor is closed before it.
            batchDetailsDbAdapter.open();

            Cursor cursor = batchDetailsDbAdapter.fetchActiveBatchDetails();
            // moveToNext starts before the first row, so every row is read; an empty cursor leaves
            // loaded empty, which leads to the empty alert.
            while(cursor.moveToNext()){
                String batchNumber = cursor.getString(cursor.getColumnIndex("batch_id"));
                String batchTitle = cursor.getString(cursor.getColumnIndex("batch_name"));
                String batchTime = cursor.getString(cursor.getColumnIndex("batch_time"));
                String batchStatus = cursor.getString(cursor.getColumnIndex("batch_status"));

                loaded.add(new BatchListModel(batchNumber, batchTitle, batchTime, batchStatus));
            }

            cursor.close();
            batchDetailsDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Replacing the contents rather than adding to them keeps a reload from duplicating
            // batches.
            batchList.clear();
            batchList.addAll(loaded);
            if (batchList.size() == 0) {
                listEmptyAlert();
            }
            batchAdapter = new BatchListViewAdapter(SelectHomeworkBatch.this, batchList);
            batchListView.setAdapter(batchAdapter);
            batchListView.invalidateViews();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Values come from the tapped row's views, so they match what that row shows even when the
        // search filter has narrowed the list.
        TextView batchIdTextView = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batchNameTextView = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView batchTimeTextView = (TextView) view.findViewById(R.id.batchTimeTextView);

        String batchName = batchNameTextView.getText().toString();
        String batchId = batchIdTextView.getText().toString();

        OptionSelection(batchId, batchName);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
