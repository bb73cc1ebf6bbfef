/*
 * Shows the fee payments recorded for one family between a from date and a to date, together with
 * their net total; the family is keyed by the STUDENT_MOBILE extra. The two date fields keep
 * yyyy-MM-dd strings in fromDate and toDate. Every change to either date, and every deletion,
 * starts a new LoadEarningData task, which queries FeesRegisterDbAdapter in the background and
 * swaps the rows and total in on the UI thread. Tapping a row offers to delete that fee entry or
 * open its receipt PDF. The toolbar menu builds a family report PDF for the same mobile and range,
 * to view or share.
 */
package com.mivitra.student_management;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.FamilyEarningReportPDF;
import com.mivitra.PDF_Reports.FeeReceiptPDF;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.list_View_Adapter.EarningListModel;
import com.mivitra.list_View_Adapter.EarningListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

public class FamilyEarningReport extends BaseActivity implements AdapterView.OnItemClickListener
{
    public EditText dateToEditText, dateFromEditText;
    /**
     * Hold the currently chosen dates so each date picker reopens on the last picked day; they are
     * kept in step with fromDate and toDate.
     */
    public Calendar fromCalendar, toCalendar;
    public ListView earningListView;
    public EarningListViewAdapter earningListViewAdapter;

    /**
     * Rows backing the list adapter; only onPostExecute replaces its contents.
     */
    public ArrayList<EarningListModel> earningList = new ArrayList<EarningListModel>();
    public TextView totalAmountTextView;
    /**
     * Net sum of amount minus discount over the loaded rows, reset at the start of every load and
     * shown in totalAmountTextView.
     */
    public double totalEarning = 0;
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * fromDate and toDate are yyyy-MM-dd strings passed straight to the database query and the PDF
     * report; studentMobile stays null when the activity starts without extras.
     */
    public String fromDate = "", toDate = "", studentMobile;
    public Spinner expenseCategorySpinner;

    public FloatingActionButton floatingActionButton;
    public BottomSheetBehavior bottomSheetBehavior;

    @Override
    public void onCreate(Bundle SavedInstanceState)
    {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.activity_earning_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The mobile number is the family key for every query and report on this screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            studentMobile = extras.getString("STUDENT_MOBILE");
        }

        setTitle("Fee Collection");

        dateFromEditText = (EditText) findViewById(R.id.dateFromET);
        dateToEditText = (EditText) findViewById(R.id.dateToET);
        expenseCategorySpinner = (Spinner)findViewById(R.id.expenseCategorySpinner);
        // The layout contains an expense category spinner that this screen does not use, so it is
        // hidden.
        expenseCategorySpinner.setVisibility(View.GONE);

        earningListView = (ListView) findViewById(R.id.earningListview);

        totalAmountTextView = (TextView) findViewById(R.id.totalAmountTV);
        totalAmountTextView.setText("0");

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any state other than expanded, such as collapsed or mid-drag, counts as closed,
                // so a tap then expands the sheet.
                if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // When the theme provides no action bar, getSupportActionBar returns null; the exception
        // is caught and logged so the screen still opens, just without an Up arrow.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // The default range starts one month back; Calendar.add keeps the day of month unless the
        // earlier month is shorter, in which case it moves to that month's last day.
        fromCalendar = Calendar.getInstance();
        fromCalendar.add(Calendar.MONTH,-1);

        // Calendar months are zero-based, so 1 is added before zero padding; for example, month
        // index 2 and day 5 become "03" and "05".
        fromDate = fromCalendar.get(Calendar.YEAR ) + "-" +
                String.format("%02d",fromCalendar.get(Calendar.MONTH ) + 1) + "-" +
                String.format("%02d",fromCalendar.get(Calendar.DAY_OF_MONTH ));

