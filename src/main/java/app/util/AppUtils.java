/*
 * Static helpers shared by the app's screens: number, currency and date formatting, view
 * animations and sizing, font application, image loading, share and dial intents, dialogs, an
 * invoice download and an app-version check. getInstance(activity) is the one place that fills the
 * static state: it stores the activity in mactivity and builds pref and appConfig from it,
 * replacing all three on every call. openUrl, openPlayStore and both share methods start
 * activities through mactivity, and the three instance formatters read appConfig, so getInstance
 * must run before them. formatPrice and roundToConfiguredDecimals fall back to two decimals while
 * appConfig is still null. applyFonts loads its typefaces at the top-level call and reuses them
 * for every child view it visits.
 */
package app.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.textfield.TextInputLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiCallback;
import api.ApiRequest;

import app.model.AppVersionResponse;
import app.model.UserProfile;
import app.model2.DeviceInfo;
import app.model3.Order;
import session.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Objects of this class hold no fields of their own; the instance returned by getInstance exists
 * only to reach the three non-static formatters near the end, which read the static appConfig.
 */
public class AppUtils {

    private static final int LAUNCHES_UNTIL_PROMPT = 10;
    private static final int DAYS_UNTIL_PROMPT = 10;
    /**
     * Used by formatDateTime: two-digit day, short month name, four-digit year, then a 12-hour
     * clock with seconds and an AM/PM marker. Month names and the marker follow the device's
     * default locale, because the SimpleDateFormat is built without one.
     */
    private static final String DATE_FORMAT_PATTERN = "dd-MMM-yyyy hh:mm:ss a";
    private static final String DATE_FORMAT_WITHOUT_TIME = "dd-MMM-yyyy";
    /**
     * Created lazily by the first getInstance call and never reset, so every caller shares the
     * same object.
     */
    public static AppUtils instance;
    /**
     * The activity from the most recent getInstance call. Each later call overwrites it, so the
     * URL, store and share helpers always launch from whichever activity called getInstance last.
     */
    private static Activity mactivity;

    /**
     * Default shared preferences of the activity last passed to getInstance.
     */
    static SharedPreferences pref;
    /**
     * Session built in getInstance that supplies the currency symbol and decimal length. It stays
     * null until getInstance has run at least once.
     */
    static UserSession appConfig;
    //all custom fonts
    private static Typeface lightTypeFace, boldTypeFace;

    /**
     * The suffix checks run from longest to shortest, so "12.00" becomes "12" and "4.0" becomes
     * "4", while "5.50" is kept because it ends in neither ".00" nor ".0". A bare trailing dot, as
     * in "7.", is dropped last. String.replace removes every occurrence of the matched text, not
     * only the one at the end. A null argument throws a NullPointerException.
     */
    public static String trimTrailingZeros(String number) {
        if (number.endsWith(".000")) {
            number = number.replace(".000", "");
        }
        if (number.endsWith(".00")) {
            number = number.replace(".00", "");
        }
        if (number.endsWith(".0")) {
            number = number.replace(".0", "");
        }
        if (number.endsWith(".")) {
            number = number.replace(".", "");
        }
        return number;
    }

