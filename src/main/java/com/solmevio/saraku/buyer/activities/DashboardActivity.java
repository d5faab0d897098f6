/*
 * Home screen of the buyer app: it hosts a HomeFragment inside a navigation drawer, opens other
 * screens from the drawer and toolbar items, and turns QR codes, notification extras and intent
 * extras into business searches. onCreate reads the stored user from UserSession; if there is
 * none, the buyer is sent to BuyerInfoActivity first, and setup finishes only when that screen
 * returns RESULT_OK under request code 202. fetchBusinessDetails is the shared search path: it
 * posts a ProductSearchRequest and opens ItemListActivity for one result or BusinessListActivity
 * for several. The fields user, session and dashboardFragment are shared by the header, the result
 * handler and the menus.
 */
package com.solmevio.saraku.buyer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrderDetailActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrdersActivity;
import com.solmevio.saraku.buyer.activities.profile.BuyerInfoActivity;
import com.solmevio.saraku.buyer.activities.subscriptions.SubscriptionsActivity;
import com.solmevio.saraku.buyer.dialogs.PromoCodeListActivity;
import com.solmevio.saraku.buyer.view.MyDrawerLayout;

import api.AesCipher;
import api.ApiCallback;
import api.ApiRequest;

import app.business.HomeFragment;
import app.model.BusinessListResponse;
import app.model.ProductSearchRequest;
import app.model2.AddressInfo;
import app.model2.Customer;
import session.UserSession;
import app.util.AnalyticsScreen;
import app.util.AppUtils;
import app.util.CustomTypefaceSpan;
import app.util.NotificationChannelType;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private TextView businessTitle;
    private ImageView businessThumbnail, userProfileImage;

    private MyDrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    /**
     * Signed-in buyer read from the session; null until the profile screen has saved one, and read
     * again after request 202 returns OK.
     */
    private Customer user;

    private MenuItem qrMenuItem;

    /**
     * Created once by showDashboardFragment and reused by its later calls.
     */
    private HomeFragment dashboardFragment;

    private UserSession session;

    /**
     * Walks the drawer menu one level deep: for each top-level item, its submenu items get the
     * font first and then the item itself; deeper submenus are not visited.
     */
    private void applyFontToMenu() {
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            // for aapplying a font to subMenu ...
            Menu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFont(subMenuItem);
                }
            }
            applyFont(mi);
        }
    }

    private void applyFont(MenuItem menuItem) {
        // The typeface is loaded from assets on each call, so once per menu item.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu_Light.ttf");
        SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
        // The span runs from 0 to the title's length, so every character of the title uses the
        // light font.
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    /**
     * Registers a high-importance channel whose id, visible name and description are all
     * channelId, with a sound taken from a raw resource. Channels exist only from Android 8.0 (API
     * 26), so below that only the URI is built.
     */
    private void createNotificationChannel(String channelId, int rawResourceId) {

        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + rawResourceId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLightColor(Color.MAGENTA);
            mChannel.enableLights(true);
            mChannel.setDescription(channelId);


            // The sound is tagged as an alarm-use sonification; once a channel exists Android
            // keeps its sound, so a change here reaches only devices where the channel has not
            // been created yet.
            mChannel.setSound(soundUri,
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build());

            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Reads the notification_type extra as an AnalyticsScreen constant name. Order-related types
     * open the order detail for the extra order id, business-related types run a business search,
     * and all other types do nothing.
     */
    private void handleNotificationType() {
        final AnalyticsScreen analyticsScreen = AnalyticsScreen.valueOf(getIntent().getStringExtra("notification_type"));
        switch (analyticsScreen) {
            case RATING_REVIEW:
            case ONLINE_ORDER_DETAIL:
                // The static currentOrder is cleared so that no order from an earlier visit is
                // still set when the detail screen starts.
                OnlineOrderDetailActivity.currentOrder = null;
                Intent intent = new Intent(this, OnlineOrderDetailActivity.class);
                intent.putExtra("order_id", Long.valueOf(getOrderId()));
                startActivity(intent);
                break;
            case BUSINESS_STOCKS_DETAIL:
            case BUSINESS_LIST:
                fetchBusinessDetails(getBusinessId(), getCategoriesArray());
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the toolbar, drawer and header; user and session must already be assigned, because
     * the method ends with refreshHeader.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.layout_parent);
        toolbar = findViewById(R.id.ll_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        // The up indicator is drawn as a transparent colour, so no arrow shows, but the button
        // still reports android.R.id.home, which onOptionsItemSelected uses to open the drawer.
        getSupportActionBar().setHomeAsUpIndicator(android.R.color.transparent);
        drawerLayout.setStatusBarBackgroundColor(Color.BLACK);

        navigationView = findViewById(R.id.navigation_view);
        applyFontToMenu();
        navigationView.setNavigationItemSelectedListener(this);

        // The overrides only call super; syncState below keeps the action bar in step with the
        // drawer's state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // All three header views come from the navigation view's first header view, at index 0.
        businessThumbnail = navigationView.getHeaderView(0).findViewById(R.id.imgv_business_thumbnail);
        userProfileImage = navigationView.getHeaderView(0).findViewById(R.id.imgv_user_profile);
        businessTitle = navigationView.getHeaderView(0).findViewById(R.id.tv_business_title);
        refreshHeader();

        AppUtils.applyFonts(this, navigationView.getHeaderView(0), false);
    }

    /**
     * Opens the app's store page through the market: scheme; if no app handles that scheme, the
     * ActivityNotFoundException leads to the web page for the same package id.
     */
    public static void rateApp(Activity activity) {
        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * The first call creates the HomeFragment and commits it into frame_dashboard; later calls
     * keep that fragment and only ask it to refresh its address tabs.
     */
    private void showDashboardFragment() {
        if(dashboardFragment == null) {
            dashboardFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_dashboard, dashboardFragment).commit();
        } else {
            dashboardFragment.refreshAddressTabs();
        }
    }

    /**
     * Searches for businesses by id, category ids or both, then opens a screen for the result. It
     * returns at once only when both are null; an empty array counts as given, which is how the QR
     * paths pass a business id alone.
     */
    protected void fetchBusinessDetails(String businessId, int[] categoriesId) {
        if (businessId == null && categoriesId == null) return;

        ProductSearchRequest productSearchRequest
                = new ProductSearchRequest();

        // Latitude and longitude are sent only when the session holds an address; the same
        // AddressInfo is passed on to the next screen.
        final AddressInfo addressInfo = session.getAddressInfo();

        if(addressInfo != null) {
            productSearchRequest.setLatitude(addressInfo.latitude);
            productSearchRequest.setLongitude(addressInfo.longitude);
        }
        if (categoriesId!= null) productSearchRequest.setCategoriesIds(categoriesId);
        // Every search sends the device time zone id, the current time and the door-delivery
        // choice from the session.
        productSearchRequest.setTimezone(TimeZone.getDefault().getID());
        productSearchRequest.setBuyerTime(new Date());
        productSearchRequest.setDoorDelivery(session.isDoorDelivery());
        // A non-empty pronouncement_id extra is parsed as a long and added; an empty or absent one
        // is left out.
        if (getIntent().getStringExtra("pronouncement_id") != null && !getIntent().getStringExtra("pronouncement_id").isEmpty())
            productSearchRequest.setPronouncementId(Long.valueOf(getIntent().getStringExtra("pronouncement_id")));
        // The business id travels as the search's query text.
        if (businessId != null) productSearchRequest.setQueryText(businessId);
        ApiRequest apiRequest = null;
        try {
            // Gson turns the request into a JSON string, which becomes a JSONObject, and that step
            // is where the caught JSONException can come from; the callback casts its result to
            // BusinessListResponse, the class set with setResponseClass.
            apiRequest = new ApiRequest(this, "https://app-apigateway.example/buyer/getBusinessDetails", new JSONObject(AppUtils.createGson().toJson(productSearchRequest)),

                    new ApiCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            BusinessListResponse response = (BusinessListResponse) o;
                            Intent intent = null;
                            // Only a 200 status with a non-null business list leads to navigation;
                            // every other status goes to the else branch.
                            if (response.status == 200 && response.getData() != null && response.getData().getBusinesses() != null) {

                                // Exactly one business opens its item list directly, with the
                                // business, its id, the address and the distance as extras.
                                if (response.getData().getBusinesses().size() == 1) {
                                    BusinessListResponse.BusinessListData.BusinessSummary businessSummary = response.getData().getBusinesses().get(0);
                                    intent = new Intent(DashboardActivity.this, ItemListActivity.class);
                                    intent.putExtra("business_id", businessSummary.getBusiness().getId());
                                    intent.putExtra("business",businessSummary.getBusiness());
                                    intent.putExtra("address_info", addressInfo);
                                    if (getIntent().getStringExtra("pronouncement_id") != null && !getIntent().getStringExtra("pronouncement_id").isEmpty())
                                    intent.putExtra("pronouncement_id",Long.valueOf(getIntent().getStringExtra("pronouncement_id")));
                                    intent.putExtra("distanceBetweenKM", businessSummary.getDistanceBetween());
                                } else if (response.getData().getBusinesses().size() > 1){
                                    intent = new Intent(DashboardActivity.this, BusinessListActivity.class);
                                    intent.putExtra("business_list", response.getData().getBusinesses());
                                    intent.putExtra("address_info", addressInfo);
                                    if (getIntent().getStringExtra("pronouncement_id") != null && !getIntent().getStringExtra("pronouncement_id").isEmpty())
                                    intent.putExtra("pronouncement_id",Long.valueOf(getIntent().getStringExtra("pronouncement_id")));
                                } else return;
                                startActivity(intent);

                            } else {
                                // Only a 404 shows a message: with a non-empty category array it
                                // says a shop is not available, otherwise that the requested shop
                                // is not. For example, the QR paths pass new int[] {} of length 0,
                                // so they get requested_shop_not_available.
                                if(response.status == 404) {
                                    Toast.makeText(DashboardActivity.this,
                                            categoriesId != null && categoriesId.length> 0 ? R.string.shop_not_available : R.string.requested_shop_not_available,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Network errors are logged and shown to the user as the error's text.
                            VolleyLog.e("Error: ", error.getMessage());
                            showToast(error.toString());
                        }

                    }).setResponseClass(BusinessListResponse.class);
            apiRequest.hideDialog();
            apiRequest.executeForm();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Settings is started for result 303 so that onActivityResult can react to a restart request;
     * the other entries are plain starts, and Rate logs an analytics event first. Every item,
     * known or not, closes the drawer and returns true.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.nav_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent,303);
                break;

            case R.id.nav_promo_codes:
                intent = new Intent(this, PromoCodeListActivity.class);
                intent.putExtra("DashboardScreen", true);
                startActivity(intent);
                break;

            case R.id.nav_summary:
                intent = new Intent(this, OnlineOrdersActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_subscriptions:
                intent = new Intent(this, SubscriptionsActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_notification:
                intent = new Intent(this, NotificationSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_send:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_share:
                intent = new Intent(this, ShareReferralActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_rate_app:
                SarakuApplication.logItemSelected("Rate Buyer App", "Dashboard Screen");
                rateApp(this);
                break;

            default:

                break;
        }

        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    /**
     * Shows the user's name and picture in the drawer header; returns without changes while no
     * user is loaded.
     */
    public void refreshHeader() {
        if(user == null) return;

        businessTitle.setText(user.getName());
        if (user.getPictureUrl() != null) {
            // With a picture URL, the placeholder view is hidden and the image is fetched through
            // the application's Volley ImageLoader into businessThumbnail, with 0 as both the
            // default and error image ids.
            userProfileImage.setVisibility(View.INVISIBLE);
            SarakuApplication sarakuApplication = SarakuApplication.getInstance();
            if (sarakuApplication != null) {
                ImageLoader imageLoader = sarakuApplication.getImageLoader();
                if (imageLoader != null) {
                    imageLoader.get("https://app-apigateway.example/fileManager/downloadFile/" + user.getPictureUrl(),
                            ImageLoader.getImageListener(businessThumbnail, 0, 0));
                }
            }
        } else {
            // Without a picture URL, the placeholder shows and the thumbnail is cleared.
            userProfileImage.setVisibility(View.VISIBLE);
            businessThumbnail.setImageBitmap(null);
        }

        // A profile image file saved on the device, if present, replaces the thumbnail, and the
        // session's center-crop setting picks the scale type.
        if(new File(session.getProfileImagePath()).exists()) {
            businessThumbnail.setImageBitmap(BitmapFactory.decodeFile(session.getProfileImagePath()));
            businessThumbnail.setScaleType(session.isCenterCrop() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes other than the scanner's, so the QR
        // block below runs only for scan results.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            String url = result.getContents();

            // The scanned text must carry a qr_data query parameter. Its value is URL-decoded,
            // decrypted with AesCipher and parsed as JSON, and its business_id starts a search
            // with an empty category array; any failure is only printed.
            if(url != null && url.contains("qr_data=")) {
                Uri uri = Uri.parse(url);
                final String qrData
                        = Uri.decode(uri.getQueryParameter("qr_data"));

                if(qrData != null) {

                    try {
                        final String jsonStr =
                                AesCipher.decryptWithSecondKey(qrData);
                        final JSONObject jsonObject = new JSONObject(jsonStr);
                        fetchBusinessDetails(jsonObject.getString("business_id"), new int[] {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        // Request 202 is the profile screen: on OK the user is reloaded and the header and
        // dashboard refreshed, while any other result clears the stored address and finishes this
        // activity.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 202) {
                user = session.getUser();
                refreshHeader();
                showDashboardFragment();
            } else if(requestCode == 303){
                if(data != null && data.getBooleanExtra("required_restart",false)){
                    finish();
                } else {
                    if (session.shouldShowTutorial("key_home_screen"))
                        dashboardFragment.showTutorial();
                }
            }
        } else if(requestCode == 202) {
            session.setAddressInfo(null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
                super.onBackPressed();
        }
    }

    /**
     * The header opens the profile screen for result 202 and returns; each social link logs an
     * analytics event and then goes to the shared launch below; any other view returns without
     * doing anything.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_headerview:
                intent = new Intent(this, BuyerInfoActivity.class);
                startActivityForResult(intent, 202);
                return;

            case R.id.menu_facebook:
                SarakuApplication.logItemSelected("Facebook_url_link", "HomeScreen");

                intent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://www.facebook.com/exampleshop"));
                break;
            case R.id.menu_instagram:
                SarakuApplication.logItemSelected("Instagram_url_link", "HomeScreen");

                intent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://www.instagram.com/exampleshop/"));
                break;
            // This link is started here and the method returns, so it does not pass through the
            // shared launch below.
            case R.id.menu_whatsapp:
                SarakuApplication.logItemSelected("Whatsapp_url_link", "HomeScreen");
                Uri uri = Uri.parse("https://whatsapp.com/channel/EXAMPLECHANNEL/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            case R.id.menu_youtube:
                SarakuApplication.logItemSelected("Youtube_url_link", "HomeScreen");

                intent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://www.youtube.com/watch?v=EXAMPLEVIDEO"));
                break;
            default:
                return;
        }

        // If no installed app can open the link, the exception is dropped and the tap has no
        // effect.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app can open the link; ignored
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.app_name);
        setContentView(R.layout.activity_dashboard);

        AppUtils.getInstance(this);
        // session and user must be set before initViews, because refreshHeader at its end reads
        // both.
        session = new UserSession(this);
        user = session.getUser();
        initViews();
        AppUtils.applyFontsToActivity(this);

        // With no stored user, the profile screen opens first and the rest of setup is skipped:
        // fragment, notification handling, channels, update check and qr_data. A later RESULT_OK
        // under 202 shows the dashboard.
        if(user == null) {
            startActivityForResult(new Intent(this, BuyerInfoActivity.class), 202);
            return;
        }
        // Resets ItemListActivity's shared lastBusinessId to -1 whenever the dashboard is set up
        // for a signed-in user.
        ItemListActivity.lastBusinessId = -1;
        showDashboardFragment();

        if (hasNotificationType()) handleNotificationType();
        // Creates one channel per NotificationChannelType constant, using the constant's name as
        // the channel id, all with the same notification sound.
        NotificationChannelType[] notificationChannelsType = NotificationChannelType.values();
        String[] arrCategories = new String[notificationChannelsType.length];
        for (int i = 0; i < arrCategories.length; i++) {
            arrCategories[i] = notificationChannelsType[i].name();
        }
        int soundId = R.raw.notification;
        for (int i = 0; i < arrCategories.length; i++) {
            createNotificationChannel(arrCategories[i], soundId);
        }

        AppUtils.checkForAppUpdate(this);
        // A qr_data extra is read as plain JSON, not decrypted like scanned codes, and its
        // business_id starts a search with an empty category array.
        String qr_data = getIntent().getStringExtra("qr_data");
        if(qr_data != null) {
            try {
                JSONObject jsonObject = new JSONObject(qr_data);
                fetchBusinessDetails(jsonObject.getString("business_id"), new int[] {
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Keeps a reference to the QR item and makes it visible.
        qrMenuItem = menu.findItem(R.id.menu_btn_qr);
        qrMenuItem.setVisible(true);
        return true;
    }
    /**
     * The transparent home button opens the drawer, and the filter item toggles the fragment's
     * header when the fragment exists. The QR item starts a ZXing scan with an empty prompt and a
     * locked orientation, and its result returns in onActivityResult; every item, known or not, is
     * reported as handled.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home: {
                drawerLayout.openDrawer(Gravity.LEFT);

                return true;
            }
            case R.id.menu_btn_filter: {
                if (dashboardFragment != null) {
                    dashboardFragment.toggleHeader();
                }
                return true;
            }
            case R.id.menu_btn_qr: {
                IntentIntegrator qrScan = new IntentIntegrator(this);
                qrScan.addExtra("PROMPT_MESSAGE", "");
                qrScan.addExtra("SCAN_ORIENTATION_LOCKED", true);
                qrScan.initiateScan();
                return true;
            }
        }
        return true;
    }
}
