/*
 * Base for activities that require an active subscription. onCreate loads the shared preferences,
 * and each onResume compares the current time with the stored plan start and end dates. When the
 * plan is not active, a non-cancelable dialog appears and closes the activity once dismissed.
 */
package com.mivitra.talenteducation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity {

    public SharedPreferences preferences;

    /**
     * Returns true only when both dates parse and the current moment falls strictly between them.
     * Because the parsed dates fall at midnight, the start day itself counts as active, but the
     * end day does not.
     */
    public boolean checkSubscription(){
        Date currentDate = new Date();
        SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM-dd");
        Date date22 = null;
        Date date11 = null;
        try {
            // A parse failure leaves the matching date null, which makes the check below return
            // false.
            date11 = dateFormat02.parse(preferences.getString("user_plan_start_date", "0000-00-00"));
            date22 = dateFormat02.parse(preferences.getString("user_plan_end_date", "0000-00-00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date11!=null && date22!=null && currentDate.after(date11) && currentDate.before(date22)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume, because checkSubscription reads this field.
        preferences = getSharedPreferences(
                "TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means the check repeats each time the user returns to the
        // screen, not only when it is first created.
        if (!checkSubscription()){
            subscriptionAlert();
        }
    }

    public void subscriptionAlert(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
        // Not cancelable, so the only way out is the button, which closes the activity.
        dialog.setCancelable(false);
        dialog.setTitle("Subscription Expired");
        dialog.setMessage("Please check your account details and upgrade the subscription.");
        dialog.setNegativeButton(getResources().getString(
                R.string.ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            final DialogInterface dialog,
                            final int which) {
                        finish();
                    }
                }
        );
        dialog.create().show();
    }
}
