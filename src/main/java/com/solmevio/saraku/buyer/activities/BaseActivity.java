/*
 * Every screen extends this class to share one session object, the language setup, messaging
 * helpers and country-aware formatting. onCreate builds the session and applies the language
 * before the framework creates the screen, because the money formatting, the country rules and the
 * locale all read from that session. While the screen is in the foreground it listens for the
 * local broadcast named by filterAction, so subclasses set filterAction and the receivers before
 * onResume. The notification getters read the extras SplashActivity copies onto the dashboard's
 * intent, and the session dialogs end either the session or the whole task.
 */
package com.solmevio.saraku.buyer.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.solmevio.saraku.buyer.R;

import java.util.Locale;

import app.model2.CountryList;
import app.model2.Customer;
import app.model2.ValidationRules;
import app.util.AnalyticsScreen;
import app.util.AppUtils;
import session.UserSession;

/**
 * The base of every screen: the session, titles, toasts and alerts, the dialogs the server's
 * session statuses open, money formatting in the buyer's currency, the buyer's country rules, the
 * notification extras that SplashActivity hands on, the order-update broadcast receivers and the
 * buyer's language.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** The buyer's session. */
    protected UserSession prefs;

    /** The broadcast action the receivers below listen for; null registers nothing. */
    protected AnalyticsScreen filterAction;

    /** Receivers of the local broadcast named by filterAction (order updates from push messages). */
    protected BroadcastReceiver receiver;
    protected BroadcastReceiver orderReceiver;

    /** Called when the action bar (title and subtitle) is tapped; null when the title does nothing. */
    protected View.OnClickListener clickListener;

    /**
     * True between a registration in onResume and the matching removal in onPause, so neither runs
     * twice in a row.
     */
    private boolean receiversRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is created first because applyLocale reads the language from it. Both run
        // before super.onCreate, so resources loaded during creation already use the buyer's
        // language.
        prefs = new UserSession(this);
        applyLocale();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    protected void onPause() {
        unregisterReceivers();
        super.onPause();
    }

    private void registerReceivers() {
        // Nothing is registered when no action is set, and the flag turns a repeated call without
        // a removal in between into a no-op.
        if (filterAction == null || receiversRegistered) return;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Both receivers share one filter built from filterAction's toString(), so each gets every
        // broadcast with that action.
        IntentFilter filter = new IntentFilter(filterAction.toString());
        if (receiver != null) manager.registerReceiver(receiver, filter);
        if (orderReceiver != null) manager.registerReceiver(orderReceiver, filter);
        receiversRegistered = true;
    }

    private void unregisterReceivers() {
        // Removal uses the receiver fields as they are now, so receivers should be replaced only
        // while the screen is paused; one swapped in while registered would leave the old one
        // listening.
        if (!receiversRegistered) return;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (receiver != null) manager.unregisterReceiver(receiver);
        if (orderReceiver != null) manager.unregisterReceiver(orderReceiver);
        receiversRegistered = false;
    }

    /** Clicks that layouts send to onClick; subclasses handle their own views and call super. */
    @Override
    public void onClick(View v) {
    }

    /** The up button goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** This screen, or null once it is finishing or gone. */
    public BaseActivity getActivityContext() {
        // Lets code that runs later tell a live screen from a closing one; null means its views
        // and dialogs should not be used.
        return isFinishing() || isDestroyed() ? null : this;
    }

    // ---- titles ----

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleAndSubtitle(String title, String subtitle) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
            // The tap listener goes on the view with id action_bar and is taken from clickListener
            // at this moment. Set clickListener before calling; a null value removes any earlier
            // listener.
            View bar = findViewById(R.id.action_bar);
            if (bar != null) bar.setOnClickListener(clickListener);
        }
    }

    /** Keeps the soft keyboard closed: hides it now and when the window gets focus again. */
    public void configureSoftInput() {
        // ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus, and ADJUST_RESIZE
        // shrinks the layout if it opens anyway. The explicit hide covers a keyboard already
        // showing for the focused view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---- toasts, messages and alerts ----

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int messageRes) {
        showToast(getString(messageRes));
    }

    public void showToastResource(int messageRes) {
        showToast(getString(messageRes));
    }

    /** A message that stays a little longer, and outlives the screen if it closes. */
    public void showMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
    }

    public void showErrorRes(int errorRes) {
        Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show();
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** A message the buyer has to acknowledge. */
    public void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The server no longer knows this buyer or device (status 4002/4003): the buyer is told why,
     * then the session ends and the app starts again at SplashActivity.
     */
    public void showLogoutDialog(final BaseActivity activity, String title, String message) {
        // Not cancelable: back or an outside tap cannot dismiss it, so OK is the only way on.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The session is cleared before the restart so that SplashActivity finds no
                    // buyer and sends the app to the onboarding slides.
                    new UserSession(activity).clearSession();
                    // the launcher screen, SplashActivity
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    // NEW_TASK together with CLEAR_TASK removes every screen of the current task,
                    // so back cannot return to a screen of the old session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .show();
    }

    /**
     * The server refuses this app (status 5001-5004, e.g. service stopped or version withdrawn):
     * the server's message is shown and the app closes.
     */
    public void showCloseAppDialog(final BaseActivity activity, String title, String message, int status) {
        // Not cancelable. finishAffinity closes this screen and the screens below it in the task
        // that share its affinity.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finishAffinity())
                .show();
    }

    // ---- money in the buyer's currency ----

    /** "₹ 12.50", "₹ 7": the currency symbol and the amount with the country's decimals. */
    public String formatAmount(double amount) {
        // The format pattern is built from the country's decimal length: with 2 decimals, 7
        // becomes "7.00" and 3.14159 becomes "3.14" before trimTrailingZeros, and with 0 decimals
        // the amount is rounded to a whole number. String.format uses the default locale, which
        // applyLocale sets.
        CountryList.Country country = prefs.getCurrency();
        return country.getCurrencySymbol() + " "
                + AppUtils.trimTrailingZeros(String.format("%." + country.getDecimalLength() + "f", amount));
    }

    public String formatPercent(double percent) {
        // Rounds the same way as formatAmount, then adds a space and a percent sign; 18 with 2
        // decimals is "18.00" before trimming.
        return AppUtils.trimTrailingZeros(String.format("%." + prefs.getCurrency().getDecimalLength() + "f", percent)) + " %";
    }

    /** An amount already formatted as a number, shown in the buyer's currency. */
    public String formatAmountText(String amount) {
        // The text is not parsed or rounded again; only trimTrailingZeros is applied before the
        // symbol is put in front.
        return prefs.getCurrency().getCurrencySymbol() + " " + AppUtils.trimTrailingZeros(amount);
    }

    // ---- the buyer and the buyer's country ----

    /**
     * The logged-in buyer. While a new buyer signs up nothing is saved yet: then a buyer that
     * only carries the country's origin.
     */
    public Customer getBuyer() {
        // The placeholder is new on every call and is never saved, so changes made to it are lost.
        Customer buyer = prefs.getUser();
        if (buyer == null) {
            buyer = new Customer();
            buyer.setOrigin(getCountry().getOrigin());
        }
        return buyer;
    }

    /** The session, with the app's settings. */
    public UserSession getSession() {
        return prefs;
    }

    /** The buyer's country: currency, rules and support contacts. */
    public CountryList.Country getCountry() {
        // The country and the currency are the same session object, so getCountry and formatAmount
        // always agree.
        return prefs.getCurrency();
    }

    /** The country's input and order rules. */
    public ValidationRules getValidationRules() {
        return getCountry().getValidation();
    }

    /** How the country's taxes are shown (TAX or GST). */
    public ValidationRules.TaxFormat getTaxFormat() {
        return getValidationRules().getTaxFormat();
    }

    // ---- notification extras handed on by SplashActivity ----

    /** True when the screen was opened from a push message that names a known screen. */
    public boolean hasNotificationType() {
        Intent intent = getIntent();
        // Both extras are needed: the clicked flag, and a type that names an AnalyticsScreen
        // constant exactly, since valueOf is case-sensitive. An unknown name is caught and gives
        // false.
        if (!intent.getBooleanExtra("notification_clicked", false)) return false;
        String type = intent.getStringExtra("notification_type");
        if (type == null) return false;
        try {
            AnalyticsScreen.valueOf(type);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public long getOrderId() {
        return getIntent().getLongExtra("order_id", 0);
    }

    public String getBusinessId() {
        return getIntent().getStringExtra("business_id");
    }

    /** The category ids of the message ("[1, 2, 3]" or "1,2,3"), or null when it names none. */
    public int[] getCategoriesArray() {
        String categories = getIntent().getStringExtra("categories_array");
        if (categories == null) return null;
        // Brackets and double quotes are stripped first, so [1, 2] and 1,2 both give {1, 2}. []
        // gives an empty array, while a missing extra gives null. A part that is not a whole
        // number, including an empty one as in 1,,2, makes Integer.parseInt throw
        // NumberFormatException.
        String list = categories.replace("[", "").replace("]", "").replace("\"", "").trim();
        if (list.isEmpty()) return new int[0];
        String[] parts = list.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }

    // ---- permissions ----

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Reading pictures: READ_MEDIA_IMAGES from Android 13, external storage before. */
    public boolean hasMediaPermission() {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- language ----

    /** Shows the app in the buyer's language ("en" or "ta"). */
    public void applyLocale() {
        // The session's language code becomes both the JVM default, which String.format in the
        // money helpers uses, and this screen's resource configuration. Views already inflated
        // keep their text until they are created again.
        Locale locale = new Locale(prefs.getLanguage());
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
