/*
 * Shows one shop's stock as category tabs, lets the buyer build a cart, and hands that cart to the
 * order screen. onCreate reads the business, announcement and delivery settings from the intent,
 * then fetchStocks asks the server for the stocks. On success, updateListState builds the tabs
 * through buildTabs. buildTabs groups the items into announcement, all and per-category lists and
 * turns each list into row maps in the static viewItemsByCategory. The cart is the static
 * HomeFragment.orderItems list: updateOrderItem, the clear-cart button and the repeat-order path
 * edit it, and refreshOrderSummary redraws the cart bar. Search and sort act on the current tab's
 * fragment, either filtering in memory through searchHandler or asking the fragment to reload when
 * the reply is paginated. The options menu and the stock reply can arrive in either order, so
 * updateListState, onCreateOptionsMenu and applySearchQuery each check what already exists.
 */
package com.solmevio.saraku.buyer.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.FragmentTabAdapter;
import adapter.ItemListAdapter;

import api.ApiCallback;
import api.ApiRequest;

import app.catalog.Item;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.profile.BusinessInfoActivity;

import app.dialog.ImageOptionsDialog;

import app.business.HomeFragment;

import app.model.Announcement;
import app.model.BusinessListResponse.BusinessListData.BusinessSummary;
import app.model.CategoryListResponse;
import app.model.CategoryListResponse.CategoryListData;
import app.model.SearchFilter;

import app.model3.Order;
import app.model3.OrderItem;

import session.UserSession;

import app.stock.Inventory;
import app.stock.StockUpdate;

import app.model2.Business;
import app.model2.CategoryList.CategoryItem;
import app.model2.DeliveryInfo;
import app.model2.ValidationRules.TaxFormat;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;

/**
 * Helpers such as showToast, setTitleAndSubtitle, formatAmount, configureSoftInput and the
 * clickListener field are not declared here and are used as inherited.
 */
public class ItemListActivity extends BaseActivity {

    private TextView minBillText;
    private TextView emptyText;
    private TextView advHintText;
    private ImageView advHintClose;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Memo for getAnnouncementItems: null until its first call, then returned unchanged for the
     * life of the activity.
     */
    ArrayList<Item> cachedItems = null;

    /**
     * Replaced wholesale by each successful stock reply, and reordered by getAnnouncementItems so
     * that announced items come first.
     */
    public ArrayList<Item> items = new ArrayList<>();
    /**
     * Keyed -1 for the announcement tab, 0 for the all tab, and otherwise by server category id.
     */
    private HashMap<Integer, ArrayList<Item>> itemsByCategory = new HashMap<>();
    /**
     * Row maps from buildViewItems under the same keys as itemsByCategory; static, and replaced by
     * a fresh map on every buildTabs call.
     */
    public static HashMap<Integer, ArrayList<HashMap<String, Object>>> viewItemsByCategory = new HashMap<>();

    /**
     * Chooses between one tax percentage and a central/state split when a repeat order is rebuilt.
     */
    private boolean taxEnabled;
    private Business business;
    private BusinessSummary businessWithDistance;
    private CategoryListData listResponse;
    /**
     * Taken from the business in onCreate; supplies the minimum and maximum bill checked by the
     * cart methods.
     */
    private DeliveryInfo businessSettings;

    /**
     * Holds the sort choice (0 most used, 1 alphabetical) and whether the minimum-bill check is
     * on.
     */
    private UserSession orderPrefs;
    public SearchView searchView;
    private MenuItem searchItem;
    private MenuItem profileItem;
    private MenuItem sortItem;
    private MenuItem imageBackgroundItem;
    private FloatingActionButton addButton;
    private TextView orderAmountText;
    private TextView orderCountText;
    private CardView cartInfoCard;

    /**
     * Shop whose lines are in HomeFragment.orderItems; fetchStocks empties the cart when a
     * different shop id is opened.
     */
    public static long lastBusinessId = 0;
    private ItemListAdapter billLimit;

    /**
     * Ascending by name with case ignored, so "apple" sorts before "Banana".
     */
    private static int compareByName(Item first, Item second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }

    /**
     * Descending by usage count, so an item used 5 times sorts before one used 2 times; equal
     * counts return 0.
     */
    private static int compareByMostUsed(Item first, Item second) {
        if (first.getUsageCount() > second.getUsageCount())
            return -1;
        else if (first.getUsageCount() < second.getUsageCount())
            return 1;
        else
            return 0;
    }

    // re-enables the cart card, which is disabled for 500 millis after a click
    private void enableCartButton() {
        cartInfoCard.setEnabled(true);
    }

    /**
     * Installed as clickListener in onCreate; does nothing unless both business extras were passed
     * in.
     */
    private void openBusinessInfo(View v) {
        if (business != null && businessWithDistance != null) {
            Intent intent = new Intent(this, BusinessInfoActivity.class);
            intent.putExtra("business_info", business);
            intent.putExtra("business_with_distance", businessWithDistance);
            startActivity(intent);
        }
    }

