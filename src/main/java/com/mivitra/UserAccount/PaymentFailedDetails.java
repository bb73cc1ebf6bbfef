/*
 * Fills the payment layout from the intent's extras and offers one button back to MainMenu.
 */
package com.mivitra.UserAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.talenteducation.MainMenu;
import com.mivitra.talenteducation.R;

/** Shows a failed payment (status, reason and message from the gateway); nothing is recorded. */
public class PaymentFailedDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        // Uses the same layout as the success screen, with a title that marks the failure.
        setTitle("Payment Failed");
        Bundle bundle = getIntent().getExtras();
        // Without extras, the text views keep whatever the layout gives them.
        if (bundle != null) {
            ((TextView) findViewById(R.id.messageTextView)).setText(bundle.getString("MESSAGE") + " (" + bundle.getString("CANCEL_REASON") + ")");
            ((TextView) findViewById(R.id.transactionIdTextView)).setText(bundle.getString("TRANSACTION_ID"));
            ((TextView) findViewById(R.id.transactionStatusTextView)).setText(bundle.getString("PAYMENT_STATUS"));
            ((TextView) findViewById(R.id.nameTextView)).setText(bundle.getString("USER_NAME"));
            ((TextView) findViewById(R.id.emailTextView)).setText(bundle.getString("USER_EMAIL"));
        }
    }

    public void okButton(View v) {
        Intent intent = new Intent(this, MainMenu.class);
        // CLEAR_TOP reuses a MainMenu already in the task and closes the activities above it, so
        // Back does not return to the payment screens. finish() also removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
