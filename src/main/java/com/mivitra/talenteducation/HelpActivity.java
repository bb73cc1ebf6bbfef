/*
 * Shows fixed getting-started steps in the shared info layout and makes its button visible as a
 * support contact. The button opens a WhatsApp chat link. It is limited to the package saved under
 * "whatsapp" in the app preferences, defaulting to com.whatsapp.
 */
package com.mivitra.talenteducation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * How to start, and a WhatsApp chat with support (drawer "Help").
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("Help");
        ((TextView) findViewById(R.id.infoTextView)).setText("1. Add your batches in the batch manager.\n"
                + "2. Admit students into the batches.\n"
                + "3. Take attendance, collect fees and enter exam marks from the dashboard.\n"
                + "4. Back up your data from Backup.\n\nStill stuck? Write to support.");
        Button button = findViewById(R.id.infoButton);
        button.setText("Contact support on WhatsApp");
        // Only this screen makes the shared layout's button visible and gives it a handler.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+915550100000"));
                // Limiting the intent to one package makes resolveActivity return null when that
                // app is missing; the tap is then ignored instead of throwing
                // ActivityNotFoundException.
                i.setPackage(getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE).getString("whatsapp", "com.whatsapp"));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
            }
        });
    }
}
