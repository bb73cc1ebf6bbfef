/*
 * Student sign-in with academy code, student id and a picked date of birth. The date picker sets
 * dob, and LoginButton() checks all three inputs before GetUserData posts action login_student on
 * a background thread. On success it overwrites the academy's user_id/user_code (the salt and
 * academy that ServerQuery later sends) and the student_account_* preferences, then starts
 * StudentMainMenu on a cleared stack. Failures leave the preferences untouched and show a toast.
 */
package com.mivitra.StudentSection;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import org.json.JSONObject;

import java.util.List;

/**
 * Student sign-in, as the academy QR card tells: academy code, student id and date of birth
 * (student_data_go.php action login_student). Writes the academy's user_id/user_code/... and the
 * student_account_* preferences, then opens StudentMainMenu.
 */
public class StudentLogin extends AppCompatActivity {

    public SharedPreferences preferences;
    public EditText academyIdInput, studentIdInput, dobInput;
    /** The date of birth as yyyy-MM-dd. */
    public String dob = "";
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_login);
        setTitle("Student Login");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        academyIdInput = (EditText) findViewById(R.id.academyIdEditText);
        studentIdInput = (EditText) findViewById(R.id.studentIdEditText);
        dobInput = (EditText) findViewById(R.id.dobEditText);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on 1 January 2010; DatePickerDialog months are zero-based, so 0
                // is January.
                new DatePickerDialog(StudentLogin.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The month is shifted to 1-based and zero-padded; for example year 2010,
                        // month 0, day 5 gives "2010-01-05", while the field shows the app's own
                        // display format.
                        dob = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day);
                        dobInput.setText(MyFunctions.formatDateApp(dob, getApplicationContext()));
                    }
                }, 2010, 0, 1).show();
            }
        });
    }

    public void LoginButton(View v) {
        // The academy and student ids are trimmed before the blank check, and the same trimmed
        // text is sent.
        if (academyIdInput.getText().toString().trim().equals("") || studentIdInput.getText().toString().trim().equals("") || dob.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter academy code, student id and date of birth", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog cannot be cancelled, so it stays up until onPostExecute() dismisses it.
        pDialog.show();
        new GetUserData().execute("https://academy-api.example/API/TCMS_NEW/STUDENT/student_data_go.php");
    }

    /**
     * The inner class holds the activity so it can read the inputs and write preferences; the lint
     * warning about this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetUserData extends AsyncTask<String, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(String... args) {
            try {
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
                multipart.addFormField("action", "login_student");
                multipart.addFormField("academy", academyIdInput.getText().toString().trim());
                multipart.addFormField("student_id", studentIdInput.getText().toString().trim());
                multipart.addFormField("student_dob", dob);
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                // As in ServerQuery, only the last reply line is parsed, and any failure becomes
                // null.
                return new JSONObject(response.get(response.size() - 1));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            if (json == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            if (!json.optBoolean("response")) {
                // The server's message text is appended to the refusal.
                Toast.makeText(getApplicationContext(), "You have no access rights. " + json.optString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            // Only the first element of each of the academy and student arrays is used.
            JSONObject academy = json.optJSONArray("academy").optJSONObject(0);
            JSONObject student = json.optJSONArray("student").optJSONObject(0);
            // my_account_session is set to false and the student session to true, and committed
            // before the main menu starts.
            preferences.edit()
                    .putBoolean("my_account_session", false)
                    .putString("user_id", academy.optString("user_id"))
                    .putString("user_code", academy.optString("user_code"))
                    .putString("user_academy_name", academy.optString("user_academy_name"))
                    .putString("user_slider_code", academy.optString("user_slider_code"))
                    .putBoolean("student_account_student_account_session", true)
                    .putString("student_account_student_id", student.optString("student_id"))
                    .putString("student_account_student_name", student.optString("student_name"))
                    .putString("student_account_student_batch_id", student.optString("student_batch_id"))
                    .putString("student_account_student_batch_name", student.optString("student_batch_name"))
                    .commit();
            Intent intent = new Intent(StudentLogin.this, StudentMainMenu.class);
            // CLEAR_TOP with NEW_TASK plus finish() keeps back from returning to the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
