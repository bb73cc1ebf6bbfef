/*
 * Lists every batch whatever its status and lets the user add a batch or act on one. The inherited
 * SelectBatch screen gets its rows from fetchBatches and hands a tapped batch to OptionSelection,
 * which passes six labels and a matching array of screens to showOptions. The entries with a null
 * screen sit at positions 0, 2 and 4, and otherOption branches on those indexes. addBatch and the
 * delete branch each write through a short-lived BatchDetailsDbAdapter. Each then runs LoadData so
 * the list is reloaded from the table.
 */
package com.mivitra.batch_management;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.StudentsIDCardPDF;
import com.mivitra.attendance.AllAttendanceSend;
import com.mivitra.attendance.SelectBatch;
import com.mivitra.attendance.TakeAttendance;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.student_management.FilterInfoDialog;
import com.mivitra.talenteducation.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The batch manager: every batch (active or not), search, "Add Batch" in the menu, and per batch
 * its info, edit, delete, broadcast, ID cards and attendance sending.
 */
public class BatchesList extends SelectBatch {

    /**
     * Item id given to the "Add Batch" menu entry and matched again in onOptionsItemSelected.
     */
    public static final int ADD_BATCH_MENU = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Batches");
    }

    /**
     * No status filter here, so inactive batches are listed too; fetchActiveBatchDetails is the
     * filtered query.
     */
    @Override
    public Cursor fetchBatches(BatchDetailsDbAdapter batchDetailsDbAdapter) {
        return batchDetailsDbAdapter.fetchAllBatchDetails();
    }

    @Override
    public void OptionSelection(String batchId, String batchName) {
        // The two arrays are parallel by position, so "Edit Batch" at 1 pairs with UpdateBatch.
        // Reordering labels without reordering classes, or moving a null entry, changes which
        // index otherOption receives.
        showOptions(new String[]{"Batch Info", "Edit Batch", "Delete Batch", "Broadcast Message", "Student's ID Cards", "Send Attendance"},
                new Class<?>[]{null, UpdateBatch.class, null, BroadcastSmsSend.class, null, AllAttendanceSend.class}, batchId, batchName);
    }

    /**
     * which 2 deletes after a confirmation and which 0 shows the gender counts. Any other value
     * reaches the final else and builds the ID card PDF.
     */
    @Override
    public void otherOption(int which, final String batchId, String batchName) {
        if (which == 2) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete Alert")
                    .setMessage("Do you want to Delete ?")
                    .setIcon(R.drawable.ic_action_delete)
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh adapter is opened and closed around the single delete.
                            // LoadData then re-queries so the removed row leaves the list.
                            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(BatchesList.this);
                            batchDetailsDbAdapter.open();
                            batchDetailsDbAdapter.deleteData(batchId);
                            batchDetailsDbAdapter.close();
                            new LoadData().execute();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else if (which == 0) {
            // Gender counts of the batch's active students
            ArrayList<StudentList2Model> students = new ArrayList<>();
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(this);
            studentDetailsDbAdapter.open();
            // Only the batch's ACTIVE students are read. The cursor is fully consumed before the
            // adapter is closed.
            Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
            while (cursor.moveToNext()) {
                // Only id, name and gender come from the row; the other model fields are filled
                // with "" or the batch name. The "" + concatenation turns a NULL gender into the
                // text "null" instead of a null reference.
                students.add(new StudentList2Model(cursor.getString(cursor.getColumnIndex("student_id")),
                        cursor.getString(cursor.getColumnIndex("student_name")), "", "", batchName, "",
                        "" + cursor.getString(cursor.getColumnIndex("student_gender")), ""));
            }
            studentDetailsDbAdapter.close();
            FilterInfoDialog infoDialog = new FilterInfoDialog();
            infoDialog.showDialog(this, students);
            // The batch name is written into the dialog's view after showDialog has built it.
            infoDialog.batchNameView.setText(batchName);
        } else {
            try {
                // The ID card report is built for this batch using the academy name and mobile
                // from preferences, with "" when unset. It is then opened through
                // TakeAttendance.openPdf.
                TakeAttendance.openPdf(this, new StudentsIDCardPDF(this).createReport(batchId,
                        preferences.getString("user_academy_name", ""), preferences.getString("user_mobile", ""), ""));
            } catch (FileNotFoundException | DocumentException e) {
                // A PDF failure is only printed, so nothing opens and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps "Add Batch" in the action bar. Returning super's result
        // keeps the parent's own menu entries.
        menu.add(Menu.NONE, ADD_BATCH_MENU, Menu.NONE, "Add Batch").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ADD_BATCH_MENU) {
            addBatch();
            return true;
        }
        // Any other item, including parent-defined ones, is left to SelectBatch.
        return super.onOptionsItemSelected(item);
    }

    /** The UpdateBatch form in a dialog; with the same checks it inserts a new ACTIVE batch. */
    public void addBatch() {
        // Reuses the UpdateBatch layout. The id field and the active switch are hidden because a
        // new row gets its id from the table and its status is always set to ACTIVE below.
        final View form = getLayoutInflater().inflate(R.layout.activity_update_batch, null);
        form.findViewById(R.id.batchIdET).setVisibility(View.GONE);
        form.findViewById(R.id.activeSwitch).setVisibility(View.GONE);
        // The save button belongs to the form, not the dialog. A failed check therefore returns
        // without closing the dialog, and only a successful save calls dismiss.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Add Batch").setView(form).show();

        final EditText batchTimeEditText = (EditText) form.findViewById(R.id.batchTimeET);
        batchTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new TimePickerDialog(BatchesList.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                        // The picker opens at the current time in 12-hour mode, but the text is
                        // always 24-hour and zero-padded. For example, 9:05 PM is stored as
                        // "21:05".
                        batchTimeEditText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minutes));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
            }
        });

        form.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fields, errors and columns are parallel arrays. If name is filled and location
                // empty, the location field gets the error and focus, teacher is never checked,
                // and nothing is saved.
                int[] fields = {R.id.batchNameET, R.id.batchLocationET, R.id.batchTeacherET, R.id.batchTimeET, R.id.batchMaxSlotsET};
                int[] errors = {R.string.enter_batch_name, R.string.enter_batch_location, R.string.enter_batch_teacher,
                        R.string.enter_batch_time, R.string.enter_batch_maximum_slots};
                String[] columns = {"batch_name", "batch_location", "batch_teacher", "batch_time", "batch_max_slots"};
                ContentValues values = new ContentValues();
                for (int i = 0; i < fields.length; i++) {
                    EditText field = (EditText) form.findViewById(fields[i]);
                    // Only a completely empty field fails; a field of spaces passes and is stored
                    // as typed.
                    if (field.getText().toString().equals("")) {
                        field.setError(getResources().getString(errors[i]));
                        field.requestFocus();
                        return;
                    }
                    values.put(columns[i], field.getText().toString());
                }

                // Checkbox i maps to dayColumns[i]. The Thursday column is spelled
                // "batch_week_thus", the same as BATCH_WEEK_THU and the table.
                int[] days = {R.id.sunCheckBox, R.id.monCheckBox, R.id.tueCheckBox, R.id.wedCheckBox,
                        R.id.thuCheckBox, R.id.friCheckBox, R.id.satCheckBox};
                String[] dayColumns = {"batch_week_sun", "batch_week_mon", "batch_week_tue", "batch_week_wed",
                        "batch_week_thus", "batch_week_fri", "batch_week_sat"};
                boolean anyDay = false;
                for (int i = 0; i < days.length; i++) {
                    boolean checked = ((CheckBox) form.findViewById(days[i])).isChecked();
                    anyDay |= checked;
                    // checked + "" stores the text "true" or "false", the form
                    // BatchDetailsDbAdapter documents for these columns.
                    values.put(dayColumns[i], checked + "");
                }
                // At least one weekday must be ticked. Otherwise a toast appears and the dialog
                // stays open.
                if (!anyDay) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_week_days), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Every new batch starts ACTIVE, the exact text fetchActiveBatchDetails matches.
                values.put("batch_status", "ACTIVE");

                BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(BatchesList.this);
                batchDetailsDbAdapter.open();
                batchDetailsDbAdapter.insertData(values);
                batchDetailsDbAdapter.close();

                Toast.makeText(BatchesList.this, getResources().getString(R.string.batch_added_successfully), Toast.LENGTH_LONG).show();
                // The dialog closes first, then LoadData reloads the list so the new batch
                // appears.
                dialog.dismiss();
                new LoadData().execute();
            }
        });
    }
}
