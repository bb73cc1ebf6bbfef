/*
 * Home screen for income and expenses; each method taking a View either opens an entry form or
 * starts another screen. addIncome, addExpense and addExpenseCategory share entryDialog, each
 * passing an EntrySaver that maps the checked fields onto its own table's columns. The dialog
 * validates, calls save, shows a toast and closes. addExpense first loads the categories into
 * parallel id and name lists and refuses to open the form without any.
 */
package com.mivitra.income;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivitra.GiantReports.ProfitLoseData;
import com.mivitra.db.ExpenseCategoryDbAdapter;
import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.expenses.ExpenseReport;
import com.mivitra.fees.FeesMain;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Income and expense home: add an income entry, an expense or an expense category; open the
 * expense alerts, the expense report and the profit / loss screen.
 */
public class IncomeExpenseMainMenu extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_expense_menu);
        setTitle("Income & Expenses");
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch only
            // logs, and the screen then has no Up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
    }

    /**
     * Shows the entry form (name, optional category, amount, date, remarks); Save checks the
     * required fields and hands the form to save(), then closes.
     */
    public AlertDialog entryDialog(String title, final ArrayList<String> categories, final boolean withAmount,
                                   final EntrySaver saver) {
        final View form = getLayoutInflater().inflate(R.layout.dialog_add_entry, null);
        final EditText name = (EditText) form.findViewById(R.id.entryNameET);
        final EditText amount = (EditText) form.findViewById(R.id.entryAmountET);
        final EditText date = (EditText) form.findViewById(R.id.entryDateET);
        final Spinner category = (Spinner) form.findViewById(R.id.entryCategorySpinner);
        // Seeds the field with today. At save time the date is read from the field's tag rather
        // than its text, so the value passed to save is whatever dateField keeps in that tag.
        FeesMain.dateField(date, FeesMain.ymd(Calendar.getInstance()));
        // Null categories means no category choice: the spinner is hidden and save receives -1 as
        // the category.
        if (categories == null) {
            category.setVisibility(View.GONE);
        } else {
            category.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories));
        }
        // With withAmount false the amount field is hidden and not checked, and save receives an
        // empty amount string.
        amount.setVisibility(withAmount ? View.VISIBLE : View.GONE);
        // Save gets a null listener here and its real listener after show(), because getButton
        // only returns the button once the dialog is shown. The real listener does not close the
        // dialog when a check fails, so the user can correct the field.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(form)
                .setPositiveButton("Save", null).setNegativeButton("Cancel", null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is required in every mode; a blank or all-space name sets an error on the
                // field and keeps the dialog open.
                if (name.getText().toString().trim().equals("")) {
                    name.setError("Please Enter Name");
                    name.requestFocus();
                    return;
                }
                if (withAmount && amount.getText().toString().trim().equals("")) {
                    amount.setError("Please Enter Amount");
                    amount.requestFocus();
                    return;
                }
                ContentValues values = new ContentValues();
                // The amount is parsed and turned back into text, so "50" is saved as "50.0". The
                // name is trimmed; the remarks are passed as typed.
                saver.save(values, name.getText().toString().trim(),
                        withAmount ? "" + Double.parseDouble(amount.getText().toString().trim()) : "",
                        date.getTag().toString(),
                        ((EditText) form.findViewById(R.id.entryRemarksET)).getText().toString(),
                        categories == null ? -1 : category.getSelectedItemPosition());
                // save has already written to the database synchronously by this point, so the
                // toast follows a completed insert.
                Toast.makeText(IncomeExpenseMainMenu.this, "Added Successfully", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * One implementation per kind of entry; category is the spinner position in the list given to
     * entryDialog, or -1 when no list was given.
     */
    public interface EntrySaver {
        void save(ContentValues values, String name, String amount, String date, String remarks, int category);
    }

    public void addIncome(View v) {
        entryDialog("Add Income", null, true, new EntrySaver() {
            @Override
            public void save(ContentValues values, String name, String amount, String date, String remarks, int category) {
                // Amount and date arrive as the strings built by entryDialog; income_add_datetime
                // records when the entry was made.
                values.put("income_name", name);
                values.put("income_amount", amount);
                values.put("income_date", date);
                values.put("income_remarks", remarks);
                values.put("income_add_datetime", MyFunctions.getDateTime());
                IncomeDetailDbAdapter db = new IncomeDetailDbAdapter(IncomeExpenseMainMenu.this);
                db.open();
                db.insertData(values);
                db.close();
            }
        });
    }

    public void addExpense(View v) {
        // ids and names are filled in the same order from one cursor, so index i in both lists
        // refers to the same category.
        final ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>();
        ExpenseCategoryDbAdapter categoryDb = new ExpenseCategoryDbAdapter(this);
        categoryDb.open();
        Cursor cursor = categoryDb.fetchAllExpenseDetails();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("expense_id")));
            names.add(cursor.getString(cursor.getColumnIndex("expense_name")));
        }
        cursor.close();
        categoryDb.close();
        // Without categories the expense form would have nothing to select, so the user is asked
        // to add a category first.
        if (names.isEmpty()) {
            Toast.makeText(this, "Please add an expense category first", Toast.LENGTH_LONG).show();
            return;
        }
        entryDialog("Add Expense", names, true, new EntrySaver() {
            @Override
            public void save(ContentValues values, String name, String amount, String date, String remarks, int category) {
                values.put("expense_name", name);
                // category is the spinner position, which indexes ids and names exactly as they
                // were filled above.
                values.put("expense_category_id", ids.get(category));
                values.put("expense_category_name", names.get(category));
                values.put("expense_amount", amount);
                values.put("expense_date", date);
                values.put("expense_remarks", remarks);
                values.put("expense_add_datetime", MyFunctions.getDateTime());
                ExpenseDetailDbAdapter db = new ExpenseDetailDbAdapter(IncomeExpenseMainMenu.this);
                db.open();
                db.insertData(values);
                db.close();
            }
        });
    }

    public void addExpenseCategory(View v) {
        entryDialog("Add Expense Category", null, false, new EntrySaver() {
            @Override
            public void save(ContentValues values, String name, String amount, String date, String remarks, int category) {
                // A category is stored through insertMedicineData. Its name goes in expense_name,
                // and the form's date becomes expense_start_date; no amount is collected.
                values.put("expense_name", name);
                values.put("expense_remarks", remarks);
                values.put("expense_start_date", date);
                values.put("expense_add_datetime", MyFunctions.getDateTime());
                ExpenseCategoryDbAdapter db = new ExpenseCategoryDbAdapter(IncomeExpenseMainMenu.this);
                db.open();
                db.insertMedicineData(values);
                db.close();
            }
        });
    }

    /**
     * This method and the two below only start other screens; nothing comes back to this one.
     */
    public void expenseAlerts(View v) {
        startActivity(new Intent(this, ExpenseAlertsList.class));
    }

    public void expenseReport(View v) {
        startActivity(new Intent(this, ExpenseReport.class));
    }

    public void profitLoss(View v) {
        startActivity(new Intent(this, ProfitLoseData.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up button just finishes, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
