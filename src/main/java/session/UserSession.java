package session;

import android.content.Context;
import android.content.SharedPreferences;

import app.model2.Customer;

/**
 * The buyer's session, kept in SharedPreferences: the logged-in buyer and the app's preferences.
 */
public class UserSession {

    private static final String PREF_NAME = "saraku_buyer_session";
    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;

    public UserSession(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The logged-in buyer, or null when nobody is logged in. */
    public Customer getUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : new com.google.gson.Gson().fromJson(json, Customer.class);
    }
}
