/*
 * Builds one list of today's birthdays followed by today's tasks, read through two database
 * adapters, and keeps a parallel array recording what each row stands for so a tap can be routed.
 * Both ArrayLists are filled together in onCreate before the adapter is attached. The click
 * listener then looks up the row's entry by position and sends birthdays and tasks down separate
 * paths.
 */
package com.mivitra.talenteducation;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.ToDoTask.ToDoTaskDialog;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;

/**
 * The notifications bell: today's birthdays and today's tasks, the two lists MainMenu's badge
 * counts. A birthday sends the wishes; a task opens its details.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Display text per row. Index i here must match items.get(i), so both lists are appended in
     * the same step.
     */
    final ArrayList<String> lines = new ArrayList<>();
    /**
     * Each entry is either {"BIRTHDAY", id, name} or {"TASK", id}. Element 0 picks the branch in
     * the click handler, and the rest are its arguments.
     */
    final ArrayList<String[]> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notifications");
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(this);
        students.open();
        Cursor cursor = students.fetchAllStudentTodayBirthday();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("student_id"));
            String name = cursor.getString(cursor.getColumnIndex("student_name"));
            lines.add("Birthday today: " + name);
            items.add(new String[]{"BIRTHDAY", id, name});
        }
        cursor.close();
        // The student adapter is closed before the task adapter opens, so only one is open at a
        // time.
        students.close();
        ToDoTaskDbAdapter tasks = new ToDoTaskDbAdapter(this);
        tasks.open();
        cursor = tasks.fetchTodayTask();
        while (cursor.moveToNext()) {
            lines.add("Task today: " + cursor.getString(cursor.getColumnIndex("to_do_name")));
            items.add(new String[]{"TASK", cursor.getString(cursor.getColumnIndex("to_do_id"))});
        }
        cursor.close();
        tasks.close();
        // With no birthdays and no tasks, a single placeholder line is shown. It has no matching
        // entry in items.
        if (lines.isEmpty()) {
            lines.add(getString(R.string.empty_list_alert));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the placeholder row: lines then holds one entry and items none, so
                // tapping position 0 does nothing.
                if (position >= items.size()) {
                    return;
                }
                String[] item = items.get(position);
                if (item[0].equals("BIRTHDAY")) {
                    new WhatsAppMessage(NotificationActivity.this).BirthdayWishes(item[1], item[2]);
                } else {
                    new ToDoTaskDialog().showDialog(NotificationActivity.this, item[1]);
                }
            }
        });
        setContentView(listView);
    }
}
