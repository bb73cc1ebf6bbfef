/*
 * Shows a non-cancelable dialog with one to-do task's name, remarks, type and priority, read from
 * the database by serial number. showDialog stores the context and finds the text views, and only
 * then calls loadData, which needs both.
 */
package com.mivitra.ToDoTask;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.talenteducation.R;

import java.util.ArrayList;

public class ToDoTaskDialog {

    public ArrayList<String> items = new ArrayList<>();
    public TextView  taskNameView, remarksView,priorityView,typeView;
    public Button okButton;
    public Context context;

    /**
     * Writes every row returned for the serial number into the views, so if several rows match the
     * last one is shown, and if none match the views keep their layout text.
     */
    public void loadData(String serialNumber)
    {
            ToDoTaskDbAdapter dbAdapter =new ToDoTaskDbAdapter(context);
        dbAdapter.open();

        Cursor cursor =dbAdapter.fetchToDoTask(serialNumber);
        while (cursor.moveToNext()) {
            String taskName = cursor.getString(cursor.getColumnIndex("to_do_name"));
            String remarks = cursor.getString(cursor.getColumnIndex("to_do_remarks"));
            String priority = cursor.getString(cursor.getColumnIndex("to_do_priority"));
            String type= cursor.getString(cursor.getColumnIndex("to_do_type"));

            taskNameView.setText(taskName);
            remarksView.setText(remarks);
            typeView.setText(type);


            // Maps the codes written by AddToDoTask to 1 Low, 2 Medium and 3 High; any other value
            // leaves the view's text unchanged.
            if(priority.equals("1"))
                priorityView.setText("Low");
            else if(priority.equals("2"))
                priorityView.setText("Medium");
            else if(priority.equals("3"))
                priorityView.setText("High");


        }
        cursor.close();
        dbAdapter.close();

    }
    public void showDialog(Context ctx, String serialNumber) {
        context = ctx;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it; only the OK button dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_todo_task_info);

        taskNameView = (TextView) dialog.findViewById(R.id.taskNameTV);
        remarksView = (TextView) dialog.findViewById(R.id.remarksTV);
        priorityView = (TextView) dialog.findViewById(R.id.priorityTV);

        typeView = (TextView) dialog.findViewById(R.id.taskTypeTV);

        loadData(serialNumber);


        okButton = (Button) dialog.findViewById(R.id.okBT);

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Set after setContentView so the dialog spans the full width while its height follows its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
