/*
 * Lists every expense alert and lets the user add or delete one. LoadData reads all rows into
 * alerts on a background thread, adding a "detail" line built from date, time, frequency and
 * remarks, then binds a two-line SimpleAdapter on the UI thread. The fab starts AddExpenseAlert
 * with request code 10, and onActivityResult reloads on RESULT_OK. A tapped row asks for
 * confirmation, deletes by expense_alert_id and reloads. Every reload clears and refills the same
 * alerts list.
 */
package com.mivitra.income;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.ExpenseAlertDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Expense alerts (ExpenseAlertDbAdapter.fetchAllExpenseAlerts): the fab adds one in
 * AddExpenseAlert, a row deletes its alert after a confirm. No notification is scheduled.
 */
public class ExpenseAlertsList extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * One map per alert, keyed by column name plus the added "detail" key; LoadData fills it and
     * the SimpleAdapter reads it.
     */
    public ArrayList<Map<String, String>> alerts = new ArrayList<>();
    public ListView alertListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_main);
        setTitle("Expense Alerts");
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch only
            // logs, and the screen then has no Up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10 is the one onActivityResult matches to reload after a successful
                // add.
                startActivityForResult(new Intent(ExpenseAlertsList.this, AddExpenseAlert.class), 10);
            }
        });
        alertListView = (ListView) findViewById(R.id.enquiryListView);
        alertListView.setOnItemClickListener(this);
        new LoadData().execute();
    }

    /**
     * Each execution rebuilds alerts from scratch: doInBackground fills it off the main thread and
     * onPostExecute sets a fresh adapter over it.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            alerts.clear();
            ExpenseAlertDbAdapter dbAdapter = new ExpenseAlertDbAdapter(ExpenseAlertsList.this);
            dbAdapter.open();
            Cursor cursor = dbAdapter.fetchAllExpenseAlerts();
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Copies every column under its own name, so keys such as expense_alert_name and
                // expense_alert_id match the table's columns.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                // A null date shows as "No date", otherwise the stored date is formatted for
                // display. For example, time "10:00", frequency "Monthly" and remarks "rent" give
                // "<date> 10:00 · Monthly · rent".
                String date = row.get("expense_alert_date") == null ? "No date" : MyFunctions.formatDateApp(row.get("expense_alert_date"), ExpenseAlertsList.this);
                row.put("detail", date + " " + row.get("expense_alert_time") + " · " + row.get("expense_alert_frequency")
                        + " · " + row.get("expense_alert_remarks"));
                alerts.add(row);
            }
            dbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // expense_alert_name fills the first line and the built detail fills the second line
            // of the platform two-line row.
            alertListView.setAdapter(new SimpleAdapter(ExpenseAlertsList.this, alerts, android.R.layout.simple_list_item_2,
                    new String[]{"expense_alert_name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // SimpleAdapter returns the row's map from alerts, so the cast gives back the same map
        // LoadData built.
        final Map<String, String> row = (Map<String, String>) adapterView.getItemAtPosition(position);
        new AlertDialog.Builder(this).setTitle(row.get("expense_alert_name"))
                .setMessage("Do you want to Delete ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExpenseAlertDbAdapter dbAdapter = new ExpenseAlertDbAdapter(ExpenseAlertsList.this);
                        dbAdapter.open();
                        // Deletes by the row's expense_alert_id, then reloads so the list matches
                        // the table again.
                        dbAdapter.deleteIndex(row.get("expense_alert_id"));
                        dbAdapter.close();
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed add reloads; a cancelled form returns without RESULT_OK and leaves the
        // list unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            new LoadData().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up button just finishes, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
