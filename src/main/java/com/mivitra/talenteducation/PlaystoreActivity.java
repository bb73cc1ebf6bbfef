/*
 * Shows the own-app information screen. Its contact button composes a WhatsApp message from the
 * stored account preferences and opens it in the app whose package is stored under "whatsapp". The
 * preferences are loaded in onCreate, which has to run before contactButton reads them. The up
 * arrow just finishes the activity.
 */
package com.mivitra.talenteducation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

/**
 * "Get your own app": tells about an academy's own branded app and opens a WhatsApp chat with the
 * team, prefilled with the account details (as UserAccount.changeAcademyID does).
 */
public class PlaystoreActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by contactButton.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playstore);
        setTitle("Get Your Own App");
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // getSupportActionBar returns null when the theme has no action bar. The catch logs this
        // and the screen still opens.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
    }

    /**
     * Bound from the layout as an onClick handler, hence public with a View argument. A missing
     * preference shows as empty text, e.g. "**" when there is no academy name.
     */
    public void contactButton(View v) {
        String message = "*" + preferences.getString("user_academy_name", "") + "*\n";
        message += "*" + preferences.getString("use_mail", "") + "*\n";
        message += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        message += "ACADEMY ID : " + preferences.getString("user_code", "") + "\n";
        message += "Hello Team We want our own app on Play Store\n";
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Falls back to com.whatsapp when the preference is unset. Any other stored package
            // name makes that app the target instead.
            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            // URLEncoder turns line feeds into %0A and spaces into "+", so the multi-line message
            // survives as the text query parameter.
            i.setData(Uri.parse("https://api.whatsapp.com/send?phone=+915550100000&text=" + URLEncoder.encode(message, "UTF-8")));
            // If no installed app can handle the intent, nothing happens and no message is shown.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
