package com.mivitra.ToDoTask;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.TestBase;
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.talenteducation.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToDoTaskTest extends TestBase {

    /**
     * Formats today plus an offset in days as yyyy-MM-dd, the form stored in to_do_date. For
     * example, day(-1) gives yesterday's date.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Inserts a task with fixed remarks ("Call " plus the name), priority "3", type Personal and
     * time 10:30, then returns the new row id as a string for later lookups.
     */
    private String task(String name, String date, String frequency, String status) {
        ContentValues v = new ContentValues();
        v.put("to_do_name", name);
        v.put("to_do_remarks", "Call " + name);
        // The details popup shows this stored priority "3" as "High".
        v.put("to_do_priority", "3");
        v.put("to_do_frequency", frequency);
        v.put("to_do_date", date);
        v.put("to_do_type", "Personal");
        v.put("to_do_status", status);
        v.put("to_do_time", "10:30");
        ToDoTaskDbAdapter db = new ToDoTaskDbAdapter(ctx).open();
        long id = db.insertData(v);
        // The adapter is opened for each insert and closed again, so the screens under test open
        // their own connections.
        db.close();
        return "" + id;
    }

    private static String name(ListView list, int i) {
        // The list adapters hold one map per task, keyed by column name, plus derived keys such as
        // "detail".
        return ((Map<String, String>) list.getAdapter().getItem(i)).get("to_do_name");
    }

    private static void choose(int option) {
        // Clicks the given row of the menu list in the latest AlertDialog, then idles so that the
        // chosen action has finished.
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(option);
        idle();
    }

    private String[] stored(String id) {
        ToDoTaskDbAdapter db = new ToDoTaskDbAdapter(ctx).open();
        Cursor c = db.fetchToDoTask(id);
        String[] r = c.moveToFirst() ? new String[]{c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)} : null;
        db.close();
        return r;
    }

    /** Today's tasks are those dated today, whatever their status; repeats and undated tasks are not. */
    @Test
    public void todaysTasksAreThoseDatedToday() {
        task("Pay rent", day(0), "No Repeat", "Pending");
        task("Print tests", day(0), "No Repeat", "Completed");
        // This repeating task is dated yesterday, so it is not a task for today and goes to the
        // other list.
        task("Daily revision", day(-1), "Once a Day", "Pending");
        // A null date leaves the task undated.
        task("Someday", null, "No Repeat", "Pending");
        ToDoTasksList a = start(ToDoTasksList.class);
        // Both tasks dated today appear, the pending one and the completed one.
        assertEquals(2, a.todayListView.getAdapter().getCount());
        assertEquals(2, a.otherListView.getAdapter().getCount());
        assertEquals("Someday", name(a.otherListView, 0));   // no date sorts first
        assertEquals("Daily revision", name(a.otherListView, 1));
    }

    @Test
    public void taskListChangesStatusAndDeletes_M1() {
        String id = task("Pay rent", day(0), "No Repeat", "Pending");
        String later = task("Order books", day(3), "No Repeat", "Pending");
        ToDoTasksList a = start(ToDoTasksList.class);
        assertEquals("Pay rent", name(a.todayListView, 0));
        assertEquals("Order books", name(a.otherListView, 0));

        shadowOf(a.todayListView).performItemClick(0);
        // Option 1 marks the task Completed. This is written to the database and shown in the list
        // row.
        choose(1);
        assertEquals("Completed", stored(id)[4]);
        // The row's detail text ends with the priority label and the new status.
        assertTrue(((Map<String, String>) a.todayListView.getAdapter().getItem(0)).get("detail").endsWith("High · Completed"));

        shadowOf(a.otherListView).performItemClick(0);
        // Option 2 deletes the task, which removes the row from the database and from the list.
        choose(2);
        assertEquals(null, stored(later));
        assertEquals(0, a.otherListView.getAdapter().getCount());
    }

    @Test
    public void addTaskFromList_M2() {
        ToDoTasksList list = start(ToDoTasksList.class);
        list.findViewById(R.id.fab).performClick();
        // The add button starts AddToDoTask for a result. The same intent is used to build that
        // activity and later to route its result back.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddToDoTask add = Robolectric.buildActivity(AddToDoTask.class, intent).setup().get();
        idle();

        add.taskNameEditText.setText("Collect fees");
        add.remarksEditText.setText("Batch A");
        // radioButton2 is stored as priority "2", as the final assertion shows.
        add.priorityGroup.check(R.id.radioButton2);
        add.typeSpinner.setSelection(add.typeOptions.indexOf("OTHER"));
        // Idling lets the spinner's selection listener run. Choosing OTHER is what makes the
        // free-text type field the one used, and "Exams" ends up stored as the type.
        idle();
        add.typeEditText.setText("Exams");
        // Position 2 in the frequency spinner is stored as "Once a Week".
        add.frequencySpinner.setSelection(2);
        add.dateEditText.performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar today = Calendar.getInstance();
        // Picking today's date puts the new task in the list for today.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.saveButton.performClick();

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result is fed back by hand, because Robolectric does not deliver it to the list on
        // its own. The list then reloads and shows the new task.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertEquals("Collect fees", name(list.todayListView, 0));
        String id = ((Map<String, String>) list.todayListView.getAdapter().getItem(0)).get("to_do_id");
        // This is the stored order: priority, frequency, date, type and status. A new task is
        // saved as Pending.
        assertEquals("[2, Once a Week, " + day(0) + ", Exams, Pending]", java.util.Arrays.toString(stored(id)));
    }

    @Test
    public void taskDetailsPopup_M3() {
        task("Pay rent", day(0), "No Repeat", "Pending");
        ToDoTasksList a = start(ToDoTasksList.class);
        shadowOf(a.todayListView).performItemClick(0);
        // Option 0 opens the details popup for the clicked task.
        choose(0);
        Dialog info = dialog();
        assertEquals("Pay rent", ((TextView) info.findViewById(R.id.taskNameTV)).getText().toString());
        assertEquals("Call Pay rent", ((TextView) info.findViewById(R.id.remarksTV)).getText().toString());
        assertEquals("High", ((TextView) info.findViewById(R.id.priorityTV)).getText().toString());
        assertEquals("Personal", ((TextView) info.findViewById(R.id.taskTypeTV)).getText().toString());
        info.findViewById(R.id.okBT).performClick();
        assertTrue(!info.isShowing());
    }

    /** The databases the app has opened and not yet closed. */
    private static long openDatabases() throws Exception {
        // SQLiteDatabase keeps a static, private map of its active databases, which is read here
        // by reflection.
        Field active = SQLiteDatabase.class.getDeclaredField("sActiveDatabases");
        active.setAccessible(true);
        Map<SQLiteDatabase, Object> dbs = (Map<SQLiteDatabase, Object>) active.get(null);
        // The framework guards this map with its own lock, so the test takes the same lock while
        // iterating.
        synchronized (dbs) {
            // Only databases that are still open are counted, so ones that were closed but not yet
            // removed from the map do not count.
            return dbs.keySet().stream().filter(SQLiteDatabase::isOpen).count();
        }
    }

    @Test
    public void taskDetailsPopupClosesItsDatabase_M3() throws Exception {
        task("Pay rent", day(0), "No Repeat", "Pending");
        ToDoTasksList a = start(ToDoTasksList.class);
        // The count is taken after the list has loaded, so only what the popup opens and leaves
        // open would change it.
        long open = openDatabases();
        shadowOf(a.todayListView).performItemClick(0);
        choose(0);
        assertEquals("Pay rent", ((TextView) dialog().findViewById(R.id.taskNameTV)).getText().toString());
        assertEquals(open, openDatabases());
    }
}
