// Stand-in for the Google Drive Android API (com.google.android.gms.drive.DriveId): the path of a folder or
// file below the drive folder (see Drive); encodeToString/decodeFromString give and take that path.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    private final String path;

    DriveId(String path) {
        this.path = path;
    }

    /** Characters a device folder name cannot hold become '_', and ".." cannot climb out of the drive. */
    public static DriveId decodeFromString(String s) {
        return new DriveId(s.replaceAll("[^A-Za-z0-9._/-]", "_").replace("..", "_"));
    }

    public String encodeToString() {
        return path;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    File toFile() {
        return new File(Drive.root(), path);
    }
}
