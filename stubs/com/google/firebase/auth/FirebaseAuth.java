// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth): signs in a phone credential
// when its code equals the code PhoneAuthProvider made for its verification id; otherwise the task
// fails with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String expected = PhoneAuthProvider.SENT_CODES.get(credential.getVerificationId());
        if (expected == null || !expected.equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        // The result carries no user and nothing is signed in, while Firebase's AuthResult gives
        // the signed-in user.
        return Tasks.forResult(new AuthResult() {
        });
    }
}
