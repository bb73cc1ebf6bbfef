/*
 * Receives Drive's answer to the file creation started by UploadContentsThread and passes it to
 * the owning CloudBackupAutomatic. A failure is logged and sent to notifyError, and a success goes
 * to notifySuccess. Both paths remove the local zip, and only success stores the backup date.
 */
package com.mivitra.Backup;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;

class UploadResultCallback implements ResultCallback<DriveFolder.DriveFileResult> {

    final UploadContentsThread thread;

    UploadResultCallback(UploadContentsThread uploadContentsThread) {
        this.thread = uploadContentsThread;
    }

    @Override
    public void onResult(@NonNull DriveFolder.DriveFileResult result) {
        if (!result.getStatus().isSuccess()) {
            String message = "Error while trying to create the file";
            Log.d("tcms_drive_backup", message);
            CloudBackupAutomatic.notifyError(thread.owner,message);
            return;
        }
        CloudBackupAutomatic.notifySuccess(thread.owner);
    }
}
