/*
 * Tests the plan list and the payment flow against the local backend. PlansList loads the plans
 * and starts PaymentActivity with the chosen plan as extras, and payment() starts that activity
 * with the same extras. The tests then drive coupons, the payment confirmation, the checkout
 * hand-off, and the payment callbacks, which are called directly. The success path goes on to
 * PaymentDetails, where the backend reports the payment unpaid, so the plan stored in the
 * preferences stays the one TestBase wrote.
 */
package com.mivitra.UserAccount;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.TestBase;
import com.mivitra.talenteducation.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends TestBase {

    @Before
    public void backend() throws Exception {
        startBackend();
    }

    /**
     * Uses the same extras that a click on the first plan in PlansList sends, so the screen starts
     * as if that plan were chosen.
     */
    private PaymentActivity payment() {
        return start(PaymentActivity.class, "PAYMENT_ID", "1", "PAYMENT_CODE", "TCMS_M1", "PAYMENT_NAME", "Monthly Plan",
                "PAYMENT_TIME", "1", "PAYMENT_AMOUNT", "299");
    }

    private static void yes() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void plansFromTheBackend() {
        PlansList plans = start(PlansList.class);
        ListView list = plans.findViewById(R.id.plansListview);
        // The backend lists three plans.
        assertEquals(3, list.getAdapter().getCount());
        // Asks the adapter to build the first row, because the list has not been laid out in the
        // test.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Monthly Plan", ((TextView) row.findViewById(R.id.PlansNameTextView)).getText().toString());
        assertEquals("26% off", ((TextView) row.findViewById(R.id.offPercentageTextView)).getText().toString());

        // Clicking a plan starts the payment screen with that plan's ID, code and amount as
        // extras.
        list.performItemClick(row, 0, 0);
        Intent pay = nextStarted(plans);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("PAYMENT_ID"));
        assertEquals("TCMS_M1", pay.getStringExtra("PAYMENT_CODE"));
        assertEquals("299", pay.getStringExtra("PAYMENT_AMOUNT"));
    }

    @Test
    public void plansWithoutConnection() {
        AccountTest.offline();
        PlansList plans = start(PlansList.class);
        // When the fetch fails, the list stays empty and a connection error toast is shown.
        assertEquals(0, ((ListView) plans.findViewById(R.id.plansListview)).getAdapter().getCount());
        assertEquals(plans.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponRefusedKeepsThePrice() {
        PaymentActivity payment = payment();
        ((EditText) payment.findViewById(R.id.couponCodeET)).setText("SAVE10");
        payment.couponCodeApply(null);
        idle();
        // When a coupon is refused, the final amount stays at the plan price and the discount row
        // stays hidden.
        assertEquals("299", payment.finalAmount);
        assertEquals(View.GONE, payment.findViewById(R.id.discountRow).getVisibility());
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPaymentRecordsNothing() {
        PaymentActivity payment = payment();
        payment.paymentButton(null);
        yes();
        // the backend replacement takes no payment: the order is refused and the app says so
        assertEquals("Online payment is not available", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The error callback is called directly, as the checkout would call it.
        payment.onPaymentError(2, "Payment cancelled");
        assertEquals("Payment error please try again", ShadowToast.getTextOfLatestToast());
        // After an error no next screen is started.
        assertNull(nextStarted(payment));
    }

    // S9: an order id from the server hands the payment to the checkout screen
    @Test
    public void orderIdOpensTheCheckout() {
        // no Play services here: the checkout's advertising-id look-up finds no service to bind
        shadowOf((Application) ctx).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PaymentActivity payment = payment();
        // Setting the order fields directly skips the order request, so startPayment() goes
        // straight to the checkout.
        payment.orderId = "order_1";
        payment.razorpayKey = "rzp_test_1";
        payment.startPayment();
        idle();
        assertEquals("com.razorpay.CheckoutActivity", nextStarted(payment).getComponent().getClassName());
    }

    @Test
    public void successfulPaymentIsRecordedByTheServerOnly() {
        PaymentActivity payment = payment();
        // The success callback starts PaymentDetails with the payment ID it was given.
        payment.onPaymentSuccess("pay_TEST1");
        Intent details = nextStarted(payment);
        assertEquals(PaymentDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("pay_TEST1", details.getStringExtra("PAYMENT_ID"));

        PaymentDetails shown = start(PaymentDetails.class, "PLAN_ID", "1", "PLAN_NAME", "Monthly Plan", "PLAN_FINAL_AMOUNT", "299",
                "ORDER_ID", "order_1", "PAYMENT_STATUS", "SUCCESS", "TRANSACTION_ID", "NA", "PAYMENT_ID", "pay_TEST1");
        assertEquals("Monthly Plan", ((TextView) shown.findViewById(R.id.planNameTextView)).getText().toString());
        // billing answers unpaid: the plan stays as it was
        assertTrue(((TextView) shown.findViewById(R.id.messageTextView)).getText().length() > 0);
        // The end date is still the one TestBase wrote, so nothing on the device extended the
        // plan.
        assertEquals("2999-12-31", prefs.getString("user_plan_end_date", ""));
    }

    @Test
    public void askSupportToSubscribe() throws Exception {
        AccountTest.installWhatsApp(ctx);
        PaymentActivity payment = payment();
        // Confirming the dialog opens a chat whose message asks to subscribe.
        payment.paypalButton(null);
        yes();
        Intent chat = nextStarted(payment);
        assertTrue(chat.getData().toString().startsWith("https://api.whatsapp.com/send?phone=+910000000000"));
        assertTrue(chat.getData().getQueryParameter("text").contains("subscribe"));
    }
}
