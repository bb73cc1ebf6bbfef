package com.mivitra.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.talenteducation.InstallmentsPresetList;
import com.mivitra.talenteducation.R;
import com.mivitra.talenteducation.StudentIDSettings;

import java.util.Arrays;

/**
 * The preferences the app reads and no other screen writes, and the way to the installment
 * presets and the ID-card settings.
 */
public class Settings extends AppCompatActivity {

    SharedPreferences prefs, defaultPrefs;
    Spinner whatsappSP, simSP, dateFormatSP;
    EditText birthdaySmsET, examSmsET, webPasswordET;
    Switch broadcastSmsSW, attendanceSmsSW, examSmsSW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
        }
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        whatsappSP = findViewById(R.id.whatsappSP);
        simSP = findViewById(R.id.simSP);
        dateFormatSP = findViewById(R.id.dateFormatSP);
        birthdaySmsET = findViewById(R.id.birthdaySmsET);
        examSmsET = findViewById(R.id.examSmsET);
        webPasswordET = findViewById(R.id.webPasswordET);
        broadcastSmsSW = findViewById(R.id.broadcastSmsSW);
        attendanceSmsSW = findViewById(R.id.attendanceSmsSW);
        examSmsSW = findViewById(R.id.examSmsSW);

        select(whatsappSP, R.array.whatsapp_packages, prefs.getString("whatsapp", "com.whatsapp"));
        select(dateFormatSP, R.array.date_formats, prefs.getString("date_format", "yyyy-MM-dd"));
        simSP.setSelection(prefs.getInt("dual_sim_selection", 0));
        birthdaySmsET.setText(prefs.getString("birthday_sms", ""));
        examSmsET.setText(prefs.getString("exam_data_sms", ""));
        webPasswordET.setText(defaultPrefs.getString("web_password", "1234"));
        broadcastSmsSW.setChecked(prefs.getBoolean("broadcast_sms_enable", false));
        attendanceSmsSW.setChecked(prefs.getBoolean("attendance_sms_enable", false));
        examSmsSW.setChecked(prefs.getBoolean("exam_data_sms_enable", false));
    }

    private void select(Spinner spinner, int array, String value) {
        int index = Arrays.asList(getResources().getStringArray(array)).indexOf(value);
        spinner.setSelection(Math.max(index, 0));
    }

    public void saveButton(View view) {
        prefs.edit().putString("whatsapp", whatsappSP.getSelectedItem().toString())
                .putString("date_format", dateFormatSP.getSelectedItem().toString())
                .putInt("dual_sim_selection", simSP.getSelectedItemPosition())
                .putString("birthday_sms", birthdaySmsET.getText().toString())
                .putString("exam_data_sms", examSmsET.getText().toString())
                .putBoolean("broadcast_sms_enable", broadcastSmsSW.isChecked())
                .putBoolean("attendance_sms_enable", attendanceSmsSW.isChecked())
                .putBoolean("exam_data_sms_enable", examSmsSW.isChecked())
                .commit();
        defaultPrefs.edit().putString("web_password", webPasswordET.getText().toString()).commit();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void installmentPresets(View view) {
        startActivity(new Intent(this, InstallmentsPresetList.class));
    }

    public void idCardSettings(View view) {
        startActivity(new Intent(this, StudentIDSettings.class));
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
