// Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not served here): only a type; the app never reads one.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
