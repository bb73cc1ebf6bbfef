/*
 * Lets the user pick students from a passed-in list and send each checked one a templated message,
 * either through WhatsApp or as SMS. Each row keeps the student's list index as text, and every
 * send path parses that index back to look up the student model. WhatsApp sends run one at a time:
 * the chosen indices are collected, the first chat is opened, and onResume opens the next chat
 * each time the user returns, with sendPending and sendIndex tracking progress. SMS goes either
 * through a background task that calls a remote campaign service and keeps a local balance, or
 * straight from the device through SmsUtils, depending on a stored preference.
 */
package com.mivitra.student_management;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class StudentBroadcastSmsSend extends BaseActivity {

    /**
     * Replaced in onCreate by the list from the intent; row ids are positions in this list.
     */
    public ArrayList<StudentList2Model> students = new ArrayList();
    public LinearLayout smsLayout;
    public CheckBox selectAllCheckBox;
    public EditText messageEditText;
    public SharedPreferences prefs;
    public ProgressDialog progressDialog;
    /**
     * Indices (as strings) of the rows that were checked when WhatsApp was chosen; sendIndex is
     * the next position to open.
     */
    public ArrayList<String> selectedIds=new ArrayList();
    public boolean sendPending=false;
    public int sendIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_sms_send);

        // The intent must carry the STUDENT_BUNDLE extra; if it is absent, bundle is null and the
        // next line throws.
        Bundle bundle = getIntent().getBundleExtra("STUDENT_BUNDLE");
        students = ((ArrayList<StudentList2Model>)
                bundle.getSerializable("STUDENT_MODEL"));

        setTitle("Broadcast SMS");
        prefs = getSharedPreferences("TuitionClassManagementSystem",  MODE_PRIVATE);

        smsLayout=(LinearLayout)findViewById(R.id.broadcastSmsLayout);

        // getSupportActionBar() returns null when the theme has no action bar, so the catch lets
        // the screen run without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException exception){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);

        // Sets every row checkbox to match this box; checking or unchecking single rows does not
        // update it.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {

                    for (int i = 0; i < smsLayout.getChildCount(); i++) {
                        LinearLayout smsView = (LinearLayout) smsLayout.getChildAt(i);
                        CheckBox cb = (CheckBox) smsView.findViewById(R.id.sendSmsCB);
                        cb.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < smsLayout.getChildCount(); i++) {
                        LinearLayout smsView = (LinearLayout) smsLayout.getChildAt(i);
                        CheckBox cb = (CheckBox) smsView.findViewById(R.id.sendSmsCB);
                        cb.setChecked(false);
                    }
                }
            }
        });

        // The row id is the position as a string, so the third student gets "2", and
        // Integer.parseInt("2") later leads back to students.get(2).
        for (int i = 0; i < students.size(); i++) {
            StudentList2Model student = students.get(i);
            addDynamicStudents(i + "", student.getStudentName(), student.getStudentNumber(), student.getClassName());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just finishes this activity, returning to whatever screen is below it.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Continues a WhatsApp run after returning from a chat. With selectedIds ["0","3","5"], the
     * dialog opens "0" and leaves sendIndex at 1. The next resumes open "3" and then "5", leaving
     * sendIndex at 3. On the resume after that, 3 is not below the size of 3, so sendPending is
     * cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sendPending && selectedIds.size() > sendIndex) {
            SendWhatsApp(selectedIds.get(sendIndex));
        }else{
            sendPending=false;
        }
    }

    public void sendSmsButton(View v) {
        // Only an exactly empty message is rejected; whitespace-only text passes.
        if (messageEditText.getText().toString().equals("")) {
            messageEditText.setError("Please enter message text");
            messageEditText.requestFocus();
        } else {

            // The dialog position decides the action: 0 is WhatsApp, 1 is SMS and 2 is Cancel.
            // Icon id 0 means no drawable is drawn beside the text.
            final AddFees.Item[] items = { new AddFees.Item("WhatsApp",0), new AddFees.Item("Message",0),new AddFees.Item("Cancel",0), };

            ArrayAdapter<AddFees.Item> adapter = new ArrayAdapter<AddFees.Item>(StudentBroadcastSmsSend.this, android.R.layout.select_dialog_item, android.R.id.text1, items){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    //Use super class to create the View
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView)v.findViewById(android.R.id.text1);

                    //Put the image on the TextView
                    tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                    //Add margin between image and text (support various screen densities)
                    int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                    tv.setCompoundDrawablePadding(dp5);
                    return v;
                }
            };

            new AlertDialog.Builder(this)
                    .setTitle("Select an option")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item ) {
                            switch (item){
                                case 0:{
                                    // The selection is rebuilt from the current checkbox state, so
                                    // each new run starts at index 0.
                                    selectedIds.clear();
                                    sendIndex=0;
                                    for (int i = 0; i < smsLayout.getChildCount(); i++) {
                                        LinearLayout smsView = (LinearLayout) smsLayout.getChildAt(i);
                                        CheckBox cb = (CheckBox) smsView.findViewById(R.id.sendSmsCB);
                                        if (cb.isChecked()) {
                                            TextView id = (TextView) smsView.findViewById(R.id.idTV);
                                            selectedIds.add(id.getText().toString());
                                        }
                                    }
                                    if (selectedIds.size() > 0) {
                                        SendWhatsApp(selectedIds.get(sendIndex));
                                    }
                                    // Set even when nothing was selected; the next onResume then
                                    // finds size 0 and clears it.
                                    sendPending=true;
                                    break;
                                }
                                case 1:{
                                    SendSMS();
                                    break;
                                }
                                case 2:
                                    break;
                            }

                        }
                    }).show();
        }
    }
    /**
     * The broadcast_sms_enable preference picks the remote service; otherwise messages go out from
     * the device, and only if SmsUtils reports permission.
     */
    public void SendSMS()
    {
        if(prefs.getBoolean("broadcast_sms_enable", false))
            new SENDSMS().execute();
        else {
            SmsUtils util = new SmsUtils(this);
            if(!util.checkPermission()){
                return;
            }
            for (int i = 0; i < smsLayout.getChildCount(); i++) {
                LinearLayout smsView = (LinearLayout) smsLayout.getChildAt(i);
                CheckBox cb = (CheckBox) smsView.findViewById(R.id.sendSmsCB);
                if (cb.isChecked()) {
                    TextView id = (TextView) smsView.findViewById(R.id.idTV);
                    StudentList2Model sm=students.get(Integer.parseInt(id.getText().toString()));
                    // String.replace swaps every occurrence of each placeholder; the academy name
                    // comes from preferences and defaults to empty.
                    String messageBody = messageEditText.getText().toString().replace("[STUDENT_NAME]", sm.getStudentName()).replace("[ACADEMY_NAME]", prefs.getString("user_academy_name", "")).replace("[BATCH_NAME]", sm.getBatchName());
                    util.sendDirectSMS(sm.getStudentNumber(),messageBody);

                }
            }
            // This toast is shown whether or not any row was checked.
            Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * v is a row index string. The message is URL-encoded into the send link and opened in the
     * package stored under the "whatsapp" preference.
     */
    public void SendWhatsApp(String v){
        StudentList2Model sm=students.get(Integer.parseInt(v));
        String messageBody = messageEditText.getText().toString().replace("[STUDENT_NAME]", sm.getStudentName()).replace("[ACADEMY_NAME]", prefs.getString("user_academy_name", "")).replace("[BATCH_NAME]", sm.getBatchName());
        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone="+ "" +sm.getStudentNumber() + "&text=" + URLEncoder.encode(messageBody, "UTF-8");
            i.setPackage(prefs.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            // If no activity can handle the intent, nothing opens and no toast is shown, but
            // sendIndex still advances.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e){

                // Catches encoding or launch failures thrown inside the try.
                Toast.makeText(getApplicationContext(),"WhatsApp not installed or you check app settings",Toast.LENGTH_LONG).show();
        }
        // Advancing even after a failure keeps a run from retrying the same student on every
        // resume.
        sendIndex++;
    }
    public void addDynamicStudents(String id, String studentName, String mobileNumber, final String className ) {

        LinearLayout body_layout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        LayoutInflater studentLayout = getLayoutInflater();
        // Each inflated row supplies the idTV and sendSmsCB views that the select-all and send
        // loops look up.
        LinearLayout myLayout = (LinearLayout) studentLayout.inflate(R.layout.custom_broadcast_sms, null);

        TextView idTV = (TextView) myLayout.findViewById(R.id.idTV);
        idTV.setText(id);
        TextView studentNameTV = (TextView) myLayout.findViewById(R.id.studentNameTV);
        studentNameTV.setText(studentName);
        TextView mobileNumberTV = (TextView) myLayout.findViewById(R.id.mobileNumberTV);
        mobileNumberTV.setText(mobileNumber);
        CheckBox sendSmsCheckBox = (CheckBox) myLayout.findViewById(R.id.sendSmsCB);
        body_layout.addView(myLayout);
    }
    /**
     * Sends to checked rows one request at a time through the campaign service; the result string
     * becomes a toast once the task finishes.
     */
    public class SENDSMS extends AsyncTask<String, String, String> {

        private SENDSMS() {
        }

        @Override
        public String doInBackground(String... params) {
            String resultString = "";
            // The balance is stored as a string; zero or less stops the task before any request is
            // made.
            int sms_balance = Integer.parseInt(prefs.getString("user_sms_balance", "0"));
            if (sms_balance <= 0) {
                resultString = "SMS Balance Low";
                return resultString;
            }
            try {
                for (int i = 0; i < smsLayout.getChildCount(); i++) {
                    LinearLayout smsView = (LinearLayout) smsLayout.getChildAt(i);
                    CheckBox cb = (CheckBox) smsView.findViewById(R.id.sendSmsCB);
                    if (cb.isChecked()) {
                        TextView id = (TextView) smsView.findViewById(R.id.idTV);

                        StudentList2Model sm=students.get(Integer.parseInt(id.getText().toString()));
                        String messageBody = messageEditText.getText().toString().replace("[STUDENT_NAME]", sm.getStudentName()).replace("[ACADEMY_NAME]", prefs.getString("user_academy_name", "")).replace("[BATCH_NAME]", sm.getBatchName());
                        SendSMS sendSMS = new SendSMS(getApplicationContext());
                        // Each response is parsed as JSON; its "message" becomes the result, so
                        // only the last row's message reaches the toast.
                        resultString = sendSMS.sendCampaign(sm.getStudentNumber(), messageBody);
                        JSONObject json = new JSONObject(resultString.toString());

                        resultString = json.getString("message");
                        // Only a success status charges the balance, by the reported
                        // total-messages-sent. Starting from 3 with 1 per send, the third success
                        // reaches 0 and returns early, so later checked rows get nothing.
                        if (json.getString("status").equals("success")) {
                            sms_balance -= Integer.parseInt(json.getString("total-messages-sent"));
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("user_sms_balance", "" + sms_balance);
                            // The balance is committed after every success, so a stop partway
                            // through still leaves the stored balance correct.
                            prefsEditor.commit();
                            if (sms_balance <= 0) {
                                resultString = "SMS Balance Low";
                                return resultString;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from parsing, JSON or the request ends the loop, and the toast
                // shows "Error".
                resultString = "Error";
            }
            return resultString;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, but dismissing it does not stop the background sends.
            progressDialog = new ProgressDialog(StudentBroadcastSmsSend.this);
            progressDialog.setMessage("Sending Message");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String text) {

            // Closes the progress dialog stored by onPreExecute before showing the result.
            progressDialog.cancel();
            Toast.makeText(
                    getApplicationContext(),
                    text, Toast.LENGTH_LONG).show();

        }

    }
}
