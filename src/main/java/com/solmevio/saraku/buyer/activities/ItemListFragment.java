/*
 * Loads one category's stock items from a paginated endpoint and shows them in a two-column grid.
 * The item list itself lives in the hosting ItemListActivity, keyed by category: appendItems adds
 * each new page to it, and buildAdapterRows turns the whole list into adapter rows. Scrolling to
 * the last row calls loadMore. loadMore skips the call if a request is in flight, the category is
 * not the pager's current one, or the filter repeats the last one; otherwise it posts a
 * SearchFilter whose offset is the number of items already loaded. refresh chooses between
 * reloading from offset 0, loading the first page, redrawing, or building a new adapter.
 */
package com.solmevio.saraku.buyer.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import adapter.ItemListAdapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiCallback;
import api.ApiRequest;

import app.catalog.Item;
import app.model.ItemListResponse;
import app.model.SearchFilter;
import app.res.BaseFragment;
import session.UserSession;
import app.stock.Inventory;
import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.snackbar.Snackbar;
import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * A fragment showing the stocks of one category as a paginated grid.
 */
public class ItemListFragment extends BaseFragment {

    private UserSession session;
    private Dialog dialog;
    /**
     * reloadItems sets this back to -1. While it is -1 no snackbar is shown and the ApiRequest
     * keeps its own dialog, so only the first page shows a blocking dialog.
     */
    private int currentPage = -1;
    /**
     * Sent as dataPerPage and replaced by the server's dataPerPage after each successful response.
     */
    protected int pageLimit = 100;
    private boolean loading = false;
    private int categoryId;
    private View parentLayout;
    private ItemListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * The filter of the last successful response. isSameParams compares the next filter against it
     * so the same offset is not fetched twice.
     */
    private SearchFilter lastParams;

    /**
     * Instantiates a new Item list fragment.
     */
    public ItemListFragment() {
    }

    /**
     * load more data
     */
    private void loadMore() {
        // currentPage is -1 until the first successful response, then holds the server's total
        // count, so no request is made once the loaded item count reaches that total. The loading
        // flag allows only one request in flight.
        if (loading || currentPage == getItems().size()) {
            return;
        }

        // getActivity is null once the fragment is detached, and buildParams and getItems both go
        // through the activity.
        if (getItemListActivity() == null) {
            return;
        }

        // Fragments of the other categories share the same activity and scroll state, so only the
        // category that the pager fragment currently shows may send a request.
        if (getItemListActivity().getPagerFragment().categoryId != categoryId) {
            return;
        }

        final SearchFilter params = buildParams();

        if (isSameParams()) {
            return;
        }

        loading = true;
        // The snackbar stands in for a progress bar. setDuration replaces LENGTH_LONG with 20000
        // ms, and dismiss in each callback ends it sooner.
        final Snackbar pd = Snackbar.make(
                getActivity().findViewById(android.R.id.content),
                "Loading....",
                Snackbar.LENGTH_LONG);
        pd.setDuration(20000);
        if (currentPage != -1) {
            pd.show();
        }
        ApiRequest itemListRequest = new ApiRequest(getItemListActivity(),
                "https://app-apigateway.shop.example/buyer/getPaginatedStocksForBusiness", params, new ApiCallback() {

            @Override
            public void onError(VolleyError error) {
                // loading is cleared and lastParams is left unchanged, so a later scroll can retry
                // the same offset.
                pd.dismiss();
                loading = false;
                VolleyLog.e("Error: ", error.getMessage());
                showError(error.toString());
            }

            @Override
            public void onFinish() {
                pd.dismiss();
                loading = false;
            }

            @Override
            public void onSuccess(Object obj) {
                loading = false;
                pd.dismiss();
                ItemListResponse response = (ItemListResponse) obj;
                // lastParams is set before the status check, so a non-200 reply also counts as the
                // last request for isSameParams.
                ItemListFragment.this.lastParams = params;
                if (response.status == 200) {
                    // Holds the total record count, not a page number. Example: total 230 with 100
                    // per page gives offsets 0, 100 and 200; after the third page the list holds
                    // 230 items and loadMore stops.
                    currentPage = response.getData().getTotalNoOfRecords();
                    pageLimit = response.getData().getDataPerPage();
                    appendItems(response.getData().getItems());
                    // refreshItems can leave the RecyclerView without an adapter, so it is
                    // attached again here.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                    // Rebuilds every row from the whole accumulated list, not only from the new
                    // page.
                    showItems(getItems(), false);
                }
            }
        }).setResponseClass(ItemListResponse.class);

        if (currentPage != -1) {
            itemListRequest.hideDialog();
        }
        itemListRequest.executeForm();
    }

