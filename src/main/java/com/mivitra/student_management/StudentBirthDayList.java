/*
 * Lists the students whose birthday is today and lets a tap send them wishes. onCreate wires the
 * row-click listener and starts LoadData. LoadData fills the shared students list off the main
 * thread from StudentDetailsDbAdapter.fetchAllStudentTodayBirthday. Its onPostExecute then binds
 * that list to a FamilyStudentListViewAdapter and shows the count in the title. onItemClick reads
 * the id and name back from the tapped row's views and hands them to WhatsAppMessage, which sends
 * by WhatsApp or SMS.
 */
package com.mivitra.student_management;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FamilyStudentListViewAdapter;
import com.mivitra.list_View_Adapter.StudentListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;

/**
 * Students whose birthday is today; a tap sends the birthday wishes by WhatsApp or SMS.
 */
public class StudentBirthDayList extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView listView;
    public FamilyStudentListViewAdapter adapter;
    /**
     * Written by LoadData's background thread and shown by the adapter only after onPostExecute,
     * so the two never run on it at the same time here.
     */
    public ArrayList<StudentListModel> students = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        setTitle("Today's Birthdays");
        try {
            // getSupportActionBar() returns null when the theme has no action bar; the catch only
            // logs, so the screen still opens without the Up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // The screen has the app bar, so the layout's own toolbar, batch filter and button are hidden.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.batchSP).setVisibility(View.GONE);
        findViewById(R.id.fab).setVisibility(View.GONE);
        listView = findViewById(R.id.studentsListview);
        listView.setOnItemClickListener(this);
        // The query runs off the main thread, so the list stays empty until onPostExecute sets the
        // adapter.
        new LoadData().execute();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            // Cleared first, so each load replaces the rows instead of appending a second copy.
            students.clear();
            StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(StudentBirthDayList.this);
            db.open();
            Cursor c = db.fetchAllStudentTodayBirthday();
            while (c.moveToNext()) {
                // Columns are looked up by name. Only the date of birth is reformatted for display
                // with MyFunctions.formatDateApp; id, name, mobile, class and batch pass through
                // as stored.
                students.add(new StudentListModel(c.getString(c.getColumnIndex("student_id")),
                        c.getString(c.getColumnIndex("student_name")), c.getString(c.getColumnIndex("student_mobile")),
                        c.getString(c.getColumnIndex("student_class_subject")), c.getString(c.getColumnIndex("student_batch_name")),
                        MyFunctions.formatDateApp(c.getString(c.getColumnIndex("student_dob")), StudentBirthDayList.this)));
            }
            db.close();
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Runs on the main thread, so the adapter is built and attached only after the list is
            // complete.
            adapter = new FamilyStudentListViewAdapter(StudentBirthDayList.this, students);
            listView.setAdapter(adapter);
            // With three rows the title reads "Today's Birthdays : 3". With none it reads ": 0",
            // and the empty-list alert below is shown too.
            setTitle("Today's Birthdays : " + students.size());
            if (students.isEmpty()) {
                new AlertDialog.Builder(StudentBirthDayList.this).setMessage(R.string.empty_list_alert)
                        .setPositiveButton(R.string.ok_button, null).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Id and name are read from the row's own TextViews, not from students by position, so
        // they are whatever the adapter wrote into studentIdTV and studentNameTV.
        final String studentId = ((TextView) view.findViewById(R.id.studentIdTV)).getText().toString();
        final String name = ((TextView) view.findViewById(R.id.studentNameTV)).getText().toString();
        new AlertDialog.Builder(this).setTitle("Send Birthday Wishes")
                .setItems(new String[]{"WhatsApp", "SMS"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into {"WhatsApp", "SMS"}: 0 sends by WhatsApp, and
                        // anything else (1) sends by SMS.
                        if (which == 0) {
                            new WhatsAppMessage(StudentBirthDayList.this).BirthdayWishes(studentId, name);
                        } else {
                            new WhatsAppMessage(StudentBirthDayList.this).BirthdayWishesSMS(studentId, name);
                        }
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
