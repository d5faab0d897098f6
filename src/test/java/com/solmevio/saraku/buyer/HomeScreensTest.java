/*
 * Exercises the buyer's home screens under Robolectric against BackendServer's seeded shops: the
 * dashboard's shop, announcement and subscription pages, search, category and delivery filters,
 * pull to refresh, drawer and toolbar navigation, notifications, a scanned shop code, version
 * prompts and the referral screen. Each test signs in first, builds the activity it needs and
 * polls with TestSupport.waitFor until asynchronous loads reach the views. Screens started by
 * another are built from the recorded intent, and their results are handed back with
 * receiveResult. The tall 2000dp screen lets lists lay out many rows at once.
 */
package com.solmevio.saraku.buyer;

import static com.solmevio.saraku.buyer.TestSupport.titles;
import static com.solmevio.saraku.buyer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.solmevio.saraku.buyer.activities.BusinessListActivity;
import com.solmevio.saraku.buyer.activities.DashboardActivity;
import com.solmevio.saraku.buyer.activities.FeedbackActivity;
import com.solmevio.saraku.buyer.activities.ItemListActivity;
import com.solmevio.saraku.buyer.activities.NotificationSettingsActivity;
import com.solmevio.saraku.buyer.activities.SettingsActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrdersActivity;
import com.solmevio.saraku.buyer.activities.profile.AddressInfoActivity;
import com.solmevio.saraku.buyer.activities.ShareReferralActivity;
import com.solmevio.saraku.buyer.activities.subscriptions.SubscribeBusinessActivity;
import com.solmevio.saraku.buyer.activities.subscriptions.SubscriptionsActivity;
import com.solmevio.saraku.buyer.dialogs.PromoCodeListActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import adapter.DelegatingAdapter;
import adapter.FragmentTabAdapter;
import app.business.HomeFragment;
import app.model2.CategoryList;
import backend.BackendServer;
import session.UserSession;

