/*
 * Lists a batch's active students and offers, for each one, a performance PDF or a WhatsApp report
 * card over a chosen date range. onCreate reads the batch from the intent, sets the range to one
 * month back through today, wires the two date pickers and starts LoadData, whose onPostExecute
 * adds one row per student. Tapping a row opens OptionSelection; the PDF choice builds the file
 * and opens it in a viewer, and the WhatsApp choice hands the student ID and range to
 * WhatsAppReportCard. WhatsAppToAll and onResume share sendingAll and sendIndex to walk the
 * students list, one card per resume.
 */
package com.mivitra.GiantReports;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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

import com.mivitra.PDF_Reports.PerformanceReportPDF;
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

public class StudentPerformanceData extends BaseActivity
{
    /**
     * batchId stays null when the intent has no extras, and the query in LoadData still receives
     * it.
     */
    public String batchId,batchName;
    /**
     * Filled by LoadData and also indexed by the send-to-all run, so its order is the order cards
     * are sent in.
     */
    public ArrayList<BroadcastMessageListModel> students = new ArrayList<>();
    public WhatsAppMessage whatsAppMessage;
    public LinearLayout broadcastLayout;
    public EditText fromDateField, toDateField;
    public Calendar fromCalendar, toCalendar;
    /**
     * Padded year-month-day text passed to both the PDF builder and the report card; the calendars
     * only keep the pickers opening on the last chosen day.
     */
    public String fromDate ="", toDate ="";

