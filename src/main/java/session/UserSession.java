/*
 * Wraps one private SharedPreferences file. Simple settings are stored as primitives under their
 * own keys; model objects go through read and write as Gson JSON strings, and writing null removes
 * the key. Every writer calls apply, so a change is visible to later reads at once and is written
 * to disk in the background. Getters supply a default when a key is missing, and getCurrency falls
 * back to a built-in country. Nothing is cached in the object, so several UserSession instances on
 * the same context read and write the same data.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import app.model2.AddressInfo;
import app.model2.BuyerLocation;
import app.model2.CategoryList;
import app.model2.CountryList;
import app.model2.Customer;

/**
 * The buyer's session, kept in one SharedPreferences file: the logged-in buyer, the buyer's country
 * (currency, rules, support contacts), the chosen address, order type, categories, tutorial flags
 * and the app's preferences.
 */
public class UserSession {

    private static final String PREF_NAME = "saraku_buyer_session";
    private static final String KEY_USER = "user";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_KEYBOARD = "keyboard_auto_show";
    private static final String KEY_ADDRESS = "address_info";
    private static final String KEY_DOOR_DELIVERY = "door_delivery";
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_SELECTED_CATEGORIES = "selected_categories";
    private static final String KEY_CATEGORIES_TEXT = "categories_text";
    private static final String KEY_IMAGE_OPTION = "image_option";
    private static final String KEY_RECTANGLE_CROP = "rectangle_crop";
    private static final String KEY_SORT_BY = "sort_by";
    private static final String KEY_MIN_BILL_CHECK = "min_bill_check";
    private static final String KEY_PAYMENT_METHOD = "payment_method";
    /** Prefix of the "tutorial already shown" flags; the rest of the key is the screen's key. */
    private static final String TUTORIAL_PREFIX = "tutorial_shown_";
    private static final String PROFILE_IMAGE_FILE = "profile_image.png";

    /**
     * Used until buyer/getInfo has saved the buyer's country: India, rupee, two decimals, and
     * plain input limits (a name, a 10-digit mobile number, free text, a quantity).
     */
    private static final String DEFAULT_COUNTRY = "{\"code\":\"IN\",\"origin\":\"IN\",\"currencySymbol\":\"\u20b9\",\"decimalLength\":2,"
            + "\"validation\":{\"minBuyerNameLength\":1,\"maxBuyerNameLength\":50,\"minMobileNumberLength\":10,"
            + "\"maxMobileNumberLength\":10,\"maxInputLength\":200,\"maxQuantityLength\":5}}";

