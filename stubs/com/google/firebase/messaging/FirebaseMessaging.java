// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a push server, not served here): hands out a token kept per install in the app's preferences; tasks are the real play-services-tasks ones, already complete.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    // Used only while no FirebaseApp (and so no context) exists.
    private String memoryToken;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The install's token; a new one is made after deleteToken(). */
    public synchronized Task<String> getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs != null ? prefs.getString(KEY_TOKEN, null) : memoryToken;
        if (token == null) {
            // The token is made on the device and never registered with FCM, unlike the real
            // getToken, so no push reaches it.
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) prefs.edit().putString(KEY_TOKEN, token).apply();
            else memoryToken = token;
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().remove(KEY_TOKEN).apply();
        memoryToken = null;
        return Tasks.forResult(null);
    }

    private static SharedPreferences prefs() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) return null;
        return app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
