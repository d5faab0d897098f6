/*
 * Shows a paged list of online orders in a RecyclerView, one expandable card per order with up to
 * three item lines and two action buttons chosen by the list type. fetchOrders posts a page
 * request to the URL held in the fragment's arguments, appends each returned page to orders and
 * records the next page number the server reports. Scrolling to the last row asks for the next
 * page, and pull-to-refresh clears the list and starts again from page 0. The fields nextPage,
 * isLoading and selectedPosition are shared by the scroll listener, the row click handlers and the
 * request callbacks, and the buttons hand the order to the hosting OnlineOrdersActivity.
 */
package com.solmevio.saraku.buyer.activities.onlineorder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import adapter.DelegatingAdapter;

import api.ApiCallback;
import api.ApiRequest;

import app.model.PageRequest;
import app.model.PagedItems;
import app.model3.OrderBundle;
import app.model3.OrderItem;
import app.model3.ProfileResponse;
import app.res.BaseFragment;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Expects to be hosted by OnlineOrdersActivity, since onCreateView casts getActivity() to it, and
 * to carry a "fetch_url" string in its arguments, which fetchOrders reads for every page.
 */
public class OnlineOrderListFragment extends BaseFragment {

    private RecyclerView ordersRecyclerView;
    private LinearLayout loadingLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    /**
     * Read on every row bind, so a change through setListType takes effect on the next bind; it
     * picks the labels, colors and icons of the two row buttons and whether the rating stars
     * appear.
     */
    private int listType = 0; // 0 - ongoing, 1 - trackable, other - completed

    /**
     * Stays null until the first successful page with list data arrives; later pages are appended
     * to this same list and resetAndFetch clears it in place, so the reference handed to
     * orderAdapter.setItems stays the same object across refreshes.
     */
    private ArrayList<OrderBundle> orders;

    /**
     * Built once in onCreateView; its items are set again after each page and on resume, and any
     * row tap rebinds it as a whole.
     */
    private DelegatingAdapter orderAdapter;

    /**
     * Reassigned on every bind of an order row with that row's item copy; each nested list keeps
     * the adapter it was given, and this field only holds the most recent one.
     */
    private DelegatingAdapter childAdapter;

    /**
     * Adapter position of the one row whose item list is expanded, or -1 for none; tapping that
     * row again puts it back to -1.
     */
    private int selectedPosition = -1;

    /**
     * Page number to request next: 0 means start from the first page, -1 makes fetchOrders return
     * without sending, and a positive value lets the scroll listener load more.
     */
    private int nextPage = 0;
    /**
     * True from the moment a request is executed until one of its callbacks runs; fetchOrders and
     * the scroll listener both refuse to start another request while it is set.
     */
    private boolean isLoading = false;

