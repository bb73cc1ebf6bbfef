/*
 * Shows the student options screen, asks for storage and camera permissions when created, and
 * opens the chosen student screen from public handlers. Each handler takes the clicked View, the
 * signature that an android:onClick in a layout calls. permissions() picks which storage
 * permissions are asked for by API level. Two handlers open StudentList with STUDENT_STATUS set to
 * ACTIVE or INACTIVE, which that screen uses in its queries.
 */
package com.mivitra.student_management;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudentMain extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        setTitle("Student Options");

        try {
            // A null action bar is caught and logged, and the up arrow then stays off.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Below API 33 the storage check uses WRITE_EXTERNAL_STORAGE; from 33 on READ_MEDIA_IMAGES
        // is checked instead, matching the media permissions requested there.
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
        }


        // Checked once so that both branches below know whether the camera must be asked for too.
        boolean cameraMissing = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED;

        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {

            // Request code 1 is used for storage, with the camera when that is missing too (a
            // second request while the first is pending is refused), and 2 for the camera alone.
            List<String> wanted = new ArrayList<>(Arrays.asList(permissions()));
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
            // CAMERA is added.
            if (cameraMissing) wanted.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, wanted.toArray(new String[0]), 1);
        } else if (cameraMissing) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    2);
        }

    }

    /**
     * Storage permissions asked for below API 33.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Media permissions used from API 33; they are read only through permissions(), which checks
     * the version first.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static String[] storge_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO

    };

    /**
     * Returns the static array itself, so a caller that changes an element changes it for later
     * calls as well; onCreate copies it before adding to it.
     */
    public static String[] permissions() {
        String p[];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = storge_permissions_33;
        } else {
            p = PERMISSIONS_STORAGE;
        }
        return p;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen; other items go to the base class.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Each handler starts its screen through the application context with no extras.
     */
    public void familyGroupList(View v) {
        Intent i = new Intent(getApplicationContext(), FamilyGroupsList.class);
        startActivity(i);
    }

    public void registrationForm(View v) {
        Intent i = new Intent(getApplicationContext(), StudentRegistrationsFormGenerate.class);
        startActivity(i);
    }

    public void studentIDCard(View v) {
        Intent i = new Intent(getApplicationContext(), StudentIDCardGenerate.class);
        startActivity(i);
    }

    public void todayBirthdya(View v) {
        Intent i = new Intent(getApplicationContext(), StudentBirthDayList.class);
        startActivity(i);
    }

    public void addStudent(View v) {
        Intent i = new Intent(getApplicationContext(), AddStudentDetail.class);
        startActivity(i);
    }

    /**
     * STUDENT_STATUS is read by StudentList.onCreate and passed to each of its student queries.
     */
    public void activeStudents(View v) {
        Intent i = new Intent(getApplicationContext(), StudentList.class);
        i.putExtra("STUDENT_STATUS", "ACTIVE");
        startActivity(i);
    }

    public void inactiveStudents(View v) {
        Intent i = new Intent(getApplicationContext(), StudentList.class);
        i.putExtra("STUDENT_STATUS", "INACTIVE");
        startActivity(i);
    }

}
