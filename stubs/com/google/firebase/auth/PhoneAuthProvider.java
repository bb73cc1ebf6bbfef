// Stand-in for Firebase Auth's PhoneAuthProvider (com.google.firebase.auth): sends no SMS. Each
// verifyPhoneNumber makes a new verification id and a random six-digit code, readable with
// getLastSentCode() (for a test, or shown in the log in place of the SMS), and reports onCodeSent.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Verification id -> the code "sent" for it. */
    static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();
    private static volatile String lastSentCode;

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** The code of the latest verifyPhoneNumber, or null before the first. */
    public static String getLastSentCode() {
        return lastSentCode;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || smsCode == null) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without verificationId and smsCode");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Calls onCodeSent on the caller's thread; the timeout is not used since no SMS is awaited. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // Codes are never removed, so every earlier verification id stays usable for as long as
        // the process runs.
        SENT_CODES.put(verificationId, code);
        lastSentCode = code;
        Log.i("PhoneAuthProvider", "verification code for " + phoneNumber + ": " + code);
        // Neither onVerificationCompleted nor onVerificationFailed is ever called, even for a
        // malformed number, which Firebase reports through onVerificationFailed.
        callbacks.onCodeSent(verificationId, new ForceResendingToken());
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