        // The field shows the app's display format, while fromDate keeps the database format.
        dateFromEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));

        dateFromEditText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new DatePickerDialog(FamilyEarningReport.this, new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        // The picker also reports a zero-based month, so the same +1 and padding
                        // produce the stored string.
                        fromDate = year + "-" +
                                String.format("%02d", month + 1) + "-" +
                                String.format("%02d", day);

                        dateFromEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                        // Storing the pick lets the next dialog open on it.
                        fromCalendar.set(year, month, day);

                        // Reloads at once, pairing the new fromDate with the current toDate.
                        new LoadEarningData().execute();
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The default end is today, so the first load covers the last month.
        toCalendar = Calendar.getInstance();
        toDate = toCalendar.get(Calendar.YEAR ) + "-" +
                String.format("%02d",toCalendar.get(Calendar.MONTH ) + 1) + "-" +
                String.format("%02d",toCalendar.get(Calendar.DAY_OF_MONTH ));

        dateToEditText.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

        dateToEditText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new DatePickerDialog(FamilyEarningReport.this, new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        toDate = year + "-" +
                                String.format("%02d", month + 1) + "-" +
                                String.format("%02d", day);

                        dateToEditText.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                        toCalendar.set(year, month, day);

                        // Same immediate reload as the from field, using the current fromDate.
                        new LoadEarningData().execute();
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The View with the BottomSheetBehavior
        LinearLayout bottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // The FAB toggles this sheet; it starts collapsed, and its callback does nothing.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {

            }
        });

        // Row taps go to onItemClick on this activity.
        earningListView.setOnItemClickListener(this);

        // First load with the default range; later loads come from the date pickers and from
        // deletions.
        new LoadEarningData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate items in the toolbar
        getMenuInflater().inflate(R.menu.menu_expense_reports, menu);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The fee id is read from the tapped row's view rather than from earningList, so the
        // adapter has to bind it in the row layout.
        TextView feesIdTextView = (TextView) view.findViewById(R.id.feesIdTV);
        String feesId = feesIdTextView.getText().toString();

        OptionSelection(feesId);
    }

    public void OptionSelection(String feesId)
    {
        final String feeId = feesId;

        // The dialog reports the tapped index; Cancel (index 2) has no case, and choosing any item
        // closes the dialog.
        String[] OPTIONS = {"Delete Fees", "Fees Receipt", "Cancel"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FamilyEarningReport.this);
        builder.setTitle("Select an option");
        builder.setItems(OPTIONS, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        // A delete goes through a confirmation dialog instead of happening
                        // straight away.
                        AskOption(feeId).show();
                        break;
                    case 1:

                        try
                        {
                            FeeReceiptPDF generatePDF = new FeeReceiptPDF(FamilyEarningReport.this);
                            // The receipt PDF is generated synchronously on the UI thread; if the
                            // returned file does not exist, nothing opens.
                            File outputFile = generatePDF.createReport(feeId);

                            if (outputFile.exists())
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri apkURI;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    apkURI = FileProvider.getUriForFile(FamilyEarningReport.this, "com.mivitra.talenteducation.provider", outputFile);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                else
                                {
                                    apkURI = Uri.fromFile(outputFile);
                                }

                                intent.putExtra(MediaStore.EXTRA_OUTPUT, apkURI);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // Opens the PDF in whatever viewer handles application/pdf.
                                intent.setDataAndType(apkURI, "application/pdf");
                                startActivity(intent);
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            // Generation failures are only logged; the user sees no message.
                            e.printStackTrace();
                        }
                        catch (DocumentException e)
                        {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the confirmation dialog but does not show it; the caller calls show().
     */
    private AlertDialog AskOption(final String feesId)
    {
        // Creating an alert dialog to confirm deletion
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(FamilyEarningReport.this)
                //set message, title, and icon
                .setTitle("Do you want to Delete")
                .setMessage("This will delete entry from fee history also !!!")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The adapter is opened for this single delete and closed right after.
                        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(FamilyEarningReport.this);
                        feesRegisterDbAdapter.open();
                        feesRegisterDbAdapter.deleteData(feesId);
                        feesRegisterDbAdapter.close();

                        // Reloading refreshes both the rows and the total, so the deleted fee
                        // drops out of both.
                        new LoadEarningData().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                })
                .create();

        return myQuittingDialogBox;
    }

    /**
     * Reads the fee rows for the family and range off the UI thread into its own list and leaves
     * earningList untouched until onPostExecute, so the adapter never sees a half-filled list. An
     * AsyncTask instance runs only once, so every reload creates a new one.
     */
    public class LoadEarningData extends AsyncTask<Void,Void,Boolean>
    {
        private final ArrayList<EarningListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... params)
        {
            FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(FamilyEarningReport.this);
            feesRegisterDbAdapter.open();

            // Columns are read by name; fees_from_date and fees_to_date are converted to the
            // display format and joined with " to ".
            Cursor earningCursor = feesRegisterDbAdapter.getTotalFamilyEarning(studentMobile, fromDate, toDate);
            totalEarning = 0;
            while (earningCursor.moveToNext())
            {
                String feesId = earningCursor.getString(earningCursor.getColumnIndex("fees_id"));
                String studentName = earningCursor.getString(earningCursor.getColumnIndex("student_name"));
                String feesDate = MyFunctions.formatDateApp(earningCursor.getString(earningCursor.getColumnIndex("fees_from_date")), getApplicationContext()) +
                        " to " + MyFunctions.formatDateApp(earningCursor.getString(earningCursor.getColumnIndex("fees_to_date")), getApplicationContext());
                String amount = earningCursor.getString(earningCursor.getColumnIndex("amount"));
                String discount = earningCursor.getString(earningCursor.getColumnIndex("discount"));;
                String batchName = earningCursor.getString(earningCursor.getColumnIndex("batch_name"));;
                String addedDatetime = MyFunctions.formatDateTimeApp(earningCursor.getString(earningCursor.getColumnIndex("added_datetime")), getApplicationContext());

                // Each row adds its net amount, so amount and discount must parse as numbers; for
                // example, amount "500" with discount "50" adds 450.0.
                totalEarning = totalEarning + Double.parseDouble(amount) - Double.parseDouble(discount);

                double amountDiscounted = Double.parseDouble(amount) - Double.parseDouble(discount);
                // The net amount is stored as a string built from a double, so 450 appears as
                // "450.0".
                loaded.add(new EarningListModel(feesId, studentName, batchName, amountDiscounted + "", feesDate, addedDatetime));
            }

            // The cursor and the database are closed before returning, so each load releases them.
            earningCursor.close();
            feesRegisterDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result)
        {
            // Replaced here, on the UI thread, so a reload replaces rows instead of appending to
            // them.
            earningList.clear();
            earningList.addAll(loaded);
            int listSize = earningList.size();

            // The total is shown the same way, so a total of 1200 appears as "1200.0".
            totalAmountTextView.setText(totalEarning + "");

            earningListView.requestLayout();

            // Each load sets a fresh adapter over the same earningList instance.
            earningListViewAdapter = new EarningListViewAdapter(FamilyEarningReport.this, earningList);
            earningListView.setAdapter(earningListViewAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Menu ids come from menu_expense_reports.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_export_pdf:

                try
                {
                    // The report is built synchronously on the UI thread from the same mobile and
                    // date range as the list on screen.
                    FamilyEarningReportPDF familyEarningReportPDF = new FamilyEarningReportPDF(FamilyEarningReport.this);
                    File outputFile = familyEarningReportPDF.createReport(studentMobile, fromDate, toDate);

                    if (outputFile.exists())
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri apkURI;

                        // Same FileProvider rule as the receipt view: a content URI from Android
                        // N, a file URI before it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            apkURI = FileProvider.getUriForFile(FamilyEarningReport.this, "com.mivitra.talenteducation.provider", outputFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        }
                        else
                        {
                            apkURI = Uri.fromFile(outputFile);
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, apkURI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(apkURI, "application/pdf");
                        startActivity(intent);
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (DocumentException e)
                {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_share:

                try
                {
                    FamilyEarningReportPDF familyEarningReportPDF = new FamilyEarningReportPDF(FamilyEarningReport.this);
                    File outputFile = familyEarningReportPDF.createReport(studentMobile, fromDate, toDate);

                    // Shares rather than views: the PDF is attached as EXTRA_STREAM and offered
                    // through a chooser.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                    Uri uri = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        uri = FileProvider.getUriForFile(FamilyEarningReport.this, "com.mivitra.talenteducation.provider", outputFile);
                    }
                    else
                    {
                        uri = Uri.fromFile(outputFile);
                    }

                    // The URI is built first, but nothing is shared unless the file exists.
                    if (outputFile.exists())
                    {
                        sharingIntent.setType("application/pdf");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fee Collection Report");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                        startActivity(Intent.createChooser(sharingIntent, "Share File"));
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (DocumentException e)
                {
                    e.printStackTrace();
                }
                return true;
            // The Up arrow closes this screen and returns to the caller.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
