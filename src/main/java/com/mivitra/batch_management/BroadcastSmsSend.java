/*
 * Lists the active students of one batch as checkable rows and sends each checked student a
 * message built from the typed template, with [STUDENT_NAME], [ACADEMY_NAME] and [BATCH_NAME]
 * filled in per student. LoadData reads the students from the local database into studentModels
 * and builds one row per model, storing the list index in the row's idTV so the send paths can map
 * a row back to its model. Sending goes through a WhatsApp chain that opens one chat at a time and
 * continues in onResume, through direct device SMS via SmsUtils, or, when the
 * "broadcast_sms_enable" preference is on, through the background SENDSMS task, which debits a
 * stored SMS balance. An optional cropped image, copied into a fixed file, is added to every later
 * WhatsApp send.
 */
package com.mivitra.batch_management;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.GetPath;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONObject;

public class BroadcastSmsSend extends BaseActivity {

    public final int actionType = 1;

    /**
     * Read from the launching intent's BATCH_ID and BATCH_NAME extras; batchId selects which
     * students load and batchName fills [BATCH_NAME]. Both stay null when the intent carries no
     * extras.
     */
    public String batchName,batchId;

    public ProgressDialog progressDialog;

    public LinearLayout broadcastLayout;

    public EditText messageEditText;

    public CheckBox selectionCheckBox;

