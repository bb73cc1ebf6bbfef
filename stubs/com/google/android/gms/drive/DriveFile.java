// Stand-in for the Google Drive Android API (com.google.android.gms.drive.DriveFile): a file in the drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class DriveFile {

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /** Removes the file; the status fails when there was no such file. */
    public PendingResult<Status> delete(GoogleApiClient client) {
        // Deletes at once and ignores the client, while the Drive API runs the deletion through
        // that connected client.
        boolean deleted;
        synchronized (DriveFolder.class) {
            deleted = driveId.toFile().delete();
        }
        return PendingResults.immediatePendingResult(deleted ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.ERROR));
    }
}