    /**
     * sendingAll marks a send-to-everyone run in progress; sendIndex is the position in students
     * of the card sent most recently.
     */
    public boolean sendingAll = false;
    public int sendIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_student_list);
        Bundle getC = getIntent().getExtras();
        if(getC!=null)
        {
            batchId = getC.getString("BATCH_ID");
            batchName = getC.getString("BATCH_NAME");
        }

        setTitle("Performance Report");
        whatsAppMessage = new WhatsAppMessage(this);
        broadcastLayout = findViewById(R.id.broadcastSmsLayout);
        try
        {
            // A null action bar makes this throw; the exception is caught and logged so the screen
            // still opens.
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

        // Calendar clamps the day when the earlier month is shorter, so the 31st can become the
        // 30th or the end of February.
        fromCalendar.add(Calendar.MONTH, -1);

        // Zero-based months get 1 added before padding, so month index 0 is written as 01 and day
        // 7 as 07.
        fromDate = fromCalendar.get(Calendar.YEAR) + "-" + String.format("%02d",(fromCalendar.get(Calendar.MONTH)+1))+ "-" + String.format("%02d",fromCalendar.get(Calendar.DAY_OF_MONTH));

        fromDateField.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
        fromDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new DatePickerDialog(StudentPerformanceData.this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
                    {
                        fromDate = year + "-" + String.format("%02d",(monthOfYear+1))+ "-" + String.format("%02d",dayOfMonth);
                        fromDateField.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
                        // Keeping the calendar in step makes the picker reopen on the chosen date.
                        fromCalendar.set(year, monthOfYear, dayOfMonth);
                    }
                },fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toCalendar = Calendar.getInstance();

        toDate = toCalendar.get(Calendar.YEAR) + "-" + String.format("%02d",(toCalendar.get(Calendar.MONTH)+1))+ "-" + String.format("%02d",toCalendar.get(Calendar.DAY_OF_MONTH));
        toDateField.setText(MyFunctions.formatDateApp(toDate,getApplicationContext()));
        toDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new DatePickerDialog(StudentPerformanceData.this, new DatePickerDialog.OnDateSetListener()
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
        // Loaded only once, here; coming back to the screen does not reload students.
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

        // Continue sending report cards to the next student after returning from WhatsApp
        if (sendingAll) {
            // Every resume during a run advances the index, including one from returning from the
            // PDF viewer. With three students: WhatsAppToAll sends index 0, the next two resumes
            // send 1 and 2, and the third reaches 3, which is not below 3, so the run ends.
            sendIndex += 1;
            if (sendIndex < students.size()) {
                BroadcastMessageListModel model = students.get(sendIndex);

                // The application context, not the activity, is handed to the card builder here
                // and in the other two send paths.
                WhatsAppReportCard card = new WhatsAppReportCard(getApplicationContext());
                card.GenerateReporCard(model.getStudentID(),fromDate,toDate);
            }else
            {
                sendingAll = false;
            }
        }
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        public Boolean doInBackground(Void... voids)
        {
            // Clearing first keeps a rerun of the task from appending the same students again.
            students.clear();
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(StudentPerformanceData.this);
            studentDetailsDbAdapter.open();
            Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
            while(cursor.moveToNext())
            {
                // Concatenating with "" turns a null column value into the text "null".
                String studentID = ""+cursor.getString(cursor.getColumnIndex("student_id"));
                String studentName = ""+cursor.getString(cursor.getColumnIndex("student_name"));
                String classSubj = ""+cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String studentNumber = ""+cursor.getString(cursor.getColumnIndex("student_mobile"));
                String batch = ""+cursor.getString(cursor.getColumnIndex("student_batch_name"));

                students.add(new BroadcastMessageListModel(studentID,studentName,studentNumber,classSubj,batch));
            }
            cursor.close();
            studentDetailsDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            LinearLayout layout = findViewById(R.id.broadcastSmsLayout);
            // Old rows are removed first so a second load does not double the list on screen.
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

    /**
     * Inflates one row, fills its ID, name and mobile text, and routes a tap to OptionSelection
     * with the ID shown in that row.
     */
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

        dynamicMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionSelection(idTv.getText().toString());
            }
        });

        layout.addView(dynamicMessageLayout);
    }

    public void OptionSelection(final String studentID)
    {
        // The tapped index selects a case below; Cancel at index 2 has no case, and a list dialog
        // closes on any item tap, so Cancel just dismisses it.
        final CharSequence[] items = {"Generate PDF", "Send To WhatsApp", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(StudentPerformanceData.this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                    case 0:
                    {
                        try {
                            PerformanceReportPDF atr = new PerformanceReportPDF(StudentPerformanceData.this);
                            // Only the student ID and the range in force at tap time are passed.
                            File file = atr.createReport(studentID, fromDate,toDate);

                            // When the returned file does not exist, choosing the PDF option does
                            // nothing.
                            if (file.exists())
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW );
                                Uri outputFileUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    outputFileUri = FileProvider.getUriForFile(StudentPerformanceData.this,"com.mivitra.talenteducation.provider", file);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                } else
                                {
                                    outputFileUri = Uri.fromFile(file);
                                }

                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(outputFileUri, "application/pdf");
                                startActivity(intent);
                            }

                        } catch (FileNotFoundException e) {
                            // Failures are only printed; no viewer opens and no message is shown.
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 1:
                    {
                        // A single send leaves sendingAll and sendIndex untouched, so it neither
                        // starts nor ends a run.
                        WhatsAppReportCard card = new WhatsAppReportCard(getApplicationContext());
                        card.GenerateReporCard(studentID,fromDate,toDate);
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Starts a run over all students: sets the flag, resets the index and sends the first card,
     * leaving the rest to onResume. The (View) parameter is the form a layout's onClick attribute
     * requires.
     */
    public void WhatsAppToAll(View view) {

        sendingAll = true;
        sendIndex = 0;
        // With an empty list no card is sent, but sendingAll stays true until the next resume,
        // where index 1 is not below 0 and the flag is cleared.
        if (sendIndex < students.size()) {
            BroadcastMessageListModel model = students.get(sendIndex);

            WhatsAppReportCard card = new WhatsAppReportCard(getApplicationContext());
            card.GenerateReporCard(model.getStudentID(),fromDate,toDate);
        }
    }
}
