/*
 * Reuses SMSPaymentDetails' screen. Unless the caller has already set REQUEST_ACTION, it puts
 * "insert_transaction" on the intent before the parent's onCreate runs.
 */
package com.mivitra.UserAccount;

import android.os.Bundle;

import com.mivitra.OnlineSMS.SMSPaymentDetails;

/**
 * Shown after Razorpay reports a successful plan payment: SMSPaymentDetails' screen (details,
 * share, OK), but the transaction is posted to the server as a plan purchase ("insert_transaction").
 * The server verifies the payment; the account it sends back (plan dates included) is stored.
 */
public class PaymentDetails extends SMSPaymentDetails {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An action already on the intent is left as it is.
        if (!getIntent().hasExtra("REQUEST_ACTION")) {
            getIntent().putExtra("REQUEST_ACTION", "insert_transaction");
        }
        super.onCreate(savedInstanceState);
    }
}
