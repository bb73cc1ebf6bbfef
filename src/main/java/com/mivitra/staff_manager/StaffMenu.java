/*
 * Loads all staff rows on a background task into a fresh list and shows them through
 * StaffListViewAdapter. It reloads after an add and after returning from the profile screen. A
 * tapped row opens a menu whose actions each build their own dialog: profile, salary payment,
 * salary history, or a monthly attendance message through WhatsAppMessage. Date fields keep the
 * raw yyyy-MM-dd in their tag and the display text separately, and setDate is what writes both.
 * Attendance and salary saves write to their own register adapters and queue gateway SMS when the
 * matching preference is on.
 */
package com.mivitra.staff_manager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.mivitra.db.SalaryRegisterDbAdapter;
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.list_View_Adapter.SalaryHistoryListModel;
import com.mivitra.list_View_Adapter.SalaryHistoryListViewAdapter;
import com.mivitra.list_View_Adapter.StaffListModel;
import com.mivitra.list_View_Adapter.StaffListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.WhatsAppMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Staff home: the staff list (tap a row for profile, salary and attendance summary), adding a
 * staff member, and the staff attendance of one day.
 */
public class StaffMenu extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for StaffProfile. Any result with this code, whatever the resultCode, triggers
     * a reload.
     */
    public static final int REQUEST_CODE = 10;
    /**
     * The order matches the three status radio buttons. showAttendance compares each button's text
     * with the stored status, so labels and stored values must be spelled alike.
     */
    public static final int[] STATUS_IDS = {R.id.presentRB, R.id.absentRB, R.id.leaveRB};
    public ListView staffListView;
    public StaffListViewAdapter staffAdapter;
    /**
     * Each load replaces this list rather than filling it, and a new adapter is built for it every
     * time.
     */
    public ArrayList<StaffListModel> staffList = new ArrayList<>();
    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_menu);
        setTitle("Staff Manager");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        staffListView = findViewById(R.id.staffListview);
        staffListView.setOnItemClickListener(this);
        new LoadData().execute();
    }

    public class LoadData extends AsyncTask<Void, Void, ArrayList<StaffListModel>> {
        @Override
        public void onPreExecute() {
            mProgress.show();
        }

        @Override
        public ArrayList<StaffListModel> doInBackground(Void... voids) {
            // A new list, so the one on screen does not change under the ListView.
            ArrayList<StaffListModel> list = new ArrayList<>();
            // The salary type at index 2 is handled specially. For those staff the list shows the
            // type name instead of an amount, which matches saveStaff, where spinner position 2
            // needs no amount.
            String percentageType = getResources().getStringArray(R.array.staff_salary_type)[2];
            // This runs on a worker thread and touches only the database and resources, never
            // views.
            StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(StaffMenu.this);
            db.open();
            Cursor c = db.fetchAllStaffDetails();
            while (c.moveToNext()) {
                String salaryType = c.getString(c.getColumnIndex("staff_salary_type"));
                // The start date is formatted for display here, so the model holds the display
                // string, not yyyy-MM-dd.
                list.add(new StaffListModel(c.getString(c.getColumnIndex("staff_id")),
                        c.getString(c.getColumnIndex("staff_name")), c.getString(c.getColumnIndex("staff_status")),
                        c.getString(c.getColumnIndex("staff_type")), c.getString(c.getColumnIndex("staff_specialisation")),
                        c.getString(c.getColumnIndex("staff_mobile")),
                        MyFunctions.formatDateApp(c.getString(c.getColumnIndex("staff_start_date")), StaffMenu.this),
                        percentageType.equals(salaryType) ? salaryType : c.getString(c.getColumnIndex("staff_salary"))));
            }
            db.close();
            return list;
        }

        @Override
        public void onPostExecute(ArrayList<StaffListModel> result) {
            mProgress.dismiss();
            // The list is set on the UI thread just before the adapter is rebuilt, so the list and
            // adapter always change together.
            staffList = result;
            // An empty list still gets an adapter, so the search box has something to filter and
            // later reloads work the same way.
            if (staffList.size() == 0) {
                listEmptyAlert();
            }
            staffAdapter = new StaffListViewAdapter(StaffMenu.this, staffList);
            staffListView.setAdapter(staffAdapter);
        }
    }

    public void listEmptyAlert() {
        // The alert is skipped while the activity is finishing, because a dialog shown for a
        // closing window can fail.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.empty_list_alert))
                    .setCancelable(false).setPositiveButton("OK", null).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes the adapter's items list, not staffList.
        final StaffListModel staff = staffAdapter.items.get(position);
        final String[] items = {"Profile", "Pay Salary", "Salary History", "WhatsApp Attendance"};
        // Choices are handled by index, so reordering items means changing the branches below as
        // well.
        new AlertDialog.Builder(this).setTitle(staff.getStudentName()).setItems(items, (dialog, which) -> {
            if (which == 0) {
                Intent i = new Intent(StaffMenu.this, StaffProfile.class);
                i.putExtra("STAFF_ID", staff.getStudentID());
                i.putExtra("STAFF_NAME", staff.getStudentName());
                startActivityForResult(i, REQUEST_CODE);
            } else if (which == 1) {
                paySalary(staff.getStudentID(), staff.getStudentName());
            } else if (which == 2) {
                salaryHistory(staff.getStudentID(), staff.getStudentName());
            } else {
                // Any day of the month picks the month whose attendance goes to WhatsApp.
                Calendar cal = Calendar.getInstance();
                // Only the month and year are passed on. Because picker months start at 0, month
                // index 2 of any day is sent as "03".
                DatePickerDialog dpd = new DatePickerDialog(StaffMenu.this, (view1, year, month, day) ->
                        new WhatsAppMessage(StaffMenu.this).StaffAttendanceData(staff.getStudentID(),
                                staff.getStudentName(), String.format("%02d", month + 1), "" + year),
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dpd.setTitle("Select Month");
                dpd.show();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile may have been edited or deleted, so the list is read again.
        if (requestCode == REQUEST_CODE) {
            // This runs on every return from the profile screen, even when resultCode is not
            // RESULT_OK.
            new LoadData().execute();
        }
    }

    /** A date field holds yyyy-MM-dd in its tag and shows it in the app's format. */
    public void setDate(EditText field, String date) {
        // Save code reads the tag and the text is only for display, so a date field must always be
        // set through here and never by setting its text alone.
        field.setTag(date);
        field.setText(MyFunctions.formatDateApp(date, this));
    }

    public void pickDate(final EditText field, final Runnable onPicked) {
        // This needs a tag already set by setDate; a null tag, or one that is not three
        // dash-separated numbers, throws here.
        String[] date = ((String) field.getTag()).split("-");
        new DatePickerDialog(this, (view, year, month, day) -> {
            // The picker's month is zero-based, hence month + 1: year Y, month 0, day 5 becomes
            // "Y-01-05", the same form setDate stores in the tag.
            setDate(field, year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day));
            if (onPicked != null) {
                onPicked.run();
            }
        }, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).show();
    }

    private static String text(View form, int id) {
        // Returns the field's raw, untrimmed text; callers trim where they need to.
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** The add form is the profile layout without photo, id and the batch buttons. */
    public void addStaff(View v) {
        final View form = getLayoutInflater().inflate(R.layout.fragment_staff_profile, null);
        for (int id : new int[]{R.id.medicineImageIMB, R.id.idEditText, R.id.batchPercentageBT, R.id.accountAccessBT}) {
            form.findViewById(id).setVisibility(View.GONE);
        }
        ((Switch) form.findViewById(R.id.activeSwitch)).setChecked(true);
        final EditText startDateEditText = form.findViewById(R.id.startDateEditText);
        // The joining date defaults to today and goes into the tag that saveStaff reads.
        setDate(startDateEditText, MyFunctions.getDate());
        startDateEditText.setOnClickListener(view -> pickDate(startDateEditText, null));
        Button saveButton = form.findViewById(R.id.updateBT);
        saveButton.setText("Save");
        // The save button belongs to the form, not to the dialog, so the dialog closes only when
        // saveStaff returns true.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Add Staff").setView(form).show();
        saveButton.setOnClickListener(view -> {
            if (saveStaff(form)) {
                dialog.dismiss();
                new LoadData().execute();
            }
        });
    }

    /** Same checks, in the same order, as StaffProfileFragment.updateData. */
    public boolean saveStaff(View form) {
        Spinner salaryTypeSpinner = form.findViewById(R.id.salaryTypeSP);
        // Spinner position 2 needs no amount. The salary field is then exempt from the empty check
        // below and stored as "".
        boolean salaryAmountRequired = salaryTypeSpinner.getSelectedItemPosition() != 2;
        int[] fields = {R.id.nameEditText, R.id.guardianNameEditText, R.id.addressEditText, R.id.salaryEditText,
                R.id.startDateEditText, R.id.specialisationEditText, R.id.qualificationEditText};
        int[] errors = {R.string.staff_valid_name, R.string.staff_valid_guardian_name, R.string.staff_valid_address,
                R.string.staff_valid_monthly_salary, R.string.staff_valid_start_date,
                R.string.staff_valid_specialisation, R.string.staff_valid_qualification};
        // fields and errors are parallel arrays. The first empty field in this order gets its
        // error and stops the save, so only one error shows at a time.
        for (int i = 0; i < fields.length; i++) {
            EditText field = form.findViewById(fields[i]);
            // Only exact emptiness is rejected, so a field holding just spaces passes. Mobile is
            // not in the list and may be empty.
            if (field.getText().toString().equals("") && (fields[i] != R.id.salaryEditText || salaryAmountRequired)) {
                field.setError(getResources().getString(errors[i]));
                field.requestFocus();
                return false;
            }
        }
        int genderId = ((RadioGroup) form.findViewById(R.id.genderRadioGroup)).getCheckedRadioButtonId();
        ContentValues cv = new ContentValues();
        cv.put("staff_name", text(form, R.id.nameEditText));
        cv.put("staff_guardian_name", text(form, R.id.guardianNameEditText));
        // Spaces anywhere are removed, so "12 345 678" is stored as "12345678".
        cv.put("staff_mobile", text(form, R.id.mobileEditText).trim().replace(" ", ""));
        // With nothing checked the group returns -1, which falls through to "Other", as does any
        // third button.
        cv.put("staff_gender", genderId == R.id.radioButton ? "Male" : genderId == R.id.radioButton2 ? "Female" : "Other");
        cv.put("staff_address", text(form, R.id.addressEditText));
        cv.put("staff_type", ((Spinner) form.findViewById(R.id.staffTypeSpinner)).getSelectedItem().toString());
        cv.put("staff_access", "");
        cv.put("staff_salary_type", salaryTypeSpinner.getSelectedItem().toString());
        cv.put("staff_salary", salaryAmountRequired ? text(form, R.id.salaryEditText) : "");
        // The tag holds yyyy-MM-dd, so the stored date has that form whatever the display format
        // is.
        cv.put("staff_start_date", (String) form.findViewById(R.id.startDateEditText).getTag());
        cv.put("staff_specialisation", text(form, R.id.specialisationEditText));
        cv.put("staff_qualification", text(form, R.id.qualificationEditText));
        // addStaff starts the switch checked, so new staff are ACTIVE unless it is turned off.
        cv.put("staff_status", ((Switch) form.findViewById(R.id.activeSwitch)).isChecked() ? "ACTIVE" : "INACTIVE");
        cv.put("staff_added_datetime", MyFunctions.getDateTime());
        StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(this);
        db.open();
        db.insertData(cv);
        db.close();
        Toast.makeText(this, "Staff Added Successfully", Toast.LENGTH_LONG).show();
        return true;
    }

    /** One row per active staff member for the chosen day (today first); Save stores each status. */
    public void staffAttendance(View v) {
        View form = getLayoutInflater().inflate(R.layout.dialog_staff_attendance, null);
        final EditText dateEditText = form.findViewById(R.id.attendanceDateET);
        final LinearLayout rows = form.findViewById(R.id.staffAttendanceLayout);
        StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(this);
        db.open();
        Cursor c = db.fetchAllStaffDetails();
        while (c.moveToNext()) {
            // Inactive staff get no row, so they cannot be marked for any day.
            if ("ACTIVE".equals(c.getString(c.getColumnIndex("staff_status")))) {
                View row = getLayoutInflater().inflate(R.layout.custom_staff_attendance_row, rows, false);
                ((TextView) row.findViewById(R.id.staffIdTV)).setText(c.getString(c.getColumnIndex("staff_id")));
                ((TextView) row.findViewById(R.id.staffNameTV)).setText(c.getString(c.getColumnIndex("staff_name")));
                rows.addView(row);
            }
        }
        db.close();
        setDate(dateEditText, MyFunctions.getDate());
        // Today's stored statuses are applied only after the rows exist, because showAttendance
        // matches them by each row's id text.
        showAttendance(rows, MyFunctions.getDate());
        // Picking a new date re-reads that day's statuses into the same rows, and unsaved choices
        // for the previous date are lost.
        dateEditText.setOnClickListener(view -> pickDate(dateEditText, () -> showAttendance(rows, (String) dateEditText.getTag())));
        // Save reads the date from the tag when clicked, so it always uses the last picked day.
        new AlertDialog.Builder(this).setTitle("Staff Attendance").setView(form)
                .setPositiveButton("Save", (dialog, which) -> saveAttendance(rows, (String) dateEditText.getTag()))
                .setNegativeButton("Cancel", null).show();
    }

    /** Checks each row's stored status for the date; rows with none show Present. */
    public void showAttendance(LinearLayout rows, String date) {
        Map<String, String> statusMap = new HashMap<>();
        StaffAttendanceRegisterDbAdapter adapter = new StaffAttendanceRegisterDbAdapter(this);
        adapter.open();
        Cursor c = adapter.showAttendanceDate(date);
        while (c.moveToNext()) {
            // Column 0 is read as the staff id and column 1 as the status; a later row for the
            // same id overwrites an earlier one.
            statusMap.put(c.getString(0), c.getString(1));
        }
        adapter.close();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String staffId = ((TextView) row.findViewById(R.id.staffIdTV)).getText().toString();
            // Staff with no record for the date default to Present, so a new day opens with
            // everyone present.
            String status = statusMap.containsKey(staffId) ? statusMap.get(staffId) : "Present";
            for (int id : STATUS_IDS) {
                RadioButton button = row.findViewById(id);
                // Text equality picks the button; a stored status matching no label leaves all
                // three unchecked.
                button.setChecked(button.getText().toString().equals(status));
            }
        }
    }

    public void saveAttendance(LinearLayout rows, String date) {
        ArrayList<String> sms = new ArrayList<>();
        WhatsAppMessage staff = new WhatsAppMessage(this);
        StaffAttendanceRegisterDbAdapter adapter = new StaffAttendanceRegisterDbAdapter(this);
        adapter.open();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // With nothing checked the id is -1, findViewById returns null and the row is skipped
            // without a save.
            RadioButton checked = row.findViewById(((RadioGroup) row.findViewById(R.id.statusRG)).getCheckedRadioButtonId());
            if (checked == null) {
                continue;
            }
            String staffId = ((TextView) row.findViewById(R.id.staffIdTV)).getText().toString();
            ContentValues cv = new ContentValues();
            cv.put("staff_id", staffId);
            cv.put("staff_name", ((TextView) row.findViewById(R.id.staffNameTV)).getText().toString());
            cv.put("status", checked.getText().toString());
            cv.put("date", date);
            cv.put("time", MyFunctions.getTime());
            cv.put("added_datetime", MyFunctions.getDateTime());
            adapter.insertAttendanceData(cv, staffId, date);
            // SMS parts are gathered in pairs, mobile then message, and all are sent in one batch
            // after the loop.
            if (preferences.getBoolean("staff_attendance_sms_enable", false)) {
                // One helper instance serves every row, so StaffInfo must be called for each row
                // before mobile is read.
                staff.StaffInfo(staffId);
                sms.add(staff.mobile);
                sms.add("Dear " + cv.getAsString("staff_name") + ", your attendance on " + MyFunctions.formatDateApp(date, this)
                        + " is " + cv.getAsString("status") + ". " + preferences.getString("user_academy_name", ""));
            }
        }
        adapter.close();
        // Nothing is sent when SMS is off or no row had a status.
        if (!sms.isEmpty()) {
            new SendSMS.GatewaySms(this).execute(sms.toArray(new String[0]));
        }
        Toast.makeText(this, "Attendance Saved", Toast.LENGTH_SHORT).show();
    }

    /** Records one payment for a period (this month by default); the dialog stays open until an amount is given. */
    public void paySalary(final String staffId, final String staffName) {
        final View form = getLayoutInflater().inflate(R.layout.dialog_pay_salary, null);
        final EditText fromEditText = form.findViewById(R.id.salaryFromET);
        final EditText toEditText = form.findViewById(R.id.salaryToET);
        final EditText amountEditText = form.findViewById(R.id.amountET);
        Calendar cal = Calendar.getInstance();
        // For month index 1 of year Y this gives "Y-02", so the default range is "Y-02-01" to
        // "Y-02-28", or "-29" when getActualMaximum reports a leap month.
        String month = cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1);
        setDate(fromEditText, month + "-01");
        setDate(toEditText, month + "-" + cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        fromEditText.setOnClickListener(view -> pickDate(fromEditText, null));
        toEditText.setOnClickListener(view -> pickDate(toEditText, null));
        // Pay gets a null listener here and is rewired below, because a builder listener would
        // close the dialog even with an empty amount.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Pay Salary : " + staffName).setView(form)
                .setPositiveButton("Pay", null).setNegativeButton("Cancel", null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (text(form, R.id.amountET).trim().equals("")) {
                amountEditText.setError(getResources().getString(R.string.staff_valid_monthly_salary));
                amountEditText.requestFocus();
                return;
            }
            // An empty discount is stored as "0", so salaryHistory can parse it as a number.
            String discount = text(form, R.id.discountET).trim();
            ContentValues cv = new ContentValues();
            cv.put("staff_id", staffId);
            cv.put("staff_name", staffName);
            cv.put("salary_from_date", (String) fromEditText.getTag());
            cv.put("salary_to_date", (String) toEditText.getTag());
            cv.put("amount", text(form, R.id.amountET).trim());
            cv.put("discount", discount.equals("") ? "0" : discount);
            cv.put("payment_mode", text(form, R.id.paymentModeET));
            cv.put("remarks", text(form, R.id.remarksET));
            cv.put("added_datetime", MyFunctions.getDateTime());
            SalaryRegisterDbAdapter db = new SalaryRegisterDbAdapter(StaffMenu.this);
            db.open();
            db.insertData(cv);
            db.close();
            if (preferences.getBoolean("salary_sms_enable", false)) {
                WhatsAppMessage staff = new WhatsAppMessage(StaffMenu.this);
                staff.StaffInfo(staffId);
                // The message uses the display text of the date fields, not the yyyy-MM-dd tags.
                new SendSMS.GatewaySms(StaffMenu.this).execute(staff.mobile, "Dear " + staffName + ", salary of "
                        + cv.getAsString("amount") + " paid for " + fromEditText.getText() + " to " + toEditText.getText()
                        + ". " + preferences.getString("user_academy_name", ""));
            }
            Toast.makeText(StaffMenu.this, "Salary Paid Successfully", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        });
    }

    /** Every payment of the staff member, newest first; paid = amount - deduction. */
    public void salaryHistory(String staffId, String staffName) {
        ArrayList<SalaryHistoryListModel> salaries = new ArrayList<>();
        // "0.##" drops trailing zeros: amount 5000 with discount 250.5 shows paid as "4749.5", and
        // 5000 minus 0 shows "5000".
        DecimalFormat format = new DecimalFormat("0.##");
        SalaryRegisterDbAdapter db = new SalaryRegisterDbAdapter(this);
        db.open();
        Cursor c = db.fetchSalaryHistory(staffId);
        while (c.moveToNext()) {
            // Both values are parsed as doubles, so a stored amount or discount that is not a
            // number throws while the list is built.
            String amount = c.getString(c.getColumnIndex("amount"));
            String discount = c.getString(c.getColumnIndex("discount"));
            salaries.add(new SalaryHistoryListModel(c.getString(c.getColumnIndex("salary_id")), "PAID",
                    MyFunctions.formatDateApp(c.getString(c.getColumnIndex("salary_from_date")), this),
                    MyFunctions.formatDateApp(c.getString(c.getColumnIndex("salary_to_date")), this), amount, discount,
                    format.format(Double.parseDouble(amount) - Double.parseDouble(discount)),
                    MyFunctions.formatDateTimeApp(c.getString(c.getColumnIndex("added_datetime")), this)));
        }
        db.close();
        // With no payments the shared empty-list alert is shown instead of an empty dialog.
        if (salaries.size() == 0) {
            listEmptyAlert();
            return;
        }
        // A null item listener makes the rows display-only.
        new AlertDialog.Builder(this).setTitle("Salary History : " + staffName)
                .setAdapter(new SalaryHistoryListViewAdapter(this, salaries), null)
                .setPositiveButton(getResources().getString(R.string.ok_button), null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters the adapter. Until the first load finishes the adapter
                // is null, and typing does nothing.
                if (staffAdapter != null) {
                    staffAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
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
