/*
 * Shows the result of an SMS plan payment and records it on the backend. onCreate copies the plan,
 * order and transaction details from the intent extras and shows them with the user's stored
 * profile, then starts InsertOrder. InsertOrder posts everything as multipart form fields, using
 * REQUEST_ACTION or else insert_sms_transaction, and runs itself again up to twice when the
 * request fails. A true "response" shows the server date and overwrites the stored profile, plan,
 * sender ID and SMS balance; otherwise an alert reports the failure. The share menu item captures
 * the window, saves it under the transaction ID and passes it to a share chooser.
 */
package com.mivitra.OnlineSMS;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.MainMenu;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSPaymentDetails extends AppCompatActivity {
    private ProgressDialog progressDialog;

    /**
     * Copied once from the intent in onCreate and later read by InsertOrder on its background
     * thread; an extra that is absent leaves its field null.
     */
    public String planId, planName, planTime, planAmount, planDiscount, planFinalAmount, couponCode, orderId, paymentStatus, cancelReason,
            message, transactionId, paymentId, senderId, requestAction;
    public TextView messageText, nameText, emailText, mobileText, transactionIdText, transactionStatusText,
            planNameText, planAmountText, orderIdText, transactionDateText, academyText;
    /**
     * Set by saveBitmap and read by shareIt, so the save must happen before sharing.
     */
    public File screenshotFile;

    public SharedPreferences preferences;
    /**
     * Counts extra runs of InsertOrder after failed requests; nothing here resets it, so one
     * activity makes at most three attempts in total.
     */
    public int retryCount = 0;

    /**
     * Lets InsertOrder reach the dialog built in onCreate.
     */
    public static ProgressDialog getProgressDialog(SMSPaymentDetails activity) {
        return activity.progressDialog;
    }

    /**
     * The authority must match a FileProvider entry declared for the app, or getUriForFile throws
     * IllegalArgumentException. A content URI is used so receiving apps can read the file without
     * direct storage access.
     */
    private void shareIt() {
        Uri uri = FileProvider.getUriForFile( this, "com.mivitra.talenteducation.provider", screenshotFile);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Share screen shot");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }


    /**
     * CLEAR_TOP brings back an existing MainMenu and drops the screens above it, and finish
     * removes this receipt so Back cannot return to it.
     */
    public void okButton(View v)
    {
        Intent intent = new Intent(SMSPaymentDetails.this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        //get data from intent
        Bundle bundle = getIntent().getExtras();
        // Without extras every detail field stays null.
        if (bundle != null){
            planId = bundle.getString("PLAN_ID");
            planName = bundle.getString("PLAN_NAME");
            planTime = bundle.getString("PLAN_TIME");
            planAmount = bundle.getString("PLAN_AMOUNT");
            planDiscount = bundle.getString("PLAN_DISCOUNT");
            planFinalAmount = bundle.getString("PLAN_FINAL_AMOUNT");
            couponCode = bundle.getString("COUPON_CODE");
            orderId = bundle.getString("ORDER_ID");

            paymentStatus = bundle.getString("PAYMENT_STATUS");
            cancelReason = bundle.getString("CANCEL_REASON");
            message = bundle.getString("MESSAGE");
            transactionId = bundle.getString("TRANSACTION_ID");
            paymentId = bundle.getString("PAYMENT_ID");
            senderId = bundle.getString("SENDER_ID");
            requestAction = bundle.getString("REQUEST_ACTION");

        }
        // Built here because the InsertOrder constructor shows it, so it must exist before the
        // task is created below.
        progressDialog = new ProgressDialog(SMSPaymentDetails.this);
        String text = getResources().getString(R.string.loading_info);
        progressDialog.setTitle(text);
        text = getResources().getString(R.string.please_wait);
        progressDialog.setMessage(text);

        messageText = (TextView)findViewById(R.id.messageTextView);
        academyText = (TextView)findViewById(R.id.academyTextView);
        nameText = (TextView)findViewById(R.id.nameTextView);
        transactionIdText = (TextView)findViewById(R.id.transactionIdTextView);
        transactionStatusText = (TextView)findViewById(R.id.transactionStatusTextView);
        planNameText = (TextView)findViewById(R.id.planNameTextView);
        planAmountText = (TextView)findViewById(R.id.planAmountTextView);
        orderIdText = (TextView)findViewById(R.id.orderIDTextView);
        transactionDateText = (TextView)findViewById(R.id.transactionDateTextView);

        emailText = (TextView) findViewById(R.id.emailTextView);
        mobileText = (TextView) findViewById(R.id.mobileTextView);

        // Only PENDING changes the headline here; InsertOrder later replaces it with the server's
        // message whenever a reply is parsed.
        if (paymentStatus.equals("PENDING")){
            messageText.setText("Payment Pending");
        }
        academyText.setText(preferences.getString("user_academy_name", ""));
        nameText.setText(preferences.getString("user_name", ""));
        emailText.setText(preferences.getString("use_mail", ""));
        mobileText.setText(preferences.getString("user_mobile", ""));

        planNameText.setText(planName);
        planAmountText.setText(planFinalAmount);
        transactionIdText.setText(transactionId);
        transactionStatusText.setText(paymentStatus);
        orderIdText.setText(orderId);

        // The transaction is recorded as soon as the screen opens, without waiting for any user
        // action.
        new InsertOrder().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Order matters: capture the window, write it to screenshotFile, then share that file.
        if (id == R.id.share) {
            Bitmap screenBitmap;
            screenBitmap = takeScreenshot();
            saveBitmap(screenBitmap);
            shareIt();
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }


    /**
     * Modal alert the user must acknowledge; the OK button only closes it and leaves the screen as
     * it is.
     */
    public void orrderInsertFailed()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.insert_opd_fail_alert));
        alert.setMessage(getResources().getString(R.string.insert_opd_fail_alert_message));
        alert.setPositiveButton(getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.create().show();
    }

    /**
     * Records the payment on the backend and refreshes the stored account from the reply.
     */
    public class InsertOrder extends AsyncTask<Void, Void, JSONObject> {

        /**
         * The dialog is shown when the task is created rather than in onPreExecute, so a retry
         * created from the error path shows it again straight away.
         */
        public InsertOrder() {
            getProgressDialog(SMSPaymentDetails.this).show();
        }

        @Override
        public JSONObject doInBackground(Void... voids) {
            JSONObject returnJson = null;
            try {

                String charset = "UTF-8";
                String requestURL = "https://server.example/API/TCMS_NEW/tcms_plans.php";
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                // A REQUEST_ACTION extra from the caller replaces the default action, so other
                // flows can reuse the same form.
                multipart.addFormField("action",  requestAction != null ? requestAction : "insert_sms_transaction");
                multipart.addFormField("academy_name",  preferences.getString("user_academy_name", ""));
                multipart.addFormField("user_name",  preferences.getString("user_name", ""));
                multipart.addFormField("user_mobile",  preferences.getString("user_mobile", ""));
                multipart.addFormField("user_email",  preferences.getString("use_mail", ""));
                multipart.addFormField("plan_id",  planId);
                multipart.addFormField("plan_name",  planName);
                multipart.addFormField("plan_time",  planTime);
                multipart.addFormField("plan_amount",  planAmount);
                multipart.addFormField("plan_discount",  planDiscount);
                multipart.addFormField("plan_final_amount",  planFinalAmount);
                multipart.addFormField("coupon_code",  couponCode);
                // Always sent empty; the server gets no client address from this screen.
                multipart.addFormField("ip_address", "");
                multipart.addFormField("transaction_id",  transactionId);
                multipart.addFormField("sender_id",  senderId);
                multipart.addFormField("payment_id",  paymentId);
                multipart.addFormField("order_id",  orderId);
                multipart.addFormField("transaction_status",  paymentStatus);
                multipart.addFormField("transaction_message",  message);

                multipart.addFormField("close",  "close");

                List<String> response = multipart.finish();

                Log.v("rht", "SERVER REPLIED:");

                // Only the last reply line is kept; a reply of a notice line followed by
                // {"response":true,...} parses just the second line.
                String output = "";
                for(String line : response) {
                    output = line;
                    Log.v("rht", "Line : " + line);
                }
                returnJson =  new JSONObject(output);

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before any retry because the new task's constructor shows it
                        // again.
                        getProgressDialog(SMSPaymentDetails.this).dismiss();
                        // Retry the insert up to two more times before giving up
                        if (retryCount < 2)
                        {
                            // retryCount goes 0→1→2 over two retries; on the third failure it is
                            // already 2, so the alert and toast appear instead of another attempt.
                            retryCount =  retryCount+1;
                            new InsertOrder().execute();
                        }
                        else
                        {
                            orrderInsertFailed();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            return returnJson;
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            // A null result means the error path has already handled the dialog and any retry.
            if (jsonObject != null){
                try {
                    // The server message is shown whether or not the insert succeeded; a missing
                    // key lands in the JSONException catch.
                    boolean result = jsonObject.getBoolean("response");
                    messageText.setText(jsonObject.getString("message"));
                    if (result){
                        // The server's "date" field is shown in the app's date format through
                        // MyFunctions.formatDateApp.
                        transactionDateText.setText(MyFunctions.formatDateApp(jsonObject.getString("date"), getApplicationContext()));
                        JSONArray array = jsonObject.optJSONArray("data");
                        int length = array.length();
                        // Every element writes the same keys, so with several entries the last one
                        // wins; the balance is also copied into original_user_sms_balance.
                        for (int i = 0; i < length; i++){
                            JSONObject firstEvent = array.getJSONObject(i);

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("my_account_session", true);
                            editor.putString("user_name", ""+ firstEvent.optString("user_name").toString());
                            editor.putString("user_academy_name", ""+ firstEvent.optString("user_academy_name").toString());
                            editor.putString("use_mail", ""+ firstEvent.optString("user_email").toString());
                            editor.putString("user_mobile", ""+ firstEvent.optString("user_mobile").toString());
                            editor.putString("user_plan_name", ""+ firstEvent.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", ""+ firstEvent.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", ""+ firstEvent.optString("user_plan_end_date").toString());
                            editor.putString("user_sender_id", ""+ firstEvent.optString("user_sender_id").toString());
                            editor.putString("user_sms_balance", ""+ firstEvent.optString("user_sms_balance").toString());

                            editor.putString("original_user_sms_balance", ""+ firstEvent.optString("user_sms_balance").toString());

                            // commit writes synchronously, so the new profile is on disk before
                            // the dialog closes.
                            editor.commit();

                        }
                    } else {
                        orrderInsertFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing even when a JSONException was caught, but not for a null
                // result.
                getProgressDialog(SMSPaymentDetails.this).dismiss();
            }
        }
    }

    /**
     * Writes the bitmap into a TCMS folder under GetPath.MainDir, named after the transaction ID,
     * for example TXN123.png. mkdir's result is ignored, so an existing folder is reused.
     */
    public void saveBitmap(Bitmap bitmap) {

        File myDir = new File(GetPath.MainDir(getApplicationContext())+"/TCMS");  //Creates app specific folder
        myDir.mkdir();  //Creates the TCMS folder within the app specific dir
        screenshotFile = new File(myDir + "/"+transactionId.toString() + ".png");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(screenshotFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); //Compress as JPEG at full quality
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Captures the whole window, action bar included, through the root view's drawing cache, which
     * is built only while caching is enabled.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Converts 24-hour "HH:mm:ss" text to 12-hour "hh:mm a", so "14:05:00" becomes "02:05 PM" in
     * an English locale; text that fails to parse gives "".
     */
    public String timeFormat(String dateTime){
        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss");
        try{
            final Date date = time_format.parse(dateTime);
            SimpleDateFormat new_time_format = new SimpleDateFormat("hh:mm a");
            String s =  new_time_format.format(date);
            return s;
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
