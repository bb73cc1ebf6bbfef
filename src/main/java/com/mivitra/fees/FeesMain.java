/*
 * Builds the fees home screen, where a batch spinner and two date fields feed the earning report
 * and buttons lead to fee collection, pending fees and installment presets. Batch names and ids
 * are kept in two parallel lists, and the spinner position indexes both. "All Batches" sits at
 * index 0 with an empty id. Each date field keeps its value as yyyy-MM-dd in its tag and shows an
 * app-formatted copy as text, so earningReport reads the tags, not the visible text. ymd,
 * dateField and openPdf are static and use no instance state.
 */
package com.mivitra.fees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.EarningReportPDF;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.InstallmentsPresetList;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fees home: collect a fee, pending fees, installment presets and the earning report of one batch
 * or all batches over a date range.
 */
public class FeesMain extends BaseActivity {

    /**
     * Parallel lists: batchIds.get(i) is the id of batchNames.get(i), which is also spinner row i,
     * so entries must always be appended to both together.
     */
    public ArrayList<String> batchIds = new ArrayList<>(), batchNames = new ArrayList<>();
    public Spinner batchSpinner;
    public EditText dateFromEdit, dateToEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_main);
        setTitle("Fees");
        try {
            // getSupportActionBar() can return null when the theme has no action bar; the catch
            // only logs, and the screen then has no up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // "All Batches" at 0 has no id (the report then takes every batch).
        batchNames.add("All Batches");
        // Added before the database rows so the placeholder stays at index 0 in both lists.
        batchIds.add("");
        BatchDetailsDbAdapter batchDb = new BatchDetailsDbAdapter(this);
        batchDb.open();
        Cursor cursor = batchDb.fetchAllBatchDetails();
        while (cursor.moveToNext()) {
            batchIds.add(cursor.getString(cursor.getColumnIndex("batch_id")));
            batchNames.add(cursor.getString(cursor.getColumnIndex("batch_name")));
        }
        cursor.close();
        batchDb.close();
        batchSpinner = (Spinner) findViewById(R.id.batchSpinner);
        // The adapter wraps batchNames, so spinner rows follow the order the lists were built in.
        ArrayAdapter<String> batchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, batchNames);
        batchAdapter.setDropDownViewResource(R.layout.drpdown_item);
        batchSpinner.setAdapter(batchAdapter);

        // Default range: one month before today up to today, both ends included.
        Calendar from = Calendar.getInstance();
        // Calendar.add clamps to a valid day: stepping back from the 31st into a 30-day month
        // gives its 30th.
        from.add(Calendar.MONTH, -1);
        dateFromEdit = (EditText) findViewById(R.id.dateFromET);
        dateToEdit = (EditText) findViewById(R.id.dateToET);
        dateField(dateFromEdit, ymd(from));
        dateField(dateToEdit, ymd(Calendar.getInstance()));
    }

    /**
     * Calendar months run 0 to 11, hence the +1; Locale.ENGLISH keeps ASCII digits on any device
     * locale, so month index 0 and day 9 give "-01-09" and the result parses and sorts as
     * yyyy-MM-dd.
     */
    public static String ymd(Calendar c) {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** A date field: the tag holds yyyy-MM-dd, the text shows it app-formatted; a tap opens a picker. */
    public static void dateField(final EditText editText, String date) {
        editText.setTag(date);
        editText.setText(MyFunctions.formatDateApp(date, editText.getContext()));
        // Not focusable, so a tap fires the click listener and opens the picker instead of the
        // keyboard, and the text cannot be typed over.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the tag's date, split into year, month and day, with the
                // month shifted back to the 0-based scale DatePickerDialog expects.
                String[] parts = editText.getTag().toString().split("-");
                new DatePickerDialog(editText.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Calling dateField again updates both tag and text and re-registers the
                        // listener, so the next tap opens on the new date.
                        dateField(editText, String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2])).show();
            }
        });
    }

    /** Opens a written PDF in a viewer through the app's FileProvider. */
    public static void openPdf(Activity activity, File file) {
        // If no report file was written, nothing happens and no message is shown.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.mivitra.talenteducation.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Lets the receiving viewer read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        activity.startActivity(intent);
    }

    /** Picks an active student, then opens the collect-fee screen for that student. */
    public void collectFees(View v) {
        // Parallel lists indexed by dialog row: ids and names are passed on to AddFees, and labels
        // are shown as "id - name (batch)".
        final ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>(), labels = new ArrayList<>();
        StudentDetailsDbAdapter studentDb = new StudentDetailsDbAdapter(this);
        studentDb.open();
        Cursor cursor = studentDb.fetchAllStudentDetails("ACTIVE");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("student_id")));
            names.add(cursor.getString(cursor.getColumnIndex("student_name")));
            labels.add(ids.get(ids.size() - 1) + " - " + names.get(names.size() - 1) + " ("
                    + cursor.getString(cursor.getColumnIndex("student_batch_name")) + ")");
        }
        cursor.close();
        studentDb.close();
        // With no active students, an alert replaces the picker and nothing opens.
        if (ids.isEmpty()) {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.empty_list_alert))
                    .setPositiveButton("OK", null).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Select Student")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FeesMain.this, AddFees.class);
                        intent.putExtra("STUDENT_ID", ids.get(which));
                        intent.putExtra("STUDENT_NAME", names.get(which));
                        startActivity(intent);
                    }
                }).show();
    }

    public void pendingFees(View v) {
        startActivity(new Intent(this, FeesReminderList.class));
    }

    public void installmentPresets(View v) {
        startActivity(new Intent(this, InstallmentsPresetList.class));
    }

    public void earningReport(View v) {
        // Position 0 sends the empty id of "All Batches"; any other position sends that batch's id
        // and name.
        int position = batchSpinner.getSelectedItemPosition();
        try {
            File file = new EarningReportPDF(this).createReport(batchNames.get(position), batchIds.get(position),
                    dateFromEdit.getTag().toString(), dateToEdit.getTag().toString());
            openPdf(this, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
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