    private ItemListActivity getItemListActivity() {
        return (ItemListActivity) getActivity();
    }

    private int lastVisiblePosition() {
        // The cast holds because GridLayoutManager, set in setupAdapter, extends
        // LinearLayoutManager.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }

    private SearchFilter buildParams() {
        // The activity supplies the base filter, including the search query and sort. This method
        // then sets page size, offset and category.
        final SearchFilter params = getItemListActivity().buildStockRequest();
        params.setDataPerPage(pageLimit);
        // The offset counts loaded items, not adapter rows: one item can expand to several rows.
        params.setOffset(getItems().size());
        params.setCategoryId(categoryId);
        return params;
    }

    private boolean isSameParams() {
        final SearchFilter params = buildParams();
        final SearchFilter lastParams = this.lastParams;
        return lastParams != null && lastParams.getSearchQuery().equals(params.getSearchQuery())
                && lastParams.getOffset() == params.getOffset() && lastParams.getSortBy() == params.getSortBy();
    }

    private void setupAdapter() {
        // The first rows come from the activity's static viewItemsByCategory map for this
        // category.
        adapter = new ItemListAdapter(getItemListActivity(), ItemListActivity.viewItemsByCategory.get(getCategoryId()), this);
        adapter.setEmptyView(recyclerView, emptyText);
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1, the item header from buildAdapterRows, fills both columns. Every
                // other type takes one column, so rate cards and their placeholder sit two to a
                // line.
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Gets category id.
     *
     * @return the category id
     */
    protected int getCategoryId() {
        return this.categoryId;
    }

    /**
     * get items
     *
     * @return the items
     */
    public ArrayList<Item> getItems() {
        // The list lives in the activity, so it outlives this fragment's view. The cast fails if
        // another activity hosts the fragment.
        return ((ItemListActivity) getActivity()).getItemsByCategory(categoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_item_list,
                container, false);
        session = new UserSession(getActivity());
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The "category_id" argument is required; getArguments must not be null here.
        categoryId = getArguments().getInt("category_id");
        parentLayout = rootView.findViewById(R.id.layout_parent);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_order);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_text);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Asks for the next page only when the last adapter row is visible and the
                // activity has finished loading. -1 means no row is visible.
                if (getActivity() != null && getItems() != null) {
                    if (((ItemListActivity) getActivity()).isLoadingFinished()
                            && lastVisiblePosition() != -1 && lastVisiblePosition() == (recyclerView.getAdapter().getItemCount() - 1)) {
                        loadMore();
                    }
                }
            }
        });
        // On a freshly created view the RecyclerView has no adapter, so refresh ends in
        // setupAdapter rather than a request.
        refresh();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refresh.
     */
    public void refresh() {
        if (getItemListActivity() != null) {
            if (getItemListActivity().isLoadingFinished()) {
                // With a non-empty search query and a filter equal to the last one, the list is
                // cleared and loaded again from offset 0.
                if (lastParams != null
                        && !lastParams.getSearchQuery().isEmpty()
                        && isSameParams()) {
                    reloadItems();
                    return;
                }

                if (adapter != null && recyclerView != null && recyclerView.getAdapter() != null) {
                    // If the adapter is attached, an empty list loads the first page and a
                    // non-empty one is only redrawn. Otherwise, including while the activity is
                    // still loading, a new adapter is built.
                    if (adapter.getItemCount() == 0) {
                        if (((ItemListActivity) getActivity()).isLoadingFinished()) {
                            loadMore();
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }

            setupAdapter();
        }
    }

    /**
     * Refresh items
     */
    protected void refreshItems() {
        //get latest items
        if (adapter != null) {
            // Rebuilds the rows using the unfiltered rate cards.
            adapter.setItems(buildAdapterRows(getItemListActivity().getItemsByCategory(getCategoryId()), false));
        } else {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * reload items
     */
    protected void reloadItems() {
        // Setting -1 and an empty list makes the next offset 0 and lets loadMore's guard pass,
        // since 0 is never equal to -1.
        currentPage = -1;
        if (adapter != null) {
            adapter.setItems(new ArrayList<>());
        }
        ((ItemListActivity) getActivity()).putCategoryItems(categoryId, new ArrayList<Item>());
        loadMore();
    }

    /**
     * show items
     *
     * @param itms         items
     * @param showRateCard is showing rate card
     */
    public void showItems(ArrayList<Item> itms, boolean showRateCard) {
        adapter.setItems(buildAdapterRows(itms, showRateCard));
    }

    /**
     * builds the adapter rows
     *
     * @param items        list
     * @param showRateCard is rate item
     * @return the array list
     */
    public ArrayList<HashMap<String, Object>> buildAdapterRows(ArrayList<Item> items, boolean showRateCard) {
        // Each row is a map with "item", "view_type" and sometimes "rate_card". Example: an item
        // with three rate cards and no single view gives header (1), three cards (3) and a
        // placeholder (4), which are five rows: a full-width header, then 2 + 1 cards, then the
        // filler cell.
        final ArrayList<HashMap<String, Object>> mItms = new ArrayList<>();
        ArrayList<Inventory> stocks;
        for (final Item itm : items) {
            if (showRateCard) {
                stocks = itm.getFilteredRateCards();
            } else {
                stocks = itm.getRateCards();
            }
            // Initials and colour are written back to the Item, so a random colour is picked only
            // on the first build and stays the same on later rebuilds.
            if (itm.getInitials() == null || itm.getInitials().isEmpty())
                itm.setInitials(AppUtils.getInitials(itm.getName()));
            itm.setColor(itm.getColor() != null && !itm.getColor().isEmpty() ? itm.getColor() : AppUtils.colorblindSafeColors[new Random().nextInt(AppUtils.colorblindSafeColors.length)]);

            final HashMap<String, Object> itmHashMap = new HashMap<>();
            itmHashMap.put("item", itm);

            // This test always uses getRateCards, even when filtered rate cards are shown. A
            // single-view item with no rate cards adds no row at all.
            if (itm.isSingleView() || itm.getRateCards().size() == 1) {
                itmHashMap.put("view_type", 2);
                if (itm.getRateCards().size() > 0) {
                    itmHashMap.put("rate_card", itm.getRateCards().get(0));
                    mItms.add(itmHashMap);
                }
            } else {
                itmHashMap.put("view_type", 1);

                if (stocks != null) {
                    for (int i = 0; i < stocks.size(); i++) {
                        // The header is added just before the first card, so an item whose stocks
                        // list is empty or null gets no rows.
                        if (i == 0 && !itm.isSingleView()) {
                            mItms.add(itmHashMap);
                        }

                        final Inventory stkItm = stocks.get(i);
                        final HashMap<String, Object> stockItmHashMap = new HashMap<>();
                        stockItmHashMap.put("item", itm);
                        stockItmHashMap.put("rate_card", stkItm);
                        stockItmHashMap.put("view_type", 3);
                        mItms.add(stockItmHashMap);
                        // An odd card count would leave the second column empty, so one
                        // placeholder cell fills it.
                        if (i == (stocks.size() - 1) && stocks.size() % 2 != 0) {
                            final HashMap<String, Object> remptyPlaceholderHashMap = new HashMap<>();
                            remptyPlaceholderHashMap.put("item", itm);
                            remptyPlaceholderHashMap.put("view_type", 4);
                            mItms.add(remptyPlaceholderHashMap);
                        }
                    }
                }
            }
        }
        return mItms;
    }

    /**
     * append items
     *
     * @param items
     */
    public void appendItems(final ArrayList<Item> items) {
        final ItemListActivity activity = (ItemListActivity) getActivity();
        final ArrayList<Item> content = activity.getItemsByCategory(categoryId);
        // Adds to the activity's list in place, so the next buildParams offset grows by
        // items.size().
        content.addAll(items);
        activity.putCategoryItems(categoryId, content);
    }
}
