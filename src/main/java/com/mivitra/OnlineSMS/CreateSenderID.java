/*
 * Lets a user register a six-character SMS sender ID. The field is prefilled from the ID saved in
 * shared preferences and forced to upper case as the user types, and createButton checks the
 * length before starting CreateSender. CreateSender posts the ID with the stored email to the
 * backend's update_sender_id action. When the reply's "response" is true, it saves the ID, locks
 * the form and starts SENDSMSSINGLE to text the account details. CreateSender1 instead sends the
 * ID as JSON to an external sender-ID API, and on a new ID it saves it and makes the same backend
 * call. The progress dialog sits in one activity field that each task replaces in onPreExecute and
 * reaches through the static accessors.
 */
package com.mivitra.OnlineSMS;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.R;
import com.mivitra.util.SendSMS;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen for submitting a sender ID; all network work runs in the inner AsyncTask classes, which
 * read this activity's fields directly.
 */
public class CreateSenderID extends AppCompatActivity {
    /**
     * Opened in onCreate on the "TuitionClassManagementSystem" file; supplies user_sender_id,
     * use_mail, user_mobile and the API keys, and receives the new sender ID after a successful
     * request.
     */
    public SharedPreferences preferences;
    public EditText senderIdEditText;
    public Button submitButton;
    public TextView statusTextView;
    /**
     * Shared by both creation tasks; each onPreExecute overwrites it, so later dismiss or cancel
     * calls act on the dialog from the most recent task.
     */
    private ProgressDialog progressDialog;

