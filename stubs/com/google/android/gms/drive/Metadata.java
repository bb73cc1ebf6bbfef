// Stand-in for the Google Drive Android API (com.google.android.gms.drive.Metadata): what is known of a
// file in the drive folder.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {

    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;
    private final long fileSize;

    Metadata(DriveId driveId, String title, Date modifiedDate, long fileSize) {
        this.driveId = driveId;
        this.title = title;
        this.modifiedDate = modifiedDate;
        this.fileSize = fileSize;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public long getFileSize() {
        return fileSize;
    }
}
