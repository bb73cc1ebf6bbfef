// Stand-in for the Google Drive Android API (com.google.android.gms.drive.OpenFileActivityBuilder): build()
// gives the IntentSender of the stand-in picker, OpenFileActivity, which answers with the picked folder's
// DriveId in EXTRA_RESPONSE_DRIVE_ID. It offers folders whatever the mime types.
package com.google.android.gms.drive;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {

    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        return this;
    }

    /**
     * The client is ignored and the Intent carries no options, so every build opens the same
     * listing.
     */
    public IntentSender build(GoogleApiClient client) {
        Context app = ActivityThread.currentApplication();
        return PendingIntent.getActivity(app, 0, new Intent(app, OpenFileActivity.class), PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
