/*
 * Lists the students linked to the mobile number passed in as STUDENT_MOBILE, optionally narrowed
 * to one batch chosen from a spinner. onCreate attaches an adapter to the shared students list and
 * starts LoadBatchData, which fills batchNames and batchIds and then builds the spinner through
 * allBatches. onResume, a later spinner selection and an OK result for requestCode each run
 * LoadData, which refills students from the database in the background and attaches a new adapter
 * on the UI thread. The search box, info dialog, PDF export and SMS actions all read the current
 * adapter's bookAppData. LoadData and GENERATE_PDF share one progress dialog, shown in their
 * constructors and dismissed in onPostExecute.
 */
package com.mivitra.student_management;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.StudentsDataPDF;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.list_View_Adapter.StudentList2ViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FamilyStudentList extends BaseActivity implements AdapterView.OnItemClickListener{


    public ListView studentsListView ;

    /**
     * Because this final field is set from a constant, it is a compile-time constant, which is
     * what lets it be used as a case label in onActivityResult.
     */
    public final  int requestCode = 10;
    public StudentList2ViewAdapter studentAdapter;
    public SharedPreferences prefs;
    /**
     * This one list object is cleared and refilled by each LoadData run, and every adapter built
     * here wraps it.
     */
    public ArrayList<StudentList2Model> students = new ArrayList<StudentList2Model>();
    private static final String TAG = FamilyStudentList.class.getSimpleName();

    /**
     * Stays null when the intent has no extras; it is passed unchanged to both student queries.
     */
    public String studentMobile ;

    /**
     * Created in onCreate before the first LoadData, since the LoadData constructor calls show()
     * on it.
     */
    private ProgressDialog mProgress = null;

    // batch data
    public String selectedBatchId = "";
    /**
     * An empty name means "All Batches"; LoadData tests the name, not the id, to pick its query.
     */
    public String selectedBatchName = "";
    public Spinner batchSpinner;
    /**
     * After allBatches runs, index 0 holds "All Batches", so batchNames[i] pairs with
     * batchIds[i-1].
     */
    public List<String> batchNames = new ArrayList<String>();
    public List<String> batchIds = new ArrayList<String>();

    /**
     * Setting the spinner adapter triggers one onItemSelected call; this flag lets that first call
     * skip the reload, because onResume already loads the list.
     */
    public boolean spinnerInitialized = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        setContentView(R.layout.activity_students_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);




        Bundle extras = getIntent().getExtras();
        if(extras != null){
            studentMobile = extras.getString("STUDENT_MOBILE");
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FamilyStudentList.this,StudentBroadcastSmsSend.class);
                Bundle bundle = new Bundle();
                // The adapter's bookAppData list is passed as a Serializable inside a Bundle
                // stored under STUDENT_BUNDLE, the same as the send_sms_menu action.
                bundle.putSerializable("STUDENT_MODEL",studentAdapter.bookAppData);
                intent.putExtra("STUDENT_BUNDLE",bundle);
                startActivity(intent);
            }
        });
        fab.setImageResource(R.drawable.ic_send_sms);



        prefs =  getSharedPreferences("TuitionClassManagementSystem", 0);

        mProgress = new ProgressDialog(FamilyStudentList.this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);


        // getSupportActionBar can return null, and the catch handles the resulting exception so
        // the screen still opens without the Up arrow.
        try {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
        } catch(NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchSpinner = (Spinner)findViewById(R.id.batchSP);
        studentsListView = (ListView) findViewById(R.id.studentsListview);

        // Attaches an empty adapter so the list view has one before the first load. LoadData
        // replaces it later, and LoadBatchData then starts the spinner setup.
        studentAdapter = new StudentList2ViewAdapter(this,students);
        studentsListView.setAdapter(studentAdapter);
        studentsListView.setOnItemClickListener(this);

        // Populate the batch spinner asynchronously
        new LoadBatchData().execute();


    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only requestCode 10 with RESULT_OK reloads the list; any other code or result is
        // ignored.
        switch(reqCode) {
            case requestCode:
                // The request code matches, and the result was OK
                if (resultCode == RESULT_OK) {

                    new LoadData().execute();
                }
                break;
            default:

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        MenuInflater searchInflater = getMenuInflater();
        searchInflater.inflate(R.menu.student_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke sends the query to the current adapter's filter. Returning false
                // leaves the rest of the event to SearchView.
                studentAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The id and name are read from the tapped row's own TextViews, so they match the row on
        // screen even when positions shift after filtering.
        TextView studentIdTV = (TextView) view.findViewById(R.id.studentIdTV);
        TextView studentNameTV = (TextView) view.findViewById(R.id.studentNameTV);


        Intent intent = new Intent(this,StudentProfile.class);
        intent.putExtra("STUDENT_ID",studentIdTV.getText().toString());
        intent.putExtra("STUDENT_NAME",studentNameTV.getText().toString());
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){case android.R.id.home:{


            finish();
        }
            return true;
            case R.id.action_student_list_info:{

                // show data to the users
                FilterInfoDialog infoDialog = new FilterInfoDialog();
                // The dialog counts genders over the adapter's bookAppData.
                infoDialog.showDialog(this,studentAdapter.bookAppData);

            }
            return  true;

            case R.id.export_pdf_menu:{

                // Creating the task shows the progress dialog at once, on the UI thread, before
                // the export runs.
                GENERATE_PDF generate_pdf = new GENERATE_PDF();
                generate_pdf.execute();

            }
            return  true;
            case R.id.send_sms_menu:{


                Intent intent = new Intent(FamilyStudentList.this,StudentBroadcastSmsSend.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("STUDENT_MODEL",studentAdapter.bookAppData);
                intent.putExtra("STUDENT_BUNDLE",bundle);
                startActivity(intent);
            }
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every return to the foreground, including right after onCreate, so it is
        // where the list first loads.
        new LoadData().execute();
    }


    /**
     * The constructor runs on the thread that creates the task, which is always the UI thread
     * here, so the dialog is visible before the query starts.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        public LoadData() {
            getProgressDialog(FamilyStudentList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Empties the list the attached adapter is still showing, on the background thread; it
            // is refilled below before onPostExecute runs.
            students.clear();

            // fill the array with the DB data
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(FamilyStudentList.this);
            studentDetailsDbAdapter.open();
            Cursor studentsCursor;
            // With no batch chosen, every student for the mobile number is fetched. Otherwise the
            // query is also narrowed by selectedBatchId.
            if(selectedBatchName.equals("")){
                 studentsCursor = studentDetailsDbAdapter.fetchAllStudentDetailsMobile(studentMobile);

            } else {
                studentsCursor = studentDetailsDbAdapter.fetchAllStudentBatchIdMobileNumber(selectedBatchId,studentMobile);
            }

            while(studentsCursor.moveToNext()){

                // Columns are looked up by name on every row, so their order in the query does not
                // matter.
                String studentId = studentsCursor.getString(studentsCursor.getColumnIndex("student_id"));
                String  studentName = studentsCursor.getString(studentsCursor.getColumnIndex("student_name"));
                String studentGender = studentsCursor.getString(studentsCursor.getColumnIndex("student_gender"));
                String studentBatchName = studentsCursor.getString(studentsCursor.getColumnIndex("student_batch_name"));
                String studentClassSubject = studentsCursor.getString(studentsCursor.getColumnIndex("student_class_subject"));
                String studentSchoolCollege = studentsCursor.getString(studentsCursor.getColumnIndex("student_school_college"));
                // This local shadows the studentMobile field, so each model gets the row's own
                // mobile, not the one used for the query.
                String studentMobile = studentsCursor.getString(studentsCursor.getColumnIndex("student_mobile"));
                String studentStartDate = studentsCursor.getString(studentsCursor.getColumnIndex("student_start_date"));

                // The constructor order differs from the read order: id, name, mobile,
                // class/subject, batch name, start date, gender, school/college.
                students.add(new StudentList2Model(studentId,
                        studentName,
                        studentMobile,
                        studentClassSubject,
                        studentBatchName,
                        studentStartDate
                        ,studentGender,
                        studentSchoolCollege));
            }
            // close the DB
            studentDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            int size = students.size();
            // A new adapter replaces the field, so the FAB, search box and menu actions read this
            // instance from now on.
            studentAdapter = new StudentList2ViewAdapter(FamilyStudentList.this,students);
            studentsListView.setAdapter(studentAdapter);
            // Any exception from the refresh calls is swallowed, so the dialog below is still
            // dismissed.
            try{
                studentAdapter.notifyDataSetChanged();
                studentsListView.invalidateViews();
                studentsListView.requestLayout();
            } catch(Exception e){}
            getProgressDialog(FamilyStudentList.this).dismiss();
        }
    }

    /**
     * Called only after LoadBatchData has filled both lists. Inserting "All Batches" at index 0
     * shifts every loaded name up by one.
     */
    private void allBatches() {


        // Batch drop down
        batchNames.add(0,"All Batches");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, batchNames);

        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(R.layout.drpdown_item);

        // attaching data adapter to spinner
        batchSpinner.setAdapter(dataAdapter);

        // Spinner item selection Listener
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // on selecting a spinner item
                selectedBatchName = "";
                selectedBatchId = "";
                // Position 0 leaves both values empty, which makes LoadData fetch all batches.
                // Example: position 2 gives batchNames.get(2), the second loaded batch, and
                // batchIds.get(1), its id.
                if(arg2 > 0){
                    try{
                        selectedBatchName = batchNames.get(arg2);
                        selectedBatchId = batchIds.get(arg2-1);

                    } catch(Exception e){}
                }


                // The first call, fired when the adapter is set, only sets the flag; every later
                // selection reloads the list.
                if(spinnerInitialized)
                    // set data again
                    new LoadData().execute();

                // The first time, should prevent the data from being
                // refreshed (again)
                spinnerInitialized = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    /**
     * Clears both lists and refills them together from every batch row, so index i in each list
     * belongs to the same batch. onPostExecute then builds the spinner on the UI thread.
     */
    public class LoadBatchData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            batchNames.clear();
            batchIds.clear();

            // fill the ids and names of the batches
            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(FamilyStudentList.this);
            batchDetailsDbAdapter.open();
            // Fetches every batch, not only the batches that match the mobile number.
            Cursor batchCursor = batchDetailsDbAdapter.fetchAllBatchDetails();

            while(batchCursor.moveToNext()){
                String batchId = batchCursor.getString(batchCursor.getColumnIndex("batch_id"));
                String batchName = batchCursor.getString(batchCursor.getColumnIndex("batch_name"));

                batchIds.add(batchId);
                batchNames.add(batchName);
            }
            batchDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // populate the batch spinner
            populateBatches(FamilyStudentList.this);
        }
    }

    /**
     * Builds the PDF report from the adapter's bookAppData in the background. It returns the file,
     * or null when a FileNotFoundException or DocumentException is caught.
     */
    public class GENERATE_PDF extends AsyncTask<String,String,File> {
        public GENERATE_PDF() {
            getProgressDialog(FamilyStudentList.this).show();
        }

        @Override
        public File doInBackground(String... arg0) {
            try {
                return new StudentsDataPDF(FamilyStudentList.this).createReport(studentAdapter.bookAppData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(File result) {
            // Dismisses the dialog whether or not a file was produced. A null or missing file
            // shows nothing further.
            getProgressDialog(FamilyStudentList.this).dismiss();
            if (result != null && result.exists()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri photoURI;

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(FamilyStudentList.this,
                            "com.mivitra.talenteducation.provider",
                            result);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(result);
                }
                // The same URI is also set as EXTRA_OUTPUT, and both read and write grants are
                // added for the receiving viewer.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(photoURI, "application/pdf");

                startActivity(intent);
            }
        }
    }

    /**
     * Lets the inner tasks reach the activity's single shared dialog.
     */
    public static ProgressDialog getProgressDialog(FamilyStudentList activity) {
        return activity.mProgress;
    }

    public static void populateBatches(FamilyStudentList activity) {
        activity.allBatches();
    }
}