    /**
     * Replaces the shared cart with a new empty list, then redraws the cart bar and the current
     * tab's rows.
     */
    private void clearOrderItems(DialogInterface dialog, int pos) {
        HomeFragment.orderItems = new ArrayList<>();
        refreshOrderSummary();
        getPagerFragment().refreshItems();
    }

    /**
     * Nothing to do, because an AlertDialog closes itself when one of its buttons is pressed.
     */
    private static void onClearCartCancelled(DialogInterface dialog, int pos) {
    }

    /**
     * Asks for confirmation only when the cart has three or more lines; with two lines, for
     * example, it is cleared at once.
     */
    private void onClearCartClicked(View v) {
        if (HomeFragment.orderItems.size() >= 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_order);
            builder.setMessage(R.string.are_you_sure_delete_order);
            builder.setPositiveButton(R.string.remove_all, (dialog, pos) -> {
                clearOrderItems(dialog, pos);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, pos) -> onClearCartCancelled(dialog, pos));
            builder.show();
        } else {
            HomeFragment.orderItems = new ArrayList<>();
            refreshOrderSummary();
            getPagerFragment().refreshItems();
        }
    }

    /**
     * which is the index in the sort dialog's options, matching the cases in sortItems: 0 is most
     * used, 1 is alphabetical.
     */
    private void onSortSelected(DialogInterface dialog, int which) {
        int sort = orderPrefs.getSortBy();
        dialog.dismiss();

        // Choosing the current sort again only closes the dialog.
        if (sort == which) return;

        orderPrefs.setSortBy(which);
        // Before the stock reply, listResponse is null and only the saved preference changes.
        if (listResponse != null) {
            if (listResponse.isPaginationRequired()) {
                // With pagination the fragment reloads instead of sorting the part of the list it
                // holds in memory.
                currentFragment().reloadItems();
            } else {
                // Sorts the fragment's list in place, then shows it unfiltered, or re-runs the
                // current query through searchHandler.
                sortItems(currentFragment().getItems());
                if (searchView.getQuery().toString().isEmpty())
                    currentFragment().showItems(currentFragment().getItems(), false);
                else
                    searchHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Callback from ImageOptionsDialog; a false choice leaves the rows as they are.
     */
    private void applyImageBackground(boolean imageBackGround) {
        if (imageBackGround && currentFragment() != null)
            currentFragment().refreshItems();
    }

    /**
     * For an empty list it touches the menu items, so the options menu must already be created.
     */
    private void updateListState() {
        if (items == null || items.isEmpty()) {
            searchItem.setVisible(false);
            profileItem.setVisible(false);
            sortItem.setVisible(false);
            imageBackgroundItem.setVisible(false);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            setupTabs();
            // The menu may not exist yet; onCreateOptionsMenu then shows these itself.
            if (profileItem != null) {
                profileItem.setVisible(true);
                sortItem.setVisible(true);
                imageBackgroundItem.setVisible(true);
            }
            emptyText.setVisibility(View.GONE);
            // Runs after setupTabs, so a carried query filters the newly created fragments.
            applySearchQuery();
        }
    }

    /**
     * Puts the query carried from the shop list into the search box, once both the items and the
     * options menu exist, whichever comes last.
     */
    private void applySearchQuery() {
        // submit=true also fires onQueryTextSubmit; when the items arrive before the menu, this is
        // a no-op and onCreateOptionsMenu applies the query later.
        if (searchView != null && items != null && !items.isEmpty() && getIntent().getStringExtra("search_query") != null) {
            searchView.setQuery(getIntent().getStringExtra("search_query"), true);
            searchView.setIconified(false);
        }
    }

    /**
     * Rejects the change with a toast when it would push the cart past the maximum bill; otherwise
     * it updates the count of the line with the same stock update history id, or appends the line
     * as new.
     */
    public void updateOrderItem(OrderItem orderItem) {
        if (exceedsMaxBill(orderItem)) {
            showMaxAmtError();
            return;
        }
        OrderItem oldOrder = findExistingItem(orderItem);
        if (oldOrder != null)
            oldOrder.setCount(orderItem.getCount());
        else
            HomeFragment.orderItems.add(orderItem);

        // A count of zero then takes the passed line out of the cart before the bar is redrawn.
        if (orderItem.getCount() == 0)
            HomeFragment.orderItems.remove(orderItem);
        refreshOrderSummary();
    }

    /**
     * True only once stocks have arrived and the reply marks the list as paginated.
     */
    protected boolean isLoadingFinished() {
        return listResponse != null && listResponse.isPaginationRequired();
    }

    /**
     * Rebuilds the adapter and the tabs from the current items each time it is called; the
     * selected tab title is set in bold and the others in regular.
     */
    public void setupTabs() {
        tabLayout.removeAllTabs();
        viewPager.setAdapter(buildTabs());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Child 0 of the TabLayout is taken as the strip holding one view per tab, and
                // child 1 of that view as its title TextView.
                ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
                LinearLayout tabsGroup = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
                ((TextView) tabsGroup.getChildAt(1)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu_Bold.ttf"));
                emptyText.setVisibility(View.GONE);
                // The announcement tab is recognised by its title, which is the same string that
                // buildTabs gives it.
                if (getString(R.string.announcement).contentEquals(tab.getText()))
                    updateAnnouncementHint();
                else findViewById(R.id.ll_adv_hint).setVisibility(View.GONE);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //(Do nothing)
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
                LinearLayout tabsGroup = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
                ((TextView) tabsGroup.getChildAt(1)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu_Regular.ttf"));
            }
        });
        AppUtils.applyFonts(this, tabLayout, false);
    }

    public void showMaxAmtError() {
        // The maximum bill is formatted and put in place of the string's placeholder.
        showToast(getString(R.string.max_amt_should_be_in).replace("XXX", formatAmount(businessSettings.maximumBill)));
    }

    public void refreshOrderSummary() {
        // Amounts come from OrderActivity.getSubtotal rather than being summed here.
        double total = OrderActivity.getSubtotal();
        // Shows the minimum-bill hint when the check is on and the subtotal is below the minimum,
        // for example 150 against 200.
        if (orderPrefs.isMinBillCheckEnabled() && total < businessSettings.getEffectiveMinimumBill()) {
            minBillText.setVisibility(View.VISIBLE);
            minBillText.setText(getString(R.string.min_bill_amt_is)
                    .replace("XXX", String.valueOf(businessSettings.getEffectiveMinimumBill())));
        }
        // The whole cart bar, meaning the card's parent, and the button are hidden when the cart
        // is empty or its total is zero.
        if ((HomeFragment.orderItems == null || HomeFragment.orderItems.isEmpty() || total == 0)) {
            ((View) cartInfoCard.getParent()).setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
        else {
            ((View) cartInfoCard.getParent()).setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            // When the cart is shown, the floating button becomes the clear-cart button wired in
            // onCreate.
            addButton.setImageResource(R.drawable.ic_clear);
            addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkred)));

            AppUtils.animateTextPulse(this, orderAmountText);
            orderAmountText.setText(formatAmount(total));
            String count = String.valueOf(HomeFragment.orderItems.size());
            // The count pulses only when its text changes, for example from "2" to "3"; the amount
            // pulses on every call.
            if (!count.equals(orderCountText.getText().toString())) {
                AppUtils.animateTextPulse(this, orderCountText);
                orderCountText.setText(count);
            }
        }
    }

    /**
     * Stores the list for a category and returns the list it replaced, or null. For nonzero ids,
     * items not yet in this.items by equals are appended to it.
     */
    protected ArrayList<Item> putCategoryItems(int categoryId, ArrayList<Item> items) {
        if (this.items != null)
            for (Item item : items) {
                if (categoryId != 0 && !this.items.contains(item))
                    this.items.add(item);
            }
        return itemsByCategory.put(categoryId, items);
    }

    private void updateTitle() {
        if (items != null) {
            String title = getString(R.string.stocks);
            // The shop name becomes the title, and the subtitle is the stocks label followed by
            // the count, for example "... - 42".
            setTitleAndSubtitle(business.getName(), title + " - " + items.size());
        }
    }

    /**
     * Only when the intent carries repeat_order_details; the cart is rebuilt from scratch by
     * matching each earlier line's stock update history id against every stock update of every
     * rate card of every item.
     */
    private void applyRepeatOrder() {
        if (hasRepeatOrder()) {
            HomeFragment.orderItems = new ArrayList<>();
            ArrayList<OrderItem> repeatOrder = getRepeatOrderDetails().getOrderItems();
            for (OrderItem repeatItem : repeatOrder) {
                for (Item item : items)
                    for (Inventory card : item.getRateCards())
                        for (StockUpdate update : card.getStockUpdateHistories()) {
                            if (update.getCloudId().equals((repeatItem.getStockUpdateHistoryId()))) {
                                OrderItem orderItem = new OrderItem(repeatItem.getCount(), card.getWeight(), update.getSellingPrice(), item.getName(), item.getItemId());
                                orderItem.setRateCard(card);
                                orderItem.setStockUpdateHistory(update);
                                orderItem.setMrp(update.getMrp());
                                // A missing GST type is treated as INCLUDE.
                                orderItem.setGstType(item.getGstType() == null ? Item.GstType.INCLUDE : item.getGstType());
                                if (taxEnabled) {
                                    orderItem.setTaxPercentage(item.getTaxPercentage());
                                    // Tax is percent × 0.01 × count × price, so 5% on 2 units at
                                    // 100 gives 10.
                                    orderItem.setTaxAmount(item.getTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
                                } else {
                                    // The split form keeps integrated tax at zero; 2.5% central
                                    // and 2.5% state on 2 × 100 give 5 each.
                                    orderItem.setCentralTaxPercentage(item.getCentralTaxPercentage());
                                    orderItem.setStateTaxPercentage(item.getStateTaxPercentage());
                                    orderItem.setIntegratedTaxPercentage(0.00);
                                    orderItem.setCentralTaxAmount(item.getCentralTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
                                    orderItem.setStateTaxAmount(item.getStateTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
                                    orderItem.setIntegratedTaxAmount(0.00);
                                }
                                orderItem.setHsnCode(item.getHsnCode());
                                HomeFragment.orderItems.add(orderItem);
                            }
                        }
            }

            if (!HomeFragment.orderItems.isEmpty()) {
                refreshOrderSummary();
                // Goes straight to the order screen only when the new cart has as many lines as
                // the earlier order; otherwise it only redraws the bar.
                if (HomeFragment.orderItems.size() == repeatOrder.size())
                    goToOrder();
            } else {
                Toast.makeText(this, R.string.items_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Filters the current fragment's items by the lowercased query; the message's what value is
     * ignored, so senders use 0 or 1.
     */
    Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ItemListFragment fragment = currentFragment();
            if(fragment.getItems() != null)
            {
                ArrayList<Item> validItems = new ArrayList<>();
                ArrayList<Inventory> rateCards;
                String query = searchView.getQuery().toString().toLowerCase();
                // Iterates over a copy of the fragment's list while building validItems.
                for (Item item : new ArrayList<>(fragment.getItems())) {
                    // A name match keeps all of the item's rate cards as its filtered set.
                    if (item.getName() != null && !item.getName().isEmpty() && item.getName().toLowerCase().contains(query)) {
                        rateCards = item.getRateCards();
                        item.setFilteredRateCards(rateCards);
                        validItems.add(item);
                    }
                    else {
                        // Otherwise only rate cards whose weight contains the query are kept, so
                        // the query "kg" keeps "Rice" with just its "5 kg" card, and an item with
                        // no such card is dropped.
                        rateCards = new ArrayList<>();
                        for(Inventory rateCard : item.getRateCards()) {
                            if (rateCard != null && rateCard.getWeight() != null && !rateCard.getWeight().isEmpty() && rateCard.getWeight().toLowerCase().contains(query)) {
                                rateCards.add(rateCard);
                            }
                        }
                        if (!rateCards.isEmpty()) {
                            item.setFilteredRateCards(rateCards);
                            validItems.add(item);
                        }
                    }
                    // Set on every pass of the loop, so the last pass decides; an empty source
                    // list leaves the empty text as it was.
                    emptyText.setVisibility(validItems.isEmpty() ? View.VISIBLE : View.GONE);
                    emptyText.setText(validItems.isEmpty() ? getString(R.string.no_data_found) : "");
                }
                // true makes buildViewItems read each item's filtered rate cards.
                fragment.showItems(validItems, true);
            }
            return true;
        }
    });

    /**
     * OK from the order screen under this code closes this screen too.
     */
    private final int orderRequestCode = 202;
    private final int repeatRequestCode = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == orderRequestCode)
            finish();
        else if (resultCode == RESULT_OK && requestCode == repeatRequestCode)
            goToOrder();
        else if (resultCode == RESULT_CANCELED)
            getPagerFragment().refresh();
    }

    @Override
    public void onBackPressed() {
        configureSoftInput();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cv_cart_info) {
            cartInfoCard.setEnabled(false);
            goToOrder();
            new Handler().postDelayed(this::enableCartButton, 500);
        } else if (v.getId() == R.id.img_adv_hint_close) {
            advHintText.setVisibility(View.GONE);
            advHintClose.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_itemlist);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise.
        actionBar.setDisplayHomeAsUpEnabled(true);

        orderPrefs = new UserSession(this);

        minBillText = findViewById(R.id.tv_minBillAmt);
        emptyText = findViewById(R.id.tv_empty_text);
        advHintText = findViewById(R.id.adv_hint);
        advHintClose = findViewById(R.id.img_adv_hint_close);
        orderAmountText = findViewById(R.id.order_amt);
        orderCountText = findViewById(R.id.orderlist_count);
        cartInfoCard = findViewById(R.id.cv_cart_info);
        tabLayout = findViewById(R.id.tab_layout_category);
        addButton = findViewById(R.id.fab_add);
        viewPager = findViewById(R.id.view_pager);
        taxEnabled = getTaxFormat() == TaxFormat.TAX;

        // The inherited click listener opens the business info screen.
        clickListener = v -> openBusinessInfo(v);

        // Tracks whether the pager rests between pages; 200 ms after scrolling goes idle, it
        // collapses the search box and refreshes the tab if no partial offset was last reported.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean isScrolling;
            int lastPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                lastPosition = position;
                // Any nonzero offset means the pager is between pages.
                isScrolling = positionOffset != 0 || positionOffsetPixels != 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    new Handler().postDelayed(this::reset, 200);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            private void reset() {
                if (!isScrolling) {
                    searchView.setIconified(true);
                    getPagerFragment().refresh();
                }
            }
        });

        announcement = (Announcement) getIntent().getSerializableExtra("announcement");
        business = (Business) getIntent().getSerializableExtra("business");
        businessWithDistance = (BusinessSummary) getIntent().getSerializableExtra("business_with_distance");
        // Requires the business extra; its delivery info supplies both bill limits.
        businessSettings = business.getDeliveryInfo();
        // A nonzero minimum shows the hint from the start, for example a minimum of 200 puts 200
        // in the message.
        if (businessSettings.getEffectiveMinimumBill() != 0) {
            minBillText.setVisibility(View.VISIBLE);
            minBillText.setText(getString(R.string.min_bill_amt_is)
                    .replace("XXX", String.valueOf(businessSettings.getEffectiveMinimumBill())));
        }

        if (businessSettings != null && businessSettings.maximumBill != 0)
            billLimit = new ItemListAdapter(businessSettings.maximumBill);
        // The request starts before the menu exists, so searchView may still be null when
        // fetchStocks runs.
        fetchStocks();
        addButton.setOnClickListener(this::onClearCartClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_list, menu);
        super.onCreateOptionsMenu(menu);
        searchItem = menu.findItem(R.id.action_search);
        profileItem = menu.findItem(R.id.menu_btn_business_profile);
        sortItem = menu.findItem(R.id.menu_btn_sort);
        imageBackgroundItem = menu.findItem(R.id.menu_item_image_background);
        // The search field lives in the action bar item rather than in the layout, so it exists
        // only from here on.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_items));

        // Shown only once the shop's items are in.
        boolean hasItems = items != null && !items.isEmpty();
        profileItem.setVisible(hasItems);
        sortItem.setVisible(hasItems);
        imageBackgroundItem.setVisible(hasItems);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private String lastQuery = "";

            @Override
            public boolean onQueryTextChange(String query) {
                // Cancels a pending delayed filter, so with more than 300 items only the last
                // keystroke inside 500 ms is filtered.
                searchHandler.removeMessages(1);
                // Filters only while the search box is expanded and a tab exists; a fragment
                // exists only after a stock reply, so listResponse is set below.
                if (!searchView.isIconified() && currentFragment() != null && currentFragment().getItems() != null) {
                    if (query != null && query.length() > 0) {
                        if (listResponse.isPaginationRequired())
                            currentFragment().reloadItems();
                        else if (items.size() > 300)
                            searchHandler.sendEmptyMessageDelayed(1, 500);
                        else
                            searchHandler.sendEmptyMessage(1);
                    } else {
                        // An empty query shows the tab's full list again.
                        emptyText.setVisibility(View.GONE);
                        currentFragment().showItems(currentFragment().getItems(), false);
                    }
                }
                // Returning false lets the SearchView keep its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // For paginated lists, a reload happens only when the query differs from the one
                // last seen here. lastQuery starts as "", so a first empty query does not reload.
                // With no stocks loaded there is nothing to reload.
                if(listResponse != null && listResponse.isPaginationRequired() && !query.equals(lastQuery))
                    currentFragment().reloadItems();
                // Remembered whether or not a reload happened.
                lastQuery = query;
                return false;
            }
        });
        // Starts collapsed, then applies any carried query if the items came first.
        searchView.setIconified(true);
        applySearchQuery();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_btn_sort) {
            // The order of the options must match the cases in sortItems and the saved sort index.
            final CharSequence[] sortOptions = new CharSequence[]{getString(R.string.most_used), getString(R.string.alphabetically)};
            final androidx.appcompat.app.AlertDialog.Builder sortDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            sortDialog.setTitle(R.string.sort_by);
            // The current sort is preselected.
            sortDialog.setSingleChoiceItems(sortOptions, orderPrefs.getSortBy(), (dialog, which) -> onSortSelected(dialog, which));
            sortDialog.show();
        } else if (item.getItemId() == R.id.menu_item_image_background) {
            ImageOptionsDialog.ImageOptionsListener listener = this::applyImageBackground;
            ImageOptionsDialog dialog = new ImageOptionsDialog(this, listener);
            dialog.show();
        } else if (item.getItemId() == R.id.menu_btn_business_profile) {
            Intent intent = new Intent(this, BusinessInfoActivity.class);
            intent.putExtra("business_info", business);
            intent.putExtra("business_with_distance", businessWithDistance);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the bar on return, because the cart may have changed on the order screen.
        refreshOrderSummary();
        configureSoftInput();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private Announcement getAnnouncement() {
        return (Announcement) getIntent().getSerializableExtra("announcement");
    }

    /**
     * On its first call, splits items into announced items and the rest and rewrites items with
     * the announced ones first. Items A, B, C with announced ["C"] give the cache [C] and items
     * [C, A, B].
     */
    public ArrayList<Item> getAnnouncementItems() {
        if (cachedItems != null)
            return cachedItems;

        cachedItems = new ArrayList<>();
        if (hasAnnouncement()) {
            ArrayList<Item> remainingItems = new ArrayList<>();
            // Announced items are given as a JSON array of item id strings; keyword filtering is
            // used only when that array is absent or empty.
            if (announcement.getItems() != null && !announcement.getItems().isEmpty()) {
                JSONArray announcedItems;
                try {
                    announcedItems = new JSONArray(announcement.getItems());
                    boolean isAnnouncedItem;
                    for (Item item : items) {
                        isAnnouncedItem = false;
                        for (int i = 0; i < announcedItems.length(); i++) {
                            if (item.getItemId().equals(announcedItems.getString(i))) {
                                cachedItems.add(item);
                                isAnnouncedItem = true;
                                break;
                            }
                        }
                        if (!isAnnouncedItem)
                            remainingItems.add(item);
                    }
                    items = new ArrayList<>();
                    items.addAll(cachedItems);
                    items.addAll(remainingItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (announcement.getFilterKeywords() != null && !announcement.getFilterKeywords().isEmpty()) {
                boolean isValidItem;
                for (Item item : items) {
                    isValidItem = false;
                    // Keyword matching is a case-insensitive substring test on the name.
                    if (item.getName() != null && !item.getName().isEmpty() && item.getName().toLowerCase().contains(announcement.getFilterKeywords().toLowerCase())) {
                        cachedItems.add(item);
                        isValidItem = true;
                    }
                    if (!isValidItem)
                        remainingItems.add(item);
                }
                items = new ArrayList<>();
                items.addAll(cachedItems);
                items.addAll(remainingItems);
            }
        } else {
            // Without an announcement, an empty list is cached and returned on later calls.
            cachedItems = new ArrayList<>();
        }
        return cachedItems;
    }

    public Announcement announcement;

    /**
     * Null before any adapter is set.
     */
    public ItemListFragment getPagerFragment() {
        return viewPager != null && viewPager.getAdapter() != null ?
                (ItemListFragment) ((FragmentTabAdapter) viewPager.getAdapter())
                        .getItem(viewPager.getCurrentItem())
                : null;
    }

    /**
     * Null for a category id that was never stored.
     */
    protected ArrayList<Item> getItemsByCategory(int categoryId) {
        return itemsByCategory.get(categoryId);
    }

    /**
     * Sorts the given list in place and logs the choice on each call; an unknown sort index leaves
     * the order unchanged. The sort is stable, so items with equal counts keep their previous
     * order.
     */
    public void sortItems(ArrayList<Item> items) {
        if (items == null)
            return;

        Comparator<Item> compare;
        switch (orderPrefs.getSortBy()) {
            case 0:
                SarakuApplication.logItemSelected("Sort_By_Most_Used", "ItemList Screen");
                compare = ItemListActivity::compareByMostUsed;
                break;

            case 1:
                SarakuApplication.logItemSelected("Sort_By_Alpha", "ItemList Screen");
                compare = ItemListActivity::compareByName;
                break;

            default:
                return;
        }
        Collections.sort(items, compare);
    }

    /**
     * Needs the options menu to exist, because it reads the search query.
     */
    public SearchFilter buildStockRequest() {
        SearchFilter request = new SearchFilter();
        request.setBusinessId(getIntent().getLongExtra("business_id", 0));
        request.setSortBy(orderPrefs.getSortBy());
        request.setSearchQuery(searchView.getQuery().toString());
        return request;
    }

    /**
     * Turns items into row maps: view_type 2 is one row for a single-view item or an item with
     * exactly one rate card, using its first rate card. Otherwise view_type 1 is a header, then
     * one view_type 3 row per rate card, then a view_type 4 filler when the count is odd. Three
     * cards, for example, give five rows.
     */
    public ArrayList<HashMap<String, Object>> buildViewItems(ArrayList<Item> toAdd, boolean isFiltered) {
        ArrayList<HashMap<String, Object>> viewItems = new ArrayList<>();
        for (Item item : toAdd) {
            ArrayList<Inventory> stocks = isFiltered ? item.getFilteredRateCards() : item.getRateCards();
            // Also changes the item itself: initials are set on every call, and a random color is
            // picked only when none is set.
            item.setInitials(AppUtils.getInitials(item.getName()));
            if (item.getColor() == null || item.getColor().isEmpty())
                item.setColor(AppUtils.colorblindSafeColors[new Random().nextInt(AppUtils.colorblindSafeColors.length)]);
            HashMap<String, Object> regularItem = new HashMap<>();
            regularItem.put("item", item);
            if (item.isSingleView() || item.getRateCards().size() == 1) {
                regularItem.put("view_type", 2);
                // A single-view item with no rate cards gets no row.
                if (item.getRateCards().size() > 0) {
                    regularItem.put("rate_card", item.getRateCards().get(0));
                    viewItems.add(regularItem);
                }
            } else {
                regularItem.put("view_type", 1);
                // Filtered lists use the filtered cards, so an item whose list is empty or null
                // adds no header either.
                if (stocks != null)
                    for (int i = 0; i < stocks.size(); i++) {
                        if (i == 0 && !item.isSingleView()) {
                            viewItems.add(regularItem);
                        }
                        Inventory stock = stocks.get(i);
                        HashMap<String, Object> itemMap = new HashMap<>();
                        itemMap.put("item", item);
                        itemMap.put("rate_card", stock);
                        itemMap.put("view_type", 3);
                        viewItems.add(itemMap);
                        if (i == stocks.size() - 1 && stocks.size() % 2 != 0) {
                            HashMap<String, Object> fillerMap = new HashMap<>();
                            fillerMap.put("item", item);
                            fillerMap.put("view_type", 4);
                            viewItems.add(fillerMap);
                        }
                    }
            }
        }
        return viewItems;
    }

    public boolean hasAnnouncement() {
        return getAnnouncement() != null;
    }

    private boolean hasRepeatOrder() {
        return getIntent().hasExtra("repeat_order_details");
    }

    /**
     * Resets the cart when the shop id differs from the static lastBusinessId, then reuses already
     * loaded items or requests up to 1000 stocks from offset 0.
     */
    private void fetchStocks() {
        SearchFilter request = new SearchFilter();
        request.setBusinessId(getIntent().getLongExtra("business_id", 0));
        if (hasAnnouncement())
            request.setAnnouncementId(getAnnouncement().getAnnouncementId());
        if (lastBusinessId != getIntent().getLongExtra("business_id", 0)) {
            HomeFragment.orderItems = new ArrayList<>();
        }
        lastBusinessId = getIntent().getLongExtra("business_id", 0);
        if (items != null && !items.isEmpty()) {
            setupTabs();
            emptyText.setVisibility(View.GONE);
            applySearchQuery();
            return;
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        // The search field does not exist yet when this is called from onCreate, so an empty query
        // is sent.
        request.setSearchQuery(searchView != null ? searchView.getQuery().toString() : "");
        request.setDataPerPage(1000);
        request.setOffset(0);
        request.setSortBy(orderPrefs.getSortBy());
        new ApiRequest(ItemListActivity.this,
                "https://app-apigateway.marketplace.example/buyer/getBusinessPrimaryStocksInfo", request,
                new ApiCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        CategoryListResponse response = (CategoryListResponse) o;
                        // Only status 200 is handled; any other status leaves the screen as it
                        // was.
                        if (response.status == 200) {
                            listResponse = response.getData();
                            items = response.getData().getItems();
                            // The tabs are built before applyRepeatOrder, which may open the order
                            // screen straight away.
                            updateListState();
                            applyRepeatOrder();
                            updateTitle();
                            emptyText.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
                            emptyText.setText(items == null || items.isEmpty() ? getString(R.string.no_data_found) : "");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        showToast(error.toString());
                    }

                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                }).setResponseClass(CategoryListResponse.class).execute();
    }

    /**
     * Builds a fresh adapter with an announcement tab first when it has items, then an all tab
     * that is always present, then one tab per category that has at least one item. With
     * categories 7 and 9 and items only in 7, the tabs are all and 7's name.
     */
    private FragmentTabAdapter buildTabs() {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        viewItemsByCategory = new HashMap<>();
        if (hasAnnouncement() && announcement != null) {
            ArrayList<Item> categoryItems = getAnnouncementItems();
            // The -1 key is stored even when the list is empty.
            itemsByCategory.put(-1, categoryItems);
            if (!categoryItems.isEmpty()) {
                Fragment category = new ItemListFragment();
                Bundle b = new Bundle();
                b.putInt("category_id", -1);
                viewItemsByCategory.put(-1, buildViewItems(categoryItems, false));
                category.setArguments(b);
                pagerAdapter.addFragment(category, getString(R.string.announcement));
                updateAnnouncementHint();
            }
        }

        // The same list object as items, not a copy; getAnnouncementItems has already put
        // announced items first.
        ArrayList<Item> allItems = items;

        itemsByCategory.put(0, allItems);
        Fragment category = new ItemListFragment();
        Bundle b = new Bundle();
        b.putInt("category_id", 0);
        viewItemsByCategory.put(0, buildViewItems(allItems, false));
        category.setArguments(b);
        pagerAdapter.addFragment(category, getString(R.string.all));

        for (CategoryItem item : listResponse.getCategories()) {
            ArrayList<Item> categoryItems = new ArrayList<>();
            for (Item product : items)
                if (product.getCategoryId() == item.categoryId)
                    categoryItems.add(product);
            itemsByCategory.put(item.categoryId, categoryItems);
            if (categoryItems.size() > 0) {
                category = new ItemListFragment();
                b = new Bundle();
                b.putInt("category_id", item.categoryId);
                viewItemsByCategory.put(item.categoryId, buildViewItems(categoryItems, false));
                category.setArguments(b);
                pagerAdapter.addFragment(category, item.name);
            }
        }

        return pagerAdapter;
    }

    private Order getRepeatOrderDetails() {
        return (Order) getIntent().getSerializableExtra("repeat_order_details");
    }

    /**
     * Null until setupTabs has set pagerAdapter: the search box is there before the stocks arrive
     * and after a stock reply that brought none.
     */
    private ItemListFragment currentFragment() {
        return pagerAdapter == null ? null : (ItemListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Returns the first cart line with the same stock update history id, or null.
     */
    private OrderItem findExistingItem(OrderItem orderItem) {
        String stockUpdateHistoryId = orderItem.getStockUpdateHistoryId();
        for (OrderItem item : HomeFragment.orderItems) {
            if (item.getStockUpdateHistoryId().equals(stockUpdateHistoryId))
                return item;
        }
        return null;
    }

    /**
     * True when the cart already holds this exact line: the same stock update history with the same
     * count, so adding it again would change nothing.
     */
    public boolean containsItem(OrderItem orderItem) {
        OrderItem existing = findExistingItem(orderItem);
        return existing != null && existing.getCount() == orderItem.getCount();
    }

    /**
     * Shows a message dialog whose only button closes it.
     */
    public void showDuplicateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.already_added);
        builder.setMessage(R.string.item_already_in_cart);
        builder.setPositiveButton(R.string.ok, (dialog, pos) -> dialog.dismiss());
        builder.show();
    }

    private void goToOrder() {
        // Below the minimum, for example a subtotal of 150 against 200 with the check on, it shows
        // a toast and stays on this screen.
        int minBillAmt = businessSettings.getEffectiveMinimumBill();
        if (orderPrefs.isMinBillCheckEnabled() && OrderActivity.getSubtotal() < minBillAmt) {
            minBillText.setText(getString(R.string.min_bill_amt_is).replace("XXX", String.valueOf(businessSettings.getEffectiveMinimumBill())));
            showToast(getString(R.string.min_amt_should_be_in).replace("XXX", String.valueOf(minBillAmt)));
        } else {
            Intent intent = new Intent(this, OrderActivity.class);
            // Passes this screen's own extras on to the order screen; the request code is what
            // lets an OK result close this screen.
            intent.putExtra("address_info", getIntent().getSerializableExtra("address_info"));
            intent.putExtra("distanceBetweenKM", getIntent().getDoubleExtra("distanceBetweenKM", 0));
            intent.putExtra("business", getIntent().getSerializableExtra("business"));
            intent.putExtra("announcement", getIntent().getSerializableExtra("announcement"));
            intent.putExtra("pronouncement_id", getIntent().getLongExtra("pronouncement_id", 0));
            startActivityForResult(intent, orderRequestCode);
        }
    }

    /**
     * True only when the other lines plus this line's price strictly exceed maximumBill. For
     * example, 900 + 150 against 1000 gives true, while 850 + 150 gives false. A maximumBill of 0
     * means the shop set no maximum, so nothing exceeds it.
     */
    public boolean exceedsMaxBill(OrderItem orderItem) {
        return businessSettings.maximumBill != 0 && OrderActivity.getOtherItemsTotal(orderItem)
                + orderItem.computeTotalPrice() > businessSettings.maximumBill;
    }

    public void updateAnnouncementHint() {
        // The hint shows when there is an announcement and either an in-app purchase id is set or
        // the shop has no items; its text puts the shop name in place of the placeholder.
        findViewById(R.id.ll_adv_hint).setVisibility(business != null && announcement != null &&
            hasAnnouncement() && (announcement.getInAppPurchaseId() != 0 || items.size() == 0)
                ? View.VISIBLE : View.GONE);
        if (business != null && announcement != null &&
                hasAnnouncement() && (announcement.getInAppPurchaseId() != 0 || items.size() == 0))
            advHintText.setText(getString(R.string.announcement_hint).replace("XXX", business.getName()));
    }
}
