/*
 * Runs the app's main dashboard screen. It hosts a drawer and a bottom navigation bar, swaps the
 * home and account fragments in one container, and opens the feature screens, most of which first
 * check the plan dates kept in preferences. The preferences object assigned in onCreate is the
 * state every method shares: login details, plan dates, SMS balances and the size and hash of the
 * last upload are all read and written there. Background threads refresh the account, sync the SMS
 * balance, write a local database copy and post zipped data to the server, then save what they
 * learn back into preferences. onResume drives the recurring work: it uploads the database when
 * something changed, refreshes the notification badge and reloads the dashboard fragment.
 */
package com.mivitra.talenteducation;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.mivitra.Backup.BackupMain;
import com.mivitra.Backup.CloudBackupAutomatic;
import com.mivitra.Enquiries.EnquiryMain;
import com.mivitra.GiantReports.GiantReportMenu;
import com.mivitra.OnlineExamsAdmin.ExamsCategoryList;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.Settings.Settings;
import com.mivitra.StudyMaterial.MaterialCategoryList;
import com.mivitra.TeacherSocial.PostLoad;
import com.mivitra.ToDoTask.ToDoTasksList;
import com.mivitra.UserAccount.PlansList;
import com.mivitra.UserAccount.UpdateAccountActivity;
import com.mivitra.UserAccount.UserAccount;
import com.mivitra.attendance.SelectBatch;
import com.mivitra.batch_management.BatchesList;
import com.mivitra.db.BackupCreator;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.fees.FeesMain;
import com.mivitra.homework.SelectHomeworkBatch;
import com.mivitra.income.IncomeExpenseMainMenu;
import com.mivitra.performance.SelectPerformanceBatch;
import com.mivitra.staff_manager.StaffMenu;
import com.mivitra.student_management.QRScannerSearch;
import com.mivitra.student_management.StudentMain;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener for both the drawer and the bottom navigation, so item ids from either
 * menu arrive in the single onNavigationItemSelected below.
 */
public class MainMenu extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {
    private static final int TIME_INTERVAL = 2000;
    /**
     * Storage permissions requested below API 33; permissions() returns this array on those
     * releases.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Media permissions used from API 33 on in place of the storage pair; permissions() picks
     * between the two arrays by the running SDK level.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static String[] storge_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * Shared by covid19 and editAccount; onActivityResult compares the returned code with this
     * field before it swaps in the account fragment.
     */
    public final int requestCode = 10;
    public int defaultCode = 3456;
    /**
     * Assigned in onCreate, and nearly every method here reads or writes it, so none of them may
     * run before onCreate has set it.
     */
    public SharedPreferences preferences;
    public boolean dataLoaded = false;
    /**
     * Lets onResume start only one SMS balance sync per activity instance: it is cleared just
     * before the thread starts and nothing sets it back, so a later mismatch waits for a new
     * instance.
     */
    public boolean smsBalanceUpdatePending = true;
    /**
     * setupBadge resets this to 0 before counting, so the starting value is never displayed.
     */
    public int badgeCount = 10;
    /**
     * Kept so onResume can call LoadData on the dashboard fragment now showing; onCreate, the
     * dashboard menu item and a granted SMS permission each replace it with a fresh instance.
     */
    public HomeFragment homeFragment;
    /**
     * Written on the upload worker thread and read there again after the reply, to store its hash
     * as the baseline for the next change check.
     */
    public String serverJson;
    public BottomNavigationView bottomNavigation;
    public TextView academyIdText;
    /**
     * Assigned only in onCreateOptionsMenu, which can run after the first onResume, so setupBadge
     * checks it for null before touching it.
     */
    public TextView badgeText;
    /**
     * Keeps uploads from overlapping: UploadDatabase clears it on the calling thread before the
     * worker starts, and the worker sets it back on every exit path. It is volatile so the UI
     * thread sees the worker's write.
     */
    public volatile boolean uploadReady = true;
    private long mBackPressed;
    private long requestPressed;

