/*
 * Shows each student's result for one exam of a batch, chosen by the batch id, topic and date
 * passed in the launching intent. From this screen the user can edit or delete single results,
 * delete the whole exam, export or share a PDF report, and send results by WhatsApp or SMS. Each
 * onResume starts a LoadData task that reads the rows off the UI thread, and its onPostExecute
 * swaps them into examModels and rebuilds the list adapter. Bulk WhatsApp sending runs as a queue
 * across resumes: whatsAppQueueActive and whatsAppIndex persist while WhatsApp is in front, and
 * each return sends the next student. SMS goes either through a SENDSMS task charged against a
 * stored balance or directly through SmsUtils, depending on a preference.
 */
package com.mivitra.Exams;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.AllStudentsExamsReportPDF;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.StudentExamsListModel;
import com.mivitra.list_View_Adapter.StudentExamsListViewAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.mivitra.util.WhatsAppMessage;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnItemClickListener itself, so onItemClick below handles taps on any exam row.
 */
public class StudentExamsAllList extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = StudentExamsAllList.class.getSimpleName();
    private ProgressDialog mProgress;
    /**
     * Filled from the intent extras in onCreate and left null when there are none. batchId,
     * examTopic and examDate together are the keys for loading, deleting and reporting the exam.
     */
    public String batchName, batchId, examTopic, examDate;

    //--------------------Student list
    public ListView examListView;
    /**
     * The one list the adapter and the WhatsApp and SMS sends read. LoadData keeps this same
     * instance and only replaces its contents, on the UI thread.
     */
    public ArrayList<StudentExamsListModel> examModels = new ArrayList<>();
    public StudentExamsListViewAdapter examAdapter;

    /**
     * Set by LoadData from each row, so after a load it holds the last row's value. It is null
     * until the first load finishes and is passed to the PDF report.
     */
    public String examMaxMarks;
    public WhatsAppMessage whatsAppMessage;
    public SmsUtils smsUtils;
    /**
     * Passed to startActivityForResult. onActivityResult only calls super, so changes made in the
     * started screens show up through the reload in onResume.
     */
    public final int requestCode = 10;
    /**
     * Queue state for bulk WhatsApp sends: the flag says a queue is running, and the index is the
     * next row of examModels to send.
     */
    public boolean whatsAppQueueActive = false;
    public int whatsAppIndex = 0;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_exams_list);
        //---------------------getting passes data from calling activity--------------------------
        Bundle bundle = getIntent().getExtras();
        // Without extras, all four keys stay null, and the title, queries and deletes receive
        // null.
        if (bundle != null) {
            //----------getting batch name
            batchId = bundle.getString("BATCH_ID");
            batchName = bundle.getString("BATCH_NAME");
            examTopic = bundle.getString("EXAM_TOPIC");
            examDate = bundle.getString("EXAM_DATE");
        }

        //-------------Setting the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created before any click handler or onResume can call it.
        whatsAppMessage = new WhatsAppMessage(this);
        //----------------setting up the activity title to exam topic
        setTitle(examTopic);

        //----------------setting new student fab button
        FloatingActionButton FAB_New_Student = (FloatingActionButton) findViewById(R.id.fab);
        FAB_New_Student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //-----------------opening add new student activity
                Intent newStudentPage = new Intent(StudentExamsAllList.this, AddStudentDetail.class);
                startActivityForResult(newStudentPage, requestCode);
            }
        });
        // The button is hidden right after its listener is set, so the add-student screen opens
        // only if something makes it visible again.
        FAB_New_Student.setVisibility(View.GONE);

        // SmsSend and SENDSMS read the SMS template, the sending switch and the balance from these
        // preferences.
        preferences = getSharedPreferences("TuitionClassManagementSystem", 0);
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        // getSupportActionBar can return null. The catch logs that case instead of letting the
        // activity crash.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        //---------------get the Student List
        examListView = (ListView)findViewById(R.id.studentsListview);

        //----------Set Exams List Adapter
        examAdapter = new StudentExamsListViewAdapter(this, examModels);
        // Bound to the still-empty examModels; rows appear once LoadData finishes.
        examListView.setAdapter(examAdapter);
        examListView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.student_exams_list_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke through the adapter's Filter. Returning false leaves
                // the SearchView's default handling in place.
                examAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Get the widget objects
        TextView mStudentID = (TextView) view.findViewById(R.id.studentIdTV);
        TextView mStudentName = (TextView) view.findViewById(R.id.studentNameTV);
        TextView mExamID = (TextView) view.findViewById(R.id.examIDTV);

        String studentID = mStudentID.getText().toString();
        String studentName = mStudentName.getText().toString();
        String examID = mExamID.getText().toString();

        OptionSelection(studentID, studentName, examID);
    }

    //-------------------------item options selection
    public void OptionSelection(final String studentId, final String studentName, final String examId) {
        // Each item's index is the option number in the switch below, so the order must match.
        // "Cancel" (4) falls to default and only closes the dialog.
        final CharSequence[] items = {"Edit Exam", "Delete Exam", "WhatsApp Results", "SMS Results", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int option) {
                switch (option) {
                    case 0:
                        Intent intent = new Intent(StudentExamsAllList.this, EditTestData.class);
                        intent.putExtra("EXAM_ID", examId);
                        startActivityForResult(intent, requestCode);
                        break;
                    case 1:
                        // AskOption only builds the dialog; it is shown here.
                        AskOption(examId).show();
                        break;
                    case 2:
                        // Sends just this student's result; the bulk queue state is not touched.
                        whatsAppMessage.SingleExamsData(studentId, studentName, examId);
                        break;
                    case 3:
                        whatsAppMessage.SingleExamsDataSMS(studentId, studentName, examId);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    //--------------------ask permission to delete the exams data
    private AlertDialog AskOption(final String examId) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //--------set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                //--------------if Delete button is clicked
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //------delete the exam record
                        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(StudentExamsAllList.this);
                        examRegisterDbAdapter.open();
                        examRegisterDbAdapter.deleteData(examId);
                        examRegisterDbAdapter.close();
                        // Reload needed because examModels still holds the deleted row.
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    //--------------------ask permission to delete the exams data
    private AlertDialog DeleteAll() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //--------set message, title, and icon
                .setTitle("Do you want to Delete")
                .setMessage("This will delete whole exam")
                .setIcon(R.drawable.ic_action_delete)
                //--------------if Delete button is clicked
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //------delete the whole exam of the batch
                        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(StudentExamsAllList.this);
                        examRegisterDbAdapter.open();
                        examRegisterDbAdapter.deleteData(batchId, examTopic, examDate);
                        examRegisterDbAdapter.close();
                        Intent intent = getIntent();
                        // Returns RESULT_OK with the original intent, so the launching activity
                        // can tell the exam was removed.
                        setResult(RESULT_OK, intent);
                        finish(); // data/extras will be available to launching activity
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    //-------------setup options buttons for activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send_sms:
                sendSmsButton();
                return true;
            case R.id.delete_exam:
                DeleteAll().show();
                return true;
            // Builds the report from the current keys and examMaxMarks. It opens a viewer only if
            // the file was written.
            case R.id.export_pdf: {
                try {
                    AllStudentsExamsReportPDF examsReportPdf = new AllStudentsExamsReportPDF(this);
                    File myFile = examsReportPdf.createReport(batchName, batchId, examTopic, examDate, examMaxMarks);
                    if (myFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(myFile);
                        } else {
                            uri = FileProvider.getUriForFile(this, "com.mivitra.talenteducation.provider", myFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra("output", uri);
                        // Grants read and write on the URI for either branch, so the viewer can
                        // open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/pdf");
                        startActivity(intent);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Same report as export, but handed to a share chooser as an EXTRA_STREAM attachment
            // instead of opened for viewing.
            case R.id.share_pdf: {
                try {
                    AllStudentsExamsReportPDF examsReportPdf = new AllStudentsExamsReportPDF(this);
                    File myFile = examsReportPdf.createReport(batchName, batchId, examTopic, examDate, examMaxMarks);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri;
                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(myFile);
                    } else {
                        uri = FileProvider.getUriForFile(this, "com.mivitra.talenteducation.provider", myFile);
                    }
                    // The URI is built before this check, but the chooser opens only if the file
                    // exists.
                    if (myFile.exists()) {
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Exams Report");
                        intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                        startActivity(Intent.createChooser(intent, "Share File"));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first start, so edits made in EditTestData appear
        // when the user comes back.
        // continue the WhatsApp queue with the next student after returning from WhatsApp; this
        // reads the rows already shown, as LoadData replaces examModels only in onPostExecute
        if (whatsAppQueueActive && examModels.size() > whatsAppIndex) {
            WhatsAppSend(whatsAppIndex);
        } else
            whatsAppQueueActive = false;
        new LoadData().execute();
    }

    //-------------------Loading the Student List
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Private to each task, so the background thread never touches examModels while the list
         * is displaying it.
         */
        private final ArrayList<StudentExamsListModel> loaded = new ArrayList<>();

        @SuppressLint("Range")
        @Override
        public Boolean doInBackground(Void... params) {
            // Fills the task's own list; onPostExecute moves it into examModels, which the adapter
            // and the WhatsApp and SMS sends read, on the UI thread.
            ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(StudentExamsAllList.this);
            examRegisterDbAdapter.open();
            // Rows are selected by the activity's batch, topic and date keys.
            Cursor dbCursor = examRegisterDbAdapter.fetchAllExamsDetails(batchId, examTopic, examDate);
            //---------adding all the exam records in the listing
            while (dbCursor.moveToNext()) {
                // getColumnIndex returns -1 for an unknown column. The Range suppression above
                // silences lint about passing that to getString.
                String examId = dbCursor.getString(dbCursor.getColumnIndex("exam_id"));
                String studentId = dbCursor.getString(dbCursor.getColumnIndex("student_id"));
                String studentName = dbCursor.getString(dbCursor.getColumnIndex("student_name"));
                // These locals shadow the activity fields of the same name: row values go into the
                // model, while the fields stay as query keys.
                String examTopic = dbCursor.getString(dbCursor.getColumnIndex("exam_topic"));
                String examMarks = dbCursor.getString(dbCursor.getColumnIndex("exam_marks"));
                // Written from the background thread into the activity field, so the last row's
                // maximum wins.
                examMaxMarks = dbCursor.getString(dbCursor.getColumnIndex("exam_max_marks"));
                String examRemarks = dbCursor.getString(dbCursor.getColumnIndex("exam_remarks"));
                String examDate = dbCursor.getString(dbCursor.getColumnIndex("exam_date"));
                //----------adding the filtered data to the listing
                loaded.add(new StudentExamsListModel(studentId, studentName, examRemarks, examMaxMarks,
                        examMarks, examDate, examTopic, examId));
            }
            // Closed only after the loop, since the cursor comes from this adapter.
            examRegisterDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Clearing and refilling in place on the UI thread keeps the examModels instance that
            // other code reads.
            examModels.clear();
            examModels.addAll(loaded);
            int students_no = examModels.size();
            examListView.requestLayout();
            //-----------notifying the change in Adapter
            examAdapter = new StudentExamsListViewAdapter(StudentExamsAllList.this, examModels);
            examListView.setAdapter(examAdapter);
            examListView.invalidateViews();
        }
    }

    /**
     * Asks whether to send every listed result by WhatsApp or by SMS.
     */
    public void sendSmsButton() {
        // Every icon is 0, and setCompoundDrawablesWithIntrinsicBounds treats 0 as no drawable, so
        // the rows show text only.
        final AddFees.Item[] options = {new AddFees.Item("WhatsApp", 0), new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0)};
        ArrayAdapter<AddFees.Item> adapter = new ArrayAdapter<AddFees.Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //User super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                tv.setCompoundDrawablesWithIntrinsicBounds(options[position].icon, 0, 0, 0);
                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        new AlertDialog.Builder(StudentExamsAllList.this)
                .setTitle("Select an option")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0 : {
                                // Starts the queue at the first row. Each later student is sent
                                // from onResume when the user returns from WhatsApp.
                                whatsAppQueueActive = true;
                                whatsAppIndex = 0;
                                // With an empty list nothing is sent, and the next onResume clears
                                // the flag.
                                if (examModels.size() > whatsAppIndex)
                                    WhatsAppSend(whatsAppIndex);
                                break;
                            } case 1: {
                                SmsSend();
                            }
                        }
                    }
                }).show();
    }

    public void SmsSend() {
        // With the gateway preference on, no permission check runs. Otherwise SmsUtils is created
        // here and must report permission. smsUtils is therefore assigned only on the path that
        // later calls sendDirectSMS.
        if (preferences.getBoolean("exam_data_sms_enable", false) || (smsUtils = new SmsUtils(this)).checkPermission()) {
            for (int i=0; i<examModels.size(); i++) {
                StudentExamsListModel studentData = examModels.get(i);
                // Default template, used only when no custom one is saved under "exam_data_sms".
                String text = "[ACADEMY_NAME]\n" +
                        "Student Name : [STUDENT_NAME]([BATCH_NAME])\n" +
                        "Topic : [EXAM_TOPIC]\n" +
                        "Result : [MARKS]/[MAX_MARKS] on [DATE]";
                text = preferences.getString("exam_data_sms", text);
                // Fills placeholders per student. For example, "Result : [MARKS]/[MAX_MARKS]" with
                // marks "42" and maximum "50" becomes "Result : 42/50". [REMARKS] appears only if
                // a saved template contains it.
                text = text.replace("[STUDENT_NAME]", studentData.getStudentName())
                        .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                        .replace("[DATE]", MyFunctions.formatDateApp(studentData.getDate(), getApplicationContext()))
                        .replace("[BATCH_NAME]", batchName)
                        .replace("[EXAM_TOPIC]", studentData.getExamTopic())
                        .replace("[MARKS]", studentData.getObtainedMarks())
                        .replace("[MAX_MARKS]", studentData.getMaxMarks())
                        .replace("[REMARKS]", studentData.getStudentRemarks());
                // The gateway path starts one SENDSMS task per student, with the mobile number and
                // text as its two arguments.
                if (preferences.getBoolean("exam_data_sms_enable", false)) {
                    SENDSMS sendSms = new SENDSMS();
                    sendSms.execute(StudentInfo(studentData.getStudentID()).toString(), text);
                } else smsUtils.sendDirectSMS(StudentInfo(studentData.getStudentID()), text);
            }
        }
    }

    @SuppressLint("Range")
    public String StudentInfo(String studetnId) {
        String studentMobile = "";
        StudentDetailsDbAdapter student_Db_adapter=new StudentDetailsDbAdapter(getApplicationContext());
        student_Db_adapter.open();
        Cursor dbCursor=student_Db_adapter.showStudentDetails(studetnId);
        while (dbCursor.moveToNext()) {
            studentMobile = dbCursor.getString(dbCursor.getColumnIndex("student_mobile"));
        }
        student_Db_adapter.close();
        return studentMobile;
    }

    /**
     * Sends one message through the SMS gateway and deducts what was sent from the stored balance.
     * The constructor is private, so only the activity creates it.
     */
    public class SENDSMS extends AsyncTask<String,String,String> {
        private SENDSMS() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String...arg0) {
            // The balance is stored as a string. A balance of 0 or less stops here, before any
            // network call.
            int smsCount = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            if (smsCount <= 0)
                return "SMS Balance Low";
            try {
                //Sending SMS
                SendSMS sendSMS = new SendSMS(getApplicationContext());
                // arg0[0] is the mobile number and arg0[1] the filled text, in the order SmsSend
                // passes them.
                String result = sendSMS.sendCampaign(arg0[0], arg0[1]);
                JSONObject obj = new JSONObject(result);
                obj.getString("message");
                String status = obj.getString("status");

                //checking if SMS was send properly
                if (status.equals("success")) {
                    String data = obj.getString("total-messages-sent");
                    //updating new count of SMS
                    int total = smsCount - Integer.parseInt(data);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("user_sms_balance", total + "");
                    edit.commit();
                }
                // Returns the gateway's message. Any exception, including unparsable JSON, yields
                // "Error" instead.
                return obj.getString("message");
            } catch (Exception e) {
                return "Error";
            }
        }


        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Sends one row's result and advances the index, so the next onResume picks the following
     * student. Callers check that index is below examModels.size() first.
     */
    public void WhatsAppSend(int index) {
        StudentExamsListModel model = examModels.get(index);
        whatsAppMessage.SingleExamsData(model.getStudentID(), model.getStudentName(), model.getExamID());
        whatsAppIndex++;
    }

}
