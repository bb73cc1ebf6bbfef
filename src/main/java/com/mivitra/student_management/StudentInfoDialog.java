/*
 * Shows one student's details in a modal popup. showDialog builds a titleless Dialog and reads the
 * student's row through StudentDetailsDbAdapter.showStudentDetails. It fills the name and a
 * multi-line summary, and closes the cursor and database before showing. The dialog ignores Back
 * and outside taps; only the OK button dismisses it.
 */
package com.mivitra.student_management;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.R;

/**
 * Read-only popup with one student's details (opened from the fee-reminder rows).
 */
public class StudentInfoDialog {

    /**
     * If no row matches studentId, both TextViews keep the layout's text and the dialog still
     * opens.
     */
    public void showDialog(Context ctx, String studentId) {
        final Dialog dialog = new Dialog(ctx);
        // Has to come before setContentView: Android refuses window features once content has been
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the OK button wired below is the only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_student_info);

        StudentDetailsDbAdapter dbAdapter = new StudentDetailsDbAdapter(ctx);
        dbAdapter.open();
        Cursor cursor = dbAdapter.showStudentDetails(studentId);
        if (cursor.moveToFirst()) {
            ((TextView) dialog.findViewById(R.id.studentNameTV)).setText(
                    cursor.getString(cursor.getColumnIndex("student_name")));
            ((TextView) dialog.findViewById(R.id.studentInfoTV)).setText(
                    "ID: " + studentId
                    + "\nBatch: " + cursor.getString(cursor.getColumnIndex("student_batch_name"))
                    + "\nClass: " + cursor.getString(cursor.getColumnIndex("student_class_subject"))
                    + "\nMobile: " + cursor.getString(cursor.getColumnIndex("student_mobile"))
                    + "\nGuardian: " + cursor.getString(cursor.getColumnIndex("student_guardian_name"))
                    + "\nAddress: " + cursor.getString(cursor.getColumnIndex("student_address")));
        }
        cursor.close();
        dbAdapter.close();

        dialog.findViewById(R.id.okBT).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Set after the content view so the dialog spans the full screen width while its height
        // follows the text.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
