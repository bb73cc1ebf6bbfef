/*
 * Student home screen. On create it sets the title to the stored academy name and puts
 * StudentHomeFragment into the fragment container. Its buttons open the homework list or end the
 * session.
 */
package com.mivitra.StudentSection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.talenteducation.MainActivity;
import com.mivitra.talenteducation.R;

/**
 * A signed-in student's menu (StudentLogin): StudentHomeFragment, the batch's homework
 * (StudentHomeworkList) and logout.
 */
public class StudentMainMenu extends AppCompatActivity {

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main_menu);
        // The same private preferences file holds the academy name read here and the session flag
        // that logout clears.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle(preferences.getString("user_academy_name", ""));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new StudentHomeFragment()).commit();
    }

    public void homework(View v) {
        startActivity(new Intent(this, StudentHomeworkList.class));
    }

    /** Ends the student session and returns to the app's sign-in (MainActivity). */
    public void logout(View v) {
        // commit() writes synchronously, so the cleared flag is on disk before the new task
        // starts.
        preferences.edit().putBoolean("student_account_student_account_session", false).commit();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // CLEAR_TASK with NEW_TASK drops this menu from the back stack, so Back cannot return to
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
