/*
 * Pairs a Drive file's DriveId with its modification date and file size. All three are set once in
 * the constructor and only read back afterwards, so an instance describes the file as it was when
 * it was listed.
 */
package com.mivitra.list_View_Adapter;

import com.google.android.gms.drive.DriveId;

import java.util.Date;

/**
 * A backup file found on Google Drive, kept so that old backups can be deleted.
 */
public class TcmsBackup {

    private DriveId driveId;
    private Date modifiedDate;
    private long fileSize;

    public TcmsBackup(DriveId driveId, Date modifiedDate, long fileSize) {
        this.driveId = driveId;
        this.modifiedDate = modifiedDate;
        this.fileSize = fileSize;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public long getFileSize() {
        return fileSize;
    }
}
