/*
 * Runs an automatic backup to a Drive folder whose encoded id is read from the
 * "backup_folder_drive" preference; with no stored id the constructor does nothing. All the work
 * starts in the constructor. It connects the Drive client, zips the local data, renames the zip to
 * a drive-only file, and asks Drive for new contents. Separately, it queries the folder's existing
 * "TCMS.zip" backups. The upload continues on UploadContentsThread and ends in
 * UploadResultCallback, which reach back through the static notify and getClient helpers, while
 * the query callback prunes old backups.
 */
package com.mivitra.Backup;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.firebase.crash.FirebaseCrash;
import com.mivitra.db.BackupCreator;
import com.mivitra.list_View_Adapter.TcmsBackup;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CloudBackupAutomatic {

    /**
     * Taken from the backup helper after it is started; every Drive call here uses it, and the
     * upload thread gets it through getClient.
     */
    private GoogleApiClient mGoogleApiClient;
    public Context context;
    public Activity activity;
    public File zipFile;

    private SharedPreferences sharedPref;

    /**
     * Read by UploadContentsThread as the file to send; it is empty until the constructor zips,
     * and after the rename it points at the drive copy.
     */
    public String zipPath = "";
    /**
     * Filled only by the folder query callback, with non-empty backups in newest-first order;
     * deleteFiles depends on that order.
     */
    private ArrayList<TcmsBackup> backupsArray = new ArrayList<>();
    private static final String TAG = "tcms_drive_backup";
    private static final String BACKUP_FOLDER_KEY = "backup_folder";
    private String backupFolder;

    private Backup backup;

    public CloudBackupAutomatic(Context contextInstance , Activity activityInstance) {
        this.context = contextInstance;
        this.activity = activityInstance;

        sharedPref = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // An empty default means no folder has been picked, and then the whole constructor is a
        // no-op.
        backupFolder = sharedPref.getString("backup_folder_drive","");

        if(!backupFolder.equals("")){

            try {
                backup = new GoogleDriveBackup();
                backup.init(this.activity);

                // The client is started before any Drive request below is made with it.
                connectClient();

                mGoogleApiClient = backup.getClient();

                //create and prepare zip file...
                BackupCreator creator = new BackupCreator(this.context);
                zipPath = creator.ZipFile();
                // a copy of its own: the server backup MainMenu starts beside it zips to TCMS.zip too
                zipFile = new File(zipPath.replace("TCMS.zip", "TCMS-drive.zip"));
                new File(zipPath).renameTo(zipFile);
                // zipPath is updated so the upload thread opens the renamed file, e.g.
                // .../TCMS.zip becomes .../TCMS-drive.zip. If the path holds no "TCMS.zip",
                // replace changes nothing and the rename targets the same path.
                zipPath = zipFile.getPath();

                ///upload file to drive...
                uploadToDrive(DriveId.decodeFromString(backupFolder));

                //get backups from drive ..
                getBackupsFromDrive(DriveId.decodeFromString(backupFolder).asDriveFolder());

            } catch (Exception e) {
                // any failure silently skips the automatic backup
            }
        }
    }

    /**
     * Builds an intent for the Drive open-file picker that offers only items of the folder MIME
     * type, for a caller to launch with the given client.
     */
    static IntentSender buildIntent(GoogleApiClient client) {
        return Drive.DriveApi.newOpenFileActivityBuilder()
                .setMimeType(new String[]{DriveFolder.MIME_TYPE})
                .build(client);
    }

    /**
     * Lists the folder's non-trashed children titled "TCMS.zip", newest first, records the
     * non-empty ones and then prunes. It is started without waiting for the upload, so this code
     * does not fix whether the file being uploaded now is in the list.
     */
    private void getBackupsFromDrive(DriveFolder folder) {

        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE).build();

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "TCMS.zip"))
                .addFilter(Filters.eq(SearchableField.TRASHED, false))
                .setSortOrder(sortOrder)
                .build();
        folder.queryChildren(mGoogleApiClient, query)
                .setResultCallback(new ResultCallback< DriveApi.MetadataBufferResult >() {

                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        // a failed query has no usable buffer: nothing is listed, nothing deleted
                        if (!result.getStatus().isSuccess()) {
                            return;
                        }
                        MetadataBuffer searchResults = result.getMetadataBuffer();
                        for (int i = 0; i < searchResults.getCount(); i++) {
                            Metadata metadata = searchResults.get(i);
                            final DriveId driveId = metadata.getDriveId();
                            final Date date = metadata.getModifiedDate();
                            long fileSize = metadata.getFileSize();
                            // Zero-size entries are never recorded, so they neither count toward
                            // the kept limit nor get deleted.
                            if(fileSize>0){
                                backupsArray.add(new TcmsBackup(driveId,date,fileSize));
                            }
                        }

                        // Pruning runs only after the whole buffer has been read, because
                        // deleteFiles needs the complete, ordered list.
                        deleteFiles();
                    }
                });
    }

    /**
     * Static bridges like this one let the upload thread and the result callback reach private
     * members from other classes in the package.
     */
    public static void notifySuccess(CloudBackupAutomatic backupInstance) {
        backupInstance.showSuccessDialog();
    }

    private void reportToFirebase(Exception e, String title) {
        FirebaseCrash.log(title);
        FirebaseCrash.report(e);
    }

    /**
     * On failure the local drive zip is removed so it is not left on the device.
     */
    private void showErrorDialog(String message) {
        if(zipFile.exists()){
            zipFile.delete();
        }
    }

    /**
     * Reached only when Drive reports the file as created. It removes the local zip and records
     * MyFunctions.getDate under "backup_google_drive_date".
     */
    private void showSuccessDialog() {
        if(zipFile.exists()){
            zipFile.delete();
        }

        //remember the date of the backup, once the drive holds it ..
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("backup_google_drive_date", MyFunctions.getDate());
        // commit writes synchronously, so the date is stored before this method returns.
        editor.commit();
    }

    private void uploadToDrive(final DriveId folderDriveId){
        // With a null id nothing is uploaded and neither notify method runs, so the local zip
        // stays.
        if (folderDriveId != null) {
            final DriveFolder folder = folderDriveId.asDriveFolder();
            Drive.DriveApi.newDriveContents(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                            if (!result.getStatus().isSuccess()) {
                                String msg = "Failed to create new content.";
                                Log.i(TAG, msg);
                                // A failure here ends the upload before any thread starts, and the
                                // local zip is deleted through showErrorDialog.
                                notifyError(CloudBackupAutomatic.this, msg);
                            } else {
                                final DriveContents contents = result.getDriveContents();

                                //create file from TCMS zip and upload to drive ..
                                UploadContentsThread uploadContentsThread = new UploadContentsThread(CloudBackupAutomatic.this, folder, contents);
                                // The file copy runs on its own thread instead of the thread this
                                // callback is delivered on.
                                uploadContentsThread.start();
                            }
                        }
                    });
        }
    }

    public static void notifyError(CloudBackupAutomatic backupInstance, String message) {
        backupInstance.showErrorDialog(message);
    }

    public static void reportError(CloudBackupAutomatic backupInstance, Exception e, String errorString) {
        backupInstance.reportToFirebase(e, errorString);
    }

    public void connectClient(){
        backup.start();
    }

    public void disconnectClient(){
        backup.stop();
    }

    public void deleteFiles(){

        // keep only the newest backups, the list is sorted by modified date descending
        final int limit = 20;

        int start = 0;
        start += limit;

        // start is 0 + 20 = 20. With 23 listed backups, indices 20, 21 and 22 (the three oldest)
        // are deleted and the newest 20 are kept; with 20 or fewer the loop never runs.
        for(int i = start ;i < backupsArray.size();i++){
            TcmsBackup backup = backupsArray.get(i);
            // Each delete is sent without a result callback, so its outcome is not checked here.
            backup.getDriveId().asDriveFile().delete(mGoogleApiClient);
        }
    }

    /**
     * Used by UploadContentsThread so the file is created with the same client that made the
     * contents.
     */
    public static GoogleApiClient getClient(CloudBackupAutomatic backupInstance) {
        return backupInstance.mGoogleApiClient;
    }

    /**
     * Hands out the live list itself, as a raw ArrayList.
     */
    public static ArrayList getBackupsArray(CloudBackupAutomatic backupInstance) {
        return backupInstance.backupsArray;
    }

}
