/*
 * Shows the app name, "Version <name> (<code>)" taken from BuildConfig, and a one-line summary in
 * the shared info layout; it has no other behaviour.
 */
package com.mivitra.talenteducation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's name and version (drawer "About").
 */
public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("About");
        ((TextView) findViewById(R.id.infoTextView)).setText(getString(R.string.app_name)
                + "\nVersion " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"
                + "\n\nRuns a coaching class: students, batches, fees, attendance, exams, homework, staff, enquiries, reports and backups.");
    }
}
