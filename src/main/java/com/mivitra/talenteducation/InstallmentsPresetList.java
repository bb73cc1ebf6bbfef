/*
 * Lists the stored installment presets in a searchable ListView and lets the user add, edit,
 * delete or pick one. Rows are read by LoadData on a background thread into a private list, then
 * swapped into categoryList on the UI thread in onPostExecute with a new adapter. Adding or
 * editing opens InstallmentsPreset with presetRequestCode, and a RESULT_OK reply reloads the list.
 * Deleting asks for confirmation through createDeleteDialog and AskOption, then deletes and
 * reloads. Choosing "Select Preset" returns the preset's installments and id to the caller with
 * RESULT_OK and closes this screen.
 */
package com.mivitra.talenteducation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Settings.InstallmentsPreset;
import com.mivitra.db.InstallmentsPresetDbAdapter;
import com.mivitra.list_View_Adapter.ExamCategoryListModel;
import com.mivitra.list_View_Adapter.ExamCategoryListViewAdapter;

import java.util.ArrayList;

public class InstallmentsPresetList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = InstallmentsPresetList.class.getSimpleName();
    /**
     * Set up in onCreate with the loading title and please-wait message from resources.
     */
    private ProgressDialog mProgress;
    public SharedPreferences prefs;
    /**
     * Backing list for the adapter; it is only cleared and refilled in onPostExecute, on the UI
     * thread.
     */
    public ArrayList<ExamCategoryListModel> categoryList = new ArrayList<>();
    public ListView categoryListView;
    public ExamCategoryListViewAdapter categoryAdapter;
    /**
     * Used for both the add and edit launches, so onActivityResult reloads after either one
     * returns RESULT_OK.
     */
    public final int presetRequestCode = 10;
    public String text = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Preset Installments List");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened with no extras, unlike the Edit option, which passes the preset id and
                // name.
                Intent intent = new Intent(InstallmentsPresetList.this, InstallmentsPreset.class);
                startActivityForResult(intent, presetRequestCode);
            }
        });
        prefs = getSharedPreferences(
                "TuitionClassManagementSystem", Context.MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        try {
            // getSupportActionBar can return null, and the resulting exception is logged instead
            // of crashing onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        categoryListView = (ListView) findViewById(R.id.categoryListview);
        // Starts on the still-empty list; onPostExecute replaces it once rows are loaded.
        categoryAdapter = new ExamCategoryListViewAdapter(this, categoryList);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(this);
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        MenuItem searchItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The listener reads the categoryAdapter field on each keystroke, so it filters whichever
        // adapter onPostExecute installed most recently. Returning false leaves the SearchView's
        // default handling in place.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // this is your adapter that will be filtered
                categoryAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Values come from the clicked row's own text views, not from categoryList by position, so
        // they match what is shown even while a search filter has reordered or hidden rows.
        TextView idTextView = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView nameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);
        // The installments value is displayed in the row's categoryTimeTextView.
        TextView installmentsTextView = (TextView) view.findViewById(R.id.categoryTimeTextView);
        String id = idTextView.getText().toString();
        String name = nameTextView.getText().toString();
        String installments = installmentsTextView.getText().toString();
        OptionSelection(id, name, installments);
    }

    public void OptionSelection(final String presetId, final String presetName,
                                final String installments) {
        // The index of the chosen option is passed to the switch as which: 0 edits, 1 deletes and
        // 2 returns the preset.
        final String[] options = {"Edit", "Delete", "Select Preset"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(InstallmentsPresetList.this, InstallmentsPreset.class);
                        intent.putExtra("INSTALLMENT_ID", presetId);
                        intent.putExtra("INSTALLMENT_NAME", presetName);
                        // Edit uses the same request code as add, so a successful save also
                        // triggers a reload.
                        startActivityForResult(intent, presetRequestCode);
                        break;
                    case 1:
                        createDeleteDialog(InstallmentsPresetList.this, presetId).show();
                        break;
                    case 2:
                        // Hands the preset's installments and id back under "INSTALLMENTS" and
                        // "INSTALLMENTS_ID" with RESULT_OK, then finishes so the caller receives
                        // them.
                        Intent sendBackIntent = new Intent();
                        sendBackIntent.putExtra("INSTALLMENTS", installments);
                        sendBackIntent.putExtra("INSTALLMENTS_ID", presetId);
                        setResult(Activity.RESULT_OK, sendBackIntent);
                        finish();
                }
            }
        });
        builder.show();
    }


    /**
     * Reads every preset row by column name into loaded, filling the model's fourth field with an
     * empty string. doInBackground always returns true, and onPostExecute ignores that value. Each
     * execute creates a new instance, because an AsyncTask runs only once.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... params) {
            InstallmentsPresetDbAdapter installmentsPresetDbAdapter = new InstallmentsPresetDbAdapter(InstallmentsPresetList.this);
            installmentsPresetDbAdapter.open();
            Cursor rows = installmentsPresetDbAdapter.fetchAll();

            while (rows.moveToNext()) {
                @SuppressLint("Range") String id = rows.getString(rows.getColumnIndex("installment_preset_id"));
                @SuppressLint("Range") String name = rows.getString(rows.getColumnIndex("installment_preset_name"));
                @SuppressLint("Range") String installments = rows.getString(rows.getColumnIndex("installments"));
                ExamCategoryListModel listContent = new ExamCategoryListModel(id, name, installments, "");
                loaded.add(listContent);
            }
            // The adapter is closed once all rows have been copied into loaded.
            installmentsPresetDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Replaced here, on the UI thread, so that a reload replaces rows instead of
            // duplicating them.
            categoryList.clear();
            categoryList.addAll(loaded);
            // An empty table shows a blocking notice; the list still gets its empty adapter below.
            if (categoryList.size() == 0) {
                listEmptyAlert();
            }
            // A fresh adapter is built on the refilled list instead of notifying the old one, and
            // the search listener picks it up through the field.
            categoryAdapter = new ExamCategoryListViewAdapter(InstallmentsPresetList.this, categoryList);
            categoryListView.setAdapter(categoryAdapter);
            categoryListView.invalidateViews();
            categoryListView.refreshDrawableState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results from InstallmentsPreset leave the list unchanged.
        if (requestCode == presetRequestCode) {
            if (resultCode == RESULT_OK) {
                new LoadData().execute();
            }
        }
    }

    /**
     * Builds, but does not show, the delete confirmation for one preset id. Delete removes the row
     * with deleteIndex on the UI thread, then starts a reload. Cancel only dismisses the dialog.
     */
    private AlertDialog AskOption(final String id) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                // set message, title, and icon
                .setTitle("Do you want to Delete")
                .setMessage("This will delete preset installment !!!")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InstallmentsPresetDbAdapter installmentsPresetDbAdapter = new InstallmentsPresetDbAdapter(InstallmentsPresetList.this);
                        installmentsPresetDbAdapter.open();
                        installmentsPresetDbAdapter.deleteIndex(id);
                        installmentsPresetDbAdapter.close();
                        // The reload replaces the list, so the deleted row disappears.
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    /**
     * Notice shown when a load finds no presets; it cannot be cancelled, and OK only closes it.
     */
    public void listEmptyAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.empty_list_alert)).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Static entry point used from the option dialog's click handler. It returns the dialog built
     * by AskOption, and the caller must call show.
     */
    public static AlertDialog createDeleteDialog(final InstallmentsPresetList activity,
                                                 final String presetId) {
        return activity.AskOption(presetId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen without setting a result.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
