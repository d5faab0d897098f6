package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import api.ApiCallback;
import api.ApiRequest;
import app.business.HomeFragment;
import app.catalog.Item;
import app.model.BusinessListResponse;
import app.model.BusinessListResponse.BusinessListData.BusinessSummary;
import app.model2.AddressInfo;
import app.model3.Order;
import app.model3.ProfileResponse;
import app.stock.Inventory;
import app.util.AppUtils;
import backend.BackendServer;
import session.UserSession;

import org.json.JSONObject;
import com.solmevio.saraku.buyer.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in buyer opens a shop (Fresh Basket, minimum bill 100), fills the cart from the item grid
 * and checks out, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestSupport.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        HomeFragment.businesses = new ArrayList<>();
    }

    @Test
    public void shopItemsShowInCategoryTabs() {
        ItemListActivity shop = openShop();
        assertEquals(8, shop.items.size());
        assertEquals("Stocks - 8", shop.getSupportActionBar().getSubtitle());
        // "All" plus the shop's two categories
        TabLayout tabs = shop.findViewById(R.id.tab_layout_category);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertNotNull(cell(shop, "Potato", "1 kg"));
        assertEquals("₹ 180", ((TextView) cell(shop, "Apple", "1 kg").findViewById(R.id.tv_item_price)).getText().toString());
    }

    @Test
    public void itemsGoIntoTheCartByTapAndByPicker() {
        ItemListActivity shop = openShop();
        tap(cell(shop, "Potato", "1 kg"));
        assertEquals(1.0, HomeFragment.businesses.get(0).getCount(), 0);
        tap(cell(shop, "Potato", "1 kg"));
        assertEquals(2.0, HomeFragment.businesses.get(0).getCount(), 0);

        // long press: the rate card picker, one page per stock batch
        assertTrue(cell(shop, "Tomato", "1 kg").performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DialogFragment picker = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        View page = picker.getChildFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.get_quantity)).setText("3");
        tap(page.findViewById(R.id.btn_add));
        assertEquals(3.0, HomeFragment.businesses.get(1).getCount(), 0);
        assertEquals("₹ 180", ((TextView) shop.findViewById(R.id.order_amt)).getText().toString());
        assertEquals("2", ((TextView) shop.findViewById(R.id.orderlist_count)).getText().toString());
    }

    @Test
    public void cartTotalsFollowQuantities() {
        OrderActivity cart = openCart("Apple", "Potato");
        assertEquals(" ₹ 210", footerText(cart, R.id.tv_total_amount));
        tap(cartRow(cart, "Potato").findViewById(R.id.btn_plus));
        assertEquals(" ₹ 240", footerText(cart, R.id.tv_total_amount));
        tap(cartRow(cart, "Apple").findViewById(R.id.btn_minus));
        // the last apple is gone: its row leaves the cart
        assertEquals(1, HomeFragment.businesses.size());
        assertEquals(" ₹ 60", footerText(cart, R.id.tv_total_amount));
    }

    @Test
    public void bestPromoLowersTheBillByTheServersDiscount() {
        OrderActivity cart = openCart("Apple", "Tomato");
        // WELCOME50: 10 % of 220, computed by the server
        assertEquals("WELCOME50", footerText(cart, R.id.tv_promo_code_applied));
        assertEquals("₹ 22", footerText(cart, R.id.tv_discount_amount));
        assertEquals("₹ 198", footerText(cart, R.id.tv_bill_amount));
    }

    @Test
    public void cashOrderIsPlacedAndHeldByTheServer() {
        OrderActivity cart = openCart("Apple");
        choosePayment(cart, "Cash");
        Dialog status = placeOrder(cart, "Leave it at the gate");
        assertEquals("Order placed successfully", ((TextView) status.findViewById(R.id.payment_order_heading)).getText().toString());

        Order held = call("https://api.example/online-order/pagination/view/NEW", new HashMap<>(), ProfileResponse.class)
                .getData().getListData().get(0).getOrderDetails();
        assertEquals("Apple", held.getOrderItems().get(0).getName());
        assertEquals(180, held.getBillAmount(), 0);
        assertEquals("Leave it at the gate", held.getOrderStatusUpdates().get(0).getHint());
    }

    @Test
    public void unpaidOnlinePaymentEndsInFailure() {
        OrderActivity cart = openCart("Apple");
        choosePayment(cart, "Online payment");
        Dialog status = placeOrder(cart, "");
        assertEquals("Sorry, your order failed", ((TextView) status.findViewById(R.id.payment_order_heading)).getText().toString());
        assertEquals("payment_cancelled", ((TextView) status.findViewById(R.id.payment_order_desc)).getText().toString());
    }

    @Test
    public void emptyCartAndBillUnderTheMinimumAreRefused() {
        ItemListActivity shop = openShop();
        View cartBar = shop.findViewById(R.id.cv_cart_info);
        assertEquals(View.GONE, ((View) cartBar.getParent()).getVisibility());
        tap(cartBar);
        assertEquals("The bill amount must be at least 100", ShadowToast.getTextOfLatestToast());

        tap(cell(shop, "Potato", "1 kg"));
        ShadowToast.reset();
        tap(cartBar);
        assertEquals("The bill amount must be at least 100", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    // ---- the buyer's steps ----

    private ItemListActivity openShop() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("latitude", BackendServer.SEED_LATITUDE);
        request.put("longitude", BackendServer.SEED_LONGITUDE);
        request.put("queryText", "1");
        BusinessSummary summary = call("https://app-apigateway.example/buyer/getBusinessDetails", request, BusinessListResponse.class)
                .getData().getBusinesses().get(0);
        AddressInfo home = new AddressInfo();
        home.type = "Home";
        home.address = "12 Anna Salai, Chennai";
        home.latitude = BackendServer.SEED_LATITUDE;
        home.longitude = BackendServer.SEED_LONGITUDE;
        Intent intent = new Intent(app, ItemListActivity.class)
                .putExtra("business_id", summary.getBusiness().getId())
                .putExtra("business", summary.getBusiness())
                .putExtra("business_with_distance", summary)
                .putExtra("address_info", home)
                .putExtra("distanceBetweenKM", summary.getDistanceBetween());
        ItemListActivity shop = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        await(() -> shop.getPagerFragment() != null && shop.getPagerFragment().getView() != null);
        return shop;
    }

    /** The grid cell of an item's rate card in the "All" tab, scrolled into view. */
    private View cell(ItemListActivity shop, String name, String weight) {
        ArrayList<HashMap<String, Object>> rows = ItemListActivity.viewItemsByCategory.get(0);
        RecyclerView grid = shop.getPagerFragment().getView().findViewById(R.id.lv_order);
        for (int i = 0; i < rows.size(); i++) {
            Inventory card = (Inventory) rows.get(i).get("rate_card");
            if (card != null && ((Item) rows.get(i).get("item")).getName().equals(name) && card.getWeight().equals(weight)) {
                grid.scrollToPosition(i);
                idle();
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /** Taps the first rate card of each item, then the cart bar. */
    private OrderActivity openCart(String... items) {
        ItemListActivity shop = openShop();
        HashSet<String> wanted = new HashSet<>(Arrays.asList(items));
        for (HashMap<String, Object> row : new ArrayList<>(ItemListActivity.viewItemsByCategory.get(0))) {
            Item item = (Item) row.get("item");
            if (row.get("rate_card") != null && wanted.remove(item.getName()))
                tap(cell(shop, item.getName(), ((Inventory) row.get("rate_card")).getWeight()));
        }
        tap(shop.findViewById(R.id.cv_cart_info));
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        settle();
        return cart;
    }

    private void choosePayment(OrderActivity cart, String mode) {
        tap(cart.findViewById(R.id.btn_payment_type));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.listv_payment_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView label = options.getChildAt(i).findViewById(R.id.tv_wallet_type);
            if (label.getText().toString().equals(mode)) tap(options.getChildAt(i));
        }
        settle();
    }

    /** Place order, write the note to the shop, Request; returns the payment status dialog. */
    private Dialog placeOrder(OrderActivity cart, String note) {
        tap(cart.findViewById(R.id.btn_submit_order));
        Dialog hint = ShadowDialog.getLatestDialog();
        ((EditText) hint.findViewById(R.id.edit_hint_online_order)).setText(note);
        tap(hint.findViewById(R.id.btn_request));
        await(() -> ShadowDialog.getLatestDialog() != hint && ShadowDialog.getLatestDialog().findViewById(R.id.payment_order_heading) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static View cartRow(OrderActivity cart, String name) {
        RecyclerView rows = cart.findViewById(R.id.lv_order);
        for (int i = 0; i < HomeFragment.businesses.size(); i++)
            if (HomeFragment.businesses.get(i).getName().equals(name)) return rows.findViewHolderForAdapterPosition(i).itemView;
        return null;
    }

    private static String footerText(OrderActivity cart, int id) {
        RecyclerView rows = cart.findViewById(R.id.lv_order);
        return ((TextView) rows.findViewHolderForAdapterPosition(cart.cartAdapter.getItemCount() - 1).itemView.findViewById(id)).getText().toString();
    }

    // ---- plumbing ----

    private static void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's own lookups (promo codes, fees) answer. */
    private static void settle() {
        await(() -> false);
    }

    /** Runs the main looper (network replies, delayed posts) until the condition holds, at most 2 s of waiting. */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One request through the app's own ApiRequest (POST), the reply parsed into type. */
    private <T> T call(String url, Object body, Class<T> type) {
        Object[] reply = new Object[1];
        try {
            new ApiRequest(app, url, new JSONObject(AppUtils.createGson().toJson(body)), new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    reply[0] = response;
                }

                @Override
                public void onError(VolleyError error) {
                    reply[0] = error;
                }

                @Override
                public void onFinish() {
                }
            }).setResponseClass(type).hideDialog().executeForm();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        await(() -> reply[0] != null);
        assertFalse(String.valueOf(reply[0]), reply[0] == null || reply[0] instanceof VolleyError);
        return type.cast(reply[0]);
    }
}
