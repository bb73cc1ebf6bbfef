package com.mivitra.UserAccount;

/** The gateway's verified status for an order (e.g. PENDING), recorded and shown as PaymentDetails does. */
public class PaymentVerification extends PaymentDetails {
}
