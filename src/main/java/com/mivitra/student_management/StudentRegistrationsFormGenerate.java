/*
 * Lets the user pick a batch (or all batches), tick active students, and produce a
 * registration-form PDF for the ticked students, which is then opened in a PDF viewer. onCreate
 * starts LoadBatchData, whose result feeds allBatches; each spinner selection runs LoadData, which
 * rebuilds one checkbox row per student in studentRowsLayout. sendSmsButton gathers the checked
 * rows' IDs into selectedStudentIds and starts GENERATE_CARDS, which builds the PDF off the UI
 * thread and launches an ACTION_VIEW intent. The background tasks and the UI share the list fields
 * and the selected batch fields of the activity.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.RegitrationFormPDF;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StudentRegistrationsFormGenerate extends BaseActivity {

    /**
     * Shown by the GENERATE_CARDS constructor and dismissed in its onPostExecute, so it stays up
     * for the whole PDF build.
     */
    private android.app.ProgressDialog mProgress;
    public LinearLayout studentRowsLayout;
    public CheckBox selectAllCheckBox;
    /**
     * Filled by LoadData on a background thread and read on the UI thread in its onPostExecute.
     */
    public ArrayList<BroadcastMessageListModel> students=new ArrayList<>();
    public SharedPreferences prefs;
    public Spinner batchSpinner;
    /**
     * An empty selectedBatchName means "All Batches"; LoadData checks it to choose which student
     * query to run.
     */
    public String selectedBatchId="",selectedBatchName="";
    /**
     * After allBatches runs, index 0 holds "All Batches", so every real batch name sits one
     * position after its ID in batchIds.
     */
    public List<String> batchNames = new ArrayList<String>();
    public List<String> batchIds = new ArrayList<String>();
    /**
     * Rebuilt from the checked rows on each sendSmsButton call and read by GENERATE_CARDS on its
     * worker thread.
     */
    public ArrayList<String> selectedStudentIds=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_registration_form);
        setTitle("Registration Form");
        prefs=getSharedPreferences("TuitionClassManagementSystem",MODE_PRIVATE);
        mProgress = new android.app.ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        studentRowsLayout=findViewById(R.id.studentIDLayout);
        try {
            // getSupportActionBar() returns null when the theme has no action bar; the catch keeps
            // onCreate from failing in that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }
        batchSpinner=findViewById(R.id.btachNameSP);
        selectAllCheckBox=findViewById(R.id.selectionCheckBox);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = ((CheckBox) v).isChecked();
                if (check){
                    // Each child of studentRowsLayout is a row inflated by addDynamicStudents, so
                    // each one has a sendSmsCB. Only rows present at click time change; rows added
                    // by a later reload are not ticked by this listener.
                    for (int i=0; i<studentRowsLayout.getChildCount(); i++){
                        LinearLayout l=(LinearLayout) studentRowsLayout.getChildAt(i);
                        CheckBox c=l.findViewById(R.id.sendSmsCB);
                        c.setChecked(true);

                    }
                }else {
                    for (int i=0; i<studentRowsLayout.getChildCount(); i++){
                        LinearLayout l=(LinearLayout) studentRowsLayout.getChildAt(i);
                        CheckBox c=l.findViewById(R.id.sendSmsCB);
                        c.setChecked(false);

                    }
                }
            }
        });
        // The spinner has no adapter until this task finishes, so no student list is loaded before
        // then.
        new LoadBatchData().execute();
    }


    public class LoadBatchData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            // Both lists are cleared first so that a rerun does not duplicate entries; names and
            // IDs are appended in step, so matching indexes refer to the same batch.
            batchNames.clear();
            batchIds.clear();
            BatchDetailsDbAdapter batchDetailsDbAdapter=new BatchDetailsDbAdapter(StudentRegistrationsFormGenerate.this);
            batchDetailsDbAdapter.open();
            Cursor c=batchDetailsDbAdapter.fetchAllBatchDetails();
            while (c.moveToNext()){
                String batchId=c.getString(c.getColumnIndex("batch_id"));
                String batchName=c.getString(c.getColumnIndex("batch_name"));
                batchIds.add(batchId);
                batchNames.add(batchName);
            }
            c.close();
            batchDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Runs on the UI thread, which allows allBatches to touch the spinner.
            allBatches();
        }
    }


    private void allBatches(){


        // The sentinel entry shifts every batch name up by one index relative to batchIds.
        batchNames.add(0,"All Batches");


        ArrayAdapter<String> batch_adp =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, batchNames);
        batch_adp.setDropDownViewResource(R.layout.drpdown_item);
        batchSpinner.setAdapter(batch_adp);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBatchName="";
                selectedBatchId="";
                // Position 0 leaves both fields empty, which means "All Batches". Otherwise the
                // name comes from the same index and the ID from one lower: position 2 gives
                // batchNames.get(2) and batchIds.get(1), the second batch loaded.
                if (position >0){
                    try {
                        selectedBatchName=batchNames.get(position);
                        selectedBatchId=batchIds.get(position-1);

                    }catch (Exception e){

                    }
                }
                // Every selection reloads the student rows, so any earlier ticks are lost.
                new LoadData().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public class LoadData extends AsyncTask<Void,Void,Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // Cleared on each run so that switching batches replaces the list rather than adding
            // to it.
            students.clear();



            StudentDetailsDbAdapter studentDetailsDbAdapter=new StudentDetailsDbAdapter(StudentRegistrationsFormGenerate.this);
            studentDetailsDbAdapter.open();
            Cursor sCursor;
            // The empty name set for "All Batches" selects every ACTIVE student; otherwise only
            // the ACTIVE students of selectedBatchId are fetched.
            if (selectedBatchName.equals("")){
                sCursor=studentDetailsDbAdapter.fetchAllStudentDetails("ACTIVE");
            }else{
                sCursor=studentDetailsDbAdapter.fetchAllStudentBatchId(selectedBatchId,"ACTIVE");
            }
            while (sCursor.moveToNext()){
                // Prefixing with "" turns a null column into the text "null" rather than a null
                // reference.
                String student_id=""+sCursor.getString(sCursor.getColumnIndex("student_id"));
                String student_name=""+sCursor.getString(sCursor.getColumnIndex("student_name"));
                String class_subject=""+sCursor.getString(sCursor.getColumnIndex("student_class_subject"));
                String student_mobile=""+sCursor.getString(sCursor.getColumnIndex("student_mobile"));
                String student_batch=""+sCursor.getString(sCursor.getColumnIndex("student_batch_name"));

                students.add(new BroadcastMessageListModel(student_id,student_name,student_mobile,class_subject,student_batch));
            }

            studentDetailsDbAdapter.close();
            return  true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {

            // Old rows are removed first; an empty result therefore leaves the layout empty and
            // makes the select-all box act on nothing.
            studentRowsLayout.removeAllViews();

            if (students.size()==0){

            }else {
                for (int i=0; i<students.size(); i++){
                    BroadcastMessageListModel m=students.get(i);

                    // dynamic student id card view
                    addDynamicStudents(m.getStudentID(),m.getStudentName());
                }

            }
        }
    }

    /**
     * Inflates one row, writes the ID into both idTV and studentIDTV, and appends the row to
     * studentRowsLayout. idTV is the view that sendSmsButton later reads to collect selected IDs.
     */
    public void addDynamicStudents(String studentID,String studentName){
        LayoutInflater layoutInflater=getLayoutInflater();
        // With a null root, the row's own root layout parameters are not applied when it is
        // inflated.
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_student_id_card_row, null);

        TextView id=linearLayout.findViewById(R.id.idTV);
        TextView ids=linearLayout.findViewById(R.id.studentIDTV);
        ids.setText(studentID);
        id.setText(studentID);
        TextView sName=linearLayout.findViewById(R.id.studentNameTV);
        sName.setText(studentName);
        CheckBox sendSmsCB = linearLayout.findViewById(R.id.sendSmsCB);
        studentRowsLayout.addView(linearLayout);
    }

    /**
     * Walks every row in display order and keeps the idTV text of each checked row. The View
     * parameter is not used.
     */
    public void sendSmsButton(View view){
        selectedStudentIds.clear();
        for (int i=0; i<studentRowsLayout.getChildCount(); i++){
            LinearLayout l=(LinearLayout) studentRowsLayout.getChildAt(i);
            CheckBox c=l.findViewById(R.id.sendSmsCB);
            if (c.isChecked()){
                TextView t=l.findViewById(R.id.idTV);
                selectedStudentIds.add(t.getText().toString());
            }
        }

        // A new task is created on each call because an AsyncTask instance can execute only once.
        new GENERATE_CARDS().execute();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){

            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:finish();return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    public class GENERATE_CARDS extends AsyncTask<String,String,File> {

        /**
         * Runs on the calling (UI) thread when the task is constructed, so the dialog appears
         * before doInBackground starts.
         */
        public GENERATE_CARDS() {
            mProgress.show();
        }

        @Override
        public File doInBackground(String... strings) {
            File file=null;
            try {

                RegitrationFormPDF pdf= new RegitrationFormPDF(StudentRegistrationsFormGenerate.this);
                // If createReport throws either caught exception, file stays null; onPostExecute
                // then only hides the dialog.
                file=pdf.createReport(selectedStudentIds);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            return file;
        }

        @Override
        public void onPostExecute(File file) {



            mProgress.dismiss();
            // Nothing opens unless the report file was actually written.
            if(file != null && file.exists()) {
                Intent intentShareFile = new Intent(Intent.ACTION_VIEW);
                Uri uriFile=null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uriFile= FileProvider.getUriForFile(StudentRegistrationsFormGenerate.this,
                            "com.mivitra.talenteducation.provider",
                            file);
                    intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uriFile=Uri.fromFile(file);
                }

                intentShareFile.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
                intentShareFile.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setDataAndType sets both fields together; calling setData and setType separately
                // would clear the other value.
                intentShareFile.setDataAndType(uriFile, "application/pdf");

                StudentRegistrationsFormGenerate.this.startActivity(intentShareFile);
            }
        }
    }





}
