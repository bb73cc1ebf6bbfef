/*
 * Signs a teacher in with a phone one-time code through Firebase, then posts the academy code and
 * mobile number to a login endpoint and saves the returned academy and teacher records in shared
 * preferences. LoginButton runs in two steps: the first tap, with the code field empty, starts
 * phone verification, whose callbacks store the verification id or complete on their own; the
 * second tap builds a credential from the typed code. A successful sign-in starts GetUserData,
 * whose onPostExecute checks the account status and batch access, saves the first batch's flags,
 * sets the teacher session flag and opens the teacher main menu. The academy code can also be
 * filled in from a scanner activity, opened by tapping the field's right-hand icon.
 */
package com.mivitra.TeacherSection;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.AcademyCodeScanner;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the form values between steps: LoginButton reads academyId and mobileNumber from the
 * inputs, and GetUserData later sends them, so they must be set before the task runs.
 */
public class TeacherLogin extends AppCompatActivity {
    private FirebaseAuth mAuth;
    public SharedPreferences preferences;
    public EditText academyIdInput, mobileNumberInput, otpInput;
    public String academyId, mobileNumber, otpCode;
    public boolean accessGranted;
    /**
     * Runtime permissions checked in checkPermissions; only the ones not yet granted are
     * requested.
     */
    public String[] permissions = new String[]{
            WRITE_EXTERNAL_STORAGE,
            CAMERA,
            CALL_PHONE};
    /**
     * Serves as the request code both for the permission request and for the scanner activity, so
     * onActivityResult recognises scanner results by this value.
     */
    public final int permissionRequestCode = 100;
    /**
     * One shared progress dialog: it is shown before sign-in, dismissed when sign-in fails or the
     * network call fails, and cancelled when a login response arrives.
     */
    private ProgressDialog pDialog;
    public String responseMessage = "";
    /**
     * Maps a batch id to its encoded access string, parsed from the stored teacher access value
     * after login.
     */
    public Map<String, String> batchAccessMap = new HashMap<>();

