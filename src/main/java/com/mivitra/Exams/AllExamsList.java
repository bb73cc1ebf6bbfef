/*
 * Shows the exams of one batch as a searchable list built from the exam register. onCreate reads
 * the batch id and name from the intent, attaches an adapter over the still-empty exams list and
 * starts LoadData. LoadData queries on a background thread while a progress dialog is up, then
 * swaps in a fresh adapter on the UI thread. The search box filters whichever adapter is current,
 * and a tap on a row opens the per-student marks screen. That screen and the add-exam screen are
 * both started with requestCode, and a RESULT_OK from either reloads the list.
 */
package com.mivitra.Exams;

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
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.list_View_Adapter.AllExamsListModel;
import com.mivitra.list_View_Adapter.AllExamsListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;

import java.util.ArrayList;

public class AllExamsList extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView listView;
    private static final String TAG = AllExamsList.class.getSimpleName();
    /**
     * Backing list handed to the adapters; LoadData empties and refills this same object rather
     * than replacing it.
     */
    public ArrayList<AllExamsListModel> exams = new ArrayList<>();
    public AllExamsListViewAdapter adapter;
    /**
     * Created in onCreate. The LoadData constructor shows it, so a LoadData built before onCreate
     * has run would find it null.
     */
    private ProgressDialog mProgress;
    public String batchId,batchName;


    public void OptionSelection(String studentId, String studentMobile)
    {
        String[] options = {"exams Info", "Edit exams", "Delete exams","Broadcast Message","Student's ID Cards","Send Attendance"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedIndex) {
            }
        });

        builder.show();

    }

    /**
     * Returns whatever mProgress holds at call time, which is null until onCreate sets it.
     */
    public static ProgressDialog getProgressDialog(AllExamsList activity) {
        return activity.mProgress;
    }

    /**
     * An AsyncTask instance can be executed only once, so every reload constructs a new one.
     */
    public class LoadData extends AsyncTask<Void,Void,Boolean> {
        private final ArrayList<AllExamsListModel> loaded = new ArrayList<>();


        public LoadData() {
            // The dialog is shown on the thread that builds the task, before execute is called;
            // both callers build it on the UI thread.
            getProgressDialog(AllExamsList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            // Fills the task's own list; onPostExecute refills exams, which the adapters wrap, on
            // the UI thread.
            ExamRegisterDbAdapter dbAdapter = new ExamRegisterDbAdapter(AllExamsList.this);
            dbAdapter.open();

            // Rows come from getGroupBy for the current batchId, which stays null if the intent
            // carried no extras. If a named column is absent, getColumnIndex yields -1 and
            // getString throws.
            Cursor cursor = dbAdapter.getGroupBy(batchId);
            while (cursor.moveToNext()) {
                String exam_date = cursor.getString(cursor.getColumnIndex("exam_date"));
                String exam_topic = cursor.getString(cursor.getColumnIndex("exam_topic"));
                String exam_max_marks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
                // Read from the same exam_date column as exam_date, so the model's first and
                // fourth arguments always hold the same value.
                String date_time = cursor.getString(cursor.getColumnIndex("exam_date"));

                loaded.add(new AllExamsListModel(exam_date,exam_topic,exam_max_marks,date_time));
            }
            dbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            exams.clear();
            exams.addAll(loaded);
            int number_exams = exams.size();
            // A new adapter replaces the one set in onCreate. The search listener reads the
            // adapter field on each keystroke, so it filters this one, but text typed before the
            // reload is not applied to it again.
            adapter = new AllExamsListViewAdapter(AllExamsList.this, exams);
            listView.setAdapter(adapter);
            listView.invalidateViews();
            listView.refreshDrawableState();
            getProgressDialog(AllExamsList.this).dismiss();


        }
    }

    public final int requestCode = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter shadows the field, hence this.requestCode. Any other code, or a result
        // other than RESULT_OK such as a cancel, leaves the list as it is.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                new LoadData().execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllExamsList.this, AddExamsAll.class);
                intent.putExtra("BATCH_ID",batchId);
                intent.putExtra("BATCH_NAME",batchName);
                startActivityForResult(intent, requestCode);
           }
        });


        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // Must exist before the LoadData at the end of onCreate, whose constructor shows it.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }


        listView = (ListView) findViewById(R.id.examsListview);
        // An adapter over the empty list is set up front, so the list and the search box have
        // something to work on before LoadData finishes.
        adapter = new AllExamsListViewAdapter(this,exams);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        new LoadData().execute();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // The Filter runs asynchronously inside the adapter; clearing the box passes an
                // empty string.
                adapter.getFilter().filter(newText);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String qText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Values come from the tapped row's own views rather than from exams, so the extras match
        // what the row shows, even while the list is filtered.
        TextView examsId = (TextView) view.findViewById(R.id.examIdTextView);
        TextView examName = (TextView) view.findViewById(R.id.examNameTextView);
        TextView textDate = (TextView) view.findViewById(R.id.examDateTextView);
        Intent intent = new Intent(AllExamsList.this, StudentExamsAllList.class);
        intent.putExtra("BATCH_ID",batchId);
        intent.putExtra("BATCH_NAME",this.batchName);
        intent.putExtra("EXAM_TOPIC",examName.getText().toString());
        // The id view holds the exam date
        intent.putExtra("EXAM_DATE",examsId.getText().toString());
        // Same requestCode, so coming back from the student list with RESULT_OK reloads the exams.
        startActivityForResult(intent, requestCode);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