    /**
     * Only the length is checked here: "ABCDEF" starts the request, while "ABCDE" puts the error
     * on the field and moves focus back to it.
     */
    public void createButton(View v)
    {
        if (senderIdEditText.getText().toString().length() != 6)
        {
            senderIdEditText.setError("Sender ID Should be only six Alpha Characters");
            senderIdEditText.requestFocus();
        }
        else
        {
            // A fresh task every time, since an AsyncTask instance can be executed only once.
            new CreateSender().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sender_id);

        setTitle("Create Sender ID");

        // getSupportActionBar() returns null when the theme has no action bar; the catch lets the
        // screen open without the up arrow instead of crashing.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }

        senderIdEditText = (EditText) findViewById(R.id.senderIdET);
        statusTextView = (TextView) findViewById(R.id.senderIDTV);
        submitButton = (Button) findViewById(R.id.createButton);


        statusTextView.setVisibility(View.GONE);
        // Same preferences file the payment screen writes, so a sender ID stored there shows up
        // here.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // Prefilled before the watcher is attached, so this setText does not pass through the
        // upper-casing code below.
        senderIdEditText.setText(preferences.getString("user_sender_id", ""));
        senderIdEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                // Keep the sender ID in upper case
                if (!string.equals(string.toUpperCase())) {
                    string = string.toUpperCase();
                    // setText re-enters onTextChanged; the second pass sees an all-upper-case
                    // string and skips this branch, so the recursion stops after one level.
                    senderIdEditText.setText(string);
                }
                // setText leaves the cursor at the start, so it is moved back to the end; typing
                // "ab" gives "AB" with the cursor after B.
                senderIdEditText.setSelection(senderIdEditText.getText().length());
                if (s.equals("")) {
                } else {
                    if (senderIdEditText.getText().toString().length() == 6) {
                        if (senderIdEditText.getText().toString().equals(preferences.getString("user_sender_id", ""))) {
                        } else {
                        }
                    } else {
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the entered ID to the backend; the private constructor limits creation to code inside
     * CreateSenderID.
     */
    public class CreateSender extends AsyncTask<String, String, JSONObject> {

        private CreateSender(){

        }

        @Override
        public JSONObject doInBackground(final String... params) {
            JSONObject returnJson = null;
            try {
                String charset = "UTF-8";
                String requestURL = "https://server.example/API/TCMS_NEW/users_data.php";
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addFormField("action",  "update_sender_id");
                // The email is read under the key "use_mail", the same key the payment screen
                // writes it to.
                multipart.addFormField("user_email",  preferences.getString("use_mail", ""));
                multipart.addFormField("sender_id",  senderIdEditText.getText().toString());
                multipart.addFormField("close",  "close");

                List<String> response = multipart.finish();

                // The last line of the reply holds the JSON result
                String output = "";
                for(String line : response) {
                    output = line;
                }
                // An empty reply leaves output as "", which JSONObject rejects with a
                // JSONException that lands in the catch below.
                returnJson =  new JSONObject(output);

            } catch (Exception e) {
                // Views can only be touched on the main thread, so the error handling is posted
                // there from this background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(CreateSenderID.this).dismiss();
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setText(getResources().getString(R.string.connection_error_message));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return returnJson;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Stored through the static setter so both the error path in doInBackground and
            // onPostExecute close this same dialog.
            setProgressDialog(CreateSenderID.this, new ProgressDialog(CreateSenderID.this));
            getProgressDialog(CreateSenderID.this).setMessage(getResources().getString(R.string.please_wait));
            getProgressDialog(CreateSenderID.this).setIndeterminate(false);
            // Not cancelable, so the back key cannot close it while the request is running.
            getProgressDialog(CreateSenderID.this).setCancelable(false);
            getProgressDialog(CreateSenderID.this).show();
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // A null result means the error path already closed the dialog and showed the message,
            // so nothing more is done.
            if (result != null){
                getProgressDialog(CreateSenderID.this).cancel();
                try {
                    // The reply must contain a boolean "response" and a string "message"; if
                    // either key is missing the exception is only logged and the status text stays
                    // hidden.
                    boolean status = result.getBoolean("response");
                    String message = result.getString("message");
                    if (status){
                        SharedPreferences.Editor editor = preferences.edit();
                        // Saved before the SMS task starts, so the next prefill and other screens
                        // read the new ID.
                        editor.putString("user_sender_id", ""+ senderIdEditText.getText().toString());
                        editor.commit();
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setText("New Sender ID Created it takes 3-4 hours to get activated.");
                        // Hiding the button and disabling the field stop the same ID from being
                        // submitted a second time.
                        submitButton.setVisibility(View.INVISIBLE);
                        senderIdEditText.setEnabled(false);
                        // Runs only after a successful update, so the notification SMS always
                        // carries an ID the backend accepted.
                        new SENDSMSSINGLE().execute();
                    }else {
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setText(message);
                    }
                }catch (Exception ex){
                    Log.i("CreateSenderID", ex.toString());
                }
            }
        }
    }

    /**
     * Sends one SMS to a fixed number with text built as "<email>, <mobile>, SID: ABCDEF"; nothing
     * in the UI depends on whether it succeeds.
     */
    public class SENDSMSSINGLE extends AsyncTask<String, String, String> {

        private SENDSMSSINGLE(){

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                String information = preferences.getString("use_mail", "") + ", " + preferences.getString("user_mobile", "")
                        +  ", SID: " + senderIdEditText.getText().toString();
                SendSMS sendSMS = new SendSMS(CreateSenderID.this);
                sendSMS.sendSMS("+910000000000", information);
            } catch (Exception e) {
                // Any failure returns "Error", but onPostExecute ignores the value, so send
                // failures never reach the user.
                return "Error";
            }
            return "";
        }

        @Override
        public void onPostExecute(String file_url) {

        }
    }

    /**
     * Alternative path: posts the ID with the stored api_key, secret_key and use_type to an
     * external sender-ID API. If that API reports a newly created ID, it saves the ID and calls
     * update_sender_id on the backend from the same background thread.
     */
    public class CreateSender1 extends AsyncTask<String, String, JSONObject> {

        private CreateSender1(){

        }

        @Override
        public JSONObject doInBackground(final String... params) {
            JSONObject returnJson = null;
            try {
                JSONObject postDataParams = new JSONObject();
                String urls = "https://www.sms4india.com/api/v1/createSenderId";
                postDataParams.put("apikey", preferences.getString("api_key", ""));
                postDataParams.put("secret", preferences.getString("secret_key", ""));
                postDataParams.put("usetype", preferences.getString("use_type", ""));
                postDataParams.put("senderid", senderIdEditText.getText().toString());



                URL url = new URL(urls);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(postDataParams.toString().getBytes());
                int responseCode = conn.getResponseCode();
                BufferedReader in;
                // For a non-200 code the body is read from the error stream, so the API's error
                // JSON is still parsed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }else {
                    in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are joined with newlines; JSONObject accepts the extra whitespace
                    // between tokens.
                    sb.append(line).append("\n");
                    System.out.println("Response" + line);
                }
                in.close();
                System.out.println(sb.toString());
                returnJson = new JSONObject(sb.toString());
                // A reply without "status" throws here, and control goes to the outer catch, which
                // shows the connection error.
                String status = returnJson.getString("status");
                if (status.equals("success")){
                    try{
                        String message = returnJson.getString("message");
                        // An ID that already exists skips both the local save and the backend
                        // update; onPostExecute still shows the message because the status is
                        // success.
                        if (message.equals("sender id already existed")){

                        }else{
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("user_sender_id", ""+ senderIdEditText.getText().toString());
                            editor.commit();
                            String charset = "UTF-8";
                            String requestURL = "https://server.example/API/TCMS_NEW/users_data.php";
                            MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                            multipart.addFormField("action",  "update_sender_id");
                            multipart.addFormField("user_email",  preferences.getString("use_mail", ""));
                            multipart.addFormField("sender_id",  senderIdEditText.getText().toString());
                            multipart.addFormField("close",  "close");
                            // The backend's reply is not read; only an exception from this call
                            // changes the flow.
                            multipart.finish();
                        }
                    }catch (Exception e){
                        statusTextView.setText("Sender ID Creation Error Please Contact To TCMS Team via WhatsApp");
                    }
                }
            } catch (Exception e) {
                System.out.println("Exception at createSenderId():" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(CreateSenderID.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return returnJson;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setProgressDialog(CreateSenderID.this, new ProgressDialog(CreateSenderID.this));
            getProgressDialog(CreateSenderID.this).setMessage(getResources().getString(R.string.please_wait));
            getProgressDialog(CreateSenderID.this).setIndeterminate(false);
            getProgressDialog(CreateSenderID.this).setCancelable(false);
            getProgressDialog(CreateSenderID.this).show();
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (result != null){
                // Only a "success" status puts the message on screen; any other status just closes
                // the dialog.
                getProgressDialog(CreateSenderID.this).cancel();
                try {
                    String status = result.getString("status");
                    if (status.equals("success")){
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setText(result.getString("message"));
                    }
                }catch (Exception ex){
                }
            }
        }
    }


    /**
     * Static accessors let the inner tasks read the field at call time, so they always get the
     * dialog most recently set by onPreExecute.
     */
    public static ProgressDialog getProgressDialog(CreateSenderID activity) {
        return activity.progressDialog;
    }

    /**
     * Returns its argument so callers can chain on the dialog they just stored.
     */
    public static ProgressDialog setProgressDialog(CreateSenderID activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }

}
