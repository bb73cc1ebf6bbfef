/*
 * Reuses the generic info layout to show the stored academy code as a referral code, and turns its
 * button into a share action. The code is read once in onCreate and captured by the click
 * listener. The listener sends a plain-text message with the store link through the system
 * chooser.
 */
package com.mivitra.talenteducation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shares the app with the academy code as the referral code (drawer "Share").
 */
public class ReferralCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("Refer a friend");
        // Final so the anonymous listener can capture it. An unset user_code leaves the code empty
        // in both the label and the shared text.
        final String code = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE).getString("user_code", "");
        ((TextView) findViewById(R.id.infoTextView)).setText("Your referral code: " + code);
        Button button = findViewById(R.id.infoButton);
        button.setText("Share");
        // The button's visibility is set explicitly here before it is used as the share control.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "Run your coaching class with " + getString(R.string.app_name)
                        + ": https://play.google.com/store/apps/details?id=com.mivitra.talenteducation\nReferral code: " + code);
                // createChooser asks the user every time instead of going straight to a default
                // share app.
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }
}
