/*
 * Reuses the to-do form to record an expense alert. onCreate relabels the name field and hides the
 * priority and list controls. The overriding inserttodoDetails maps the remaining fields into one
 * expense_alerts row, then returns RESULT_OK to the launching screen and closes.
 */
package com.mivitra.income;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.mivitra.ToDoTask.AddToDoTask;
import com.mivitra.db.ExpenseAlertDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

/**
 * The to-do form without priority and list: an expense alert's name, remarks, date, time and
 * repeat, written to expense_alerts.
 */
public class AddExpenseAlert extends AddToDoTask {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("New Expense Alert");
        taskNameEditText.setHint("Alert name");
        // GONE removes the four priority and list views from the layout entirely, and
        // inserttodoDetails never reads their values.
        for (int id : new int[]{R.id.priorityLabelTV, R.id.priorityRadioGroup, R.id.listLabelTV, R.id.listSpinner}) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    public void inserttodoDetails() {
        ExpenseAlertDbAdapter dbAdapter = new ExpenseAlertDbAdapter(this);
        dbAdapter.open();
        ContentValues values = new ContentValues();
        values.put("expense_alert_name", taskNameEditText.getText().toString());
        values.put("expense_alert_remarks", remarksEditText.getText().toString());
        // Stores the option text at the spinner's selected position, not the position number.
        values.put("expense_alert_frequency", frequencyOptions.get(frequencySpinner.getSelectedItemPosition()));
        values.put("expense_alert_date", dueDate);
        values.put("expense_alert_time", timeEditText.getText().toString());
        // Stamps when the alert was added, separate from the alert's own date and time fields.
        values.put("expense_alert_datetime", MyFunctions.getDateTime());
        dbAdapter.insertAlertData(values);
        dbAdapter.close();

        // RESULT_OK is what ExpenseAlertsList checks for request 10 before reloading its list.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
