/*
 * Scans a code with the camera and acts on it according to the checked radio button. In student
 * mode it opens StudentProfile, and in staff mode it opens StaffProfile, in each case only if the
 * code matches a record. With neither checked, it records the student as Present in the attendance
 * register. StudentInfo and StaffInfo do the lookups, and StudentInfo also fills the id and batch
 * fields that the attendance insert reads. A new scanner view is made in each onResume and its
 * camera stopped in onPause.
 */
package com.mivitra.student_management;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.zxing.Result;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.staff_manager.StaffProfile;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerSearch extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView zXingScannerView;
    public String scannedCode;
    public String lastMessage = "";

    public RadioButton studentRadio,staffRadio;

    public LinearLayout barcodeLayout;

    public String batchId = "",batchName = "";
    public String studentId = "",studentName = "";

    /**
     * Returns the staff_name of the last matching row, or "" when nothing matches; the caller
     * treats "" as not found.
     */
    public String StaffInfo(String scannedCode){

        String staffName = "";



        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(QRScannerSearch.this);
        staffDetailsDbAdapter.open();
        Cursor staffCursor = staffDetailsDbAdapter.showStaffDetails(scannedCode);

        while(staffCursor.moveToNext()){



            staffName = staffCursor.getString(staffCursor.getColumnIndex("staff_name"));

        }
        staffCursor.close();
        staffDetailsDbAdapter.close();


        return staffName;
    }


    /**
     * Sets studentId, studentName, batchId and batchName from the matching row, the last one if
     * several match, and returns the name; "" means no match.
     */
    public String StudentInfo(String scannedCode){
        // clear the previous scan's data so an unknown code is not matched to it
        studentId = "";
        studentName = "";
        batchId = "";
        batchName = "";

        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(QRScannerSearch.this);
        studentDetailsDbAdapter.open();
        Cursor studentDetailsCursor = studentDetailsDbAdapter.showStudentDetails(scannedCode);

        while (studentDetailsCursor.moveToNext()) {

            studentId = studentDetailsCursor.getString(studentDetailsCursor.getColumnIndex("student_id"));
            studentName = studentDetailsCursor.getString(studentDetailsCursor.getColumnIndex("student_name"));
            batchId = studentDetailsCursor.getString(studentDetailsCursor.getColumnIndex("student_batch_id"));
            batchName = studentDetailsCursor.getString(studentDetailsCursor.getColumnIndex("student_batch_name"));
        }
        studentDetailsCursor.close();
        studentDetailsDbAdapter.close();


        return studentName;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_search);

        setTitle("Search Profile");
        try{
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
        } catch(NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        studentRadio = (RadioButton) findViewById(R.id.studentRadioButton);
        staffRadio = (RadioButton) findViewById(R.id.staffRadioButton);


        barcodeLayout = (LinearLayout) findViewById(R.id.barcodeLayout);

    }

    @Override
    public void handleResult(Result result) {

        // The preview resumes at once so the scanner keeps delivering results after a failed
        // lookup; a successful profile lookup ends the activity with finish().
        zXingScannerView.resumeCameraPreview(QRScannerSearch.this);


        lastMessage = "";

        scannedCode = result.getText();

        if(studentRadio.isChecked()==true){
            String studentName = StudentInfo(scannedCode);
            Intent intent = new Intent(QRScannerSearch.this,StudentProfile.class);
            // The scanned code is passed as the id, since it is the value showStudentDetails was
            // queried with.
            intent.putExtra("STUDENT_ID",scannedCode);
            intent.putExtra("STUDENT_NAME",studentName);

            // An empty name counts as no record, even when a matching row has a blank name.
            if(!studentName.equals("")){
                startActivity(intent);
                finish();
            } else
                Toast.makeText(getApplicationContext(), "Record Not Fount", Toast.LENGTH_LONG).show();
        } else if(staffRadio.isChecked()==true){

            String staffName = StaffInfo(scannedCode);
            Intent intent = new Intent(QRScannerSearch.this,StaffProfile.class);
            intent.putExtra("STAFF_ID",scannedCode);
            intent.putExtra("STAFF_NAME",staffName);

            if(!staffName.equals("")){
                startActivity(intent);
                finish();
            } else
                Toast.makeText(getApplicationContext(), "Record Not Fount", Toast.LENGTH_LONG).show();
        } else {
            // With neither radio button checked, a scan takes attendance.
            String studentName = StudentInfo(scannedCode);

            if(!studentName.equals("")){
                AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(QRScannerSearch.this);
                attendanceRegisterDbAdapter.open();

                ContentValues studentAttendanceValues = new ContentValues();
                // studentId and batchId come from the fields StudentInfo just set, not from the
                // scanned text.
                studentAttendanceValues.put("student_id",studentId);
                studentAttendanceValues.put("student_name",studentName);
                studentAttendanceValues.put("batch_id",batchId);
                studentAttendanceValues.put("batch_name",batchName);
                studentAttendanceValues.put("status","Present");

                studentAttendanceValues.put("date", MyFunctions.getDate());
                studentAttendanceValues.put("time", MyFunctions.getTime());

                // The same id, batch and date that go into the values are also passed as separate
                // arguments.
                attendanceRegisterDbAdapter.insertAttendanceData(studentAttendanceValues,studentId,batchId,MyFunctions.getDate());

                attendanceRegisterDbAdapter.close();
                Toast.makeText(getApplicationContext(), studentName + " is Present", Toast.LENGTH_SHORT).show();
        }  else
                Toast.makeText(getApplicationContext(), "Student Not Fount", Toast.LENGTH_LONG).show();

        }


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){case android.R.id.home: {


            finish();
        }
        return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause(){
        super.onPause();

        // The view is created in onResume, which always runs before onPause, so it exists here.
        zXingScannerView.stopCamera();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the previous scanner view so the layout holds just the new one made on each
        // resume.
        barcodeLayout.removeAllViews();
        zXingScannerView = new ZXingScannerView(getApplicationContext());


        barcodeLayout.addView(zXingScannerView);
        // The handler is set before startCamera so the first decoded result reaches handleResult.
        zXingScannerView.setResultHandler(QRScannerSearch.this);
        zXingScannerView.startCamera();

    }
}
