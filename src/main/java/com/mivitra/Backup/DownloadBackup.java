/*
 * Downloads a backup zip from the given URL with the system DownloadManager, saving it as TCMS.zip
 * in the app's main folder. When that download finishes, it unzips the file and restores it
 * through BackupCreator. enqueueDownload is the entry point: it clears any old file, registers a
 * receiver, queues the request and keeps its id in downloadId. If mobile or wifi data is
 * connected, it then shows a toast and a progress dialog. The receiver matches the completion
 * broadcast against downloadId, checks the status, restores and cancels the dialog.
 */
package com.mivitra.Backup;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.mivitra.db.BackupCreator;
import com.mivitra.util.GetPath;

import java.io.File;
import java.io.IOException;

public class DownloadBackup {

    private String url;
    private Context context;
    private ProgressDialog pDialog;
    /**
     * -1 means nothing has been queued yet; the receiver never acts on an id of -1.
     */
    private long downloadId = -1;

    private static final String FILE_NAME = "TCMS.apk";
    private static final String FILE_BASE_PATH = "file://";
    private static final String MIME_TYPE = "application/vnd.android.package-archive";
    private static final String PROVIDER_PATH = ".provider";
    private static final String APP_INSTALL_PATH = "\"application/vnd.android.package-archive\"";

    public DownloadBackup(Context context, String url) {

        this.context = context;
        this.url = url;

    }

    //checks whether a mobile or wifi data connection is available...
    private boolean isDataAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either network being connected is enough; both are checked, so wifi can set true when
        // mobile is off.
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }

        //WIFI
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(networkInfoWifi != null && networkInfoWifi.isConnected()){
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * True only when the manager has a row for this id whose status column reads
     * STATUS_SUCCESSFUL. A missing manager, cursor, row or column all give false.
     */
    private boolean isDownloadSuccessful(Context ctxt, long id) {
        DownloadManager manager = (DownloadManager) ctxt.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            return statusIndex >= 0 && cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            // Closed in finally, so every return path, including the early false, releases the
            // cursor.
            cursor.close();
        }
    }

    /**
     * Sets up the receiver that finishes the job. It is registered before the download is queued,
     * so a completion cannot arrive with no receiver in place.
     */
    private void showInstallOption(final String filePath, Uri destinationUri) {
        // set BroadcastReceiver to restore the backup when the zip is downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {

                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The broadcast fires for every finished download, so any other id is ignored and
                // the receiver stays registered for this one.
                if (completedId == -1 || completedId != downloadId) {
                    return;
                }
                // this download is done: the receiver goes, so it neither piles up nor holds the context
                context.unregisterReceiver(this);

                // A failed or cancelled download, or a missing file, skips the restore but still
                // reaches the dialog cancel below.
                if(isDownloadSuccessful(ctxt, completedId) && new File(filePath).exists()){
                    try {
                        BackupCreator creator = new BackupCreator(ctxt);

                        File backupZip = new File(filePath);

                        creator.unzip(backupZip);

                        // The zip is deleted only after both steps succeed. If either throws an
                        // IOException, the downloaded zip stays on disk and only a toast is shown.
                        creator.restoreBackup();

                        File zipFile = new File(filePath);
                        zipFile.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(context, "Error Please Contact to TCMS Team", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 200);
                        toast.show();
                    }
                }
                // pDialog is null when no data connection was seen at enqueue time, hence the
                // check.
                ProgressDialog dialog = getProgressDialog(DownloadBackup.this);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        };

        // register receiver for when the backup download is complete
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime needs an export flag. Exported lets it
            // get the broadcast sent from the download manager's process.
            context.registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    public void enqueueDownload() {
        String destination = GetPath.MainDir(context) + "/";
        String fileName = "TCMS.zip";
        destination += fileName;
        final Uri uri = Uri.parse(FILE_BASE_PATH + destination);

        File file = new File(destination);
        // An old TCMS.zip is removed first, so the file found after completion is the new download
        // rather than an earlier one.
        if (file.exists())
            file.delete();

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(this.url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setMimeType(MIME_TYPE);
        request.setTitle("TCMS Backup is downloading");
        request.setDescription("Downloading...");
        //set destination
        request.setDestinationUri(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // restore the backup once downloaded
        showInstallOption(destination,uri);
        // downloadId is assigned right after registration; the receiver compares every broadcast
        // against it.
        downloadId = downloadManager.enqueue(request);
        //for checking internet connection...
        if(isDataAvailable()){
            // Toast
            Toast toast = Toast.makeText(context, "Downloading Started On Notification Bar...", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();

            // The dialog is created only here. Without data the download stays queued but no
            // dialog appears, only the toast below.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.show();

        }else{
            // Toast
            Toast toast = Toast.makeText(context, "Internet Connection Not Available", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();
        }
    }

    /**
     * Lets the anonymous receiver read pDialog through the outer instance.
     */
    public static ProgressDialog getProgressDialog(DownloadBackup backupInstance) {
        return backupInstance.pDialog;
    }
}
