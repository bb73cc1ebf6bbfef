/*
 * Fills the inherited day form from the homework register and writes it back there. readDay loads
 * one {id, name, status} entry per student for the inherited batchId and date into students,
 * statuses supplies the four choices, saveRow writes every row whose status is not "Not Set", and
 * dayReport renders the saved day as a PDF. The batch, date and student list are inherited from
 * TakeAttendance.
 */
package com.mivitra.homework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.DayHomeworkReportPDF;
import com.mivitra.attendance.TakeAttendance;
import com.mivitra.db.HomeworkRegisterDbAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Each active student's homework status of a batch (BATCH_ID, BATCH_NAME) for one day, saved as
 * one homework_register row per student, batch and date ("Not Set" saves nothing); the day's PDF.
 * The day form is TakeAttendance's, over the homework register.
 */
public class TakeHomeworkStatus extends TakeAttendance {

    /**
     * saveRow compares against index 0, so "Not Set" must stay the first entry for unset rows to
     * be skipped.
     */
    public static final List<String> STATUSES = Arrays.asList("Not Set", "Done", "Not Done", "Incomplete");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Homework Status (" + batchName + ")");
    }

    @Override
    protected void readDay() {
        HomeworkRegisterDbAdapter homeworkRegisterDbAdapter = new HomeworkRegisterDbAdapter(this);
        homeworkRegisterDbAdapter.open();
        Cursor cursor = homeworkRegisterDbAdapter.showHomeworkDetails(batchId, date);
        while (cursor.moveToNext()) {
            // Keeps columns 0, 1 and 5 of each showHomeworkDetails row, in that order, as one
            // entry of the inherited students list.
            students.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(5)});
        }
        homeworkRegisterDbAdapter.close();
    }

    @Override
    protected List<String> statuses() {
        return STATUSES;
    }

    /**
     * Left empty, so tapping a student's name on this screen does nothing.
     */
    @Override
    protected void onNameClick(String[] student) {
    }

    @Override
    protected void saveRow(ContentValues values, String studentId) {
        // A row left at "Not Set" returns before any database work, so no homework_register row is
        // written for it; values must carry a non-null "status" for the equals call.
        if (values.getAsString("status").equals(STATUSES.get(0))) {
            return;
        }
        HomeworkRegisterDbAdapter homeworkRegisterDbAdapter = new HomeworkRegisterDbAdapter(this);
        homeworkRegisterDbAdapter.open();
        homeworkRegisterDbAdapter.insertHomeworkData(values, studentId, batchId, date);
        homeworkRegisterDbAdapter.close();
    }

    /** The saved statuses of the day as a PDF. */
    @Override
    protected File dayReport() throws FileNotFoundException, DocumentException {
        return new DayHomeworkReportPDF(this).createReport(batchName, batchId, date);
    }
}
