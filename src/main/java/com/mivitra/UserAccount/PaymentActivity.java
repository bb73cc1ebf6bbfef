/*
 * Runs the subscription checkout screen: it shows the chosen plan and the stored user details,
 * lets the user apply one coupon, then charges the resulting amount through Razorpay Checkout. The
 * plan values arrive as intent extras in onCreate, and finalAmount starts equal to the plan amount
 * until a coupon replaces it. The pay button shows a confirmation, then GetOrderNumber asks the
 * server for an order id and key, and only its successful reply calls startPayment. Checkout
 * reports back through onPaymentSuccess or onPaymentError. The other button instead opens a
 * prefilled WhatsApp chat with the support team.
 */
package com.mivitra.UserAccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Private store named "TuitionClassManagementSystem", read for user_name, use_mail,
     * user_mobile, user_code, user_academy_name and the whatsapp package override.
     */
    public SharedPreferences preferences;
    /**
     * Time of the last back press that only warned; it starts at 0, so the first press always
     * warns instead of closing.
     */
    private long mBackPressed;
    // Window in milliseconds within which a second back press closes the screen
    private static final int TIME_INTERVAL = 2000;

    /**
     * Built in onCreate and handed out through getProgressDialog so VerifyPayment can dismiss it
     * from its own callbacks.
     */
    private ProgressDialog mProgress;
    public String planName, planTime, planId, planCode = "", planAmount;

    public TextView userNameText, mobileText, emailText, subscriptionText, amountText, discountText;
    public EditText couponCodeEdit;

    public TableRow discountRow;

    public String couponCode;

    public String orderId = "ORDER_ID",
            midParam = "MID",
            custIdParam = "CUST_ID",
            callbackParam = "CALLBACK",
            industryTypeParam = "INDUS_TYPE",
            txnAmountParam = "TXN_AMOUNT",
            checksumParam = "CHECKSUM",
            mobileParam = "MOBILE_NO",
            emailParam = "EMAIL",
            channelIdParam = "CHANNEL_ID",
            websiteParam = "WEBSITE";

    /**
     * Stays empty unless the server accepts a coupon, and is passed to the result screens as
     * COUPON_CODE.
     */
    public String appliedCoupon = "";
    public String discountAmount = "0";
    /**
     * The amount actually charged. It begins as the plan amount and may be lowered by a coupon,
     * and the order request, the confirmation text, Checkout and both result screens all read it.
     */
    public String finalAmount = "";
    /**
     * Static accessor so code holding only a PaymentActivity reference can reach its private
     * progress dialog.
     */
    public static ProgressDialog getProgressDialog(PaymentActivity context) {
        return context.mProgress;
    }

    public String paymentNote = "";
    public LinearLayout internationalLayout;

    public String extraInfo = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Non-cancelable alert whose single OK button only closes it. GetOrderNumber uses it to show a
     * server refusal.
     */
    public void ErrorAlert(String note, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(note);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void PaymentCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.oops_alert));
        builder.setMessage(getResources().getString(R.string.oops_alert_message));
        builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Background call that checks couponCode with the server. It reads the outer couponCode field,
     * so couponCodeApply must set that field before execute.
     */
    public class ApplyCouponCode extends AsyncTask<String, String, JSONObject> {

        private ApplyCouponCode() {
        }

        public JSONObject doInBackground(String... args) {
            JSONObject result = null;
            try {
                // The form fields below are sent in order, and finish() returns the response
                // lines. Any network or JSON failure lands in the catch and yields null.
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");

                multipart.addFormField("action", "check_coupon_code");
                multipart.addFormField("user_email", preferences.getString("use_mail", ""));
                multipart.addFormField("coupon_code", couponCode);
                multipart.addFormField("close", "close");

                List response = multipart.finish();
                String jsonOutput = "";
                // Only the last line of the response holds the JSON
                for (Object line : response) {
                    jsonOutput = (String) line;
                }

                result = new JSONObject(jsonOutput);
            } catch (Exception e) {
                // The progress dialog belongs to the UI thread, so the error path posts the
                // dismiss and toast there. onPostExecute then receives null and does nothing more.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return result;
        }

        private ProgressDialog pDialog;

        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PaymentActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * A null result means the error path already closed the dialog. A parse failure in the
         * reply is swallowed after the dialog is cancelled, leaving the amounts unchanged.
         */
        public void onPostExecute(JSONObject result) {
            if (result != null) {
                pDialog.cancel();
                try {
                    boolean response = result.getBoolean("response");
                    String message = result.getString("message");
                    if (response) {
                        String max_coupon_value = result.getString("data");

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        // When data is "NON", the server's message is still shown but no amount
                        // changes and the coupon box stays editable.
                        if (!max_coupon_value.equals("NON")) {
                            double max_coupon = Double.parseDouble(max_coupon_value);
                            BigDecimal actual_price = new BigDecimal(planAmount);
                            // Discount is a percentage of the plan price, truncated to whole
                            // units. For example, a price of 999 at 15 gives 149.85, which becomes
                            // 149, so the total is 850.
                            int discount = (int) (actual_price.doubleValue() * max_coupon / 100);
                            BigDecimal total_amount = actual_price.subtract(BigDecimal.valueOf(discount));
                            discountAmount = "" + discount;
                            // stripTrailingZeros followed by toPlainString keeps a price of
                            // "1000.00" at 10% as "900" rather than "900.00" or "9E+2".
                            finalAmount = total_amount.stripTrailingZeros().toPlainString();
                            appliedCoupon = couponCode;
                            discountText.setText(discountAmount);
                            // Disabling the box after success limits the screen to one applied
                            // coupon, because a second coupon would discount planAmount again and
                            // overwrite finalAmount.
                            couponCodeEdit.setEnabled(false);
                            discountRow.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Click handler for the coupon button. An empty box shows an inline error and sends nothing.
     */
    public void couponCodeApply(View view) {
        couponCode = couponCodeEdit.getText().toString();
        if (couponCode.equals("")) {
            couponCodeEdit.setError("Please Enter Coupon Code");
            couponCodeEdit.requestFocus();
        } else {
            String URL = "https://api.example/API/TCMS_NEW/tcms_plans.php";
            new PaymentActivity.ApplyCouponCode().execute(URL);
        }
    }

    /**
     * A second press within TIME_INTERVAL of the previous one leaves the screen. Otherwise it
     * warns and records the time, so pressing twice 3 seconds apart warns both times.
     */
    @Override
    public void onBackPressed() {
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.back_press), Toast.LENGTH_SHORT).show();
        }
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);


        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        // Enabling action bar back button
        setTitle("Payment");
        // getSupportActionBar can return null when the theme has no action bar, and that case is
        // only logged.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Without extras the plan fields stay null. planCode then keeps its "" default, and the
        // others are shown or sent as null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            planId = extras.getString("PAYMENT_ID");
            planName = extras.getString("PAYMENT_NAME");
            planCode = extras.getString("PAYMENT_CODE");
            planTime = extras.getString("PAYMENT_TIME");
            planAmount = extras.getString("PAYMENT_AMOUNT");
            // finalAmount starts equal to the plan price, so without a coupon the full price is
            // ordered and charged.
            finalAmount = extras.getString("PAYMENT_AMOUNT");
        }

        mProgress = new ProgressDialog(PaymentActivity.this);
        String progressInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(progressInfo);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        discountRow = (TableRow) findViewById(R.id.discountRow);
        // The discount row stays hidden until ApplyCouponCode accepts a coupon with a percentage.
        discountRow.setVisibility(View.GONE);
        couponCodeEdit = (EditText) findViewById(R.id.couponCodeET);
        userNameText = (TextView) findViewById(R.id.userNameTV);
        mobileText = (TextView) findViewById(R.id.mobileNumberTV);
        emailText = (TextView) findViewById(R.id.emailTV);
        subscriptionText = (TextView) findViewById(R.id.subsciptionTV);
        amountText = (TextView) findViewById(R.id.amountTV);
        discountText = (TextView) findViewById(R.id.discountTV);
        internationalLayout = (LinearLayout) findViewById(R.id.internationalLinearLayout);
        internationalLayout.setVisibility(View.GONE);
        userNameText.setText(preferences.getString("user_name", ""));
        emailText.setText(preferences.getString("use_mail", ""));
        mobileText.setText(preferences.getString("user_mobile", ""));
        subscriptionText.setText(planName);
        amountText.setText(planAmount);

    }
    /**
     * Asks the server to create an order for the plan at finalAmount in INR. Its success reply
     * supplies orderId and razorpayKey, which startPayment needs, so Checkout is only ever opened
     * from here.
     */
    public class GetOrderNumber extends AsyncTask<String, String, JSONObject> {

        public GetOrderNumber() {
        }

        public JSONObject doInBackground(String... args) {
            JSONObject result = null;

            try {
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
                multipart.addFormField("action", "generate_order");
                multipart.addFormField("user_code", preferences.getString("user_code", ""));
                multipart.addFormField("product_name", planName);
                multipart.addFormField("product_code", planId);
                multipart.addFormField("validity", "" + planTime);
                multipart.addFormField("amount", "" + finalAmount);
                multipart.addFormField("currency", "INR");
                multipart.addFormField("close", "close");
                List response = multipart.finish();
                String jsonOutput = "";
                // Only the last line of the response holds the JSON
                for (Object line : response) {
                    jsonOutput = (String) line;
                }
                result = new JSONObject(jsonOutput);
                // Logs the raw reply and, in the catch below, the exception under the tag "rht".
                Log.e("rht", "" + jsonOutput);
            } catch (Exception e) {
                Log.e("rht", "" + e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return result;
        }

        private ProgressDialog pDialog;
        public String responseMessage = "";
        public boolean responseSuccess;

        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PaymentActivity.this);
            pDialog.setMessage("Generating Order...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * A reply with response false shows the server's message. A reply missing order_id or
         * api_id is swallowed after the dialog closes, so no payment starts.
         */
        public void onPostExecute(JSONObject result) {
            if (result != null) {
                pDialog.cancel();
                try {
                    responseSuccess = result.getBoolean("response");
                    responseMessage = result.getString("message");
                    if (responseSuccess) {
                        orderId = result.getString("order_id");
                        razorpayKey = result.getString("api_id");
                        // Must come after both assignments above, because startPayment reads
                        // orderId and razorpayKey.
                        startPayment();
                    } else {
                        ErrorAlert("Payment", responseMessage);
                    }

                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Confirmation step before any server call. Only the Yes button creates an order, and No just
     * closes the dialog.
     */
    public void termsAndConditionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.terms_and_condition_alert));
        String text_1 = "" + finalAmount;
        // The message is the bold total-charges label, then finalAmount and the terms text, so it
        // reflects any applied coupon.
        builder.setMessage(Html.fromHtml("<b>" + getString(R.string.terms_and_condition_alert_message_total_charges) + "</b>") + text_1 + " " + getResources().getString(R.string.terms_and_condition_alert_message));
        builder.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String URL = "https://api.example/API/TCMS_NEW/order_id_new.php";
                new GetOrderNumber().execute(URL);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Converts a 24-hour "HH:mm:ss" string to "hh:mm a", for example "14:05:00" to "02:05 PM".
     * Unparseable input prints the stack trace and returns "".
     */
    public String timeFormat(String time) {
        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
        Date thisDate = null;
        try {
            thisDate = inFormat.parse(time);
            SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a");
            return outFormat.format(thisDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";


    }
    /**
     * Asks the server for the status of orderId and routes to the failure or the verification
     * screen depending on the STATUS field.
     */
    public class VerifyPayment extends AsyncTask<Void, Void, JSONObject> {

        public PaymentActivity paymentActivity;

        @Override
        public JSONObject doInBackground(Void... voids) {
            JSONObject result = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/transaction_status.php", "UTF-8");
                multipart.addFormField("order_id", paymentActivity.orderId);
                multipart.addFormField("close", "close");

                List response = multipart.finish();
                String jsonOutput = "";
                // Unlike the other tasks, this joins every response line into one string before
                // parsing, instead of keeping only the last line.
                for (Object line : response) {
                    jsonOutput += (String) line;
                }
                result = new JSONObject(jsonOutput);
            } catch (Exception e) {
                paymentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(paymentActivity).dismiss();
                        Toast.makeText(paymentActivity.getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (result != null) {

                String status = null;
                try {
                    status = result.getString("STATUS");
                    String reason = result.getString("RESPCODE");
                    String message = result.getString("RESPMSG");
                    // Only the exact status "TXN_FAILURE" goes to the failure screen. Every other
                    // status, including unexpected ones, goes to the verification screen with the
                    // plan and coupon details.
                    if (status.equals("TXN_FAILURE")) {
                        Intent i = new Intent(paymentActivity, PaymentFailedDetails.class);
                        i.putExtra("TRANSACTION_ID", result.getString("TXNID"));
                        i.putExtra("PAYMENT_STATUS", status);
                        i.putExtra("CANCEL_REASON", reason);
                        i.putExtra("MESSAGE", message);
                        i.putExtra("USER_NAME", paymentActivity.preferences.getString("user_name", ""));
                        i.putExtra("USER_EMAIL", paymentActivity.preferences.getString("use_mail", ""));
                        paymentActivity.startActivity(i);
                        paymentActivity.finish();
                    } else {
                        Intent i = new Intent(paymentActivity, PaymentVerification.class);
                        i.putExtra("USER_NAME", paymentActivity.preferences.getString("user_name", ""));
                        i.putExtra("USER_EMAIL", paymentActivity.preferences.getString("use_mail", ""));
                        i.putExtra("USER_MOBILE", paymentActivity.preferences.getString("user_mobile", ""));
                        i.putExtra("USER_ACADEMY_NAME", paymentActivity.preferences.getString("user_academy_name", ""));
                        i.putExtra("PLAN_ID", paymentActivity.planId);
                        i.putExtra("PLAN_NAME", paymentActivity.planName);
                        i.putExtra("PLAN_TIME", paymentActivity.planTime);
                        i.putExtra("PLAN_AMOUNT", paymentActivity.planAmount);
                        i.putExtra("PLAN_DISCOUNT", paymentActivity.discountAmount);
                        i.putExtra("PLAN_FINAL_AMOUNT", paymentActivity.finalAmount);
                        i.putExtra("COUPON_CODE", paymentActivity.appliedCoupon);
                        i.putExtra("PAYMENT_STATUS", status);
                        i.putExtra("CANCEL_REASON", reason);
                        i.putExtra("MESSAGE", message);
                        i.putExtra("ORDER_ID", result.getString("ORDERID"));
                        i.putExtra("TRANSACTION_ID", result.getString("TXNID"));
                        i.putExtra("PAYMENT_ID", result.getString("BANKTXNID"));
                        paymentActivity.startActivity(i);
                        paymentActivity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getProgressDialog(paymentActivity).dismiss();
            }


        }
    }
    /**
     * Filled from api_id in the order reply and stays empty until GetOrderNumber succeeds.
     */
    public String razorpayKey = "";
    public void startPayment() {
        /**
         * Instantiate Checkout
         */
        Checkout checkout = new Checkout();

        checkout.setKeyID(razorpayKey);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            options.put("name", "TCMS");
            // description is never assigned in this class, so it is sent as an empty string.
            options.put("description", description);
            options.put("order_id", orderId);
            options.put("image", "https://api.example/API/TCMS_NEW/logo.png");
            options.put("currency", "INR");
            // Checkout expects the amount in the currency's smallest unit, so "850" becomes
            // 85000.0 paise. A non-numeric finalAmount throws here and is reported by the toast
            // below.
            options.put("amount", Double.parseDouble(finalAmount)* 100);

            JSONObject prefill = new JSONObject();
            prefill.put("email",preferences.getString("use_mail", ""));
            prefill.put("contact",preferences.getString("user_mobile", ""));

            options.put("prefill",prefill);
            JSONObject theme = new JSONObject();
            theme.put("color", "#164B91");
            options.put("theme",theme);
            JSONObject retry = new JSONObject();
            retry.put("enabled", true);
            // Lets Checkout offer the user up to 4 retries within the same order.
            retry.put("max_count", 4);
            options.put("retry", retry);
            // Results come back asynchronously through onPaymentSuccess or onPaymentError on this
            // activity.
            checkout.open(this, options);

        } catch(Exception e) {
            Toast.makeText(this, "Error in payment: "+ e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        // this method is called on payment success.
        Toast.makeText(this, "Payment successfully done! " + s, Toast.LENGTH_SHORT).show();
        Intent i = new Intent(this, PaymentDetails.class);
        i.putExtra("USER_NAME", preferences.getString("user_name", ""));
        i.putExtra("USER_EMAIL", preferences.getString("use_mail", ""));
        i.putExtra("USER_MOBILE", preferences.getString("user_mobile", ""));
        i.putExtra("USER_ACADEMY_NAME", preferences.getString("user_academy_name", ""));
        i.putExtra("PLAN_ID", planId);
        i.putExtra("PLAN_NAME", planName);
        i.putExtra("PLAN_TIME", planTime);
        i.putExtra("PLAN_AMOUNT", planAmount);
        i.putExtra("PLAN_DISCOUNT", discountAmount);
        i.putExtra("PLAN_FINAL_AMOUNT", finalAmount);
        i.putExtra("COUPON_CODE", appliedCoupon);
        i.putExtra("ORDER_ID", orderId);
        i.putExtra("PAYMENT_STATUS", "SUCCESS");
        i.putExtra("CANCEL_REASON", "NA");
        i.putExtra("MESSAGE", "NA");
        i.putExtra("TRANSACTION_ID", "NA");
        i.putExtra("PAYMENT_ID", s);
        startActivity(i);
        // Finishing removes this screen, so Back from the details screen cannot return to a paid
        // checkout.
        finish();

    }

    @Override
    public void onPaymentError(int i, String s) {
        // this method is called on payment failure.
        try {
            Toast.makeText(this, "Payment error please try again", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Log.e("OnPaymentError", "Exception in onPaymentError", e);
        }
    }

    /**
     * Click handler for the pay button, which starts the confirm, order and checkout sequence.
     */
    public void paymentButton(View view) {

        termsAndConditionAlert();
    }

    public String description = "";
    /**
     * Alternate purchase path with no in-app payment. Yes builds a message from the stored academy
     * name, email and mobile and opens it in a WhatsApp chat with support.
     */
    public void termsAndConditionPaypalAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle("Please contact");
        String text_1 = "" + planAmount;
        Html.fromHtml("<b>" + getString(R.string.terms_and_condition_alert_message_total_charges_paypal) + "</b>");
        builder.setMessage("Please contact to our support team to purchase this product subscription");
        builder.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String whattext = "*"+preferences.getString("user_academy_name", "")+"*"+"\n";
                whattext +="*"+preferences.getString("use_mail", "")+"*"+"\n";
                whattext +="Mobile : "+preferences.getString("user_mobile", "")+"\n";
                whattext +="Hello Team We want to subscribe this app"+"\n";
                try {
                    PackageManager packageManager = getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    String url = "https://api.whatsapp.com/send?phone="+
                            "+910000000000" +"&text=" + URLEncoder.encode(whattext, "UTF-8");
                    // The target package can be overridden by the "whatsapp" preference and
                    // defaults to com.whatsapp.
                    i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
                    i.setData(Uri.parse(url));
                    // When no installed app can handle the link, nothing is started and the user
                    // gets no feedback. Encoding or launch exceptions are only printed.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    public void paypalButton(View view) {
        termsAndConditionPaypalAlert();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Home is the up arrow enabled in onCreate. It closes the screen at once, without the
     * double-press confirmation that the back button uses.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
