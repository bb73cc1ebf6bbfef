/*
 * Teacher home screen that shows the home fragment and only the feature buttons the selected batch
 * enables, reading every setting from the shared preferences file. loadHome runs again whenever
 * SelectTeacherBatch returns RESULT_OK, so the buttons follow the newly stored batch flags. Each
 * feature button goes through open(), which blocks trial plans and otherwise passes the stored
 * batch id and name as extras.
 */
package com.mivitra.TeacherSection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.OnlineExamsAdmin.ExamsCategoryList;
import com.mivitra.StudyMaterial.MaterialCategoryList;
import com.mivitra.homework.HomeworkList;
import com.mivitra.talenteducation.MainActivity;
import com.mivitra.talenteducation.R;

/**
 * A signed-in teacher's menu (TeacherLogin): TeacherHomeFragment, batch switch (SelectTeacherBatch)
 * and the server screens the selected batch's flags allow (homework, online exams, study
 * material); the academy's trial plan blocks them as MainMenu does. Attendance, exam and fees have
 * no server screen for a teacher.
 */
public class TeacherMainMenu extends AppCompatActivity {

    /**
     * Lets onActivityResult recognise the result of the batch-selection screen.
     */
    public final int REQUEST_CODE = 10;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_main_menu);
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle(preferences.getString("user_academy_name", ""));
        loadHome();
    }

    /** The home fragment and the buttons for the selected batch. */
    public void loadHome() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TeacherHomeFragment()).commit();
        show(R.id.homeworkBT, "teacher_account_teacher_home_work");
        show(R.id.onlineExamBT, "teacher_account_teacher_online_exam");
        show(R.id.studyMaterialBT, "teacher_account_teacher_study_material");
    }

    /**
     * Flags are stored as strings, and only the exact text "true" shows the button. A missing flag
     * defaults to "false", which hides the button with GONE so it takes no layout space.
     */
    private void show(int buttonId, String flag) {
        findViewById(buttonId).setVisibility(preferences.getString(flag, "false").equals("true") ? View.VISIBLE : View.GONE);
    }

    public void selectBatch(View v) {
        startActivityForResult(new Intent(this, SelectTeacherBatch.class), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            loadHome();
        }
    }

    public void homework(View v) {
        open(HomeworkList.class);
    }

    public void onlineExams(View v) {
        open(ExamsCategoryList.class);
    }

    public void studyMaterial(View v) {
        open(MaterialCategoryList.class);
    }

    private void open(Class<?> screen) {
        // A missing plan name defaults to "Trial Period", so it is blocked too. Any plan name
        // containing "Trial", e.g. "Trial Period", shows the toast and opens nothing.
        if (preferences.getString("user_plan_name", "Trial Period").contains("Trial")) {
            Toast.makeText(getApplicationContext(), "This feature is not accessed in trial period. Please contact to admin", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, screen);
        // Empty strings are passed when no batch has been selected yet.
        intent.putExtra("BATCH_ID", preferences.getString("teacher_account_teacher_batch_id", ""));
        intent.putExtra("BATCH_NAME", preferences.getString("teacher_account_teacher_batch_name", ""));
        startActivity(intent);
    }

    /** Ends the teacher session and returns to the app's sign-in (MainActivity). */
    public void logout(View v) {
        // commit() writes synchronously, so the flag is false before MainActivity starts. The
        // intent flags then clear the whole back stack.
        preferences.edit().putBoolean("teacher_account_teacher_account_session", false).commit();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
