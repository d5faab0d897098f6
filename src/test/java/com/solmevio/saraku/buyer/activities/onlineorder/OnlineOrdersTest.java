/*
 * Drives the buyer's order screens under Robolectric against seeded orders. Each test builds
 * OnlineOrdersActivity, selects a tab through list(), taps a row's button, and builds the detail
 * screen that tap started through open() and detail(). Rows exist only after row() forces a
 * measure and layout pass, and backend replies arrive asynchronously, so checks wait on
 * TestSupport.await. Every detail controller goes into the static details list, and leaveDetails
 * hands them all to TestSupport.leave after each test so no tracking timer outlives the test. Some
 * tests hold the monitor of backendData() so that a reply is held back until the buyer has left a
 * screen.
 */
package com.solmevio.saraku.buyer.activities.onlineorder;

import static com.solmevio.saraku.buyer.TestSupport.await;
import static com.solmevio.saraku.buyer.TestSupport.backendData;
import static com.solmevio.saraku.buyer.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.ItemListActivity;
import com.solmevio.saraku.buyer.activities.OrderActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import adapter.FragmentTabAdapter;
import app.business.HomeFragment;
import app.dialog.AddressListDialog;
import app.dialog.LoadingDialog;
import app.dialog.RatingDialog;
import app.model3.OrderBundle;
import app.model3.OrderStatusUpdate;
import session.UserSession;

