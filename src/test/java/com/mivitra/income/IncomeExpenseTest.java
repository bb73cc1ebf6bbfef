/*
 * Tests the income and expense screens against the local SQLite database. setUp opens a writable
 * DatabaseHelper and builds three FeesMain.ymd dates, used as stored dates: today, a month ago,
 * and ten days before that. Rows are inserted straight into expense_details through expense() or
 * entered through the dialog forms with save(). Results are read back with q, and tests check
 * table contents, adapter counts, totals, the category spinner, and the text of the exported PDF.
 */
package com.mivitra.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.GiantReports.ProfitLoseData;
import com.mivitra.TestBase;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.expenses.ExpenseReport;
import com.mivitra.fees.FeesMain;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomeExpenseTest extends TestBase {

    SQLiteDatabase db;
    String today, monthAgo, longAgo;

    @Before
    public void setUp() throws Exception {
        com.mivitra.fees.FeesTest.resetFileProvider();
        db = new DatabaseHelper(ctx).getWritableDatabase();
        Calendar c = Calendar.getInstance();
        today = FeesMain.ymd(c);
        c.add(Calendar.MONTH, -1);
        monthAgo = FeesMain.ymd(c);
        // Ten days before monthAgo, so these rows fall outside the default range of a month ago up
        // to today.
        c.add(Calendar.DATE, -10);
        longAgo = FeesMain.ymd(c);
    }

    /**
     * Returns column 0 of the first row as text, or null for no rows; COUNT(*) therefore comes
     * back as "0".
     */
    String q(String sql) {
        Cursor c = db.rawQuery(sql, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * "Rent" gets category id 1 and any other category 2; the amount is inserted as the given
     * text.
     */
    void expense(String name, String category, String amount, String date) {
        ContentValues v = new ContentValues();
        v.put("expense_name", name);
        v.put("expense_category_id", category.equals("Rent") ? "1" : "2");
        v.put("expense_category_name", category);
        v.put("expense_amount", amount);
        v.put("expense_date", date);
        db.insert("expense_details", null, v);
    }

    /** Fills the open entry form and presses Save. */
    static void save(String name, String amount) {
        // dialog() gives the latest dialog, so save acts on whichever form the last button opened.
        AlertDialog form = (AlertDialog) dialog();
        ((EditText) form.findViewById(R.id.entryNameET)).setText(name);
        ((EditText) form.findViewById(R.id.entryAmountET)).setText(amount);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void k1_addCategoryExpenseAndIncome() {
        IncomeExpenseMainMenu home = start(IncomeExpenseMainMenu.class);
        home.findViewById(R.id.addExpenseCategoryBT).performClick();
        // An empty name saves nothing.
        save("", "");
        assertEquals("0", q("SELECT COUNT(*) FROM expense_category")); // a name is required
        save("Rent", "");
        assertEquals("Rent", q("SELECT expense_name FROM expense_category"));

        home.findViewById(R.id.addExpenseBT).performClick();
        save("May rent", "2500");
        // The amount reads back as "2500.0", and category id 1 comes from the Rent category saved
        // above.
        assertEquals("May rent|1|Rent|2500.0|" + today, q("SELECT expense_name||'|'||expense_category_id||'|'||"
                + "expense_category_name||'|'||expense_amount||'|'||expense_date FROM expense_details"));

        home.findViewById(R.id.addIncomeBT).performClick();
        save("Books sold", "300");
        assertEquals("Books sold|300.0|" + today, q("SELECT income_name||'|'||income_amount||'|'||income_date FROM income_details"));

        home.findViewById(R.id.expenseReportBT).performClick();
        assertEquals(ExpenseReport.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.profitLossBT).performClick();
        assertEquals(ProfitLoseData.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void k1_addAndDeleteExpenseAlert() {
        IncomeExpenseMainMenu home = start(IncomeExpenseMainMenu.class);
        home.findViewById(R.id.expenseAlertsBT).performClick();
        ExpenseAlertsList list = Robolectric.buildActivity(ExpenseAlertsList.class, nextStarted(home)).setup().get();
        list.findViewById(R.id.fab).performClick();
        // Started for a result, so receiveResult below is what makes the list reload.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddExpenseAlert add = Robolectric.buildActivity(AddExpenseAlert.class, intent).setup().get();
        idle();
        add.taskNameEditText.setText("Rent due");
        add.remarksEditText.setText("Hall 1");
        // Position 3 reads back as "Once a Month" in the stored row.
        add.frequencySpinner.setSelection(3);
        // dueDate is set directly in the field instead of through a picker.
        add.dueDate = today;
        add.timeEditText.setText("09:00");
        add.saveButton.performClick();
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertEquals("Rent due|Hall 1|Once a Month|" + today + "|09:00", q("SELECT expense_alert_name||'|'||expense_alert_remarks||'|'||"
                + "expense_alert_frequency||'|'||expense_alert_date||'|'||expense_alert_time FROM expense_alerts"));
        assertEquals(1, list.alertListView.getAdapter().getCount());

        // A plain item click opens the delete confirmation.
        shadowOf(list.alertListView).performItemClick(0);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", q("SELECT COUNT(*) FROM expense_alerts"));
        assertEquals(0, list.alertListView.getAdapter().getCount());
    }

    @Test
    public void k2_expenseReportOverRangeAndCategory() {
        expense("Rent", "Rent", "2000", monthAgo);
        expense("Power", "Power", "300.5", today);
        expense("Old rent", "Rent", "1000", longAgo);
        ExpenseReport report = start(ExpenseReport.class);
        ListView rows = report.findViewById(R.id.expenseListview);
        TextView total = report.findViewById(R.id.totalAmountTV);
        // Default range: a month ago up to today, both ends included.
        assertEquals(2, rows.getAdapter().getCount());
        // 2000 + 300.5; the 1000 from longAgo is out of range.
        assertEquals("2300.5", total.getText().toString());
        Spinner categories = report.findViewById(R.id.expenseCategorySpinner);
        // Position 0 is "All Categories", so the categories start at 1.
        assertEquals("Rent", categories.getItemAtPosition(2));
        categories.setSelection(2);
        idle();
        // Only the monthAgo rent is left; the older rent is still outside the range.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2000.0", total.getText().toString());
    }

    @Test
    public void k2_reloadsChangeTheShownRowsAndCategoriesOnlyOnTheUiThread() {
        expense("Rent", "Rent", "2000", today);
        ExpenseReport report = start(ExpenseReport.class);
        ListView rows = report.findViewById(R.id.expenseListview);
        Spinner categories = report.findViewById(R.id.expenseCategorySpinner);
        expense("Power", "Power", "300", today);
        // The tasks are built by hand so that each phase can be run separately on the test thread.
        ExpenseReport.LoadExpenseData data = report.new LoadExpenseData();
        ExpenseReport.LoadExpenseCategory names = report.new LoadExpenseCategory();
        // Both background steps read the new Power row, but the adapters must not change yet.
        data.doInBackground();
        names.doInBackground();
        assertEquals(1, rows.getAdapter().getCount());
        // Two entries: "All Categories" plus Rent.
        assertEquals("All Categories|2", categories.getItemAtPosition(0) + "|" + categories.getCount());
        data.onPostExecute(true);
        assertEquals(2, rows.getAdapter().getCount());
        names.onPostExecute(true);
        idle();
        // Three entries after Power is added; idle lets the spinner take the new adapter.
        assertEquals(3, categories.getCount());
    }

    @Test
    public void k3_deleteExpense() {
        expense("Rent", "Rent", "2000", today);
        expense("Power", "Power", "300", today);
        ExpenseReport report = start(ExpenseReport.class);
        ListView rows = report.findViewById(R.id.expenseListview);
        // Row 0 is the Rent row, which was inserted first; clicking it opens the options list.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();
        ListView options = ((AlertDialog) dialog()).getListView();
        options.performItemClick(null, 0, 0); // Delete Entry
        idle();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only Power is left, which proves the clicked row and no other was deleted.
        assertEquals("Power", q("SELECT group_concat(expense_name) FROM expense_details"));
        assertEquals(1, rows.getAdapter().getCount());
        // The total is recomputed from the rows that remain.
        assertEquals("300.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());
    }

    @Test
    public void r7_expenseReportPdf() throws Exception {
        expense("Rent", "Rent", "2000", monthAgo);
        expense("Power", "Power", "300", today);
        expense("Old rent", "Rent", "1000", longAgo);
        ExpenseReport report = start(ExpenseReport.class);
        // A RoboMenuItem triggers the export without an inflated menu.
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_pdf));
        Intent view = org.robolectric.Shadows.shadowOf(report).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        PdfReader reader = new PdfReader(GetPath.MainDir(ctx) + "/TCMS/Reports/Expense Reports/Expense.pdf");
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text, text.contains("Categories : All Categories"));
        // 2000 + 300; the 1000 from longAgo is excluded by the default range.
        assertTrue(text, text.contains("Total Amount : 2300.0"));
    }
}
