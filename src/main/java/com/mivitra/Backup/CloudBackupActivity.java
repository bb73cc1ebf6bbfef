package com.mivitra.Backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBackupActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public SharedPreferences preferences;
    public ListView listView;
    public boolean responseOk;
    public CloudBackupListViewAdapter adapter;
    private ProgressDialog pDialog;
    public String zipPath = "";
    public String responseJson = "";
    private ArrayList<CloudBackupListModel> backupsArray = new ArrayList<>();

    public static String getSize(long size) {
        String s = "";
        double kb = (double) size / 1000;
        double mb = kb / 1000;
        double gb = mb / 1000;
        double tb = gb / 1000;

        if (size < 1000) {
            s = size + " Bytes";
        } else if (size >= 1000 && size < (1000000)) {
            s = String.format("%.2f", kb) + " KB";
        } else if (size >= (1000000) && size < (1000000000)) {
            s = String.format("%.2f", mb) + " MB";
        } else if (size >= (1000000000) && size < (1000000000000L)) {
            s = String.format("%.2f", gb) + " GB";
        } else if (size >= (1000000000000L)) {
            s = String.format("%.2f", tb) + " TB";
        }
        return s;
    }

    public void LoadCache() {
        String cache = preferences.getString("backup_folder_cache_1", "");
        int count = cache.length();
        if (count > 0) {
            try {
                JSONObject jsonObject = new JSONObject(cache);
                responseOk = jsonObject.getBoolean("response");

                if (responseOk) {

                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    int countData = jsonArray.length();

                    for (int i = 0; i < countData; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String fileName = object.optString("file");
                        String date = object.optString("modification");

                        date = dateTime(date);

                        String size = object.optString("size");
                        String sizeFormat = getSize(Long.parseLong("0" + size));

                        backupsArray.add(new CloudBackupListModel("", fileName, date, sizeFormat));
                        adapter = new CloudBackupListViewAdapter(this, backupsArray);
                        listView.setAdapter(adapter);
                    }


                }
            } catch (Exception e) {
            }
        } else {
            new GetBackupFolder().execute();
        }
    }

    public void RestoreAlert(String fileName, String created, String size) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_backup_restore);
        TextView createdTv = dialog.findViewById(R.id.dialog_backup_restore_created);
        TextView sizeTv = dialog.findViewById(R.id.dialog_backup_restore_size);
        Button restoreButton = dialog.findViewById(R.id.dialog_backup_restore_button_restore);
        Button cancelButton = dialog.findViewById(R.id.dialog_backup_restore_button_cancel);
        Button deleteButton = dialog.findViewById(R.id.dialog_backup_restore_button_delete);
        createdTv.setText(created);
        sizeTv.setText(size);

        String name = preferences.getString("user_code", "0") + "/" + fileName;

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        deleteButton.setVisibility(View.GONE);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new DownloadFileFromURL()
                        .execute("https://api.example/API/BACKUP/" + name);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        TextView itemFileName = view.findViewById(R.id.item_file_name);
        TextView itemFileDate = view.findViewById(R.id.item_file_date);
        TextView itemFileSize = view.findViewById(R.id.item_file_size);
        RestoreAlert(itemFileName.getText().toString(), itemFileDate.getText().toString(), itemFileSize.getText().toString());
    }

    public void backupNow() {

        new AlertDialog.Builder(this)
                .setTitle("Cloud Backup !!")
                .setMessage("Do you really want to backup ?\nThis will override the today's backup file on server")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new BackupNow().execute();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    public String dateTime(String stamp) {
        String converted_date = "";
        try {

            TimeZone tz = Calendar.getInstance().getTimeZone();
            //create the Simpledateformat
            SimpleDateFormat df = new SimpleDateFormat(preferences.getString("date_format", "yyyy-MM-dd") + " HH:mm:ss");
            df.setTimeZone(tz);

            long expTimeStamp = Long.parseLong(stamp);
            Date date = new Date(expTimeStamp * 1000);
            converted_date = df.format(date);
        } catch (Exception e) {

        }
        return converted_date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup);

        //get prefs
        preferences = getSharedPreferences("TuitionClassManagementSystem", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cloud Backup");
        Button backupCloud = findViewById(R.id.activity_backup_drive_button_backup);
        listView = findViewById(R.id.backupListView);
        adapter = new CloudBackupListViewAdapter(this, backupsArray);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        backupCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BackUp Alert
                backupNow();
            }
        });

