/*
 * Lets the user buy an SMS pack. onCreate loads the sender ID and per-SMS rate from the
 * "TuitionClassManagementSystem" preferences, and a watcher on the quantity field keeps
 * smsQuantity and the rounded-up amount label current. paymentButton checks the six-character
 * sender ID and the 500-SMS minimum, then termsAndConditionAlert asks for confirmation. On "yes"
 * it fills the plan fields inherited from PaymentActivity and starts GetOrderNumber.
 * onPaymentSuccess forwards those fields, the order ID and the payment ID to SMSPaymentDetails.
 */
package com.mivitra.OnlineSMS;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.UserAccount.PaymentActivity;
import com.mivitra.talenteducation.R;

public class SmsPaymentActivity extends PaymentActivity {

    public EditText senderIdField,smsQuantityField;
    public TextView chargesLabel,amountLabel,senderIdLabel;
    public String midParam = "MID", orderIdParam = "ORDER_ID", custIdParam = "CUST_ID";
    public String callbackParam = "CALLBACK",  indusTypeParam = "INDUS_TYPE",  txnAmountParam = "TXN_AMOUNT";
    public String checksumParam = "CHECKSUM", mobileNoParam = "MOBILE_NO", emailParam = "EMAIL";
    public String channelIdParam = "CHANNEL_ID", websiteParam = "WEBSITE";
    /**
     * Last parsed value of the quantity field. paymentButton reads this instead of re-parsing the
     * text, so it is only as fresh as the most recent text change.
     */
    public int smsQuantity = 0;
    /**
     * Per-SMS price. The 0.21 here is replaced in onCreate by the stored "user_sms_charges" value,
     * which also defaults to "0.21".
     */
    public double chargeRate = 0.21;

/**
 * Time of the last back press that only showed the toast. It starts at 0, so the first press never
 * exits.
 */
private long mBackPressed;
private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.

@Override
public void onBackPressed() {
    // Exits only if the previous press was less than TIME_INTERVAL ago. A press at 10000 ms stores
    // 10000; a second press at 11500 ms exits because 12000 > 11500, while one at 12500 ms shows
    // the toast again and restarts the window.
    if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
        super.onBackPressed();
        return;
    } else {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.back_press), Toast.LENGTH_SHORT).show();
    }

    mBackPressed = System.currentTimeMillis();
}

private ProgressDialog mProgress;
public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_payment);
        setTitle("SMS Payment");

        // getSupportActionBar() returns null when the theme has no action bar; catching the
        // exception lets the screen open without the up arrow instead of crashing.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        mProgress = new ProgressDialog(SmsPaymentActivity.this);
        String title  = getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        // Sender ID Field
        senderIdField = (EditText) findViewById(R.id.senderIdET);
        // The sender ID can't be edited here. Its text comes only from the stored
        // "user_sender_id", which is set before the watcher is attached, so this initial load does
        // not trigger the watcher.
        senderIdField.setEnabled(false);
        smsQuantityField = (EditText) findViewById(R.id.smsQuantityET);
        chargesLabel = (TextView) findViewById(R.id.chargesTV);
        amountLabel = (TextView) findViewById(R.id.amountTV);
        senderIdLabel = (TextView) findViewById(R.id.senderIDTV);
        senderIdLabel.setVisibility(View.GONE);

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        senderIdField.setText(preferences.getString("user_sender_id",""));
        String userSmsCharges = preferences.getString("user_sms_charges","0.21");
        chargeRate = Double.parseDouble(userSmsCharges);
        chargesLabel.setText("" + chargeRate);



        senderIdField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                String editstring = s.toString();

                // Keep the sender ID in upper case
                if(!editstring.equals(editstring.toUpperCase()))
                {
                    editstring=editstring.toUpperCase();
                    senderIdField.setText(editstring);

                }
                // Keeps the cursor at the end of the text, where setText would otherwise not leave
                // it.
                senderIdField.setSelection(senderIdField.getText().length());

                if (!s.equals("") && senderIdField.getText().toString().length() == 6 ) {

                    String newSenderId = senderIdField.getText().toString();
                    if (newSenderId.equals(preferences.getString("user_sender_id",""))){

                    }
                }



            }
        });

        smsQuantityField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (!s.equals("")){
                    // Prefixing "0" makes an emptied field parse as 0 instead of throwing, while
                    // "750" becomes "0750", which is still 750.
                    String smsQuantStr = "0"+smsQuantityField.getText().toString();
                    smsQuantity = Integer.parseInt(smsQuantStr);
                    // Rounds up to whole currency units: 501 SMS at 0.21 is 105.21, shown as 106.
                    int amount = (int) Math.ceil(smsQuantity * chargeRate);
                    amountLabel.setText(""+ amount);
                }
            }
        });

        // Setting the text after the watcher is attached fires it once, so smsQuantity and the
        // amount label are filled before the user types anything.
        smsQuantityField.setText("500");
        smsQuantityField.requestFocus();

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu_search) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:

                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure, so a wrong sender ID is reported even
     * when the quantity is also too low.
     */
    public void paymentButton(View view) {
        if (senderIdField.getText().toString().length() != 6) {
            senderIdField.setError("Sender ID Should be only six Alpha characters");
            senderIdField.requestFocus();
        }else if (smsQuantity < 500) {
            smsQuantityField.setError("Please Enter Minimum 500 SMS Quantity");
            smsQuantityField.requestFocus();
        }
        else {
            termsAndConditionAlert();
        }
    }

    public void termsAndConditionAlert() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Payment Alert");
        // The amount is read from the label when the dialog is built, so it is the value the
        // quantity watcher last computed.
        String amountToPayStr = amountLabel.getText().toString();
        String amountStr = "<b>" + getString(R.string.terms_and_condition_alert_message_total_charges) + "</b>";
        builder.setMessage(Html.fromHtml(amountStr) + amountToPayStr);
        builder.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // PaymentActivity's order and checkout, for this SMS pack
                planId = "SMS";
                // Plan name and time both come from the quantity: 500 SMS gives "500 SMS" and
                // "500". The same amount goes into planAmount and finalAmount.
                planName = smsQuantity + " SMS";
                planTime = "" + smsQuantity;
                planAmount = amountToPayStr;
                finalAmount = amountToPayStr;
                new GetOrderNumber().execute("https://api.example/API/TCMS_NEW/order_id_new.php");
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }});
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPaymentSuccess(String s) {
        // s arrives as the payment ID. Status is the fixed "SUCCESS" and the transaction ID is
        // "NA"; the current sender ID text is passed along with the inherited plan and order
        // fields.
        Intent i = new Intent(this, SMSPaymentDetails.class);
        i.putExtra("PLAN_ID", planId);
        i.putExtra("PLAN_NAME", planName);
        i.putExtra("PLAN_TIME", planTime);
        i.putExtra("PLAN_AMOUNT", planAmount);
        i.putExtra("PLAN_FINAL_AMOUNT", finalAmount);
        i.putExtra("ORDER_ID", orderId);
        i.putExtra("PAYMENT_STATUS", "SUCCESS");
        i.putExtra("TRANSACTION_ID", "NA");
        i.putExtra("PAYMENT_ID", s);
        i.putExtra("SENDER_ID", senderIdField.getText().toString());
        startActivity(i);
        // Finishing stops Back on the details screen from returning to this payment form.
        finish();
    }

}