    /**
     * Builds a five-character string with one filled star per point of rating and empty stars for
     * the rest: rating 3 gives ★★★☆☆, 5 or more fills all five, and 0 or less leaves all five
     * empty.
     */
    private String buildStarRating(int rating) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(i < rating ? "★" : "☆");
        }
        return sb.toString();
    }

    /**
     * Pull-to-refresh handler; it shows the spinner before resetting so the spinner stays up until
     * the new request's callback turns it off.
     */
    private void reload() {
        swipeRefreshLayout.setRefreshing(true);
        resetAndFetch();
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Builds the view, wires pull-to-refresh, the order adapter and the paging scroll listener,
     * then starts loading the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_online_order_list, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.pullToRefresh);
        swipeRefreshLayout.setEnabled(true);
        // Each pull runs reload, which restarts paging from page 0.
        swipeRefreshLayout.setOnRefreshListener(this::reload);

        ordersRecyclerView = rootView.findViewById(R.id.listv_online_orders);
        loadingLayout = rootView.findViewById(R.id.ll_PBLoading);

        emptyView = rootView.findViewById(R.id.tv_emptyview);

        // The host must be OnlineOrdersActivity, otherwise this cast throws; the button and detail
        // handlers below all call into it.
        OnlineOrdersActivity onlineOrdersActivity = (OnlineOrdersActivity) getActivity();
        // The currency symbol is read once here and captured by every row bind, so a session
        // currency change shows only after the view is built again.
        String appCurrency = getHostActivity().getSession().getCurrency().getCurrencySymbol();

        AppUtils.applyFonts(getActivity(), rootView, false);

        // Created while orders may still be null; the list is supplied later through setItems once
        // a page arrives or on resume.
        orderAdapter =
                new DelegatingAdapter<>(
                        orders,
                        new DelegatingAdapter.ViewDelegate() {
                            @NonNull
                            @Override
                            public RecyclerView.ViewHolder
                            createViewHolder(@NonNull ViewGroup parent, int viewType) {
                                View view =
                                        LayoutInflater.from(parent.getContext())
                                                .inflate(
                                                        R.layout.rowview_online_order,
                                                        parent,
                                                        false);
                                return new OrderViewHolder(view);
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void bindViewHolder(
                                    @NonNull RecyclerView.ViewHolder viewHolder,
                                    DelegatingAdapter adapter,
                                    int position) {
                                OrderViewHolder holder = (OrderViewHolder) viewHolder;

                                // The order is read from the adapter's own list at this position,
                                // while the expand rule below checks orders.size().
                                OrderBundle order =
                                        (OrderBundle) adapter.getItems().get(position);

                                // The order id is shown behind a hash sign, and the created-at
                                // date goes through AppUtils.convertDateFormat before display.
                                holder.orderId.setText(
                                        "# " + order.getOrderDetails().getOrderId());
                                holder.orderDate.setText(
                                        AppUtils.convertDateFormat(
                                                order.getOrderDetails().getFormattedCreatedAt()));
                                holder.guestName.setText(order.getGuestInfo().getName());
                                // When the order carries an in-app promo code the bill amount is
                                // shown, otherwise the total amount, in both cases formatted and
                                // prefixed with the session currency symbol and a space.
                                holder.totalAmount.setText(
                                        (appCurrency
                                                + " "
                                                + AppUtils.formatPrice(
                                                order.getOrderDetails().getInAppOrderPromoCode()
                                                        != null
                                                        ? order.getOrderDetails().getBillAmount()
                                                        : order.getOrderDetails().getTotalAmount())));
                                // Shows the title of the last entry in the status update list, so
                                // that list is expected to hold at least one update; the same last
                                // entry picks the text color below.
                                holder.orderStatus.setText(
                                        "" + order.getOrderDetails().getOrderStatusUpdates()
                                                .get(order.getOrderDetails().getOrderStatusUpdates().size() - 1).getTitle());

                                // A guest picture name is appended to the file download path and
                                // loaded through the application's shared Volley ImageLoader; the
                                // store icon is used while loading, on failure, and when there is
                                // no picture name.
                                if (order.getGuestInfo().getPictureUrl() != null) {
                                    String imageUrl =
                                            "https://api-gateway.example/fileManager/downloadFile/" +
                                                    order.getGuestInfo().getPictureUrl();
                                    SarakuApplication.getInstance()
                                            .getImageLoader()
                                            .get(
                                                    imageUrl,
                                                    ImageLoader.getImageListener(
                                                            holder.imageView,
                                                            R.drawable.ic_store,
                                                            R.drawable.ic_store));
                                } else {
                                    holder.imageView.setImageResource(R.drawable.ic_store);
                                }

                                // color of the latest status
                                switch (order.getOrderDetails().getOrderStatusUpdates()
                                        .get(order.getOrderDetails().getOrderStatusUpdates().size() - 1)
                                        .getTitle()) {
                                    case DELIVERED:
                                        holder.orderStatus.setTextColor(
                                                ContextCompat.getColor(
                                                        requireActivity(), R.color.darkgreen));
                                        break;
                                    case CANCELED:
                                    case REJECTED:
                                        holder.orderStatus.setTextColor(Color.RED);
                                        break;
                                    case DISPATCHED:
                                    case ONTHEWAY:
                                    case CONFIRMED:
                                        holder.orderStatus.setTextColor(
                                                ContextCompat.getColor(
                                                        requireActivity(), R.color.orange));
                                        break;
                                    // Any status not listed above gets the normal text color;
                                    // setting it in every case matters because holders are reused
                                    // and would otherwise keep a previous row's color.
                                    default:
                                        holder.orderStatus.setTextColor(
                                                ContextCompat.getColor(
                                                        requireActivity(), R.color.app_text_color));
                                }

                                // EXPANDED
                                // A row shows its item list when it is the selected one, or when
                                // it is the only order, so a single order is always expanded.
                                if (position == selectedPosition || orders.size() == 1) {
                                    holder.childLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // The GONE branch is needed because a recycled holder can
                                    // still be expanded from the row it showed before.
                                    holder.childLayout.setVisibility(View.GONE);
                                }

                                // Each branch sets the labels, colors and icons it needs for
                                // recycled holders, and the label text set here is also what the
                                // button handlers pass to the activity.
                                if (listType == 0) {
                                    // ONGOING ORDERS
                                    int appPrimaryDark =
                                            ContextCompat.getColor(
                                                    requireActivity(), R.color.colorPrimaryDark);
                                    int appDarkGreen =
                                            ContextCompat.getColor(
                                                    requireActivity(), R.color.darkgreen);

                                    // Ongoing orders offer cancel on the first button and contact
                                    // on the second.
                                    holder.button1.setText(R.string.cancel);
                                    holder.button2.setText(R.string.contact);

                                    holder.button1.setTextColor(appPrimaryDark);
                                    holder.button1.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.baseline_cancel_24, 0, 0, 0);
                                    holder.button2.setTextColor(appDarkGreen);
                                    holder.button2.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.baseline_settings_phone_24, 0, 0, 0);
                                } else if (listType == 1) {
                                    // TRACKABLE ORDERS
                                    int appDarkOrange =
                                            ContextCompat.getColor(
                                                    requireActivity(), R.color.darkorange);
                                    int appDarkGreen =
                                            ContextCompat.getColor(
                                                    requireActivity(), R.color.darkgreen);

                                    // Trackable orders swap cancel for track, keeping contact on
                                    // the second button.
                                    holder.button1.setText(R.string.track);
                                    holder.button2.setText(R.string.contact);

                                    holder.button1.setTextColor(appDarkOrange);
                                    holder.button1.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.baseline_my_location_24, 0, 0, 0);
                                    holder.button2.setTextColor(appDarkGreen);
                                    holder.button2.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.baseline_settings_phone_24, 0, 0, 0);
                                } else {
                                    // COMPLETED ORDERS
                                    int appDarkGreen =
                                            ContextCompat.getColor(
                                                    requireActivity(), R.color.darkgreen);
                                    int appOrange =
                                            ContextCompat.getColor(
                                                    requireActivity(), R.color.orange);

                                    // Completed orders show repeat on the first button; the second
                                    // is hidden in favor of the star string when a business rating
                                    // exists, or shown as rate now when it does not.
                                    holder.button1.setText(R.string.repeat);
                                    holder.button1.setTextColor(appDarkGreen);
                                    holder.button1.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.baseline_shopping_cart_checkout_24, 0, 0, 0);

                                    holder.button2.setTextColor(appOrange);
                                    holder.button2.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.baseline_circle_24, 0, 0, 0);

                                    if (order.getOrderDetails() != null && order.getOrderDetails().getBusinessRating() != null) {
                                        // Review/rating sudah ada
                                        holder.button2.setVisibility(View.GONE);
                                        holder.starRating.setVisibility(View.VISIBLE);

                                        // With a rating of 4, the star line reads ★★★★☆.
                                        int rating =
                                                order.getOrderDetails().getBusinessRating().getRating();
                                        holder.starRating.setText(buildStarRating(rating));
                                    } else {
                                        // Belum ada rating
                                        holder.button2.setVisibility(View.VISIBLE);
                                        holder.starRating.setVisibility(View.GONE);

                                        holder.button2.setText(R.string.rate_now);
                                        holder.button2.setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.baseline_star_24, 0, 0, 0);
                                    }
                                }

                                // The handler passes the button's current label text, so the
                                // activity receives the localized string chosen above (cancel,
                                // contact, track, repeat or rate now), and changing those string
                                // resources changes what it is given.
                                holder.button1.setOnClickListener(
                                        v -> {
                                            onlineOrdersActivity.openOrderDetail(
                                                    order, holder.button1.getText().toString());
                                        });

                                holder.button2.setOnClickListener(
                                        v -> {
                                            onlineOrdersActivity.openOrderDetail(
                                                    order, holder.button2.getText().toString());
                                        });

                                // Tapping a row toggles it: the bind-time position becomes the
                                // selected one, or -1 if it already was, and the whole list is
                                // rebound so the row expanded before collapses.
                                holder.parentLayout.setOnClickListener(
                                        v -> {
                                            if (selectedPosition == position) {
                                                selectedPosition = -1;
                                            } else {
                                                selectedPosition = position;
                                            }
                                            orderAdapter.notifyDataSetChanged();
                                        });

                                holder.detailsButton.setOnClickListener(
                                        v -> {
                                            // The button is disabled for 500 ms so quick repeated
                                            // taps cannot open the order detail more than once;
                                            // the Handler is created inside the click on the main
                                            // thread, so the re-enable runs there too.
                                            holder.detailsButton.setEnabled(false);
                                            onlineOrdersActivity.showOrderDetail(order);

                                            new Handler()
                                                    .postDelayed(
                                                            () -> {
                                                                holder.detailsButton.setEnabled(
                                                                        true);
                                                            },
                                                            500);
                                        });

                                // The nested list gets its own copy of the order's items taken at
                                // bind time, and the child rows read from that copy.
                                ArrayList<OrderItem> items =
                                        new ArrayList<>(
                                                order.getOrderDetails()
                                                        .getOrderItems());

                                // A new child adapter is built on every bind of the row, with its
                                // own item copy, so the nested list always matches the order being
                                // bound.
                                childAdapter =
                                        new DelegatingAdapter<>(
                                                items,
                                                new DelegatingAdapter.ViewDelegate() {
                                                    @NonNull
                                                    @Override
                                                    public RecyclerView.ViewHolder
                                                    createViewHolder(
                                                            @NonNull ViewGroup parent,
                                                            int viewType) {
                                                        View view =
                                                                LayoutInflater.from(
                                                                                parent
                                                                                        .getContext())
                                                                        .inflate(
                                                                                R.layout
                                                                                        .online_order_child_rv_items,
                                                                                parent,
                                                                                false);
                                                        return new ChildViewHolder(view);
                                                    }

                                                    @SuppressLint("SetTextI18n")
                                                    @Override
                                                    public void bindViewHolder(
                                                            @NonNull RecyclerView.ViewHolder viewHolder,
                                                            DelegatingAdapter adapter,
                                                            int position) {
                                                        ChildViewHolder holder =
                                                                (ChildViewHolder) viewHolder;
                                                        OrderItem item = items.get(position);

                                                        // With 5 items, positions 0 to 2 show name x count,
                                                        // position 3 shows +2 more items and position 4 has
                                                        // empty text; with exactly 3 items there is no
                                                        // summary line, and with 4 the fourth item's name is
                                                        // replaced by +1 more items.
                                                        int maxVisible = 3;
                                                        int extraCount =
                                                                Math.max(0, items.size() - maxVisible);

                                                        if (position < maxVisible) {
                                                            holder.productName.setText(
                                                                    item.getName()
                                                                            + "  x  "
                                                                            + item.getCount());
                                                        } else if (position == maxVisible) {
                                                            int colorSecondary =
                                                                    ContextCompat.getColor(
                                                                            requireActivity(),
                                                                            R.color.colorSecondary);
                                                            holder.productName.setText(
                                                                    "+" + extraCount + " more items");
                                                            holder.productName.setTextColor(
                                                                    colorSecondary);
                                                        } else {
                                                            // Rows beyond the summary line keep their place in
                                                            // the nested list but show no text.
                                                            holder.productName.setText("");
                                                        }

                                                        holder.productName.setOnClickListener(
                                                                v -> {

                                                                    // Only the summary line reacts to a tap, opening the
                                                                    // order detail through the host activity.
                                                                    if (position == maxVisible)
                                                                        onlineOrdersActivity
                                                                                .showOrderDetail(order);
                                                                });
                                                    }

                                                    // Holds the single product text view of a child row
                                                    // and applies the app fonts once per inflated row.
                                                    class ChildViewHolder
                                                            extends RecyclerView.ViewHolder {
                                                        final TextView productName;

                                                        public ChildViewHolder(
                                                                @NonNull View itemView) {
                                                            super(itemView);

                                                            productName =
                                                                    itemView.findViewById(
                                                                            R.id.tv_product_name);
                                                            AppUtils.applyFonts(
                                                                    getActivity(),
                                                                    itemView,
                                                                    false);
                                                        }
                                                    }
                                                });

                                // Both the adapter and a fresh LinearLayoutManager are attached on
                                // every bind, so a recycled holder never shows a previous order's
                                // items.
                                holder.childRecyclerView.setAdapter(childAdapter);
                                holder.childRecyclerView.setLayoutManager(
                                        new LinearLayoutManager(getContext()));
                            }

                            // Looks up every view the order row binds once per inflated row, so
                            // binding only sets values on the held references.
                            class OrderViewHolder extends RecyclerView.ViewHolder {
                                final TextView orderId;
                                final TextView orderDate;
                                final TextView guestName;
                                final TextView totalAmount;
                                final TextView orderStatus;
                                final LinearLayout parentLayout;
                                final LinearLayout childLayout;
                                final Button detailsButton;
                                final AppCompatImageView imageView;
                                final Button button1;
                                final Button button2;
                                final TextView starRating;
                                final RecyclerView childRecyclerView;

                                public OrderViewHolder(@NonNull View itemView) {
                                    super(itemView);

                                    orderId = itemView.findViewById(R.id.tv_order_id);
                                    orderDate = itemView.findViewById(R.id.tv_order_date);
                                    guestName = itemView.findViewById(R.id.tv_guest_name);
                                    totalAmount = itemView.findViewById(R.id.tv_total_amount);
                                    orderStatus = itemView.findViewById(R.id.tv_order_status);
                                    parentLayout = itemView.findViewById(R.id.ll_onl_ord_parent);
                                    childLayout = itemView.findViewById(R.id.ll_onl_ord_child);
                                    detailsButton =
                                            itemView.findViewById(R.id.onl_ord_details_btn);
                                    imageView = itemView.findViewById(R.id.onl_ord_imgview);
                                    button1 = itemView.findViewById(R.id.onl_ord_btn1);
                                    button2 = itemView.findViewById(R.id.onl_ord_btn2);

                                    starRating = itemView.findViewById(R.id.tv_star_rating);

                                    childRecyclerView =
                                            itemView.findViewById(R.id.child_rv_online_orders);

                                    // Fonts are applied when the row is inflated, not on each
                                    // bind.
                                    AppUtils.applyFonts(getActivity(), itemView, false);
                                }
                            }
                        });

        // Hands the adapter the list and the empty text view; onResume and onSuccess also switch
        // the visibility of both views directly.
        orderAdapter.setEmptyView(ordersRecyclerView, emptyView);

        ordersRecyclerView.setAdapter(orderAdapter);
        ordersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Loads more only when the last visible row is the last order, an earlier reply gave a
        // positive next page number, no request is running and the fragment is still attached.
        ordersRecyclerView.setOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    // Returns -1 when no row is visible, which the check below treats as no
                    // trigger; the cast relies on the LinearLayoutManager set just above.
                    private int lastVisiblePosition() {
                        return ((LinearLayoutManager) ordersRecyclerView.getLayoutManager())
                                .findLastVisibleItemPosition();
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // load the next page once the last item is reached
                        if (getActivity() != null
                                && nextPage > 0
                                && !isLoading
                                && lastVisiblePosition() != -1
                                && lastVisiblePosition() == orders.size() - 1) {
                            fetchOrders();
                        }
                    }
                });

        // For the first load nextPage is 0, so hideDialog is not called on this request and the
        // inline loading bar stays hidden.
        fetchOrders();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pushes the loaded orders back into the adapter, then shows either the list or the empty
        // text; while orders is still null, as before the first reply, the empty text shows.
        if (orderAdapter != null && orders != null) {
            orderAdapter.setItems(orders);
        }

        if (orders == null || orders.isEmpty()) {
            ordersRecyclerView.setVisibility(View.GONE);
            emptyView.setText(getString(R.string.order_list_empty));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            ordersRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one page request for nextPage and, on success, appends its orders and advances
     * nextPage; the first load, the scroll listener, reload and a reply for an outdated page all
     * go through here.
     */
    protected void fetchOrders() {
        // Returns without sending when detached, when nextPage is -1, or while a request is
        // already in flight.
        if (getActivity() == null || nextPage == -1 || isLoading) return;

        PageRequest pageRequest = new PageRequest();
        // The requested page is captured so onSuccess can tell whether a reset moved nextPage
        // while this request was out.
        final int page = nextPage;
        pageRequest.setPageNo(page);
        // Ten orders per page.
        pageRequest.setDataPerPage(10);

        // The endpoint comes from the fragment's fetch_url argument and the reply is parsed as
        // ProfileResponse, set through setResponseClass below.
        ApiRequest request =
                new ApiRequest(
                                (BaseActivity) getActivity(),
                                getArguments().getString("fetch_url"),
                                pageRequest,
                                new ApiCallback() {

                                    @Override
                                    public void onError(VolleyError error) {
                                        // Clears the spinner and the in-flight flag so a later
                                        // pull or scroll can retry, then shows the error's
                                        // message, or a generic try-later text when the error
                                        // carries none.
                                        swipeRefreshLayout.setRefreshing(false);
                                        isLoading = false;

                                        if (error != null && error.getMessage() != null) {
                                            showMessage(error.getMessage());
                                            VolleyLog.e("Error: ", error.getMessage());
                                        } else
                                            showMessage(getString(R.string.please_try_again_later));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Runs when the no-connection dialog is closed (nothing was
                                        // sent), clearing the spinner and the in-flight flag.
                                        swipeRefreshLayout.setRefreshing(false);
                                        isLoading = false;
                                    }

                                    @Override
                                    public void onSuccess(Object serverResult) {

                                        // The loading bar, spinner and flag are all cleared before
                                        // the page check, because the fetchOrders call there
                                        // returns early while isLoading is still true.
                                        loadingLayout.setVisibility(View.GONE);

                                        swipeRefreshLayout.setRefreshing(false);

                                        isLoading = false;

                                        // A refresh while this page was loading started the list
                                        // again from page 0: this page is not appended alone, and
                                        // page 0 is fetched now.
                                        if (page != nextPage) {
                                            fetchOrders();
                                            return;
                                        }

                                        ProfileResponse response = (ProfileResponse) serverResult;
                                        // Only status 200 changes the list; any other status ends
                                        // the load with the list as it was.
                                        if (response.status == 200) {

                                            PagedItems data = response.getData();
                                            // The next page number is taken as the server gives
                                            // it; when it is -1, later fetches stop until
                                            // resetAndFetch sets it back to 0.
                                            nextPage = data.getNextPageNo();

                                            if (data.getListData() != null) {
                                                // The list is created on first use and pages are
                                                // appended in arrival order, so the scroll trigger
                                                // compares against the total of all pages loaded so
                                                // far.
                                                if (orders == null) {
                                                    orders = new ArrayList<>();
                                                }
                                                orders.addAll(data.getListData());
                                                orderAdapter.setItems(orders);
                                                // Visibility is worked out again after each page, so
                                                // an empty first page leaves the empty text showing.
                                                ordersRecyclerView.setVisibility((orders != null && !orders.isEmpty())
                                                        ? View.VISIBLE
                                                        : View.GONE);
                                                emptyView.setText((orders != null && !orders.isEmpty())
                                                        ? ""
                                                        : getString(R.string.order_list_empty));
                                                emptyView.setVisibility((orders == null || orders.isEmpty())
                                                        ? View.VISIBLE
                                                        : View.GONE);
                                            }
                                        }
                                    }
                                })
                        .setResponseClass(ProfileResponse.class);

        // For follow-on pages the request's dialog is hidden and the inline loading bar shown
        // instead, and the pull spinner is cleared since the bar now marks the load.
        if (nextPage > 0) {
            request.hideDialog();
            swipeRefreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        request.executeForm();
        // isLoading is raised right after executing, so a further scroll event or refresh cannot
        // send a duplicate request.
        isLoading = true;
    }

    /**
     * This clears the existing list in place rather than replacing it, then starts again from page
     * 0. If a later page is still in flight, fetchOrders returns early, and that page's reply is
     * dropped and fetches page 0 instead.
     */
    public void resetAndFetch() {
        // nextPage goes back to 0 first, so fetchOrders may run even after the last page set it to
        // -1.
        nextPage = 0;
        if (orders != null) {
            orders.clear();
        }
        fetchOrders();
    }
}
