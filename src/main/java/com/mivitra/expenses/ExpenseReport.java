/*
 * Shows a filterable expense report: stored expenses between two dates, optionally limited to one
 * category, listed with a running total, with per-row deletion and PDF export or sharing. Startup
 * sets the range to one month ago through today and starts LoadExpenseCategory, whose result fills
 * the category spinner through allExpenseCategory. A spinner selection or a picked date starts
 * LoadExpenseData, which queries in the background and swaps the list and total on the UI thread.
 * The fields fromDate, toDate and the selected category are shared state read by the loader and by
 * the PDF menu actions.
 */
package com.mivitra.expenses;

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
import android.widget.ArrayAdapter;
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
import com.mivitra.PDF_Reports.ExpenseReportPDF;
import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.list_View_Adapter.ExpenseListModel;
import com.mivitra.list_View_Adapter.ExpenseListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpenseReport extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Backing list handed to each new ExpenseListViewAdapter; it is cleared and refilled only in
     * LoadExpenseData.onPostExecute.
     */
    public ArrayList<ExpenseListModel> expenses = new ArrayList<>();
    /**
     * After loading, index 0 holds the "All Categories" entry, so a category at spinner position p
     * has its id at categoryIds index p - 1.
     */
    public List<String> categoryNames = new ArrayList<String>();
    public List<String> categoryIds = new ArrayList<String>();
    /**
     * Empty strings mean no category filter; the loader filters by name, while the PDF export is
     * given the id.
     */
    public String selectedCategoryName = "", selectedCategoryId = "";
    public ExpenseListViewAdapter listAdapter;

    public EditText dateFromEdit, dateToEdit;
    public ListView expenseListView;
    public Spinner categorySpinner;
    public Calendar fromCalendar, toCalendar;
    /**
     * Dates kept as zero-padded year-month-day strings for the queries and the PDF; the EditTexts
     * show a separately formatted version.
     */
    public String fromDate = "", toDate = "";
    /**
     * Recomputed from zero on every data load as the sum of the parsed amounts of the loaded rows.
     */
    public double totalAmount = 0;
    public TextView totalAmountText;
    public FloatingActionButton floatingButton;
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Builds, without showing, a confirmation dialog; confirming deletes the row and reloads
     * categories, which rebuilds the spinner and so the list.
     */
    private AlertDialog AskOption(String expId) {
        final String expenseId = expId;
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        ExpenseDetailDbAdapter expDetail = new ExpenseDetailDbAdapter(ExpenseReport.this);
                        expDetail.open();
                        expDetail.deleteData(expenseId);
                        expDetail.close();

                        // Reloading categories rather than only the data also resets the spinner
                        // adapter, which drives a fresh LoadExpenseData through the selection
                        // listener.
                        new LoadExpenseCategory().execute();

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        return myQuittingDialogBox;
    }

    /**
     * First step of deletion: only the "Delete Entry" choice (index 0) leads on to the
     * confirmation dialog; "Cancel" falls through and does nothing.
     */
    public void OptionSelection(final String expId){
        final String[] items = new String[]{"Delete Entry","Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        AskOption(expId).show();
                        break;
                    default:
                }
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dateFromEdit = (EditText) findViewById(R.id.dateFromET);
        dateToEdit = (EditText) findViewById(R.id.dateToET);
        categorySpinner = (Spinner) findViewById(R.id.expenseCategorySpinner);
        expenseListView = (ListView) findViewById(R.id.expenseListview);
        totalAmountText = (TextView) findViewById(R.id.totalAmountTV);
        totalAmountText.setText("0");
        floatingButton = (FloatingActionButton) findViewById(R.id.fab);

        // Toggles the bottom sheet: from expanded it collapses, and from any other state it
        // expands.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }else{
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // getSupportActionBar can return null, so the NullPointerException is caught and only
        // logged to keep onCreate running.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }

        fromCalendar = Calendar.getInstance();

        // The default start date is one month before today, while the end date defaults to today.
        fromCalendar.add(Calendar.MONTH, -1);
        // Calendar months are 0-based, so one is added before padding; month index 2 on day 5
        // gives the suffix "-03-05".
        fromDate = fromCalendar.get(Calendar.YEAR)+"-"+String.format("%02d", (fromCalendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",fromCalendar.get(Calendar.DAY_OF_MONTH));
        dateFromEdit.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));

        dateFromEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(ExpenseReport.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // The picker also reports 0-based months, so the same +1 and two-digit
                        // padding keep the string in the query format.
                        fromDate = year+ "-"+ String.format("%02d", (month+1)) + "-" + String.format("%02d",dayOfMonth) ;
                        dateFromEdit.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                        // Storing the pick in the calendar makes the next dialog open on the date
                        // last chosen.
                        fromCalendar.set(year, month, dayOfMonth );
                        // Each date change reloads immediately with whatever category is currently
                        // selected.
                        new LoadExpenseData().execute();
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toCalendar = Calendar.getInstance();

        toDate = toCalendar.get(Calendar.YEAR)+"-"+String.format("%02d", (toCalendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",toCalendar.get(Calendar.DAY_OF_MONTH));
        dateToEdit.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

        dateToEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(ExpenseReport.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        toDate = year+ "-"+ String.format("%02d", (month+1)) + "-" + String.format("%02d",dayOfMonth) ;
                        dateToEdit.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                        toCalendar.set(year, month, dayOfMonth );
                        new LoadExpenseData().execute();
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        LinearLayout layoutBottomSheet = findViewById(R.id.bottom_sheet);
        // Must run before the FAB is clicked, since its listener dereferences bottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });


        // Data is not loaded directly here; it follows from the category spinner being filled and
        // selected.
        new LoadExpenseCategory().execute();
        expenseListView.setOnItemClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expense_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        File file = null;

        // Both menu actions regenerate the PDF from the current spinner text, category id and date
        // range before using it.
        if (id == R.id.action_export_pdf) {
            try {

                ExpenseReportPDF expenseReportPDF = new ExpenseReportPDF(this);
                file = expenseReportPDF.createReport(categorySpinner.getSelectedItem().toString(), selectedCategoryId, fromDate,toDate);
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;
                    // From API 24 a content URI from the FileProvider authority is used with a
                    // read grant; older versions pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this,"com.mivitra.talenteducation.provider",file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    // Only opened if the file exists; exceptions from report creation are printed,
                    // and the item still counts as handled.
                    startActivity(intent);
                }
            }catch(FileNotFoundException e){
                e.printStackTrace();
            }catch (DocumentException e){
                e.printStackTrace();
            }
            return true;
        }else if (id == R.id.action_share){
            try {

                ExpenseReportPDF expenseReportPDF = new ExpenseReportPDF(this);
                file = expenseReportPDF.createReport(categorySpinner.getSelectedItem().toString(), selectedCategoryId, fromDate,toDate);
                // Unlike the export branch, the URI is built before the existence check, and the
                // chooser lets the user pick the receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ExpenseReport.this,"com.mivitra.talenteducation.provider",file);
                } else {
                    uri = Uri.fromFile(file);
                }
                if (file.exists()) {
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Expense Report");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    startActivity(Intent.createChooser(shareIntent, "Share File"));
                }
            }catch(FileNotFoundException e){
                e.printStackTrace();
            }catch (DocumentException e){
                e.printStackTrace();
            }
            return true;
        }else if(id == android.R.id.home){
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The expense id is read from the tapped row's hidden-or-shown id TextView rather than
        // from the adapter position.
        TextView idView = (TextView) view.findViewById(R.id.expenseIdTV);
        String expId = idView.getText().toString();
        OptionSelection(expId);
    }

    /**
     * Reads all categories in the background into task-local lists, then publishes them on the UI
     * thread.
     */
    public class LoadExpenseCategory extends AsyncTask<Void, Void, Boolean> {
        private final List<String> loadedNames = new ArrayList<>(), loadedIds = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            ExpenseDetailDbAdapter expDetail = new ExpenseDetailDbAdapter(ExpenseReport.this);

            expDetail.open();
            Cursor expenseCategoryNames = expDetail.fetchAllExpenseCategories();

            // Ids and names are added in the same iteration, so index i in each list refers to the
            // same category row.
            while (expenseCategoryNames.moveToNext()) {
                String catId = expenseCategoryNames.getString(expenseCategoryNames.getColumnIndex("expense_category_id"));
                String catName = expenseCategoryNames.getString(expenseCategoryNames.getColumnIndex("expense_category_name"));
                loadedIds.add(catId);
                loadedNames.add(catName);
            }

            // The cursor is read fully before the adapter is closed.
            expDetail.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Both lists are replaced together so their positions stay paired.
            categoryNames.clear();
            categoryNames.addAll(loadedNames);
            categoryIds.clear();
            categoryIds.addAll(loadedIds);
            // Runs after the lists are refilled, so the placeholder is inserted once per load into
            // a freshly cleared list.
            allExpenseCategory();
        }
    }

    /**
     * Queries expenses for the current dates and category in the background and publishes them to
     * the list view.
     */
    public class LoadExpenseData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<ExpenseListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            ExpenseDetailDbAdapter expDetail = new ExpenseDetailDbAdapter(ExpenseReport.this);

            expDetail.open();
            Cursor expense;
            // Picks the query overload: no category name means every category in the date range,
            // otherwise only the rows of that category name.
            if(selectedCategoryName.equals("")){
                expense =  expDetail.showExpenseDetailsDate(fromDate,toDate);
            }else{
                expense =  expDetail.showExpenseDetailsDate(selectedCategoryName,fromDate,toDate);
            }
            totalAmount = 0;
            while (expense.moveToNext()) {
                String eId = expense.getString(expense.getColumnIndex("expense_id"));
                String eName = expense.getString(expense.getColumnIndex("expense_name"));
                String eCatName = expense.getString(expense.getColumnIndex("expense_category_name"));
                String eAmount = expense.getString(expense.getColumnIndex("expense_amount"));
                String eRemarks = expense.getString(expense.getColumnIndex("expense_remarks"));
                String eDate = expense.getString(expense.getColumnIndex("expense_date"));

                // Dates are converted to display format here, so the list rows never carry the raw
                // stored form.
                eDate = MyFunctions.formatDateApp(eDate, getApplicationContext());

                // Each stored amount must parse as a double; amounts "12.5" and "7.5" sum to 20.0.
                totalAmount += Double.parseDouble(eAmount);
                loaded.add(new ExpenseListModel(eId,eName,eRemarks,eAmount,eCatName, eDate));
            }
            expDetail.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // The shown list changes only here, on the UI thread.
            expenses.clear();
            // Rows are collected into the task's own list and copied here, so the shared list is
            // only changed on the UI thread.
            expenses.addAll(loaded);
            int count = expenses.size();
            // Concatenation prints the double directly, so a total of 20 appears as "20.0".
            totalAmountText.setText(""+totalAmount);
            expenseListView.requestLayout();
            // A new adapter is created and set on every load instead of notifying the existing
            // one.
            listAdapter = new ExpenseListViewAdapter(ExpenseReport.this,expenses);
            expenseListView.setAdapter(listAdapter);
        }
    }


    /**
     * Prepends "All Categories" to the loaded names and attaches the spinner adapter and its
     * selection listener.
     */
    private void allExpenseCategory() {
        categoryNames.add(0,"All Categories");
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(ExpenseReport.this, android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(R.layout.drpdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Clearing first means position 0, or a failed lookup, leaves the filter empty.
                selectedCategoryName = "";
                selectedCategoryId = "";
                // Positions above 0 map to real categories; position 3 uses categoryNames index 3
                // and categoryIds index 2 because of the placeholder.
                if(position > 0){
                    try {
                        selectedCategoryName = categoryNames.get(position);
                        selectedCategoryId = categoryIds.get(position - 1);
                    }catch (Exception e){
                    }
                }
                // Every selection, including position 0, triggers a reload with the current date
                // range.
                new LoadExpenseData().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }



}
