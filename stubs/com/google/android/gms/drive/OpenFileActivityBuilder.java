// Stand-in for the Google Drive Android API (com.google.android.gms.drive.OpenFileActivityBuilder): there is
// no Drive picker on the device, so build() throws.
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        throw new UnsupportedOperationException("The Drive stand-in has no picker");
    }
}
