/*
 * Lets a signed-in user edit account details and the academy picture. onCreate fills the form from
 * shared preferences and shows the image saved earlier as TCMS/Academy/academy.jpg. TakePicture
 * checks storage and then camera permission before opening the crop screen; onActivityResult
 * copies the crop into that file, compresses it and displays it. signupBT validates the form,
 * copies the values into fields, and starts SendUserData, which posts them and, on a true
 * "response", writes the returned account data back to preferences and finishes with RESULT_OK. A
 * network failure shows a snackbar whose RETRY action reposts the same stored values.
 */
package com.mivitra.UserAccount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.GetPath;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAccountActivity extends AppCompatActivity {

    private EditText nameET, emailET, academyNameET, addressET, mobileNumberET;
    private Button signUpBT;

    /**
     * Set from the "response" flag of the latest update reply.
     */
    public boolean responseOk;
    public String responseMessage = "";

    /**
     * Snapshot of the form taken by signupBT; SendUserData reads these rather than the EditTexts,
     * so a snackbar retry resends the last validated values.
     */
    public String userName, userEmail, userMobile, academyName, userAddress;

    /**
     * Sent as the user_device_info and user_device_id form fields.
     */
    public String deviceId, deviceInfo;

    public SharedPreferences prefs;

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static final int REQUEST_CODE_CONTACT = 3;
    /**
     * Granular media permissions requested on API level 33 and above.
     */
    public static String[] storge_permissions_33 = {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Storage pair requested below API level 33.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public CircleImageView academyImage;

    /**
     * Used by both permission requests in TakePicture.
     */
    public final int permissionRequestCode = 1;
    public final int cameraRequestCode = 101;

    /**
     * Points at academy.jpg in the Academy folder; set in onCreate and again after each crop.
     */
    public File academyImageFile;

    /**
     * Anchor view for the no-connection snackbar.
     */
    private CoordinatorLayout coordinatorLayout;
    public final int maxRetries = 4;
    public final int timeoutSeconds = 10;

    /**
     * Set true only after a cropped image has been decoded and shown.
     */
    public boolean imageChanged = false;

    /**
     * Phone numbers for which GENERATE_CARDS opens a WhatsApp chat.
     */
    public ArrayList<String> whatsappNumbers = new ArrayList<>();

    /**
     * Chooses the permission set by API level; on API 34, for example, it returns the three
     * READ_MEDIA entries.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= 33)
            p = storge_permissions_33;
        else
            p = PERMISSIONS_STORAGE;
        return p;
    }

    /**
     * Shown from SendUserData's error path. The RETRY action builds a new task because an
     * AsyncTask instance can execute only once.
     */
    public void SnackBar() {

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new UpdateAccountActivity.SendUserData().execute("https://backend.example/API/TCMS_NEW/users_data.php");
                    }
                });

        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // snackbar_text is the Material library's message view, recoloured yellow here.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public final int galleryRequestCode = 1;
    public final int cropRequestCode = 2;

    /**
     * Click handler for the picture. Each tap advances at most one stage: storage permission, then
     * camera permission, then the crop screen. On API 33 and above the READ_MEDIA_IMAGES result
     * replaces the write-storage check.
     */
    public void TakePicture(View view) {
        // Storge Permission
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT >= 33) {
            permission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_MEDIA_IMAGES);
        }

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UpdateAccountActivity.this, permissions(), permissionRequestCode);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            } else {
                // The crop result comes back to onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }
    }

    public String imageFileName = "";

    @Override //photo picker result handler
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);
        // Results for other request codes are only passed to super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult Result = CropImage.getActivityResult(result);
            if (resultCode == RESULT_OK) {
                // The cropped image's Uri; its path is opened below as a plain file.
                Uri resultUri = Result.getUri();
                Log.d("picUri", resultUri.toString());

                try {
                    // Save Image to storage
                    File mainDirectory = new File(GetPath.MainDir(getApplicationContext())+"/TCMS");
                    mainDirectory.mkdir();

                    File subDirectory = new File(GetPath.MainDir(getApplicationContext())+"/TCMS/Academy");
                    subDirectory.mkdir();

                    // The fixed name makes each new crop overwrite the last one and lets onCreate
                    // find it again.
                    imageFileName = "academy.jpg";
                    academyImageFile = new File(subDirectory, imageFileName);

                    File src = new File(resultUri.getPath());

                    // Copies the whole source, from offset 0 for inChannel.size() bytes, into
                    // academy.jpg.
                    FileChannel inChannel = new FileInputStream(src).getChannel();
                    FileChannel outChannel = new FileOutputStream(academyImageFile).getChannel();
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                    inChannel.close();
                    outChannel.close();

                } catch (IOException e) {
                    // A failed copy is only logged; compression and display below still run on
                    // whatever file is there.
                    e.printStackTrace();
                }

                // Compress Image
                try {
                    CompressFile compressFile = new CompressFile(getApplicationContext());
                    // Compresses the saved copy by its path; failures are ignored so the display
                    // step still runs.
                    compressFile.compressImageFile(academyImageFile.toString());
                } catch (Exception e) {
                }

                try {
                    // Decodes the saved copy rather than the crop source, so the view shows what
                    // was stored.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(academyImageFile));

                    academyImage.setImageBitmap(bitmap);
                    imageChanged = true;

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = Result.getError();
            }
        }
    }

    @Override
    @SuppressLint("WrongThread")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_account);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Action Bar Back Button
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // The same preferences file that PlansList reads and SendUserData writes.
        prefs = getSharedPreferences("TuitionClassManagementSystem", android.content.Context.MODE_PRIVATE);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        nameET = (EditText) findViewById(R.id.nameEditText);
        emailET = (EditText) findViewById(R.id.emailEditText);
        mobileNumberET = (EditText) findViewById(R.id.mobileEditText);
        academyNameET = (EditText) findViewById(R.id.academyNameET);
        addressET = (EditText) findViewById(R.id.addressEditText);
        academyImage = findViewById(R.id.medicineImageIMB);

        // Fill the form with the saved account data
        nameET.setText(prefs.getString("user_name", ""));
        // "use_mail" is the same key SendUserData writes the returned email under.
        emailET.setText(prefs.getString("use_mail", ""));
        mobileNumberET.setText(prefs.getString("user_mobile", ""));
        academyNameET.setText(prefs.getString("user_academy_name", ""));
        addressET.setText(prefs.getString("user_academy_address", ""));

        // Only the second request has lasting effect, so the name field ends up focused.
        academyNameET.requestFocus();
        nameET.requestFocus();

        // Set Save Profile Image
        File mainDirectory = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS");
        // Nothing is created here; the exists check below decides whether a picture is shown.
        File subDirectory = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Academy");

        imageFileName = "academy.jpg";
        academyImageFile = new File(subDirectory, imageFileName);

        // Shows the picture only if a previous crop saved one.
        if (academyImageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(academyImageFile.toString());
            if (academyImageFile.exists()) {
                academyImage.setImageBitmap(bitmap);
            }
        }

        // The email cannot be edited but is still validated and sent as user_email.
        emailET.setEnabled(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks name, email, academy and mobile in that order; the first empty one gets an error and
     * focus and nothing is sent. With name and email filled but academy empty, only the academy
     * field is flagged. Address is optional.
     */
    public void signupBT(View view) {
        if (nameET.getText().toString().equals("")) {
            nameET.setError(getResources().getString(R.string.enter_valid_user_name));
            nameET.requestFocus();
        } else if (emailET.getText().toString().equals("")) {
            emailET.setError(getResources().getString(R.string.enter_valid_user_email));
            emailET.requestFocus();
        } else if (academyNameET.getText().toString().equals("")) {
            academyNameET.setError(getResources().getString(R.string.enter_valid_user_academy));
            academyNameET.requestFocus();
        } else if (mobileNumberET.getText().toString().equals("")) {
            mobileNumberET.setError(getResources().getString(R.string.enter_valid_user_mobile));
            mobileNumberET.requestFocus();
        } else {
            // The values are copied out here because the background task must not read the views.
            userName = nameET.getText().toString();
            userEmail = emailET.getText().toString();
            userMobile = mobileNumberET.getText().toString();
            academyName = academyNameET.getText().toString();
            userAddress = addressET.getText().toString();

            // Each call builds a new task, since a task instance can run only once.
            new UpdateAccountActivity.SendUserData().execute("https://backend.example/API/TCMS_NEW/users_data.php");

        }
    }

    /**
     * Posts the stored form values off the UI thread; on failure it dismisses its dialog, shows
     * the retry snackbar and returns null.
     */
    public class SendUserData extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        private SendUserData() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog blocks input until the request ends.
            pDialog = new ProgressDialog(UpdateAccountActivity.this);
            pDialog.setMessage(UpdateAccountActivity.this.getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            // Only the first argument is used, as the endpoint.
            final String url_select = args[0];

            JSONObject jsonObject = null;
            String jsonLine = "";

            try {
                    MultipartUtility multipartUtility = new MultipartUtility(url_select, "UTF-8");
                    // Besides the form values, a fixed password of "NA" is sent, and the stored
                    // FCM id falls back to "Null" when none is saved.
                    multipartUtility.addFormField("action", "update_user");

                    multipartUtility.addFormField("user_name", userName);
                    multipartUtility.addFormField("user_email", userEmail);
                    multipartUtility.addFormField("user_password", "NA");
                    multipartUtility.addFormField("user_academy_name", academyName);
                    multipartUtility.addFormField("user_mobile", userMobile);
                    multipartUtility.addFormField("user_location", userAddress);
                    multipartUtility.addFormField("user_device_info", deviceInfo);
                    multipartUtility.addFormField("user_device_id", deviceId);
                    multipartUtility.addFormField("user_firebase_id", prefs.getString("my_fcm_reg_id","Null"));
                    multipartUtility.addFormField("close", "close");

                    List<String> response = multipartUtility.finish();

                    // Each line is logged, but only the last one is kept and parsed.
                    for (String line : response) {
                        jsonLine = line;
                        Log.v("rht", "Line : "+line);
                    }
                    // Initialize a new JSON Object
                    jsonObject = new JSONObject(jsonLine);

            } catch (Exception e) {
                Log.e("rht", ""+e);
                // UI updates from the background thread must go through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.dismiss();
                        UpdateAccountActivity.this.SnackBar();
                    }
                });
                return null;
            }
            return jsonObject;
        }

        @Override
        public void onPostExecute(JSONObject data) {

            // A null result means the error path already dismissed the dialog.
            if (data != null) {
                pDialog.cancel();
                try {

                    // getBoolean and getString throw on missing keys, which the empty catch
                    // swallows without saving or finishing.
                    responseOk = data.getBoolean("response");
                    responseMessage = data.getString("message");

                    // On a good response save the account data and go back
                    if (responseOk) {

                        // looping through the returned account data
                        JSONArray jsonArray = data.optJSONArray("data");
                        // A missing "data" array gives null here, and the exception from length()
                        // is swallowed by the catch.
                        int count = jsonArray.length();

                        for (int i = 0; i < count; i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Save Data
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user_name", jsonObject.optString("user_name").toString());
                            editor.putString("user_code", jsonObject.optString("user_code").toString());
                            // The login counter is stored under two keys, as the SMS balance is
                            // below.
                            editor.putString("user_login_counter_check", jsonObject.optString("user_login_counter").toString());
                            editor.putString("user_login_counter", jsonObject.optString("user_login_counter").toString());
                            editor.putString("user_academy_name", jsonObject.optString("user_academy_name").toString());
                            editor.putString("use_mail", jsonObject.optString("user_email").toString());
                            editor.putString("user_mobile", jsonObject.optString("user_mobile").toString());
                            editor.putString("user_academy_address", jsonObject.optString("user_location").toString());
                            editor.putString("user_plan_name", jsonObject.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", jsonObject.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", jsonObject.optString("user_plan_end_date").toString());
                            editor.putString("user_sender_id", jsonObject.optString("user_sender_id").toString());
                            editor.putString("user_sms_balance", jsonObject.optString("user_sms_balance").toString());
                            editor.putString("original_user_sms_balance", jsonObject.optString("user_sms_balance").toString());

                            // commit writes synchronously, so the values are saved before finish
                            // runs.
                            editor.commit();
                        }

                        Toast.makeText(UpdateAccountActivity.this, "Updated Successfully", Toast.LENGTH_LONG).show();

                        // Returns the launching intent with RESULT_OK so the caller can tell that
                        // the update succeeded.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }

                } catch (Exception e) {
                }
            }        }
    }

    /**
     * Opens one WhatsApp chat per stored number. The activity field must be set before execute,
     * because every step reads it.
     */
    public class GENERATE_CARDS extends AsyncTask<String, String, File> {

        public UpdateAccountActivity activity;

        @Override
        public File doInBackground(String... strings) {

            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // Builds a content Uri through the FileProvider authority on API 24 and above, and
                // a plain file Uri below that.
                imageUri = FileProvider.getUriForFile(activity, "com.mivitra.talenteducation.provider", activity.academyImageFile);
            } else {
                imageUri = Uri.fromFile(activity.academyImageFile);
            }

            // Each number gets its own view intent with the text "Hello"; two numbers start two
            // chats.
            for(int i = 0; activity.whatsappNumbers.size()>i; i++) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://api.whatsapp.com/send?phone="+activity.whatsappNumbers.get(i)+"&text="+"Hello"));
                activity.startActivity(intent);
            }

            return null;
        }

        @Override
        public void onPostExecute(File file) {
        }

    }
}
