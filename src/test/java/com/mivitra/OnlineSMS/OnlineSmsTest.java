/*
 * Exercises the paid SMS features reached from the admin main menu under Robolectric against the
 * test backend. The menu entry routes by preferences. With no sender id it opens sender-id
 * creation, with a sender id it opens buying credits, and the trial plan stops both with a dialog.
 * The other tests cover sender-id checks, the amount shown for a quantity, and the payment
 * callbacks. They also cover the purchase record when the backend does not verify it or cannot be
 * reached, and the balance sync the main menu starts.
 */
package com.mivitra.OnlineSMS;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.TestBase;
import com.mivitra.UserAccount.AccountTest;
import com.mivitra.talenteducation.MainMenu;
import com.mivitra.talenteducation.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineSmsTest extends TestBase {

    @Before
    public void backend() throws Exception {
        startBackend();
        prefs.edit().putString("user_login_counter", "1").putString("user_login_counter_check", "1").commit();
    }

    @Test
    public void onlineSmsEntryOpensSenderIdThenCredits() {
        MainMenu menu = start(MainMenu.class);
        menu.onlineSMS(null);
        assertEquals(CreateSenderID.class.getName(), nextStarted(menu).getComponent().getClassName());
        // Once a sender id is stored, the same entry skips creation and opens the credits screen.
        prefs.edit().putString("user_sender_id", "TCMSAB").commit();
        menu.onlineSMS(null);
        assertEquals(SmsPaymentActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

        // Clears queued intents so that the assertNull below sees only what this third call
        // starts.
        shadowOf(menu).clearNextStartedActivities();
        // The trial plan wins over a stored sender id: nothing is started and a dialog is shown
        // instead.
        prefs.edit().putString("user_plan_name", "Trial Period").commit();
        menu.onlineSMS(null);
        assertNull(nextStarted(menu));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void createSenderIdRefusedWithoutSmsPlan() {
        CreateSenderID create = start(CreateSenderID.class);
        EditText senderId = create.findViewById(R.id.senderIdET);
        senderId.setText("tcms");
        create.createButton(null);
        // A four-letter id is refused at the field before any request is sent.
        assertNotNull(senderId.getError());

        senderId.setText("tcmsab");
        // The field turns typed letters to upper case.
        assertEquals("TCMSAB", senderId.getText().toString());
        create.createButton(null);
        idle();
        // The backend refuses a sender id without a paid SMS plan; the refusal is shown on screen
        // and nothing is saved to preferences.
        assertEquals("A sender ID needs a paid SMS plan", ((TextView) create.findViewById(R.id.senderIDTV)).getText().toString());
        assertEquals("", prefs.getString("user_sender_id", ""));
    }

    @Test
    public void buySmsCreditsShowsTheAmount() {
        prefs.edit().putString("user_sender_id", "TCMSAB").putString("user_sms_charges", "0.25").commit();
        SmsPaymentActivity buy = start(SmsPaymentActivity.class);
        EditText quantity = buy.findViewById(R.id.smsQuantityET);
        quantity.setText("100");
        buy.paymentButton(null);
        // A quantity of 100 is refused at the field.
        assertNotNull(quantity.getError());

        quantity.setText("1001");
        // The amount follows the typed quantity at the stored charge: 1001 × 0.25 = 250.25, shown
        // as 251, so a fraction is rounded up.
        assertEquals("251", ((TextView) buy.findViewById(R.id.amountTV)).getText().toString());
        buy.paymentButton(null);
        // The confirmation dialog ends its message with the same amount.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().endsWith("251"));
    }

    // T3, T4: "Yes" asks for an order as the plans do (refused here); a paid checkout opens the purchase record
    @Test
    public void buySmsCreditsRunsThePaymentFlow() {
        prefs.edit().putString("user_sender_id", "TCMSAB").commit();
        SmsPaymentActivity buy = start(SmsPaymentActivity.class);
        buy.paymentButton(null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Online payment is not available", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The checkout success callback is called directly. It alone starts the purchase record,
        // passing plan, amount, payment id, status and sender id as extras.
        buy.onPaymentSuccess("pay_9");
        Intent details = nextStarted(buy);
        assertEquals(SMSPaymentDetails.class.getName(), details.getComponent().getClassName());
        // With no SMS charge stored, the plan and amount come out as 500 SMS for 105.
        assertEquals("500 SMS", details.getStringExtra("PLAN_NAME"));
        assertEquals("105", details.getStringExtra("PLAN_FINAL_AMOUNT"));
        assertEquals("pay_9", details.getStringExtra("PAYMENT_ID"));
        assertEquals("SUCCESS", details.getStringExtra("PAYMENT_STATUS"));
        assertEquals("TCMSAB", details.getStringExtra("SENDER_ID"));
    }

    @Test
    public void smsPurchaseNotVerifiedAddsNoCredits() {
        prefs.edit().putString("user_sms_balance", "40").commit();
        SMSPaymentDetails details = start(SMSPaymentDetails.class, "PLAN_ID", "S1", "PLAN_NAME", "SMS 1000", "PLAN_FINAL_AMOUNT", "250",
                "ORDER_ID", "order_9", "PAYMENT_STATUS", "SUCCESS", "TRANSACTION_ID", "T9", "PAYMENT_ID", "pay_9", "SENDER_ID", "TCMSAB");
        // The backend does not verify this payment, so the screen says so, the failure dialog
        // follows, and the stored balance stays at 40.
        assertEquals("Payment not verified; nothing was added", ((TextView) details.findViewById(R.id.messageTextView)).getText().toString());
        assertEquals(details.getString(R.string.insert_opd_fail_alert_message), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("40", prefs.getString("user_sms_balance", ""));
        // OK returns to the main menu after the failed purchase.
        details.okButton(null);
        assertEquals(MainMenu.class.getName(), nextStarted(details).getComponent().getClassName());
    }

    @Test
    public void smsPurchaseWithoutConnectionRetriesThenTells() {
        AccountTest.offline();
        SMSPaymentDetails details = start(SMSPaymentDetails.class, "PLAN_NAME", "SMS 1000", "PAYMENT_STATUS", "SUCCESS", "TRANSACTION_ID", "T9");
        // Offline, the screen records two attempts before the connection-error toast is shown.
        assertEquals(2, details.retryCount);
        assertEquals(details.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsBalanceSyncedOnResume() throws Exception {
        AccountTest.registerAccount();
        prefs.edit().putString("user_sms_balance", "0").putString("original_user_sms_balance", "3").commit();
        start(MainMenu.class);
        // The sync finishes off the UI thread. The loop polls up to 100 times at 50 ms, about five
        // seconds, until the stored original balance drops from 3 to the current 0.
        for (int i = 0; i < 100 && !prefs.getString("original_user_sms_balance", "").equals("0"); i++) {
            Thread.sleep(50);
        }
        assertEquals("0", prefs.getString("original_user_sms_balance", ""));
    }
}
