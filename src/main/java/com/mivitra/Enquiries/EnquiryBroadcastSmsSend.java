/*
 * Lets the user pick enquiries from a checkbox list and send one typed message to each of them by
 * WhatsApp, by device SMS or through a server campaign. onCreate builds one row per enquiry, and
 * each row's hidden id label is its index in enquiryModels. Each send path walks broadcastLayout's
 * rows, keeps the checked ones and parses that label back into an index. WhatsApp chats open one
 * at a time, and onResume launches the next queued chat each time the user returns. Server sends
 * run in SENDSMS, which spends an SMS balance kept in preferences.
 */
package com.mivitra.Enquiries;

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
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.list_View_Adapter.EnquiryListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class EnquiryBroadcastSmsSend extends BaseActivity {

    public LinearLayout broadcastLayout;
    public CheckBox selectAllCheckBox;
    public EditText messageEditText;
    public SharedPreferences prefs;
    public ProgressDialog progressDialog;

    public ArrayList<BroadcastMessageListModel> broadcastModels = new ArrayList<BroadcastMessageListModel>();
    /**
     * Filled from the intent in onCreate. Its positions are the ids written into each row's idTV,
     * so it must not be reordered while the rows are shown.
     */
    public ArrayList<EnquiryListModel> enquiryModels = new ArrayList<EnquiryListModel>();
    /**
     * Row ids, as strings and in row order, of the rows that were checked when WhatsApp was
     * chosen. It is rebuilt on every WhatsApp choice.
     */
    public ArrayList<String> whatsAppQueue = new ArrayList<>();
    /**
     * Set when a WhatsApp round starts, so that onResume only continues a queue the user began. It
     * is cleared when onResume finds the queue used up.
     */
    public boolean whatsAppPending = false;
    /**
     * Position in whatsAppQueue of the next chat to open. SendWhatsApp advances it after each
     * attempt.
     */
    public int whatsAppIndex = 0;

    /**
     * Option 1 of the send dialog. The broadcast_sms_enable preference selects the server campaign
     * task. Otherwise each checked row gets a direct device SMS, but only after SmsUtils reports
     * the permission; when it does not, the whole send is dropped without a message.
     */
    public void SendSMS() {
        if (prefs.getBoolean("broadcast_sms_enable", false)) {
            new SENDSMS().execute();
        } else {
            SmsUtils sms = new SmsUtils(EnquiryBroadcastSmsSend.this);
            if (!sms.checkPermission()) {
                return;
            }

            for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                CheckBox cb = linearLayout.findViewById(R.id.sendSmsCB);
                if (cb.isChecked()) {
                    TextView idTV = linearLayout.findViewById(R.id.idTV);
                    // The row's idTV text is its position in enquiryModels as set in onCreate, so
                    // for example "2" picks the third enquiry.
                    EnquiryListModel enquiryModel = enquiryModels.get(Integer.parseInt(idTV.getText().toString()));
                    String message = messageEditText.getText().toString();
                    sms.sendDirectSMS(enquiryModel.getEnqueryNumber(), message);
                }
            }

            // Shown once after the loop, whether or not any row was checked.
            Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens WhatsApp on one chat with the message already filled in; index is a row id taken from
     * whatsAppQueue. whatsAppIndex is advanced at the end even when nothing opened or an exception
     * was caught, so a failing number does not stall the queue on later resumes.
     */
    public void SendWhatsApp(String index) {
        EnquiryListModel enquiry = enquiryModels.get(Integer.parseInt(index));
        String message = messageEditText.getText().toString();

        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // URLEncoder uses form encoding, so "Hi there" becomes "Hi+there" and a space or &
            // cannot end the text parameter early. The phone number goes in exactly as stored.
            String url = "https://api.whatsapp.com/send?phone=" + enquiry.getEnqueryNumber() + "&text=" + URLEncoder.encode(message, "UTF-8");
            // The target package comes from the whatsapp preference and defaults to com.whatsapp,
            // so only that app may handle the link.
            i.setPackage(prefs.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            // When no activity in that package resolves the link, nothing opens and no message is
            // shown. The catch only covers thrown errors, such as one from the encoding call.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
        }

        whatsAppIndex++;
    }

    /**
     * Sends the campaign to the checked rows off the main thread. It returns a short text that
     * onPostExecute shows as a toast.
     */
    public class SENDSMS extends AsyncTask<String, String, String> {

        private SENDSMS() {

        }

        @Override
        public String doInBackground(final String... args) {

            // The balance is stored as a string. A missing value counts as zero and stops the send
            // before any request is made.
            int total_remaining_messages = Integer.parseInt(prefs.getString("user_sms_balance", "0"));
            if(total_remaining_messages <= 0)
            {
                return "SMS Balance Low";
            }

            try {

                String message = "";

                for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                    CheckBox cb = linearLayout.findViewById(R.id.sendSmsCB);
                    if (cb.isChecked()) {
                        TextView idTV = linearLayout.findViewById(R.id.idTV);
                        EnquiryListModel enquiryModel = enquiryModels.get(Integer.parseInt(idTV.getText().toString()));
                        String sms_text = messageEditText.getText().toString();;

                        SendSMS s2s_sms_send = new SendSMS(getApplicationContext());

                        String response = s2s_sms_send.sendCampaign(enquiryModel.getEnqueryNumber(), sms_text);

                        // Each reply is JSON, and its message field becomes the result, so the
                        // toast shows the reply for the last checked row that was sent. A reply
                        // that is not JSON, or that lacks a field, jumps to the catch and returns
                        // Error; any balance already saved is kept.
                        JSONObject json_response = new JSONObject(response);
                        message = json_response.getString("message");

                        if(json_response.getString("status").equals("success"))
                        {
                            // The balance drops by the count the server reports and is committed
                            // at once, so rows already sent stay charged if a later one fails.
                            // Example: with a balance of 5 and replies of 3 per row, the first row
                            // leaves 2 and the second leaves -1, which stops the loop with SMS
                            // Balance Low.
                            total_remaining_messages = total_remaining_messages - Integer.parseInt(json_response.getString("total-messages-sent"));
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("user_sms_balance", "" + total_remaining_messages);
                            prefsEditor.commit();

                            if(total_remaining_messages <= 0)
                            {
                                message = "SMS Balance Low";
                                break;
                            }
                        }
                    }
                }

                // Stays empty when no row was checked, which gives an empty toast.
                return message;

            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        public void onPostExecute(final String message) {
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_LONG).show();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created before doInBackground runs, so the progress dialog is up for the whole send.
            // It can be cancelled, but cancelling it does not stop the task.
            progressDialog = new ProgressDialog(EnquiryBroadcastSmsSend.this);
            progressDialog.setMessage("Sending Message");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Inflates one selectable row and appends it to broadcastSmsLayout. idTV must be the enquiry's
     * index in enquiryModels, because every send path parses it back.
     */
    public void addDynamicStudents(String idTV, String studentNameTV, String mobileNumberTV, String classNameTV) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        LayoutInflater inflater =getLayoutInflater();
        final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_broadcast_sms, null);

        TextView idTVLabel = (TextView) v.findViewById(R.id.idTV);
        idTVLabel.setText(idTV);

        TextView studentNameTVLabel = (TextView) v.findViewById(R.id.studentNameTV);
        studentNameTVLabel.setText(studentNameTV);

        TextView mobileNumberTVLabel = (TextView) v.findViewById(R.id.mobileNumberTV);
        mobileNumberTVLabel.setText(mobileNumberTV);

        CheckBox sendSmsCBLabel = (CheckBox) v.findViewById(R.id.sendSmsCB);

        layout.addView(v);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_sms_send);

        // The caller must supply ENQUIRY_BUNDLE holding an ENQUIRY_MODEL list. Without the bundle,
        // the next line throws and the activity cannot start.
        Bundle bundle = getIntent().getBundleExtra("ENQUIRY_BUNDLE");
        enquiryModels = (ArrayList<EnquiryListModel>) bundle.getSerializable("ENQUIRY_MODEL");

        setTitle("Broadcast SMS");

        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(
                    true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        messageEditText = (EditText) findViewById(R.id.messageEditText);

        selectAllCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);

        // Ticking or unticking the header box sets every row to the same state. Individual rows
        // can still be changed afterwards.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox cb = linearLayout.findViewById(R.id.sendSmsCB);
                        cb.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox cb = linearLayout.findViewById(R.id.sendSmsCB);
                        cb.setChecked(false);
                    }
                }
            }
        });

        // The loop index becomes each row's id, which ties row i to entry i of enquiryModels.
        for(int i = 0; i < enquiryModels.size(); i++)
        {
            EnquiryListModel enquiryModel = enquiryModels.get(i);
            addDynamicStudents("" + i, enquiryModel.getEnqueryName(), enquiryModel.getEnqueryNumber(), enquiryModel.getEnquerySubject());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return (true);
            default:
                return (super.onOptionsItemSelected(item));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return from WhatsApp opens the next queued chat. Example: with the queue ["0",
        // "2"], the dialog opens 0; the first resume opens 2; the second resume finds index 2
        // equal to the size and ends the round.
        if(whatsAppPending && whatsAppQueue.size() > whatsAppIndex)
        {
            SendWhatsApp(whatsAppQueue.get(whatsAppIndex));
        }else{
            whatsAppPending = false;
        }
    }

    /**
     * Click handler for the send button. An empty message is refused with an error on the field;
     * otherwise a dialog offers WhatsApp, Message or Cancel.
     */
    public void sendSmsButton(View v) {

        if (messageEditText.getText().toString().equals("")) {
            messageEditText.setError("Please enter message text");
            messageEditText.requestFocus();
            return;
        }

        // An icon id of 0 means no icon is drawn beside the option.
        final AddFees.Item[] items = {
                new AddFees.Item("WhatsApp", 0),
                new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0)
        };

        ListAdapter adapter = new ArrayAdapter<AddFees.Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // At density 2.0 the padding is (int)(10 + 0.5) = 10 px. The added 0.5 rounds
                // instead of truncating.
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Select an option")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item positions follow the items array. Cancel, at position 2, has no
                        // case, and the dialog closes on any pick.
                        switch (item) {
                            case 0:
                                // The queue is rebuilt from the current checks, so any round left
                                // unfinished is dropped.
                                whatsAppQueue.clear();
                                whatsAppIndex = 0;

                                for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                                    LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                                    CheckBox cb = linearLayout.findViewById(R.id.sendSmsCB);
                                    if (cb.isChecked()) {
                                        TextView idTV = linearLayout.findViewById(R.id.idTV);
                                        whatsAppQueue.add(idTV.getText().toString());
                                    }
                                }

                                // Only the first chat opens here; the rest open from onResume.
                                if(whatsAppQueue.size() > 0) {
                                    SendWhatsApp(whatsAppQueue.get(whatsAppIndex));
                                }

                                // Set even when nothing was queued. The next onResume then finds
                                // the queue empty and clears the flag.
                                whatsAppPending = true;
                                break;
                            case 1:
                                SendSMS();
                                break;
                        }
                    }
                }).show();
    }

}