    /**
     * Scales by 100, rounds half up to a whole number with Math.round, then scales back: 12.3456
     * gives 1234.56, which rounds to 1235, so the result is 12.35. NaN is mapped to 0.0 before
     * rounding.
     */
    public static double roundToTwoDecimals(double value) {
        if (Double.isNaN(value)) {
            return 0.0;
        }
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * The number of places comes from the session currency, or 2 when getInstance has not run yet.
     * With three places, 1.23456 is formatted as "1.235" and parsed back to 1.235.
     */
    public static double roundToConfiguredDecimals(double valueToRound) {
        int numOfDecimalPlaces = appConfig != null ? appConfig.getCurrency().getDecimalLength() : 2;
        // Formatted with a dot whatever the device's language, so parseDouble can read it back.
        return Double.parseDouble(String.format(Locale.ROOT, "%." + numOfDecimalPlaces + "f", valueToRound));
    }

    /**
     * Reads the metrics of the system resources, so no Context is needed; the value is in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts bytes to MiB and tests strictly greater than 5: a file of exactly 5,242,880 bytes
     * gives 5.0 and returns false, while one byte more returns true. A file that does not exist
     * has length 0 and also returns false.
     */
    public static boolean isLargeFile(File file) {
        double length = file.length() / 1024.0 / 1024.0;
        return (length > 5);
    }

    /**
     * Returns whether a network is connected or connecting. When none is, it also shows a
     * non-cancelable alert whose only button runs the caller's listener, so the listener is the
     * caller's only way to react to the user's tap. A failure while showing the alert is caught
     * and printed, and false is still returned.
     */
    public static boolean checkInternetConnection(Context context, DialogInterface.OnClickListener listener) {
        boolean isConnected = false;

        // ConnectivityManager
        // Check for network connections
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is why null is
        // tested before isConnectedOrConnecting.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting())
            isConnected = true;

        if (!isConnected) {
            try {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("Please connect your internet.");
                alertDialog.setNeutralButton("Ok", listener);
                alertDialog.setCancelable(false);
                alertDialog.show();

            } catch (Exception e) {
				e.printStackTrace();
            }
        }
        return isConnected;
    }

    public static boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target.trim()).matches();
    }

    /**
     * Sets the layout height to half the screen width, not half the height: a screen 1080 pixels
     * wide gives 540. getLayoutParams must not return null, so the view needs layout params, such
     * as those it gets when added to a parent.
     */
    private static void setHalfScreenHeight(View view) {
        view.getLayoutParams().height = getScreenWidth() / 2;
    }

    /**
     * Has the click-listener shape so the server-error dialog's call button can pass straight
     * through to it. It dials or copies the support number through callOrCopy, then finishes the
     * activity in either case.
     */
    private static void callSupportAndFinish(Activity activity, DialogInterface dialog, int which) {
        AppUtils.callOrCopy(activity, "+91 5550100200");
        activity.finish();
    }

    /**
     * Click-listener-shaped handler for the server-error dialog's cancel button; it only finishes
     * the activity.
     */
    private static void finishActivity(Activity activity, DialogInterface dialog, int which) {
        activity.finish();
    }

    /**
     * Launches through mactivity without a chooser; if no installed app handles the URI,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mactivity.startActivity(intent);

    }

    public static void openPlayStore() {
        final String appPackageName = mactivity.getPackageName();
        try {
            mactivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

        } catch (android.content.ActivityNotFoundException anfe) {
            mactivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Seconds are dropped and each unit is pluralised on its own: 90061 seconds gives 1 day, 1
     * hour and 1 minute, so "1 day 1 hr 1 min"; 7320 seconds gives "2 hrs 2 mins". The (int) cast
     * applies to the seconds value before each division. A negative input such as -120 yields
     * minutes of -2, passes the zero test, fails every "> 0" test and returns an empty string.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long durationInSeconds) {
        int days = (int) durationInSeconds / 86400;
        int hours = (int) durationInSeconds % 86400 / 3600;
        int minutes = (int) durationInSeconds % 3600 / 60;

        // Also covers zero, so both 0 and 59 seconds return "1 min".
        if (days == 0 && hours == 0 && minutes == 0) {
            return "1 min"; // If duration is less than a minute, return "1 min"
        }

        StringBuilder result = new StringBuilder();

        if (days > 0) {
            result.append(days).append(" day");
            if (days > 1) {
                result.append("s"); // Append "s" if days are more than one
            }
            result.append(" ");
        }

        if (hours > 0) {
            result.append(hours).append(" hr");
            if (hours > 1) {
                result.append("s"); // Append "s" if hours are more than one
            }
            result.append(" ");
        }

        if (minutes > 0) {
            result.append(minutes).append(" min");
            if (minutes > 1) {
                result.append("s"); // Append "s" if minutes are more than one
            }
        }

        // Removes the space left after the last unit when minutes is zero, so 3600 seconds returns
        // "1 hr" rather than "1 hr ".
        return result.toString().trim();
    }

    /**
     * Null-safe. Posting defers the resize to the view's message queue, so it runs after the
     * current UI work instead of inside the caller's frame.
     */
    public static void setHalfScreenHeightLater(final View view) {
        if (view != null) {
            view.post(() -> setHalfScreenHeight(view));
        }
    }

    /**
     * Displays the image with Universal Image Loader, which needs ImageLoader to have been
     * initialised with init before the first call. Memory and disk caching are on; a transparent
     * stub shows before loading, a transparent drawable for an empty URI, a loading drawable while
     * downloading and a failure drawable on error. The listener makes the view visible on success
     * and hides only the two known ids on failure.
     */
    public static void loadProductImage(String imageUrl, ImageView imageView) {
        com.nostra13.universalimageloader.core.DisplayImageOptions factoryImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_download_failed)
                .showImageOnLoading(R.drawable.ic_image_loading)
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, factoryImageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                view.setVisibility(View.VISIBLE);
                // A String tag of exactly "CELL" marks views whose loaded image is stretched to
                // fill their bounds with FIT_XY; every other view keeps its own scale type. The
                // instanceof test already rules out a null tag.
                if (view.getTag() != null && view.getTag() instanceof String
                        && view.getTag().toString().equals("CELL")) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Only views with these two ids are hidden when loading fails; any other view
                // stays visible and shows the failure drawable from the options above.
                if (view.getId() == R.id.imgv_thumbnail) {
                    view.setVisibility(View.GONE);
                } else if (view.getId() == R.id.product_img) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same flow as loadProductImage but with no loading drawable, so the transparent stub stays up
     * until the image or the failure drawable arrives. The failure callback also checks for a null
     * view before reading its id.
     */
    public static void loadImage(String imageUrl, ImageView imageView) {
        com.nostra13.universalimageloader.core.DisplayImageOptions factoryImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_download_failed)
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, factoryImageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                view.setVisibility(View.VISIBLE);
                if (view.getTag() != null && view.getTag() instanceof String
                        && view.getTag().toString().equals("CELL")) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Guards against a null view before reading its id, so a failed load without a
                // target view does nothing here.
                if (view != null) {
                    if (view.getId() == R.id.imgv_thumbnail) {
                        view.setVisibility(View.GONE);
                    } else if (view.getId() == R.id.product_img) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * setFilters replaces any filters the EditText already had, so only the length filter remains.
     * The watcher fires a toast whenever the text length reaches maxLength: with a limit of 10,
     * typing the 10th character shows it. The XXX placeholder in the string resource is replaced
     * by the limit.
     */
    public static void limitEditTextLength(final Activity activity, final EditText editText, final int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= maxLength) {
                    // The focus check keeps the toast away when the text is filled in by code
                    // while the user is in another field.
                    if (editText.isFocused()) {
                        AppUtils.showToast(activity, activity.getString(R.string.length_message).replace("XXX", String.valueOf(maxLength)));
                    }
                }
            }
        });
    }

    /**
     * Runs two animations together on the same view: an animator scaling it 1.0 to 1.2 and back to
     * 1.0, and a view animation fading it from fully transparent to opaque, each over 300 ms.
     */
    public static void animateTextPulse(final Activity activity, final TextView textView) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.2f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.2f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(textView, scaleX, scaleY);
        animator.setDuration(300); // Duration of the animation in milliseconds

        // Set alpha animation
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300); // Duration of the animation in milliseconds
        textView.startAnimation(alphaAnimation);

        // The listener is added after start but within the same call, before any frame runs, so
        // the end callback is still delivered.
        animator.start();

        // Add listener to reset textView scale after animation
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel, so the view is reset to scale 1.0 however
            // the animator stops.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                textView.setScaleX(1.0f);
                textView.setScaleY(1.0f);
            }
        });
    }

    /**
     * Builds a plain-text invitation naming the store link and, when referralCode is non-null,
     * quoting the code. Any non-null value takes the referral branch, so an empty string is quoted
     * as ''. The subject is the app name and the intent is sent through a chooser from mactivity.
     */
    public static void shareAppWithReferral(String referralCode) {
        String shareText;
        String appPlayStoreUrl = "https://play.google.com/store/apps/details?id=" + "com.example.shopnest";


        if (referralCode != null) {
            shareText = "Dear " + "Shop Owner ,We are expecting your business on ShopNest Busines App, Please use this '" + referralCode + "' referral code while registering your business on ShopNest Business App.App link : " + appPlayStoreUrl;
        } else {
            shareText = "Dear " + "Shop Owner ,We are expecting your business on ShopNest Busines App, Install this app by using this link.App link : " + appPlayStoreUrl;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mactivity.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        mactivity.startActivity(Intent.createChooser(sharingIntent, mactivity.getString(R.string.share)));
    }

    /**
     * Builds a plain-text share message holding both store links, with the referral code quoted
     * only when it is non-null. bodyText and the store-link prefix supply the blank lines that
     * separate the message from the links.
     */
    public static void shareAppLink(String referralCode) {
        String shareText;
        String bodyText = "\n\nPlay store link : ";
        String appStoreUrl = "\n\nApp store link : https://apps.apple.com/us/app/shopnest-buyer/id0000000000";
        String appPlayStoreUrl = "https://play.google.com/store/apps/details?id=" + "com.example.shopnest.buyer";

        String subject = "ShopNest Buyer App";

        if (referralCode != null) {
            shareText = "Hi ," + "I am using ShopNest App for online orders, Please use this '" + referralCode + "' referral code to get deals and offers from your nearby stores." + bodyText + appPlayStoreUrl + appStoreUrl;
        } else {
            shareText = "Hi ," + "I am using ShopNest App for online orders to get deals and offers from your nearby stores. Install this app by using this below links." + bodyText + appPlayStoreUrl + appStoreUrl;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        mactivity.startActivity(Intent.createChooser(sharingIntent, mactivity.getString(R.string.share)));
    }

    /**
     * Downloads the order's invoice over a blocking connection on the calling thread, saves it as
     * HTML in the app's cache directory and offers it through a share chooser. IO failures,
     * including a missing file or a server error that surfaces as an exception, are only printed;
     * the user sees nothing in that case.
     */
    public static void downloadAndShareInvoice(Context context, Order order) {
        try {
            // Permits every operation on the calling thread, including network access, so the
            // blocking read below does not trip a StrictMode policy. The policy stays set on that
            // thread after this method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String urlStr = "https://app-apigateway.shopnest.example/online-order/downloadInvoice/" + order.getOrderId();
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            // Every request carries the header accountType: BUYER.
            connection.setRequestProperty("accountType", "BUYER");
            // Only used to size the buffer; an unknown length of -1 is clamped to an initial
            // capacity of 0.
            int total = connection.getContentLength();
            DataInputStream dis = new DataInputStream(connection.getInputStream());
            // Read to the end of the body, so a reply without a content length (chunked, total -1)
            // is read whole too. A broken connection ends in an IOException, which is caught below.
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.max(total, 0));
            byte[] chunk = new byte[8192];
            for (int count; (count = dis.read(chunk)) != -1; ) {
                received.write(chunk, 0, count);
            }
            byte[] invoiceBytes = received.toByteArray();
            dis.close();
            // Order id 123 becomes BUYER_123.html in the cache directory; a later download of the
            // same order overwrites it.
            File file = new File(context.getCacheDir(), "BUYER_" + order.getOrderId() + ".html");
            DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
            output.write(invoiceBytes);
            output.flush();
            output.close();
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/html");
            email.putExtra(Intent.EXTRA_SUBJECT, "From ShopNest App");
            // The chooser only opens when the file was written; its title is the share_invoice
            // string followed by the order id.
            if (file.exists()) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the manifest whose paths cover the cache directory; otherwise
                // getUriForFile throws IllegalArgumentException, which the catch blocks here do
                // not handle.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(email, context.getString(R.string.share_invoice) + order.getOrderId()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance is created once, but mactivity, pref and appConfig are rebuilt from the given
     * activity on every call, so the most recent caller's activity is the one the other helpers
     * use.
     */
    public static AppUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new AppUtils();
        }
        mactivity = activity;
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
        appConfig = new UserSession(activity);

        return instance;
    }

    /*Alert dialog*/
    public static void showContactDialog(BaseActivity activity) {
        // getCountry must not return null. With a list, each contact is shown as "name -
        // designation" and tapping one opens the dialer with that contact's number while the
        // dialog stays open. An empty but non-null list shows a dialog holding only the cancel
        // button. A null list skips the dialog and opens the dialer with a fixed support number.
        final List<UserProfile> contacts = activity.getCountry().getCustomerSupports();
        if (contacts != null) {
            String[] contactLabels = new String[contacts.size()];

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.contact_us));
            for (int i = 0; i < contacts.size(); i++) {
                contactLabels[i] = contacts.get(i).getName() + " - " + contacts.get(i).getDesignation();
            }

            builder.setSingleChoiceItems(contactLabels, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row index, and the labels were built in the same order
                    // as contacts, so it picks the matching contact. ACTION_DIAL only fills in the
                    // dialer and places no call itself.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacts.get(which).getMobileNumber()));
                    activity.startActivity(dialIntent);
                }
            });

            builder.setNegativeButton(activity.getString(R.string.cancel), null);
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "+915550100200"));
            activity.startActivity(dialIntent);
        }
    }

    /**
     * Both buttons end by finishing the activity, the call button after dialing or copying the
     * support number. The dialog is not marked non-cancelable, so Back closes it and leaves the
     * activity open. It is only shown while the activity is not finishing, and BadTokenException,
     * thrown when the window is already gone, is swallowed.
     */
    public static void showServerErrorDialog(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.server_error);
        dialog.setMessage(R.string.please_contact_saraku_team);
        dialog.setPositiveButton(R.string.call, (dialog1, which) -> callSupportAndFinish(activity, dialog1, which));
        dialog.setNeutralButton(R.string.cancel, (dialog1, which) -> finishActivity(activity, dialog1, which));

        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    //method to show toast
    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The literal text "null" counts as blank, as does any whitespace-only string; for example " "
     * and "null" return false. The comparison is exact and applied before trimming, so " null" and
     * "NULL" return true.
     */
    public static boolean isNotBlankString(String s) {
        return s != null && !s.equals("null") && !s.trim().equals("");
    }

    /**
     * Names of three characters or fewer are returned unchanged, with neither case change nor
     * symbol removal, so "ab" stays "ab". Longer names lose every character outside ASCII letters,
     * digits and spaces, then the first letter of up to three words is uppercased: "fresh farm veg
     * store" gives "FFV". Double spaces leave empty pieces that are skipped. A longer name made
     * only of other scripts or symbols returns "". A null name throws a NullPointerException.
     */
    public static String getInitials(String name) {

        int characterCount = 3;

        if (name.length() <= characterCount) {
            return name;
        } else {
            name = name.replaceAll("[^a-zA-Z0-9 ]", "");
            String[] names = name.split(" ");
            StringBuilder initials = new StringBuilder();
            int count = 0;
            for (String n : names) {
                if (!n.isEmpty()) {
                    initials.append(n.charAt(0));
                    count++;
                }
                if (count == characterCount) {
                    break;
                }
            }
            return initials.toString().toUpperCase(Locale.getDefault());
        }
    }

    /**
     * Subtracts the percentage of the price: a price of 200 at 15 gives 200 - 0.15 * 200 = 170.
     * Percentages above 100 give a negative result.
     */
    public static double applyDiscount(double mrp, double discountPercentage) {
        return mrp - (discountPercentage / 100) * mrp;
    }

    /**
     * Starts from the view with id layout_parent; if the layout has none, findViewById returns
     * null and applyFonts returns at once.
     */
    public static void applyFontsToActivity(Activity activity) {
        applyFonts(activity, activity.findViewById(R.id.layout_parent), false);
    }

    //method to apply fonts
    public static void applyFonts(Context context, View root, boolean isChild) {
        // Callers outside this method must pass isChild false so the two typefaces are loaded from
        // assets; the recursion passes true so children reuse them. If the first call of all
        // passed true, both fields would still be null and setTypeface(null) would give the
        // default font.
        if (root == null) {
            return;
        }
        //this condition is added to prevent applying fonts to child view if parent already changed.
        if (!isChild) {
            lightTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu_Light.ttf");
            boldTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu_Bold.ttf");
        }

        if (root instanceof ViewGroup) {
            if (root instanceof TextInputLayout) {
                try {
                    // Only a style of exactly BOLD keeps bold; bold-italic and every other style
                    // get the light face. A TextInputLayout gets its own typeface set and then has
                    // its children, such as its EditText, visited by the loop below.
                    if (((TextInputLayout) root).getTypeface() != null && ((TextInputLayout) root).getTypeface().getStyle() == Typeface.BOLD) {
                        ((TextInputLayout) root).setTypeface(boldTypeFace);
                    } else {
                        ((TextInputLayout) root).setTypeface(lightTypeFace);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recurses once per child, so the call depth equals the depth of the view tree.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                applyFonts(context, ((ViewGroup) root).getChildAt(i), true);
            }
        } else if (root instanceof TextView) {
            try {
                // Buttons and EditTexts are TextView subclasses, so they reach this branch too.
                if (((TextView) root).getTypeface() != null && ((TextView) root).getTypeface().getStyle() == Typeface.BOLD) {
                    ((TextView) root).setTypeface(boldTypeFace);
                } else {
                    ((TextView) root).setTypeface(lightTypeFace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forces the text scale to 100% in this activity's resources, overriding the user's system
     * font-size setting.
     */
    public static void resetFontScale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.fontScale = 1f;//1 font scale for 100%.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        activity.getResources().updateConfiguration(configuration, metrics);
    }

    //method to check app update and show prompt.
    public static void checkForAppUpdate(final BaseActivity activity) {
        // Asks the server for version information. If the server's new and current version codes
        // differ, an update dialog is shown only when the new code is above the installed one. If
        // the codes match, the current version's validity period may close the activity. A failure
        // shows the error message as a toast.
        ApiRequest request = new ApiRequest(activity, "https://app-apigateway.shopnest.example/appDetail/getLastVersion", new ApiCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Object response) {

                // The cast relies on setResponseClass(AppVersionResponse.class) at the end of this
                // method; a null response or empty data ends the check silently.
                AppVersionResponse versionResponse = (AppVersionResponse) response;
                if (versionResponse == null || versionResponse.getData() == null) {
                    return;
                }

                HashMap<String, AppVersionResponse.AppVersion> versions = versionResponse.getData();
                AppVersionResponse.AppVersion newVersion = versions.get("newVersionInfo");
                AppVersionResponse.AppVersion currrentVersion = versions.get("currentVersionInfo");

                if (newVersion == null || currrentVersion == null) {
                    return;
                }

                // Compares the server's two records, not the installed app; the installed version
                // code is checked only inside this branch.
                if (newVersion.getVersionCode() != currrentVersion.getVersionCode()) {
                    //new update available
                    PackageManager manager = activity.getPackageManager();
                    PackageInfo info;
                    try {
                        info = manager.getPackageInfo(activity.getPackageName(), 0);
                        if (newVersion.getVersionCode() > info.versionCode) {
                            // With installed code 40, new code 45 and last mandatory 42, 42 >= 40
                            // makes the update mandatory; with last mandatory 38 it is optional.
                            boolean mandatory = newVersion.getLastMandatoryVersion() >= info.versionCode;
                            showUpdateDialog(newVersion.getDescription(), mandatory);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    //check for days
                    if (currrentVersion.getValidUpto() != -1) {
                        // getPublished must not return null. TimeUnit.convert truncates, so 29.9
                        // days counts as 29.
                        long diff = new Date().getTime() - currrentVersion.getPublished().getTime();
                        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        // A validity of 30 with a publish time 30 or more days ago shows an error
                        // and finishes the activity; -1 skips this check entirely.
                        if (diffDays >= currrentVersion.getValidUpto()) {
                            activity.showErrorRes(R.string.something_went_wrong);
                            activity.finish();
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Logs the failure and shows a toast only when the error carries a message; no
                // retry is made.
                VolleyLog.e("Error: ", error.getMessage());
                if (error.getMessage() != null) {
                    activity.showToast(error.getMessage());
                }
            }

            // A mandatory dialog cannot be cancelled, has no cancel button and finishes the
            // activity on dismissal, which includes dismissal after the update button. An optional
            // dialog has a cancel button, can be dismissed with Back, and leaves the activity
            // open. The update button goes through openPlayStore, which uses mactivity rather than
            // this activity.
            public void showUpdateDialog(String message, boolean mandatoryUpdate) {
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle(R.string.app_update);
                b.setMessage(message);
                b.setCancelable(!mandatoryUpdate);
                b.setOnDismissListener(dialog -> {
                    if (mandatoryUpdate) {
                        activity.finish();
                    }
                });

                if (!mandatoryUpdate) {
                    b.setNeutralButton(R.string.cancel, null);
                }

                b.setPositiveButton(mandatoryUpdate ? R.string.update_now : R.string.update, (dialog, which) -> {
                    openPlayStore();
                    dialog.dismiss();
                });
                b.show();
            }
        });
        request.setResponseClass(AppVersionResponse.class).hideDialog().executeForm();
    }

    /**
     * Animates the height from its current measured value down to zero, then hides the view on the
     * final frame. The layout height is left at its last animated value, so expandView re-measures
     * before opening the view again.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Runs one millisecond per dp of height: 300 pixels at density 3 is 100 dp, so 100 ms. A
        // view with zero measured height gets a zero duration.
        collapseAnimation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(collapseAnimation);
    }

    /**
     * Replaces the clipboard content with the text and confirms with a short toast taken from a
     * string resource.
     */
    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reparses a day/month/year string with a 12-hour time and seconds into "short month, day,
     * year - hour:minute AM/PM", dropping the seconds. Both formats use the default locale, so the
     * AM/PM text in the input must match the device language or parsing fails and "" is returned.
     * Parsing is lenient, so an out-of-range day rolls into the next month instead of failing.
     */
    public static String convertDateFormat(String inputDate) {
        // Input date format
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());

        // Output date format
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy - hh:mm a", Locale.getDefault());

        try {
            // Parse the input date string
            Date date = inputFormat.parse(inputDate);

            // Format the date in the desired output format
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, return an empty string
            return "";
        }
    }

    /**
     * Dials only when the SIM state is READY; otherwise the raw, untrimmed text is copied and a
     * fixed English toast is shown. The dial URI uses the trimmed text encoded with Uri.encode, so
     * spaces and a leading plus sign survive inside the tel: URI.
     */
    public static void callOrCopy(Activity activity, String text) {
        boolean havePhoneAccess = false;
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            havePhoneAccess = tm.getSimState() == TelephonyManager.SIM_STATE_READY; // Between will return false if you have sim but service is not connected yet or any other reason
        if (havePhoneAccess) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + Uri.encode(text.trim())));
            // NEW_TASK lets the dialer start in its own task, separate from the calling activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Measures the content height, shrinks the view to 1 pixel and makes it visible, then grows it
     * frame by frame to the measured height. The final frame switches to WRAP_CONTENT so the view
     * can later follow its content's size. The duration uses the same one millisecond per dp rule
     * as collapseView.
     */
    public static void expandView(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expandAnimation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(expandAnimation);
    }

    public static String generateRandomCode() {
        Random rand = new Random();
        // nextInt(10000) returns 0 to 9999, and %04d pads it to four digits, so 42 becomes "0042".
        int number = rand.nextInt(10000);
        return String.format("%04d", number);
    }

    /**
     * Each channel is drawn independently from 0 to 255; Color.rgb makes the color fully opaque.
     */
    public static int generateRandomColor() {
        Random random = new Random();
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        return Color.rgb(r, g, b);
    }

    public static String formatDate(Date date) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_WITHOUT_TIME);
        return sdf.format(date);
    }

    public static String formatDateTime(Date date) {
        // hh is a 12-hour clock, so the trailing AM/PM marker is needed to tell morning from
        // evening.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        return sdf.format(date);
    }

    /**
     * Without READ_PHONE_STATE granted, the device id field is left empty. Otherwise ANDROID_ID is
     * read, with one repeat of the same read when the first result is null or empty. Both paths
     * send the manufacturer, model, Firebase token from the session and OS release.
     */
    @SuppressLint("HardwareIds")
    public static DeviceInfo getDeviceInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Check for READ_PHONE_STATE permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return new DeviceInfo(Build.MANUFACTURER, Build.MODEL, "", new UserSession(context).getFirebaseToken(), Build.VERSION.RELEASE);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return new DeviceInfo(Build.MANUFACTURER, Build.MODEL, androidId, new UserSession(context).getFirebaseToken(), Build.VERSION.RELEASE);
    }

    /**
     * Plain double division: 30 of 120 gives 25.0. A total of 0 gives Infinity, or NaN when the
     * value is also 0, rather than an exception.
     */
    public static double calculatePercentage(double value, double total) {
        return (value / total) * 100;
    }

    /**
     * Shows mm:ss, or only the seconds when the time is under a minute. For example, 45000 ms
     * gives "45", 5000 gives "05", 65000 gives "01:05" and 754000 gives "12:34". Hours are not
     * split out, so 3600000 ms gives "60:00".
     */
    public static String formatMinutesSeconds(long milliSeconds) {
        return (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) <= 0 ? "" :
                (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) < 10 ? "0" + TimeUnit.MILLISECONDS.toMinutes(milliSeconds) + ":" : TimeUnit.MILLISECONDS.toMinutes(milliSeconds) + ":")) + ((TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))) < 10 ? "0" + (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))) : (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))) + "");

    }

    /**
     * Public table of #RRGGBB strings, in the form Color.parseColor accepts.
     */
    public static String[] colorblindSafeColors = {
            "#074650", "#009292", "#FE6DB6", "#FEB5DA", "#480091", "#B66DFF", "#B5DAFE", "#6DB6FF", "#118DFF", "#12239E",
            "#E66C37", "#6B007B", "#E044A7", "#744EC2", "#D9B300", "#D64550", "#B73A3A", "#EC5656", "#F28A90", "#F8BCBD",
            "#99E472", "#23C26F", "#0AAC00", "#026645", "#118DFF", "#750985", "#C83D95", "#FF985E", "#1DD5EE", "#42F7C0",
            "#3049AD", "#F64F5C", "#3257A8", "#37A794", "#8B3D88", "#DD6B7F", "#6B91C9", "#F5C869", "#77C4A8", "#DEA6CF",
            "#426871", "#D2B04C", "#A3623A", "#C25A3D", "#C39B6A", "#016E51", "#998F85", "#FFA500", "#107C10", "#002050",
            "#A80000", "#5C2D91", "#004B50", "#0078D7", "#D83B01", "#B4009E", "#499195", "#00ACFC", "#C4B07B", "#F18F49",
            "#326633", "#F1C716", "#D8D7BF", "#224624", "#70B0E0", "#FCB714", "#2878BD", "#0EB194", "#108372", "#AF916D",
            "#C4B07B", "#F15628", "#FFAC00", "#E87200", "#E13102", "#D3004C", "#EF008C", "#9B0065", "#7D0033", "#5C0001",
            "#8BC7F7", "#46B3F3", "#009FEF", "#008CEE", "#0078ED", "#0050EB", "#0641C8", "#0B31A5", "#B6B0FF", "#3049AD",
            "#FF994E", "#C83D95", "#FFBBED", "#42F9F9", "#00B2D9", "#FFD86C", "#262A76", "#234990", "#2F8AC3", "#26B0D2",
            "#FFC1CB", "#EB5559", "#AE3535", "#8E1F20", "#094782", "#0B72D7", "#098BF5", "#54B5FB", "#71C0A7", "#57B956",
            "#478F48", "#326633", "#F17925", "#004753", "#CCAA14", "#4B4C4E", "#D82C20", "#A3D0D4", "#536F18", "#46ABB0"};

    /**
     * Like limitEditTextLength but also writes the remaining character count into textView: with a
     * limit of 150 and 140 typed, it shows "10". At the limit it shows "0" and a toast on every
     * change, whether or not the field has focus. setFilters again replaces any filters already on
     * the field.
     */
    public static void limitEditTextWithCounter(final Activity activity, final EditText editText, final TextView textView, final int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() < maxLength)
                    textView.setText(String.valueOf(maxLength - s.toString().length()));
                else {
                    AppUtils.showToast(activity, activity.getString(R.string.feedback_length_message).replace("XXX", String.valueOf(maxLength)));
                    textView.setText("0");
                }
            }
        });
    }

    /**
     * Throws a NullPointerException when the object is null.
     */
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Uses the device locale's country code as the default region for numbers written without one.
     * PhoneNumberUtils.formatNumber returns null when it cannot format the input, and a locale
     * with no country passes an empty region.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String countryCode = Locale.getDefault().getCountry();
        return PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
    }

    /**
     * Dates are written as "yyyy-MM-dd HH:mm:ss", with a DateTypeAdapter registered for Date.
     * excludeFieldsWithModifiers replaces Gson's default exclusions, so final fields are skipped
     * along with transient and static ones.
     */
    public static com.google.gson.Gson createGson() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return builder.create();
    }

    /**
     * Needs getInstance to have run, since appConfig must not be null. With symbol "$" and 2
     * decimals, 12.5 gives "$ 12.50" and 12.0 gives "$ 12". String.format uses the default locale,
     * so where the decimal separator is a comma, trimTrailingZeros finds nothing to trim.
     */
    public String formatCurrencyValue(double value) {
        return appConfig.getCurrency().getCurrencySymbol() + " " + trimTrailingZeros(String.format("%." + appConfig.getCurrency().getDecimalLength() + "f", value));
    }

    /**
     * Only trims an already formatted string, so "99.00" becomes "$ 99" with a "$" symbol; the
     * value is not rounded to the currency's decimal length.
     */
    public String formatCurrencyString(String value) {
        value = trimTrailingZeros(value);
        return appConfig.getCurrency().getCurrencySymbol() + " " + value;
    }

    /**
     * Uses the currency's decimal length for percentages too: with 2 decimals, 12.5 gives "12.50
     * %" and 10.0 gives "10 %".
     */
    public String formatPercent(double value) {
        return formatPrice(value) + " %";
    }

    /**
     * Falls back to two decimals when getInstance has not run, so it is usable before any session
     * exists.
     */
    public static String formatPrice(double value) {
        return formatWithDecimals(value, appConfig != null ? appConfig.getCurrency().getDecimalLength() : 2);
    }

    /**
     * Rounds with String.format, then trims a trailing zero fraction: 3.14159 with 3 places gives
     * "3.142". With 0 places no dot is printed, so 2.0 gives "2".
     */
    public static String formatWithDecimals(double value, int decimalPlaces) {
        return trimTrailingZeros(String.format("%." + decimalPlaces + "f", value));
    }
}