    /**
     * Date fields in stored models are written and read with this pattern. If it changes, dates
     * saved earlier may no longer parse.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private final Context context;
    private final SharedPreferences preferences;

    public UserSession(Context context) {
        // Keeps the application context when there is one, so the session does not hold on to an
        // activity; otherwise it keeps the context it was given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * T is inferred from the caller's assignment and is not checked against the stored JSON. A
     * missing key gives null; JSON that does not match the type makes Gson throw.
     */
    private <T> T read(String key, java.lang.reflect.Type type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    /**
     * A null value removes the key, so read returns null again instead of parsing the stored text
     * null.
     */
    private void write(String key, Object value) {
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    // ---- the logged-in buyer ----

    /** The logged-in buyer, or null when nobody is logged in. */
    public Customer getUser() {
        return read(KEY_USER, Customer.class);
    }

    public void saveCustomer(Customer customer) {
        write(KEY_USER, customer);
    }

    /**
     * Keeps what buyer/getInfo answered: the buyer's country, and the buyer when one is registered
     * (a new buyer has none yet).
     */
    public void saveBusiness(BuyerLocation buyerLocation) {
        // A null answer changes nothing. Each part is written only when present, so an answer
        // without a buyer keeps the buyer already saved.
        if (buyerLocation == null) return;
        if (buyerLocation.getCountry() != null) write(KEY_COUNTRY, buyerLocation.getCountry());
        if (buyerLocation.getBuyer() != null) write(KEY_USER, buyerLocation.getBuyer());
    }

    /** The buyer's country: currency symbol, decimals, rules and support contacts. Never null. */
    public CountryList.Country getCurrency() {
        CountryList.Country country = read(KEY_COUNTRY, CountryList.Country.class);
        // The default is parsed anew on each call, so each caller gets its own object and changing
        // one affects no other.
        return country != null ? country : gson.fromJson(DEFAULT_COUNTRY, CountryList.Country.class);
    }

    // ---- push token ----

    public void saveFirebaseToken(String token) {
        preferences.edit().putString(KEY_FIREBASE_TOKEN, token).apply();
    }

    /** The push token, "" until one arrives. */
    public String getFirebaseToken() {
        // Defaults to "" rather than null, so callers can compare or send it without a null check.
        return preferences.getString(KEY_FIREBASE_TOKEN, "");
    }

    // ---- language and keyboard ----

    /** "en" or "ta"; "en" until the buyer picks one. */
    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, "en");
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /** Whether the keyboard opens by itself on quantity fields. */
    public boolean isKeyboardEnabled() {
        return preferences.getBoolean(KEY_KEYBOARD, true);
    }

    public void setKeyboardEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_KEYBOARD, enabled).apply();
    }

    // ---- tutorials: a screen's tutorial shows until it is marked shown ----

    /** True while the tutorial of the screen with this key has not been shown. */
    public boolean shouldShowTutorial(String key) {
        // A missing flag reads false, so a screen's tutorial shows until markTutorialShown stores
        // true for that key.
        return !preferences.getBoolean(TUTORIAL_PREFIX + key, false);
    }

    public void markTutorialShown(String key) {
        preferences.edit().putBoolean(TUTORIAL_PREFIX + key, true).apply();
    }

    /** Every tutorial shows again. */
    public void resetTutorials() {
        SharedPreferences.Editor editor = preferences.edit();
        // Scans every stored key and removes only the prefixed flags, leaving all other settings
        // alone. The removals are collected in one editor and applied once.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(TUTORIAL_PREFIX)) editor.remove(key);
        }
        editor.apply();
    }

    // ---- the address the buyer shops for ----

    public AddressInfo getAddressInfo() {
        return read(KEY_ADDRESS, AddressInfo.class);
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        write(KEY_ADDRESS, addressInfo);
    }

    // ---- order type: door delivery or self pickup ----

    public boolean isDoorDelivery() {
        return preferences.getBoolean(KEY_DOOR_DELIVERY, false);
    }

    public void setDoorDelivery(boolean doorDelivery) {
        preferences.edit().putBoolean(KEY_DOOR_DELIVERY, doorDelivery).apply();
    }

    // ---- shopping categories ----

    /** The category list last loaded from the server. */
    public void setCategories(ArrayList<CategoryList.Category> categories) {
        write(KEY_CATEGORIES, categories);
    }

    /** The buyer's chosen sub-categories and their summary text. */
    public void saveCategories(ArrayList<CategoryList.CategoryItem> selected, String text) {
        write(KEY_SELECTED_CATEGORIES, selected);
        // The list and its text are stored under separate keys in two edits. A null text removes
        // its key, so getCategoriesText then returns "".
        preferences.edit().putString(KEY_CATEGORIES_TEXT, text).apply();
    }

    /** The chosen sub-categories, empty when none. */
    public ArrayList<CategoryList.CategoryItem> getSavedCategories() {
        ArrayList<CategoryList.CategoryItem> items =
                read(KEY_SELECTED_CATEGORIES, new TypeToken<ArrayList<CategoryList.CategoryItem>>() {}.getType());
        // Returns a fresh empty list when nothing is saved, so callers can iterate or add without
        // a null check.
        return items != null ? items : new ArrayList<>();
    }

    /** Summary of the chosen categories, "" when none. */
    public String getCategoriesText() {
        String text = preferences.getString(KEY_CATEGORIES_TEXT, "");
        return text != null ? text : "";
    }

    // ---- images ----

    /** The local copy of the buyer's picture (it may not exist). */
    public String getProfileImagePath() {
        // Only builds a path inside the app's private files directory; it does not create the file
        // or check that it exists.
        return new File(context.getFilesDir(), PROFILE_IMAGE_FILE).getPath();
    }

    /** Whether the buyer's picture was cropped as a free rectangle (else square or circle). */
    public boolean isRectangleCrop() {
        return preferences.getBoolean(KEY_RECTANGLE_CROP, false);
    }

    /** A square or circle crop fills its frame; a free rectangle is shown whole. */
    public boolean isCenterCrop() {
        // Has no key of its own; it is always the opposite of isRectangleCrop, so both default to
        // a center crop.
        return !isRectangleCrop();
    }

    /** How item images are shown: 0 none, 1 full width, 2 center crop. */
    public int getImageOption() {
        // The stored int is returned as is; nothing checks that it lies between 0 and 2.
        return preferences.getInt(KEY_IMAGE_OPTION, 0);
    }

    public void setImageOption(int option) {
        preferences.edit().putInt(KEY_IMAGE_OPTION, option).apply();
    }

    // ---- item list and cart ----

    /** Index of the chosen item sort, 0 by default. */
    public int getSortBy() {
        return preferences.getInt(KEY_SORT_BY, 0);
    }

    public void setSortBy(int sortBy) {
        preferences.edit().putInt(KEY_SORT_BY, sortBy).apply();
    }

    /** Whether an order below the shop's minimum bill is held back. */
    public boolean isMinBillCheckEnabled() {
        // Defaults to true when the key was never written, so the check is on unless turned off.
        return preferences.getBoolean(KEY_MIN_BILL_CHECK, true);
    }

    /** Name of the last chosen payment mode, "" when none. */
    public String getPaymentMethod() {
        return preferences.getString(KEY_PAYMENT_METHOD, "");
    }

    public void savePaymentMethod(String paymentMethod) {
        preferences.edit().putString(KEY_PAYMENT_METHOD, paymentMethod).apply();
    }

    /** Logs out: forgets everything the session holds. */
    public void clearSession() {
        // Removes every key in this file, including language, keyboard, tutorial flags, sort and
        // payment mode. The profile image file in the files directory is not touched here.
        preferences.edit().clear().apply();
    }
}
