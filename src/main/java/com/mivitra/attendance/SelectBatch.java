/*
 * Lists the active batches from the local database with a live search; a tap offers a dialog of
 * screens to open for that batch. LoadData refills the shared batchList in the background behind a
 * progress dialog, then binds a new adapter. It runs on create and whenever a screen opened from
 * the dialog returns RESULT_OK. OptionSelection, fetchBatches, otherOption and listEmptyAlert are
 * the points a subclass can change to offer other options, batches or empty message.
 */
package com.mivitra.attendance;

import android.app.AlertDialog;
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

/**
 * Active batches (search, tap) for attendance: take a day's attendance or send summaries.
 * SelectPerformanceBatch and BatchesList are this list with other options.
 */
public class SelectBatch extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView batchListView;
    public BatchListViewAdapter batchAdapter;
    /**
     * Shared between LoadData, which clears and refills it, and the adapter built over it.
     */
    public ArrayList<BatchListModel> batchList = new ArrayList<>();
    public ProgressDialog mProgress;
    /**
     * Request code for every screen opened from the options dialog; onActivityResult reloads only
     * for it.
     */
    public final int REQUEST_CODE = 10;

    public void OptionSelection(final String batchId, final String batchName) {
        // Parallel to the item labels: option 0 opens TakeAttendance and option 1 opens
        // AllAttendanceSend.
        final Class<?>[] screens = {TakeAttendance.class, AllAttendanceSend.class};
        showOptions(new String[]{"Take Attendance", "Send Attendance"}, screens, batchId, batchName);
    }

    /** Option i opens screens[i] (none when null) with BATCH_ID and BATCH_NAME. */
    public void showOptions(String[] items, final Class<?>[] screens, final String batchId, final String batchName) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Select an option");
        ab.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null entry means the option has no screen of its own and is handled by
                // otherOption, which does nothing here.
                if (screens[which] != null) {
                    Intent i = new Intent(SelectBatch.this, screens[which]);
                    // Both extras go to every screen opened from here, which reads the batch from
                    // them.
                    i.putExtra("BATCH_ID", batchId);
                    i.putExtra("BATCH_NAME", batchName);
                    startActivityForResult(i, REQUEST_CODE);
                } else {
                    otherOption(which, batchId, batchName);
                }
            }
        });
        ab.show();
    }

    public void otherOption(int which, String batchId, String batchName) {
    }

    /**
     * Only active batches are listed; override this to list a different set.
     */
    public Cursor fetchBatches(BatchDetailsDbAdapter batchDetailsDbAdapter) {
        return batchDetailsDbAdapter.fetchActiveBatchDetails();
    }

    public void listEmptyAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", null);
        // The load can finish after the user has left. A dialog shown on a finishing activity has
        // no window to attach to, so it is skipped.
        if (!isFinishing()) {
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        setTitle("Select Batch Name");

        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchListView = (ListView) findViewById(R.id.batchListview);
        batchAdapter = new BatchListViewAdapter(this, batchList);
        batchListView.setAdapter(batchAdapter);
        batchListView.setOnItemClickListener(this);

        // Runs after the adapter is attached, so the list refreshes once the data arrives.
        new LoadData().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            new LoadData().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView; filtering already happens on
                // every keystroke below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change reapplies the adapter's filter to the current text.
                batchAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            batchList.clear();
            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(SelectBatch.this);
            batchDetailsDbAdapter.open();
            Cursor cursor = fetchBatches(batchDetailsDbAdapter);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the query's column order does not matter.
                batchList.add(new BatchListModel(cursor.getString(cursor.getColumnIndex("batch_id")),
                        cursor.getString(cursor.getColumnIndex("batch_name")),
                        cursor.getString(cursor.getColumnIndex("batch_time")),
                        cursor.getString(cursor.getColumnIndex("batch_status"))));
            }
            batchDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            mProgress.dismiss();
            if (batchList.size() == 0) {
                listEmptyAlert();
            }
            // A new adapter over the refilled list replaces the old one, so an earlier search
            // filter no longer applies to the shown rows.
            batchAdapter = new BatchListViewAdapter(SelectBatch.this, batchList);
            batchListView.setAdapter(batchAdapter);
            batchListView.invalidateViews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Id and name are read from the tapped row's views rather than from batchList by position.
        // This way they match the row the user sees even while a search filter is applied.
        TextView batchIdTextView = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batchNameTextView = (TextView) view.findViewById(R.id.batchNameTextView);
        OptionSelection(batchIdTextView.getText().toString(), batchNameTextView.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
