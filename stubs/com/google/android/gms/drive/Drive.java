// Stand-in for the Google Drive Android API (com.google.android.gms.drive.Drive): the entry point. The
// "drive" is a folder on the device, <external files dir>/DriveStandIn of the running app; a Drive
// folder is a sub-folder named after its DriveId and a Drive file is a file in it. No GoogleApiClient
// is needed: every call accepts null or an unconnected client.
package com.google.android.gms.drive;

import android.app.ActivityThread;

import java.io.File;

public final class Drive {

    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    /** The folder standing for the drive (uses no Context of the caller, so it works with a null client). */
    static File root() {
        return new File(ActivityThread.currentApplication().getExternalFilesDir(null), "DriveStandIn");
    }
}
