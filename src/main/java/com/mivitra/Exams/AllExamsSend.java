/*
 * Sends each selected student's exam marks for a chosen date range by SMS or WhatsApp. LoadData
 * reads the batch's active students into students and inflates one checkbox row per student. Each
 * row's idTV holds that student's index into students, which is how every sender maps a checked
 * row back to its model. ExamsData builds the message from the exam register for fromDate to
 * toDate, which default to one month ago and today. SMS goes through the SENDSMS gateway task or
 * straight from the device; WhatsApp opens one chat at a time, with onResume moving to the next
 * student.
 */
package com.mivitra.Exams;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.mivitra.util.WhatsAppMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class AllExamsSend extends BaseActivity {
    public String batchId;
    /**
     * Filled by LoadData. A row's idTV text is the position of its model here, so the list and the
     * rows must stay in the same order.
     */
    public ArrayList<BroadcastMessageListModel> students = new ArrayList<>();
    public LinearLayout broadcastLayout;
    public EditText fromDateField, toDateField;
    /**
     * Query dates in year-month-day form with two-digit month and day; the EditTexts show the same
     * dates in the app's display format.
     */
    public String fromDate = "", toDate = "";
    public CheckBox selectAllCheckBox;
    public Calendar fromCalendar, toCalendar;
    public ProgressDialog progressDialog;
    public WhatsAppMessage whatsAppMessage;
    public String batchName;
    /**
     * Holds row index strings read from idTV, not student ids, for the current WhatsApp run.
     */
    public ArrayList<String> selectedStudentIds = new ArrayList<>();
    public boolean sendingInProgress = false;
    /**
     * Position in selectedStudentIds of the next student to send; used together with
     * sendingInProgress across onResume calls.
     */
    public int whatsAppIndex = 0;

    /**
     * Builds one student's message: a header of name, batch and the two displayed dates, then one
     * line per exam row in range. For example, a student Asha in batch B1 with an Algebra exam
     * scored 18 of 20 gets "Asha(B1)", the date line, then "Algebra : 18/20". It opens its own
     * database connection on each call, and is called both on the UI thread and from SENDSMS's
     * background thread.
     */
    @SuppressLint("Range")
    public String ExamsData(String student_ID, String student_Name, String batch_Name) {
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(getApplicationContext());
        examRegisterDbAdapter.open();
        // Passes the query-form strings, not the text shown in the fields.
        Cursor cursor = examRegisterDbAdapter.fetchExamsDetails(student_ID, fromDate, toDate);
        String info = student_Name + "(" + batch_Name + ")\n";
        info += fromDateField.getText().toString() + " to " + toDateField.getText().toString();

        while (cursor.moveToNext()) {
            String topic = cursor.getString(cursor.getColumnIndex("exam_topic"));
            String marks = cursor.getString(cursor.getColumnIndex("exam_marks"));
            String maxMarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            String remarks = cursor.getString(cursor.getColumnIndex("exam_remarks"));
            info += "\n" + topic + " : " + marks + "/" + maxMarks;
        }

        cursor.close();
        examRegisterDbAdapter.close();
        return info;
    }

    public void SendSMS() {
        // With this preference on, sending is handed to the SENDSMS gateway task; otherwise the
        // device sends each message itself.
        if (preferences.getBoolean("exam_data_sms_enable", false) == true) {
            new SENDSMS().execute();
        } else {
            SmsUtils smsUtils = new SmsUtils(AllExamsSend.this);
            boolean permissionResult = smsUtils.checkPermission();
            // Without SMS permission it returns without sending anything or showing a toast.
            if (permissionResult == false) {
                return;
            }

            for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                LinearLayout linearLayoutChild = (LinearLayout) broadcastLayout.getChildAt(i);
                CheckBox checkBox = (CheckBox) linearLayoutChild.findViewById(R.id.sendSmsCB);
                if (checkBox.isChecked() == true) {
                    TextView indexTV = (TextView) linearLayoutChild.findViewById(R.id.idTV);
                    // The row's idTV text is parsed back into the students index that LoadData
                    // assigned.
                    BroadcastMessageListModel model = students.get(Integer.parseInt(indexTV.getText().toString()));
                    String msg = ExamsData(model.getStudentID(), model.getStudentName(), model.getBatchName());
                    smsUtils.sendDirectSMS(model.getStudentNumber(), msg);
                }
            }
            // Shown after the loop whatever the number of checked rows, including none.
            Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a WhatsApp chat with the marks prefilled for the given row index. It handles one
     * student per call; onResume calls it again for the next.
     */
    public void SendWhatsApp(String idPosition) {
        BroadcastMessageListModel model = students.get(Integer.parseInt(idPosition));
        String msg = ExamsData(model.getStudentID(), model.getStudentName(), model.getBatchName());


        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            // Only the message text is URL-encoded; the stored mobile number goes into the phone
            // parameter as it is.
            String url = "https://api.whatsapp.com/send?phone=" + model.getStudentNumber() + "&text=" + URLEncoder.encode(msg, "UTF-8");
            // The target package comes from the whatsapp preference, falling back to com.whatsapp.
            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            // If no activity handles the intent, nothing starts, this screen is not paused, and so
            // onResume does not come round to send the next student.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
        }

        // Advanced whether or not a chat opened, so the next onResume moves on to the following
        // index.
        whatsAppIndex++;
    }

    /**
     * Sends the checked students' marks through the SendSMS gateway off the UI thread and debits
     * the stored balance as it goes. The returned string becomes the toast text.
     */
    public class SENDSMS extends AsyncTask<String, String, String> {
        /**
         * Private, but the enclosing activity can still construct it, as SendSMS() does.
         */
        private SENDSMS() {
        }

        @Override
        public String doInBackground(String... strings) {

            int smsBalance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            String responseMsg = "SMS Balance Low";
            // The balance is kept as a string preference; a missing value reads as 0, and then
            // nothing is sent.
            if (smsBalance <= 0) {
                return responseMsg;
            } else {
                // Starts empty, so when no row is checked the final toast is blank; otherwise it
                // ends up holding the message of the last reply.
                responseMsg = "";

                try {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayoutChild = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox checkBox = (CheckBox) linearLayoutChild.findViewById(R.id.sendSmsCB);
                        if (checkBox.isChecked() == true) {
                            TextView indexTV = (TextView) linearLayoutChild.findViewById(R.id.idTV);
                            BroadcastMessageListModel model = students.get(Integer.parseInt(indexTV.getText().toString()));
                            String msg = ExamsData(model.getStudentID(), model.getStudentName(), model.getBatchName());
                            SendSMS sendSMS = new SendSMS(getApplicationContext());
                            String response = sendSMS.sendCampaign(model.getStudentNumber(), msg);


                            JSONObject jsonObject = new JSONObject(response);
                            responseMsg = jsonObject.getString("message");
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // Each success debits the count the gateway reports. For example,
                                // with a balance of 5, a reply counting 2 stores 3, and a later
                                // reply counting 3 stores 0, which ends the loop with the
                                // low-balance message.
                                smsBalance -= Integer.parseInt(jsonObject.getString("total-messages-sent"));
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user_sms_balance", "" + smsBalance);
                                // commit writes synchronously before the next student is sent, so
                                // the stored balance is current even if the loop stops early.
                                editor.commit();
                                if (smsBalance <= 0) {
                                    responseMsg = "SMS Balance Low";
                                    return responseMsg;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a reply that is not JSON, ends the whole loop and
                    // reports Error. Students already sent stay sent, and their debits stay
                    // stored.
                    responseMsg = "Error";
                }
                return responseMsg;
            }
        }

        @Override
        public void onPostExecute(String message) {
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up before any sending
            // starts.
            progressDialog = new ProgressDialog(AllExamsSend.this);
            progressDialog.setMessage("Sending Message");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @SuppressLint("Range")
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // Cleared on the background thread; rows already on screen keep their old indexes
            // until onPostExecute rebuilds them.
            students.clear();
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(AllExamsSend.this);
            studentDetailsDbAdapter.open();
            Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
            while (cursor.moveToNext()) {
                // Prefixing "" turns a null column into the text "null" rather than a null value.
                String student_id = "" + cursor.getString(cursor.getColumnIndex("student_id"));
                String student_name = "" + cursor.getString(cursor.getColumnIndex("student_name"));
                String student_class = "" + cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String student_number = "" + cursor.getString(cursor.getColumnIndex("student_mobile"));
                String batch_name = "" + cursor.getString(cursor.getColumnIndex("student_batch_name"));
                BroadcastMessageListModel model = new BroadcastMessageListModel(student_id, student_name, student_number, student_class, batch_name);
                students.add(model);
            }

            studentDetailsDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {

            // Same layout the broadcastLayout field refers to; every row is rebuilt from scratch.
            LinearLayout broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
            broadcastLayout.removeAllViews();

            if (students.size() != 0) {
                for (int i = 0; i < students.size(); i++) {
                    BroadcastMessageListModel model = students.get(i);
                    // The loop position i becomes the row's id, which the senders parse back into
                    // an index into students.
                    addDynamicStudents("" + i, model.getStudentName(), model.getStudentNumber(), model.getClassName());
                }
            }
        }
    }

    public void addDynamicStudents(String id, String studentName, String studentNumber, String className) {

        LinearLayout broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        // With a null parent, the layout parameters on the row's XML root are not applied.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);

        TextView id_TV = (TextView) (linearLayout.findViewById(R.id.idTV));
        id_TV.setText(id);
        TextView student_name = (TextView) (linearLayout.findViewById(R.id.studentNameTV));
        student_name.setText(studentName);
        TextView student_number = (TextView) (linearLayout.findViewById(R.id.mobileNumberTV));
        student_number.setText(studentNumber);
        CheckBox sendCB = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);
        broadcastLayout.addView(linearLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_attendance_send);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }

        setTitle("Send Marks");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        whatsAppMessage = new WhatsAppMessage(AllExamsSend.this);

        // Assigned before the listeners below, which read this field when clicked.
        broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);


        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        fromDateField = (EditText) findViewById(R.id.dateFromEditText);
        toDateField = (EditText) findViewById(R.id.dateToEditText);


        selectAllCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);
        // Sets every row's checkbox to the new state of the select-all box; rows added later start
        // unchecked.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked() == true) {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayoutChild = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox smsCB = (CheckBox) linearLayoutChild.findViewById(R.id.sendSmsCB);
                        smsCB.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayoutChild = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox smsCB = (CheckBox) linearLayoutChild.findViewById(R.id.sendSmsCB);
                        smsCB.setChecked(false);
                    }

                }
            }
        });
        fromCalendar = Calendar.getInstance();
        // Calendar.add keeps the day within a shorter month, so the default start is one month
        // before today.
        fromCalendar.add(Calendar.MONTH, -1);
        // Calendar months are zero-based, hence the +1; %02d pads, so month index 0 becomes 01.
        fromDate = fromCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", (fromCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", (fromCalendar.get(Calendar.DAY_OF_MONTH)));
        fromDateField.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on fromCalendar's date, which onDateSet keeps in step with
                // fromDate, so reopening shows the last choice.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AllExamsSend.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        fromDate = selectedYear + "-" + String.format("%02d", (selectedMonth + 1)) + "-" + String.format("%02d", (selectedDay));
                        fromDateField.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                        fromCalendar.set(selectedYear, selectedMonth, selectedDay);

                    }
                }, fromCalendar.get(Calendar.YEAR), // initial year
                        fromCalendar.get(Calendar.MONTH), // initial month
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // toCalendar starts at today, so the default range ends today.
        toCalendar = Calendar.getInstance();
        // Copied into toDate in the query format, then shown in the app's format like the from field.
        toDateField.setText(toCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", (toCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", toCalendar.get(Calendar.DAY_OF_MONTH)));
        toDate = toDateField.getText().toString();
        toDateField.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the start-date picker, for toDate and toCalendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AllExamsSend.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        toDate = selectedYear + "-" + String.format("%02d", (selectedMonth + 1)) + "-" + String.format("%02d", (selectedDay));

                        toDateField.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                        toCalendar.set(selectedYear, selectedMonth, selectedDay);

                    }
                }, toCalendar.get(Calendar.YEAR), // initial year
                        toCalendar.get(Calendar.MONTH), // initial month
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        new LoadData().execute();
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

    @Override
    public void onResume() {
        super.onResume();
        // On returning from WhatsApp, continue with the next selected student
        if (sendingInProgress == true) {
            // Example: with two students selected, the dialog sends index 0, the first return
            // sends index 1, and the second return finds 2 not below 2 and clears the flag.
            if (selectedStudentIds.size() > whatsAppIndex) {
                SendWhatsApp(selectedStudentIds.get(whatsAppIndex));
            } else {
                sendingInProgress = false;
            }
        }
    }

    /**
     * Offers WhatsApp, SMS or Cancel; Cancel matches no case, so choosing it just closes the
     * dialog.
     */
    public void sendSmsButton(View view) {

        AddFees.Item[] items = {
                new AddFees.Item("WhatsApp", 0),
                new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0),

        };
        final ArrayAdapter<AddFees.Item> adapter = new ArrayAdapter<AddFees.Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // Each item's icon id is drawn left of its text; an id of 0 sets no drawable.
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // For example, a density of 2.0 gives 5 * 2.0 + 0.5 = 10.5, which the cast cuts to
                // 10 pixels.
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Starts a fresh WhatsApp run: the previous selection and position are
                        // dropped before the checked rows are gathered again.
                        selectedStudentIds.clear();
                        whatsAppIndex = 0;
                        for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                            LinearLayout linearLayoutChild = (LinearLayout) broadcastLayout.getChildAt(i);
                            CheckBox checkBox = (CheckBox) linearLayoutChild.findViewById(R.id.sendSmsCB);
                            if (checkBox.isChecked() == true) {
                                TextView indexTV = (TextView) linearLayoutChild.findViewById(R.id.idTV);
                                selectedStudentIds.add(indexTV.getText().toString());
                            }
                        }
                        if (selectedStudentIds.size() > 0) {
                            SendWhatsApp(selectedStudentIds.get(whatsAppIndex));
                        }
                        // Set even when nothing was selected; the next onResume then finds no
                        // entry at index 0 and clears it.
                        sendingInProgress = true;
                        break;
                    case 1:
                        SendSMS();
                        break;
                }
            }
        });
        AlertDialog alert = builder.show();
    }
}