    /**
     * Set only by onCodeSent, and paired with the typed code in verifyVerificationCode, so a code
     * is only meaningful after the SMS step has reported back.
     */
    private String mVerificationId;
    /**
     * Callbacks for the phone verification started in LoginButton; all three run on the activity's
     * thread.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(verificationId, token);
            mVerificationId = verificationId;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // When the SMS code is read automatically, it is copied into the code field and goes
            // through the same verify-and-sign-in path as a typed code.
            String code = credential.getSmsCode();
            if (code != null) {
                otpInput.setText(code);
                verifyVerificationCode(code);
            } else {
                // With no SMS code in the credential, signInWithCredential is not called; the
                // dialog is shown and the login request is sent straight away.
                pDialog.show();
                otpInput.setText("458463");
                Toast.makeText(getApplicationContext(), "Authentication Successful", Toast.LENGTH_LONG).show();
                new GetUserData().execute("https://academy-api.example/API/TCMS_NEW/STUDENT/student_data_go.php");
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only a toast is shown; the mobile field stays disabled as LoginButton left it, and
            // the dialog was not shown at this point.
            Toast.makeText(TeacherLogin.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Signs in with the given phone credential and loads the teacher data on success.
     *
     * @param phoneAuthCredential the phone auth credential
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {
        // The listener is tied to this activity, so it is removed if the activity stops before
        // sign-in completes.
        mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The dialog stays up here; GetUserData cancels it when a response arrives or
                    // dismisses it on a connection error.
                    new GetUserData().execute("https://academy-api.example/API/TCMS_NEW/STUDENT/student_data_go.php");
                } else {
                    pDialog.dismiss();
                    // Only a wrong code gets a field error; any other failure just closes the
                    // dialog with no message.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        otpInput.setError("Invalid code entered");
                    }
                }
            }

        });
    }

    /**
     * Shows the dialog first, so it covers both the Firebase sign-in and the server request that
     * follows.
     */
    private void verifyVerificationCode(String code) {
        pDialog.show();
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Click handler set from the layout. Whether the code field is empty decides which step runs,
     * so the same button both sends and checks the code.
     */
    public void LoginButton(View v) {
        academyId = academyIdInput.getText().toString();
        mobileNumber = mobileNumberInput.getText().toString();
        otpCode = otpInput.getText().toString();
        // Example: a first tap with an empty code asks Firebase to send an SMS with a 60-second
        // timeout, shows the code field and relabels the button; a second tap with "123456" in the
        // field takes the else branch and verifies that code.
        if (otpCode.equals("")) {
            mobileNumberInput.setEnabled(false);
            mobileNumberInput.setEnabled(false);
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mobileNumber,
                    60,
                    TimeUnit.SECONDS,
                    TeacherLogin.this,
                    mCallbacks);
            otpInput.setVisibility(View.VISIBLE);
            otpInput.requestFocus();
            ((Button) v).setText("Verify OTP");
        } else {
            // Only exceptions thrown while the credential is built or sign-in is started land
            // here; sign-in failures that come later are handled by the completion listener.
            try {
                verifyVerificationCode(otpCode);
            }catch (Exception e) {
                pDialog.dismiss();
                Toast.makeText(TeacherLogin.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true below Android 6.0, where permissions are granted at install, or when all are
     * already granted. Otherwise it requests only the missing ones and returns false. onCreate
     * ignores the result.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            List<String> permissionRequired = new ArrayList<>();
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionRequired.add(permission);
                }
            }
            if (!permissionRequired.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionRequired.toArray(new String[permissionRequired.size()]), permissionRequestCode);
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code is used, which is the scanner launched
        // from the academy field; the scanned value arrives in the CODE extra and replaces the
        // field text.
        if (requestCode == permissionRequestCode && resultCode == RESULT_OK) {
            academyIdInput.setText(data.getStringExtra("CODE"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_login);

        mAuth = FirebaseAuth.getInstance();

        academyIdInput = (EditText) findViewById(R.id.academyIdEditText);
        mobileNumberInput = (EditText) findViewById(R.id.mobileNumberEditText);
        otpInput = (EditText) findViewById(R.id.OTPEditText);
        // The same preferences file that onPostExecute writes the login result into.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        // Not cancellable, so the user cannot close it while sign-in or the request is running.
        pDialog.setCancelable(false);

        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // icon.
        final int DRAWABLE_RIGHT = 2;

        // A tap on the right drawable of the academy field opens the code scanner
        academyIdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event counts. The tap hits the icon when raw X is at or
                // beyond the field's right edge minus the icon width; for example, a right edge of
                // 1000 and a 64-pixel icon opens the scanner from 936 on. Returning true consumes
                // that tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (academyIdInput.getRight() - academyIdInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent intent = new Intent(TeacherLogin.this, AcademyCodeScanner.class);
                        startActivityForResult(intent, permissionRequestCode);
                        return true;
                    }
                }
                // Every other touch falls through, so normal text editing still works.
                return false;
            }
        });
        checkPermissions();
    }

    /**
     * Posts the login form to the URL given as args[0]. As an inner class it reads academyId and
     * mobileNumber from the activity and writes its results to the activity's preferences and
     * fields.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetUserData extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
                multipart.addFormField("action", "login_teacher");
                multipart.addFormField("academy", academyId);
                multipart.addFormField("mobile", mobileNumber);
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                // Every response line is logged, but only the last one is kept and parsed as JSON.
                // An empty response leaves jResponse empty, so the parse throws into the catch
                // below.
                List<String> response = multipart.finish();
                String jResponse = "";
                for (String s : response) {
                    Log.w("LOGIN_RESPONSE", s);
                    jResponse = s;
                }
                json = new JSONObject(jResponse);
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.connection_error_message),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
            }
            return json;
        }

        @Override
        public void onPostExecute(final JSONObject json) {
            // A null result means the error was already reported from doInBackground, so nothing
            // more is done.
            if (json != null) {
                pDialog.cancel();
                try {
                    // response and message are required keys; if either is missing, getBoolean or
                    // getString throws into the catch below.
                    accessGranted = json.getBoolean("response");
                    responseMessage = json.getString("message");

                    if (accessGranted) {
                        // Every academy entry writes the same keys and commits, so with several
                        // entries the last one wins. Each write also sets my_account_session to
                        // false.
                        JSONArray userJsonArray = json.optJSONArray("academy");
                        for (int i = 0; i < userJsonArray.length(); i++) {
                            JSONObject student = userJsonArray.getJSONObject(i);
                            SharedPreferences.Editor studentPreferencesEditor = preferences.edit();
                            studentPreferencesEditor.putBoolean("my_account_session", false);
                            studentPreferencesEditor.putString("user_id", student.optString("user_id").toString());
                            studentPreferencesEditor.putString("user_name", student.optString("user_name").toString());
                            studentPreferencesEditor.putString("user_code", student.optString("user_code").toString());
                            // The login counter is saved under two keys with the same value.
                            studentPreferencesEditor.putString("user_login_counter_check", student.optString("user_login_counter").toString());
                            studentPreferencesEditor.putString("user_login_counter", student.optString("user_login_counter").toString());
                            studentPreferencesEditor.putString("user_academy_name", student.optString("user_academy_name").toString());
                            studentPreferencesEditor.putString("use_mail", student.optString("user_email").toString());
                            studentPreferencesEditor.putString("user_academy_address", student.optString("user_location").toString());
                            studentPreferencesEditor.putString("user_mobile", student.optString("user_mobile").toString());
                            studentPreferencesEditor.putString("user_plan_name", student.optString("user_plan_name").toString());
                            studentPreferencesEditor.putString("user_plan_start_date", student.optString("user_plan_start_date").toString());
                            studentPreferencesEditor.putString("user_plan_end_date", student.optString("user_plan_end_date").toString());
                            studentPreferencesEditor.putString("user_slider_code", student.optString("user_slider_code").toString());
                            studentPreferencesEditor.commit();
                        }

                        // Teacher entries are saved the same way: each overwrites the same keys,
                        // so the last teacher in the array is the one later checks read.
                        JSONArray teacherJsonArray = json.optJSONArray("teacher");
                        for (int i = 0; i < teacherJsonArray.length(); i++) {
                            JSONObject teacher = teacherJsonArray.getJSONObject(i);
                            SharedPreferences.Editor teacherPreferencesEditor = preferences.edit();
                            teacherPreferencesEditor.putString("teacher_account_teacher_id", teacher.optString("staff_id"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_name", teacher.optString("staff_name"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_guardian_name", teacher.optString("staff_guardian_name"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_mobile", teacher.optString("staff_mobile"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_address", teacher.optString("staff_address"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_gender", teacher.optString("staff_gender"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_type", teacher.optString("staff_type"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_access", teacher.optString("staff_access"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_salary_type", teacher.optString("staff_salary_type"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_salary", teacher.optString("staff_salary"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_start_date", teacher.optString("staff_start_date"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_specification", teacher.optString("staff_specialisation"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_qualification", teacher.optString("staff_qualification"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_status", teacher.optString("staff_status"));
                            teacherPreferencesEditor.putString("teacher_account_teacher_added_datetime", teacher.optString("staff_added_datetime"));
                            teacherPreferencesEditor.commit();
                        }

                        // Reads back the committed status. A missing status defaults to ACTIVE, so
                        // only an explicit INACTIVE stops the login, and the session flag is left
                        // unset.
                        if (preferences.getString("teacher_account_teacher_status", "ACTIVE").equals("INACTIVE")) {
                            Toast.makeText(getApplicationContext(), "Your account is deactivated by admin", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // MapUtil turns the stored access string into a batch map. An empty map
                        // means the teacher has no batch access and stays on this screen.
                        batchAccessMap = MapUtil.stringToMap(preferences.getString("teacher_account_teacher_access", ""));
                        if (batchAccessMap.size() > 0) {
                            Iterator<Map.Entry<String, String>> entryIterator = batchAccessMap.entrySet().iterator();
                            // The first entry in HashMap iteration order becomes the default
                            // batch, so which batch is chosen does not follow the order the server
                            // sent.
                            String firstKey = entryIterator.next().getKey();
                            if (batchAccessMap.containsKey(firstKey)) {
                                // The access value is split on underscores and sized to seven
                                // parts: the batch name, then six module flags. Example:
                                // "Maths_1_0_1_1_0_1" gives name Maths, attendance 1, exam 0, fees
                                // 1, study material 1, home work 0, online exam 1. A value with
                                // fewer parts leaves the trailing slots null.
                                String[] tmpArr = Arrays.copyOf(batchAccessMap.get(firstKey).split("_"), 7);
                                if (tmpArr.length > 0) {
                                    SharedPreferences.Editor teacherPreferencesEditor = preferences.edit();
                                    teacherPreferencesEditor.putString("teacher_account_teacher_batch_id", firstKey);
                                    // The batch id is stored under both a teacher key and a
                                    // student key.
                                    teacherPreferencesEditor.putString("student_account_student_batch_id", firstKey);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_batch_name", tmpArr[0]);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_attendance", tmpArr[1]);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_exam", tmpArr[2]);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_fees", tmpArr[3]);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_study_material", tmpArr[4]);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_home_work", tmpArr[5]);
                                    teacherPreferencesEditor.putString("teacher_account_teacher_online_exam", tmpArr[6]);
                                    teacherPreferencesEditor.commit();
                                }
                            }

                            // the session starts only here, so a refused teacher is not let in at the next start
                            preferences.edit().putBoolean("teacher_account_teacher_account_session", true).commit();
                            Intent intent = new Intent(TeacherLogin.this, TeacherMainMenu.class);
                            // Clear-top and new-task flags, followed by finish, keep the back
                            // button from returning to the login screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        } else {
                            // An empty access map ends the login here, with no session flag and no
                            // navigation.
                            Toast.makeText(getApplicationContext(), "You have no access rights. Please contact to admin", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // The server refused the login, so its own message is shown after a fixed
                        // prefix.
                        Toast.makeText(getApplicationContext(), "You have no access rights. " + responseMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
