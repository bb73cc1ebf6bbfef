/*
 * Starts a WebServer on PORT with the application context when the screen opens and the
 * subscription check passes, and shows the device's Wi-Fi address for it. The server field doubles
 * as the running state: non-null means started, and showState derives the label and button text
 * from it. The button toggles the server, and onDestroy stops any running server when the screen
 * goes away.
 */
package com.mivitra.talenteducation;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.WebView.WebServer;

import java.io.IOException;

/**
 * Runs the web server (WebServer: the page in the app's assets and its JSON routes) while this
 * screen is open, and shows the address to open in a browser on the same Wi-Fi. The button stops
 * and restarts it.
 */
public class WebServerActivity extends BaseActivity {

    public static final int PORT = 8080;
    public WebServer server;
    public TextView addressText;
    public Button serverButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_server);
        setTitle("Web Server");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        addressText = findViewById(R.id.addressTextView);
        serverButton = findViewById(R.id.serverButton);
        ((TextView) findViewById(R.id.loginTextView)).setText("User : " + preferences.getString("use_mail", "")
                + "\nPassword : the web password from Settings (default 1234)");
        if (checkSubscription()) {
            startServer();
        } else {
            showState();
        }
    }

    public void startServer() {
        try {
            // The constructor can throw IOException. A failed start leaves server null, so
            // showState reports the server as stopped and the toast gives the reason.
            server = new WebServer(PORT, getApplicationContext());
        } catch (IOException e) {
            server = null;
            Toast.makeText(this, "Server not started: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        showState();
    }

    public void showState() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // formatIpAddress turns WifiInfo's int into dotted form. With no Wi-Fi connection the int
        // is 0, so the address reads 0.0.0.0.
        String ip = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
        addressText.setText(server != null ? "Open http://" + ip + ":" + PORT + " in a browser on the same Wi-Fi" : "Server stopped");
        serverButton.setText(server != null ? "Stop Server" : "Start Server");
    }

    public void serverButton(View v) {
        if (server != null) {
            server.stop();
            server = null;
            showState();
        } else if (checkSubscription()) {
            startServer();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the server before teardown so its port is released and a later visit can bind it
        // again.
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
