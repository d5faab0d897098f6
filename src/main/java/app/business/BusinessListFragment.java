/*
 * Shows a paged list of nearby businesses fetched from the buyer nearBy endpoint.
 * BusinessRowHandler binds each row, and businesses with announcements get a nested list bound by
 * AnnouncementRowHandler. Filters, address, order type and search text come from the parent
 * HomeFragment held in filterHost. loadFirstPage resets the page number, and loadBusinesses sends
 * one request at a time, guarded by loading. A success replaces the list on the first page or
 * appends to it, then stores the next page number, where -1 ends paging. Scrolling to the last row
 * requests the next page, and pull-to-refresh reloads the first.
 */
package app.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.DelegatingAdapter;

import api.ApiCallback;
import api.ApiRequest;
import api.VolleySingleton;

import app.model.Announcement;
import app.model.BusinessListResponse;
import app.model.ProductSearchRequest;
import app.model2.Business;
import app.res.BaseFragment;
import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListFragment extends BaseFragment {

    /**
     * View type for rows whose announcement list is non-empty; all other rows use 0.
     */
    static final int TYPE_ANNOUNCEMENT_HOLDER = 1;
    /**
     * Replaced by the response list on each first-page load. Row handlers and callbacks read it
     * through the fragment at call time.
     */
    protected ArrayList<BusinessListResponse.BusinessListData.BusinessSummary> businesses = new ArrayList<>();
    protected TextView emptyView;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView listView;
    protected DelegatingAdapter adapter;
    protected HomeFragment filterHost;
    /**
     * Seek steps in milliseconds for the video forward and backward buttons.
     */
    int forwardSeekMs = 10_000;
    int backwardSeekMs = 10_000;
    /**
     * Star image ids in display order; star i is filled when i+1 is at most the rating.
     */
    int[] starViewIds = {
        R.id.imgv_star_1, R.id.imgv_star_2, R.id.imgv_star_3, R.id.imgv_star_4,
            R.id.imgv_star_5};
    private VolleySingleton volleySingleton;
    private int sortMode = 0;
    protected final int pageSize = 10;
    /**
     * Page number for the next request. Once the response's next page number sets it to -1,
     * loadBusinesses and the scroll listener stop asking.
     */
    protected int pageOffset = 0;
    private final int pageStep = 1;
    private final int firstPage = 0;
    /**
     * True while a request is in flight. Every callback clears it, as does a failure to build the
     * request body.
     */
    private boolean loading = false;

    /**
     * Builds the nested adapter for one business. Each announcement's view type is its format
     * code, read from businesses at call time.
     */
    final DelegatingAdapter buildNestedAdapter(
        final int position, final Business business) {
        final ArrayList announcements = businesses.get(position)
            .getAnnouncementList();
        final BusinessListResponse.BusinessListData.BusinessSummary summary = businesses
            .get(position);
        return new DelegatingAdapter<>(announcements,
            new AnnouncementRowHandler(this, announcements, position,
                business, summary),
            new DelegatingAdapter.ViewTypeProvider() {
                @Override
                public int getViewType(int pos) {
                    return ((Announcement) businesses.get(position)
                        .getAnnouncementList()
                        .get(pos)).getFormatCode();
                }
            });
    }


    final boolean isSearchForSubscription() {
        // getArguments must not be null here; a missing flag counts as false.
        return getArguments().getBoolean("search_business_for_subscription",
            false);
    }

    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadFirstPage();
    }

    public void updateEmptyViewIcon(View headerLayout) {

        if (emptyView != null) {
            int icon;
            // Shows the edit icon when the filter header is visible and the retry icon when it is
            // hidden, drawn on the right of the text.
            icon = headerLayout.getVisibility() == View.VISIBLE
                ? R.drawable.ic_edit_grey
                : R.drawable.ic_retry;
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    {
        // Runs before any constructor body, so the adapter exists before onCreateView. Its type
        // provider reads the businesses field on each call, not the list present at this point.
        adapter = new DelegatingAdapter<>(businesses,
            new BusinessRowHandler(
                this),
            new DelegatingAdapter.ViewTypeProvider() {
                @Override
                public int getViewType(int position) {
                    return businesses.get(position)
                        .getAnnouncementList() != null
                        && !businesses.get(position)
                        .getAnnouncementList()
                        .isEmpty()
                        ? TYPE_ANNOUNCEMENT_HOLDER
                        : 0;
                }
            });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getBoolean without a default returns false for a missing key. Plain lists therefore load
        // at once, while advertisement and subscription lists do not load here.
        if (!getArguments().getBoolean("advertisement")
            && !getArguments().getBoolean("subscription"))
            loadFirstPage();
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_business_list, container,
            false);

        AppUtils.applyFonts(getActivity(), view, false);
        volleySingleton = new VolleySingleton(getActivity());
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tv_emptyview);
        refreshLayout = view.findViewById(R.id.pullToRefresh);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isAtTop() {
                // The list counts as at its top when it has no children or its first child is
                // flush with the top.
                return listView.getChildCount() == 0
                    || listView.getChildAt(0).getTop() == 0;
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag hides the filter header.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    filterHost.hideHeader();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the list is at its top.
                refreshLayout.setEnabled(isAtTop());
                int lastVisiblePos = ((LinearLayoutManager) listView.getLayoutManager())
                    .findLastVisibleItemPosition();
                // Reaching the last row asks for the next page. loadBusinesses drops the call
                // while one is loading, so a burst of scroll events sends one request.
                if (!businesses.isEmpty()
                    && lastVisiblePos == businesses.size() - 1
                    && pageOffset != -1) {
                    loadBusinesses(
                        getArguments().getBoolean("advertisement"),
                        getArguments().getBoolean("subscription"));
                }
            }
        });

        // The parent must be a HomeFragment, or the cast throws. filterHost is set after the
        // scroll listener is registered, which reads it only when it fires.
        filterHost = (HomeFragment) getParentFragment();

        view.findViewById(R.id.tv_emptyview)
            .setOnClickListener(this::onEmptyViewClick);
        return view;
    }

    public void onEmptyViewClick(View emptyView) {
        // With the header visible the empty view reloads the first page; otherwise it toggles the
        // header.
        if (filterHost.getHeaderLayout().getVisibility() == View.VISIBLE)
            loadFirstPage();
        else filterHost.toggleHeader();
    }

    protected void loadBusinesses(boolean forAnnouncement, boolean forSubscription) {

        // Preconditions: no request in flight, a selected address, a non-empty address list and
        // pages left. If any fails, nothing is sent and the refresh spinner is left as it is.
        if (loading) return;
        if (filterHost == null || filterHost.getSelectedAddress() == null)
            return;
        if (filterHost.getAddressList().isEmpty())
            return;

        if (pageOffset == -1) {
            return;
        }

        // The order type switch stays disabled until a callback re-enables it.
        filterHost.getOrderTypeSwitch().setEnabled(false);

        ProductSearchRequest request = new ProductSearchRequest();
        request.setLatitude(filterHost.getSelectedAddress().latitude);
        request.setLongitude(filterHost.getSelectedAddress().longitude);

        // Subscription searches send only the subscription flag. Otherwise the category ids of the
        // filter items are sent in order, e.g. items with ids 4 and 9 give [4, 9], along with the
        // announcement flag.
        if (forSubscription) {
            request.setForSubscription(true);
        } else {
            int categoryIds[] = new int[filterHost.getFilterItems().size()];
            for (int i = 0; i < filterHost.getFilterItems().size(); i++) {
                categoryIds[i] = filterHost.getFilterItems().get(i).categoryId;
            }
            request.setCategoriesIds(categoryIds);
            request.setForAnnouncement(forAnnouncement);
        }
        request.setTimezone(TimeZone.getDefault().getID());
        request.setDataPerPage(pageSize);
        request.setBuyerTime(new Date());
        request.setPageNo(pageOffset);
        request.setDoorDelivery(filterHost.getOrderTypeSwitch().isChecked());
        request.setQueryText(filterHost.getSearchText());
        loading = true;
        refreshLayout.setRefreshing(false);
        try {
            ApiRequest apiRequest = new ApiRequest(getActivity(),
                "https://api.shop.example/buyer/nearBy",
                new JSONObject(AppUtils.createGson()
                    .toJson(request)),
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        loading = false;
                        filterHost.getOrderTypeSwitch().setEnabled(true);
                        BusinessListResponse result = (BusinessListResponse) response;
                        // Only status 200 updates the list; any other status leaves the list and
                        // page number as they were.
                        if (result.status == 200) {
                            // pageOffset still holds the page just requested, so 0 means replace
                            // and anything else means append.
                            if (pageOffset == firstPage) {
                                businesses = result.getData()
                                    .getBusinesses();
                            } else {
                                businesses.addAll(result.getData()
                                    .getBusinesses());
                            }
                            // A next page of -1 stops further loading.
                            pageOffset = result.getData()
                                .getNextPageNo();

                            adapter.setItems(businesses);
                            if (businesses.size() == 0) {
                                emptyView.setText(getString(R.string.no_data_found));
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // The adapter and layout manager are attached once, on the first
                                // non-empty result.
                                if (listView.getAdapter() != adapter) {
                                    listView.setAdapter(adapter);
                                    listView.setLayoutManager(new LinearLayoutManager(getContext()));
                                }
                            }
                            try {
                                // On every successful response, this summary of order type, filter
                                // text and search text replaces the empty-view text set above. It
                                // is seen only while the empty view is visible.
                                emptyView.setText(getString(R.string.search_result_is_empty)
                                    + "\n\n"
                                    + getString(R.string.order_type)
                                    + (filterHost.getOrderTypeSwitch()
                                        .isChecked()
                                    ? getString(R.string.door_delivery)
                                    : getString(R.string.self_pick_Up)) + "\n\n"
                                    + getString(R.string.filter_by)
                                    + filterHost.getFilterText()
                                        .getText()
                                        .toString() + "\n\n"
                                    + getString(R.string.search_by)
                                    + filterHost.getSearchText()
                                        .trim());

                                // With self pickup chosen and no results, the user gets a toast
                                // and the host switches to door delivery.
                                if (filterHost.getOrderTypeSwitch()
                                    .isChecked() == false
                                    && businesses.size() == 0) {
                                    showToast(getString(R.string.no_shops_available_for_selfpickup));
                                    filterHost.selectDoorDelivery();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loading = false;
                        filterHost.getOrderTypeSwitch().setEnabled(true);
                        VolleyLog.e("Error: ", error.getMessage());
                        showToast(error.toString());
                    }

                    @Override
                    public void onFinish() {
                        loading = false;
                        filterHost.getOrderTypeSwitch().setEnabled(true);
                        // If pageOffset is 0 when the request finishes, the host activity performs
                        // its back action.
                        if (pageOffset == 0) {
                            getActivity().onBackPressed();
                        }
                    }
                }).setResponseClass(
                BusinessListResponse.class);

            // Pages after the first call hideDialog before executing; only the first page keeps
            // the ApiRequest dialog.
            if (pageOffset != firstPage) {
                apiRequest.hideDialog();
            }
            apiRequest.executeForm();
        } catch (JSONException e) {
            e.printStackTrace();
            loading = false;
        }
    }

    /**
     * Sets the adapter's items to the given list without changing the businesses field.
     */
    protected DelegatingAdapter setBusinesses(
        ArrayList<BusinessListResponse.BusinessListData.BusinessSummary> businesses) {
        adapter.setItems(businesses);
        return adapter;
    }

    protected boolean isLoading() {
        return loading;
    }

    public void loadFirstPage() {
        if (filterHost != null) {
            // Resets to the first page only when the host is known. loadBusinesses may still drop
            // the call while a request is in flight, leaving pageOffset at 0.
            pageOffset = firstPage;
            loadBusinesses(
                getArguments().getBoolean("advertisement"),
                getArguments().getBoolean("subscription"));
        }
    }

}
