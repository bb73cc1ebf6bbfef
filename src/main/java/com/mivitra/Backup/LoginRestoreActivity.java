/*
 * Lists the user's cloud backups, downloads the one the user taps, unpacks and restores it, and
 * then opens the main menu with the account session flag set. onCreate starts GetBackupFolder,
 * which posts a form request and fills backupsArray from the JSON reply. A tap opens RestoreAlert,
 * which stores the download URL in url and runs DownloadFileFromURL to fetch, unzip and restore.
 * enqueueDownload offers a second path through the system DownloadManager, with a receiver from
 * showInstallOption doing the restore when the download completes. Both download paths share
 * pDialog, url and the fixed TCMS.zip target file.
 */
package com.mivitra.Backup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.BackupCreator;
import com.mivitra.list_View_Adapter.CloudBackupListModel;
import com.mivitra.list_View_Adapter.CloudBackupListViewAdapter;
import com.mivitra.talenteducation.MainMenu;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRestoreActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String APP_INSTALL_PATH = "\"application/vnd.android.package-archive\"";
    private static final String FILE_BASE_PATH = "file://";
    private static final String FILE_NAME = "TCMS.apk";
    /**
     * Set as the MIME type of the DownloadManager request in enqueueDownload.
     */
    private static final String MIME_TYPE = "application/vnd.android.package-archive";
    private static final String PROVIDER_PATH = ".provider";
    /**
     * Created in enqueueDownload; the completion receiver uses it to look up the download's
     * status.
     */
    public DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the receiver filters its query by this id, so it must be the id of
     * the download whose completion is awaited.
     */
    public long downloadId;
    public SharedPreferences preferences;
    public ListView backupListView;
    public TextView errorText;
    public CloudBackupListViewAdapter adapter;
    /**
     * Written on the background thread by GetBackupFolder and read again in its onPostExecute,
     * where it is cached in preferences.
     */
    public String responseBody = "";
    public boolean responseSuccess;
    /**
     * Path of the zip written by DownloadFileFromURL; onPostExecute restores only if a file exists
     * at this path.
     */
    public String downloadPath = "";
    /**
     * Bound to the list adapter in onCreate; cleared and refilled in place by GetBackupFolder, so
     * the adapter and this list hold the same entries.
     */
    private ArrayList<CloudBackupListModel> backupsArray = new ArrayList<CloudBackupListModel>();
    /**
     * Shared progress dialog for the download paths, reached through getProgressDialog and
     * setProgressDialog; GetBackupFolder has its own separate dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Download address; RestoreAlert sets it, and enqueueDownload reads it, so it must be set
     * before either download path starts.
     */
    private String url;

    public static String getUrl(LoginRestoreActivity instance) {
        return instance.url;
    }

    /**
     * Returns the value it stores, so a caller can set and then read the URL in one flow.
     */
    public static String setUrl(LoginRestoreActivity instance, String url) {
        instance.url = url;
        return url;
    }

    public static ProgressDialog getProgressDialog(LoginRestoreActivity instance) {
        return instance.pDialog;
    }

    /**
     * Scales a byte count by powers of 1000 and formats two decimals, e.g. 999 gives "999 Bytes",
     * 1536 gives 1.536 and so "1.54 KB", 2500000 gives "2.50 MB"; the decimal separator follows
     * the default locale.
     */
    public static String getSize(long size) {

        double d = (double) size / 1000;
        double d1 = d / 1000;
        double d2 = d1 / 1000;

        String Size_text = "";

        if (size < 1000) {

            Size_text = size + " Bytes";

        } else if (size >= 1000 && size < 1000000) {

            String doubleFormat = String.format("%.2f", d);
            Size_text = doubleFormat + " KB";

        } else if (size >= 1000000 && size < 1000000000) {

            String doubleFormat = String.format("%.2f", d1);
            Size_text = doubleFormat + " MB";

        } else if (size >= 1000000000 && size < 1000000000000L) {

            String doubleFormat = String.format("%.2f", d2);
            Size_text = doubleFormat + " GB";

        } else if (size >= 1000000000000L) {

            String doubleFormat = String.format("%.2f", d2 / 1000);
            Size_text = doubleFormat + " TB";

        }

        return Size_text;
    }

    public static ProgressDialog setProgressDialog(LoginRestoreActivity instance, ProgressDialog pDialog) {
        instance.pDialog = pDialog;
        return pDialog;
    }

    public static ArrayList getBackupsArray(LoginRestoreActivity instance) {
        return instance.backupsArray;
    }

    /**
     * Counts only mobile or Wi-Fi networks that are connected; any other transport makes this
     * return false.
     */
    private boolean isDataAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mMobile != null && mMobile.isConnected()) || (mWifi != null && mWifi.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers a one-shot receiver for download completion that restores the downloaded zip; it
     * must be registered before the download is enqueued so the completion broadcast is not
     * missed.
     */
    @SuppressLint("Range")
    private void showInstallOption(final String filePath, final Uri destination) {
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // one download, one answer: registered again by the next enqueueDownload
                unregisterReceiver(this);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                c.moveToFirst();
                c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The receiver hears every completion broadcast, so the outcome is taken from the
                // query by downloadId rather than from the intent.
                if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    // With a successful status but no file, the restore is skipped and the user
                    // still goes on to the main menu.
                    if (new File(filePath).exists()) {
                        try {
                            BackupCreator backupCreator = new BackupCreator(ctxt);
                            // Unpacking must come before restoreBackup, and the zip is deleted
                            // only after both succeed.
                            backupCreator.unzip(new File(filePath));
                            backupCreator.restoreBackup();
                            new File(filePath).delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // nothing was restored: stay here, as the direct download does
                            getProgressDialog(LoginRestoreActivity.this).cancel();
                            Toast.makeText(getApplicationContext(), "Error...Please Contact to TCMS Team", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    getProgressDialog(LoginRestoreActivity.this).cancel();
                    // Setting my_account_session marks the restore step as done before leaving;
                    // the same flag is written on every path that moves on to the main menu.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("my_account_session", true);
                    editor.commit();

                    Intent refresh = new Intent(LoginRestoreActivity.this, MainMenu.class);
                    // CLEAR_TOP with NEW_TASK starts the main menu fresh, and finish removes this
                    // screen so Back does not return to it.
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(refresh);
                    finish();
                } else {
                    getProgressDialog(LoginRestoreActivity.this).cancel();
                    Toast.makeText(getApplicationContext(), "Downloading Failed", Toast.LENGTH_SHORT).show();
                }

            }
        };
        //register receiver for when the backup download is complete
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
        else
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Each call starts a fresh task, because an AsyncTask instance can run only once.
     */
    public void LoadCache() {
        new GetBackupFolder().execute();
    }

    /**
     * Shows the chosen backup's date and size in a dialog; Restore builds the download URL from
     * the user's code and the file name.
     */
    public void RestoreAlert(String backup_name, String backup_date, String backup_size) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_login_backup_restore);

        final TextView backup_created = (TextView) dialog.findViewById(R.id.dialog_backup_restore_created);
        final TextView backup_size_text = (TextView) dialog.findViewById(R.id.dialog_backup_restore_size);

        final Button restore_button = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_restore);
        final Button cancel_button = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_cancel);

        backup_created.setText(backup_date);
        backup_size_text.setText(backup_size);

        // For example, user_code "42" and file "a.zip" give "42/a.zip"; with no stored code the
        // folder is "0", the same default GetBackupFolder sends.
        final String backupPath = preferences.getString("user_code", "0") + "/" + backup_name;

        restore_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The URL is stored first because enqueueDownload also reads the url field; here
                // it is read straight back for the task.
                setUrl(LoginRestoreActivity.this, "https://api.example/API/BACKUP/" + backupPath);
                new DownloadFileFromURL().execute(getUrl(LoginRestoreActivity.this));
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Despite the confirmation wording, Yes skips the restore entirely: the session flag is set
     * and the main menu opens; No only closes the dialog.
     */
    public void backupNow() {

        new AlertDialog.Builder(this)
                .setTitle("Restore Alert !!")
                .setMessage("Do you really want to proceed without restore previous backup ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("my_account_session", true);
                        editor.commit();

                        Intent refresh = new Intent(LoginRestoreActivity.this, MainMenu.class);
                        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(refresh);
                        finish();
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Treats t as seconds since the epoch and formats it in the device time zone using the stored
     * date format plus the time. A text that fails to parse gives an empty string.
     */
    public String dateTime(String t) {

        String date = "";
        try {

            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            SimpleDateFormat sdf = new SimpleDateFormat(preferences.getString("date_format", "yyyy-MM-dd") + " HH:mm:ss");
            sdf.setTimeZone(timeZone); // give a timezone reference for formatting

            long time = 0;

            time = Long.parseLong(t);

            // Seconds become the milliseconds that Date expects, e.g. 60 becomes 60000.
            Date d = new Date(time * 1000);

            date = sdf.format(d);

        } catch (Exception e) {
        }

        return date;
    }

    /**
     * Downloads the backup at url through DownloadManager into the app's main directory as
     * TCMS.zip, and leaves the restore to the receiver from showInstallOption.
     */
    public void enqueueDownload() {
        String destination = GetPath.MainDir(this.getApplicationContext()) + "/";
        destination += "TCMS.zip";
        final String filePath = FILE_BASE_PATH + destination;

        final Uri uri = Uri.parse(filePath);

        // An earlier TCMS.zip is removed so the receiver's existence check can only find this
        // download's file.
        File appBackupFile = new File(destination);
        if (appBackupFile.exists())
            appBackupFile.delete();

        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setMimeType(MIME_TYPE);
        request.setTitle("TCMS Backup is downloading");
        request.setDescription("Downloading...");

        request.setDestinationUri(uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // Registered before enqueue so a fast completion is still caught.
        showInstallOption(destination, uri);

        //Enqueue download and keep its id
        downloadId = downloadManager.enqueue(request);

        // The download is enqueued either way; the blocking progress dialog appears only when a
        // network is connected, and the receiver cancels it later.
        if (isDataAvailable()) {
            Toast toast = Toast.makeText(this, "Downloading Started On Notification Bar...", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        } else {
            Toast toast = Toast.makeText(this, "Internet Connection Not Available", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_restore);

        // Preferences must be loaded before LoadCache, since the listing request reads user_code
        // from them.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cloud Restore");

        backupListView = (ListView) findViewById(R.id.backupListView);
        errorText = (TextView) findViewById(R.id.textView95);
        adapter = new CloudBackupListViewAdapter(LoginRestoreActivity.this, backupsArray);
        backupListView.setAdapter(adapter);
        backupListView.setOnItemClickListener(this);

        LoadCache();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_restore_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // The name, date and size are read from the tapped row's views, so RestoreAlert gets the
        // date and size already formatted by the listing.
        TextView backup_name = (TextView) arg1.findViewById(R.id.item_file_name);
        TextView backup_date = (TextView) arg1.findViewById(R.id.item_file_date);
        TextView backup_size = (TextView) arg1.findViewById(R.id.item_file_size);

        RestoreAlert(backup_name.getText().toString(), backup_date.getText().toString(), backup_size.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // The skip option goes through the backupNow confirmation rather than leaving at once.
        if (item.getItemId() == R.id.skip_restore) {
            backupNow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the list of backups stored for the user's folder and fills backupsArray; an empty
     * result sends the user straight to the main menu.
     */
    public class GetBackupFolder extends AsyncTask<String, String, JSONObject> {

        /**
         * Shadows the outer pDialog; this one covers only the listing request.
         */
        private ProgressDialog pDialog;

        private GetBackupFolder() {
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            pDialog = new ProgressDialog(LoginRestoreActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {

            String url = "https://api.example/API/TCMS_NEW/upload_backup.php";
            String charset = "UTF-8";

            MultipartUtility multipart = null;
            JSONObject json = null;
            try {

                // The timeout is passed to MultipartUtility as it is; its unit is set there.
                int timeoutconnection = 3000;
                multipart = new MultipartUtility(url, charset, timeoutconnection);

                multipart.addFormField("action", "uploaded_files");
                multipart.addFormField("folder", preferences.getString("user_code", "0"));
                multipart.addFormField("close", "close");

                // Only the last line of the reply is kept, and that line alone is parsed as JSON.
                for (String line : multipart.finish()) {

                    responseBody = line;
                }

                json = new JSONObject(responseBody);

            } catch (Exception e) {

                // On any failure the dialog is closed and a toast shown on the UI thread; json
                // stays null, so onPostExecute does nothing more.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.connection_error_message),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            return json;
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // With a null result the dialog was already dismissed in doInBackground, so only a
            // parsed reply is handled here.
            if (json != null) {
                pDialog.cancel();
                try {
                    responseSuccess = json.getBoolean("response");
                    if (responseSuccess) {

                        SharedPreferences.Editor editor = preferences.edit();
                        // Stores the raw listing reply in preferences under backup_folder_cache_1.
                        editor.putString("backup_folder_cache_1", responseBody);
                        editor.commit();

                        // Each entry is expected to carry file, modification in epoch seconds, and
                        // size in bytes. An exception anywhere in this block is swallowed, which
                        // keeps whatever entries were already added.
                        JSONArray jsons = json.optJSONArray("data");
                        int totalBackups = jsons.length();

                        getBackupsArray(LoginRestoreActivity.this).clear();

                        for (int i = 0; i < totalBackups; i++) {

                            JSONObject jo = jsons.getJSONObject(i);

                            String backup_name = jo.optString("file");
                            String backup_date = jo.optString("modification");
                            backup_date = dateTime(backup_date);
                            // The leading "0" makes an empty or missing size parse as 0; for
                            // example "512" becomes "0512", which is 512.
                            String backup_size = getSize(Long.parseLong("0" + jo.optString("size")));

                            getBackupsArray(LoginRestoreActivity.this).add(new CloudBackupListModel("", backup_name, backup_date, backup_size));

                            // A new adapter over the same list is bound after every added entry,
                            // so the view shows the current contents.
                            adapter = new CloudBackupListViewAdapter(LoginRestoreActivity.this, getBackupsArray(LoginRestoreActivity.this));
                            backupListView.setAdapter(adapter);
                        }
                    }

                } catch (Exception e) {
                }

                // No backups, after a failed response, an empty data array or an error before any
                // entry was added, means nothing to restore, so the user moves on as if restore
                // was skipped.
                if (getBackupsArray(LoginRestoreActivity.this).size() == 0) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("my_account_session", true);
                    editor.commit();

                    Intent refresh = new Intent(LoginRestoreActivity.this, MainMenu.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(refresh);
                    finish();
                }
            }
        }
    }

    /**
     * Streams the backup from the given URL into TCMS.zip with progress, then unzips and restores
     * it on the UI thread.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... f_url) {
            int count;

            try {
                String root = Environment.getExternalStorageDirectory().toString();
                System.out.println("Downloading");
                // One connection is opened only to read the content length; the bytes come from a
                // second stream opened on the same URL.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                downloadPath = GetPath.MainDir(getApplicationContext()) + "/";
                downloadPath += "TCMS.zip";
                OutputStream output = new FileOutputStream(downloadPath);
                byte data[] = new byte[1024];
                long total = 0;
                // Progress is the percentage of bytes read so far, e.g. 512000 of 1024000 bytes
                // gives 50.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return null;
            } catch (Exception e) {
                // a cut-off download is no backup: its part goes, so onPostExecute restores nothing
                new File(downloadPath).delete();
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(LoginRestoreActivity.this, "Internet Connection Not Available", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 200);
                        toast.show();
                    }
                });
            }
            // The result is always null; onPostExecute decides by whether the file exists.
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // The percent string is turned back into an int for the horizontal dialog.
            getProgressDialog(LoginRestoreActivity.this).setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String file_url) {

            System.out.println("Downloaded");

            // A missing file, because the download failed and the partial file was deleted, skips
            // the restore and only closes the dialog.
            if (new File(downloadPath).exists()) {
                try {
                    BackupCreator backupCreator = new BackupCreator(LoginRestoreActivity.this);
                    backupCreator.unzip(new File(downloadPath));
                    backupCreator.restoreBackup();
                    // The zip is deleted only after unzip and restore both succeed.
                    new File(downloadPath).delete();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("my_account_session", true);
                    editor.commit();

                    Intent refresh = new Intent(LoginRestoreActivity.this, MainMenu.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(refresh);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("RESTORE_LOG", e.toString());
                    errorText.setText(e.toString());
                    Toast toast = Toast.makeText(LoginRestoreActivity.this, "Error...Please Contact to TCMS Team", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 200);
                    toast.show();
                }
            }

            // Runs on every outcome, so the blocking dialog never stays open.
            getProgressDialog(LoginRestoreActivity.this).dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            // A new horizontal dialog goes into the shared outer field so onProgressUpdate and
            // onPostExecute can reach it through getProgressDialog.
            setProgressDialog(LoginRestoreActivity.this, new ProgressDialog(LoginRestoreActivity.this));
            getProgressDialog(LoginRestoreActivity.this).setMessage("Downloading Backup..");
            getProgressDialog(LoginRestoreActivity.this).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            getProgressDialog(LoginRestoreActivity.this).setCancelable(false);
            getProgressDialog(LoginRestoreActivity.this).show();
        }
    }
}
