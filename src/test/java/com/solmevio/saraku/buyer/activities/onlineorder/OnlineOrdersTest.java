package com.solmevio.saraku.buyer.activities.onlineorder;

import static com.solmevio.saraku.buyer.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.ItemListActivity;
import com.solmevio.saraku.buyer.activities.OrderActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import adapter.FragmentTabAdapter;
import app.business.HomeFragment;
import app.dialog.LoadingDialog;
import session.UserSession;

/** My orders as the signed-in buyer uses them, against the backend replacement's seeded orders. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOrdersTest {

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    /** The list of the given tab (0 New, 1 In progress, 2 Completed), once it has rows. */
    private static RecyclerView list(OnlineOrdersActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab);
        RecyclerView list = page(pager, tab).findViewById(R.id.listv_online_orders);
        // selecting a tab refetches its list under a loading dialog
        await(() -> list.getAdapter().getItemCount() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        return list;
    }

    private static View page(ViewPager pager, int position) {
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row's button and opens the detail screen it starts. */
    private static OnlineOrderDetailActivity open(OnlineOrdersActivity orders, RecyclerView list, int position, int button) {
        row(list, position).findViewById(button).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        return Robolectric.buildActivity(OnlineOrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsItemsAndTimeline() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 0);
        assertEquals("# 5016", text(row(list, 0), R.id.tv_order_id));
        OnlineOrderDetailActivity detail = open(orders, list, 0, R.id.onl_ord_details_btn);

        assertEquals("Invoice No: 5016", text(detail.getWindow().getDecorView(), R.id.tv_invoiceno));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        RecyclerView items = page(pager, 0).findViewById(R.id.lv_order);
        assertEquals("Curd - 400 g", text(row(items, 0), R.id.tv_prod));
        assertEquals("Milk - 500 ml", text(row(items, 1), R.id.tv_prod));
        assertEquals("Order status: REQUESTED", text(row(items, 2), R.id.tv_order_status));
        RecyclerView timeline = page(pager, 1).findViewById(R.id.lv_order);
        String[] steps = {"REQUESTED", "RECEIVED", "CONFIRMED", "DISPATCHED", "ONTHEWAY", "DELIVERED"};
        assertEquals(steps.length, timeline.getAdapter().getItemCount());
        for (int i = 0; i < steps.length; i++) assertEquals(steps[i], text(row(timeline, i), R.id.tv_order_status));
    }

    @Test
    public void cancelWithReasonMovesOrderToCompleted() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        OnlineOrderDetailActivity detail = open(orders, list(orders, 0), 0, R.id.onl_ord_btn1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.edit_hint_online_order);
        reason.setText("Too late");
        dialog.findViewById(R.id.btn_request).performClick();
        assertEquals(detail.getString(R.string.hint_should_be_min_of_10_chars), ShadowToast.getTextOfLatestToast());
        reason.setText("Ordered the wrong curd");
        dialog.findViewById(R.id.btn_request).performClick();
        await(() -> detail.getString(R.string.buyer_canceled).equals(text(detail.getWindow().getDecorView(), R.id.tv_closing_result)));

        detail.findViewById(R.id.btn_back).performClick();
        RecyclerView completed = list(orders, 2);
        assertEquals("# 5016", text(row(completed, 0), R.id.tv_order_id));
        assertEquals("CANCELED", text(row(completed, 0), R.id.tv_order_status));
        RecyclerView timeline = page(open(orders, completed, 0, R.id.onl_ord_details_btn).findViewById(R.id.view_pager), 1)
                .findViewById(R.id.lv_order);
        assertEquals("CANCELED", text(row(timeline, 1), R.id.tv_order_status));
        assertEquals("Ordered the wrong curd", text(row(timeline, 1), R.id.tv_hint));
    }

    @Test
    public void deliveredOrderIsRatedAndShowsTheRating() {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        RecyclerView list = list(orders, 2);
        assertEquals("# 5012", text(row(list, 0), R.id.tv_order_id));
        assertEquals(orders.getString(R.string.rate_now), text(row(list, 0), R.id.onl_ord_btn2));
        OnlineOrderDetailActivity detail = open(orders, list, 0, R.id.onl_ord_btn2);
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.imgv_onl_ord_star_4).performClick();
        rating.findViewById(R.id.ll_drp_onl_ord_arrow).performClick();
        ((EditText) rating.findViewById(R.id.onl_ord_edit_review)).setText("Fresh tomatoes");
        rating.findViewById(R.id.btn_add).performClick();
        await(() -> !rating.isShowing());

        View ratings = page(detail.findViewById(R.id.view_pager), 3);
        assertEquals("Fresh tomatoes", text(ratings, R.id.tv_review_gave_message));
        assertEquals(View.VISIBLE, ratings.findViewById(R.id.label_you_rated_order).getVisibility());
        orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        assertEquals("★★★★☆", text(row(list(orders, 2), 0), R.id.tv_star_rating));
    }

    @Test
    public void invoiceIsSharedAsAFile() throws Exception {
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        OnlineOrderDetailActivity detail = open(orders, list(orders, 2), 0, R.id.onl_ord_details_btn);
        detail.findViewById(R.id.btn_share_invoice).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solmevio.saraku.buyer.provider/cache/BUYER_5012.html", uri.toString());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "BUYER_5012.html");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Invoice #5012"));
    }

    /** Repeats the newest completed order (shop 1) from its detail screen: the shop's items open and lead to the cart. */
    private static Intent repeatIntoCart() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setCurrentAddress(session.getUser().getAddressInfoList().get(0));
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class).setup().get();
        OnlineOrderDetailActivity detail = open(orders, list(orders, 2), 0, R.id.onl_ord_btn1);
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ItemListActivity shop = Robolectric.buildActivity(ItemListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        return shadowOf(shop).getNextStartedActivity();
    }

    @Test
    public void repeatingAnOrderFillsTheCart() {
        assertEquals(OrderActivity.class.getName(), repeatIntoCart().getComponent().getClassName());
        assertEquals(2, HomeFragment.businesses.size());
        assertEquals("Tomato", HomeFragment.businesses.get(0).getName());
        assertEquals(2, HomeFragment.businesses.get(0).getCount(), 0);
        assertEquals("Banana", HomeFragment.businesses.get(1).getName());
    }

    @Test
    public void orderPlacedInTheCartShowsUnderNew() {
        new UserSession(RuntimeEnvironment.getApplication()).savePaymentMethod("CASH");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the order-placed sound
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, repeatIntoCart()).setup().get();
        cart.findViewById(R.id.btn_submit_order).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edit_hint_online_order)).setText("Ripe ones please");
        note.findViewById(R.id.btn_request).performClick();
        await(() -> ShadowDialog.getLatestDialog() != note && ShadowDialog.getLatestDialog().findViewById(R.id.payment_order_status_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_order_status_btn).performClick();

        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(OnlineOrdersActivity.class.getName(), next.getComponent().getClassName());
        OnlineOrdersActivity orders = Robolectric.buildActivity(OnlineOrdersActivity.class, next).setup().get();
        RecyclerView list = list(orders, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        View placed = row(list, 0);
        assertEquals("Fresh Basket", text(placed, R.id.tv_guest_name));
        assertEquals("REQUESTED", text(placed, R.id.tv_order_status));
    }
}