// Load Data
        LoadCache();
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the list of backups stored on the server
     */
    public class GetBackupFolder extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        private GetBackupFolder() {
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CloudBackupActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {

            JSONObject resultJson = null;
            try {

                MultipartUtility multipartUtility = new MultipartUtility("https://api.example/API/TCMS_NEW/upload_backup.php", "UTF-8", 3000);
                multipartUtility.addFormField("action", "uploaded_files");
                multipartUtility.addFormField("folder", preferences.getString("user_code", "0"));
                multipartUtility.addFormField("close", "close");

                List<String> responeList = multipartUtility.finish();
                for (String line : responeList) {
                    responseJson = line;
                }

                resultJson = new JSONObject(responseJson);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });
            }

            return resultJson;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        public void onPostExecute(JSONObject returnJson) {
            if (returnJson != null) {
                // dismiss the dialog
                pDialog.cancel();

                // updating UI from Background Thread
                try {
                    responseOk = returnJson.getBoolean("response");

                    if (responseOk) {
                        // Shared prefs
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("backup_folder_cache_1", responseJson);
                        editor.commit();

                        JSONArray jsonArray = returnJson.optJSONArray("data");

                        int countData = jsonArray.length();

                        getBackupsArray().clear();
                        for (int i = 0; i < countData; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String fileName = object.optString("file");
                            String date = object.optString("modification");
                            date = dateTime(date);
                            String size = object.optString("size");
                            String sizeFormat = getSize(Long.parseLong("0" + size));

                            getBackupsArray().add(new CloudBackupListModel("", fileName, date, sizeFormat));
                            adapter = new CloudBackupListViewAdapter(CloudBackupActivity.this, getBackupsArray());
                            listView.setAdapter(adapter);
                        }

                    }
                } catch (Exception e) {

                }
            }
        }

    }

    public class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            setProgressDialog(new ProgressDialog(CloudBackupActivity.this));
            getProgressDialog().setMessage("Downloading Backup..");
            getProgressDialog().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            getProgressDialog().setCancelable(false);
            getProgressDialog().show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                Environment.getExternalStorageDirectory().toString();
                System.out.println("Downloading");
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                // Output stream to write file
                zipPath = GetPath.MainDir(getApplicationContext()) + "/";

                zipPath = zipPath + "TCMS.zip";

                OutputStream output = new FileOutputStream(zipPath);

                byte data[] = new byte[1024];

                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // a cut-off download is no backup: its part goes, so onPostExecute restores nothing
                new File(zipPath).delete();
                // a toast can only be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast msg = Toast.makeText(
                                CloudBackupActivity.this,
                                "Internet Connection Not Available",
                                Toast.LENGTH_LONG);
                        msg.setGravity(Gravity.CENTER, 0, 200);
                        msg.show();
                    }
                });
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.d("ANDRO_ASYNC", progress[0]);

            getProgressDialog().setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        public void onPostExecute(String file_url) {
            System.out.println("Downloaded");
            File filelocation = new File(zipPath);
            if (filelocation.exists()) {
                File SourceLocation = new File(zipPath);
                if (SourceLocation.exists()) {

                    BackupCreator backupCreator = new BackupCreator(CloudBackupActivity.this);
                    try {
                        backupCreator.unzip(new File(zipPath));
                        backupCreator.restoreBackup();

                        // Delete zip file
                        new File(zipPath).delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast msg = Toast.makeText(
                                CloudBackupActivity.this,
                                "Error Please Contact to TCMS Team",
                                Toast.LENGTH_LONG);

                        msg.setGravity(Gravity.CENTER, 0, 200);
                        msg.show();
                    }
                }
            }

            // dismiss the dialog after the file was downloaded
            getProgressDialog().dismiss();
        }

    }

    private ArrayList<CloudBackupListModel> getBackupsArray() {
        return backupsArray;
    }

    public class BackupNow extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        private BackupNow() {
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CloudBackupActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Zips the backup and uploads it to the server
         */
        @Override
        public JSONObject doInBackground(String... args) {


            JSONObject resultJson = null;
            try {
                File file = new File
                        (new BackupCreator(getApplicationContext()).ZipFile());
                Log.v("UPLOAD", "START : ");
                MultipartUtility multipartUtility = new MultipartUtility("https://api.example/API/TCMS_NEW/upload_backup.php", "UTF-8", 100000);

                multipartUtility.addFormField("action", "upload_backup");
                multipartUtility.addFormField("folder", preferences.getString("user_code", "0"));

                multipartUtility.addFilePart("uploaded_file", file);

                multipartUtility.addFormField("close", "close");

                List<String> responeList = multipartUtility.finish();


                for (String line : responeList) {
                    Log.v("UPLOAD", "Line : " + line);

                    responseJson = line;
                }

                resultJson = new JSONObject(responseJson);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                });
            }

            return resultJson;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        public void onPostExecute(JSONObject returnJson) {
            if (returnJson != null) {
                // dismiss the dialog
                pDialog.cancel();

                // updating UI from Background Thread
                try {
                    responseOk = returnJson.getBoolean("response");

                    if (responseOk) {
                        // Shared prefs
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("backup_folder_cache_1", responseJson);
                        editor.commit();

                        JSONArray jsonArray = returnJson.optJSONArray("data");

                        int countData = jsonArray.length();

                        getBackupsArray().clear();
                        for (int i = 0; i < countData; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String fileName = object.optString("file");
                            String date = object.optString("modification");
                            date = dateTime(date);
                            String size = object.optString("size");
                            String sizeFormat = getSize(Long.parseLong("0" + size));

                            getBackupsArray().add(new CloudBackupListModel("", fileName, date, sizeFormat));
                            adapter = new CloudBackupListViewAdapter(CloudBackupActivity.this, getBackupsArray());
                            listView.setAdapter(adapter);
                        }
                        Toast.makeText(getApplicationContext(), "Backup Successfully", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {

                }
            }
        }

    }

    private ProgressDialog getProgressDialog() {
        return pDialog;
    }

    private ProgressDialog setProgressDialog(ProgressDialog pDialog) {
        this.pDialog = pDialog;
        return pDialog;
    }
}
