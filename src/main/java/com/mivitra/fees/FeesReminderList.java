/*
 * Lists active students who owe fees as of today and lets the user collect a fee or send a
 * reminder for one of them. LoadData runs off the main thread and reads every student, or only
 * those matched by the STUDENT_MOBILE extra. It skips inactive students and asks pendingFees what
 * each one owes, based on that student's rows in the fee register. reminderList is rebuilt on
 * every load and wrapped in a fresh adapter; the search box filters that adapter, and clicks read
 * its visible items. A RESULT_OK from AddFees triggers a reload.
 */
package com.mivitra.fees;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FeesReminderListModel;
import com.mivitra.list_View_Adapter.FeesReminderListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.mivitra.util.WhatsAppMessage;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Active students who owe fees today (all, or one family's with the STUDENT_MOBILE extra). A row
 * offers to collect the fee or to send a reminder by WhatsApp or message.
 */
public class FeesReminderList extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled in LoadData.doInBackground and handed to an adapter only in onPostExecute, after the
     * background work has finished.
     */
    public ArrayList<FeesReminderListModel> reminderList = new ArrayList<>();
    public ListView reminderListView;
    public FeesReminderListViewAdapter reminderAdapter;
    /**
     * When set, only students returned by fetchAllStudentDetailsMobile for this number are loaded;
     * null loads all students.
     */
    public String studentMobile;
    /**
     * Request code for AddFees; onActivityResult reloads only for this code together with
     * RESULT_OK.
     */
    public final int REQUEST_CODE = 10;
    private ProgressDialog mProgress;

    /**
     * What a student owes today: {first unpaid date yyyy-MM-dd, "N Month(s)", "N Year(s)",
     * "N Installment(s)" or "1 One Time Fee", amount, last day that amount pays for}, or null when
     * nothing is due.
     * - Fee type containing "Install": student_fees is a preset's installments string (days=amount),
     *   each due on start date + days; the paid amounts (before discount) cover them in order.
     *   "One Time" is one such installment of student_fees on the start date.
     * - "Yearly" is student_fees per year, any other type per month; a period is due once it has
     *   begun, counted from the day after the latest fees_to_date paid (or from the start date).
     */
    public static String[] pendingFees(Context ctx, String studentId, String feesType, String fees, String startDate) {
        FeesRegisterDbAdapter feesDb = new FeesRegisterDbAdapter(ctx);
        feesDb.open();
        Cursor cursor = feesDb.fetchStudentFees(studentId);
        String lastTo = "";
        double paid = 0;
        // One pass over the student's fee rows: lastTo keeps the greatest fees_to_date and paid
        // sums every amount.
        while (cursor.moveToNext()) {
            String to = cursor.getString(cursor.getColumnIndex("fees_to_date"));
            // Dates are compared as yyyy-MM-dd strings, whose text order equals date order;
            // starting at "" makes any real date larger, and rows with a null fees_to_date still
            // add to paid.
            if (to != null && to.compareTo(lastTo) > 0) {
                lastTo = to;
            }
            // A non-numeric amount throws NumberFormatException here, outside the try below, so it
            // reaches the caller instead of giving null.
            paid += Double.parseDouble(cursor.getString(cursor.getColumnIndex("amount")));
        }
        cursor.close();
        feesDb.close();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar today = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        // Any type containing "Install" takes the installment path, and that test also wins over
        // the others when the label is built.
        boolean installments = feesType != null && feesType.contains("Install");
        boolean oneTime = "One Time".equals(feesType);
        // Only "Yearly" steps by year; every other type, null included, steps by month.
        int period = "Yearly".equals(feesType) ? Calendar.YEAR : Calendar.MONTH;
        String from = null, to = null;
        int count = 0;
        double amount = 0;
        try {
            due.setTime(format.parse(startDate));
            if (installments || oneTime) {
                double dueTotal = 0;
                // Every installment is measured from this fixed start, because due is replaced on
                // each iteration.
                Calendar start = (Calendar) due.clone();
                // The TreeMap sorts by day offset, so installments are visited in due order and
                // the first one still in the future ends the scan.
                for (Map.Entry<Integer, String> entry : new TreeMap<>(oneTime
                        ? Collections.singletonMap(0, fees) : MapUtil.stringToMapInteger(fees)).entrySet()) {
                    due = (Calendar) start.clone();
                    due.add(Calendar.DAY_OF_MONTH, entry.getKey());
                    // An installment falling on today counts as due, because the parsed start is
                    // at midnight while today carries the current time.
                    if (due.after(today)) {
                        break;
                    }
                    // Example: offsets 0=500, 30=500, 60=500, 600 paid, and only the first two
                    // begun: at offset 0 the total of 500 is covered; at offset 30 it is 1000 >
                    // 600, so count is 1, from and to are start + 30 days, and amount is 1000 -
                    // 600 = 400.
                    dueTotal += Double.parseDouble(entry.getValue());
                    // to moves to every installment that has begun, whether or not it is covered.
                    to = format.format(due.getTime());
                    if (dueTotal > paid) {
                        count++;
                        from = from == null ? format.format(due.getTime()) : from;
                    }
                }
                // Overpayment makes this zero or negative, and the check below then returns null.
                amount = dueTotal - paid;
            } else {
                // Payments move the start only when their latest end date is on or after the start
                // date; otherwise counting begins at the start date itself.
                if (lastTo.compareTo(startDate) >= 0) {
                    due.setTime(format.parse(lastTo));
                    due.add(Calendar.DAY_OF_MONTH, 1);
                }
                from = format.format(due.getTime());
                // Counts every period whose first day is not after now. Example: monthly fee 1000,
                // first unpaid period began two months and ten days ago: that start and the next
                // two are counted, so count is 3 and amount 3000.
                while (!due.after(today)) {
                    count++;
                    due.add(period, 1);
                }
                amount = count * Double.parseDouble(fees);
                // Steps back from the first future period start to the last day the counted
                // periods cover.
                due.add(Calendar.DAY_OF_MONTH, -1);
                to = format.format(due.getTime());
            }
        } catch (Exception e) {
            // No start date or no fee set: nothing can be due.
            return null;
        }
        if (count == 0 || amount <= 0) {
            return null;
        }
        // Index order is from, label, amount, to; the amount comes from "" + double, so it reads
        // like "400.0".
        return new String[]{from, count + (installments ? " Installment(s)" : oneTime ? " One Time Fee"
                : period == Calendar.YEAR ? " Year(s)" : " Month(s)"), "" + amount, to};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        setTitle("Pending Fees");
        // Without extras, studentMobile stays null and all students are loaded.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentMobile = extras.getString("STUDENT_MOBILE");
        }
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        reminderListView = (ListView) findViewById(R.id.batchListview);
        reminderListView.setOnItemClickListener(this);
        // The list stays empty until LoadData finishes, with the progress dialog shown meanwhile.
        new LoadData().execute();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Cleared first so a reload after collecting a fee does not duplicate rows.
            reminderList.clear();
            StudentDetailsDbAdapter studentDb = new StudentDetailsDbAdapter(FeesReminderList.this);
            studentDb.open();
            Cursor cursor = studentMobile == null ? studentDb.fetchAllStudentDetails()
                    : studentDb.fetchAllStudentDetailsMobile(studentMobile);
            while (cursor.moveToNext()) {
                // Status is filtered here rather than in the query, so inactive students are read
                // and then skipped.
                if (!"ACTIVE".equals(cursor.getString(cursor.getColumnIndex("student_status")))) {
                    continue;
                }
                String id = cursor.getString(cursor.getColumnIndex("student_id"));
                // One fee-register query per active student, all run on this background thread.
                String[] pending = pendingFees(FeesReminderList.this, id,
                        cursor.getString(cursor.getColumnIndex("student_fees_type")),
                        cursor.getString(cursor.getColumnIndex("student_fees")),
                        cursor.getString(cursor.getColumnIndex("student_start_date")));
                if (pending != null) {
                    // The months column reads like "3 Month(s) from <first unpaid date>" with the
                    // date in app format; pending[2] goes in as the pending amount.
                    reminderList.add(new FeesReminderListModel(id,
                            cursor.getString(cursor.getColumnIndex("student_name")),
                            cursor.getString(cursor.getColumnIndex("student_batch_name")),
                            cursor.getString(cursor.getColumnIndex("student_class_subject")),
                            pending[1] + " from " + MyFunctions.formatDateApp(pending[0], FeesReminderList.this),
                            pending[2]));
                }
            }
            cursor.close();
            studentDb.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            mProgress.dismiss();
            // Even an empty result installs an adapter after the alert, so search and clicks still
            // have one to use.
            if (reminderList.size() == 0) {
                new AlertDialog.Builder(FeesReminderList.this)
                        .setMessage(getResources().getString(R.string.empty_list_alert))
                        .setPositiveButton("OK", null).show();
            }
            // A new adapter on every load, which drops any earlier filter state.
            reminderAdapter = new FeesReminderListViewAdapter(FeesReminderList.this, reminderList);
            reminderListView.setAdapter(reminderAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters rows as the user types; returning false leaves the default handling in
                // place.
                reminderAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items are the rows on screen (the filtered list while searching).
        final FeesReminderListModel model = reminderAdapter.items.get(position);
        new AlertDialog.Builder(this).setTitle("Select an option")
                .setItems(new String[]{"Collect Fees", "Send Reminder", "Cancel"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(FeesReminderList.this, AddFees.class);
                            intent.putExtra("STUDENT_ID", model.getStudentID());
                            intent.putExtra("STUDENT_NAME", model.getStudentName());
                            // Started for a result so a successful collection triggers a reload in
                            // onActivityResult.
                            startActivityForResult(intent, REQUEST_CODE);
                        } else if (which == 1) {
                            sendReminder(model);
                        }
                    }
                }).show();
    }

    /**
     * Built from the row's pending amount and period label, plus the academy name and mobile from
     * preferences, each empty when unset.
     */
    public String reminderMessage(FeesReminderListModel model) {
        return "Dear " + model.getStudentName() + ", fees of " + model.getPendingFees() + " for "
                + model.getFeesMonths() + " are pending. Please pay at the earliest.\n"
                + preferences.getString("user_academy_name", "") + "\n" + preferences.getString("user_mobile", "");
    }

    /** The WhatsApp / Message / Cancel chooser of the send screens, for one student's reminder. */
    public void sendReminder(FeesReminderListModel model) {
        final String message = reminderMessage(model);
        final WhatsAppMessage student = new WhatsAppMessage(this);
        // student.mobile, read after this call, is the recipient for both the WhatsApp and the
        // message option.
        student.StudentInfo(model.getStudentID());
        // Icon 0 sets no drawable, so the rows show as plain text.
        final AddFees.Item[] items = {new AddFees.Item("WhatsApp", 0), new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0)};
        ArrayAdapter<AddFees.Item> adapter = new ArrayAdapter<AddFees.Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                return v;
            }
        };
        new AlertDialog.Builder(this).setTitle("Select an option")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            try {
                                // The message is URL-encoded for the text parameter, and
                                // setPackage limits the intent to the package in the "whatsapp"
                                // preference, com.whatsapp by default.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                                        + student.mobile + "&text=" + URLEncoder.encode(message, "UTF-8")));
                                intent.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(FeesReminderList.this, "WhatsApp not installed or check TCMS app settings",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else if (which == 1 && preferences.getBoolean("fee_reminder_sms_enable", false)) {
                            // With fee_reminder_sms_enable on, the text goes through
                            // SendSMS.GatewaySms; otherwise it is sent from the device only when
                            // checkPermission returns true. Cancel does nothing.
                            new SendSMS.GatewaySms(FeesReminderList.this).execute(student.mobile, message);
                        } else if (which == 1) {
                            SmsUtils utils = new SmsUtils(FeesReminderList.this);
                            if (utils.checkPermission()) {
                                utils.sendDirectSMS(student.mobile, message);
                            }
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            new LoadData().execute();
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
