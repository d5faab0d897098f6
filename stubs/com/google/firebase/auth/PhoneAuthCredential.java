// Stand-in for Firebase Auth's PhoneAuthCredential (a sign-in service, not served here): holds the SMS code; the app's OTP goes through its own backend.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    private final String smsCode;

    PhoneAuthCredential(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
