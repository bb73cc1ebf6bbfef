/*
 * Splits the locally stored to-do tasks into today's tasks and all others, and shows them in two
 * two-line lists. LoadData rebuilds both shared lists off the main thread and binds fresh
 * adapters. It runs on create, after every status change or delete from the row dialog, and after
 * AddToDoTask returns RESULT_OK. taskRow turns each cursor row into a string map with an extra
 * display line, which both lists show under the task name.
 */
package com.mivitra.ToDoTask;

import android.content.ContentValues;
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
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Task list in two parts: today's tasks (ToDoTaskDbAdapter.fetchTodayTask, the same rule as the
 * dashboard badge) and every other task. A row offers the details popup, a status change between
 * "Pending" and "Completed", and delete.
 */
public class ToDoTasksList extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Indexed by the numeric to_do_priority value: 1, 2 and 3 map to Low, Medium and High, and 0
     * gives an empty label.
     */
    public static final String[] PRIORITIES = {"", "Low", "Medium", "High"};
    /**
     * Both lists are the adapters' data; LoadData clears and refills them.
     */
    public ArrayList<Map<String, String>> todayTasks = new ArrayList<>(), otherTasks = new ArrayList<>();
    public ListView todayListView, otherListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_tasks_list);
        setTitle("Tasks");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10 is the one onActivityResult checks to reload after a task is
                // added.
                startActivityForResult(new Intent(ToDoTasksList.this, AddToDoTask.class), 10);
            }
        });
        todayListView = (ListView) findViewById(R.id.todayListView);
        otherListView = (ListView) findViewById(R.id.otherListView);
        todayListView.setOnItemClickListener(this);
        otherListView.setOnItemClickListener(this);
        new LoadData().execute();
    }

    /** One task's columns plus "detail": date, time, priority label and status. */
    public Map<String, String> taskRow(Cursor cursor) {
        Map<String, String> row = new HashMap<>();
        // Every column is copied as text, so later code reads columns by name, such as to_do_id
        // and to_do_status.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        // A task with no date shows "No date"; otherwise the stored date is reformatted for
        // display.
        String date = row.get("to_do_date") == null ? "No date" : MyFunctions.formatDateApp(row.get("to_do_date"), this);
        int priority = Integer.parseInt(row.get("to_do_priority"));
        // For priority "3" and status "Pending", the line is the formatted date and time followed
        // by " · High · Pending".
        row.put("detail", date + " " + row.get("to_do_time") + " · " + PRIORITIES[priority] + " · " + row.get("to_do_status"));
        return row;
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            todayTasks.clear();
            otherTasks.clear();
            HashSet<String> todayIds = new HashSet<>();
            ToDoTaskDbAdapter dbAdapter = new ToDoTaskDbAdapter(ToDoTasksList.this);
            dbAdapter.open();
            Cursor cursor = dbAdapter.fetchTodayTask();
            // Today's ids are remembered so the full list below can skip them.
            while (cursor.moveToNext()) {
                Map<String, String> row = taskRow(cursor);
                todayIds.add(row.get("to_do_id"));
                todayTasks.add(row);
            }
            cursor = dbAdapter.fetchAllTask();
            while (cursor.moveToNext()) {
                Map<String, String> row = taskRow(cursor);
                // A task already in today's list is skipped, so each task shows in only one list.
                if (!todayIds.contains(row.get("to_do_id"))) {
                    otherTasks.add(row);
                }
            }
            dbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The alert appears only when both parts are empty. The adapters are still set
            // afterwards, so both lists are cleared.
            if (todayTasks.size() + otherTasks.size() == 0) {
                new android.app.AlertDialog.Builder(ToDoTasksList.this)
                        .setMessage(getResources().getString(R.string.empty_list_alert))
                        .setCancelable(false).setPositiveButton("OK", null).create().show();
            }
            // Maps the task name and the detail line onto the two text views of the built-in
            // two-line row.
            String[] from = {"to_do_name", "detail"};
            int[] to = {android.R.id.text1, android.R.id.text2};
            todayListView.setAdapter(new SimpleAdapter(ToDoTasksList.this, todayTasks, android.R.layout.simple_list_item_2, from, to));
            otherListView.setAdapter(new SimpleAdapter(ToDoTasksList.this, otherTasks, android.R.layout.simple_list_item_2, from, to));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        final Map<String, String> row = (Map<String, String>) adapterView.getItemAtPosition(position);
        // Any status other than "Completed", such as "Pending", becomes "Completed", and
        // "Completed" goes back to "Pending".
        final String newStatus = "Completed".equals(row.get("to_do_status")) ? "Pending" : "Completed";
        final String[] options = {"Task Details", "Mark " + newStatus, "Delete"};
        new AlertDialog.Builder(this).setTitle(row.get("to_do_name"))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Option 0 only opens the details popup and needs no database access.
                        // Option 1 writes the toggled status and option 2 deletes; both are
                        // followed by a reload.
                        if (which == 0) {
                            new ToDoTaskDialog().showDialog(ToDoTasksList.this, row.get("to_do_id"));
                            return;
                        }
                        ToDoTaskDbAdapter dbAdapter = new ToDoTaskDbAdapter(ToDoTasksList.this);
                        dbAdapter.open();
                        if (which == 1) {
                            ContentValues values = new ContentValues();
                            values.put("to_do_status", newStatus);
                            dbAdapter.updateData(row.get("to_do_id"), values);
                        } else {
                            dbAdapter.deleteData(row.get("to_do_id"));
                        }
                        dbAdapter.close();
                        new LoadData().execute();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            new LoadData().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
