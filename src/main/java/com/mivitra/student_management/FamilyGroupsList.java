/*
 * Lists student families, one row per group returned by
 * StudentDetailsDbAdapter.getStudentsFamilyGroup, showing parent name, contact, address and a
 * count. The rows are filtered as the user types in the toolbar search. Tapping a row opens a menu
 * that starts admission, family, income or pending-fee screens, passing the row's mobile number as
 * the family key. LoadData does the loading off the UI thread, and screens started with
 * requestCode trigger a reload when they return RESULT_OK. The menu also builds a PDF of all
 * families in a GENERATE_PDF task behind a progress dialog and opens it in a PDF viewer.
 */
package com.mivitra.student_management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.FamilyReportPDF;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.FeesReminderList;
import com.mivitra.list_View_Adapter.FamilyListModel;
import com.mivitra.list_View_Adapter.FamilyListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FamilyGroupsList extends BaseActivity implements AdapterView.OnItemClickListener
{
    public SharedPreferences prefs;
    private ProgressDialog mProgress;
    public ListView familyListView;
    public FamilyListViewAdapter familyListViewAdapter;

    public ArrayList<FamilyListModel> families = new ArrayList<FamilyListModel>();
    /**
     * Shared by the three screens launched for a result; onActivityResult reloads only for this
     * code.
     */
    public final int requestCode = 10;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_list);

        setTitle("Family");

        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        // Created once and reused by every GENERATE_PDF task.
        mProgress = new ProgressDialog(this);

        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // With no action bar, the NullPointerException is caught and logged so the screen still
        // opens.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        familyListView = (ListView) findViewById(R.id.familyListview);
        // An adapter over the still-empty list is set at once, so the search box has something to
        // filter before the first load finishes.
        familyListViewAdapter = new FamilyListViewAdapter(this, families);
        familyListView.setAdapter(familyListViewAdapter);

        familyListView.setOnItemClickListener(this);

        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_family_list, menu);

        // Search item
        MenuItem searchItem = menu.findItem(R.id.search_patient);

        // The action view is cast to AppCompat's SearchView, so the menu item must declare that
        // class.
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting does nothing extra, because filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // The field is read on each keystroke, so this filters whichever adapter LoadData
                // installed last; returning false keeps the default handling.
                familyListViewAdapter.getFilter().filter(newText);
                return false;
            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Values come from the row's TextViews, so what is passed on is exactly what the adapter
        // displayed.
        TextView parentTextView = (TextView) view.findViewById(R.id.parentNameTextView);
        TextView mobileTextView = (TextView) view.findViewById(R.id.mobileTextView);
        TextView addressTextView = (TextView) view.findViewById(R.id.addressTextView);

        String parent_name = parentTextView.getText().toString();
        String mobile = mobileTextView.getText().toString();
        String address_name = addressTextView.getText().toString();

        // The argument order is parent, address, mobile, which differs from the order the values
        // are read above.
        OptionSelection(parent_name, address_name, mobile);
    }

    public void OptionSelection(String parentName, String addressName, String mobile)
    {
        final String studentParent = parentName;
        final String studentAddress = addressName;
        final String studentMobile = mobile;

        // Index 4, Cancel, has no case; choosing any item closes the dialog.
        String[] OPTIONS = {"New Admission", "Family Info", "Total Income", "Pending Fees", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(FamilyGroupsList.this);
        builder.setTitle("Select an option");
        builder.setItems(OPTIONS, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        Intent addStudentDetailIntent = new Intent(FamilyGroupsList.this, AddStudentDetail.class);
                        addStudentDetailIntent.putExtra("STUDENT_PARENT", studentParent);
                        addStudentDetailIntent.putExtra("STUDENT_MOBILE", studentMobile);
                        addStudentDetailIntent.putExtra("STUDENT_ADDRESS", studentAddress);
                        // Launched for a result with requestCode, so a RESULT_OK return reloads
                        // the families.
                        startActivityForResult(addStudentDetailIntent, requestCode);
                        break;
                    case 1:
                        Intent familyStudentListIntent = new Intent(FamilyGroupsList.this, FamilyStudentList.class);
                        familyStudentListIntent.putExtra("STUDENT_MOBILE", studentMobile);
                        startActivityForResult(familyStudentListIntent, requestCode);
                        break;
                    case 2:
                        Intent familyEarningReportIntent = new Intent(FamilyGroupsList.this, FamilyEarningReport.class);
                        familyEarningReportIntent.putExtra("STUDENT_MOBILE", studentMobile);
                        startActivityForResult(familyEarningReportIntent, requestCode);
                        break;
                    case 3:
                        // Started without a result, so returning from the pending fees screen
                        // never reloads this list.
                        Intent feesReminderListIntent = new Intent(FamilyGroupsList.this, FeesReminderList.class);
                        feesReminderListIntent.putExtra("STUDENT_MOBILE", studentMobile);
                        startActivity(feesReminderListIntent);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Reads the family groups into its own list in the background; families changes only in
     * onPostExecute on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean>
    {
        private final ArrayList<FamilyListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... params)
        {
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(FamilyGroupsList.this);
            studentDetailsDbAdapter.open();

            Cursor familiesCursor = studentDetailsDbAdapter.getStudentsFamilyGroup();
            while (familiesCursor.moveToNext())
            {
                // Columns are read by position (parent, contact, address, count), all as strings.
                String columnStudentParent = familiesCursor.getString(0);
                String columnParentContact = familiesCursor.getString(1);
                String columnAddress = familiesCursor.getString(2);
                String columnCount = familiesCursor.getString(3);

                loaded.add(new FamilyListModel(columnStudentParent, columnParentContact, columnAddress, columnCount));
            }

            studentDetailsDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result)
        {
            // Replaced here, on the UI thread, so a reload does not duplicate families.
            families.clear();
            families.addAll(loaded);
            int listSize = families.size();

            // An empty result shows an alert, but the adapter is still installed and the title
            // becomes "Families : 0".
            if (families.size() == 0)
            {
                listEmptyAlert();
            }

            // A new adapter replaces the one created in onCreate, which is why the search listener
            // reads the field each time.
            familyListViewAdapter = new FamilyListViewAdapter(FamilyGroupsList.this, families);
            familyListView.setAdapter(familyListViewAdapter);
            familyListView.invalidateViews();

            // The title shows the number of rows loaded, before any search filter.
            setTitle("Families : "+listSize);
        }
    }

    /**
     * The alert is not cancelable, so the user must press OK, which only closes it.
     */
    public void listEmptyAlert()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FamilyGroupsList.this);
        alertDialogBuilder.setMessage("Empty List")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Showing a dialog for an activity that is finishing can fail because its window is going
        // away, so the alert is skipped then.
        if (!this.isFinishing())
        {
            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(int RC, int RQC, Intent I)
    {
        // RC is the request code and RQC the result code; any other result leaves the list as it
        // is.
        if ((RC == requestCode) && (RQC == RESULT_OK))
        {
            new LoadData().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {

            case R.id.action_family_pdf:

                // The report is generated in the background, unlike the synchronous exports in
                // FamilyEarningReport.
                GENERATE_PDF generate_pdf = new GENERATE_PDF();
                generate_pdf.execute();

                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class GENERATE_PDF extends AsyncTask<String, String, File>
    {
        /**
         * The constructor runs on the thread that creates the task, here the UI thread in the menu
         * handler, so the progress dialog is visible before the work starts.
         */
        public GENERATE_PDF()
        {
            mProgress.show();
        }
        @Override
        public File doInBackground(String... strings)
        {
            try
            {
                FamilyReportPDF familyReportPDF = new FamilyReportPDF(FamilyGroupsList.this);
                // The method returns null when generation throws, after logging the exception.
                File outputFile = familyReportPDF.createReport();

                return outputFile;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (DocumentException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(File outputFile)
        {
            // The progress dialog is dismissed first, so it closes whether or not a file came
            // back.
            mProgress.dismiss();

            // outputFile is null when the report could not be created
            if (outputFile != null && outputFile.exists())
            {
                try
                {
                    if (outputFile.exists())
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri apkURI;

                        // From Android N, a content URI from the FileProvider with a read grant
                        // replaces the file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            apkURI = FileProvider.getUriForFile(FamilyGroupsList.this, "com.mivitra.talenteducation.provider", outputFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            apkURI = Uri.fromFile(outputFile);
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, apkURI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(apkURI, "application/pdf");
                        startActivity(intent);

                    }
                }
                catch (Exception e)
                {
                    // Any failure to start the viewer, such as ActivityNotFoundException when no
                    // app handles PDFs, is only logged.
                    e.printStackTrace();
                }

            }
        }
    }

}
