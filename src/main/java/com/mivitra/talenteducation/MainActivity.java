/*
 * Routes the launch and handles academy sign-in and sign-up. onCreate checks the three session
 * flags in the preferences in a fixed order and forwards to the first one set. Only when none is
 * set does it show the form. switchButton flips signUp, which decides both which fields
 * loginButton validates and which action SendLogin posts. SendLogin posts the fields as multipart
 * form data and parses the last response line as JSON. It then writes the account into the
 * preferences and moves on to LoginRestoreActivity.
 */
package com.mivitra.talenteducation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Backup.LoginRestoreActivity;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.StudentSection.StudentLogin;
import com.mivitra.StudentSection.StudentMainMenu;
import com.mivitra.TeacherSection.TeacherLogin;
import com.mivitra.TeacherSection.TeacherMainMenu;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Launcher: an open session (academy, teacher or student) goes straight to its menu; otherwise the
 * academy signs in (mobile and password) or signs up, and is handed to LoginRestoreActivity, which
 * offers its cloud backups. Teachers and students sign in from their own screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The "TuitionClassManagementSystem" preferences file, the same name HelpActivity reads.
     */
    SharedPreferences prefs;
    EditText nameET, emailET, academyNameET, addressET, mobileET, passwordET;
    /**
     * false means sign-in mode; switchButton toggles it.
     */
    boolean signUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // The return after finish stops onCreate before setContentView, so with an open session
        // the form and its fields are never set up.
        if (prefs.getBoolean("my_account_session", false)) {
            startActivity(new Intent(this, MainMenu.class));
            finish();
            return;
        }
        // Academy comes first, then teacher, then student; if several flags are set, the earliest
        // in this order wins.
        if (prefs.getBoolean("teacher_account_teacher_account_session", false)) {
            startActivity(new Intent(this, TeacherMainMenu.class));
            finish();
            return;
        }
        if (prefs.getBoolean("student_account_student_account_session", false)) {
            startActivity(new Intent(this, StudentMainMenu.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        nameET = findViewById(R.id.nameEditText);
        emailET = findViewById(R.id.emailEditText);
        academyNameET = findViewById(R.id.academyNameET);
        addressET = findViewById(R.id.addressEditText);
        mobileET = findViewById(R.id.mobileEditText);
        passwordET = findViewById(R.id.passwordEditText);
    }

    public void switchButton(View view) {
        // Name, email, academy and address appear only in sign-up mode; mobile and password are
        // always shown.
        signUp = !signUp;
        int visibility = signUp ? View.VISIBLE : View.GONE;
        nameET.setVisibility(visibility);
        emailET.setVisibility(visibility);
        academyNameET.setVisibility(visibility);
        addressET.setVisibility(visibility);
        ((TextView) findViewById(R.id.titleTextView)).setText(signUp ? "Sign up" : "Sign in");
        ((Button) findViewById(R.id.loginButton)).setText(signUp ? "Sign up" : "Sign in");
        ((Button) view).setText(signUp ? "Have an account? Sign in" : "New academy? Sign up");
    }

    public void teacherLogin(View view) {
        startActivity(new Intent(this, TeacherLogin.class));
    }

    public void studentLogin(View view) {
        startActivity(new Intent(this, StudentLogin.class));
    }

    public void loginButton(View view) {
        // Checked top to bottom, one at a time: the first empty field gets the error and focus.
        // Address is never checked, and only an exact empty string fails, so spaces pass.
        if (signUp && nameET.getText().toString().equals("")) {
            nameET.setError(getResources().getString(R.string.enter_valid_user_name));
            nameET.requestFocus();
        } else if (signUp && emailET.getText().toString().equals("")) {
            emailET.setError(getResources().getString(R.string.enter_valid_user_email));
            emailET.requestFocus();
        } else if (signUp && academyNameET.getText().toString().equals("")) {
            academyNameET.setError(getResources().getString(R.string.enter_valid_user_academy));
            academyNameET.requestFocus();
        } else if (mobileET.getText().toString().equals("")) {
            mobileET.setError(getResources().getString(R.string.enter_valid_user_mobile));
            mobileET.requestFocus();
        } else if (passwordET.getText().toString().equals("")) {
            passwordET.setError("Please enter your password");
            passwordET.requestFocus();
        } else {
            new SendLogin().execute("https://api.example/API/TCMS_NEW/users_data.php");
        }
    }

    public class SendLogin extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        /**
         * Built in onPreExecute on the main thread, because doInBackground must not read views;
         * the values are those present when the task starts.
         */
        private String[][] fields;

        @Override
        public void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
            // The sign-up fields are sent in sign-in mode too, with whatever text they hold. The
            // action key alone tells the server which request this is, and the FCM id defaults to
            // "Null".
            fields = new String[][]{
                    {"action", signUp ? "register_user" : "login_user"},
                    {"user_name", nameET.getText().toString()},
                    {"user_email", emailET.getText().toString()},
                    {"user_academy_name", academyNameET.getText().toString()},
                    {"user_location", addressET.getText().toString()},
                    {"user_mobile", mobileET.getText().toString()},
                    {"user_password", passwordET.getText().toString()},
                    {"user_firebase_id", prefs.getString("my_fcm_reg_id", "Null")},
                    {"close", "close"}};
        }

        @Override
        public JSONObject doInBackground(String... args) {
            String jsonLine = "";
            try {
                MultipartUtility multipartUtility = new MultipartUtility(args[0], "UTF-8");
                for (String[] field : fields) {
                    multipartUtility.addFormField(field[0], field[1]);
                }
                // Only the last response line is kept and parsed, so the JSON has to be on the
                // final line. An empty response leaves jsonLine empty, JSONObject throws, and null
                // is returned.
                List<String> response = multipartUtility.finish();
                for (String line : response) {
                    jsonLine = line;
                }
                return new JSONObject(jsonLine);
            } catch (Exception e) {
                // Any network or parse failure returns null, which onPostExecute reports as a
                // connection error.
                Log.e("rht", "" + e);
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject data) {
            pDialog.dismiss();
            if (data == null) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A false "response" shows the server's message and stays on this screen. A
                // missing key throws into the catch below, which only logs, so nothing is shown.
                if (!data.getBoolean("response")) {
                    Toast.makeText(MainActivity.this, data.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray jsonArray = data.getJSONArray("data");
                // Every account in "data" writes the same keys, so with several entries the last
                // one wins. An empty array stores nothing but still moves on.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject account = jsonArray.getJSONObject(i);
                    // optString gives "" for a missing key, and an empty slider code is stored as
                    // "0:0:0:0:0" instead.
                    String sliderCode = account.optString("user_slider_code");
                    // The login counter and the SMS balance are each stored twice, so their
                    // "_check" and "original_" copies start equal. commit() writes synchronously,
                    // so the values are saved before the next activity starts.
                    prefs.edit().putString("user_id", account.optString("user_id"))
                            .putString("user_name", account.optString("user_name"))
                            .putString("user_code", account.optString("user_code"))
                            .putString("user_login_counter", account.optString("user_login_counter"))
                            .putString("user_login_counter_check", account.optString("user_login_counter"))
                            .putString("user_academy_name", account.optString("user_academy_name"))
                            .putString("use_mail", account.optString("user_email"))
                            .putString("user_mobile", account.optString("user_mobile"))
                            .putString("user_academy_address", account.optString("user_location"))
                            .putString("user_plan_name", account.optString("user_plan_name"))
                            .putString("user_plan_start_date", account.optString("user_plan_start_date"))
                            .putString("user_plan_end_date", account.optString("user_plan_end_date"))
                            .putString("user_slider_code", sliderCode.equals("") ? "0:0:0:0:0" : sliderCode)
                            .putString("user_sender_id", account.optString("user_sender_id"))
                            .putString("user_sms_balance", account.optString("user_sms_balance"))
                            .putString("original_user_sms_balance", account.optString("user_sms_balance"))
                            .commit();
                }
                // finish() removes the sign-in screen, so Back from the next screen does not
                // return here.
                startActivity(new Intent(MainActivity.this, LoginRestoreActivity.class));
                finish();
            } catch (Exception e) {
                Log.e("rht", "" + e);
            }
        }
    }
}
