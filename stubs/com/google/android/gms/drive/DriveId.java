// Stand-in for the Google Drive Android API (com.google.android.gms.drive.DriveId): the path of a folder or
// file below the drive folder (see Drive); encodeToString/decodeFromString give and take that path. It is
// Parcelable, as the picker's result extra.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DriveId implements Parcelable {

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    private final String path;

    DriveId(String path) {
        this.path = path;
    }

    /** Characters a device folder name cannot hold become '_', and ".." cannot climb out of the drive. */
    public static DriveId decodeFromString(String s) {
        // Never throws and turns any string into a path, e.g. "a b/../c" gives "a_b/_/c", while
        // the Drive API rejects a string that encodeToString did not make.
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
    }

    File toFile() {
        return new File(Drive.root(), path);
    }
}
