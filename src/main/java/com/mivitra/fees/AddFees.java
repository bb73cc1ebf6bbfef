/*
 * Screen for taking a payment from one student. It reads the student's batch, start date and fee
 * terms, lists the paid entries from the fees register followed by one PENDING row computed by
 * FeesReminderList.pendingFees, and prefills the form with that pending period and amount.
 * saveFees writes a register row, optionally sends an SMS, reloads the screen and offers a PDF
 * receipt; tapping a paid row offers the receipt or deletion. Every change ends with
 * setResult(RESULT_OK) and loadData(), so the list, the pending figure and the form reflect the
 * register after the last write.
 */
package com.mivitra.fees;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.FeeReceiptPDF;
import com.mivitra.PDF_Reports.FeesHistoryReportPDF;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.FeesHistoryListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.InstallmentsPresetList;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.WhatsAppMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects a fee or an installment for one student (STUDENT_ID, STUDENT_NAME extras) into the fees
 * register, and shows that student's fee history (PAID rows, then what is PENDING today).
 */
public class AddFees extends BaseActivity implements AdapterView.OnItemClickListener {

    // One row of the WhatsApp / Message / Cancel chooser of the send screens.
    public static class Item {
        public final String text;
        public final int icon;

        public Item(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }

        /**
         * Returns the label because an ArrayAdapter displays its items through toString.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Request code sent with the preset picker and checked in onActivityResult, so results from
     * other launches are ignored.
     */
    public final int PRESET_REQUEST_CODE = 11;
    /**
     * Batch and start date default to empty text, so when the student row is missing saveFees
     * still stores empty batch values rather than null.
     */
    public String studentId, studentName, batchId = "", batchName = "", startDate = "";
    public EditText dateFromEdit, dateToEdit, amountEdit, discountEdit, remarksEdit;
    public Spinner paymentModeSpinner;
    public TextView studentInfoText;
    public ListView historyListView;
    /**
     * Backs the history ListView. onItemClick maps a tapped position straight into this list, so
     * it must stay the list given to the adapter.
     */
    public ArrayList<FeesHistoryListModel> historyList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fees);
        studentId = getIntent().getStringExtra("STUDENT_ID");
        studentName = getIntent().getStringExtra("STUDENT_NAME");
        setTitle(studentName);
        // getSupportActionBar() can return null when the theme has no action bar; the catch keeps
        // the screen usable in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        studentInfoText = (TextView) findViewById(R.id.studentInfoTV);
        dateFromEdit = (EditText) findViewById(R.id.dateFromET);
        dateToEdit = (EditText) findViewById(R.id.dateToET);
        amountEdit = (EditText) findViewById(R.id.amountET);
        discountEdit = (EditText) findViewById(R.id.discountET);
        remarksEdit = (EditText) findViewById(R.id.remarksET);
        paymentModeSpinner = (Spinner) findViewById(R.id.paymentModeSpinner);
        // The chosen label is stored verbatim as payment_mode.
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{"Cash", "Cheque", "Online", "Card"});
        modeAdapter.setDropDownViewResource(R.layout.drpdown_item);
        paymentModeSpinner.setAdapter(modeAdapter);
        historyListView = (ListView) findViewById(R.id.feesHistoryListview);
        historyListView.setOnItemClickListener(this);
        loadData();
    }

    /** Reads the student, prefills the form with what is pending and rebuilds the history list. */
    public void loadData() {
        // These stay empty when no profile row exists and are then passed as empty to pendingFees.
        String feesType = "", fees = "";
        StudentDetailsDbAdapter studentDb = new StudentDetailsDbAdapter(this);
        studentDb.open();
        Cursor student = studentDb.showStudentDetails(studentId);
        if (student.moveToFirst()) {
            batchId = student.getString(student.getColumnIndex("student_batch_id"));
            batchName = student.getString(student.getColumnIndex("student_batch_name"));
            startDate = student.getString(student.getColumnIndex("student_start_date"));
            feesType = student.getString(student.getColumnIndex("student_fees_type"));
            fees = student.getString(student.getColumnIndex("student_fees"));
        }
        student.close();
        studentDb.close();

        // Cleared first because loadData runs again after each save and delete; without this the
        // rows would be appended twice.
        historyList.clear();
        FeesRegisterDbAdapter feesDb = new FeesRegisterDbAdapter(this);
        feesDb.open();
        Cursor cursor = feesDb.fetchStudentFees(studentId);
        // Each paid row shows amount minus discount as text: amount "500.0" and discount "50.0"
        // give "450.0". Both must parse as doubles, or the loop throws.
        while (cursor.moveToNext()) {
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String discount = cursor.getString(cursor.getColumnIndex("discount"));
            historyList.add(new FeesHistoryListModel(cursor.getString(cursor.getColumnIndex("fees_id")), "PAID",
                    MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("fees_from_date")), this),
                    MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("fees_to_date")), this),
                    amount, discount, "" + (Double.parseDouble(amount) - Double.parseDouble(discount)),
                    MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("added_datetime")), this)));
        }
        cursor.close();
        feesDb.close();

        // A null result is treated as nothing pending. Otherwise pending[0] is read as a
        // yyyy-MM-dd start, pending[2] is the amount, pending[1] is shown beside it and pending[3]
        // becomes the form's end date.
        String[] pending = FeesReminderList.pendingFees(this, studentId, feesType, fees, startDate);
        // Starts at now, so with nothing pending the form opens at today.
        Calendar from = Calendar.getInstance();
        if (pending != null) {
            // The PENDING row has an empty fees id, which onItemClick uses to ignore it. It runs
            // from the first pending day to today with zero discount.
            historyList.add(new FeesHistoryListModel("", "PENDING", MyFunctions.formatDateApp(pending[0], this),
                    MyFunctions.formatDateApp(FeesMain.ymd(from), this), pending[2], "0", pending[2], ""));
            // On a parse failure, from stays at today, while the row and the form still use
            // pending[2] and pending[3].
            try {
                from.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(pending[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        studentInfoText.setText("ID : " + studentId + "\nBatch : " + batchName
                + (pending == null ? "" : "\nPending : " + pending[2] + " (" + pending[1] + ")"));
        // The form starts at the first unpaid day (or today) and covers what is pending (or one month).
        FeesMain.dateField(dateFromEdit, FeesMain.ymd(from));
        // One month later, less one day, closes a month-long period. Starting on the 15th gives
        // the 14th of the next month. Starting on the 31st before a 30-day month clamps to the
        // 30th and gives the 29th. When something is pending, this value is not used.
        from.add(Calendar.MONTH, 1);
        from.add(Calendar.DAY_OF_MONTH, -1);
        FeesMain.dateField(dateToEdit, pending == null ? FeesMain.ymd(from) : pending[3]);
        amountEdit.setText(pending == null ? "" : pending[2]);
        discountEdit.setText("0");
        remarksEdit.setText("");
        historyListView.setAdapter(new FeesHistoryListViewAdapter(this, historyList));
    }

    /**
     * Validates the form, writes one fees register row and then refreshes. The amount must parse
     * as a double, or Double.parseDouble throws; "500" is stored as "500.0".
     */
    public void saveFees(View v) {
        String amount = amountEdit.getText().toString().trim();
        String discount = discountEdit.getText().toString().trim();
        if (amount.equals("")) {
            amountEdit.setError("Please Enter Amount");
            amountEdit.requestFocus();
            return;
        }
        // The dates come from the fields' tags, which hold the stored form, while getText holds
        // the shown form. The tags are compared as text, which orders dates correctly only for
        // zero-padded, year-first values such as yyyy-MM-dd. Equal dates pass, so a one-day period
        // is allowed.
        if (dateToEdit.getTag().toString().compareTo(dateFromEdit.getTag().toString()) < 0) {
            dateToEdit.setError("To date is before From date");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("student_id", studentId);
        values.put("student_name", studentName);
        values.put("batch_id", batchId);
        values.put("batch_name", batchName);
        values.put("fees_from_date", dateFromEdit.getTag().toString());
        values.put("fees_to_date", dateToEdit.getTag().toString());
        values.put("amount", "" + Double.parseDouble(amount));
        // An empty discount counts as zero and is stored as "0.0".
        values.put("discount", "" + Double.parseDouble(discount.equals("") ? "0" : discount));
        values.put("payment_mode", paymentModeSpinner.getSelectedItem().toString());
        values.put("remarks", remarksEdit.getText().toString());
        values.put("added_datetime", MyFunctions.getDateTime());
        FeesRegisterDbAdapter feesDb = new FeesRegisterDbAdapter(this);
        feesDb.open();
        // feesId is final so the dialog's listener can pass it to receipt(); it is also the
        // receipt number that is shown and sent.
        final long feesId = feesDb.insertData(values);
        feesDb.close();
        // The SMS goes only when the fee_receipt_sms_enable preference is on (default off).
        // StudentInfo(studentId) is called before the mobile field is read.
        if (preferences.getBoolean("fee_receipt_sms_enable", false)) {
            WhatsAppMessage student = new WhatsAppMessage(this);
            student.StudentInfo(studentId);
            // Uses the fields' display text for the period, not the stored tags.
            new SendSMS.GatewaySms(this).execute(student.mobile, "Dear " + studentName + ", fees of " + amount + " received for "
                    + dateFromEdit.getText() + " to " + dateToEdit.getText() + ". Receipt No " + feesId + ". "
                    + preferences.getString("user_academy_name", ""));
        }
        // The caller (pending list) reloads when this screen closes.
        setResult(RESULT_OK, getIntent());
        // Reloading after the insert recomputes the pending period, so the form moves on to the
        // next unpaid span.
        loadData();
        Toast.makeText(this, "Fees Added Successfully", Toast.LENGTH_SHORT).show();
        new AlertDialog.Builder(this).setTitle("Fees Added").setMessage("Receipt Number : " + feesId)
                .setPositiveButton("Fees Receipt", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        receipt("" + feesId);
                    }
                }).setNegativeButton("OK", null).show();
    }

    /**
     * Builds the receipt PDF for that fees id and opens it. Failures only print a stack trace and
     * leave the user on this screen.
     */
    public void receipt(String feesId) {
        try {
            FeesMain.openPdf(this, new FeeReceiptPDF(this).createReport(feesId));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /** Fills the amount with one installment of a preset chosen in InstallmentsPresetList. */
    public void selectPreset(View v) {
        startActivityForResult(new Intent(this, InstallmentsPresetList.class), PRESET_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a missing result intent.
        if (requestCode != PRESET_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        final ArrayList<String> amounts = new ArrayList<>(), labels = new ArrayList<>();
        // The TreeMap orders installments by their integer day key, so {30=500, 0=1000} lists
        // "Installment 1 : 1000 (day 0)" and then "Installment 2 : 500 (day 30)".
        for (Map.Entry<Integer, String> entry : new TreeMap<>(MapUtil.stringToMapInteger(
                data.getStringExtra("INSTALLMENTS"))).entrySet()) {
            amounts.add(entry.getValue());
            // amounts.size() after the add gives the 1-based position, so labels and amounts share
            // indexes.
            labels.add("Installment " + amounts.size() + " : " + entry.getValue() + " (day " + entry.getKey() + ")");
        }
        new AlertDialog.Builder(this).setTitle("Select Installment")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped label's index and so also the index into amounts;
                        // the remark repeats its 1-based number.
                        amountEdit.setText(amounts.get(which));
                        remarksEdit.setText("Installment " + (which + 1));
                    }
                }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter shows historyList itself, so position indexes the same row that was tapped.
        final String feesId = historyList.get(position).getFeesID();
        if (feesId.equals("")) {
            return; // the PENDING row
        }
        new AlertDialog.Builder(this).setTitle("Select an option")
                .setItems(new String[]{"Fees Receipt", "Delete Fees", "Cancel"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            receipt(feesId);
                        } else if (which == 1) {
                            new AlertDialog.Builder(AddFees.this).setTitle("Do you want to Delete")
                                    .setMessage("This will delete entry from fee history also !!!")
                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes the register row; setResult and loadData
                                            // then make the caller and this screen reflect the
                                            // change, and the pending row is recomputed from what
                                            // remains.
                                            FeesRegisterDbAdapter feesDb = new FeesRegisterDbAdapter(AddFees.this);
                                            feesDb.open();
                                            feesDb.deleteData(feesId);
                                            feesDb.close();
                                            setResult(RESULT_OK, getIntent());
                                            loadData();
                                        }
                                    }).setNegativeButton("Cancel", null).show();
                        }
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expense_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_export_pdf) {
            // The whole history: from the student's start date up to today.
            try {
                // The report runs from the student's start date, or from empty text when that is
                // null, up to today.
                FeesMain.openPdf(this, new FeesHistoryReportPDF(this).createReport(studentName, studentId,
                        startDate == null ? "" : startDate, FeesMain.ymd(Calendar.getInstance())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.action_share) {
            // Shares historyList as shown, so the PENDING row is included when present.
            new WhatsAppMessage(this).FeesHistory(studentId, studentName, historyList);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