    /**
     * Filled by LoadData in cursor order; position i here matches row i of broadcastLayout and the
     * index text stored in that row's idTV.
     */
    public ArrayList<BroadcastMessageListModel> studentModels = new ArrayList<>();

    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_attachment_sms_send);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }
        setTitle("Broadcast SMS");
        // These preferences supply the academy name, the SMS balance, the send mode and the
        // WhatsApp package name used by the send methods below.
        preferences = getSharedPreferences("TuitionClassManagementSystem", 0);

        broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        messageEditText = (EditText) findViewById(R.id.messageEditText);
        selectionCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);

        // The master box copies its own new state to every row's sendSmsCB; each child of
        // broadcastLayout is a row inflated by addDynamicStudents.
        selectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((CheckBox) v).isChecked()){
                    for(int i = 0; i < broadcastLayout.getChildCount();i++){
                        LinearLayout ll = (LinearLayout)broadcastLayout.getChildAt(i);
                        CheckBox checkBox = (CheckBox) ll.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(true);
                    }
                }else{
                    for(int i = 0; i < broadcastLayout.getChildCount();i++){
                        LinearLayout ll = (LinearLayout)broadcastLayout.getChildAt(i);
                        CheckBox checkBox = (CheckBox) ll.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(false);
                    }
                }
            }
        });

        // A tap on the right-hand drawable of the message field opens the image picker
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The raw screen X is compared with the field's right edge minus the drawable
                    // width; returning true consumes the release so the field does not treat it as
                    // a normal tap.
                    if (event.getRawX() >= (messageEditText.getRight() - messageEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        TakePicture();
                        return true;
                    }
                }

                return false;
            }
        });
        // Started only after the views are bound, because onPostExecute inflates rows into
        // broadcastLayout.
        new LoadData().execute();
    }

    /**
     * The cropped result comes back through onActivityResult with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void TakePicture() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }


    /**
     * While null, WhatsApp sends are text only; once an image is attached it stays set, so every
     * later WhatsApp send in this activity carries it.
     */
    public File attachedImage = null;
    public String attachedImageName = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the cropper are handled; on success the cropped file at the result
        // URI's path is copied in as the attachment.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.d("picUri", resultUri.toString());
                File img = new File(resultUri.getPath());
                attachmentPicture(img);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

    }

    public void attachmentPicture(File oldFile) {
        File file = null;
        try {
            // Folders are made one level at a time so TCMS exists before TCMS/Reports; mkdir
            // simply returns false when a folder already exists.
            File folder = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS");
            folder.mkdir();
            File folder2 = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Reports");
            folder2.mkdir();

            // The fixed name means each new attachment overwrites the previous Temp.png.
            attachedImageName = "Temp.png";
            file = new File(folder2, attachedImageName);
            attachedImage = file;


            FileChannel src = new FileInputStream(oldFile).getChannel();
            FileChannel dst = new FileOutputStream(file).getChannel();
            // Copies src.size() bytes from the cropped file into the new file, starting at
            // position 0.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            CompressFile compressFile = new CompressFile(getApplicationContext());
            // The copy is compressed in place; the success toast appears only if compression does
            // not throw, and any exception here is swallowed.
            compressFile.compressImageFile(attachedImage.toString());
            Toast.makeText(getApplicationContext(), "Image Attached Successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }

    }

    //Student List Fetch Start
    public void addDynamicStudents(String Id,String studentName, String mobileNumber, String className) {
        // Id is the list index as text rather than the database id; it is what the send paths
        // parse to find the matching model.
        final LinearLayout ll = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
        final LinearLayout inflatedLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null, false);

        TextView idTV = (TextView) inflatedLayout.findViewById(R.id.idTV);
        idTV.setText(Id);

        TextView studentNameTV = (TextView) inflatedLayout.findViewById(R.id.studentNameTV);
        studentNameTV.setText(studentName);

        TextView batchNameTV = (TextView) inflatedLayout.findViewById(R.id.mobileNumberTV);
        batchNameTV.setText(mobileNumber);

        CheckBox checkBox =(CheckBox) inflatedLayout.findViewById(R.id.sendSmsCB);
        // Rows are appended in call order, so child i of the layout lines up with studentModels
        // index i.
        ll.addView(inflatedLayout);
    }



    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @SuppressLint("Range")
        @Override
        public Boolean doInBackground(Void... arg0) {
            // Cleared first so a reload does not append duplicates to the previous list.
            studentModels.clear();
            StudentDetailsDbAdapter dbHelper = new StudentDetailsDbAdapter(BroadcastSmsSend.this);
            dbHelper.open();
            Cursor studentCursor = dbHelper.fetchAllActiveStudentBatchId(batchId);
            while (studentCursor.moveToNext()) {
                // Concatenating with "" turns a null column value into the text "null" rather than
                // a null reference.
                String Id = "" + studentCursor.getString(studentCursor.getColumnIndex("student_id"));
                String studentName = "" + studentCursor.getString(studentCursor.getColumnIndex("student_name"));
                String className = "" + studentCursor.getString(studentCursor.getColumnIndex("student_class_subject"));
                String mobileNumber = "" + studentCursor.getString(studentCursor.getColumnIndex("student_mobile"));
                // This local batchName shadows the activity field and only goes into the model.
                String batchName = "" + studentCursor.getString(studentCursor.getColumnIndex("student_batch_name"));
                studentModels.add(new BroadcastMessageListModel(Id, studentName, mobileNumber, className,batchName));
            }
            studentCursor.close();
            dbHelper.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            final LinearLayout ll = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
            // Old rows are removed before rebuilding so row positions and stored indexes match the
            // new list.
            ll.removeAllViews();
            if (studentModels.size() != 0)
                for (int i = 0; i < studentModels.size(); i++) {
                    BroadcastMessageListModel broadcastMessageListModel = studentModels.get(i);
                    // Passing i rather than the student_id is what lets idTV act as an index into
                    // studentModels.
                    addDynamicStudents(i+"",broadcastMessageListModel.getStudentName(), broadcastMessageListModel.getStudentNumber(),broadcastMessageListModel.getClassName());
                }
        }
    }
    //Student List Fetch End

    public void sendSmsButton(View view){
        //Start Control
        if(messageEditText.getText().toString().equals("")){
            messageEditText.setError("Please enter message text");
            messageEditText.requestFocus();
            return;
        }

        // Icon 0 in each item means no drawable is drawn beside the label.
        final AddFees.Item[] items = {
                new AddFees.Item("WhatsApp",0),
                new AddFees.Item("Message",0),
                new AddFees.Item("Cancel",0) };
        final ListAdapter adapter = new ArrayAdapter<AddFees.Item>(this,android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5dp to pixels rounded to the nearest whole pixel, e.g. density 1.5
                // gives 7.5 + 0.5 = 8.
                tv.setCompoundDrawablePadding(
                        (int) (getResources().getDisplayMetrics().density * 5.0f +
                                0.5f));
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastSmsSend.this);
        builder.setTitle("Select an option");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item ) {
                // Positions follow the items array: 0 starts the WhatsApp chain, 1 sends SMS, and
                // 2 (Cancel) falls through with no action.
                switch (item)
                {
                    case 0:
                        // The chain gathers the indexes of all checked rows, opens the first chat
                        // now and leaves the rest to onResume; with nothing checked, the next
                        // onResume sees an empty list and clears the flag.
                        pendingStudentIds.clear();
                        pendingSendIndex = 0;
                        for(int i = 0; i < broadcastLayout.getChildCount();i++){
                            LinearLayout ll = (LinearLayout)broadcastLayout.getChildAt(i);
                            CheckBox checkBox = (CheckBox) ll.findViewById(R.id.sendSmsCB);
                            if(checkBox.isChecked()) {
                                TextView tv1 = (TextView) ll.findViewById(R.id.idTV);
                                pendingStudentIds.add(tv1.getText().toString());
                            }
                        }
                        if (pendingStudentIds.size() > 0)
                            SendWhatsApp(pendingStudentIds.get(pendingSendIndex));
                        pendingSendActive = true;
                        break;
                    case 1:
                        SendSMS();
                        break;
                }
            }
        }).show();

    }

    /**
     * State of the WhatsApp chain: the selected row indexes, the position of the next one to open,
     * and whether the chain is running.
     */
    public ArrayList<String> pendingStudentIds = new ArrayList<String>();
    public int pendingSendIndex = 0;
    public boolean pendingSendActive = false;

    public void SendSMS() {
        // With the preference set, the message goes out as a campaign through SENDSMS; otherwise
        // each text is sent from the device itself.
        if (preferences.getBoolean("broadcast_sms_enable",false)) {
            new SENDSMS().execute();
        } else {
            //Start permission control
            SmsUtils smsUtils = new SmsUtils(this);
            // Nothing is sent on this path when checkPermission returns false.
            boolean b = smsUtils.checkPermission();
            if (b) {
                for(int i = 0; i < broadcastLayout.getChildCount();i++){
                    LinearLayout ll = (LinearLayout)broadcastLayout.getChildAt(i);
                    CheckBox checkBox = (CheckBox) ll.findViewById(R.id.sendSmsCB);
                    if(checkBox.isChecked()) {
                        TextView tv1 = (TextView) ll.findViewById(R.id.idTV);
                        BroadcastMessageListModel broadcastMessageListModel = studentModels.get(Integer.parseInt(tv1.getText().toString()));
                        // String.replace swaps every occurrence of each placeholder, so a name
                        // used twice in the template is filled twice.
                        String NotificationText = messageEditText.getText().toString().replace("[STUDENT_NAME]", broadcastMessageListModel.getStudentName()).replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", "")).replace("[BATCH_NAME]", batchName);
                        smsUtils.sendDirectSMS(broadcastMessageListModel.getStudentNumber(), NotificationText);
                    }
                }
                // Shown once the loop ends, whatever number of rows was checked.
                Toast.makeText(getApplicationContext(),"SMS Sent Successfully To Selected",Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Returning from WhatsApp continues with the next selected student
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate the flag is false, so nothing is sent; once the index
        // reaches the list size the flag is cleared, which ends the chain.
        if (pendingSendActive && pendingStudentIds.size() > pendingSendIndex)
            SendWhatsApp(pendingStudentIds.get(pendingSendIndex));
        else
            pendingSendActive = false;
    }

    public void SendWhatsApp(String broadcastMessageListModelId){

        // The id is a list index written by addDynamicStudents, so it is parsed and used directly
        // as the position in studentModels.
        BroadcastMessageListModel broadcastMessageListModel = studentModels.get(Integer.parseInt(broadcastMessageListModelId));
        String NotificationText = messageEditText.getText().toString().replace("[STUDENT_NAME]",broadcastMessageListModel.getStudentName()).replace("[ACADEMY_NAME]",preferences.getString("user_academy_name","")).replace("[BATCH_NAME]",batchName);

        if(attachedImage==null) {
            try {
                PackageManager pm = getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // Only the text is URL-encoded as UTF-8 (spaces become +); the phone number is
                // inserted as stored.
                String url = "https://api.whatsapp.com/send?phone="+ broadcastMessageListModel.getStudentNumber() +"&text=" + URLEncoder.encode(NotificationText, "UTF-8");
                // The target package comes from the "whatsapp" preference, defaulting to
                // com.whatsapp.
                sendIntent.setPackage(preferences.getString("whatsapp","com.whatsapp"));
                sendIntent.setData(Uri.parse(url));

                // When no activity can handle the link, nothing opens and no message is shown, but
                // the chain index below still advances.
                if (sendIntent.resolveActivity(pm) != null) {
                    startActivity(sendIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
            }
        } else{
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(this, "com.mivitra.talenteducation.provider", attachedImage);
            } else {
                contentUri = Uri.fromFile(attachedImage);
            }
            try {
                String number = broadcastMessageListModel.getStudentNumber();
                // The jid extra takes the number without "+" or spaces, e.g. "+91 98765" becomes
                // "9198765".
                number = number.replace("+", "").replace(" ", "");
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);       // Add the URI to the Intent.
                sendIntent.putExtra("jid", number + "@s.whatsapp.net");     // phone number without "+" prefix
                sendIntent.putExtra(Intent.EXTRA_TEXT, NotificationText);
                // This replaces the ACTION_MAIN given to the constructor; the intent goes out as a
                // plain image share.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setPackage(preferences.getString("whatsapp","com.whatsapp"));
                sendIntent.setType("image/png");
                startActivity(sendIntent);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        }

        // The index moves on whether or not the launch worked, so a student that fails is skipped
        // rather than retried on every resume.
        pendingSendIndex++;
    }

    //Send SMS Start
    public class SENDSMS extends AsyncTask<String, String, String> {
        /**
         * Private, but still callable from the enclosing activity, which is the only place it is
         * created.
         */
        private SENDSMS() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BroadcastSmsSend.this);
            progressDialog.setMessage("Sending Message");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {

            String message = "";
            // The balance is stored as text; a missing value parses as 0 and ends the task before
            // anything is sent.
            int balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            String smsBalanceText = "SMS Balance Low";
            if (balance <= 0) {
                return smsBalanceText;
            }
            try {
                for(int i = 0; i < broadcastLayout.getChildCount();i++){
                    LinearLayout ll = (LinearLayout)broadcastLayout.getChildAt(i);
                    CheckBox checkBox = (CheckBox) ll.findViewById(R.id.sendSmsCB);
                    if(checkBox.isChecked()) {
                        TextView tv1 = (TextView) ll.findViewById(R.id.idTV);
                        BroadcastMessageListModel broadcastMessageListModel = studentModels.get(Integer.parseInt(tv1.getText().toString()));
                        String NotificationText = messageEditText.getText().toString().replace("[STUDENT_NAME]",broadcastMessageListModel.getStudentName()).replace("[ACADEMY_NAME]",preferences.getString("user_academy_name","")).replace("[BATCH_NAME]",batchName);
                        // sendCampaign returns a JSON reply whose "status", "message" and
                        // "total-messages-sent" fields drive the bookkeeping below.
                        String result = new SendSMS(getApplicationContext()).sendCampaign(broadcastMessageListModel.getStudentNumber(), NotificationText);

                        JSONObject object = new JSONObject(result);
                        message = object.getString("message");
                        if (object.getString("status").equals("success")) {
                            // The balance drops by the number of messages the server reports, e.g.
                            // 10 minus a reported 2 leaves 8, and commit writes it before the next
                            // student is sent.
                            int subtract = Integer.parseInt(object.getString("total-messages-sent"));
                            balance = balance - subtract;//REDUCE SMS BALANCE
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("user_sms_balance", "" + balance);
                            editor.commit();
                            // Sending stops once the balance is used up, and the low-balance text
                            // replaces the last server message.
                            if (balance <= 0) {
                                message = smsBalanceText;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a reply that is not valid JSON, replaces the result with
                // "Error"; balance debits already committed stay.
                message = "Error";
            }
            return message;
        }

        @Override
        public void onPostExecute(String message) {
            // Dismisses the dialog and shows either the last server message, the low-balance text
            // or "Error".
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
    //Send SMS End

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
