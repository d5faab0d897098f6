/*
 * Robolectric tests that drive the buyer app through a whole purchase against the seeded backend:
 * browsing and searching a shop's item grid, adding rate cards by tap or long-press picker,
 * editing the cart, promo codes, payment choice and checkout, plus the shop's profile and reviews.
 * Each test signs in fresh and clears the cart, which lives in the static HomeFragment.orderItems
 * that every screen shares. The private helpers at the bottom mimic the buyer's steps (open a
 * shop, tap a cell, open the cart, place an order). They are built on rowAt, tap and idle, which
 * run the main looper after every action so that posted work and server replies land before the
 * next assertion.
 */
package com.solmevio.saraku.buyer.activities;

import static com.solmevio.saraku.buyer.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.razorpay.Checkout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.item.ItemDetailActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrdersActivity;
import com.solmevio.saraku.buyer.activities.profile.BusinessInfoActivity;
import com.solmevio.saraku.buyer.activities.profile.BusinessInfoRatingReviewActivity;
import com.solmevio.saraku.buyer.dialogs.PromoCodeListActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.FragmentTabAdapter;
import api.ApiCallback;
import api.ApiRequest;
import app.business.HomeFragment;
import app.catalog.Item;
import app.dialog.ConvenienceFeesDialog;
import app.model.BusinessListResponse;
import app.model.BusinessListResponse.BusinessListData.BusinessSummary;
import app.model2.Business;
import app.model2.AddressInfo;
import app.model3.Order;
import app.model3.OrderBundle;
import app.model3.ProfileResponse;
import app.stock.Inventory;
import app.stock.StockUpdate;
import app.util.AppUtils;
import backend.BackendServer;
import session.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in buyer opens a shop (Fresh Basket, minimum bill 100, maximum 5000, unless a test names another),
 * fills the cart from the item grid and checks out, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CartFlowTest {
    /**
     * Used as the Context for every intent and ApiRequest the helpers build.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced for each test by signIn; tests change door delivery through it and read back the
     * sort, image and payment choices the screens store in it.
     */
    private UserSession session;

    /**
     * Runs before every test, so no test depends on another's leftovers.
     */
    @Before
    public void signIn() {
        session = TestSupport.signIn();
        // Every media source reports a 300 ms length and no preparation delay; Robolectric's media
        // player shadow needs such info before a data source can be set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The cart is static and outlives a test; without this reset, items added in one test
        // would still be counted in the next one's totals.
        HomeFragment.orderItems = new ArrayList<>();
    }

    // ---- the item list ----

    @Test
    public void shopItemsShowInCategoryTabs() {
        // Shop 1's seed has eight items in two categories.
        ItemListActivity shop = openShop(1);
        assertEquals(8, shop.items.size());
        assertEquals("Stocks - 8", shop.getSupportActionBar().getSubtitle());
        // "All" plus the shop's two categories
        TabLayout tabs = shop.findViewById(R.id.tab_layout_category);
        // Three tabs: "All" first, then one for each of the shop's two categories.
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertNotNull(cell(shop, "Potato", "1 kg"));
        // The grid shows the rate card's price with the rupee sign and a space.
        assertEquals("₹ 180", ((TextView) cell(shop, "Apple", "1 kg").findViewById(R.id.tv_item_price)).getText().toString());
    }

    /**
     * Paging must count loaded items, not adapter rows, or the next request would skip items.
     */
    @Test
    public void theNextPageStartsAfterTheItemsLoadedNotAfterTheirRows() {
        // Mega Mart: Product 001 comes in two packs (a header and two rows), so its first 100 items fill 102 rows
        ItemListActivity mart = openShop(6);
        RecyclerView grid = mart.getPagerFragment().getView().findViewById(R.id.lv_order);
        // Shop 6 loads 100 items at first, and one of them takes three rows (a header plus two
        // pack rows), so the grid holds 102 rows.
        assertEquals(102, grid.getAdapter().getItemCount());
        // Binding the last row is what asks the server for the next page.
        rowAt(grid, grid.getAdapter().getItemCount() - 1);
        await(() -> mart.items.size() > 100);
        // The second page brings items 101 to 120, appended in order: index 100 is Product 101 and
        // index 119 is Product 120.
        assertEquals(120, mart.items.size());
        assertEquals("Product 101", mart.items.get(100).getName());
        assertEquals("Product 120", mart.items.get(119).getName());
    }

    @Test
    public void typingInTheSearchBoxOfAShopWhoseItemsDidNotLoadIsHarmless() {
        // the server no longer knows the shop: no items come, but the search box is there
        ItemListActivity shop = Robolectric.buildActivity(ItemListActivity.class, shopIntent(1).putExtra("business_id", 99L)).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The item request must finish (its loading dialog closes) before searching, so the search
        // runs on the empty list.
        await(() -> !loading.isShowing());
        assertTrue(shadowOf(shop).getOptionsMenu().findItem(R.id.action_search).isVisible());
        shop.searchView.setIconified(false);
        shop.searchView.setQuery("apple", true);
        idle();
        assertTrue(shop.items.isEmpty());
        // The screen stays open after the empty search.
        assertFalse(shop.isFinishing());
    }

    @Test
    public void aShopWithNoMaximumBillTakesEveryItem() {
        // Fresh Basket with no maximum bill set (0)
        session.setDoorDelivery(true);
        Intent intent = shopIntent(1);
        Business noMaximum = (Business) intent.getSerializableExtra("business");
        // Setting maximumBill to 0 is meant to mean "no limit"; the order below must still go
        // through with two apples (360).
        noMaximum.getDeliveryInfo().maximumBill = 0;
        ItemListActivity shop = open(intent.putExtra("business", noMaximum));
        tap(cell(shop, "Apple", "1 kg"));
        assertEquals(1, HomeFragment.orderItems.size());
        tap(shop.findViewById(R.id.cv_cart_info));
        // The cart bar starts OrderActivity; it is built here from that intent.
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        tap(cartRow(cart, "Apple").findViewById(R.id.btn_plus));
        // The delta of 0 makes this an exact comparison of the double count.
        assertEquals(2, HomeFragment.orderItems.get(0).getCount(), 0);
        choosePayment(cart, "Cash");
        // An empty note still places the order.
        Dialog status = placeOrder(cart, "");
        assertEquals("Order placed successfully", ((TextView) status.findViewById(R.id.payment_order_heading)).getText().toString());
    }

    @Test
    public void searchFiltersLocallyOrAsksTheServerWhenTheCatalogueIsPaged() {
        // Fresh Basket: by item name or rate card name, on the loaded list
        ItemListActivity shop = openShop(1);
        // The query is matched against rate card names, so "500 g" picks out the three items that
        // have a 500 g pack.
        search(shop, "500 g");
        assertEquals(List.of("Apple", "Carrot", "Tomato"), shown(shop));
        // Mega Mart: 100 of its 120 items loaded, the search goes to the server
        ItemListActivity mart = openShop(6);
        // Only 100 of shop 6's 120 items are loaded, so a local filter would miss matches.
        assertEquals(100, mart.items.size());
        search(mart, "Product 11");
        // Item names are three-digit ("Product 001"), so "Product 11" matches only Product 110 to
        // Product 119, ten items, which come back from the server.
        await(() -> shown(mart).size() == 10);
        assertEquals("Product 110", shown(mart).get(0));
    }

    @Test
    public void sortByNameReordersTheGrid() {
        ItemListActivity shop = openShop(1);
        assertTrue(shadowOf(shop).getOptionsMenu().findItem(R.id.menu_btn_sort).isVisible());
        // The sort menu opens a list dialog of sort options.
        shadowOf(shop).clickMenuItem(R.id.menu_btn_sort);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The option at index 1 is the sort by name; the test expects 1 to be the value stored in
        // the session as well.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        idle();
        assertEquals(1, session.getSortBy());
        // Alphabetical order of all eight shop 1 items in the "All" tab.
        assertEquals(List.of("Apple", "Banana", "Carrot", "Dry Fruits Mix", "Mango", "Onion", "Potato", "Tomato"), shown(shop));
    }

    @Test
    public void aSearchCarriedFromTheShopListWaitsForTheItemsAndTheMenu() {
        // Daily Dairy's items arrive before its options menu exists
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class,
                shopIntent(2).putExtra("search_query", "dairy")).create();
        // Only create() has run, so the options menu does not exist yet while the items are
        // awaited.
        await(() -> !screen.get().items.isEmpty());
        // Starting and showing the screen builds the menu; the carried query must be applied to
        // the search view then.
        ItemListActivity shop = screen.start().resume().visible().get();
        idle();
        assertEquals("dairy", shop.searchView.getQuery().toString());
        // The search view is left expanded, showing the query.
        assertFalse(shop.searchView.isIconified());
    }

    @Test
    public void imageBackgroundChoiceIsKeptAndFitsTheProductPictures() {
        ItemListActivity shop = openShop(1);
        // none, the default: the item's initial on its colour
        assertEquals(View.GONE, picture(shop, "Banana").getVisibility());
        assertTrue(shadowOf(shop).getOptionsMenu().findItem(R.id.menu_item_image_background).isVisible());
        shadowOf(shop).clickMenuItem(R.id.menu_item_image_background);
        // The dialog opens with the stored option checked; cancel leaves the option unchanged.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rd_image_none)).isChecked());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        chooseImageOption(shop, R.id.rd_image_full_width);
        ImageView full = picture(shop, "Banana");
        // The full-width option stretches the picture with FIT_XY; this is awaited because the
        // image loads in the background.
        await(() -> full.getScaleType() == ImageView.ScaleType.FIT_XY);
        chooseImageOption(shop, R.id.rd_image_center_crop);
        // The session stores center crop as 2.
        assertEquals(2, session.getImageOption());
        ImageView cropped = picture(shop, "Banana");
        // A BitmapDrawable shows that the product picture has loaded into the cell.
        await(() -> cropped.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, cropped.getVisibility());
        assertEquals(ImageView.ScaleType.CENTER_CROP, cropped.getScaleType());
        shadowOf(shop).clickMenuItem(R.id.menu_item_image_background);
        // On reopening, the dialog checks the option stored in the session.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rd_image_center_crop)).isChecked());
    }

    @Test
    public void anItemsHeaderOpensItsRateCardsAndPictures() {
        ItemListActivity shop = openShop(1);
        // Rows of the "All" tab; each is a map with view_type, item and rate_card keys.
        ArrayList<HashMap<String, Object>> rows = ItemListActivity.viewItemsByCategory.get(0);
        RecyclerView grid = shop.getPagerFragment().getView().findViewById(R.id.lv_order);
        for (int i = 0; i < rows.size(); i++)
            if ((int) rows.get(i).get("view_type") == 1 && ((Item) rows.get(i).get("item")).getName().equals("Onion")) tap(rowAt(grid, i));
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // Going to page 2 brings the pages on either side into existence too (ViewPager keeps one
        // page off screen by default), so pages 1 and 2 both have views.
        pager.setCurrentItem(2);
        idle();
        FragmentTabAdapter tabs = (FragmentTabAdapter) pager.getAdapter();
        RecyclerView cards = tabs.getItem(1).getView().findViewById(R.id.recycler_view);
        // Page 1 lists the rate cards; its second row is Onion's 2 kg card.
        assertEquals("2 kg", ((TextView) rowAt(cards, 1).findViewById(R.id.tv_item_weight)).getText().toString());
        // Page 2 lists the pictures, and Onion has one.
        assertEquals(1, ((RecyclerView) tabs.getItem(2).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void repeatWithAnItemNoLongerSoldStaysOnTheItemList() {
        // Past order with a Potato line (count 2) and a Guava line whose stock id the shop does
        // not have.
        Order past = AppUtils.createGson().fromJson("{\"orderItems\":[{\"name\":\"Potato\",\"stockUpdateHistoryId\":\"SI1-03-1\",\"count\":2},"
                + "{\"name\":\"Guava\",\"stockUpdateHistoryId\":\"SI1-99-1\",\"count\":1}]}", Order.class);
        ItemListActivity shop = open(shopIntent(1).putExtra("repeat_order_details", past));
        // Only Potato is put back in the cart; Guava is dropped without an error.
        assertEquals(1, HomeFragment.orderItems.size());
        assertEquals(2, HomeFragment.orderItems.get(0).getCount(), 0);
        // Two potatoes at 30 each make 60.
        assertEquals("₹ 60", ((TextView) shop.findViewById(R.id.order_amt)).getText().toString());
        // No other screen is started, so the buyer stays on the item list.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    // ---- adding to the cart ----

    @Test
    public void itemsGoIntoTheCartByTapAndByPicker() {
        // Each tap on a cell adds one of its rate card to the cart.
        ItemListActivity shop = openShop(1);
        tap(cell(shop, "Potato", "1 kg"));
        assertEquals(1.0, HomeFragment.orderItems.get(0).getCount(), 0);
        tap(cell(shop, "Potato", "1 kg"));
        assertEquals(2.0, HomeFragment.orderItems.get(0).getCount(), 0);

        // long press: the rate card picker, one page per stock batch
        View page = picker(shop, "Tomato", "1 kg");
        ((EditText) page.findViewById(R.id.get_quantity)).setText("3");
        // The picker adds the typed quantity in one step, as a second cart line.
        tap(page.findViewById(R.id.btn_add));
        assertEquals(3.0, HomeFragment.orderItems.get(1).getCount(), 0);
        // 2 potatoes at 30 plus 3 tomatoes at 40 make 180.
        assertEquals("₹ 180", ((TextView) shop.findViewById(R.id.order_amt)).getText().toString());
        // The count badge shows cart lines (2), not units (5).
        assertEquals("2", ((TextView) shop.findViewById(R.id.orderlist_count)).getText().toString());
    }

    @Test
    public void pickerChecksQuantityStockAndPrice() {
        // Picker checks: whole numbers only, no more than the stock, and no zero price.
        ItemListActivity shop = openShop(1);
        // Apple 1 kg: 5 in stock, whole units only
        View page = picker(shop, "Apple", "1 kg");
        EditText quantity = page.findViewById(R.id.get_quantity);
        quantity.setText("");
        // Keys are appended one by one so the input filter sees each keystroke, as it would from
        // typing.
        for (char key : "2.5".toCharArray()) quantity.append(String.valueOf(key));
        // The decimal point is refused, so "2.5" becomes "25", more than the 5 in stock.
        assertEquals("25", quantity.getText().toString());
        assertEquals("Sorry, only 5 left", quantity.getError().toString());
        // Add is refused while the quantity has an error.
        tap(page.findViewById(R.id.btn_add));
        assertTrue(HomeFragment.orderItems.isEmpty());

        // a batch without a price can't be added
        page = picker(shop, "Potato", "1 kg");
        StockUpdate batch = ((Inventory) rowOf("Potato").get("rate_card")).getStockUpdateHistories().get(0);
        // The batch's price is zeroed through reflection; the picker page is already open, so this
        // tests the check made at the moment of adding.
        setField(batch, "sellingPrice", 0.0);
        tap(page.findViewById(R.id.btn_add));
        // The refusal shows the price formatted with two decimals.
        assertEquals("The price must not be ₹ 0.00", ShadowToast.getTextOfLatestToast());
        assertTrue(HomeFragment.orderItems.isEmpty());
    }

    @Test
    public void billOverTheMaximumIsRefused() {
        ItemListActivity shop = openShop(1);
        View page = picker(shop, "Potato", "1 kg");
        ((EditText) page.findViewById(R.id.get_quantity)).setText("200");
        tap(page.findViewById(R.id.btn_add));
        assertEquals("The bill amount must not exceed ₹ 5000", ShadowToast.getTextOfLatestToast());
        // Nothing is added when the bill would go over the maximum.
        assertTrue(HomeFragment.orderItems.isEmpty());
    }

    // ---- the cart ----

    @Test
    public void cartTotalsFollowQuantities() {
        // Apple 180 plus Potato 30 makes 210; the total text starts with a space.
        OrderActivity cart = openCart(1, "Apple", "Potato");
        assertEquals(" ₹ 210", footerText(cart, R.id.tv_total_amount));
        tap(cartRow(cart, "Potato").findViewById(R.id.btn_plus));
        // One more potato: 180 plus 60 makes 240.
        assertEquals(" ₹ 240", footerText(cart, R.id.tv_total_amount));
        TextSwitcher count = cartRow(cart, "Potato").findViewById(R.id.tv_quantity);
        // The quantity is shown in a TextSwitcher; its current view holds the text.
        assertEquals("2", ((TextView) count.getCurrentView()).getText().toString());
        // Minus on a count of 1 removes the line instead of going to 0.
        tap(cartRow(cart, "Apple").findViewById(R.id.btn_minus));
        // the last apple is gone: its row leaves the cart
        assertEquals(1, HomeFragment.orderItems.size());
        // Only the two potatoes remain: 60.
        assertEquals(" ₹ 60", footerText(cart, R.id.tv_total_amount));
    }

    @Test
    public void editDialogChangesOrRemovesALineAndClearAllEmptiesTheCart() {
        // Cart of Apple 180, Potato 30 and Onion 35.
        OrderActivity cart = openCart(1, "Apple", "Potato", "Onion");
        tap(cartRow(cart, "Apple"));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText quantity = edit.findViewById(R.id.get_quantity);
        quantity.setText("");
        for (char key : "6.5".toCharArray()) quantity.append(String.valueOf(key));
        // whole units only, and 5 apples in stock
        assertEquals("65", quantity.getText().toString());
        assertNotNull(quantity.getError());
        tap(edit.findViewById(R.id.btn_add));
        // The refused edit leaves the apple count at 1.
        assertEquals(1, HomeFragment.orderItems.get(0).getCount(), 0);
        quantity.setText("3");
        tap(edit.findViewById(R.id.btn_add));
        // Three apples: 540 plus 30 plus 35 makes 605.
        assertEquals(" ₹ 605", footerText(cart, R.id.tv_total_amount));

        tap(cartRow(cart, "Potato"));
        // In the edit dialog, cancel removes the line: 605 minus 30 makes 575.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertEquals(2, HomeFragment.orderItems.size());
        assertEquals(" ₹ 575", footerText(cart, R.id.tv_total_amount));

        shadowOf(cart).clickMenuItem(R.id.menu_btn_clearall);
        // Clearing needs the confirmation dialog's positive button.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(HomeFragment.orderItems.isEmpty());
        assertTrue(cart.isFinishing());
        // After clearing, the cart closes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cart).getResultCode());
    }

    @Test
    public void bestPromoLowersTheBillByTheServersDiscount() {
        // Apple 180 plus Tomato's first rate card 40 makes 220.
        OrderActivity cart = openCart(1, "Apple", "Tomato");
        // WELCOME50: 10 % of 220, computed by the server
        await(() -> "₹ 22".equals(footerText(cart, R.id.tv_discount_amount)));
        assertEquals("WELCOME50", footerText(cart, R.id.tv_promo_code_applied));
        // The bill after the discount: 220 minus 22.
        assertEquals("₹ 198", footerText(cart, R.id.tv_bill_amount));
    }

    @Test
    public void bestPromoIsAppliedForAnAddressWithHashAndAmpersand() {
        // the promo lookups carry the delivery address in their query string
        Intent intent = shopIntent(1);
        AddressInfo flat = (AddressInfo) intent.getSerializableExtra("address_info");
        // '#' starts a URL fragment and '&' splits query parameters, so the address must be
        // encoded for the lookup to carry it whole.
        flat.address = "Flat #4 & 5, Gandhi Road";
        ItemListActivity shop = open(intent.putExtra("address_info", flat));
        tap(cell(shop, "Apple", "1 kg"));
        // Tomato's first rate card, whatever its weight, as openCart would tap it.
        tap(cell(shop, "Tomato", ((Inventory) rowOf("Tomato").get("rate_card")).getWeight()));
        tap(shop.findViewById(R.id.cv_cart_info));
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        await(() -> "₹ 22".equals(footerText(cart, R.id.tv_discount_amount)));
        assertEquals("WELCOME50", footerText(cart, R.id.tv_promo_code_applied));
        // The same discount and bill as with a plain address.
        assertEquals("₹ 198", footerText(cart, R.id.tv_bill_amount));
    }

    @Test
    public void promoCodeChosenFromTheListIsApplied() {
        // Three taps on Apple's first card: 540.
        OrderActivity cart = openCart(1, "Apple", "Apple", "Apple");
        // the best for 540 is FRESH20 (capped at 100); the buyer picks WELCOME50 instead
        await(() -> "FRESH20".equals(footerText(cart, R.id.tv_promo_code_applied)));
        shadowOf(cart).clickMenuItem(R.id.menu_btn_promo_codes);
        // The promo list is started for a result; its intent is kept for receiveResult below.
        Intent listIntent = shadowOf(cart).getNextStartedActivityForResult().intent;
        PromoCodeListActivity list = Robolectric.buildActivity(PromoCodeListActivity.class, listIntent).setup().get();
        RecyclerView codes = list.findViewById(R.id.listv_customer);
        await(() -> codes.getAdapter().getItemCount() > 0);
        // The row's Apply button closes the list with the chosen code as its result.
        tap(rowWithText(codes, R.id.tv_promo_code, "WELCOME50").findViewById(R.id.btn_apply));
        assertTrue(list.isFinishing());
        // Hands the list's result back to the cart, as the framework would on return.
        shadowOf(cart).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        await(() -> "₹ 50".equals(footerText(cart, R.id.tv_discount_amount)));
        assertEquals("WELCOME50", footerText(cart, R.id.tv_promo_code_applied));
        // 540 minus the server's discount of 50 makes 490.
        assertEquals("₹ 490", footerText(cart, R.id.tv_bill_amount));
        // The toast names the code and the saving without a space after the rupee sign.
        assertEquals("Promo code WELCOME50 applied, you save ₹50", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoCodesFromTheDrawerAreOnlyShown() {
        PromoCodeListActivity list = Robolectric.buildActivity(PromoCodeListActivity.class,
                new Intent(app, PromoCodeListActivity.class).putExtra("DashboardScreen", true)).setup().get();
        RecyclerView codes = list.findViewById(R.id.listv_customer);
        await(() -> codes.getAdapter().getItemCount() > 0);
        View row = rowWithText(codes, R.id.tv_promo_code, "FRESH20");
        // Opened this way, the list hides the Apply button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_apply).getVisibility());
        tap(row);
        // Tapping a row does not close the list.
        assertFalse(list.isFinishing());
    }

    @Test
    public void deliveryDiscountAndFeeHintsExplainTheBill() {
        // Care Pharmacy delivers to the door: free up to 3 km, then 12 a km; FREEDEL takes the delivery charge off
        session.setDoorDelivery(true);
        // Three taps on Hand Sanitizer's first rate card at shop 5.
        OrderActivity cart = openCart(5, "Hand Sanitizer", "Hand Sanitizer", "Hand Sanitizer");
        await(() -> "FREEDEL".equals(footerText(cart, R.id.tv_promo_code_applied)));
        // At 12 a km past the free 3 km, 15.60 means 1.3 km charged.
        assertEquals("₹ 15.60", footerText(cart, R.id.delivery_charge));
        tap(footer(cart).findViewById(R.id.delivery_charge_hint));
        // The delivery hint dialog repeats the charge.
        assertEquals("₹ 15.60", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_delivery_charge)).getText().toString());
        tap(footer(cart).findViewById(R.id.tv_discount_amount_hint));
        // The discount hint dialog shows that FREEDEL takes off exactly the delivery charge.
        assertEquals(" - ₹ 15.60", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_discount_amount)).getText().toString());

        // online payment adds the server's convenience fee
        choosePayment(cart, "Online payment");
        // Advances the clock by a second so that delayed work after the payment choice runs,
        // before waiting for the fee row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> footer(cart).findViewById(R.id.ll_convenience_fee).getVisibility() == View.VISIBLE);
        // The fee is the server's figure, shown with a leading space.
        assertEquals(" ₹ 3.85", footerText(cart, R.id.tv_convenience_fee));
        tap(footer(cart).findViewById(R.id.tv_convenience_fee_hint));
        // The fee hint opens a ConvenienceFeesDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConvenienceFeesDialog);
    }

    @Test
    public void paymentOptionsAreTheModesWalletsAndBanksTheShopAccepts() {
        OrderActivity cart = openCart(1, "Apple");
        tap(cart.findViewById(R.id.btn_payment_type));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.listv_payment_options);
        // The list joins the payment modes with each wallet and bank, which are shown as "Wallet -
        // " or "Bank - " plus a name.
        assertEquals(List.of("Cash", "Card", "Online payment", "Wallet - PayTM", "Bank - State Bank"), texts(options, R.id.tv_wallet_type));
        tap(rowWithText(options, R.id.tv_wallet_type, "Bank - State Bank"));
        // The button shows only the kind, "Bank", and the session stores "BANK".
        assertEquals("Bank", ((TextView) cart.findViewById(R.id.btn_payment_type)).getText().toString());
        assertEquals("BANK", session.getPaymentMethod());
    }

    // ---- checkout ----

    @Test
    public void cashOrderIsPlacedAndHeldByTheServer() {
        OrderActivity cart = openCart(1, "Apple");
        choosePayment(cart, "Cash");
        // Cash goes through the note dialog straight to the status dialog.
        Dialog status = placeOrder(cart, "Leave it at the gate");
        assertEquals("Order placed successfully", ((TextView) status.findViewById(R.id.payment_order_heading)).getText().toString());

        // newOrders lists newest first, so index 0 is the order just placed.
        Order held = newOrders().get(0).getOrderDetails();
        assertEquals("Apple", held.getOrderItems().get(0).getName());
        // One apple: a bill of 180.
        assertEquals(180, held.getBillAmount(), 0);
        // The buyer's note is kept as the hint of the order's first status update.
        assertEquals("Leave it at the gate", held.getOrderStatusUpdates().get(0).getHint());
    }

    @Test
    public void unpaidOnlineOrderFailsThenIsResumedAndPaid() {
        OrderActivity cart = openCart(1, "Apple", "Tomato");
        // Waiting for the promo makes the fee below follow the discounted cart.
        await(() -> "WELCOME50".equals(footerText(cart, R.id.tv_promo_code_applied)));
        choosePayment(cart, "Online payment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> footer(cart).findViewById(R.id.ll_convenience_fee).getVisibility() == View.VISIBLE);
        // 2 % of 220 (the total before the 22 discount) makes 4.40.
        assertEquals(" ₹ 4.40", footerText(cart, R.id.tv_convenience_fee));
        // With no result set up, the online payment comes back cancelled.
        Dialog failed = placeOrder(cart, "");
        assertEquals("Sorry, your order failed", ((TextView) failed.findViewById(R.id.payment_order_heading)).getText().toString());
        assertEquals("payment_cancelled", ((TextView) failed.findViewById(R.id.payment_order_desc)).getText().toString());
        // The status button closes the failure dialog; the cart stays open with its lines.
        tap(failed.findViewById(R.id.payment_order_status_btn));
        // Counted after the failure, so the check below shows that the paid retry adds exactly one
        // new order.
        int ordersBefore = newOrders().size();

        // the same order is taken up again (no note, no second order), this time paid and verified
        Checkout.reportNextPaymentPaid("pay_T1");
        // Submitting again goes straight to payment without the note dialog, so statusDialogAfter
        // is used rather than placeOrder.
        tap(cart.findViewById(R.id.btn_submit_order));
        Dialog paid = statusDialogAfter(failed);
        assertEquals("Order placed successfully", ((TextView) paid.findViewById(R.id.payment_order_heading)).getText().toString());
        ArrayList<OrderBundle> orders = newOrders();
        // The retry adds exactly one order to the server's new orders.
        assertEquals(ordersBefore + 1, orders.size());
        assertEquals("pay_T1", orders.get(0).getOrderDetails().getOnlineOrderTransactionHistory().getPaymentId());
        // the fee the cart showed: 2 % of 220, the total before the promo's discount
        assertEquals(4.40, orders.get(0).getOrderDetails().getConvenienceFees(), 1e-9);

        tap(paid.findViewById(R.id.payment_order_status_btn));
        // After a paid order, the status button opens the online orders screen and empties the
        // cart.
        assertEquals(OnlineOrdersActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HomeFragment.orderItems.isEmpty());
    }

    @Test
    public void emptyCartAndBillUnderTheMinimumAreRefused() {
        ItemListActivity shop = openShop(1);
        View cartBar = shop.findViewById(R.id.cv_cart_info);
        // With an empty cart, the bar's parent is hidden, yet a click on the bar is still handled.
        assertEquals(View.GONE, ((View) cartBar.getParent()).getVisibility());
        tap(cartBar);
        // An empty cart is refused with the minimum bill message.
        assertEquals("The bill amount must be at least 100", ShadowToast.getTextOfLatestToast());

        // One potato, 30, is still under the minimum of 100.
        tap(cell(shop, "Potato", "1 kg"));
        // Clears the earlier toast, so the check below sees a new one.
        ShadowToast.reset();
        tap(cartBar);
        assertEquals("The bill amount must be at least 100", ShadowToast.getTextOfLatestToast());
        // No cart screen was started by either tap.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    // ---- the shop's profile ----

    @Test
    public void shopProfileShowsDetailsCallsOrCopiesTheNumberAndMarksTheMap() {
        BusinessInfoActivity info = openProfile();
        assertEquals("Fresh Basket", ((TextView) info.findViewById(R.id.tv_businessInfo_name)).getText().toString());
        assertEquals("1 Shop Street, Chennai", ((TextView) info.findViewById(R.id.tv_business_address)).getText().toString());
        assertEquals("Groceries", ((TextView) info.findViewById(R.id.tv_categories)).getText().toString());
        // 99 of the shop's 106 orders delivered
        assertTrue(((TextView) info.findViewById(R.id.percentageText)).getText().toString().startsWith("93 % "));

        // with a SIM the number is dialled, without one it is copied
        shadowOf(info).clickMenuItem(R.id.menu_btn_call);
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The '+' of the number is percent-encoded as %2B in the tel: URI.
        assertEquals("tel:%2B914440000001", dial.getDataString());
        // Without a SIM, the call menu copies the number to the clipboard instead.
        shadowOf((TelephonyManager) info.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(info).clickMenuItem(R.id.menu_btn_call);
        // The number is copied unencoded.
        assertEquals("+914440000001", ((ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // An array so the callback can store the map while the local stays effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) info.findViewById(R.id.map_view)).getMapAsync(ready -> map[0] = ready);
        // Runs the main looper so the getMapAsync callback fires.
        idle();
        Marker shopMarker = map[0].getMarkers().get(0);
        // The shop's seeded position is 0.006 degrees north of the buyer's seed point, at the same
        // longitude.
        assertEquals(BackendServer.SEED_LATITUDE + 0.006, shopMarker.getPosition().latitude, 1e-6);
        assertEquals(BackendServer.SEED_LONGITUDE, shopMarker.getPosition().longitude, 1e-6);
    }

    @Test
    public void shopReviewsLoadTenAtATime() {
        BusinessInfoActivity info = openProfile();
        // Tapping the rating count opens the reviews screen.
        tap(info.findViewById(R.id.total_rating_count));
        BusinessInfoRatingReviewActivity reviews = Robolectric.buildActivity(BusinessInfoRatingReviewActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView list = reviews.findViewById(R.id.recyclerview_rating_review);
        // The first page holds ten reviews.
        await(() -> list.getAdapter().getItemCount() == 10);
        // Binding the tenth row asks for the next page.
        rowAt(list, 9);
        // The second page adds the last two of the twelve reviews.
        await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Mohan", ((TextView) rowAt(list, 11).findViewById(R.id.rating_name)).getText().toString());
    }

    // ---- recycled cells and a recreated screen ----

    @Test
    public void aRecycledCellKeepsNeitherThePictureNorTheLongPressOfItsPreviousItem() {
        ItemListActivity shop = openShop(1);
        // Center crop makes pictures visible, so the test can show they are cleared when a cell is
        // reused.
        chooseImageOption(shop, R.id.rd_image_center_crop);
        RecyclerView grid = shop.getPagerFragment().getView().findViewById(R.id.lv_order);
        RecyclerView.ViewHolder banana = grid.getChildViewHolder(cell(shop, "Banana", "1 dozen"));
        assertEquals(View.VISIBLE, banana.itemView.findViewById(R.id.product_img).getVisibility());

        // Potato, without a picture or a price, is bound to the cell that showed Banana
        HashMap<String, Object> potato = rowOf("Potato");
        // Potato's image id and first batch price are cleared through reflection before rebinding.
        setField(potato.get("item"), "imageId", null);
        setField(((Inventory) potato.get("rate_card")).getStockUpdateHistories().get(0), "sellingPrice", 0.0);
        // Rebinds Banana's holder with Potato's position in the "All" tab, as recycling would.
        grid.getAdapter().bindViewHolder(banana, ItemListActivity.viewItemsByCategory.get(0).indexOf(potato));
        assertEquals("Potato", ((TextView) banana.itemView.findViewById(R.id.tv_product_name)).getText().toString().trim());
        // A cell bound to an item without an image must hide the picture left by the previous
        // item.
        assertEquals(View.GONE, banana.itemView.findViewById(R.id.product_img).getVisibility());
        // A long press on a zero-price cell must not open the picker that Banana's binding would
        // have opened.
        banana.itemView.performLongClick();
        idle();
        // The picker fragment uses the tag "fragment_dialog"; finding none means no picker opened.
        assertNull(shop.getSupportFragmentManager().findFragmentByTag("fragment_dialog"));
    }

    @Test
    public void theShopScreenRecreatedWithTheRateCardPickerOpenComesBackWithoutIt() {
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class, shopIntent(1)).setup();
        // Waits for the pager fragment's view, as open does.
        await(() -> screen.get().getPagerFragment() != null && screen.get().getPagerFragment().getView() != null);
        picker(screen.get(), "Tomato", "1 kg");
        // Recreating destroys the screen and restores its fragments from saved state.
        screen.recreate();
        idle();
        ItemListActivity shop = screen.get();
        // The screen survives recreation; the restored picker is dismissed rather than crashing.
        assertFalse(shop.isFinishing());
        // the picker's item, rate card and listener were not kept: it closed
        assertNull(shop.getSupportFragmentManager().findFragmentByTag("fragment_dialog"));
    }

    // ---- the buyer's steps ----

    private Intent shopIntent(long id) {
        // Looks up the shop through the same server call the shop list uses, with the shop id as
        // the query text, from the seed location.
        HashMap<String, Object> request = new HashMap<>();
        request.put("latitude", BackendServer.SEED_LATITUDE);
        request.put("longitude", BackendServer.SEED_LONGITUDE);
        request.put("queryText", String.valueOf(id));
        BusinessSummary summary = call("https://app-apigateway.example/buyer/getBusinessDetails", request, BusinessListResponse.class)
                .getData().getBusinesses().get(0);
        // Home address at the seed location, so the delivery distance is the shop's distance from
        // the seed point.
        AddressInfo home = new AddressInfo();
        home.type = "Home";
        home.address = "12 Anna Salai, Chennai";
        home.latitude = BackendServer.SEED_LATITUDE;
        home.longitude = BackendServer.SEED_LONGITUDE;
        // The extras ItemListActivity reads; tests may replace business, business_id or
        // address_info before opening the screen.
        return new Intent(app, ItemListActivity.class)
                .putExtra("business_id", summary.getBusiness().getId())
                .putExtra("business", summary.getBusiness())
                .putExtra("business_with_distance", summary)
                .putExtra("address_info", home)
                .putExtra("distanceBetweenKM", summary.getDistanceBetween());
    }

    /**
     * Opens shop id and waits until its item grid exists.
     */
    private ItemListActivity openShop(long id) {
        return open(shopIntent(id));
    }

    /**
     * setup() runs the lifecycle up to resume; the grid lives in the pager fragment, which may
     * appear only after the item reply, hence the wait.
     */
    private static ItemListActivity open(Intent intent) {
        ItemListActivity shop = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        await(() -> shop.getPagerFragment() != null && shop.getPagerFragment().getView() != null);
        return shop;
    }

    /** The "All" tab's row of an item's first rate card. */
    private static HashMap<String, Object> rowOf(String name) {
        // Header rows have no rate_card, so the first match is the item's first rate card row;
        // null if the item is absent.
        for (HashMap<String, Object> row : ItemListActivity.viewItemsByCategory.get(0))
            if (row.get("rate_card") != null && ((Item) row.get("item")).getName().equals(name)) return row;
        return null;
    }

    /** The grid cell of an item's rate card in the "All" tab, scrolled into view. */
    private static View cell(ItemListActivity shop, String name, String weight) {
        // Searches the "All" tab's data rows, whose indexes are the grid's adapter positions.
        ArrayList<HashMap<String, Object>> rows = ItemListActivity.viewItemsByCategory.get(0);
        RecyclerView grid = shop.getPagerFragment().getView().findViewById(R.id.lv_order);
        for (int i = 0; i < rows.size(); i++) {
            Inventory card = (Inventory) rows.get(i).get("rate_card");
            // Matching both name and weight tells apart the rate cards of one item.
            if (card != null && ((Item) rows.get(i).get("item")).getName().equals(name) && card.getWeight().equals(weight)) {
                return rowAt(grid, i);
            }
        }
        // Null when no such rate card is listed.
        return null;
    }

    /** The shop menu's image option, chosen and applied. */
    private static void chooseImageOption(ItemListActivity shop, int option) {
        shadowOf(shop).clickMenuItem(R.id.menu_item_image_background);
        Dialog options = ShadowDialog.getLatestDialog();
        // Clicks the radio button by id, then confirms with okay so the choice is saved and
        // applied.
        options.findViewById(option).performClick();
        tap(options.findViewById(R.id.btn_okay));
    }

    private static ImageView picture(ItemListActivity shop, String name) {
        // Looks up the cell by the item's first rate card weight.
        return cell(shop, name, ((Inventory) rowOf(name).get("rate_card")).getWeight()).findViewById(R.id.product_img);
    }

    /** Long press on a cell: the rate card picker's first page. */
    private static View picker(ItemListActivity shop, String name, String weight) {
        // The assertion fails when the long press is not handled.
        assertTrue(cell(shop, name, weight).performLongClick());
        // Advances the clock by 300 ms so delayed work after the long press runs and the picker
        // dialog fragment is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DialogFragment picker = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        // Each rate card batch is a child fragment page; the first page's view holds the quantity
        // field and buttons.
        return picker.getChildFragmentManager().getFragments().get(0).getView();
    }

    private static void search(ItemListActivity shop, String query) {
        shop.searchView.setIconified(false);
        // Submit is false, so filtering comes from the query text change, not from a submit.
        shop.searchView.setQuery(query, false);
        idle();
    }

    /** The item names the current tab's grid shows, in order. */
    private static List<String> shown(ItemListActivity shop) {
        RecyclerView grid = shop.getPagerFragment().getView().findViewById(R.id.lv_order);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            int type = grid.getAdapter().getItemViewType(i);
            // Types 1 and 2 are item rows; other view types are skipped.
            if (type != 1 && type != 2) continue;
            View row = rowAt(grid, i);
            // Type 1 rows show the name in tv_itemname, type 2 rows in tv_product_name; both are
            // trimmed.
            names.add(((TextView) row.findViewById(type == 1 ? R.id.tv_itemname : R.id.tv_product_name)).getText().toString().trim());
        }
        return names;
    }

    /** Taps the first rate card of each named item (again for a repeated name), then the cart bar. */
    private OrderActivity openCart(long shopId, String... taps) {
        ItemListActivity shop = openShop(shopId);
        // A name given twice taps its first rate card twice, so its count goes up by one each
        // time.
        for (String name : taps) tap(cell(shop, name, ((Inventory) rowOf(name).get("rate_card")).getWeight()));
        tap(shop.findViewById(R.id.cv_cart_info));
        Intent next = shadowOf(shop).getNextStartedActivity();
        // Fails here if the cart bar refused the cart (for example under the minimum) instead of
        // opening the cart.
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderActivity.class, next).setup().get();
    }

    private static void choosePayment(OrderActivity cart, String mode) {
        // Opens the payment dialog and taps the row whose text is mode exactly.
        tap(cart.findViewById(R.id.btn_payment_type));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.listv_payment_options);
        tap(rowWithText(options, R.id.tv_wallet_type, mode));
    }

    /** Place order, write the note to the shop, Request; returns the payment status dialog. */
    private static Dialog placeOrder(OrderActivity cart, String note) {
        // Submit first opens the note dialog for the shop.
        tap(cart.findViewById(R.id.btn_submit_order));
        Dialog hint = ShadowDialog.getLatestDialog();
        ((EditText) hint.findViewById(R.id.edit_hint_online_order)).setText(note);
        tap(hint.findViewById(R.id.btn_request));
        // Waits for the payment status dialog that follows the request.
        return statusDialogAfter(hint);
    }

    private static Dialog statusDialogAfter(Dialog previous) {
        // A later dialog with the payment heading is taken as the status dialog; the check on the
        // previous dialog stops the same dialog being returned twice.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.payment_order_heading) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Relies on the cart's rows being in the same order as HomeFragment.orderItems.
     */
    private static View cartRow(OrderActivity cart, String name) {
        RecyclerView rows = cart.findViewById(R.id.lv_order);
        for (int i = 0; i < HomeFragment.orderItems.size(); i++)
            if (HomeFragment.orderItems.get(i).getName().equals(name)) return rowAt(rows, i);
        // Null when the item is not in the cart.
        return null;
    }

    private static View footer(OrderActivity cart) {
        // The footer with totals, promo and fees is the adapter's last position, after the cart
        // lines.
        return rowAt(cart.findViewById(R.id.lv_order), cart.cartAdapter.getItemCount() - 1);
    }

    private static String footerText(OrderActivity cart, int id) {
        return ((TextView) footer(cart).findViewById(id)).getText().toString();
    }

    /** The row of a list whose text view shows text, scrolled into view. */
    private static View rowWithText(RecyclerView list, int id, String text) {
        // Binds every row to read its text; null when no row shows text exactly.
        int position = texts(list, id).indexOf(text);
        return position < 0 ? null : rowAt(list, position);
    }

    /** The text of one view in every row of a list. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) rowAt(list, i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Shop 1's profile, from the item list's menu. */
    private BusinessInfoActivity openProfile() {
        // The profile entry is in shop 1's menu and must be visible.
        ItemListActivity shop = openShop(1);
        assertTrue(shadowOf(shop).getOptionsMenu().findItem(R.id.menu_btn_business_profile).isVisible());
        shadowOf(shop).clickMenuItem(R.id.menu_btn_business_profile);
        return Robolectric.buildActivity(BusinessInfoActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
    }

    /** The buyer's new orders as the server holds them, newest first. */
    private ArrayList<OrderBundle> newOrders() {
        // Asks the server directly for the signed-in buyer's orders with status NEW, with an empty
        // body.
        return call("https://api.example/online-order/pagination/view/NEW", new HashMap<>(), ProfileResponse.class).getData().getListData();
    }

    // ---- plumbing ----

    private static View rowAt(RecyclerView list, int position) {
        // a reply that changes the list while the looper runs leaves its rows unbound until the next layout
        await(() -> {
            // Scrolls and runs the looper on each try until the holder for position is bound.
            list.scrollToPosition(position);
            idle();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder was found by the loop above, so this does not return null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        // performClick is false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        // Runs the main looper so whatever the click posted happens before the test goes on.
        idle();
    }

    private static void idle() {
        // Runs only tasks that are due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setField(Object target, String name, Object value) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses; a missing
            // field fails the test as an AssertionError.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One request through the app's own ApiRequest (POST), the reply parsed into type. */
    private <T> T call(String url, Object body, Class<T> type) {
        // One slot filled by the callback, with either the parsed reply or the VolleyError.
        Object[] reply = new Object[1];
        try {
            // The body goes through the app's Gson setup and then into a JSONObject, as ApiRequest
            // takes one.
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
            // A body that does not serialise to a JSON object fails the test.
            throw new AssertionError(e);
        }
        // Waits for either callback; onFinish leaves the slot empty.
        await(() -> reply[0] != null);
        // An error fails the test with the error's text as the message.
        assertFalse(String.valueOf(reply[0]), reply[0] instanceof VolleyError);
        // Throws ClassCastException if the reply is not a type.
        return type.cast(reply[0]);
    }
}
