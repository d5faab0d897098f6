/*
 * Tests sign-in and profile editing by building each screen with Robolectric and passing intents
 * and results between screens by hand. start() takes the intent the previous screen launched and
 * builds the next activity, and returnResult() feeds a finished screen's result code and intent
 * back to the screen that started it. Replies from BackendServer arrive asynchronously and are
 * awaited with waitFor, and queued main-looper work is run with idle(). Outcomes are checked on
 * the server through buyerOnServer. Map taps go through tapMap, which sets the shadow Geocoder's
 * answer before clicking the map.
 */
package com.solmevio.saraku.buyer.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.android.volley.VolleyError;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.DashboardActivity;
import com.solmevio.saraku.buyer.activities.image.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.ApiCallback;
import api.ApiRequest;
import app.dialog.EmailVerificationDialog;
import app.model.BusinessListResponse;
import app.model2.AddressInfo;
import app.model2.CountryList;
import app.model2.Customer;
import backend.BackendServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import session.UserSession;

/** Sign-in and the buyer's profile (issue 7), run through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {
    /**
     * The digits 9812345678 typed with the spinner's first country come back as this full number.
     */
    private static final String NEW_NUMBER = "+919812345678";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // Each test gets the server from TestSupport.backend(), and its otp() returns the code
        // issued for a number.
        server = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so location and image picking need no permission dialog. One test
        // denies location again on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        // The static cropped bitmap would otherwise carry over between tests, and the picture test
        // compares against it.
        CropActivity.croppedBitmap = null;
    }

    @Test
    public void newBuyerSignsInWithTheServersOtpAndSavesAProfile() throws Exception {
        // For a buyer who is not signed in, the dashboard starts the profile screen, which start()
        // then picks up.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        BuyerInfoActivity profile = start(BuyerInfoActivity.class, dashboard);
        // A null code makes signIn use the server's OTP for NEW_NUMBER.
        PhoneAuthActivity auth = signIn(profile, "9812345678", null);
        waitFor(auth::isFinishing);
        // PhoneAuth's result goes back to the profile screen, which then loads and shows its form.
        returnResult(profile, auth);
        waitFor(() -> profile.findViewById(R.id.scrlvParent).getVisibility() == View.VISIBLE);

        // Submitting without a name is refused with a toast.
        profile.findViewById(R.id.fab_forward).performClick();
        assertEquals(profile.getString(R.string.please_enter_valid_customer_name), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.edit_name, "Meena Kumar");
        type(profile, R.id.edit_email_id, "meena@example.com");

        profile.findViewById(R.id.tv_categories).performClick();
        CategoriesActivity categories = start(CategoriesActivity.class, profile);
        ExpandableListView list = categories.findViewById(R.id.expandableListView);
        waitFor(() -> list.getChildCount() > 0);
        // Ticking the first group's checkbox selects that category.
        list.getChildAt(0).findViewById(R.id.checkbox_category).performClick();
        String firstCategory = ((TextView) list.getChildAt(0).findViewById(R.id.tv_category_name)).getText().toString();
        categories.findViewById(R.id.btn_submit).performClick();
        returnResult(profile, categories);
        // The profile shows the chosen category's name exactly as the list showed it.
        assertEquals(firstCategory, ((TextView) profile.findViewById(R.id.tv_categories)).getText().toString());

        profile.findViewById(R.id.tv_profile_document).performClick();
        ProfileDocumentActivity document = start(ProfileDocumentActivity.class, profile);
        type(document, R.id.edit_pan_no, "ABCDE1234F");
        type(document, R.id.edit_aadhar_no, "123412341234");
        document.findViewById(R.id.btn_add).performClick();
        returnResult(profile, document);

        profile.findViewById(R.id.tv_business_address).performClick();
        AddressInfoActivity address = start(AddressInfoActivity.class, profile);
        // The tap is reverse-geocoded to the line set in tapMap, and that line fills the address
        // field.
        tapMap(address, 13.0604, 80.2496, "12 Anna Salai, Chennai");
        assertEquals("12 Anna Salai, Chennai", ((EditText) address.findViewById(R.id.edit_address)).getText().toString());
        type(address, R.id.edit_type, "Home");
        address.findViewById(R.id.btnSubmitAddress).performClick();
        // Submitting asks for confirmation in an AlertDialog, which is accepted with its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(profile, address);

        profile.findViewById(R.id.fab_forward).performClick();
        waitFor(profile::isFinishing);
        // The profile finishes with RESULT_OK once the server has saved it.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Customer saved = new UserSession(app).getUser();
        assertEquals(firstCategory, new UserSession(app).getCategoriesText());
        // The server's copy is fetched under the new number and must carry the same id the session
        // holds.
        Customer stored = buyerOnServer(NEW_NUMBER);
        assertEquals(saved.getId(), stored.getId());
        assertEquals("Meena Kumar", stored.getName());
        assertEquals("ABCDE1234F", stored.getProfileDocument().getPan());
        assertEquals("12 Anna Salai, Chennai", stored.getAddressInfoList().get(0).address);
    }

    @Test
    public void aWrongOtpIsRefused() {
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        // "12" is passed as the code instead of the server's code.
        PhoneAuthActivity auth = signIn(profile, "9812345678", "12");
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open for another try.
        assertFalse(auth.isFinishing());
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndShown() throws Exception {
        Customer buyer = TestSupport.signIn().getUser();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        // selectImage shows the picture options, four entries in all.
        profile.selectImage(profile.findViewById(R.id.imgv_customer));
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, choices.getListView().getAdapter().getCount());
        // Item 1 opens the document picker, which is checked through its action.
        choices.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        // A 400 x 400 PNG filled blue is written to the cache and handed back as the picker's
        // result URI.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The picked picture goes on to the crop screen.
        CropActivity crop = start(CropActivity.class, profile);
        // The top handle stays hidden until the rectangle shape is chosen.
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.imgv_crop_top).getVisibility());
        crop.findViewById(R.id.radbtn_rectangle).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.imgv_crop_top).getVisibility());
        crop.findViewById(R.id.btn_done).performClick();
        returnResult(profile, crop);
        ImageView shown = profile.findViewById(R.id.imgv_customer);
        // The profile shows exactly the bitmap that CropActivity left in its static field.
        assertEquals(CropActivity.croppedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        // The image's tag is true once a cropped picture is shown.
        assertEquals(true, shown.getTag());
        profile.findViewById(R.id.fab_forward).performClick();
        waitFor(profile::isFinishing);
        String pictureUrl = buyerOnServer(BackendServer.BUYER_MOBILE).getPictureUrl();
        // A new .png URL on the server shows that the picture was uploaded with the profile.
        assertTrue(pictureUrl.endsWith(".png") && !pictureUrl.equals(buyer.getPictureUrl()));
    }

    @Test
    public void aSearchedSubCategoryIsChosen() throws Exception {
        TestSupport.signIn();
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ExpandableListView list = categories.findViewById(R.id.expandableListView);
        waitFor(() -> list.getChildCount() > 0);
        // The search field is the action view of the toolbar's search item.
        SearchView search = (SearchView) ((Toolbar) categories.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        // Searching "bak" leaves a single group.
        search.setQuery("bak", false);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // The group row plus its one child make two views, so getChildAt(1) below is the child.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        categories.findViewById(R.id.btn_submit).performClick();
        assertEquals("Bakery", new UserSession(app).getCategoriesText());
        // The saved selection holds the chosen sub-category's name and its id, 21.
        assertEquals(21, new UserSession(app).getSavedCategories().get(0).categoryId);
    }

    @Test
    public void instantModeReturnsTheTappedAddress() throws Exception {
        // With GPS off, the screen asks for the GPS settings as soon as it starts.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent intent = new Intent(app, AddressInfoActivity.class).putExtra("instant_location_mode", true);
        AddressInfoActivity address = Robolectric.buildActivity(AddressInfoActivity.class, intent).setup().get();
        assertEquals(address.getString(R.string.gps_settings), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Instant mode gives the screen its own title.
        assertEquals(address.getString(R.string.instant_location), address.getTitle().toString());
        tapMap(address, 13.05, 80.21, "7 Lake View Road, Chennai");
        address.findViewById(R.id.btnSubmitAddress).performClick();
        // The tapped place comes back as an AddressInfo under address_info, with no profile
        // involved.
        AddressInfo result = (AddressInfo) shadowOf(address).getResultIntent().getSerializableExtra("address_info");
        assertEquals("7 Lake View Road, Chennai", result.address);
        assertEquals(13.05, result.latitude, 1e-9);
    }

    // ---- PhoneAuthActivity ----

    @Test
    public void aResentCodeSignsIn() {
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        sendOtp(auth, "9812345678");
        // A partly typed code is left in the field before resending.
        type(auth, R.id.field_verification_code, "1");
        auth.findViewById(R.id.button_resend).performClick();
        // Resending clears the code field.
        assertEquals("", text(auth, R.id.field_verification_code));
        waitFor(() -> ("OTP sent again to " + NEW_NUMBER).equals(ShadowToast.getTextOfLatestToast()));
        // otp() gives the latest code, which is the resent one.
        verify(auth, server.otp(NEW_NUMBER));
        waitFor(auth::isFinishing);
        // On success the screen finishes with the full number in its result.
        assertEquals(NEW_NUMBER, shadowOf(auth).getResultIntent().getStringExtra("mobileNumber"));
    }

    @Test
    public void editNumberGoesBackToTheNumberField() {
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        sendOtp(auth, "9812345678");
        // Editing brings the number panel back and hides the verification panel.
        auth.findViewById(R.id.tv_edit_number).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.ll_phone_no).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.ll_verification).getVisibility());
        sendOtp(auth, "9812345679");
        // The second number replaces the first in the verification panel.
        assertEquals("+919812345679", text(auth, R.id.tv_mobileNumber));
    }

    @Test
    public void theCallMenuDialsTheChosenSupportContact() {
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        // The countries are loaded before the menu is used.
        waitFor(() -> countries(auth) != null);
        ((Toolbar) auth.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_btn_call, 0);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        // There are two support contacts, and item 1 dials the second.
        assertEquals(2, contacts.getListView().getAdapter().getCount());
        shadowOf(contacts).clickOnItem(1);
        Intent dial = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+915550100201", dial.getDataString());
    }

    @Test
    public void aNewUserLeavesOnlyWithTwoBackPressesWithinTwoSeconds() {
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        // The first press only shows a toast.
        auth.onBackPressed();
        assertEquals(auth.getString(R.string.double_tap_back_button), ShadowToast.getTextOfLatestToast());
        // Moving the clock on by 2 s closes the window, so the next press counts as a first press
        // again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        auth.onBackPressed();
        assertFalse(auth.isFinishing());
        // A press right after the previous one, with no time passing, finishes the screen.
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void aLoggedInBuyerSeesOnlyTheCountryOfTheOriginAndLeavesWithOneBack() {
        TestSupport.signIn();
        // Origin LK limits the spinner to that one country.
        Intent intent = new Intent(app, PhoneAuthActivity.class).putExtra("origin", "LK");
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, intent).setup().get();
        waitFor(() -> countries(auth) != null);
        assertEquals(1, countries(auth).getCount());
        assertEquals("LK", ((CountryList.Country) countries(auth).getItem(0)).getOrigin());
        // The terms panel is hidden for a buyer who is signed in.
        assertEquals(View.GONE, auth.findViewById(R.id.ll_terms_conditions).getVisibility());
        // A single press finishes the screen.
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void aLoggedInBuyerSignsInWithTheCountryTheSpinnerShows() {
        TestSupport.signIn();
        Intent intent = new Intent(app, PhoneAuthActivity.class).putExtra("origin", "LK");
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, intent).setup().get();
        waitFor(() -> countries(auth) != null);
        // Sri Lanka allows 12 characters with its +94, so 9 digits, and needs at least 9
        type(auth, R.id.field_phone_number, "7712345678");
        // The tenth digit is dropped at the 9-digit limit.
        assertEquals("771234567", text(auth, R.id.field_phone_number));
        sendOtp(auth, "771234567");
        // The spinner's +94 is put in front of the 9 digits.
        assertEquals("+94771234567", text(auth, R.id.tv_mobileNumber));
        verify(auth, server.otp("+94771234567"));
        waitFor(auth::isFinishing);
        assertEquals("+94771234567", shadowOf(auth).getResultIntent().getStringExtra("mobileNumber"));
        // The result carries the origin as well as the number.
        assertEquals("LK", shadowOf(auth).getResultIntent().getStringExtra("origin"));
    }

    // ---- BuyerInfoActivity ----

    @Test
    public void aMailedCodeVerifiesTheEmailAddress() throws Exception {
        TestSupport.signIn();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        type(profile, R.id.edit_email_id, "asha@");
        // "asha@" fails the mail check before any code is sent.
        profile.findViewById(R.id.imgv_email_verify).performClick();
        assertEquals(profile.getString(R.string.please_enter_valid_mail_id), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.edit_email_id, "asha.new@example.com");
        profile.findViewById(R.id.imgv_email_verify).performClick();
        // A valid address has a code mailed and the dialog opened.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EmailVerificationDialog);
        // "0" is entered first and is refused with a toast.
        EmailVerificationDialog dialog = (EmailVerificationDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_email_verify_code)).setText("0");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(profile.getString(R.string.pls_enter_valid_otp_code), ShadowToast.getTextOfLatestToast());
        // The mailed code exists only in the dialog's private verificationCode field, so it is
        // read by reflection.
        Field mailed = EmailVerificationDialog.class.getDeclaredField("verificationCode");
        mailed.setAccessible(true);
        ((EditText) dialog.findViewById(R.id.edit_email_verify_code)).setText((String) mailed.get(dialog));
        dialog.findViewById(R.id.btn_submit).performClick();
        // The right code closes the dialog.
        assertFalse(dialog.isShowing());
        profile.findViewById(R.id.fab_forward).performClick();
        waitFor(profile::isFinishing);
        Customer stored = buyerOnServer(BackendServer.BUYER_MOBILE);
        assertEquals("asha.new@example.com", stored.getEmailId());
        // The server stores the new address as verified.
        assertTrue(stored.isEmailIdVerified());
    }

    @Test
    public void aBadEmailAndNoAddressAreRefused() {
        TestSupport.signIn();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        type(profile, R.id.edit_email_id, "asha@");
        profile.findViewById(R.id.fab_forward).performClick();
        assertEquals(profile.getString(R.string.please_enter_valid_mail_id), ShadowToast.getTextOfLatestToast());
        // Clearing the static buyerInfo's address list leaves the profile with no address.
        BuyerInfoActivity.buyerInfo.getAddressInfoList().clear();
        profile.findViewById(R.id.fab_forward).performClick();
        // Submitting then asks for an address in an AlertDialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.please_enter_valid_address), shadowOf(ask).getTitle());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting opens AddressInfoActivity, and start() fails if any other screen was started.
        start(AddressInfoActivity.class, profile);
    }

    @Test
    public void theMobileNumberIsChangedAfterVerifyingTheNewOne() throws Exception {
        TestSupport.signIn();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        profile.findViewById(R.id.tv_change_number).performClick();
        // Confirming the change opens PhoneAuth.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneAuthActivity auth = signIn(profile, "9812345678", null);
        waitFor(auth::isFinishing);
        returnResult(profile, auth);
        waitFor(() -> ("Mobile number changed to " + NEW_NUMBER).equals(ShadowToast.getTextOfLatestToast()));
        // The buyer keeps BUYER_ID under the new number, so the number moved rather than a new
        // buyer being made.
        assertEquals(BackendServer.BUYER_ID, (long) buyerOnServer(NEW_NUMBER).getId());
    }

    @Test
    public void editedDocumentNumbersAreSubmitted() {
        TestSupport.signIn();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        profile.findViewById(R.id.tv_profile_document).performClick();
        ProfileDocumentActivity document = start(ProfileDocumentActivity.class, profile);
        // The PAN is typed with spaces around it and is stored trimmed.
        type(document, R.id.edit_pan_no, " ABCDE1234F ");
        type(document, R.id.edit_aadhar_no, "123412341234");
        // submit is called directly, with the button as its view.
        document.submit(document.findViewById(R.id.btn_add));
        assertTrue(document.isFinishing());
        // The values land in the static BuyerInfoActivity.buyerInfo.
        assertEquals("ABCDE1234F", BuyerInfoActivity.buyerInfo.getProfileDocument().getPan());
        assertEquals("123412341234", BuyerInfoActivity.buyerInfo.getProfileDocument().getAadhar());
    }

    // ---- CategoriesActivity ----

    @Test
    public void theToggleClearsCategoriesTickedInTheList() {
        TestSupport.signIn();
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ExpandableListView list = categories.findViewById(R.id.expandableListView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.checkbox_category).performClick();
        // Ticking the first row's checkbox gives the first category a selected sub-category.
        assertTrue(CategoriesActivity.categories.get(0).hasSelectedSubCategory());
        ((Toolbar) categories.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_btn_deselect_all, 0);
        // After one use of deselect-all, no category keeps a selected sub-category.
        for (app.model2.CategoryList.Category category : CategoriesActivity.categories)
            assertFalse(category.name, category.hasSelectedSubCategory());
        ((Toolbar) categories.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_btn_deselect_all, 0);
        // Used a second time, the same menu item selects every sub-category instead.
        for (app.model2.CategoryList.Category category : CategoriesActivity.categories)
            assertTrue(category.name, category.isAllSubCategoriesSelected());
    }

    // ---- AddressInfoActivity ----

    @Test
    public void profileAddressesAreUpdatedAddedUpToFiveAndDeleted() throws Exception {
        TestSupport.signIn();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        profile.findViewById(R.id.tv_business_address).performClick();
        AddressInfoActivity address = start(AddressInfoActivity.class, profile);
        TabLayout tabs = address.findViewById(R.id.tab_layout);
        // The three tabs are the two saved addresses and the add-new tab.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // Saving on tab 1 updates the second address, and the tab takes the new type as its label.
        saveAddress(address, "Office");
        assertEquals("Office", tabs.getTabAt(1).getText().toString());
        for (String type : new String[]{"Gym", "Parents", "Shop"}) {
            // While fewer than five addresses are saved, the last tab is the add-new tab. Gym
            // makes 3 saved and 4 tabs, and Parents makes 4 saved and 5 tabs. Shop makes 5 saved,
            // the add-new tab disappears, and there are still 5 tabs.
            tabs.getTabAt(tabs.getTabCount() - 1).select();
            saveAddress(address, type);
        }
        assertEquals(5, tabs.getTabCount());
        assertFalse(address.hasTabWithLabel(address.getString(R.string.add_new)));
        tabs.getTabAt(4).select();
        // Deleting the fifth address, Shop, leaves 4 saved and brings the add-new tab back as tab
        // 4.
        address.findViewById(R.id.btnDeleteAddress).performClick();
        assertEquals(5, tabs.getTabCount());
        assertEquals(address.getString(R.string.add_new), tabs.getTabAt(4).getText().toString());
        // Going back returns the addresses to the profile, which saves them to the server.
        address.onBackPressed();
        returnResult(profile, address);
        waitFor(() -> profile.getString(R.string.buyer_profile_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        StringBuilder types = new StringBuilder();
        for (AddressInfo stored : buyerOnServer(BackendServer.BUYER_MOBILE).getAddressInfoList()) types.append(stored.type).append(' ');
        // The server keeps the addresses in tab order.
        assertEquals("Home Office Gym Parents ", types.toString());
    }

    @Test
    public void aSecondAddressOfATakenTypeIsRefusedAndAnUpdateKeepsItsType() throws Exception {
        TestSupport.signIn();
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        profile.findViewById(R.id.tv_business_address).performClick();
        AddressInfoActivity address = start(AddressInfoActivity.class, profile);
        TabLayout tabs = address.findViewById(R.id.tab_layout);
        // Tab 2 is the add-new tab.
        tabs.getTabAt(2).select();
        // "home" in lower case still matches Home, so the type check ignores case and nothing is
        // added.
        saveAddress(address, "home");
        assertEquals(address.getString(R.string.this_address_type_already_taken), ShadowToast.getTextOfLatestToast());
        assertEquals(2, BuyerInfoActivity.buyerInfo.getAddressInfoList().size());
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(0).select();
        // Saving the same type on Home's own tab is an update, not a clash.
        saveAddress(address, "Home");
        assertEquals(address.getString(R.string.address_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Home Street, Chennai", BuyerInfoActivity.buyerInfo.getAddressInfoList().get(0).address);
    }

    @Test
    public void returningFromTheLocationSettingsLeavesNoSecondClientConnected() throws Exception {
        Intent intent = new Intent(app, AddressInfoActivity.class).putExtra("instant_location_mode", true);
        AddressInfoActivity address = Robolectric.buildActivity(AddressInfoActivity.class, intent).setup().get();
        idle();
        // The screen's client lives in the private apiClient field, read by reflection.
        Field client = AddressInfoActivity.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        com.google.android.gms.common.api.GoogleApiClient first = (com.google.android.gms.common.api.GoogleApiClient) client.get(address);
        assertTrue(first.isConnected());
        // A cancelled result under request code 110 is delivered as the screen gets on return.
        address.onActivityResult(110, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(first.isConnected());
        // The field now holds another client that is connected, while the first one is
        // disconnected.
        assertTrue(((com.google.android.gms.common.api.GoogleApiClient) client.get(address)).isConnected());
    }

    @Test
    public void aDeniedLocationPermissionShowsTheAddressPanelAndAGrantedOneMyLocation() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, AddressInfoActivity.class).putExtra("instant_location_mode", true);
        AddressInfoActivity address = Robolectric.buildActivity(AddressInfoActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(address).getLastRequestedPermission();
        // The screen asks for permissions under request code 600.
        assertEquals(600, request.requestCode);
        // Both requested permissions are answered as denied.
        address.onRequestPermissionsResult(600, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(address.getString(R.string.unable_to_get_your_location_to_display_in_map), ShadowToast.getTextOfLatestToast());
        // With no location, the address panel is shown for typing.
        assertEquals(View.VISIBLE, address.findViewById(R.id.layout_address).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        address.onRequestPermissionsResult(600, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((MapView) address.findViewById(R.id.map_view)).getMapAsync(map -> assertTrue(map.isMyLocationEnabled()));
        // Idling runs the map callback registered above, so its assertion is checked here and
        // would never run without this call.
        idle();
    }

    // ---- BusinessInfoActivity ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShopsBackgroundTakesItsColoursFromTheLoadedPicture() throws Exception {
        // Native graphics decode the shop picture into real pixels, so Palette has colours to work
        // from.
        TestSupport.signIn();
        BusinessListResponse.BusinessListData.BusinessSummary summary = shopSummary(3);
        Intent intent = new Intent(app, BusinessInfoActivity.class).putExtra("business_info", summary.getBusiness()).putExtra("business_with_distance", summary);
        BusinessInfoActivity info = Robolectric.buildActivity(BusinessInfoActivity.class, intent).setup().get();
        ImageView picture = info.findViewById(R.id.imgv_customer);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The palette is computed here the same way, with 0 as the default when a swatch is
        // missing.
        Palette palette = Palette.from(((BitmapDrawable) picture.getDrawable()).getBitmap()).generate();
        int[] expected = {palette.getLightVibrantColor(0), palette.getDominantColor(0)};
        // The background becomes a GradientDrawable running from the light vibrant colour to the
        // dominant colour.
        waitFor(() -> picture.getBackground() instanceof GradientDrawable
                && java.util.Arrays.equals(expected, ((GradientDrawable) picture.getBackground()).getColors()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReviewRowBoundAgainKeepsNoPictureFromItsEarlierReview() throws Exception {
        TestSupport.signIn();
        // the buyer rates its delivered order 5012 from Fresh Basket: a review with the buyer's picture comes first
        api.ApiResponse[] rated = new api.ApiResponse[1];
        // The rating is sent directly with ApiRequest, without a loading dialog, and its reply is
        // kept for the status check.
        new ApiRequest(app, "https://api-gateway.example/online-order/rateThisOrder/5012",
                new JSONObject().put("businessRating", new JSONObject().put("rating", 5).put("review", "Fresh as ever")), new ApiCallback() {
            @Override public void onSuccess(Object response) { rated[0] = (api.ApiResponse) response; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
            @Override public void onFinish() { }
        }).setResponseClass(api.ApiResponse.class).hideDialog().executeForm();
        waitFor(() -> rated[0] != null);
        assertEquals(200, rated[0].status);
        BusinessListResponse.BusinessListData.BusinessSummary summary = shopSummary(1);
        Intent intent = new Intent(app, BusinessInfoRatingReviewActivity.class).putExtra("business_info", summary.getBusiness()).putExtra("business_with_distance", summary);
        BusinessInfoRatingReviewActivity reviews = Robolectric.buildActivity(BusinessInfoRatingReviewActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = reviews.findViewById(R.id.recyclerview_rating_review);
        // There are ten reviews, and row 3 must have a laid-out holder.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(3) != null);
        // row 3 (a review without picture) is bound to the first review while its picture is on the way (a cold image
        // cache, as on the first visit), then back to its own
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        ImageView rowPicture = row.itemView.findViewById(R.id.rating_prf_img);
        com.solmevio.saraku.buyer.SarakuApplication.imageLoader = null;
        // Binding row 3 to position 0 asks for the first review's picture. Binding it back to 3, a
        // review without a picture, must keep that reply out of the row.
        list.getAdapter().onBindViewHolder(row, 0);
        list.getAdapter().onBindViewHolder(row, 3);
        // the same picture asked for once more; the image loader hands its replies out 100 ms after they arrive
        Bitmap[] arrived = new Bitmap[1];
        // A second request for the same URL, made after the bindings, tells the test when that
        // picture's replies have been handed out.
        com.solmevio.saraku.buyer.SarakuApplication.getInstance().getImageLoader().get(
                "https://app-apigateway.marketplace.example/fileManager/downloadFile/buyer_1001.png", new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) { arrived[0] = response.getBitmap(); }
            @Override public void onErrorResponse(VolleyError error) { throw new AssertionError(error); }
        });
        waitFor(() -> {
            // Each round moves the main looper on by the loader's 100 ms, so held replies get
            // delivered.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return arrived[0] != null;
        });
        // The row keeps a drawable with no bitmap, so the first review's picture never landed in
        // it.
        assertEquals(null, ((BitmapDrawable) rowPicture.getDrawable()).getBitmap());
    }

    // ---- helpers ----

    /** The buyer the server holds under the number (buyer/getInfo, as the profile screen asks). */
    private static Customer buyerOnServer(String mobileNumber) {
        // Asks the server through TestSupport.buyerInfo and unwraps the buyer.
        return TestSupport.buyerInfo(mobileNumber).getData().getBuyer();
    }

    /** The shop as buyer/getBusinessDetails gives it, seen from the seeded location. */
    private static BusinessListResponse.BusinessListData.BusinessSummary shopSummary(long id) throws Exception {
        Object[] reply = new Object[1];
        // queryText is the shop id as text, and the seeded coordinates are sent as the buyer's
        // position.
        JSONObject body = new JSONObject().put("latitude", BackendServer.SEED_LATITUDE).put("longitude", BackendServer.SEED_LONGITUDE).put("queryText", String.valueOf(id));
        new ApiRequest(RuntimeEnvironment.getApplication(), "https://app-apigateway.example/buyer/getBusinessDetails", body, new ApiCallback() {
            @Override public void onSuccess(Object response) { reply[0] = response; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
            @Override public void onFinish() { }
        }).setResponseClass(BusinessListResponse.class).hideDialog().executeForm();
        waitFor(() -> reply[0] != null);
        // Only the first business of the reply is taken.
        return ((BusinessListResponse) reply[0]).getData().getBusinesses().get(0);
    }

    /** Opens PhoneAuth from the profile screen, sends the OTP for the number and enters the code. */
    private PhoneAuthActivity signIn(BuyerInfoActivity profile, String digits, String code) {
        PhoneAuthActivity auth = start(PhoneAuthActivity.class, profile);
        sendOtp(auth, digits);
        // The default code is the server's OTP for NEW_NUMBER, which is right only when the digits
        // form that number.
        verify(auth, code != null ? code : server.otp(NEW_NUMBER));
        return auth;
    }

    /** Types the digits (first country of the spinner) and asks the server for a code. */
    private static void sendOtp(PhoneAuthActivity auth, String digits) {
        // The spinner's adapter exists only after the countries load, so typing waits for it.
        waitFor(() -> countries(auth) != null);
        type(auth, R.id.field_phone_number, digits);
        auth.findViewById(R.id.button_start_verification).performClick();
        // The verification panel appears once the server has accepted the number.
        waitFor(() -> auth.findViewById(R.id.ll_verification).getVisibility() == View.VISIBLE);
    }

    private static void verify(PhoneAuthActivity auth, String code) {
        type(auth, R.id.field_verification_code, code);
        auth.findViewById(R.id.button_verify_phone).performClick();
    }

    private static android.widget.SpinnerAdapter countries(PhoneAuthActivity auth) {
        // Returns null until the countries have loaded.
        return ((Spinner) auth.findViewById(R.id.spinnerCountry)).getAdapter();
    }

    private <T extends Activity> T start(Class<T> type, Activity from) {
        // Idling first lets launches still queued on the looper be recorded.
        idle();
        // Peeking leaves the for-result record in place for returnResult to take later. A plain
        // launch is looked for only when no for-result launch exists.
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = next != null ? next.intent : shadowOf(from).peekNextStartedActivity();
        // Fails the test when a different screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private void returnResult(Activity to, Activity finished) {
        // Takes the oldest for-result launch of `to` and passes the finished screen's result code
        // and intent back as they stand.
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private void tapMap(AddressInfoActivity address, double lat, double lng, String line) throws Exception {
        // The screen's Geocoder sits in the private geocoder field, read by reflection.
        Field geocoder = AddressInfoActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address found = new Address(Locale.ENGLISH);
        found.setAddressLine(0, line);
        // Every reverse geocode on this shadow Geocoder now returns this one address, whatever the
        // point.
        shadowOf((Geocoder) geocoder.get(address)).setFromLocation(Collections.singletonList(found));
        idle();
        ((MapView) address.findViewById(R.id.map_view)).getMapAsync(map -> map.performMapClick(new LatLng(lat, lng)));
        // The click runs in the map callback, which is delivered while idling, and the reverse
        // geocode then fills the form.
        idle();
    }

    /** Taps the map, names the reverse-geocoded place and submits it on the selected tab. */
    private void saveAddress(AddressInfoActivity address, String type) throws Exception {
        // The coordinates are fixed, and the type goes into the street line, so "Office" saves
        // "Office Street, Chennai".
        tapMap(address, 13.06, 80.25, type + " Street, Chennai");
        type(address, R.id.edit_type, type);
        address.findViewById(R.id.btnSubmitAddress).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        // Runs every task queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        TestSupport.await(condition);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
