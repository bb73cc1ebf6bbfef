/*
 * Copies the local drive zip named by owner.zipPath into new Drive contents on a background
 * thread. It then asks Drive to create a file titled "TCMS.zip" with type application/zip in the
 * chosen folder, and UploadResultCallback handles the outcome. A missing file or a read/write
 * error is reported through the owner's static helpers and ends the run before any file is
 * created.
 */
package com.mivitra.Backup;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

class UploadContentsThread extends Thread {

    private final DriveContents contents;
    final CloudBackupAutomatic owner;
    final DriveFolder folder;

    UploadContentsThread(CloudBackupAutomatic owner, DriveFolder folder, DriveContents contents) {
        this.owner = owner;
        this.folder = folder;
        this.contents = contents;
    }

    @Override
    public void run() {
        OutputStream outputStream = contents.getOutputStream();

        FileInputStream fis = null;
        try {
            // If the file is missing, fis stays null, so the finally block below skips the copy
            // and the return then ends the run.
            fis = new FileInputStream(new File(owner.zipPath));
        } catch (FileNotFoundException e) {
            CloudBackupAutomatic.reportError(owner,e, "Error uploading backup from drive, file not found");
            CloudBackupAutomatic.notifyError(owner, "Error uploading backup from drive, file not found");
            e.printStackTrace();
            // no zip, no file on the drive
            return;
        } finally {
            // The copy lives in this finally block, which runs whether the open succeeded or
            // failed; it acts only when fis was opened.
            byte[] buf = new byte[1024];
            int c;
            if (fis != null) {

                try {
                    // read returns -1 at the end of the file, which ends the loop. Each chunk of
                    // up to 1024 bytes is written as it is read, so a 2500-byte zip goes as 1024,
                    // 1024 and 452.
                    while ((c = fis.read(buf)) > 0) {
                        outputStream.write(buf, 0, c);
                    }
                } catch (IOException e) {
                    CloudBackupAutomatic.notifyError(owner, e.toString());
                    e.printStackTrace();
                    // part of a zip is no backup: nothing is created on the drive
                    return;
                } finally {
                    try {
                        // Closed whether the copy finished or failed.
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle("TCMS.zip")
                .setMimeType("application/zip")
                .build();

        // Reached only after a full copy, using the owner's client so the same connection serves
        // the upload.
        folder.createFile(CloudBackupAutomatic.getClient(owner), changeSet, contents)
                .setResultCallback(new UploadResultCallback(this));
    }


}
