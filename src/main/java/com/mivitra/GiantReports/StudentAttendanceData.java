/*
 * Lists the active students of one batch and, when a student row is tapped, builds an attendance
 * PDF for that student over a chosen date range and opens it in a PDF viewer. onCreate reads the
 * batch from the intent extras, sets the range to one month back through today, wires two date
 * pickers that rewrite fromDate and toDate, then starts LoadData. LoadData fills the shared
 * students list off the main thread, and its onPostExecute adds one inflated row per student
 * through addDynamicStudents. Each row's click handler reads fromDate and toDate at tap time, so
 * the range used is whatever the pickers last set.
 */
package com.mivitra.GiantReports;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.AttendanceReportPDF;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

public class StudentAttendanceData extends BaseActivity
{
    /**
     * Filled from the BATCH_ID and BATCH_NAME extras; when the intent has no extras batchId stays
     * null, and that null still goes to the student query.
     */
    public String batchId,batchName;
    /**
     * Cleared and refilled by LoadData on a background thread, then read on the UI thread in
     * onPostExecute.
     */
    public ArrayList<BroadcastMessageListModel> students = new ArrayList<>();
    public WhatsAppMessage whatsAppMessage;
    public LinearLayout broadcastLayout;
    public EditText fromDateField, toDateField;
    public Calendar fromCalendar, toCalendar;
    /**
     * Range bounds as year-month-day text with zero-padded month and day; the report receives
     * these strings, not the calendars, which only hold the same picks so each picker reopens on
     * the last chosen day.
     */
    public String fromDate ="", toDate ="";

    public boolean sendingAll = false;
    public int sendIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_student_list);
        Bundle getC = getIntent().getExtras();
        if(getC!=null)
        {
            batchId = getC.getString("BATCH_ID");
            batchName = getC.getString("BATCH_NAME");
        }

        setTitle("Attendance Report");
        whatsAppMessage = new WhatsAppMessage(this);
        broadcastLayout = findViewById(R.id.broadcastSmsLayout);
        try
        {
            // getSupportActionBar returns null when the theme has no action bar; the
            // NullPointerException is caught and only logged, so the screen still opens without
            // the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        //Date from setup
        fromDateField =  findViewById(R.id.dateFromEditText);
        toDateField =  findViewById(R.id.dateToEditText);

        fromCalendar = Calendar.getInstance();

        // Calendar clamps the day when the previous month is shorter, so on the 31st of a month
        // that follows a 30-day month the start becomes the 30th.
        fromCalendar.add(Calendar.MONTH, -1);

        // Calendar months are zero-based, so 1 is added before padding: month index 0 is written
        // as 01, and day 7 as 07.
        fromDate = fromCalendar.get(Calendar.YEAR) + "-" + String.format("%02d",(fromCalendar.get(Calendar.MONTH)+1))+ "-" + String.format("%02d",fromCalendar.get(Calendar.DAY_OF_MONTH));

        fromDateField.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
        fromDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new DatePickerDialog(StudentAttendanceData.this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
                    {
                        fromDate = year + "-" + String.format("%02d",(monthOfYear+1))+ "-" + String.format("%02d",dayOfMonth);
                        fromDateField.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
                        // Keeping the calendar in step makes the picker open on this date next
                        // time.
                        fromCalendar.set(year, monthOfYear, dayOfMonth);
                    }
                },fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toCalendar = Calendar.getInstance();

        // The end of the range defaults to today, in the same padded form.
        toDate = toCalendar.get(Calendar.YEAR) + "-" + String.format("%02d",(toCalendar.get(Calendar.MONTH)+1))+ "-" + String.format("%02d",toCalendar.get(Calendar.DAY_OF_MONTH));
        toDateField.setText(MyFunctions.formatDateApp(toDate,getApplicationContext()));
        toDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new DatePickerDialog(StudentAttendanceData.this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
                    {
                        toDate = year + "-" + String.format("%02d",(monthOfYear+1))+ "-" + String.format("%02d",dayOfMonth);
                        toDateField.setText(MyFunctions.formatDateApp(toDate,getApplicationContext()));
                        toCalendar.set(year, monthOfYear, dayOfMonth);
                    }
                },toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        LoadData loadData = new LoadData();
        // Loaded only here; onResume does not reload, so the list shows the students present when
        // the screen was created.
        loadData.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public class LoadData extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        public Boolean doInBackground(Void... voids)
        {
            // Clearing first keeps a rerun of the task from appending the same students again.
            students.clear();
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(StudentAttendanceData.this);
            studentDetailsDbAdapter.open();
            Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
            while(cursor.moveToNext())
            {
                // Concatenating with "" turns a null column value into the text "null" instead of
                // a null reference.
                String studentID = ""+cursor.getString(cursor.getColumnIndex("student_id"));
                String studentName = ""+cursor.getString(cursor.getColumnIndex("student_name"));
                String classSubj = ""+cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String studentNumber = ""+cursor.getString(cursor.getColumnIndex("student_mobile"));
                String batch = ""+cursor.getString(cursor.getColumnIndex("student_batch_name"));

                students.add(new BroadcastMessageListModel(studentID,studentName,studentNumber,classSubj,batch));
            }
            // Cursor and adapter are closed once every row has been copied into the model list.
            cursor.close();
            studentDetailsDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            LinearLayout layout = findViewById(R.id.broadcastSmsLayout);
            // Removing old rows first keeps a second load from doubling the list on screen.
            layout.removeAllViews();

            if(students.size() != 0)
            {

                for (int i = 0; i<students.size(); i++)
                {
                    BroadcastMessageListModel model = students.get(i);

                    addDynamicStudents(model.getStudentID(),
                            model.getStudentName(),
                            model.getStudentNumber(),
                            model.getClassName());
                }
            }
        }
    }

    public void addDynamicStudents(final String studentID,
                                   String studentName,
                                   String mobileNumber,
                                   String className)
    {
        LinearLayout layout = findViewById(R.id.broadcastSmsLayout);

        LayoutInflater inflater = getLayoutInflater();

        final LinearLayout dynamicMessageLayout = (LinearLayout) inflater.inflate(
                R.layout.custom_performance_student_list, null);

        final TextView idTv = dynamicMessageLayout.findViewById(R.id.idTV);
        idTv.setText(studentID);

        final TextView nameTv = dynamicMessageLayout.findViewById(R.id.studentNameTV);
        nameTv.setText(studentName);

        final TextView phoneTv = dynamicMessageLayout.findViewById(R.id.mobileNumberTV);
        phoneTv.setText(mobileNumber);

        dynamicMessageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    AttendanceReportPDF atr = new AttendanceReportPDF(StudentAttendanceData.this);
                    // Name and ID are read back from the row's own text views, and fromDate and
                    // toDate are read at tap time, so a later picker change applies to the next
                    // tap.
                    File file = atr.createReport(nameTv.getText().toString(), idTv.getText().toString(), fromDate,toDate);

                    // When the returned file does not exist, the tap does nothing.
                    if (file.exists())
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW );
                        Uri outputFileUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            outputFileUri = FileProvider.getUriForFile(StudentAttendanceData.this,"com.mivitra.talenteducation.provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        } else
                        {
                            outputFileUri = Uri.fromFile(file);
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // The grant flags let the receiving viewer read the content URI without
                        // holding storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(outputFileUri, "application/pdf");
                        startActivity(intent);
                    }

                } catch (FileNotFoundException e) {
                    // Report failures are only printed; no viewer opens and the user sees no
                    // message.
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        });

        layout.addView(dynamicMessageLayout);
    }

}
