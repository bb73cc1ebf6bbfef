/*
 * Contract for a cloud backup client: call init with the activity first, then start connects and
 * stop disconnects, and getClient supplies the API client.
 */
package com.mivitra.Backup;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A cloud backup client as CloudBackupAutomatic drives it: init, then start (connect) and stop
 * (disconnect); getClient is the client the Drive calls take.
 */
public interface Backup {
    void init(Activity activity);

    void start();

    void stop();

    GoogleApiClient getClient();
}
