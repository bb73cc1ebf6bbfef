/*
 * Shows total income, total expense and the gap between them for a date range, labelled Profit in
 * green or Loss in red. The range starts one month before today and ends today. Picking a date in
 * either field updates the shown text, the calendar behind that picker and the query string, then
 * starts a fresh LoadData. LoadData reads both totals on a background thread into the activity's
 * fields, which onPostExecute then reads on the UI thread to fill the four text views.
 */
package com.mivitra.GiantReports;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.Calendar;

public class ProfitLoseData extends BaseActivity {

    public WhatsAppMessage whatsAppMessage;

    public EditText dateFromField, dateToField;
    public Calendar fromCalendar, toCalendar;

    /**
     * Zero-padded year-month-day strings passed to both total queries; the fields show the same
     * date converted by MyFunctions.formatDateApp.
     */
    public String fromDate = "";
    public String toDate = "";
    /**
     * These results are written by LoadData in the background and read in onPostExecute; status
     * has to be reset to Profit on each run because only the loss branch ever changes it.
     */
    public double totalIncome = 0.00;
    public double totalExpense = 0.00;
    public double difference = 0.00;
    public String status = "Profit";

    public TextView earningView, expensesView, statusView, diffView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_lose);

        this.setTitle("Profit vs Loss");

        whatsAppMessage = new WhatsAppMessage(ProfitLoseData.this);

        earningView = (TextView) findViewById(R.id.earningTextView);
        expensesView = (TextView) findViewById(R.id.expensesTextView);
        statusView = (TextView) findViewById(R.id.statusTextView);
        diffView = (TextView) findViewById(R.id.diffTextView);

        dateFromField = (EditText) findViewById(R.id.dateFromEditText);
        dateToField = (EditText) findViewById(R.id.dateToEditText);

        fromCalendar = Calendar.getInstance();
        // Calendar.add carries across the year, so going back a month from January lands in
        // December of the previous year.
        fromCalendar.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from zero, hence the +1, and %02d pads single digits, so month
        // index 2 becomes 03 and day 7 becomes 07.
        fromDate = fromCalendar.get(Calendar.YEAR) + "-" + String.format("%02d",(fromCalendar.get(Calendar.MONTH)+1)) + "-" + String.format("%02d",fromCalendar.get(Calendar.DAY_OF_MONTH));
        dateFromField.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
        dateFromField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ProfitLoseData.this, new DatePickerDialog.OnDateSetListener() {

                    // when dialog box is closed, below method will be called.
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker also reports a zero-based month, so the same +1 and padding
                        // apply; setting fromCalendar as well makes the picker reopen on the
                        // chosen date.
                        fromDate = year + "-" + String.format("%02d",(monthOfYear+1)) + "-" + String.format("%02d",dayOfMonth);
                        dateFromField.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                        fromCalendar.set(year, monthOfYear, dayOfMonth);
                        new LoadData().execute();
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toCalendar = Calendar.getInstance();
        toDate = toCalendar.get(Calendar.YEAR) + "-" + String.format("%02d",(toCalendar.get(Calendar.MONTH)+1)) + "-" + String.format("%02d",toCalendar.get(Calendar.DAY_OF_MONTH));
        dateToField.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
        dateToField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ProfitLoseData.this, new DatePickerDialog.OnDateSetListener() {

                    // when dialog box is closed, below method will be called.
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Mirrors the start-date handler for the end of the range, keeping toDate,
                        // the field text and toCalendar in step before reloading.
                        toDate = year + "-" + String.format("%02d",(monthOfYear+1)) + "-" + String.format("%02d",dayOfMonth);
                        dateToField.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                        toCalendar.set(year, monthOfYear, dayOfMonth);
                        new LoadData().execute();
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Loads the default one-month range as soon as the screen opens, before any date is
        // picked.
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each run starts a new task instance, since an AsyncTask can be executed only once; the
     * totals travel through the activity's fields rather than through the Boolean result, which is
     * always TRUE.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {


        @Override
        public Boolean doInBackground(Void... voids) {
            // Resets the fields first so an empty or failed query shows 0.0 rather than the
            // previous range's totals.
            totalIncome = 0.00;
            totalExpense = 0.00;
            difference = 0.00;
            status = "Profit";

            IncomeDetailDbAdapter incomeDbAdapter = new IncomeDetailDbAdapter(ProfitLoseData.this);
            incomeDbAdapter.open();

            Cursor totIncome = incomeDbAdapter.getTotalIncome(fromDate, toDate);
            try {
                // Keeps the first column of the last row; when the sum is SQL NULL, getString
                // returns null, the concatenation yields the text null, parseDouble throws, and
                // the empty catch leaves the total at 0.0.
                while (totIncome.moveToNext()) {
                    totalIncome = Double.parseDouble(totIncome.getString(0)+"");
                }
            }catch (Exception e){}
            // Closed outside the try so the cursor is released even when parsing fails.
            totIncome.close();

            incomeDbAdapter.close();

            ExpenseDetailDbAdapter expenseDbAdapter = new ExpenseDetailDbAdapter(ProfitLoseData.this);
            expenseDbAdapter.open();

            Cursor totExpense = expenseDbAdapter.getTotalExpense(fromDate, toDate);
            try {
                while (totExpense.moveToNext()) {
                    totalExpense = Double.parseDouble(totExpense.getString(0)+"");
                }
            }catch (Exception e){}
            totExpense.close();

            expenseDbAdapter.close();
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            earningView.setText(totalIncome+"");
            expensesView.setText(totalExpense+"");

            // For example, income 500.0 and expense 800.0 give -300.0, which the branch below
            // turns into 300.0 with status Loss; equal totals give 0.0 and stay Profit.
            difference = totalIncome - totalExpense;

            // Green is set on every run so a red Loss colour from an earlier range does not carry
            // over.
            statusView.setTextColor(getResources().getColor(R.color.main_green));

            if(difference < 0.00) {
                difference = 0.00 - difference;
                status = "Loss";
                statusView.setTextColor(getResources().getColor(R.color.main_red));
            }

            statusView.setText(status);
            // Doubles are shown through string concatenation, so 300 appears as 300.0, with no
            // rounding or currency formatting.
            diffView.setText(difference+"");
        }
    }
}
