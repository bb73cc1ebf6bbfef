/*
 * Keeps the enquiry register on one screen: LoadData reads every row on a background thread into
 * enquiryList, and a SimpleAdapter shows each row as a two-line item. Tapping a row offers its
 * conversation or the edit form; the floating button opens the same form empty. Saving the form
 * writes through EnquiryRegisterDbAdapter and reruns LoadData, which replaces the adapter. The
 * search box filters that adapter, so clicks and the broadcast read the adapter's current items
 * rather than enquiryList.
 */
package com.mivitra.Enquiries;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.EnquiryReportPDF;
import com.mivitra.db.EnquiryRegisterDbAdapter;
import com.mivitra.list_View_Adapter.EnquiryListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Enquiry manager: lists every enquiry (newest first), adds and edits them in a form dialog, opens
 * an enquiry's conversation, broadcasts to the enquiries shown (after a search) and exports the
 * enquiry PDF. Each row's map holds the table's columns plus "title" and "detail" for display.
 */
public class EnquiryMain extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Opened in onCreate from the shared TuitionClassManagementSystem file; the form reads the SMS
     * switch and the academy name from it.
     */
    public SharedPreferences prefs;
    /**
     * Filled in doInBackground and handed to the adapter built in onPostExecute; each map holds
     * every column of one row by name.
     */
    public ArrayList<Map<String, String>> enquiryList = new ArrayList<>();
    public ListView enquiryListView;
    /**
     * Recreated on every load; its filter decides which rows the click handler and the broadcast
     * see.
     */
    public SimpleAdapter enquiryAdapter;
    /**
     * FORM_COLUMNS[i] is the table column for the field FORM_FIELDS[i], so both arrays must keep
     * the same length and order, and the first two entries, name and mobile, are the ones the form
     * requires.
     */
    public static final String[] FORM_COLUMNS = {"student_name", "student_mobile", "student_address",
            "enquiry_reference", "enquiry_topic", "enquiry_category", "enquiry_comments"};
    public static final int[] FORM_FIELDS = {R.id.enquiryNameET, R.id.enquiryMobileET, R.id.enquiryAddressET,
            R.id.enquiryReferenceET, R.id.enquiryTopicET, R.id.enquiryBatchET, R.id.enquiryCommentsET};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_main);
        setTitle("Enquiries");
        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null row selects add mode in enquiryForm.
                enquiryForm(null);
            }
        });
        enquiryListView = (ListView) findViewById(R.id.enquiryListView);
        enquiryListView.setOnItemClickListener(this);
        // The rows are read off the main thread; the adapter is set only once the load finishes.
        new LoadData().execute();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            // Every load replaces all rows rather than merging with the previous ones.
            enquiryList.clear();
            EnquiryRegisterDbAdapter dbAdapter = new EnquiryRegisterDbAdapter(EnquiryMain.this);
            dbAdapter.open();
            Cursor cursor = dbAdapter.fetchAllEnquiryDetails("");
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Every column is copied by name as a string, so the form, the conversation and
                // the broadcast can read any column from the map without another query.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                // Display key built from two columns, e.g. name A and mobile 123 give the title "A
                // (123)".
                row.put("title", row.get("student_name") + " (" + row.get("student_mobile") + ")");
                // Topic, status and the app-formatted enquiry date, joined by middle dots, form
                // the second line.
                row.put("detail", row.get("enquiry_topic") + " · " + row.get("enquiry_status") + " · "
                        + MyFunctions.formatDateApp(row.get("enquiry_date"), EnquiryMain.this));
                enquiryList.add(row);
            }
            dbAdapter.close();
            // Always true; onPostExecute does not look at the result.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The alert is modal, but the adapter below is still set, on the empty list.
            if (enquiryList.size() == 0) {
                listEmptyAlert();
            }
            // simple_list_item_2 shows "title" on its first line and "detail" on its second; the
            // search filter matches against these two display strings.
            enquiryAdapter = new SimpleAdapter(EnquiryMain.this, enquiryList, android.R.layout.simple_list_item_2,
                    new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
            enquiryListView.setAdapter(enquiryAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter's item, not enquiryList's, so the right row is used while a search is active.
        final Map<String, String> row = (Map<String, String>) enquiryAdapter.getItem(position);
        // Index 0 is the conversation and 1 the edit form; the which check below relies on this
        // order.
        final String[] options = {"Conversation", "Edit Enquiry"};
        new AlertDialog.Builder(this).setTitle("Select an option")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(EnquiryMain.this, EnquiryConversations.class);
                            // The conversation screen gets the row's enquiry_id column as its key.
                            intent.putExtra("ENQUIRY_ID", row.get("enquiry_id"));
                            startActivity(intent);
                        } else {
                            enquiryForm(row);
                        }
                    }
                }).show();
    }

    /**
     * The add (row null) or edit form. Name and mobile are required; a new enquiry gets today's
     * date and, when "enquiry_add_sms_enable" is set, a thank-you SMS through the gateway.
     */
    public void enquiryForm(final Map<String, String> row) {
        // Inflated anew on each call, so in add mode every field starts blank.
        final View form = getLayoutInflater().inflate(R.layout.dialog_add_enquiry, null);
        final Spinner statusSpinner = (Spinner) form.findViewById(R.id.enquiryStatusSpinner);
        if (row != null) {
            for (int i = 0; i < FORM_FIELDS.length; i++) {
                ((EditText) form.findViewById(FORM_FIELDS[i])).setText(row.get(FORM_COLUMNS[i]));
            }
            // Selects the stored status by looking up its position among the spinner's own
            // entries.
            statusSpinner.setSelection(((ArrayAdapter<CharSequence>) statusSpinner.getAdapter())
                    .getPosition(row.get("enquiry_status")));
        }
        // The Cancel button has a null listener, so it just dismisses the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(row == null ? "New Enquiry" : "Edit Enquiry").setView(form)
                .setPositiveButton("Save", null).setNegativeButton("Cancel", null).create();
        dialog.show();
        // Set after show() so an empty required field keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                // All seven fields are trimmed before use, so a name or mobile of spaces only
                // counts as empty.
                for (int i = 0; i < FORM_FIELDS.length; i++) {
                    values.put(FORM_COLUMNS[i], ((EditText) form.findViewById(FORM_FIELDS[i])).getText().toString().trim());
                }
                // Only indexes 0 and 1, name and mobile, are checked; the first empty one gets the
                // error and the save stops with the dialog still open.
                for (int i = 0; i < 2; i++) {
                    if (values.getAsString(FORM_COLUMNS[i]).isEmpty()) {
                        EditText field = (EditText) form.findViewById(FORM_FIELDS[i]);
                        field.setError("Required");
                        field.requestFocus();
                        return;
                    }
                }
                // Status comes from the spinner, not from the text fields, so it is added after
                // the loop.
                values.put("enquiry_status", statusSpinner.getSelectedItem().toString());
                EnquiryRegisterDbAdapter dbAdapter = new EnquiryRegisterDbAdapter(EnquiryMain.this);
                dbAdapter.open();
                if (row == null) {
                    // Only a new enquiry gets a date; on edit, values carries no enquiry_date.
                    values.put("enquiry_date", MyFunctions.getDate());
                    dbAdapter.insertData(values);
                } else {
                    // The edit is keyed by the row's enquiry_id.
                    dbAdapter.updateData(row.get("enquiry_id"), values);
                }
                dbAdapter.close();
                dialog.dismiss();
                // Only on add, and only when the preference is true; its default of false means no
                // SMS is sent until it is switched on.
                if (row == null && prefs.getBoolean("enquiry_add_sms_enable", false)) {
                    // GatewaySms runs as an async task with the mobile number and the message text
                    // as its two arguments.
                    new SendSMS.GatewaySms(getApplicationContext()).execute(values.getAsString("student_mobile"), "Dear "
                            + values.getAsString("student_name") + ", thank you for your enquiry at "
                            + prefs.getString("user_academy_name", "") + ".");
                }
                // Reloading builds a new adapter, so any active search filter no longer applies to
                // the list.
                new LoadData().execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_enquiry_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the current adapter; clearing the text shows all rows
                // again.
                enquiryAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit adds nothing, since filtering already follows every change.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_broadcast) {
            // The enquiries on screen, i.e. those matching the search.
            ArrayList<EnquiryListModel> models = new ArrayList<>();
            // getCount and getItem reflect the filter, so without a search every enquiry is
            // included.
            for (int i = 0; i < enquiryAdapter.getCount(); i++) {
                Map<String, String> row = (Map<String, String>) enquiryAdapter.getItem(i);
                models.add(new EnquiryListModel(row.get("student_name"), row.get("student_mobile"), row.get("enquiry_topic")));
            }
            Bundle bundle = new Bundle();
            // putSerializable needs the list's elements to be serializable when the bundle is
            // written.
            bundle.putSerializable("ENQUIRY_MODEL", models);
            Intent intent = new Intent(this, EnquiryBroadcastSmsSend.class);
            // The list travels inside a nested bundle: ENQUIRY_BUNDLE names the bundle and
            // ENQUIRY_MODEL the list inside it.
            intent.putExtra("ENQUIRY_BUNDLE", bundle);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_export_pdf) {
            try {
                // createReport writes the PDF and returns its file; any exception from it or from
                // starting the viewer ends in the toast below.
                File file = new EnquiryReportPDF(this).createReport("");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                // From Android 7 (N) a file URI passed to another app throws
                // FileUriExposedException, so a content URI from the FileProvider with this
                // authority is used; older versions take the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.mivitra.talenteducation.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/pdf");
                // Lets the viewer app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                // Shows the exception text, e.g. with no PDF viewer installed startActivity throws
                // ActivityNotFoundException.
                Toast.makeText(getApplicationContext(), "Report failed: " + e, Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void listEmptyAlert() {
        // Framework AlertDialog, not the AppCompat one imported above; it cannot be cancelled, so
        // only OK closes it.
        new android.app.AlertDialog.Builder(this).setMessage(getResources().getString(R.string.empty_list_alert))
                .setCancelable(false).setPositiveButton("OK", null).create().show();
    }
}
