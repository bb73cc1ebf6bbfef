/*
 * Backup implementation whose lifecycle calls have no effect: init, start and stop return at once,
 * so callers can still run the usual sequence, and getClient always yields null, which every
 * caller has to accept.
 */
package com.mivitra.Backup;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The Google Drive client of the automatic backup. The Drive stand-in (stubs/com/google/android/gms/drive)
 * keeps the drive on the device and needs no client, and it has no Drive.API to build one with, so
 * there is nothing to connect: start and stop do nothing and getClient() returns null.
 */
public class GoogleDriveBackup implements Backup {

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public GoogleApiClient getClient() {
        return null;
    }
}
