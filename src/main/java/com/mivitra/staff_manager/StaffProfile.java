/*
 * Shows one staff member's profile by setting the activity title from the STAFF_NAME extra and
 * handing STAFF_ID and STAFF_NAME to a StaffProfileFragment placed in staffProfileContainer.
 */
package com.mivitra.staff_manager;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;

/**
 * Hosts StaffProfileFragment for the staff in STAFF_ID / STAFF_NAME. The fragment's menu,
 * results and permission answers reach it through this activity's super calls.
 */
public class StaffProfile extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile);
        setTitle(getIntent().getStringExtra("STAFF_NAME"));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the fragment it already holds, and adding another would stack a
        // duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("STAFF_ID", getIntent().getStringExtra("STAFF_ID"));
            bundle.putString("STAFF_NAME", getIntent().getStringExtra("STAFF_NAME"));
            StaffProfileFragment fragment = new StaffProfileFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.staffProfileContainer, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