/** The dashboard, its shop lists, announcements, subscriptions and the shop QR code, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class HomeScreensTest {

    /**
     * Set by signIn. Tests read and change the stored address, tutorial flags, categories and
     * delivery mode through it.
     */
    private UserSession session;

    /** Signed in as the seeded buyer, the home tutorial already seen. */
    @Before
    public void signIn() {
        // TestSupport.signIn returns the signed-in buyer's session. Marking the home tutorial as
        // shown keeps its overlay off the dashboard unless a test resets tutorials.
        session = TestSupport.signIn();
        session.markTutorialShown("key_home_screen");
        // the video announcement's length is read from the served file; Robolectric has no decoder, so its metadata is given here
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("https://api.shop.example/fileManager/downloadFile/ann_104.mp4",
                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
    }

    /** The location stand-in keeps the device position for the whole run: forgotten after each test. */
    @After
    public void forgetDevicePosition() throws ReflectiveOperationException {
        // The device position is held in a private static, so it outlives a single test.
        // Reflection clears it to null after each test so the next one starts without a position.
        Field position = LocationServices.class.getDeclaredField("position");
        position.setAccessible(true);
        position.set(null, null);
    }

    @Test
    public void homeListsTheShopsNearTheAddressNearestFirst() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // currentList looks up the list of the page HomeFragment shows now. It must be fetched
        // again after switching tabs.
        RecyclerView shops = currentList(dashboard);
        waitFor(() -> titles(shops).size() >= 3);

        // The first three titles are in distance order from the saved address, and that saved
        // address is of type Home.
        assertEquals(List.of("Fresh Basket", "Daily Dairy", "Sunrise Bakery"), titles(shops).subList(0, 3));
        assertEquals("Home", session.getAddressInfo().type);
        // The third row is the bakery, and clicking it must open that shop's items with
        // business_id 3.
        shops.getChildAt(2).performClick();
        Intent shop = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3L, shop.getLongExtra("business_id", 0));
        NavigationView drawerMenu = dashboard.findViewById(R.id.navigation_view);
        // The drawer header shows the signed-in buyer's name from the session.
        assertEquals("Asha Raman", ((TextView) drawerMenu.getHeaderView(0).findViewById(R.id.tv_business_title)).getText().toString());

        // the drawer opens from the toolbar and Back closes it before leaving the screen
        shadowOf(dashboard).clickMenuItem(android.R.id.home);
        // Gravity 3 is Gravity.LEFT, the drawer's side. drawFrame always returns true, so each
        // poll also draws one frame, which moves the slide on.
        DrawerLayout drawer = dashboard.findViewById(R.id.layout_parent);
        waitFor(() -> drawFrame(dashboard) && drawer.isDrawerOpen(3));
        // While the drawer is open, Back must only close it, so the activity is not finishing
        // afterwards.
        dashboard.onBackPressed();
        waitFor(() -> drawFrame(dashboard) && !drawer.isDrawerVisible(3));
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void searchAndCategoryFilterNarrowTheList() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView shops = currentList(dashboard);
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 12); // both pages of the 12 shops within reach

        // IME_ACTION_SEARCH on the field runs the search as the keyboard's search key does. The
        // list must then hold only the matching pharmacy.
        EditText search = dashboard.findViewById(R.id.edit_search);
        search.setText("pharmacy");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(shops).equals(List.of("Care Pharmacy")));

        // The search text is cleared first so that the earlier query does not also narrow the
        // category result.
        search.setText("");
        CategoryList.CategoryItem bakery = new CategoryList.CategoryItem();
        bakery.categoryId = 21;
        bakery.name = "Bakery";
        ArrayList<CategoryList.CategoryItem> chosen = new ArrayList<>();
        chosen.add(bakery);
        // The categories screen is started but never built. Its choice is written to the session
        // directly, then its OK result is delivered, and the dashboard reloads with the bakery
        // category and shows its name.
        dashboard.findViewById(R.id.tv_categories).performClick();
        Intent categories = shadowOf(dashboard).getNextStartedActivity();
        session.saveCategories(chosen, "Bakery");
        shadowOf(dashboard).receiveResult(categories, Activity.RESULT_OK, new Intent());
        waitFor(() -> titles(shops).equals(List.of("Sunrise Bakery")));
        assertEquals("Bakery", ((TextView) dashboard.findViewById(R.id.tv_categories)).getText().toString());
    }

    @Test
    public void announcementsShowTheImageAndPlayTheVideo() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> titles(currentList(dashboard)).size() >= 3);
        ((com.google.android.material.tabs.TabLayout) dashboard.findViewById(R.id.tab_layout_type)).getTabAt(0).select();
        // Tab 0 is the announcements page. The list is looked up after selecting it because each
        // page has its own RecyclerView.
        RecyclerView rows = currentList(dashboard);
        waitFor(() -> titles(rows).size() >= 1 && titles(rows).get(0).equals("Fresh Basket"));

        ImageView image = rows.getChildAt(0).findViewById(R.id.imgv_announcement);
        // The wait ends only when the served image, 320 pixels wide, has replaced any placeholder
        // drawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);

        // Scrolling brings the third shop's row into the layout. Its child index is then found by
        // title, since a row's child index need not equal its adapter position.
        rows.scrollToPosition(2);
        waitFor(() -> titles(rows).contains("Sunrise Bakery"));
        View bakery = rows.getChildAt(titles(rows).indexOf("Sunrise Bakery"));
        VideoView video = bakery.findViewById(R.id.video_view_announcement);
        // The play button must show the video view and start it with the announcement's file URL.
        // signIn supplied that file's duration metadata beforehand.
        bakery.findViewById(R.id.imgv_play_pause_button).performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        ShadowVideoView player = shadowOf(video);
        assertEquals("https://api.shop.example/fileManager/downloadFile/ann_104.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void subscribingPutsAShopInSubscriptionsAndUnsubscribingTakesItOut() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_subscriptions, 0);
        // The drawer's subscriptions item starts SubscriptionsActivity. It is built from that
        // intent, and its controller is kept for the pause and resume below.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<SubscriptionsActivity> screen =
                Robolectric.buildActivity(SubscriptionsActivity.class, open).setup();
        SubscriptionsActivity subscriptions = screen.get();
        // The seeded buyer starts with two subscribed shops, and the bakery is not one of them.
        waitFor(() -> titles(currentListOf(subscriptions)).size() == 2);
        assertFalse(titles(currentListOf(subscriptions)).contains("Sunrise Bakery"));

        // The add button starts the subscribe search screen, which is built from the intent it
        // started.
        subscriptions.findViewById(R.id.fab_add_new_business).performClick();
        SubscribeBusinessActivity search = Robolectric.buildActivity(SubscribeBusinessActivity.class,
                shadowOf(subscriptions).getNextStartedActivity()).setup().get();
        RecyclerView found = currentList(search);
        waitFor(() -> titles(found).contains("Sunrise Bakery"));
        TextView subscribe = found.getChildAt(titles(found).indexOf("Sunrise Bakery")).findViewById(R.id.btn_action_subscribe);
        assertEquals("Subscribe", subscribe.getText().toString());
        // Subscribing succeeds when the button text flips to Unsubscribe. The row is looked up by
        // title on every poll because the list may rebind its rows.
        subscribe.performClick();
        waitFor(() -> ((TextView) found.getChildAt(titles(found).indexOf("Sunrise Bakery")).findViewById(R.id.btn_action_subscribe))
                .getText().toString().equals("Unsubscribe"));

        // After the search screen closes, pausing and resuming the subscriptions screen makes it
        // load again, so the new subscription is listed.
        search.finish();
        screen.pause().resume();
        RecyclerView mine = currentListOf(subscriptions);
        waitFor(() -> titles(mine).contains("Sunrise Bakery"));
        // Unsubscribing from that row brings the list back to the two seeded shops.
        mine.getChildAt(titles(mine).indexOf("Sunrise Bakery")).findViewById(R.id.btn_action_subscribe).performClick();
        waitFor(() -> titles(mine).size() == 2 && !titles(mine).contains("Sunrise Bakery"));
    }

    @Test
    public void aScannedShopCodeOpensThatShop() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // the barcode scanner app is installed; its answer comes back to onActivityResult
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity with a SCAN filter in the default category is registered so the QR menu item
        // finds a scanner and starts the SCAN intent.
        shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        shadowOf(dashboard).clickMenuItem(R.id.menu_btn_qr);
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());

        // The code is a link whose qr_data parameter holds the shop id as JSON. The JSON is
        // AES-encrypted, Base64-encoded and URL-encoded, so the dashboard must undo all three to
        // reach shop 3.
        String code = "https://saraku.example/shop?qr_data=" + Uri.encode(encryptWithSecondKey("{\"business_id\":\"3\"}"));
        // The scanner's answer comes back as the SCAN_RESULT extra of an OK result, as the scanner
        // app returns it.
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        Intent[] opened = new Intent[1];
        // The started intent is stored into the one-slot array inside the condition, because a
        // lambda cannot assign a local variable.
        waitFor(() -> (opened[0] = shadowOf(dashboard).getNextStartedActivity()) != null);

        assertEquals(ItemListActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(3L, opened[0].getLongExtra("business_id", 0));
    }

    @Test
    public void reportingAndSpammingAnnouncementsTakeThemOffTheList() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> titles(currentList(dashboard)).size() >= 3);
        ((com.google.android.material.tabs.TabLayout) dashboard.findViewById(R.id.tab_layout_type)).getTabAt(0).select();
        RecyclerView rows = currentList(dashboard);
        waitFor(() -> titles(rows).size() >= 1 && titles(rows).get(0).equals("Fresh Basket"));
        // Every shop row holds its own inner list of that shop's announcements, and the first shop
        // has two.
        RecyclerView freshBasket = rows.getChildAt(0).findViewById(R.id.listview_announcement);
        assertEquals(2, freshBasket.getAdapter().getItemCount());

        // report the text announcement's content through the report dialog
        freshBasket.getChildAt(0).findViewById(R.id.imgv_more_options).performClick();
        // Choosing Report in the popup opens a dialog. Its message and add button send the report,
        // after which the shop's inner list must shrink to one.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_report_content, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edt_reportMessage)).setText("Misleading offer");
        report.findViewById(R.id.btn_add).performClick();
        // The inner list is looked up again on every poll because the outer row may be rebound
        // with a new adapter.
        waitFor(() -> ((RecyclerView) rows.getChildAt(0).findViewById(R.id.listview_announcement)).getAdapter().getItemCount() == 1);

        // mark the image announcement as spam
        RecyclerView left = rows.getChildAt(0).findViewById(R.id.listview_announcement);
        // Waits until the one remaining announcement is laid out as a child before its menu button
        // is clicked.
        waitFor(() -> left.getChildCount() == 1);
        left.getChildAt(0).findViewById(R.id.imgv_more_options).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_spam, 0);
        // Idling lets the spam confirmation dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the shop has no announcements left, its inner list must be hidden rather than shown
        // empty.
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.listview_announcement).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aShopListNotificationOpensTheListOfThoseShops() {
        // A BUSINESS_LIST notification carries category ids as a JSON array in a string. Category
        // 21 must take the dashboard straight to shop 3's items.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("notification_clicked", true).putExtra("notification_type", "BUSINESS_LIST").putExtra("categories_array", "[21]");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, notification).setup().get();
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals(ItemListActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(3L, opened[0].getLongExtra("business_id", 0));

        // The same intent, now with category 14, goes to a new dashboard. That category covers
        // several shops, so the list screen must open instead.
        notification.putExtra("categories_array", "[14]");
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, notification).setup().get();
        waitFor(() -> (opened[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(BusinessListActivity.class.getName(), opened[0].getComponent().getClassName());
        // The list screen is built from the intent the dashboard started, so it receives the
        // categories it carries.
        BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class, opened[0]).setup().get();
        RecyclerView shops = list.findViewById(R.id.listView);
        waitFor(() -> titles(shops).size() >= 2);
        assertTrue(titles(shops).containsAll(List.of("Mega Mart", "Corner Store 1")));
    }

    @Test
    public void shareScreenShowsAndCopiesTheReferralCode() {
        ShareReferralActivity share = Robolectric.buildActivity(ShareReferralActivity.class).setup().get();
        TextView code = share.findViewById(R.id.tv_share_code);
        // The screen shows the seeded buyer's referral code, and a tap must place exactly that
        // text on the clipboard.
        assertEquals("AR1001", code.getText().toString());
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AR1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theFirstVisitShowsTheHomeTutorialUntilSkipped() {
        // After the reset the dashboard starts its first tutorial step. One second of fake time
        // lets the step appear before it is checked.
        session.resetTutorials();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = dashboard.getWindow().getDecorView();
        assertTrue(withText(decor, dashboard.getString(R.string.tutorial_self_pickup_or_door_delivery)).isShown());
        // Skip must record the home tutorial as seen and leave no later step, such as the category
        // filter hint, anywhere in the window.
        withText(decor, dashboard.getString(R.string.skip)).performClick();
        assertFalse(session.shouldShowTutorial("key_home_screen"));
        assertEquals(null, withText(decor, dashboard.getString(R.string.tutorial_filter_by_categories)));
    }

    @Test
    public void aNewerAppVersionOffersAnUpdateAndAMandatoryOneClosesTheApp() {
        // Version 2, whose last mandatory version 0 lies below the installed version 1, must give
        // a cancellable offer showing its release note.
        BackendServer.start().publishVersion(2, "Faster checkout", 0, -1);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster checkout", shadowOf(offer).getMessage().toString());
        assertTrue(shadowOf(offer).isCancelable());
        // Accepting opens the market page for this package, and the dashboard stays open because
        // the update was optional.
        offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + dashboard.getPackageName(), shadowOf(dashboard).getNextStartedActivity().getDataString());
        assertFalse(dashboard.isFinishing());

        // the installed version 1 is at or below version 3's last mandatory version: no way around the update
        BackendServer.start().publishVersion(3, "Security fix", 1, -1);
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The latest-dialog record still holds the first offer, so the wait ends only when a
        // different dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        android.app.AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        // The forced prompt cannot be cancelled and hides its neutral button. Accepting it
        // finishes the activity.
        assertEquals(View.GONE, forced.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).getVisibility());
        forced.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerItemsAndSocialLinksOpenTheirScreens() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        android.view.Menu menu = ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getMenu();
        // Each drawer item id is paired with the activity it must start. getNextStartedActivity
        // takes one intent per click, so clicks and checks stay in step.
        Object[][] screens = {{R.id.nav_settings, SettingsActivity.class}, {R.id.nav_promo_codes, PromoCodeListActivity.class},
                {R.id.nav_summary, OnlineOrdersActivity.class}, {R.id.nav_notification, NotificationSettingsActivity.class},
                {R.id.nav_send, FeedbackActivity.class}, {R.id.nav_share, ShareReferralActivity.class}};
        for (Object[] screen : screens) {
            menu.performIdentifierAction((Integer) screen[0], 0);
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        View header = ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getHeaderView(0);
        // Each button in the drawer header must start ACTION_VIEW with exactly its page's URL.
        Object[][] links = {{R.id.menu_facebook, "https://www.facebook.com/exampleshop"}, {R.id.menu_instagram, "https://www.instagram.com/exampleshop/"},
                {R.id.menu_whatsapp, "https://whatsapp.com/channel/EXAMPLECHANNEL/"}, {R.id.menu_youtube, "https://www.youtube.com/watch?v=EXAMPLEVIDEO"}};
        for (Object[] link : links) {
            header.findViewById((Integer) link[0]).performClick();
            Intent view = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }

    @Test
    public void doorDeliveryListsOnlyTheShopsThatDeliverHere() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView shops = currentList(dashboard);
        // All 12 shops are loaded first, including one that must drop out once door delivery is
        // chosen.
        waitFor(() -> titles(shops).size() >= 4 && shops.getAdapter().getItemCount() == 12);
        assertTrue(titles(shops).contains("Spice Route"));

        // Door delivery must leave only the 5 shops that deliver here, still nearest first, and
        // must be stored in the session.
        dashboard.findViewById(R.id.tv_door_delivery).performClick();
        waitFor(() -> shops.getAdapter().getItemCount() == 5);
        assertEquals(List.of("Fresh Basket", "Daily Dairy", "Sunrise Bakery", "Care Pharmacy", "Mega Mart"), titles(shops));
        assertTrue(session.isDoorDelivery());

        // Self pickup must bring the full list back and clear the stored door-delivery flag.
        dashboard.findViewById(R.id.tv_self_pickup).performClick();
        waitFor(() -> titles(shops).contains("Spice Route"));
        assertFalse(session.isDoorDelivery());
    }

    @Test
    public void pullToRefreshSearchesAgainAndAnEmptyResultTogglesTheHeader() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView shops = currentList(dashboard);
        waitFor(() -> titles(shops).size() >= 3 && shops.getAdapter().getItemCount() == 12);

        // typed but not searched: the pull reloads with it; nothing to pick up matches, so door delivery is tried too
        ((EditText) dashboard.findViewById(R.id.edit_search)).setText("no such shop");
        // The search text was typed but never submitted, yet the pull reloads with it. When pickup
        // finds nothing, door delivery is searched too.
        pullDown(currentPage(dashboard).findViewById(R.id.pullToRefresh));
        TextView empty = currentPage(dashboard).findViewById(R.id.tv_emptyview);
        // The empty view names door delivery and ends with the query, and the toast reports that
        // no pickup shops were found.
        waitFor(() -> empty.isShown() && empty.getText().toString().contains(dashboard.getString(R.string.door_delivery)));
        assertTrue(empty.getText().toString().endsWith("no such shop"));
        assertEquals(dashboard.getString(R.string.no_shops_available_for_selfpickup), ShadowToast.getTextOfLatestToast());

        // dragging the list folded the header away; the empty view brings it back and the toolbar's filter folds it again
        View header = dashboard.findViewById(R.id.ll_header);
        // Dragging the list folded the header away, which is why it is gone here.
        assertEquals(View.GONE, header.getVisibility());
        empty.performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
        shadowOf(dashboard).clickMenuItem(R.id.menu_btn_filter);
        waitFor(() -> header.getVisibility() == View.GONE);
    }

    @Test
    public void myLocationListsTheShopsAroundTheDevice() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView shops = currentList(dashboard);
        waitFor(() -> titles(shops).size() >= 3);
        // The my-location button must start the address screen in instant location mode.
        dashboard.findViewById(R.id.imgv_my_location).performClick();
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(request.getBooleanExtra("instant_location_mode", false));

        // the device stands 44 km north, by Far Away Mart
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting fine location and enabling GPS let the address screen ask for the device
        // position.
        shadowOf(dashboard.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AddressInfoActivity address = Robolectric.buildActivity(AddressInfoActivity.class, request).setup().get();
        // The screen's private Geocoder is reached by reflection so its shadow returns the given
        // address line for the reported position.
        Field geocoder = AddressInfoActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address here = new Address(Locale.ENGLISH);
        here.setAddressLine(0, "3 Lake Road, Ponneri");
        shadowOf((Geocoder) geocoder.get(address)).setFromLocation(List.of(here));
        // setPosition hands out the device position. The screen then fills in the geocoded address
        // line before the address is submitted.
        LocationServices.setPosition(BackendServer.SEED_LATITUDE + 0.4, BackendServer.SEED_LONGITUDE);
        waitFor(() -> ((TextView) address.findViewById(R.id.edit_address)).getText().toString().equals("3 Lake Road, Ponneri"));
        address.findViewById(R.id.btnSubmitAddress).performClick();

        // The address screen's result code and intent are handed to the dashboard by hand. The
        // list must then hold only the far shop, and the address type becomes My Location.
        shadowOf(dashboard).receiveResult(request, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        waitFor(() -> titles(shops).equals(List.of("Far Away Mart")));
        assertEquals("My Location", session.getAddressInfo().type);
    }

    @Test
    public void subscriptionSearchShowsOnlyTheShopsPage() {
        session.resetTutorials();
        // Built without an intent, the subscribe search must show only the shop page. It has its
        // own title, no pickup or delivery switch, and no tutorial even though tutorials were
        // reset.
        SubscribeBusinessActivity search = Robolectric.buildActivity(SubscribeBusinessActivity.class).setup().get();
        RecyclerView found = currentList(search);
        waitFor(() -> titles(found).size() >= 3);
        assertEquals(search.getString(R.string.subscribe_business), search.getTitle().toString());
        assertEquals(View.GONE, search.findViewById(R.id.fl_type).getVisibility());
        assertEquals(null, withText(search.getWindow().getDecorView(), search.getString(R.string.tutorial_self_pickup_or_door_delivery)));

        View header = search.findViewById(R.id.ll_header);
        // The toolbar's filter item must fold the header away on this screen too.
        shadowOf(search).clickMenuItem(R.id.menu_btn_filter);
        waitFor(() -> header.getVisibility() == View.GONE);
    }

    @Test
    public void aShopRatedZeroShowsNoStarsInARowThatShowedARatedShop() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView shops = currentList(dashboard);
        waitFor(() -> titles(shops).size() >= 3);
        // The first row's holder is kept and rebound to position 1, as RecyclerView does when it
        // recycles a row.
        RecyclerView.ViewHolder row = shops.getChildViewHolder(shops.getChildAt(0));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ll_rating).getVisibility());

        // a rating of 0, as the server may send for a shop, bound to the row that showed Fresh Basket
        Object daily = ((DelegatingAdapter<?>) shops.getAdapter()).getItem(1);
        setRating(daily, 0.0);
        shops.getAdapter().bindViewHolder(row, 1);
        assertEquals("Daily Dairy", ((TextView) row.itemView.findViewById(R.id.tv_business_title)).getText().toString());
        // A zero rating must hide the stars rather than leave them visible from the shop the row
        // showed before.
        assertTrue(row.itemView.findViewById(R.id.ll_rating).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aSubscribedShopRatedZeroShowsNoStarsInARowThatShowedARatedShop() throws Exception {
        SubscriptionsActivity subscriptions = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        RecyclerView mine = currentListOf(subscriptions);
        waitFor(() -> titles(mine).equals(List.of("Fresh Basket", "Daily Dairy")));
        RecyclerView.ViewHolder row = mine.getChildViewHolder(mine.getChildAt(0));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ll_rating).getVisibility());

        // The subscription model at index 1 gets the same zero rating before the first row is
        // rebound to it.
        setRating(subscriptions.getBusinessSubscriptions().get(1), 0.0);
        mine.getAdapter().bindViewHolder(row, 1);
        assertEquals("Daily Dairy", ((TextView) row.itemView.findViewById(R.id.tv_business_title)).getText().toString());
        assertTrue(row.itemView.findViewById(R.id.ll_rating).getVisibility() != View.VISIBLE);
    }

    /**
     * Writes the rating field declared on the object's own class. A class that declares no such
     * field throws NoSuchFieldException.
     */
    private static void setRating(Object shop, Double rating) throws ReflectiveOperationException {
        Field field = shop.getClass().getDeclaredField("rating");
        field.setAccessible(true);
        field.set(shop, rating);
    }

    // ---- helpers ----

    /**
     * A finger dragging the pull-to-refresh layout down from its top. The layout hands the pull on when its spinner's
     * animation ends (View.onAnimationEnd, called by the drawing pass); Robolectric runs view animations without one,
     * so that call is made here once the animation is over.
     */
    private static void pullDown(ViewGroup layout) throws ReflectiveOperationException {
        // All events share the down time t. The moves step 30 px from y 40 to 700, with event time
        // offset by y, so the drag spans 700 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 700; y += 30) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 700, 0));
        // The spinner is the layout's other child: index 1 when the list comes first, otherwise
        // index 0.
        View spinner = layout.getChildAt(layout.getChildAt(0) instanceof RecyclerView ? 1 : 0);
        // Once the spinner's animation is cleared, the hidden onAnimationEnd is invoked on it, as
        // the drawing pass would, so the layout hands the pull on.
        waitFor(() -> spinner.getAnimation() == null);
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    private static String encryptWithSecondKey(String json) throws Exception {
        // AES in ECB mode with PKCS5 padding, the scheme the dashboard must reverse to read the
        // shop id.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("SECOND_KEY_HERE_".getBytes(StandardCharsets.UTF_8), "AES"));
        // NO_WRAP keeps the Base64 text on one line, without breaks, before it is URL-encoded into
        // the link.
        return Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Draws the screen once, as the display would: the drawer's slide advances on each frame drawn. */
    private static boolean drawFrame(Activity activity) {
        // A 1x1 bitmap is enough because only the draw pass matters. Returning true lets the call
        // be chained inside waitFor conditions.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The page HomeFragment shows (shops, announcements or subscriptions). */
    private static View currentPage(FragmentActivity activity) {
        // The last HomeFragment among the activity's fragments is used. With none, home stays null
        // and the call below throws.
        HomeFragment home = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        return home.getCurrentFragment().getView();
    }

    /** The list of the page HomeFragment shows. */
    private static RecyclerView currentList(FragmentActivity activity) {
        return currentPage(activity).findViewById(R.id.listView);
    }

    /** The business tab's list of SubscriptionsActivity. */
    private static RecyclerView currentListOf(SubscriptionsActivity activity) {
        // Waits until the view pager has its adapter, then reads the list from page 0's view.
        waitFor(() -> activity.viewPager.getAdapter() != null);
        return ((FragmentTabAdapter) activity.viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.listView);
    }

    /** The text view under root showing exactly this text, or null. */
    private static TextView withText(View root, String text) {
        // Depth-first search that returns the first exact, whole-text match in child order and
        // never matches a partial text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (!(root instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

}