    /**
     * Counts a service as enabled only when both its package and its class name match, so a
     * same-named service from another package does not count; returns false when no enabled
     * service matches.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // FEEDBACK_ALL_MASK lists the enabled services of every feedback type, not just one kind.
        for (AccessibilityServiceInfo enabledService : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            if (enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(service.getName()))
                return true;
        }

        return false;
    }

    //if fragment loaded return true or else return false
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            // Uses replace rather than add, so the container always holds exactly one fragment.
            // commit is asynchronous, so the new fragment is not attached yet when this method
            // returns true.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Called by onCreate with request code 1. On API 33 and above it returns the three media
     * permissions; below that it returns the read and write storage pair.
     */
    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return storge_permissions_33;
        } else {
            return PERMISSIONS_STORAGE;
        }
    }

    /**
     * Adds up today's birthdays and today's tasks from two separate database adapters. Each source
     * has its own try block, so if one query fails the other's count still shows. For example, 3
     * birthdays and 120 tasks give a badge of 99, while no matches hide the badge entirely.
     */
    private void setupBadge() {
        badgeCount = 0;
        try {
            StudentDetailsDbAdapter mDbHelper = new StudentDetailsDbAdapter(getApplicationContext());
            mDbHelper.open();
            Cursor student = mDbHelper.fetchAllStudentTodayBirthday();
            // If the adapter or the query throws before this line, this block adds nothing and
            // counting moves on to the task source.
            badgeCount += student.getCount();
            student.close();
            mDbHelper.close();
        } catch (Exception e) {

        }
        try {
            ToDoTaskDbAdapter mDbHelper2 = new ToDoTaskDbAdapter(getApplicationContext());
            mDbHelper2.open();
            Cursor todos = mDbHelper2.fetchTodayTask();
            badgeCount += todos.getCount();
            todos.close();
            mDbHelper2.close();
        } catch (Exception e) {

        }
        // setupBadge can run before the menu is inflated, when badgeText is still null; the count
        // is then computed but not shown.
        if (badgeText != null) {
            if (badgeCount == 0) {
                // if counter is 0 then hide it
                if (badgeText.getVisibility() != View.GONE) {
                    badgeText.setVisibility(View.GONE);
                }
            } else {
                // maximum value can be 99
                badgeText.setText(String.valueOf(Math.min(badgeCount, 99)));
                if (badgeText.getVisibility() != View.VISIBLE) {
                    badgeText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Writes a local database copy on a worker thread under MainDir/TCMS/Backup/LocalBackup. The
     * file name comes from the stored login counter, so a counter of "7" gives TCMS_BACKUP-7.db,
     * and runs with the same counter target the same file.
     */
    public void Backup() {
        Thread cardRegisterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String folder_main = "TCMS";
                    File f = new File(GetPath.MainDir(getApplicationContext()) + "/" + folder_main);
                    // mkdir creates only one level and returns false when the folder already
                    // exists, so the three levels are created in order, each after its parent.
                    f.mkdir();

                    f = new File(GetPath.MainDir(getApplicationContext()) + "/" + folder_main + "/Backup");
                    f.mkdir();

                    f = new File(GetPath.MainDir(getApplicationContext()) + "/" + folder_main + "/Backup" + "/LocalBackup");
                    f.mkdir();

                    String db_name = "TCMS_BACKUP-" + preferences.getString("user_login_counter_check", "0") + ".db";
                    File destinatioFile = new File(f, db_name);

                    // The helper is built from the activity context but used entirely on this
                    // worker thread, and it is closed once the copy call returns.
                    DatabaseHelper dbHelper = new DatabaseHelper(MainMenu.this);
                    dbHelper.backupEveryTime(destinatioFile.getAbsolutePath());
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Start the thread
        cardRegisterThread.start();

    }

    /**
     * Zips the data through BackupCreator and posts it under the folder named by user_code. When
     * the reply's "response" is true, the reply text is saved as backup_folder_cache_1, which
     * ExitButton and onCreate check to decide on later uploads. Any failure is only logged, and no
     * preference changes.
     */
    public void BackupServer() {
        Thread cardRegisterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response_json = null;
                String new_folder = "";
                try {
                    BackupCreator backupCreator = new BackupCreator(getApplicationContext());
                    File file = new File(backupCreator.ZipFile());
                    MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/upload_backup.php", "UTF-8", 100000);
                    multipart.addFormField("action", "upload_backup");
                    multipart.addFormField("folder", preferences.getString("user_code", "0"));
                    multipart.addFilePart("uploaded_file", file);
                    multipart.addFormField("close", "close");
                    List<String> response = multipart.finish(); // response from server.
                    // Only the last line of the reply is kept; it is the one parsed as JSON below.
                    for (String line : response) {
                        Log.v("UPLOAD", "Line : " + line);
                        new_folder = line;
                    }
                    response_json = new JSONObject(new_folder);
                    // Reached only after the reply parses, so when the upload or the parse fails
                    // the zip stays on disk.
                    file.delete();
                } catch (Exception e) {
                    Log.i("DEVTAG", "BACKEUPERRRO" + e);
                }
                // A separate try, so a reply without a boolean "response" key is logged here and
                // skips the save instead of reaching the upload's catch.
                try {
                    if (response_json != null) {
                        if (response_json.getBoolean("response")) {
                            SharedPreferences.Editor spe = preferences.edit();
                            spe.putString("backup_folder_cache_1", new_folder);
                            spe.commit();
                        }
                    }
                } catch (Exception e3) {
                    Log.i("DEVTAG", "BACKEUPERRRO" + e3);
                }
            }
        });
        // Start the thread
        cardRegisterThread.start();
    }

    public void ExitButton() {

        // The dialog cannot be dismissed by tapping outside; only its three buttons close it.
        new AlertDialog.Builder(MainMenu.this).setMessage("Thank you for joining us. We will provide better as much as possible for all users. Please Rate us by click on below button").setCancelable(false).setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Starts a server backup on exit only once an earlier one has succeeded and left
                // backup_folder_cache_1 set. The local copy always runs. Both are plain threads,
                // so they keep running after finish.
                if (!preferences.getString("backup_folder_cache_1", "").equals("")) {
                    BackupServer();
                }
                Backup();
                finish();
            }
        }).setNegativeButton(" RATE US", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the app's store listing through an ACTION_VIEW intent and then closes this
                // screen without running any backup.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.mivitra.talenteducation")));
                finish();
            }
        }).setNeutralButton("CANCEL", null).show();

    }

    public void PaperGenerator(View view) {
        // Opens another app's store listing with a view intent and leaves this screen running.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.mivitra.papermonk")));
    }

    /**
     * Builds the server JSON, writes it to query.txt, zips the data, and attaches only the parts
     * that changed since the last upload that succeeded. For example, if only the JSON changed,
     * the query file is attached and the zip is left out; if neither changed, the worker returns
     * with no request sent.
     */
    public void UploadDatabase() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPrefs.getBoolean("livedatabase_preference", true);
        // Cleared before the thread starts, so a quick second onResume sees false and does not
        // start another upload.
        uploadReady = false;
        Thread cardRegisterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response_json = null;
                File query_file = null;
                File zip_file = null;
                try {
                    serverJson = new CreateServerJson(MainMenu.this).GetJson();

                    File folder = new File(GetPath.MainDir(getApplicationContext()));
                    query_file = new File(folder, "query.txt");
                    // The stream is closed in finally, so a failed write still releases query.txt.
                    FileOutputStream stream = new FileOutputStream(query_file);
                    try {
                        stream.write(serverJson.getBytes());
                    } finally {
                        stream.close();
                    }

                    BackupCreator backupCreator = new BackupCreator(getApplicationContext());
                    zip_file = new File(backupCreator.ZipFile2());
                    Log.v("UPLOAD", "START : ");

                    boolean upload_1 = true;
                    boolean upload_2 = true;
                    MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/create_database.php", "UTF-8", 100000);
                    multipart.addFormField("action", "database_go_new");

                    // Compares both the file length and the String hash, because an edit that
                    // keeps the length usually still changes the hash. The stored values start at
                    // 0, so on the first run a non-empty query file is always attached.
                    if (query_file.length() != preferences.getLong("query_file_size", 0)
                            || serverJson.hashCode() != preferences.getInt("query_file_hash", 0)) {
                        multipart.addFilePart("query_file", query_file);
                        // A false upload flag means that part was attached and has to be sent.
                        upload_1 = false;
                    }
                    multipart.addFormField("salt", preferences.getString("user_id", "0"));
                    multipart.addFormField("academy", preferences.getString("user_code", "0"));

                    // The zip is compared by length alone; a new zip of the same length as the
                    // last sent one is not attached.
                    if (zip_file.length() != preferences.getLong("zip_file_size", 0)) {
                        multipart.addFilePart("uploaded_file", zip_file);
                        upload_2 = false;
                    }


                    // nothing changed since the last upload
                    if ((upload_1 && upload_2)) {
                        // Nothing was attached, so the flag is restored here, because this early
                        // return skips the reset at the end.
                        uploadReady = true;
                        return;
                    }

                    // Adds a form field whose name and value are both the current date-time from
                    // MyFunctions.
                    multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                    multipart.addFormField("close", "close");
                    List<String> response = multipart.finish(); // response from server.
                    String new_folder = "";
                    for (String line : response) {
                        new_folder = line;
                    }
                    // The last reply line must be a JSON object; a parse failure lands in the
                    // catch, and response_json stays null.
                    response_json = new JSONObject(new_folder);
                } catch (Exception e) {
                    Log.i("UPLOAD", "BACKEUPERRRO" + e);
                }
                // Baselines are saved only when the server reports success. After a failure
                // nothing changes, so the next onResume attaches the same parts again.
                try {
                    if (response_json != null) {
                        if (response_json.getBoolean("response")) {
                            SharedPreferences.Editor spe = preferences.edit();
                            // The sizes are read again after the request, but the files are not
                            // touched in between, so they equal what was compared above.
                            spe.putLong("query_file_size", query_file.length());
                            spe.putInt("query_file_hash", serverJson.hashCode());
                            spe.putString("query_data", "");
                            spe.putLong("zip_file_size", zip_file.length());
                            spe.commit();
                            // The zip is deleted only after its size is stored, so the next
                            // comparison uses the length of the zip that was sent.
                            zip_file.delete();
                            Log.v("UPLOAD", "FINISH : ");
                        }
                    }
                } catch (Exception e3) {

                }
                // done, also after a failure, so the next resume may upload again
                uploadReady = true;
            }
        });
        // Start the thread
        cardRegisterThread.start();

    }

    public void WhatsPromo(View view) {
        // Opens a further store listing with a view intent, in the same way as PaperGenerator.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.mivitra.whatspromo")));
    }

    public void backupData(View v) {
        Intent listActivity = new Intent(this, BackupMain.class);
        startActivity(listActivity);
    }

    /**
     * Parses the stored plan start and end with yyyy-MM-dd, which gives local midnight at the
     * start of each day. Access needs the current time to be strictly after the start and strictly
     * before the end, so on the end date itself access is refused. If either date fails to parse,
     * both checks see a null and the result is false.
     */
    public boolean checkSubscrption() {
        boolean allow_access = false;
        Date date = new Date();
        // The formatter uses the default time zone, so the plan window follows the device's local
        // midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = format.parse(preferences.getString("user_plan_start_date", "0000-00-00"));
            toDate = format.parse(preferences.getString("user_plan_end_date", "0000-00-00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (fromDate != null && toDate != null) {
            if (date.after(fromDate) && date.before(toDate)) {
                allow_access = true;
            }
        }
        return allow_access;
    }

    public void covid19(View v) {
        // Started for a result with the shared request code; a RESULT_OK return shows the account
        // fragment through onActivityResult.
        Intent listActivity = new Intent(this, Covid19Activity.class);
        startActivityForResult(listActivity, requestCode);
    }

    public void editAccount(View v) {
        // Uses the same request code as covid19, so saving the account also reopens the account
        // fragment when the screen returns OK.
        Intent listActivity = new Intent(this, UpdateAccountActivity.class);
        startActivityForResult(listActivity, requestCode);
    }

    public void enquiryManager(View v) {
        // Every gated entry point uses this pattern: outside the plan window the expired-plan
        // dialog shows and the screen is not opened.
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), EnquiryMain.class);
        startActivity(listActivity);
    }

    public void firstAlert() {
        // The flag is cleared and committed before the dialog shows, so onCreate shows this
        // summary only the first time the flag is unset.
        SharedPreferences.Editor spe = preferences.edit();
        spe.putBoolean("my_account_sessionalert_1", false);
        spe.commit();
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Subscription : " + preferences.getString("user_plan_name", ""));
        builder.setMessage("Start Date : " + preferences.getString("user_plan_start_date", "") + "\nEnd Date   : " + preferences.getString("user_plan_end_date", ""));
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public void giantReports(View v) {

        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), GiantReportMenu.class);
        startActivity(listActivity);
    }

    /**
     * Called from a worker thread in onCreate, because it blocks on a network request. It posts
     * the stored email, parses the last reply line and, on success, copies version, key, user type
     * and SMS fields into preferences. It then writes the account, plan and login-counter fields
     * from each element of "data". These feed checkSubscrption and the duplicate-login check in
     * onCreate.
     */
    public void loginCheck() {
        JSONObject response_json = null;
        String Line = "";
        Log.v("rht", "Line : start");
        try {
            MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/users_data.php", "UTF-8", 1200);
            multipart.addFormField("action", "check_subscription");
            multipart.addFormField("user_email", preferences.getString("use_mail", ""));
            multipart.addFormField("close", "close");
            List<String> response = multipart.finish(); // response from server.

            for (String line : response) {
                Line = line;
                Log.v("rht", "Line : " + line);
            }
            // A failed request or an unparseable line leaves response_json null, and the values
            // already stored stay as they were.
            response_json = new JSONObject(Line);
        } catch (Exception e) {
            Log.v("rht", "Line : " + e);
            runOnUiThread(new Runnable() {
                public void run() {
                }

            });
        }
        if (response_json != null) {

            try {
                boolean success = response_json.getBoolean("response");
                String message = response_json.getString("message");
                if (success) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // getString throws on a missing key, which jumps to the catch before commit,
                    // so none of this editor's values are saved.
                    editor.putString("version_code", response_json.getString("version_code"));
                    editor.putString("version_name", response_json.getString("version_name"));
                    editor.putString("version_remarks", response_json.getString("version_remarks"));
                    editor.putString("api_key", response_json.getString("api_key"));
                    editor.putString("api_key", response_json.getString("api_key"));
                    editor.putString("secret_key", response_json.getString("secret_key"));
                    editor.putString("use_type", response_json.getString("use_type"));
                    // optString returns an empty string for a missing key instead of throwing, so
                    // absent SMS fields are stored as empty.
                    editor.putString("user_sms_charges", response_json.optString("sms_charges").toString());
                    editor.putString("sender_key", response_json.optString("sender_key").toString());
                    editor.commit();

                    // If "data" is absent, optJSONArray returns null and the length call throws
                    // into the catch, after the first editor has already committed.
                    JSONArray json_array = response_json.optJSONArray("data");
                    int MAX = json_array.length();
                    for (int start = 0; start < MAX; start++) {
                        JSONObject json_object = json_array.getJSONObject(start);
                        // Each element commits on its own, so with several elements the last one's
                        // values remain in preferences.
                        SharedPreferences.Editor editor2 = preferences.edit();
                        editor2.putBoolean("my_account_session", true);
                        editor2.putString("user_id", json_object.optString("user_id").toString());
                        editor2.putString("user_name", json_object.optString("user_name").toString());
                        editor2.putString("user_code", json_object.optString("user_code").toString());
                        // Stores the server's counter under user_login_counter_check, the key that
                        // onCreate and Backup read.
                        editor2.putString("user_login_counter_check", json_object.optString("user_login_counter").toString());
                        editor2.putString("user_academy_name", json_object.optString("user_academy_name").toString());
                        editor2.putString("use_mail", json_object.optString("user_email").toString());
                        editor2.putString("user_academy_address", json_object.optString("user_location").toString());
                        editor2.putString("user_mobile", json_object.optString("user_mobile").toString());
                        editor2.putString("user_plan_name", json_object.optString("user_plan_name").toString());
                        editor2.putString("user_plan_start_date", json_object.optString("user_plan_start_date").toString());
                        editor2.putString("user_plan_end_date", json_object.optString("user_plan_end_date").toString());
                        editor2.putString("user_slider_code", json_object.optString("user_slider_code").toString());
                        editor2.putString("user_sender_id", json_object.optString("user_sender_id").toString());
                        editor2.commit();

                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shown when onCreate finds the two stored login counters unequal. The dialog cannot be
     * cancelled; its only button clears the session flag and ends the process with System.exit.
     */
    public void loginDuplicateAlert() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Login Duplicate Alert");
        builder.setMessage("This user email id is login with another android device please login again");
        builder.setPositiveButton(getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor spe = preferences.edit();
                        spe.putBoolean("my_account_session", false);
                        spe.commit();
                        System.exit(0);
                    }
                });
        builder.create().show();
    }

    public void logoutButton() {
        // Confirming clears the session flag and then starts MainActivity; No just closes the
        // dialog.
        new AlertDialog.Builder(MainMenu.this).setMessage("Are you sure you want to logout?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor spe = preferences.edit();
                spe.putBoolean("my_account_session", false);
                spe.commit();
                Intent startMain = new Intent(MainMenu.this, MainActivity.class);
                startMain.setAction(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // setFlags replaces the flags each time, so this last call decides the launch:
                // MainActivity starts in a new task that clears the old one.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startMain);
                finish();
            }
        }).setNegativeButton("No", null).show();

    }

    /**
     * Results are delivered before the activity resumes and may follow a saved state, so
     * commitAllowingStateLoss is used where commit could throw IllegalStateException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, new UserAccount())
                        .commitAllowingStateLoss();
            }
        }
    }

    public void onAttendance(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), SelectBatch.class);
        startActivity(listActivity);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; otherwise the exit dialog takes the place of the default
        // finish.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ExitButton();
        }
    }

    public void onBatches(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), BatchesList.class);
        startActivity(listActivity);
    }

    /**
     * Order matters here: preferences are assigned before any helper reads them, homeFragment is
     * set before the first onResume calls LoadData on it, and the login-counter check chooses
     * between the duplicate alert and a background account refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        FloatingActionButton scanqrfloatbut = findViewById(R.id.floatingActionButton);
        scanqrfloatbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listActivity = new Intent(MainMenu.this, QRScannerSearch.class);
                startActivity(listActivity);
            }

        });

        // Checks one representative permission for the API level, then requests the whole group
        // from permissions() with code 1, which onRequestPermissionsResult does not handle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainMenu.this, permissions(), 1);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainMenu.this, permissions(), 1);
            }
        }
        // Camera uses request code 2, which onRequestPermissionsResult also does not handle, so
        // the result has no effect on this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainMenu.this, new String[]{
                    Manifest.permission.CAMERA}, 2);
        }

        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header index 0 is the first header view attached to the navigation view.
        academyIdText = ((TextView) navigationView.getHeaderView(0).findViewById(R.id.academyIDTV));
        // Html.fromHtml only adds an underline span; the visible text is still just the stored
        // user_code.
        academyIdText.setText(Html.fromHtml("<u>" + preferences.getString("user_code", "") + "</u>"));

        academyIdText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AcademyQrCode(MainMenu.this);

                // toString on the label's text drops the underline span, so only the plain academy
                // code reaches the clipboard.
                String text = "";
                text = academyIdText.getText().toString();


                ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(
                        getApplication(),
                        "Academy code copied to clipboard!",
                        Toast.LENGTH_SHORT).show();
            }

        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainMenu.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainMenu.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // The two keys default to different strings ("Na" and "non"), so if either is missing they
        // never match and the duplicate alert shows. Equal stored counters lead to the background
        // account refresh instead.
        if (!preferences.getString("user_login_counter_check", "Na").equals(preferences.getString("user_login_counter", "non"))) {
            loginDuplicateAlert();
        } else {
            // Network calls are not allowed on the main thread (NetworkOnMainThreadException), so
            // loginCheck runs on its own thread.
            Thread cardRegisterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loginCheck();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Start the thread
            cardRegisterThread.start();
        }
        // With the key absent the default is true, so the plan summary shows until firstAlert
        // clears the flag.
        if (preferences.getBoolean("my_account_sessionalert_1", true)) {
            firstAlert();
        } else {
            if (preferences.getString("version_code", "91").equals("91")) {

            }
        }
        homeFragment = new HomeFragment();
        //loading the default fragment
        loadFragment(homeFragment);
        // Request code 103 is the only one handled in onRequestPermissionsResult, where a granted
        // SMS permission reloads the dashboard.
        ActivityCompat.requestPermissions(MainMenu.this, new String[]{
                Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE
        }, 103);
        // the Drive backup runs only when BackupMain has a folder chosen (backup_folder_drive)
        if (!preferences.getString("backup_google_drive_date", "").equals(MyFunctions.getDate())) {
            new CloudBackupAutomatic(getApplicationContext(), MainMenu.this);
        }
        // Once a server backup has succeeded, one runs on every onCreate; before that, one runs
        // only when at least 5 students exist. For example, 3 students and no cached folder means
        // no upload.
        if (!preferences.getString("backup_folder_cache_1", "").equals("")) {
            BackupServer();
        } else {
            // The student count is read on the main thread and the adapter is closed right after,
            // before the threshold check.
            StudentDetailsDbAdapter mDbHelper = new StudentDetailsDbAdapter(getApplicationContext());
            mDbHelper.open();
            int total_student = mDbHelper.getTotalStudents();
            mDbHelper.close();
            if (total_student >= 5) {
                BackupServer();
            }
        }

        // Each call stores the flag's current value, with false as the default, so missing keys
        // become an explicit false and existing choices stay unchanged.
        setDefault("broadcast_sms_enable");
        setDefault("registration_sms_enable");
        setDefault("fee_reminder_sms_enable");
        setDefault("fee_receipt_sms_enable");
        setDefault("salary_sms_enable");
        setDefault("attendance_sms_enable");
        setDefault("staff_attendance_sms_enable");
        setDefault("exam_data_sms_enable");
        setDefault("enquiry_add_sms_enable");
        setDefault("birthday_sms_enable");
    }

    /**
     * A menu item with a custom action view does not deliver clicks to onOptionsItemSelected, so
     * the listener below forwards them. badgeText is assigned before setupBadge so the first count
     * can be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Get the notifications MenuItem and its badge
        final MenuItem menuItem = menu.findItem(R.id.action_notify);
        View actionView = menuItem.getActionView();
        // The badge lives inside the item's custom action view, so it is looked up there and not
        // in the activity layout.
        badgeText = (TextView) actionView.findViewById(R.id.notify_badge);

        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    public void onExpense(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), IncomeExpenseMainMenu.class);
        startActivity(listActivity);
    }

    public void onFees(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), FeesMain.class);
        startActivity(listActivity);
    }

    public void onHomework(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        // The trial check is a substring match on the plan name, and the default "Trial Period"
        // means a missing plan name also counts as a trial.
        if (preferences.getString("user_plan_name", "Trial Period").contains("Trial")) {
            premiumFeaturesAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), SelectHomeworkBatch.class);
        startActivity(listActivity);
    }

    /**
     * Handles both the drawer and the bottom bar. The drawer is closed for every item, even one
     * from the bottom bar, and true is always returned, so the tapped item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.my_account) {
            setTitle("My Account");
            loadFragment(new UserAccount());
            // Opening the account from the drawer also checks the matching bottom-bar item, so
            // both menus agree.
            bottomNavigation.getMenu().findItem(R.id.user_account).setChecked(true);

        } else if (id == R.id.subscription) {
            Intent listActivity = new Intent(this, PlansList.class);
            startActivity(listActivity);
        } else if (id == R.id.motivation) {
            Intent listActivity = new Intent(this, PostLoad.class);
            startActivity(listActivity);
        } else if (id == R.id.settings) {
            Intent listActivity = new Intent(this, Settings.class);
            startActivity(listActivity);
        } else if (id == R.id.webview) {
            if (!checkSubscrption()) {
                subscriptionAlert();
            } else {
                Intent listActivity = new Intent(this, WebServerActivity.class);
                startActivity(listActivity);
            }
        } else if (id == R.id.about) {
            Intent listActivity = new Intent(this, AboutApp.class);
            startActivity(listActivity);
        } else if (id == R.id.help) {
            Intent listActivity = new Intent(this, HelpActivity.class);
            startActivity(listActivity);
        } else if (id == R.id.nav_share) {
            Intent sharaApp = new Intent(this, ReferralCodeActivity.class);
            startActivity(sharaApp);

        } else if (id == R.id.nav_send) {
            Intent intent = null;
            try {
                // The market URI needs a store app; ActivityNotFoundException drops to the web
                // address in the catch.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                //not found, open browser
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example Studio"));
                startActivity(intent);
            }
        } else if (id == R.id.logout) {
            logoutButton();
        } else if (id == R.id.main_menu) {
            setTitle("Dashboard");
            // A fresh fragment replaces the field, so onResume reloads the one on screen and not
            // an older instance.
            homeFragment = new HomeFragment();
            loadFragment(homeFragment);
        } else if (id == R.id.user_account) {
            setTitle("My Account");
            loadFragment(new UserAccount());
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Intent listActivity;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notify) {
            // Only the notification item is handled here; every other id goes to the superclass.
            listActivity = new Intent(this, NotificationActivity.class);
            startActivity(listActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 103 is handled; results for codes 1 and 2 fall through with no action.
        switch (requestCode) {
            case 103:
                // An empty result array means the request was interrupted. Only the first entry,
                // SEND_SMS, is checked, so READ_PHONE_STATE does not affect the reload.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setTitle("Dashboard");
                    homeFragment = new HomeFragment();
                    loadFragment(homeFragment);
                }
                return;
        }
    }

    /**
     * Runs on every return to this screen. It starts an upload when at least one student exists
     * and no upload is running, refreshes the badge and the dashboard, then starts one SMS balance
     * sync if the synced balance differs from the local one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Counted on the main thread each time; with zero students no upload is attempted.
        StudentDetailsDbAdapter mDbHelper = new StudentDetailsDbAdapter(getApplicationContext());
        mDbHelper.open();
        int total_student = mDbHelper.getTotalStudents();
        mDbHelper.close();
        if (total_student >= 1 && uploadReady) {
            UploadDatabase();
        }
        setupBadge();
        // homeFragment is always set in onCreate before the first onResume, and later replaced
        // only with a new instance, so it is never null here.
        homeFragment.LoadData();

        // Defaults "NA" and "0" differ, so a balance that has never been synced also starts a
        // sync.
        if (!preferences.getString("original_user_sms_balance", "NA").equals(preferences.getString("user_sms_balance", "0"))) {
            if (smsBalanceUpdatePending) {
                smsBalanceUpdatePending = false;
                Thread cardRegisterThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateSmsBalance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Start the thread
                cardRegisterThread.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onStudents(View v) {
        // Same gate as the other feature screens: outside the plan window the expired-plan dialog
        // shows.
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), StudentMain.class);
        startActivity(listActivity);
    }

    /**
     * Needs both a plan in its date window and a plan name without "Trial", like homework and
     * study material.
     */
    public void onlineExams(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        if (preferences.getString("user_plan_name", "Trial Period").contains("Trial")) {
            premiumFeaturesAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), ExamsCategoryList.class);
        startActivity(listActivity);
    }

    /**
     * Gated by both the plan window and the trial check. A stored sender id of exactly 6
     * characters opens the payment screen, and anything else, for example an empty value, opens
     * sender id creation.
     */
    public void onlineSMS(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        if (preferences.getString("user_plan_name", "Trial Period").contains("Trial")) {
            premiumFeaturesAlert();
            return;
        }
        // SMS credits are bought for a sender ID, so one is created first
        boolean hasSenderId = preferences.getString("user_sender_id", "").length() == 6;
        startActivity(new Intent(this, hasSenderId ? com.mivitra.OnlineSMS.SmsPaymentActivity.class : com.mivitra.OnlineSMS.CreateSenderID.class));
    }

    public void performanceManager(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), SelectPerformanceBatch.class);
        startActivity(listActivity);
    }

    /**
     * Used by the trial-restricted features; Yes opens the plan list, and No only closes the
     * dialog.
     */
    public void premiumFeaturesAlert() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Premium Features");
        builder.setMessage("This feature is not accessed in trial period. Please subscribe premium plan.");
        builder.setPositiveButton(getResources().getString(R.string.yes_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent upgrade = new Intent(MainMenu.this, PlansList.class);
                        startActivity(upgrade);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();
    }

    /**
     * Writes the flag back with its current value, or false when it is missing; the commit is
     * synchronous and runs on the calling thread.
     */
    public void setDefault(String preference) {
        SharedPreferences.Editor spe = preferences.edit();
        spe.putBoolean(preference, preferences.getBoolean(preference, false));
        spe.commit();
    }

    public void settingsButton(View v) {
        Intent settings = new Intent(this, Settings.class);
        startActivity(settings);
    }

    public void staffManager(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), StaffMenu.class);
        startActivity(listActivity);
    }

    public void studyMaterial(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        if (preferences.getString("user_plan_name", "Trial Period").contains("Trial")) {
            premiumFeaturesAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), MaterialCategoryList.class);
        startActivity(listActivity);
    }

    /**
     * Shown by every gated entry point when checkSubscrption returns false; Yes opens the plan
     * list, and No leaves the user on the dashboard.
     */
    public void subscriptionAlert() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Subscription Expired");
        builder.setMessage("Please check your account details and upgrade the subscription. Do you want to upgrade now?");
        builder.setPositiveButton(getResources().getString(R.string.yes_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent upgrade = new Intent(MainMenu.this, PlansList.class);
                        startActivity(upgrade);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();
    }

    public void taskManager(View v) {
        if (!checkSubscrption()) {
            subscriptionAlert();
            return;
        }
        Intent listActivity = new Intent(getApplicationContext(), ToDoTasksList.class);
        startActivity(listActivity);
    }

    /**
     * Runs on a worker thread from onResume. It posts the stored email and the local balance, then
     * on success copies the local balance into original_user_sms_balance, so onResume's comparison
     * matches until the balance changes again. A failed request saves nothing.
     */
    public void updateSmsBalance() {
        JSONObject response_json = null;
        String Line = "";
        try {
            MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/users_data.php", "UTF-8", 1200);
            multipart.addFormField("action", "update_balance");
            multipart.addFormField("user_email", preferences.getString("use_mail", ""));
            // The balance is sent as the stored string; the empty-string prefix only forces string
            // concatenation.
            multipart.addFormField("sms_balance", "" + preferences.getString("user_sms_balance", "0"));
            multipart.addFormField("close", "close");
            List<String> response = multipart.finish(); // response from server.

            for (String line : response) {
                Line = line;
                Log.v("rht", "SMS Line : " + line);
            }
            // As in loginCheck, only the last reply line is parsed, and a parse failure leaves
            // response_json null.
            response_json = new JSONObject(Line);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                }

            });
        }
        if (response_json != null) {

            try {
                boolean success = response_json.getBoolean("response");
                String message = response_json.getString("message");
                // A false response leaves the synced balance as it was, and
                // smsBalanceUpdatePending is already false, so this instance does not try again.
                if (success) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("original_user_sms_balance", preferences.getString("user_sms_balance", "0"));
                    editor.commit();
                }
            } catch (Exception e) {

            }
        }
    }

    public void upgradeButton(View v) {
        // Opens the plan list directly, with no date or trial check.
        Intent upgrade = new Intent(getApplicationContext(), PlansList.class);
        startActivity(upgrade);
    }
}