/** My orders as the signed-in buyer uses them, against the backend replacement's seeded orders. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOrdersTest {

    /**
     * Filled only by detail() and emptied by leaveDetails. Because it is static, it is the one
     * place where every detail screen a test built can be found, including screens built inside
     * helpers.
     */
    private static final List<ActivityController<OnlineOrderDetailActivity>> details = new ArrayList<>();

    @Before
    public void signIn() {
        // Each test starts signed in; the order lists and the UserSession.getUser calls in several
        // tests rely on it.
        TestSupport.signIn();
    }

    /** The list of the given tab (0 New, 1 In progress, 2 Completed), once it has rows. */
    private static RecyclerView list(OnlineOrdersActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.view_pager);
        // Changing the current item selects the tab. The await below waits both for rows and for
        // the loading dialog to close, because an adapter still holding earlier rows would
        // otherwise pass while the refetch runs.
        pager.setCurrentItem(tab);
        RecyclerView list = page(pager, tab).findViewById(R.id.listv_online_orders);
        // selecting a tab refetches its list under a loading dialog
        await(() -> list.getAdapter().getItemCount() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        return list;
    }

    /**
     * Takes the tab's fragment from FragmentTabAdapter.getItem and returns its root view. This
     * needs the pager's adapter to be a FragmentTabAdapter and the fragment to already have its
     * view.
     */
    private static View page(ViewPager pager, int position) {
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Holders are only bound during layout, so the list is measured and laid out at exactly
        // 720 x 6000 px before the lookup. A position that falls outside that height has no
        // holder, the lookup returns null, and reading itemView then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast fails if the id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a tracking tab's timer thread is still alive. */
    private static boolean polling() {
        // java.util.Timer names its threads "Timer-" followed by a number. Any live timer thread
        // in the process therefore counts, not only one started by a tracking tab.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Timer-") && thread.isAlive());
    }

    /** Taps the row's button and opens the detail screen it starts. */
    private static OnlineOrderDetailActivity open(OnlineOrdersActivity orders, RecyclerView list, int position, int button) {
        // The click records an Intent on the orders screen's shadow. getNextStartedActivity
        // removes it, so each open() consumes exactly one started activity.
        row(list, position).findViewById(button).performClick();
        return detail(shadowOf(orders).getNextStartedActivity()).get();
    }

    /** A detail screen, left as a buyer leaves it after the test (see leaveDetails). */
    private static ActivityController<OnlineOrderDetailActivity> detail(Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // tabs load as they would on a device.
        ActivityController<OnlineOrderDetailActivity> controller = Robolectric.buildActivity(OnlineOrderDetailActivity.class, intent).setup();
        // Recorded before returning, so leaveDetails reaches this screen even when the test fails
        // afterwards.
        details.add(controller);
        return controller;
    }

    /** The tracking tab polls every 10 s while its screen is in front: leaving the screens stops that before the next test. */
    @After
    public void leaveDetails() {
        // Hands over every controller of this test, then empties the list so the next test does
        // not hand the same screens over again.
        TestSupport.leave(details);
        details.clear();
    }

    @Test
    public void detailShowsItemsAndTimeline() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // Tab 0 is New, and its first row is order 5016.
        RecyclerView list = list(orders, 0);
        assertEquals("# 5016", text(row(list, 0), R.id.tv_order_id));
        // The details button opens the screen with no dialog over it. onl_ord_btn1 on the same row
        // opens the cancel dialog instead, as in the next test.
        OnlineOrderDetailActivity detail = open(orders, list, 0, R.id.onl_ord_details_btn);

        assertEquals("Invoice No: 5016", text(detail.getWindow().getDecorView(), R.id.tv_invoiceno));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // Pages 0 and 1 each hold a list with the id lv_order, so each list is looked up inside
        // its own page view rather than in the activity.
        RecyclerView items = page(pager, 0).findViewById(R.id.lv_order);
        assertEquals("Curd - 400 g", text(row(items, 0), R.id.tv_prod));
        assertEquals("Milk - 500 ml", text(row(items, 1), R.id.tv_prod));
        // In the items list, the order's status row follows the two item rows, at position 2.
        assertEquals("Order status: REQUESTED", text(row(items, 2), R.id.tv_order_status));
        RecyclerView timeline = page(pager, 1).findViewById(R.id.lv_order);
        String[] steps = {"REQUESTED", "RECEIVED", "CONFIRMED", "DISPATCHED", "ONTHEWAY", "DELIVERED"};
        // The timeline lists all six steps even though the order is only requested, so the count
        // is checked before each row's label.
        assertEquals(steps.length, timeline.getAdapter().getItemCount());
        for (int i = 0; i < steps.length; i++) assertEquals(steps[i], text(row(timeline, i), R.id.tv_order_status));
    }

    @Test
    public void cancelWithReasonMovesOrderToCompleted() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // On a New row, onl_ord_btn1 opens the detail screen and, over it, the reason dialog that
        // the next line picks up.
        OnlineOrderDetailActivity detail = open(orders, list(orders, 0), 0, R.id.onl_ord_btn1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.edit_hint_online_order);
        // "Too late" has 8 characters, under the minimum of 10, so the request is refused with a
        // toast and the dialog stays open.
        reason.setText("Too late");
        dialog.findViewById(R.id.btn_request).performClick();
        assertEquals(detail.getString(R.string.hint_should_be_min_of_10_chars), ShadowToast.getTextOfLatestToast());
        // "Ordered the wrong curd" has 22 characters, so it passes the check and the cancellation
        // is sent.
        reason.setText("Ordered the wrong curd");
        dialog.findViewById(R.id.btn_request).performClick();
        // The closing result is filled in only after the backend answers, hence the wait.
        await(() -> detail.getString(R.string.buyer_canceled).equals(text(detail.getWindow().getDecorView(), R.id.tv_closing_result)));

        detail.findViewById(R.id.btn_back).performClick();
        // Selecting the Completed tab refetches it, and the cancelled order now comes first there.
        RecyclerView completed = list(orders, 2);
        assertEquals("# 5016", text(row(completed, 0), R.id.tv_order_id));
        assertEquals("CANCELED", text(row(completed, 0), R.id.tv_order_status));
        // On the cancelled order's timeline, row 1 holds the cancellation, with the buyer's reason
        // as its hint.
        RecyclerView timeline = page(open(orders, completed, 0, R.id.onl_ord_details_btn).findViewById(R.id.view_pager), 1)
                .findViewById(R.id.lv_order);
        assertEquals("CANCELED", text(row(timeline, 1), R.id.tv_order_status));
        assertEquals("Ordered the wrong curd", text(row(timeline, 1), R.id.tv_hint));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deliveredOrderIsRatedAndShowsTheRating() {
        // The fixed qualifiers give a 360 dp wide screen, so the star check below measures against
        // a known dialog width.
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 2);
        // The delivered order 5012 heads Completed, and its second button offers a rating.
        assertEquals("# 5012", text(row(list, 0), R.id.tv_order_id));
        assertEquals(orders.getString(R.string.rate_now), text(row(list, 0), R.id.onl_ord_btn2));
        OnlineOrderDetailActivity detail = open(orders, list, 0, R.id.onl_ord_btn2);
        Dialog rating = ShadowDialog.getLatestDialog();
        // all five stars can be tapped: the fifth lies inside the dialog's window
        shadowOf(Looper.getMainLooper()).idle();
        View fifth = rating.findViewById(R.id.imgv_onl_ord_star_5);
        int[] at = new int[2];
        fifth.getLocationInWindow(at);
        // The star's right edge, its x position plus its width, must not pass the width of the
        // dialog's decor view.
        assertTrue(at[0] + fifth.getWidth() <= rating.getWindow().getDecorView().getWidth());
        // The fourth star gives a rating of 4, shown later in the list as four filled stars and
        // one empty star.
        rating.findViewById(R.id.imgv_onl_ord_star_4).performClick();
        rating.findViewById(R.id.ll_drp_onl_ord_arrow).performClick();
        ((EditText) rating.findViewById(R.id.onl_ord_edit_review)).setText("Fresh tomatoes");
        rating.findViewById(R.id.btn_add).performClick();
        // The dialog closes only once the rating has been sent, so the test waits for that.
        await(() -> !rating.isShowing());

        // Page 3 of the detail pager holds the buyer's own rating and review.
        View ratings = page(detail.findViewById(R.id.view_pager), 3);
        assertEquals("Fresh tomatoes", text(ratings, R.id.tv_review_gave_message));
        assertEquals(View.VISIBLE, ratings.findViewById(R.id.label_you_rated_order).getVisibility());
        // A new orders screen fetches the list again, so the stars come from the stored rating and
        // not from the screen the rating was given on.
        orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        assertEquals("★★★★☆", text(row(list(orders, 2), 0), R.id.tv_star_rating));
    }

    @Test
    public void invoiceIsSharedAsAFile() throws Exception {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // Completed's first row is order 5012, whose invoice the share button writes out.
        OnlineOrderDetailActivity detail = open(orders, list(orders, 2), 0, R.id.onl_ord_details_btn);
        detail.findViewById(R.id.btn_share_invoice).performClick();

        // The share starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority. Its path names the cache
        // folder and the file BUYER_ followed by the order id and .html.
        assertEquals("content://com.solmevio.saraku.buyer.provider/cache/BUYER_5012.html", uri.toString());
        // The same file is read back from the cache directory to check that the invoice text was
        // written into it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "BUYER_5012.html");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Invoice #5012"));
    }

    /** Repeats the newest completed order (shop 1) from its detail screen: the shop's items open and lead to the cart. */
    private static Intent repeatIntoCart() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // Makes the first saved address the session's current one before repeating. The
        // self-pickup test below sets the second address instead and is asked for an address.
        session.setAddressInfo(session.getUser().getAddressInfoList().get(0));
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // On a completed row, onl_ord_btn1 repeats the order.
        OnlineOrderDetailActivity detail = open(orders, list(orders, 2), 0, R.id.onl_ord_btn1);
        // The detail screen starts the shop's item list only after an asynchronous step, so the
        // test waits until the intent is recorded.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The item list is built from that intent, and it in turn starts the cart.
        ItemListActivity shop = Robolectric.buildActivity(ItemListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        // The cart's intent is returned without building OrderActivity, so callers can check its
        // target or build the cart themselves.
        return shadowOf(shop).getNextStartedActivity();
    }

    @Test
    public void repeatingAnOrderFillsTheCart() {
        // The repeated items end up in the static HomeFragment.orderItems. Tomato's count is
        // compared as a floating-point value with no tolerance.
        assertEquals(OrderActivity.class.getName(), repeatIntoCart().getComponent().getClassName());
        assertEquals(2, HomeFragment.orderItems.size());
        assertEquals("Tomato", HomeFragment.orderItems.get(0).getName());
        assertEquals(2, HomeFragment.orderItems.get(0).getCount(), 0);
        assertEquals("Banana", HomeFragment.orderItems.get(1).getName());
    }

    @Test
    public void repeatingASelfPickupOrderAsksForTheAddressThenFillsTheCart() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setAddressInfo(session.getUser().getAddressInfoList().get(1)); // shopping for Work, not Home
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 2);
        assertEquals("# 5009", text(row(list, 3), R.id.tv_order_id)); // a cancelled self pickup at Sunrise Bakery
        OnlineOrderDetailActivity detail = open(orders, list, 3, R.id.onl_ord_btn1);
        // With the second address current, repeating this order first asks which address to use.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddressListDialog);
        // Tapping the first address row answers the question, and the repeat goes on to the shop.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.listv_address_info), 0).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The controller is not kept; building the item list is what fills
        // HomeFragment.orderItems, asynchronously.
        Robolectric.buildActivity(ItemListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        await(() -> !HomeFragment.orderItems.isEmpty());
        assertEquals("Bread", HomeFragment.orderItems.get(0).getName());
    }

    @Test
    public void onlyTheAddressLastDeliveredToIsLabelledSo() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setAddressInfo(session.getUser().getAddressInfoList().get(1)); // shopping for Work, not Home
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // Repeating opens the address dialog, as in the test above.
        open(orders, list(orders, 2), 3, R.id.onl_ord_btn1); // order 5009 went to Home
        RecyclerView addresses = ShadowDialog.getLatestDialog().findViewById(R.id.listv_address_info);
        // The Home row's holder is kept so it can be bound again below.
        RecyclerView.ViewHolder home = addresses.getChildViewHolder(row(addresses, 0));
        assertEquals(View.VISIBLE, home.itemView.findViewById(R.id.tv_order_delivered_last_time).getVisibility());
        assertEquals(View.GONE, row(addresses, 1).findViewById(R.id.tv_order_delivered_last_time).getVisibility());
        // a scrolled list reuses Home's row for Work
        addresses.getAdapter().onBindViewHolder(home, 1);
        assertEquals("Work", text(home.itemView, R.id.tv_wallet_type));
        assertEquals(View.GONE, home.itemView.findViewById(R.id.tv_order_delivered_last_time).getVisibility());
    }

    @Test
    public void orderPlacedInTheCartShowsUnderNew() {
        new UserSession(RuntimeEnvironment.getApplication()).savePaymentMethod("CASH");
        // ShadowMediaPlayer needs media info for a data source before it can play it, so the
        // provider answers every source with default info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the order-placed sound
        // The cart opens from the intent that repeatIntoCart returns, already holding that order's
        // items.
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, repeatIntoCart()).setup().get();
        cart.findViewById(R.id.btn_submit_order).performClick();
        // Submitting opens a dialog with a note field before the order is sent.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edit_hint_online_order)).setText("Ripe ones please");
        note.findViewById(R.id.btn_request).performClick();
        // After the backend answers, the placed-order dialog replaces the note dialog. The wait
        // therefore looks for a different dialog that has the status button.
        await(() -> ShadowDialog.getLatestDialog() != note && ShadowDialog.getLatestDialog().findViewById(R.id.payment_order_status_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_order_status_btn).performClick();

        Intent next = shadowOf(cart).getNextStartedActivity();
        // The status button leads to the order list.
        assertEquals(OnlineOrdersActivity.class.getName(), next.getComponent().getClassName());
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class, next).setup().get();
        RecyclerView list = list(orders, 0);
        // New held two orders; the one just placed makes three and comes first.
        assertEquals(3, list.getAdapter().getItemCount());
        View placed = row(list, 0);
        assertEquals("Fresh Basket", text(placed, R.id.tv_guest_name));
        assertEquals("REQUESTED", text(placed, R.id.tv_order_status));
    }

    @Test
    public void tappingARowExpandsItsItemsAndCollapsesTheOther() {
        RecyclerView list = list(Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get(), 0);
        // Tapping a row's header shows its child list of items.
        row(list, 0).findViewById(R.id.ll_onl_ord_parent).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_onl_ord_child).getVisibility());
        // Only the tapped row is expanded.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_onl_ord_child).getVisibility());
        // The nested item list is laid out the same way to read its first row, where a count of 2
        // shows as "2.0".
        assertEquals("Curd  x  2.0", text(row(row(list, 0).findViewById(R.id.child_rv_online_orders), 0), R.id.tv_product_name));
        // Expanding the second row collapses the first.
        row(list, 1).findViewById(R.id.ll_onl_ord_parent).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_onl_ord_child).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_onl_ord_child).getVisibility());
        // Tapping the expanded row again collapses it, leaving no row open.
        row(list, 1).findViewById(R.id.ll_onl_ord_parent).performClick();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_onl_ord_child).getVisibility());
    }

    @Test
    public void contactFromANewOrderLogsTheCallAndDials() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 0);
        // On a New row the second button reads Contact.
        assertEquals(orders.getString(R.string.contact), text(row(list, 0), R.id.onl_ord_btn2));
        OnlineOrderDetailActivity detail = open(orders, list, 0, R.id.onl_ord_btn2);
        // The contacts appear in an AlertDialog only after they are loaded.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        // Each entry shows the contact's name, a dash, and its type.
        assertEquals("Daily Dairy - BUSINESS", contacts.getListView().getAdapter().getItem(0));
        shadowOf(contacts).clickOnItem(0);
        // the call is logged (registerPreCallHistory) before the dialer opens
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+914440000002", dial.getDataString());
    }

    @Test
    public void liveTrackingFollowsThePartnerAndLinksDirections() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 1);
        // On an In progress row the first button reads Track.
        assertEquals(orders.getString(R.string.track), text(row(list, 0), R.id.onl_ord_btn1));
        row(list, 0).findViewById(R.id.onl_ord_btn1).performClick();
        ActivityController<OnlineOrderDetailActivity> controller = detail(shadowOf(orders).getNextStartedActivity());
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        // The track button opens the detail screen on its live tracking page, index 2.
        assertEquals(2, pager.getCurrentItem());
        View live = page(pager, 2);
        // The map is handed over asynchronously, and the array lets the callback store it for the
        // await.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) live.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        // Once loaded there are three markers, and the third, at index 2, is the delivery partner.
        await(() -> map[0] != null && map[0].getMarkers().size() == 3);
        Marker partner = map[0].getMarkers().get(2);
        assertEquals("Delivery Boy", partner.getTitle());
        LatLng first = partner.getPosition();
        await(() -> !partner.getPosition().equals(first)); // polled again while on the way
        // The camera follows the partner's newest position.
        assertEquals(partner.getPosition(), map[0].getCameraPosition().target);

        // Tapping the hint opens a directions link from the buyer's address to the shop. The
        // destination latitude appears exactly as a double prints, without rounding.
        live.findViewById(R.id.tv_hint).performClick();
        assertEquals("https://maps.google.com/?saddr=13.0827,80.2707 (Home - 12 Anna Salai, Chennai)"
                + "&daddr=13.088700000000001,80.2707 (Fresh Basket)", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPartnerLocationArrivingAfterTheBuyerLeftStartsNoPolling() throws Exception {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // The track button is found before the lock is taken, while the list still loads normally.
        View track = row(list(orders, 1), 0).findViewById(R.id.onl_ord_btn1);
        // Declared outside the synchronized block so the wait after it can still read the progress
        // bar.
        View progress;
        synchronized (backendData()) { // the first poll's reply waits until the buyer has left
            track.performClick();
            ActivityController<OnlineOrderDetailActivity> controller = detail(shadowOf(orders).getNextStartedActivity());
            progress = page(controller.get().findViewById(R.id.view_pager), 2).findViewById(R.id.progress_bar);
            // The bar shows while the first partner location is awaited.
            assertEquals(View.VISIBLE, progress.getVisibility());
            TestSupport.leave(List.of(controller)); // its polling stops, and the timer's thread ends
        }
        // Releasing the lock lets the held reply through. The bar hiding shows that the screen the
        // buyer already left handled it.
        await(() -> progress.getVisibility() == View.GONE);
        // Handling that late reply must not start a timer again.
        assertFalse("polling restarted", polling());
    }

    @Test
    public void anOrderReloadedAfterTheBuyerLeftStartsNoPolling() throws Exception {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        View track = row(list(orders, 1), 0).findViewById(R.id.onl_ord_btn1);
        OrderBundle shown;
        synchronized (backendData()) { // the reloaded order waits until the buyer has left
            track.performClick();
            ActivityController<OnlineOrderDetailActivity> controller = detail(shadowOf(orders).getNextStartedActivity());
            // The order shown now is kept so that its replacement by a reload can be detected by
            // identity.
            shown = OnlineOrderDetailActivity.currentOrder;
            // a push message about the order reloads it, and the reloaded order rebuilds the tabs
            LocalBroadcastManager.getInstance(orders).sendBroadcastSync(new Intent("ONLINE_ORDER_DETAIL").putExtra("order_id", shown.getOrderDetails().getOrderId()));
            // sendBroadcastSync has already delivered the push on this thread, so the reload was
            // requested while the lock is held and the buyer leaves before its reply.
            TestSupport.leave(List.of(controller));
        }
        // A new currentOrder object shows that the held reply was applied after the buyer left.
        await(() -> OnlineOrderDetailActivity.currentOrder != shown);
        assertFalse("polling restarted", polling());
    }

    @Test
    public void ratingNotificationOpensTheRatingDialog() {
        OnlineOrderDetailActivity.currentOrder = null; // as DashboardActivity leaves it for a notification
        // Id 5012 is the delivered order whose rating the notification asks for.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), OnlineOrderDetailActivity.class).putExtra("order_id", 5012L);
        OnlineOrderDetailActivity detail = detail(notification).get();
        // The order is loaded by its id before the rating dialog opens.
        await(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertEquals("5012", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_header_order_id));
        detail.findViewById(R.id.btn_back).performClick();
        // A detail screen opened from a notification goes back by starting the order list.
        assertEquals(OnlineOrdersActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderOpenedByItsIdWithAnActionOpensOnceLoaded() {
        OnlineOrderDetailActivity.currentOrder = null;
        // The screen gets only an id and the cancel button's text as buttonAction. With
        // currentOrder null, it has to load order 5016 first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineOrderDetailActivity.class)
                .putExtra("order_id", 5016L).putExtra("buttonAction", RuntimeEnvironment.getApplication().getString(R.string.cancel));
        OnlineOrderDetailActivity detail = detail(intent).get();
        // The invoice number appearing shows that the order loaded.
        await(() -> "Invoice No: 5016".equals(text(detail.getWindow().getDecorView(), R.id.tv_invoiceno)));
    }

    @Test
    public void anOrderWithoutItemsOpensItsDetails() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        // The click sets the static currentOrder before the detail screen exists, so its items can
        // be emptied before the screen reads them.
        row(list(orders, 0), 0).findViewById(R.id.onl_ord_details_btn).performClick();
        OnlineOrderDetailActivity.currentOrder.getOrderDetails().setOrderItems(new ArrayList<>());
        OnlineOrderDetailActivity detail = detail(shadowOf(orders).getNextStartedActivity()).get();
        assertEquals("Invoice No: 5016", text(detail.getWindow().getDecorView(), R.id.tv_invoiceno));
        // With no items, the items page gets no adapter at all.
        assertEquals(null, ((RecyclerView) page(detail.findViewById(R.id.view_pager), 0).findViewById(R.id.lv_order)).getAdapter());
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsStartsAgainFromTheFirstPage() throws Exception {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 2);
        assertEquals(10, list.getAdapter().getItemCount()); // 12 completed orders, 10 a page
        // The Completed tab's fragment is taken so its paging methods can be called directly.
        OnlineOrderListFragment completed = (OnlineOrderListFragment) ((FragmentTabAdapter) ((ViewPager) orders.findViewById(R.id.view_pager)).getAdapter()).getItem(2);
        synchronized (backendData()) { // the second page's reply waits until the buyer has pulled to refresh
            completed.fetchOrders(); // the list scrolled to its end asks for the second page
            completed.resetAndFetch(); // pull to refresh
        }
        // isLoading is read by reflection, and the wait ends once it is false after the held
        // replies are through.
        await(() -> {
            try {
                return !(Boolean) field(completed, "isLoading");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // A second page appended after the refresh would raise the count to 12. Ten rows with 5012
        // first mean only the refreshed first page stands.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("# 5012", text(row(list, 0), R.id.tv_order_id));
    }

    @Test
    public void anOrderUpdateBroadcastRefreshesTheList() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 0);
        // New starts with two orders.
        assertEquals(2, list.getAdapter().getItemCount());
        // order 5015 is cancelled elsewhere; the push message broadcasts its id
        open(orders, list, 1, R.id.onl_ord_details_btn).updateOrderStatus("Bought it nearby", OrderStatusUpdate.StatusTitle.CANCELED);
        // The cancellation has landed once currentOrder holds three status updates, the new one
        // included.
        await(() -> OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrderStatusUpdates().size() == 3);
        // Unlike sendBroadcastSync, sendBroadcast delivers later on the main looper, so the list
        // change is awaited.
        LocalBroadcastManager.getInstance(orders).sendBroadcast(new Intent("ONLINE_ORDER_DETAIL").putExtra("order_id", 5015L));
        // The cancelled order 5015 leaves New, and only 5016 remains.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("# 5016", text(row(list, 0), R.id.tv_order_id));
    }
}
