/*
 * Settings screen for messaging, SIM, date format, country and web-password preferences, plus
 * entry points to the installment-preset and ID-card screens. onCreate() loads the saved values
 * into the widgets, and saveButton() writes them back and closes. Most values live in the
 * TuitionClassManagementSystem preferences file; the web password is kept in the default shared
 * preferences. Spinners are matched to saved text through resource arrays, and one country
 * position picks entries from four parallel arrays.
 */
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

    /**
     * prefs is the app's named preferences file; defaultPrefs holds only the web password.
     */
    SharedPreferences prefs, defaultPrefs;
    Spinner whatsappSP, simSP, dateFormatSP, countrySP;
    EditText birthdaySmsET, examSmsET, webPasswordET;
    Switch broadcastSmsSW, attendanceSmsSW, examSmsSW, registrationSmsSW, feeReminderSmsSW, feeReceiptSmsSW,
            salarySmsSW, staffAttendanceSmsSW, enquirySmsSW, birthdaySmsSW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        // With no action bar the up arrow is skipped and the screen still opens.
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
        registrationSmsSW = findViewById(R.id.registrationSmsSW);
        feeReminderSmsSW = findViewById(R.id.feeReminderSmsSW);
        feeReceiptSmsSW = findViewById(R.id.feeReceiptSmsSW);
        salarySmsSW = findViewById(R.id.salarySmsSW);
        staffAttendanceSmsSW = findViewById(R.id.staffAttendanceSmsSW);
        enquirySmsSW = findViewById(R.id.enquirySmsSW);
        birthdaySmsSW = findViewById(R.id.birthdaySmsSW);
        countrySP = findViewById(R.id.countrySP);

        // Text-based spinners are restored by matching the saved string against the spinner's
        // resource array.
        select(whatsappSP, R.array.whatsapp_packages, prefs.getString("whatsapp", "com.whatsapp"));
        select(dateFormatSP, R.array.date_formats, prefs.getString("date_format", "yyyy-MM-dd"));
        // The SIM spinner is restored by saved position, not by text.
        simSP.setSelection(prefs.getInt("dual_sim_selection", 0));
        birthdaySmsET.setText(prefs.getString("birthday_sms", ""));
        examSmsET.setText(prefs.getString("exam_data_sms", ""));
        webPasswordET.setText(defaultPrefs.getString("web_password", "1234"));
        broadcastSmsSW.setChecked(prefs.getBoolean("broadcast_sms_enable", false));
        attendanceSmsSW.setChecked(prefs.getBoolean("attendance_sms_enable", false));
        examSmsSW.setChecked(prefs.getBoolean("exam_data_sms_enable", false));
        registrationSmsSW.setChecked(prefs.getBoolean("registration_sms_enable", false));
        feeReminderSmsSW.setChecked(prefs.getBoolean("fee_reminder_sms_enable", false));
        feeReceiptSmsSW.setChecked(prefs.getBoolean("fee_receipt_sms_enable", false));
        salarySmsSW.setChecked(prefs.getBoolean("salary_sms_enable", false));
        staffAttendanceSmsSW.setChecked(prefs.getBoolean("staff_attendance_sms_enable", false));
        enquirySmsSW.setChecked(prefs.getBoolean("enquiry_add_sms_enable", false));
        birthdaySmsSW.setChecked(prefs.getBoolean("birthday_sms_enable", false));
        select(countrySP, R.array.country_names, prefs.getString("country_name", "India"));
    }

    /**
     * Example: a saved value missing from the array gives indexOf -1, and Math.max turns that into
     * 0, so the first entry is selected.
     */
    private void select(Spinner spinner, int array, String value) {
        int index = Arrays.asList(getResources().getStringArray(array)).indexOf(value);
        spinner.setSelection(Math.max(index, 0));
    }

    /** A blank template removes the key, so the senders' built-in default text stays in force. */
    private void template(SharedPreferences.Editor editor, String key, EditText field) {
        // Blankness is tested on trimmed text, but a non-blank template is stored untrimmed.
        if (field.getText().toString().trim().equals("")) {
            editor.remove(key);
        } else {
            editor.putString(key, field.getText().toString());
        }
    }

    public void saveButton(View view) {
        // This one position indexes all four country arrays, so they must share order and length;
        // a shorter array would throw here.
        int country = countrySP.getSelectedItemPosition();
        // The messaging package and the date format are stored as the spinner's text, matching how
        // select() restores them.
        SharedPreferences.Editor editor = prefs.edit().putString("whatsapp", whatsappSP.getSelectedItem().toString())
                .putString("date_format", dateFormatSP.getSelectedItem().toString())
                .putInt("dual_sim_selection", simSP.getSelectedItemPosition())
                .putBoolean("broadcast_sms_enable", broadcastSmsSW.isChecked())
                .putBoolean("attendance_sms_enable", attendanceSmsSW.isChecked())
                .putBoolean("exam_data_sms_enable", examSmsSW.isChecked())
                .putBoolean("registration_sms_enable", registrationSmsSW.isChecked())
                .putBoolean("fee_reminder_sms_enable", feeReminderSmsSW.isChecked())
                .putBoolean("fee_receipt_sms_enable", feeReceiptSmsSW.isChecked())
                .putBoolean("salary_sms_enable", salarySmsSW.isChecked())
                .putBoolean("staff_attendance_sms_enable", staffAttendanceSmsSW.isChecked())
                .putBoolean("enquiry_add_sms_enable", enquirySmsSW.isChecked())
                .putBoolean("birthday_sms_enable", birthdaySmsSW.isChecked())
                .putString("country_name", getResources().getStringArray(R.array.country_names)[country])
                .putString("country_code", getResources().getStringArray(R.array.country_codes)[country])
                .putString("country_calling_code", getResources().getStringArray(R.array.country_calling_codes)[country])
                .putString("country_currency", getResources().getStringArray(R.array.country_currencies)[country]);
        template(editor, "birthday_sms", birthdaySmsET);
        template(editor, "exam_data_sms", examSmsET);
        // commit() writes synchronously before finish(), so the next screen already reads the new
        // values.
        editor.commit();
        // The password goes to a different store through its own editor and commit.
        defaultPrefs.edit().putString("web_password", webPasswordET.getText().toString()).commit();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Opens presets without saving; unsaved changes here are lost only if this screen is later
     * closed without Save.
     */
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
