/*
 * Shows the shared cart for one business as a RecyclerView of item rows followed by one footer
 * row, and takes the buyer from quantity edits through payment-mode and promo choice to placing
 * the order. Every quantity change mutates HomeFragment.orderItems in place, rebinds the touched
 * row and then the footer, which recomputes totalAmount as getSubtotal() plus any non-negative
 * deliveryCharge and shows tax, delivery, convenience-fee and promo rows. Server calls fetch the
 * active promo codes, pick and apply the best one, fetch the convenience fee for online payment
 * and submit the order. For online payment the created order is opened in Razorpay Checkout and a
 * successful payment is confirmed with one more request. State shared across these steps includes
 * appliedPromo with promoResponse, deliveryCharge, convenienceFee, the tax and tax-share fields
 * and pendingOrder, and promo and fee refreshes are debounced with one-second delays.
 */
package com.solmevio.saraku.buyer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.profile.BuyerInfoActivity;
import com.solmevio.saraku.buyer.dialogs.PromoCodeListActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import adapter.DelegatingAdapter;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import app.business.HomeFragment;

import app.catalog.Item;

import app.dialog.ConvenienceFeesDialog;
import app.dialog.DeliveryChargeDialog;
import app.dialog.DiscountDetailsDialog;
import app.dialog.LoadingDialog;
import app.dialog.PaymentStatusDialog;

import app.model.Announcement;
import app.model.PriceInfo;
import app.model.PriceResponse;
import app.model.ProfileListingResponse;

import app.model2.AddressInfo;
import app.model2.BankAccount;
import app.model2.Business;
import app.model2.DeliveryInfo;
import app.model2.PaymentOption;
import app.model2.ValidationRules;
import app.model2.Wallet;

import app.model3.AppliedPromo;
import app.model3.GeoAddress;
import app.model3.Order;
import app.model3.OrderDetailsResponse;
import app.model3.OrderItem;
import app.model3.OrderListResponse;
import app.model3.OrderStatusUpdate;
import app.model3.ProfileInfo;
import app.model3.PromoConfig;

import session.UserSession;

import app.stock.Inventory;

import app.tracking.PaymentOptionsDialog;

import app.util.AppUtils;
import app.util.QuantityInputFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart and checkout screen for one business. It works directly on the static
 * HomeFragment.orderItems list, so every edit made here changes the cart that other screens see.
 */
public class OrderActivity extends BaseActivity implements PaymentResultWithDataListener {


    /**
     * Active promo codes from the last successful fetch; null until then. The promo-codes menu
     * item shows an empty message instead of opening the list while this is null or empty.
     */
    private ArrayList<PromoConfig> promoCodes;


    /**
     * Added on top of totalAmount wherever a payable total is shown, and sent as the order's
     * convenience fees. It is set only from a successful fee fetch and is forced to 0 whenever the
     * payment mode is not online.
     */
    private double convenienceFee;

    private CardView submitOrderCard;
    /**
     * Read from the "address_info" extra when present; without it the order carries no destination
     * and the door-delivery footer skips the address line.
     */
    private AddressInfo deliveryAddress;
    /**
     * Cancelling this dialog cancels every queued request tagged "0", so a long wait can be
     * abandoned.
     */
    private LoadingDialog progressDialog;

    /**
     * View types of the cart rows and of the footer row after them.
     */
    private final int typeItem = 0;
    private final int typeFooter = 1;
    private final int itemStart = 0;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private RecyclerView orderList;
    private DeliveryInfo deliveryInfo;
    private MenuItem clearAllItem;
    private SensorManager sensorManager;
    private UserSession userSession;

    /**
     * Taken from the "business" extra; onCreate reads its delivery info and payment options
     * straight away, so the extra has to be present.
     */
    private Business business;
    private TextView deliveryTypeView;
    private TextView minBillAmountView;
    private TextView emptyTextView;
    private CardView emptyViewCard;
    /**
     * Server reply to applying appliedPromo; its data holds the discount and the discounted bill
     * amount. It is only set after a 200 reply and is cleared together with appliedPromo.
     */
    private ProfileListingResponse promoResponse;

    /**
     * From the "distanceBetweenKM" extra, 0 when absent; used for distance-based delivery charges
     * and sent with the order.
     */
    private double distanceKm;
    /**
     * 0 means free delivery, a positive value is the charge, and -1 marks delivery option 3, where
     * no charge is computed and a hint is shown instead. Totals only add it when it is
     * non-negative.
     */
    double deliveryCharge=0.0;
    private DecimalFormat decimalFormat;
    /**
     * Full footer tax totals, stored only when no promo is applied, rounded through formatPrice
     * and parsed back. They go into the order when there is no promo.
     */
    double taxAmount=0.0;
    double sgstAmount=0.0;
    double cgstAmount=0.0;
    /**
     * Distance rounded to one decimal by decimalFormat; both delivery charge methods use it.
     */
    private double roundedDistance = 0.0;
    /**
     * totalAmount is the subtotal plus any non-negative delivery charge, recomputed on every
     * footer bind. It excludes the convenience fee and is what the fee request sends as
     * billAmount.
     */
    private double deliveryExtraKm,totalAmount;

    /**
     * Promo chosen for this cart: it comes from the intent extra, from the best-promo search after
     * each promo fetch, or from the promo list screen.
     */
    private PromoConfig appliedPromo;
    /**
     * Tax totals reduced by the promo discount, computed when the promo row is bound. When a promo
     * is applied, the order carries these instead of the full tax amounts.
     */
    double discountShare = 0.0,sgstShare = 0.0,cgstShare = 0.0, taxShare = 0.0;
    private TextView footerPaymentView, footerTotalView;
    /**
     * True when the tax format is a single TAX rate rather than the SGST/CGST split. Every bind
     * resets it; it is static because the static getSubtotal reads it.
     */
    private static boolean taxMode;
    /**
     * Lets updateConvenienceFee queue only one delayed fee fetch at a time; whichever delayed
     * runnable runs clears it.
     */
    private boolean convenienceFeePending = false;

    private boolean isOnlinePayment() {
        return paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT;

    }

    /**
     * True when the intent carried an "announcement" extra; placeOrder then links the order to
     * that announcement's id.
     */
    private boolean hasAnnouncement() {
        return getAnnouncement()!=null;
    }
    /**
     * A "pronouncement_id" extra of 0 or absent counts as none.
     */
    private boolean hasPronouncement() {
        return getIntent().getLongExtra("pronouncement_id", 0)!=0;
    }

    private Announcement getAnnouncement() {
        return (Announcement) getIntent().getSerializableExtra("announcement");
    }

    /**
     * Online-payment order already created on the server but not yet paid. validateBeforeOrder
     * reuses it by id instead of creating another one. Every cart, quantity or promo change clears
     * it, so the next submit builds an order with the current amounts.
     */
    private Order pendingOrder;

    /**
     * Null until a mode is chosen or restored; validateBeforeOrder refuses to continue while it is
     * null.
     */
    private PaymentOption.PaymentMode paymentMethod = null;
    /**
     * Wallet or BankAccount picked in the options dialog; placeOrder casts it according to the
     * WALLET or BANK mode.
     */
    private Object paymentDetail = null;
    private Button paymentTypeButton;
    /**
     * Kept so that a second submit while the note dialog is open returns the open dialog instead
     * of stacking a new one.
     */
    private Dialog hintDialog;
    /**
     * Names of the payment modes this business accepts, filled by loadPaymentMethods.
     */
    private final ArrayList<String> paymentMethods = new ArrayList<>();

    /**
     * Stops the minimum-bill dialog from stacking, since every footer bind can ask to show it; the
     * dialog's OK button resets it.
     */
    private boolean minAmountDialogShown = false;


    /**
     * Compares the rest of the cart plus this item's computeTotalPrice() against maximumBill,
     * without adding GST. Others at 900 plus an item at 150 exceed a maximum of 1000; a maximumBill
     * of 0 means no maximum. Callers set the new count first and restore it when this returns true.
     */
    public boolean exceedsMaxBill(OrderItem item) {
        return deliveryInfo.maximumBill != 0 && getOtherItemsTotal(item) + item.computeTotalPrice() > deliveryInfo.maximumBill;
    }

    private void updateEmptyState() {
        orderList.setVisibility(HomeFragment.orderItems.isEmpty() ? View.GONE : View.VISIBLE);
        emptyViewCard.setVisibility(HomeFragment.orderItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A promo with no business list applies to every business; otherwise it applies only when one
     * of its profiles has this business's id. For example, profiles 12 and 40 match a business
     * with id 40.
     */
    private boolean isPromoApplicable(PromoConfig promo) {
        if (promo.getBusinessInfos() == null || promo.getBusinessInfos().isEmpty()) {
            return true;
        }

        for (ProfileInfo profile : promo.getBusinessInfos()) {
            // getId() is boxed, so it is unboxed with longValue() before the numeric compare.
            if (profile.getProfileId() == business.getId().longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The footer is always the last adapter position, so notifying it re-runs the footer branch of
     * bindViewHolder, which recomputes and redraws every total.
     */
    private void refreshFooterItem() {
        cartAdapter.notifyItemChanged(cartAdapter.getItemCount() - 1);
    }

    /**
     * The strings must equal PaymentMode constant names, because onCreate turns them back with
     * valueOf. getWalletList() and getBankDetailList() must not be null. Entries are appended, so
     * this is called once.
     */
    private void loadPaymentMethods() {
        // With no PaymentOption the list stays empty, so a saved session mode fails the
        // availability check in onCreate and the buyer has to pick one.
        PaymentOption paymentOption = business.getPaymentOption();
        if (paymentOption != null) {
            if (paymentOption.isCardAccepted()) {
                paymentMethods.add("CARD");
            }
            if (paymentOption.isCashAccepted()) {
                paymentMethods.add("CASH");
            }
            if (paymentOption.isMealPassAccepted()) {
                paymentMethods.add("MEAL_PASS");
            }
            if (paymentOption.isOnlinePaymentAccepted()) {
                paymentMethods.add("ONLINE_PAYMENT");
            }
            if (paymentOption.getWalletList().size() > 0) {
                paymentMethods.add("WALLET");
            }
            if (paymentOption.getBankDetailList().size() > 0) {
                paymentMethods.add("BANK");
            }
        }
    }

    /**
     * Opens a dialog to type an exact quantity for one cart item, with a live total and stock
     * check, a Remove button and an Update button. Tapping a row lands here, which is the only way
     * to change items whose plus and minus buttons are hidden.
     */
    private void showEditItemDialog(OrderItem orderItem) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_order_item);
        AppUtils.applyFonts(this, dialog.findViewById(R.id.layout_parent), false);
        ((TextView) dialog.findViewById(R.id.tv_itemName)).setText((!orderItem.getRateCard().getWeight().isEmpty()) ? orderItem.getName() + " - " + orderItem.getRateCard().getWeight() : orderItem.getName());
        TextView total = (TextView) dialog.findViewById(R.id.tv_totalprice);
        EditText quantity = (EditText) dialog.findViewById(R.id.get_quantity);
        // The filter is built with the rate card's decimal length, which bounds how many decimals
        // the typed quantity may have.
        quantity.setFilters(new InputFilter[]{new QuantityInputFilter(this, orderItem.getRateCard().getDecimalLength())});
        TextView single = (TextView) dialog.findViewById(R.id.tv_single_price);
        single.setText(AppUtils.formatPrice(orderItem.getPrice()));
        TextView available = (TextView) dialog.findViewById(R.id.tv_available);

        // The available count is shown only for clearance-tracked items; for others its whole row
        // is hidden.
        if (orderItem.getRateCard().isTrackClearance())
            available.setText(AppUtils.formatWithDecimals(orderItem.getStockUpdateHistory().getAvailableCount(), orderItem.getRateCard().getDecimalLength()));
        else
            dialog.findViewById(R.id.ll_available_count).setVisibility(View.GONE);

        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The total is computed only when the unit price text and the quantity both
                    // parse to positive numbers; otherwise it shows "0". It multiplies by the
                    // stock history's selling price, so a quantity of 2.5 at 40 shows 100. Any
                    // parse failure shows the invalid-input toast.
                    if (single.getText().toString().length() > 0 && Float.parseFloat(single.getText().toString()) > 0 && quantity.getText().toString().length() > 0 && Double.parseDouble(quantity.getText().toString()) > 0) {
                        total.setText(formatAmount(Double.parseDouble(quantity.getText().toString()) * orderItem.getStockUpdateHistory().getSellingPrice()));
                        if (orderItem.getRateCard().isTrackClearance()) {
                            double available = orderItem.getStockUpdateHistory().getAvailableCount();
                            // Setting an error here is what makes the Update button refuse the
                            // value, since it returns while the field has an error.
                            if (Double.parseDouble(quantity.getText().toString()) > available) {
                                quantity.setError(OrderActivity.this.getString(R.string.sorry_only_) + " " + available + " " + OrderActivity.this.getString(R.string._left_));
                            } else {
                                quantity.setError(null);
                            }
                        }
                    } else total.setText(("0"));
                } catch (Exception e) {
                    Toast.makeText(OrderActivity.this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Setting the text fires the watcher once, so the total and stock error are filled in
        // before the dialog appears.
        quantity.setText(AppUtils.formatWithDecimals(orderItem.getCount(), orderItem.getRateCard().getDecimalLength()));
        ((Button) dialog.findViewById(R.id.btn_cancel)).setText(R.string.remove);
        dialog.findViewById(R.id.btn_cancel).setBackgroundResource(R.drawable.sel_btn_delete_bg);
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Removes the item from the shared cart. An emptied cart closes the screen; otherwise
        // promos are fetched again because the best promo depends on the subtotal, the pending
        // order is dropped and the convenience fee is refreshed.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            HomeFragment.orderItems.remove(orderItem);
            if (HomeFragment.orderItems.isEmpty()) {
                finishWithEmptyCart();
            } else {
                fetchActivePromoCodes();
                pendingOrder = null;
                cartAdapter.setItems(HomeFragment.orderItems);
                updateConvenienceFee();
                SarakuApplication.logItemSelected("Delete_Item_In_Cart", "Cart Screen");
                // The keyboard is toggled, not hidden, which undoes the toggle made when the
                // dialog was shown.
                imm.toggleSoftInputFromWindow(((LinearLayout) total.getParent()).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                dialog.cancel();
            }
        });
        ((Button) dialog.findViewById(R.id.btn_add)).setText(R.string.update);
        dialog.findViewById(R.id.btn_add).setOnClickListener(v -> {
            try {
                // A stock error left by the watcher blocks the update without any message.
                if (quantity.getError() != null) return;
                if (quantity.getText().toString().length() > 0 && Double.parseDouble(quantity.getText().toString()) > 0) {
                    imm.toggleSoftInputFromWindow(((LinearLayout) total.getParent()).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    // The new count is set before the checks because exceedsMaxBill prices the
                    // item from its current count; each failed check puts the old count back
                    // before returning.
                    double old = orderItem.getCount();
                    orderItem.setCount(Double.parseDouble(quantity.getText().toString()));
                    if (exceedsMaxBill(orderItem)) {
                        showMaxBillError();
                        orderItem.setCount(old);
                        return;
                    }

                    // For clearance-tracked items the typed count may not exceed the available
                    // count, e.g. 6 against 5 available is rejected and the old count restored.
                    if (orderItem.getRateCard().isTrackClearance()) {
                        double marketAvailable = orderItem.getStockUpdateHistory().getAvailableCount();
                        if (orderItem.getCount() > orderItem.getStockUpdateHistory().getAvailableCount()) {
                            showToast(getString(R.string.sorry_only_) + " " + AppUtils.formatPrice(marketAvailable) + " " + getString(R.string._left_));
                            orderItem.setCount(old);
                            return;
                        }
                    }
                    // Changed amounts invalidate any order already created for online payment.
                    pendingOrder = null;
                    dialog.cancel();
                    cartAdapter.setItems(HomeFragment.orderItems);
                    fetchActivePromoCodes();
                    updateConvenienceFee();
                    SarakuApplication.logItemSelected("Update_Item_In_Cart", "Cart Screen");
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_entr_at_least_1_qty), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
            }
        });
        // Opens the keyboard as soon as the dialog is on screen so the quantity can be typed at
        // once.
        dialog.setOnShowListener(shownDialog -> imm.toggleSoftInputFromWindow(((LinearLayout) total.getParent()).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0));
        dialog.show();
    }

    /**
     * Sums computeTotalPrice() of every cart item whose stock update history id differs from the
     * given item's, without GST. With A at 200, B at 300 and the current item C at 100, it returns
     * 500. Every item sharing the current item's id is left out.
     */
    public static double getOtherItemsTotal(OrderItem currentItem) {
        double otherItemsTotal = 0;
        for (int orderIndex = 0; orderIndex < HomeFragment.orderItems.size(); orderIndex++) {
            if (!HomeFragment.orderItems.get(orderIndex).getStockUpdateHistoryId().equals(currentItem.getStockUpdateHistoryId())) {
                otherItemsTotal += (HomeFragment.orderItems.get(orderIndex)).computeTotalPrice();
            }
        }
        return otherItemsTotal;
    }

    /**
     * Message 1 on handler re-applies the promo. Removing any queued message first means a burst
     * of taps produces one request, one second after the last tap, unless sendNow asks for it at
     * once.
     */
    private void scheduleRefresh(boolean sendNow) {
        handler.removeMessages(1);

        if (sendNow) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessageDelayed(1, (1000));
        }
    }

    /**
     * Gives the payment button its selected look: grey rounded background, black text and a
     * drop-down arrow on the right.
     */
    private void styleSelectedPaymentButton() {
        paymentTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_arrow_drop_down_24, 0);
        paymentTypeButton.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corner_grey_100));

        paymentTypeButton.setTextColor(getResources().getColor(R.color._black));

    }

    @Override
    public void onBackPressed() {
        // Tells the caller the cart screen was left without an order.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    /**
     * Rebinds every row including the footer, so totals pick up a new convenience fee.
     */
    private void notifyCartChanged() {
        if (cartAdapter == null) return;
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Used after a row is removed: the adapter is reset from the shared list and the promo is
     * re-applied straight away rather than after the debounce.
     */
    private void refreshAfterRemoval(int position) {
        cartAdapter.setItems(HomeFragment.orderItems);
        scheduleRefresh(true);
    }

    /**
     * Posts totalAmount as billAmount and stores the fee amount from a 200 reply, then redraws so
     * the fee row and totals include it. A non-200 reply or missing data leaves the previous fee
     * in place.
     */
    private void fetchConvenienceFees() {

        HashMap<String, String> data = new HashMap<>();
        // The amount goes as the string form of the double, e.g. "480.0".
        data.put("billAmount", String.valueOf(totalAmount));

        new ApiRequest(this, "https://app-apigateway.example/online-order/getConvenienceFees", new JSONObject(data), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                PriceResponse response = (PriceResponse) data;
                if (response.status == 200) {
                    PriceInfo priceInfo = response.getData();
                    if (priceInfo != null) {
                        OrderActivity.this.convenienceFee = priceInfo.getAmount();

                        notifyCartChanged();
                        scrollToLastItem();

                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Falls back to a generic message when Volley gives no error text.
                if (error == null || error.getMessage() == null) {
                    showToast(getString(R.string.please_try_again_later));
                } else {
                    showToast(error.getMessage());
                    VolleyLog.e("Error: ", error.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        }).setResponseClass(PriceResponse.class).execute();

    }

    /**
     * For online payment, queues one fee fetch one second later unless one is already queued; the
     * fetch then uses whatever totalAmount is at that moment. For any other mode, or none, the fee
     * is set to 0 and the list redrawn at once.
     */
    private void updateConvenienceFee() {
        if (paymentMethod != null && paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT) {

            if (!convenienceFeePending) {
                convenienceFeePending = true;
                new Handler(Looper.getMainLooper()).postDelayed(this::refreshConvenienceFeesDelayed, 1000);
            }
        } else {

            convenienceFee = 0;
            notifyCartChanged();
        }
    }

    /**
     * Re-checks an order already created for online payment. If its transaction history carries a
     * payment id, it was paid and only the result is shown; if the history has no payment id,
     * checkout is opened again for the server's copy. Missing order details end the screen with an
     * error, and a history of null does nothing.
     */
    private void fetchOnlineOrderDetails(long orderId) {

        new ApiRequest(this, "https://app-apigateway.example/online-order/view-detail/" + orderId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {

                OrderDetailsResponse response = (OrderDetailsResponse) data;
                if (response.status == 200) {
                    if (response.getData().getOrderDetails() != null) {

                        if (response.getData().getOrderDetails().getOnlineOrderTransactionHistory() != null && response.getData().getOrderDetails().getOnlineOrderTransactionHistory().getPaymentId() != null) {
                            showPaymentResult(response.status, response.message);
                        } else if (response.getData().getOrderDetails().getOnlineOrderTransactionHistory() != null) {
                            startRazorpayCheckout(response.getData().getOrderDetails());
                        }
                    } else {
                        showToast(getString(R.string.something_went_wrong));
                        finish();
                    }
                } else {
                    showToast(response.message);
                }
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        }).setResponseClass(OrderDetailsResponse.class).execute();
    }

    /**
     * Adapter over the shared cart list. Positions below the list size are item rows and the
     * position after them is the footer, so the footer is always last. It is created with the
     * activity, before onCreate runs.
     */
    public DelegatingAdapter cartAdapter = new DelegatingAdapter<>(HomeFragment.orderItems, new DelegatingAdapter.ViewDelegate() {
        private final int rowTypeCount = 3;
        // A debounce separate from updateConvenienceFee, used by the plus and minus buttons; the
        // runnable fetches the fee only for online payment with a positive total and always clears
        // the pending flag.
        private final Handler feeHandler = new Handler(Looper.getMainLooper());
        private final Runnable feeRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (paymentMethod != null && paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT && totalAmount > 0) {
                    fetchConvenienceFees();
                }
                convenienceFeePending = false;
            }
        };

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than item or footer is rejected with an exception.
            if (viewType == typeItem) {
                View view = LayoutInflater.from(OrderActivity.this).inflate(R.layout.rowview_cart, parent, false);
                return new CartItemViewHolder(view);
            } else if (typeFooter == viewType) {
                View view = LayoutInflater.from(OrderActivity.this).inflate(R.layout.footerview_cart, parent, false);
                return new FooterViewHolder(view);
            }
            throw new IllegalArgumentException("Invalid view type");
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter adapter, int position) {

            // taxMode is refreshed on every bind, before any subtotal or tax is computed for this
            // row.
            OrderActivity.taxMode = getTaxFormat() == ValidationRules.TaxFormat.TAX;

            if (adapter.getItemViewType(position) == typeItem) {
                // Item positions index the shared list directly, which holds because item types
                // are only given to positions below its size.
                OrderItem item = HomeFragment.orderItems.get(position);
                CartItemViewHolder cartHolder = (CartItemViewHolder) holder;
                cartHolder.dividerView.setVisibility(View.VISIBLE);
                // Serial numbers are one-based: the first row shows 1.
                cartHolder.serialNumberView.setText("" + (position + 1));
                cartHolder.productNameView.setText(!item.getWeight().isEmpty() ? item.getName() + "\n" + item.getWeight() : item.getName());
                cartHolder.priceView.setText(AppUtils.formatPrice(item.computeTotalPrice()));

                cartHolder.itemView.setOnClickListener(view -> onItemClicked(item, view));

                cartHolder.plusButton.setOnClickListener(view -> onPlusButtonClicked(item, cartHolder, view));

                // A long press removes the item outright; a normal click takes one off.
                cartHolder.minusButton.setOnLongClickListener(view -> onMinusButtonLongClicked(item, cartHolder, position, view));
                cartHolder.minusButton.setOnClickListener(view -> onMinusButtonClicked(item, cartHolder, position, view));
                String quantity = AppUtils.trimTrailingZeros(AppUtils.formatWithDecimals(item.getCount(), item.getRateCard().getDecimalLength()));
                bindItemPrices(cartHolder, item.getRateCard(), item.getCount(), item.computeTotalPrice());

                bindTaxRow(cartHolder, item);
                cartHolder.taxPercentView.setOnClickListener(tv -> onTaxInfoClicked(item, tv));

                // Plus and minus buttons are shown only for items with exactly one stock history,
                // whole-number quantities and a quantity text of at most three characters. A count
                // of 999 keeps the buttons and 1000 hides them.
                boolean singleQty = item.getRateCard().getStockUpdateHistories() != null && item.getRateCard().getStockUpdateHistories().size() == 1 && (item.getRateCard().getDecimalLength() == 0) && (quantity.length() <= 3);
                if (singleQty) showQuantityButtons(cartHolder);
                else hideQuantityButtons(cartHolder);
            } else if (adapter.getItemViewType(position) == typeFooter) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // With no promo, resetFooter clears the promo fields and also runs bindFooter.
                if (appliedPromo != null) bindPromoRow(footerHolder);
                else resetFooter(footerHolder);

                // The delivery option code is turned into its display name by DeliveryInfo.
                footerHolder.chargingOptionView.setText(DeliveryInfo.getOptionName(deliveryInfo.deliveryOption));

                footerHolder.deliveryChargeHintView.setOnClickListener(tv -> onDeliveryInfoClicked(tv));
                footerHolder.discountAmountHintView.setOnClickListener(tv -> onDiscountInfoClicked(tv));
                footerHolder.clearPromoImage.setOnClickListener(v -> onClearPromoClicked(footerHolder, v));

                // Recomputes totalAmount from the cart and delivery charge and redraws the totals,
                // tax rows and address line.
                bindFooter(footerHolder);

                // Delivery charge rows only appear for door delivery; self pickup hides all three.
                if (userSession.isDoorDelivery()) {

                    footerHolder.deliveryChargeView.setVisibility(View.VISIBLE);
                    footerHolder.deliveryChargeHintView.setVisibility(View.VISIBLE);
                    footerHolder.deliveryChargePartnerView.setVisibility(View.VISIBLE);
                    bindDeliveryRow(footerHolder);
                } else {
                    footerHolder.deliveryChargeView.setVisibility(View.GONE);
                    footerHolder.deliveryChargeHintView.setVisibility(View.GONE);
                    footerHolder.deliveryChargePartnerView.setVisibility(View.GONE);
                }
            }
        }

        // Debounces the convenience fee request while the quantity is being changed.
        private void scheduleFeeRefresh() {
            feeHandler.removeCallbacks(feeRefreshRunnable);
            feeHandler.postDelayed(feeRefreshRunnable, 1000);
        }

        // Tapping a row opens the quantity dialog for that item.
        private void onItemClicked(OrderItem item, View view) {
            showEditItemDialog(item);
        }

        // The fee fetch is debounced so that repeated taps end in one request.
        private void onPlusButtonClicked(OrderItem item, CartItemViewHolder holder, View view) {
            onPlusClicked(item, holder);
            scheduleFeeRefresh();
        }

        // Setting the count to 0 makes onMinusClicked take it below zero and remove it. The fee is
        // refreshed through updateConvenienceFee rather than the row debounce. Returning true
        // consumes the long press so no click follows.
        private boolean onMinusButtonLongClicked(OrderItem item, CartItemViewHolder holder, int position, View view) {
            item.setCount(0);
            onMinusClicked(item, holder, position);
            updateConvenienceFee();
            return true;
        }

        private void onMinusButtonClicked(OrderItem item, CartItemViewHolder holder, int position, View view) {
            onMinusClicked(item, holder, position);
            scheduleFeeRefresh();
        }

        // Explains whether the item's GST is added on top (EXCLUDE) or already in the price.
        private void onTaxInfoClicked(OrderItem item, View tv) {

            String message = (item.getGstType() != null && item.getGstType().equals(Item.GstType.EXCLUDE))
                    ? getString(R.string.gst_excluded_info)
                    : getString(R.string.gst_included_info);
            showAlert(message);
        }

        private void onDeliveryInfoClicked(View tv) {
            // The charge dialog opens for any nonzero charge, including the -1 marker of delivery
            // option 3.
            if (deliveryCharge != 0) new DeliveryChargeDialog(OrderActivity.this, deliveryInfo, distanceKm).show();
        }

        // Recomputes the effective discount percentage from the server's discount over its base:
        // the delivery charge for DELIVERY promos, the subtotal otherwise. If the rounded result
        // equals the promo's percentage, the hint shows that percentage; otherwise the cap was
        // reached and the hint shows the maximum deduction. Subtotal 1000 with a 10% promo and
        // discount 100 gives "10%"; with a cap of 50 the discount is 50, 5 differs from 10, and 50
        // is shown.
        private void onDiscountInfoClicked(View tv) {
            int discountPercent = 0;
            if (appliedPromo.getType() != null) {
                double discountAmount = (appliedPromo.getType() == PromoConfig.PromoType.DELIVERY) ? (promoResponse.getData().getDiscountAmount()) / deliveryCharge * 100 : (promoResponse.getData().getDiscountAmount()) / getSubtotal() * 100;
                discountPercent = (int) Math.round(discountAmount);
            }
            String discountAppliedHint = discountPercent == appliedPromo.getDiscountPercentage() ? formatPercent(discountPercent) : formatAmount((appliedPromo.getMaximumDeduction()));
            Bundle discountData = new Bundle();
            discountData.putString("promoCodeType", appliedPromo.getType().toString());
            discountData.putString("promoCode", appliedPromo.getCode());
            discountData.putDouble("orderAmount", getSubtotal());
            discountData.putString("discountAppliedHint", discountAppliedHint);
            discountData.putDouble("deliveryCharge", deliveryCharge);
            discountData.putDouble("convenienceFees", convenienceFee);
            discountData.putDouble("discountAmount", promoResponse.getData().getDiscountAmount());
            discountData.putDouble("billAmount", promoResponse.getData().getBillAmount());
            discountData.putDouble("totalAmount", totalAmount);

            new DiscountDetailsDialog(OrderActivity.this, discountData).show();
        }

        // Dropping the promo changes the bill, so the pending order is cleared and the footer is
        // reset without the discount.
        private void onClearPromoClicked(FooterViewHolder holder, View v) {
            pendingOrder = null;
            resetFooter(holder);
        }

        @SuppressLint("SetTextI18n")
        private void bindItemPrices(CartItemViewHolder holder, Inventory inventory, double quantity, double price) {
            // Quantity text uses the rate card's decimal length and then drops trailing zeros.
            holder.quantitySwitcher.setText(AppUtils.trimTrailingZeros(AppUtils.formatWithDecimals(quantity, inventory.getDecimalLength())));
            holder.priceView.setText(AppUtils.formatPrice(price));
        }

        private void hideQuantityButtons(CartItemViewHolder holder) {
            holder.plusButton.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            // A background id of 0 removes the rounded button frame.
            holder.buttonsLayout.setBackgroundResource(0);
        }

        private void showQuantityButtons(CartItemViewHolder holder) {
            holder.plusButton.setVisibility(View.VISIBLE);
            holder.minusButton.setVisibility(View.VISIBLE);
            holder.buttonsLayout.setBackgroundResource(R.drawable.bg_rounded_corner_cell_buttons);
        }

        // Per-row tax is the rate percent times the unit price times the count: 5% on 120 with a
        // count of 3 shows 18. In TAX mode one line is shown when it is positive; otherwise SGST
        // and CGST lines are shown when either is positive. The tax icon is tinted red for EXCLUDE
        // items and green for others.
        @SuppressLint("SetTextI18n")
        private void bindTaxRow(CartItemViewHolder holder, OrderItem orderItem) {
            if (holder == null || orderItem == null) return;

            boolean enabled = true;
            double sgstValue = orderItem.getStateTaxPercentage() * 0.01 * orderItem.getPrice() * orderItem.getCount();
            double cgstValue = orderItem.getCentralTaxPercentage() * 0.01 * orderItem.getPrice() * orderItem.getCount();
            double sgstRate = ((orderItem.getStateTaxPercentage()));
            double cgstRate = ((orderItem.getCentralTaxPercentage()));
            double taxValue = 0.0;
            double taxRate = 0.0;

            if (taxMode) {
                taxRate = ((orderItem.getTaxPercentage()));
                taxValue = orderItem.getTaxPercentage() * 0.01 * orderItem.getPrice() * orderItem.getCount();
                if (taxValue > 0) {
                    holder.taxLayout.setVisibility(View.VISIBLE);
                    holder.taxPercentView.setText(OrderActivity.this.getString(R.string.tax__) + OrderActivity.this.formatPercent(taxRate));
                    holder.taxAmountView.setText(OrderActivity.this.getString(R.string.tax__) + formatAmount(taxValue));
                } else {
                    holder.taxLayout.setVisibility(View.GONE);
                }
            } else {
                enabled = (sgstValue > 0 || cgstValue > 0);
                if (enabled) {
                    holder.taxLayout.setVisibility(View.VISIBLE);
                    holder.taxPercentView.setText(OrderActivity.this.getString(R.string.sgst__) + OrderActivity.this.formatPercent(sgstRate) + "\n" + OrderActivity.this.getString(R.string.cgst__) + OrderActivity.this.formatPercent(cgstRate));
                    holder.taxAmountView.setText(OrderActivity.this.getString(R.string.sgst__) + formatAmount(sgstValue) + "\n" + OrderActivity.this.getString(R.string.cgst__) + formatAmount(cgstValue));
                } else {
                    holder.taxLayout.setVisibility(View.GONE);
                }
            }

            Drawable info = ContextCompat.getDrawable(getApplicationContext(), R.drawable.tax);
            if (info != null) {
                int color = (orderItem.getGstType() != null && orderItem.getGstType().equals(Item.GstType.EXCLUDE))
                        ? ContextCompat.getColor(getApplicationContext(), R.color.darkred)
                        : ContextCompat.getColor(getApplicationContext(), R.color.darkgreen);
                DrawableCompat.setTint(info, color);
                holder.taxPercentView.setCompoundDrawablesWithIntrinsicBounds(null, null, info, null);
            }
        }


        // Takes one off the count. At zero or below the item is removed from the shared list by
        // its bound position; if the cart is then empty the screen closes before anything else is
        // touched. Otherwise the row is redrawn and the promo re-applied one second after the last
        // tap.
        private void onMinusClicked(OrderItem item, CartItemViewHolder holder, int position) {
            pendingOrder = null;
            item.setCount((item.getCount() - 1));
            if (item.getCount() <= 0.0) {
                HomeFragment.orderItems.remove(position);
                if (HomeFragment.orderItems.isEmpty()) {
                    finishWithEmptyCart();
                    return;
                }
                refreshAfterRemoval(position);
            } else {

                // Decreases slide the new number in from the top; the animations are cleared at
                // the end so later binds change the text without animating.
                holder.quantitySwitcher.setInAnimation(OrderActivity.this, R.anim.slide_in_text_top);
                holder.quantitySwitcher.setOutAnimation(OrderActivity.this, R.anim.slide_out_text_bottom);

                bindItemPrices(holder, item.getRateCard(), item.getCount(), item.computeTotalPrice());
                scheduleRefresh(false);
            }
            bindTaxRow(holder, item);
            refreshFooterItem();

            holder.quantitySwitcher.setInAnimation(null);
            holder.quantitySwitcher.setOutAnimation(null);
        }

        // Adds one to the count, limited to the available count for clearance-tracked items, then
        // rejects the change if the bill would pass the maximum. Count 4 with 4.5 available
        // becomes 4.5, since 4 + 1 reaches the limit.
        private void onPlusClicked(OrderItem item, CartItemViewHolder holder) {
            pendingOrder = null;

            // An item already at its available count only gets the stock toast; the clamp below
            // makes an exact match possible.
            if (item.getRateCard().isTrackClearance() && item.getCount() == item.getStockUpdateHistory().getAvailableCount()) {
                showToast(getString(R.string.sorry_only_) + " " + AppUtils.formatWithDecimals(item.getCount(), item.getRateCard().getDecimalLength()) + " " + getString(R.string._left_));
                return;
            }

            double old = item.getCount();
            // The clamp applies only to clearance-tracked items; others simply go up by one.
            item.setCount((item.getCount() + 1 >= item.getStockUpdateHistory().getAvailableCount() && item.getRateCard().isTrackClearance()) ? item.getStockUpdateHistory().getAvailableCount() : item.getCount() + 1);

            // The raised count must be in place before this check, and is reset to the old value
            // if it fails.
            if (exceedsMaxBill(item)) {
                showMaxBillError();
                item.setCount(old);
                return;
            }

            holder.quantitySwitcher.setInAnimation(getActivityContext(), R.anim.slide_in_text_bottom);
            holder.quantitySwitcher.setOutAnimation(getActivityContext(), R.anim.slide_out_text_top);

            bindItemPrices(holder, item.getRateCard(), item.getCount(), item.computeTotalPrice());
            scheduleRefresh(false);

            // Buttons are hidden once the quantity text passes three characters, matching the rule
            // used when the row is bound.
            String qty = AppUtils.trimTrailingZeros(AppUtils.formatWithDecimals(item.getCount(), item.getRateCard().getDecimalLength()));
            if (qty.length() > 3) hideQuantityButtons(holder);
            else showQuantityButtons(holder);

            bindTaxRow(holder, item);
            refreshFooterItem();
            holder.quantitySwitcher.setInAnimation(null);
            holder.quantitySwitcher.setOutAnimation(null);
        }

        // With promo data, shows the discount, code and bill amount, and the total becomes the
        // server's bill amount plus the convenience fee. It then derives discountShare with
        // AppUtils.calculatePercentage from the discount and the subtotal and passes each tax
        // total with it to AppUtils.applyDiscount, storing the results for the order. Without
        // promo data it falls through to the plain total.
        @SuppressLint("SetTextI18n")
        private void bindPromoRow(FooterViewHolder footerViewHolder) {
            if (footerViewHolder != null && promoResponse != null && promoResponse.getData() != null && appliedPromo != null) {

                // The raw discount is kept as the view's tag alongside the formatted text.
                footerViewHolder.discountAmountView.setTag((promoResponse.getData().getDiscountAmount()));
                footerViewHolder.discountAmountHintView.setText(OrderActivity.this.getString(R.string.discount_amount));
                footerViewHolder.discountAmountView.setText(OrderActivity.this.formatAmount(promoResponse.getData().getDiscountAmount()));
                footerViewHolder.promoCodeHintView.setText(OrderActivity.this.getString(R.string.promo_code_applied_));
                footerViewHolder.promoCodeView.setText(appliedPromo.getCode());
                footerViewHolder.billAmountHintView.setText(OrderActivity.this.getString(R.string.bill_amount_));
                footerViewHolder.billAmountView.setText(OrderActivity.this.formatAmount(promoResponse.getData().getBillAmount() + convenienceFee));
                footerViewHolder.promoDiscountLayout.setVisibility(View.VISIBLE);

                AppUtils.animateTextPulse(OrderActivity.this, footerTotalView);
                footerTotalView.setText(OrderActivity.this.formatAmount(promoResponse.getData().getBillAmount() + convenienceFee));

                footerPaymentView.setText(paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT ? getString(R.string.proceed_to_pay) : getString(R.string.place_order));

                // With no positive discount, the method returns before computing tax shares or
                // touching the tax rows.
                if (!((promoResponse.getData().getDiscountAmount()) > 0)) {
                    return;
                }

                discountShare = AppUtils.calculatePercentage(promoResponse.getData().getDiscountAmount(), getSubtotal());

                sgstShare = AppUtils.applyDiscount(getSgstTotal(), discountShare);
                cgstShare = AppUtils.applyDiscount(getCgstTotal(), discountShare);
                taxShare = AppUtils.applyDiscount(getTaxTotal(), discountShare);

                // The same layout shows either one reduced TAX line or reduced SGST and CGST
                // lines, hidden when the reduced amounts are not positive.
                if (getTaxFormat() == ValidationRules.TaxFormat.TAX) {
                    if (!(taxShare > 0)) {
                        if (footerViewHolder.taxLayout == null) return;
                        footerViewHolder.taxLayout.setVisibility(View.GONE);
                    } else {
                        if (footerViewHolder.taxLayout == null || footerViewHolder.taxView == null) return;
                        footerViewHolder.taxLayout.setVisibility(View.VISIBLE);
                        footerViewHolder.taxView.setText(OrderActivity.this.getString(R.string.tax__) + OrderActivity.this.formatAmountText(AppUtils.formatPrice(taxShare)));
                    }

                } else if ((sgstShare + cgstShare) > 0) {
                    if (footerViewHolder.taxLayout == null || footerViewHolder.taxView == null) return;
                    footerViewHolder.taxLayout.setVisibility(View.VISIBLE);
                    String sgst = AppUtils.formatPrice(sgstShare);
                    String taxes = sgst + "\n" + OrderActivity.this.getString(R.string.cgst__) + OrderActivity.this.formatAmountText(AppUtils.formatPrice(cgstShare));
                    footerViewHolder.taxView.setText(OrderActivity.this.getString(R.string.sgst__) + OrderActivity.this.formatAmountText(taxes));
                } else {
                    if (footerViewHolder.taxLayout == null) return;
                    footerViewHolder.taxLayout.setVisibility(View.GONE);
                }
                return;
            }

            // Reached when the promo reply has not arrived or failed: the total is the cart total
            // plus convenience fee.
            AppUtils.animateTextPulse(OrderActivity.this, footerTotalView);
            footerTotalView.setText(" ₹ " + AppUtils.formatPrice(totalAmount + convenienceFee));
            footerPaymentView.setText(paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT ? getString(R.string.proceed_to_pay) : getString(R.string.place_order));
        }

        // Clears the applied promo and its reply, empties the promo fields and hides their layout,
        // then redraws the totals through bindFooter.
        @SuppressLint("SetTextI18n")
        private void resetFooter(FooterViewHolder footerViewHolder) {
            appliedPromo = null;
            promoResponse = null;
            footerViewHolder.discountAmountView.setTag(null);
            footerViewHolder.discountAmountView.setText(null);
            footerViewHolder.discountAmountHintView.setText(null);
            footerViewHolder.promoCodeView.setText(null);
            footerViewHolder.promoCodeHintView.setText(null);
            footerViewHolder.billAmountView.setText(null);
            footerViewHolder.billAmountHintView.setText(null);
            footerViewHolder.promoDiscountLayout.setVisibility(View.GONE);

            AppUtils.animateTextPulse(OrderActivity.this, footerTotalView);
            footerTotalView.setText(" ₹ " + AppUtils.formatPrice(totalAmount + convenienceFee));

            footerPaymentView.setText(paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT ? getString(R.string.proceed_to_pay) : getString(R.string.place_order));
            bindFooter(footerViewHolder);
        }

        private void onConvenienceInfoClicked(View view) {
            new ConvenienceFeesDialog(OrderActivity.this).show();
        }

        // Three cases: a charge of 0 shows free and hides the partner line, a positive charge
        // shows the amount, and a negative charge (option 3's -1) shows the delivery hint text
        // instead.
        private void bindDeliveryRow(FooterViewHolder holder) {
            if (holder.deliveryChargeView == null || holder.deliveryChargeHintView == null || holder.deliveryChargePartnerView == null)
                return;

            if (deliveryCharge == 0) {
                holder.deliveryChargeView.setText(OrderActivity.this.getString(R.string.free));
                holder.deliveryChargePartnerView.setVisibility(View.GONE);
                holder.deliveryChargeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.deliveryChargeHintView.setText(OrderActivity.this.getString(R.string.delivery_charge));
                holder.deliveryChargeHintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (deliveryCharge > 0) {
                holder.deliveryChargeHintView.setText(OrderActivity.this.getString(R.string.delivery_charge));
                holder.deliveryChargeView.setText(formatAmountText(AppUtils.formatPrice(deliveryCharge)));
                holder.deliveryChargePartnerView.setVisibility(View.VISIBLE);
            } else {
                holder.deliveryChargePartnerView.setVisibility(View.VISIBLE);
                holder.deliveryChargeHintView.setText(OrderActivity.this.getString(R.string.delivery_hint));
                holder.deliveryChargeView.setText(deliveryInfo != null ? deliveryInfo.deliveryHint : "");
                holder.deliveryChargeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // An empty cart closes the screen. Otherwise totalAmount becomes the subtotal plus a
        // non-negative delivery charge: subtotal 450, delivery 30 and fee 9 give totalAmount 480,
        // a shown total of 489 and an order amount of 450.
        @SuppressLint("SetTextI18n")
        private void bindFooter(FooterViewHolder footerViewHolder) {
            if ((HomeFragment.orderItems == null) || HomeFragment.orderItems.isEmpty()) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            totalAmount = getSubtotal();
            totalAmount += (deliveryCharge >= 0) ? deliveryCharge : 0;

            if (footerViewHolder.totalAmountView != null && footerViewHolder.orderAmountView != null) {
                footerViewHolder.totalAmountView.setText(" ₹ " + AppUtils.formatPrice(totalAmount + convenienceFee));
                footerViewHolder.orderAmountView.setText(" ₹ " + AppUtils.formatPrice(getSubtotal()));
            }

            // The fee row appears only for a positive fee, so any non-online mode hides it.
            if (convenienceFee > 0) footerViewHolder.convenienceFeeView.setText(" ₹ " + AppUtils.formatPrice(convenienceFee));
            footerViewHolder.convenienceFeeLayout.setVisibility(convenienceFee > 0 ? View.VISIBLE : View.GONE);

            footerViewHolder.convenienceFeeHintView.setOnClickListener(this::onConvenienceInfoClicked);

            // Full tax totals are drawn and stored only without a promo; with a promo,
            // bindPromoRow has already drawn the reduced ones.
            if (appliedPromo == null) {

                if (getTaxFormat() == ValidationRules.TaxFormat.TAX) {
                    if (getTaxTotal() > 0) {
                        if (footerViewHolder.taxLayout != null && footerViewHolder.taxView != null) {
                            footerViewHolder.taxLayout.setVisibility(View.VISIBLE);
                            footerViewHolder.taxView.setText(OrderActivity.this.getString(R.string.tax__) + formatAmountText(AppUtils.formatPrice(getTaxTotal())));
                        }
                        // The stored amount goes through formatPrice so it matches what is shown,
                        // which needs that text to parse as a number.
                        taxAmount = Double.parseDouble((AppUtils.formatPrice(getTaxTotal())));
                    } else {
                        if (footerViewHolder.taxLayout != null)
                            footerViewHolder.taxLayout.setVisibility(View.GONE);
                    }
                } else {
                    if ((getSgstTotal() + getCgstTotal()) > 0) {
                        if (footerViewHolder.taxLayout != null && footerViewHolder.taxView != null) {
                            footerViewHolder.taxLayout.setVisibility(View.VISIBLE);
                            String sgst = formatAmountText(AppUtils.formatPrice(getSgstTotal()));
                            footerViewHolder.taxView.setText(OrderActivity.this.getString(R.string.sgst__) + sgst + "\n" + OrderActivity.this.getString(R.string.cgst__) + formatAmountText(AppUtils.formatPrice(getCgstTotal())));
                        }
                        sgstAmount = Double.parseDouble((AppUtils.formatPrice(getSgstTotal())));
                        cgstAmount = Double.parseDouble((AppUtils.formatPrice(getCgstTotal())));
                    } else {
                        if (footerViewHolder.taxLayout != null)
                            footerViewHolder.taxLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Header and footer layouts are hidden while the total is 0.
            if (totalAmount != 0 && (!HomeFragment.orderItems.isEmpty()))
                setCartVisibility((View.VISIBLE));
            else setCartVisibility(View.INVISIBLE);

            // The menu item is null until the options menu has been created.
            if (clearAllItem != null) clearAllItem.setVisible(totalAmount > 0);

            // The minimum bill counts excluded GST, since getSubtotal adds it; the dialog is
            // guarded by its flag, so repeated binds do not stack it.
            if (userSession.isDoorDelivery() && getSubtotal() < deliveryInfo.getEffectiveMinimumBill()) {
                String hint = getString(R.string.min_bill_amt_is).replace("XXX", String.valueOf(deliveryInfo.getEffectiveMinimumBill()));
                showMinOrderDialog(hint);
            } else {
                if (userSession.isDoorDelivery()) {
                    if (deliveryAddress == null) return;
                    deliveryTypeView.setText(userSession.isDoorDelivery() ? getString(R.string.door_delivery) : getString(R.string.self_pick_Up));
                    minBillAmountView.setText(getString(R.string.delivery_address_with_hypen) + " (" + deliveryAddress.type + ") " + deliveryAddress.address);
                } else {
                    if (business != null && business.getAddressInfo() != null) {
                        deliveryTypeView.setText(userSession.isDoorDelivery() ? getString(R.string.door_delivery) : getString(R.string.self_pick_Up));
                        minBillAmountView.setText(getString(R.string.shop_address_with_hypen) + " " + business.getAddressInfo().address);
                    }
                }
            }
        }

        // Holds the views of one cart row and applies the app fonts once when it is created.
        class CartItemViewHolder extends RecyclerView.ViewHolder {
            final TextView serialNumberView;
            final TextView productNameView;
            final TextView taxAmountView;
            final LinearLayout taxLayout;
            final TextView taxPercentView;
            final TextView priceView;
            final TextSwitcher quantitySwitcher;
            private final View plusButton;
            private final View minusButton;
            private final View buttonsLayout;
            private final View dividerView;

            public CartItemViewHolder(View view) {
                super(view);
                serialNumberView = (TextView) view.findViewById(R.id.tv_sino);
                productNameView = (TextView) view.findViewById(R.id.tv_prod);
                taxAmountView = (TextView) view.findViewById(R.id.tv_tax_amount);
                taxLayout = (LinearLayout) view.findViewById(R.id.ll_tax);
                taxPercentView = (TextView) view.findViewById(R.id.tv_tax_percentage);
                priceView = (TextView) view.findViewById(R.id.tv_price);
                quantitySwitcher = (TextSwitcher) view.findViewById(R.id.tv_quantity);
                plusButton = view.findViewById(R.id.btn_plus);
                minusButton = view.findViewById(R.id.btn_minus);
                buttonsLayout = view.findViewById(R.id.ll_buttons);
                dividerView = view.findViewById(R.id.divider);
                AppUtils.applyFonts(OrderActivity.this, view, false);
            }
        }

        // Holds the footer views; several bind methods skip their work when one of their views is
        // missing from the layout.
        class FooterViewHolder extends RecyclerView.ViewHolder {
            private final TextView totalAmountView;
            private final TextView orderAmountView;
            private final TextView chargingOptionView;
            private final TextView deliveryChargeView;
            private final TextView deliveryChargePartnerView;
            private final TextView deliveryChargeHintView;
            private final TextView taxView;
            private final View taxLayout;
            private final TextView discountAmountView;
            private final TextView discountAmountHintView;
            private final TextView billAmountView;
            private final TextView billAmountHintView;
            private final TextView promoCodeView;
            private final TextView promoCodeHintView;
            private final TextView convenienceFeeHintView;
            private final TextView convenienceFeeView;
            private final View convenienceFeeLayout;
            private final View promoDiscountLayout;
            private final View totalAmountLayout;
            private final ImageView clearPromoImage;

            public FooterViewHolder(View view) {
                super(view);
                totalAmountView = (TextView) view.findViewById(R.id.tv_total_amount);
                orderAmountView = (TextView) view.findViewById(R.id.tv_orderAmt);
                chargingOptionView = (TextView) view.findViewById(R.id.tv_charging_option);
                deliveryChargeView = (TextView) view.findViewById(R.id.delivery_charge);
                deliveryChargePartnerView = (TextView) view.findViewById(R.id.delivery_charge_partner);
                deliveryChargeHintView = (TextView) view.findViewById(R.id.delivery_charge_hint);
                taxView = (TextView) view.findViewById(R.id.tv_tax);
                taxLayout = view.findViewById(R.id.ll_tax);
                discountAmountView = (TextView) view.findViewById(R.id.tv_discount_amount);
                discountAmountHintView = (TextView) view.findViewById(R.id.tv_discount_amount_hint);
                billAmountView = (TextView) view.findViewById(R.id.tv_bill_amount);
                billAmountHintView = (TextView) view.findViewById(R.id.tv_bill_amount_hint);
                promoCodeView = (TextView) view.findViewById(R.id.tv_promo_code_applied);
                promoCodeHintView = (TextView) view.findViewById(R.id.tv_promo_code_applied_hint);
                convenienceFeeHintView = (TextView) view.findViewById(R.id.tv_convenience_fee_hint);
                convenienceFeeView = (TextView) view.findViewById(R.id.tv_convenience_fee);
                convenienceFeeLayout = view.findViewById(R.id.ll_convenience_fee);
                promoDiscountLayout = view.findViewById(R.id.ll_promo_discount);
                totalAmountLayout = view.findViewById(R.id.ll_total_amt);
                clearPromoImage = (ImageView) view.findViewById(R.id.img_view_clear_promo_code);
                AppUtils.applyFonts(OrderActivity.this, view, false);
            }
        }
    }, new DelegatingAdapter.ViewTypeProvider() {
        @Override
        public int getViewType(int position) {
            // Positions past the last cart item are the footer.
            return position < HomeFragment.orderItems.size() ? typeItem : typeFooter;
        }
    });

    /**
     * Leaving with an empty cart reports a cancelled result, as back navigation does.
     */
    private void finishWithEmptyCart() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs one second after updateConvenienceFee; with a total of 0 nothing is fetched, and the
     * pending flag is cleared either way.
     */
    private void refreshConvenienceFeesDelayed() {
        if (totalAmount > 0) fetchConvenienceFees();
        convenienceFeePending = false;
    }

    /**
     * Brings the end of the list, where the footer sits, into view; the adapter must be attached.
     */
    private void scrollToLastItem() {
        RecyclerView list = orderList;
        RecyclerView.Adapter adapter = list.getAdapter();
        Objects.requireNonNull(adapter);
        list.scrollToPosition(adapter.getItemCount());
    }

    private void setCartVisibility(int visibility) {
        headerLayout.setVisibility(visibility);
        footerLayout.setVisibility(visibility);
    }


    /**
     * With a promo, posts the current order to apply it. A 200 reply stores the reply and drops
     * any pending order because the bill changed; any other status clears both the promo and its
     * reply. The reply message is shown only when fetchPrice is true, as for a promo picked by the
     * buyer, and the footer is redrawn in every case.
     */
    private void applyPromoCode(boolean fetchPrice) {
        if (appliedPromo != null) {

            new ApiRequest(this, "https://app-apigateway.example/online-order/applyPromoCode", buildOrderRequest(), new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    ProfileListingResponse response = (ProfileListingResponse) data;
                    if (response.status == 200) {
                        OrderActivity.this.promoResponse = response;
                        if (OrderActivity.this.promoResponse.getData() != null) {
                            scrollToLastItem();
                            pendingOrder = null;
                        }
                    } else {
                        OrderActivity.this.appliedPromo = null;
                        OrderActivity.this.promoResponse = null;
                    }
                    if (fetchPrice) showToast(response.message);
                    refreshFooterItem();
                }

                @Override
                public void onError(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    showToast(error.getMessage());
                }

                @Override
                public void onFinish() {

                }
            }).setResponseClass(ProfileListingResponse.class).hideDialog().execute();

        } else {
            refreshFooterItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_new_orders);
        super.onCreate(savedInstanceState);
        // The business extra is required; its delivery info is read next without a check.
        business = (Business) getIntent().getSerializableExtra("business");

        distanceKm = getIntent().getDoubleExtra("distanceBetweenKM", 0);
        if (getIntent().hasExtra("address_info"))
            deliveryAddress = (AddressInfo) getIntent().getSerializableExtra("address_info");

        deliveryInfo = business.getDeliveryInfo();

        userSession = new UserSession(this);
        // A promo passed in by the caller; the next promo fetch replaces it with the best one
        // found.
        appliedPromo = (PromoConfig) getIntent().getSerializableExtra("onlineOrderPromoCode");

        setTitleRes(R.string.cart);
        progressDialog = LoadingDialog.build(this);
        AppUtils.applyFontsToActivity(this);
        // Cancelling the loading dialog cancels all requests tagged "0".
        progressDialog.setOnCancelListener(this::onPaymentDialogCancel);

        progressDialog.setCanceledOnTouchOutside(false);
        footerPaymentView = (TextView) findViewById(R.id.footer_payment_txt);
        footerTotalView = (TextView) findViewById(R.id.footer_total_amount);
        minBillAmountView = (TextView) findViewById(R.id.tv_minBillAmt);
        deliveryTypeView = (TextView) findViewById(R.id.tv_delivery_type);
        emptyTextView = (TextView) findViewById(R.id.tv_empty_text);
        orderList = findViewById(R.id.lv_order);
        emptyViewCard = (CardView) findViewById(R.id.lv_emptyview);
        headerLayout = findViewById(R.id.ll_header);
        footerLayout = findViewById(R.id.ll_footer);
        paymentTypeButton = (Button) findViewById(R.id.btn_payment_type);
        submitOrderCard = (CardView) findViewById(R.id.btn_submit_order);

        // A business with a single accepted mode has it chosen automatically; the stored names
        // must match PaymentMode constant names for valueOf.
        loadPaymentMethods();
        if (paymentMethods != null && paymentMethods.size() == 1) {
            paymentMethod = PaymentOption.PaymentMode.valueOf(paymentMethods.get(0));
            if (paymentMethod != null) {
                styleSelectedPaymentButton();
                paymentTypeButton.setText(paymentMethod.name().replaceAll("_", " "));
            }
        } else if (userSession.getPaymentMethod().length() > 0) {
            paymentMethod = PaymentOption.PaymentMode.valueOf(userSession.getPaymentMethod());
            if (paymentMethod != null) {
                styleSelectedPaymentButton();
                if (!isPaymentMethodAvailable()) {
                    paymentTypeButton.setText(getString(R.string.select_one));
                    paymentMethod = null;
                } else
                    paymentTypeButton.setText(paymentMethod.name().replaceAll("_", " "));

            }
        }

        submitOrderCard.setOnLongClickListener(this::onSubmitLongClick);

        cartAdapter.showLoadingFooter();

        // A promo passed in needs the footer redrawn so its row can be shown.
        if (appliedPromo != null) refreshFooterItem();

        // With door delivery and a subtotal at or above the minimum, the delivery address is
        // shown when one was passed in.
        if (userSession.isDoorDelivery() && getSubtotal() < deliveryInfo.getEffectiveMinimumBill()) {
            String hint = getString(R.string.min_bill_amt_is).replace("XXX", String.valueOf(deliveryInfo.getEffectiveMinimumBill()));
            showMinOrderDialog(hint);
        } else {
            if (userSession.isDoorDelivery()) {
                if (deliveryAddress != null) {
                    deliveryTypeView.setText(userSession.isDoorDelivery() ? getString(R.string.door_delivery) : getString(R.string.self_pick_Up));
                    minBillAmountView.setText(getString(R.string.delivery_address_with_hypen) + " (" + deliveryAddress.type + ") " + deliveryAddress.address);
                }
            } else {
                if (business != null && business.getAddressInfo() != null) {
                    deliveryTypeView.setText(userSession.isDoorDelivery() ? getString(R.string.door_delivery) : getString(R.string.self_pick_Up));
                    minBillAmountView.setText(getString(R.string.shop_address_with_hypen) + " " + business.getAddressInfo().address);
                }
            }
        }

        emptyTextView.setVisibility(View.GONE);
        orderList.setAdapter(cartAdapter);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        updateEmptyState();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Rounds distances to one decimal; it must be set before updateDeliveryCharge runs below,
        // since both charge methods use it.
        decimalFormat = new DecimalFormat("#.#");

        // Self pickup keeps a delivery charge of 0.
        if (userSession.isDoorDelivery()) updateDeliveryCharge();

        // Promos are fetched before the fee so the best promo is applied to the current cart.
        fetchActivePromoCodes();
        updateConvenienceFee();
        scrollToLastItem();
    }

    /**
     * Posts the current order and, on a 200 reply with codes, replaces appliedPromo with the best
     * promo for this cart and applies it without a message. findBestPromo can return null, which
     * clears any earlier promo, including one passed in.
     */
    private void fetchActivePromoCodes() {
        new ApiRequest(this, "https://app-apigateway.example/online-order/getAllActivePromoCodes", buildOrderRequest(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                OrderListResponse response = (OrderListResponse) data;
                if (response.status == 200) {
                    OrderActivity.this.promoCodes = response.getData();
                    if (promoCodes != null && !promoCodes.isEmpty()) {
                        appliedPromo = findBestPromo(promoCodes);
                        applyPromoCode(false);
                    }
                } else
                    OrderActivity.this.showToast(response.message);

                refreshFooterItem();
            }

            @Override
            public void onError(VolleyError error) {
                OrderActivity.this.showToast(error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        }).setResponseClass(OrderListResponse.class).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_orders_list, menu);
        super.onCreateOptionsMenu(menu);
        clearAllItem = menu.findItem(R.id.menu_btn_clearall);
        // The clear-all item starts visible; footer binds hide it while the total is 0.
        clearAllItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        int itemId = pItem.getItemId();
        // The home button leaves with a cancelled result, like back.
        if (itemId == android.R.id.home) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else if (itemId == R.id.menu_btn_clearall) {
            AlertDialog.Builder removeboxbuilder = new AlertDialog.Builder(OrderActivity.this);
            removeboxbuilder.setTitle(R.string.delete_order);
            removeboxbuilder.setMessage(R.string.are_you_sure_delete_order);
            removeboxbuilder.setPositiveButton(R.string.remove_all, this::onRemoveAllConfirmed);
            removeboxbuilder.setNegativeButton(R.string.cancel, OrderActivity::onRemoveAllCancelled);
            removeboxbuilder.show();
        } else if (itemId == R.id.menu_btn_promo_codes) {

            if (promoCodes == null || promoCodes.isEmpty()) {
                showMessage(R.string.promo_empty_message);
            } else {
                Intent eligible = new Intent(OrderActivity.this, PromoCodeListActivity.class);
                // The promo list screen gets the current order so it can judge eligibility; its
                // reply comes back under request code 202.
                eligible.putExtra("online_order", buildOrderRequest());
                startActivityForResult(eligible, 202);
            }
        }

        return true;
    }

    /**
     * Clears the shared list, so every screen that reads it sees an empty cart, then closes this
     * one.
     */
    private void onRemoveAllConfirmed(DialogInterface dialog, int id) {
        setCartVisibility(View.INVISIBLE);
        HomeFragment.orderItems.clear();
        cartAdapter.setItems(HomeFragment.orderItems);
        clearAllItem.setVisible(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    private static void onRemoveAllCancelled(DialogInterface dialog, int id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 202 with data (the promo list; the buyer info screen
        // returns none) is read as carrying an applied promo.
        if ((Activity.RESULT_OK == resultCode) && (202 == requestCode) && data != null) {
            appliedPromo = (PromoConfig) data.getSerializableExtra("applied_promo_code");
            applyPromoCode(true);
        }
    }

    /**
     * Matches the chosen mode's name against the accepted names, ignoring case; the caller must
     * have a non-null mode.
     */
    private boolean isPaymentMethodAvailable() {
        if (paymentMethods != null && paymentMethods.size() > 0) {
            for (int i = 0; i < paymentMethods.size(); i++) {
                if (paymentMethod.name().equalsIgnoreCase(paymentMethods.get(i)))
                    return true;
            }
        }
        return false;
    }

    /**
     * For each promo the discount is its base times its percentage over 100, capped at its maximum
     * deduction. DELIVERY promos use the delivery charge and are skipped when it is -1; others use
     * the subtotal. Only promos whose minimum order the subtotal meets and that apply to this
     * business count. Subtotal 800 and delivery 40: 10% capped at 50 gives 50, 100% delivery
     * capped at 30 gives 30, so the first wins.
     */
    private PromoConfig findBestPromo(ArrayList<PromoConfig> promoCodes) {
        double maxDiscount = 0;
        double subtotal = getSubtotal();
        PromoConfig bestPromo = null;

        for (PromoConfig promo : promoCodes) {
            boolean isDelivery = (promo.getType() == PromoConfig.PromoType.DELIVERY);

            if (isDelivery && deliveryCharge == -1) continue;

            double applicableAmount = isDelivery ? deliveryCharge : subtotal;
            double discount = (applicableAmount * promo.getDiscountPercentage()) / 100;
            boolean meetsMinimum = subtotal >= promo.getMinimumOrderAmount();

            if (meetsMinimum && isPromoApplicable(promo)) {
                discount = discount < promo.getMaximumDeduction() ? discount : promo.getMaximumDeduction();
                // Only a strictly larger discount replaces the best, so the first of equal promos
                // is kept and a promo worth 0 is never picked.
                if (maxDiscount < discount) {
                    maxDiscount = discount;
                    bestPromo = promo;
                }
            }
        }

        return bestPromo;
    }


    /**
     * Toggles the keyboard back and closes the note dialog without ordering.
     */
    private void onHintCancel(InputMethodManager imm, EditText message, View v) {
        imm.toggleSoftInputFromWindow(((LinearLayout) message.getParent()).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        hintDialog.cancel();
    }

    /**
     * The chosen mode is saved for next time before the order is placed with the typed note.
     */
    private void onHintRequest(EditText message, View v) {
        hideKeyboard(v);
        hintDialog.dismiss();
        if (paymentMethod != null) userSession.savePaymentMethod(paymentMethod.name());
        placeOrder(message.getText().toString());
    }

    /**
     * Builds the full order and posts it. Each item gets its tax amounts written in place on the
     * shared list: in TAX mode the single tax is set and the GST split fields zeroed, otherwise
     * state and central amounts are set and the single tax zeroed. A 9% state rate on price 100
     * with count 2 gives 18.
     */
    private void placeOrder(String hint) {
        try {
            Order order = new Order();
            order.setTransit(userSession.isDoorDelivery() ? Order.DeliveryMode.DOOR_DELIVERY : Order.DeliveryMode.SELF_PICKUP);
            order.setBusinessId(business.getId());
            for (int count = 0; count < HomeFragment.orderItems.size(); count++) {
                if (taxMode) {
                    HomeFragment.orderItems.get(count).setTaxAmount(AppUtils.roundToTwoDecimals(HomeFragment.orderItems.get(count).getTaxPercentage() * 0.01 * HomeFragment.orderItems.get(count).getCount() * HomeFragment.orderItems.get(count).getPrice()));
                    HomeFragment.orderItems.get(count).setStateTaxAmount(0);
                    HomeFragment.orderItems.get(count).setIntegratedTaxAmount(0);
                    HomeFragment.orderItems.get(count).setCentralTaxAmount(0);
                    HomeFragment.orderItems.get(count).setStateTaxPercentage(0);
                    HomeFragment.orderItems.get(count).setIntegratedTaxPercentage(0);
                    HomeFragment.orderItems.get(count).setCentralTaxPercentage(0);
                } else {
                    HomeFragment.orderItems.get(count).setStateTaxAmount(AppUtils.roundToTwoDecimals(HomeFragment.orderItems.get(count).getStateTaxPercentage() * 0.01 * HomeFragment.orderItems.get(count).getCount() * HomeFragment.orderItems.get(count).getPrice()));
                    HomeFragment.orderItems.get(count).setIntegratedTaxAmount(0);
                    HomeFragment.orderItems.get(count).setCentralTaxAmount(AppUtils.roundToTwoDecimals(HomeFragment.orderItems.get(count).getCentralTaxPercentage() * 0.01 * HomeFragment.orderItems.get(count).getCount() * HomeFragment.orderItems.get(count).getPrice()));
                    HomeFragment.orderItems.get(count).setTaxAmount(0);
                    HomeFragment.orderItems.get(count).setTaxPercentage(0);
                }
            }
            order.setOrderItems(HomeFragment.orderItems);
            // The total adds the delivery charge only when it is non-negative, so the -1 marker
            // never lowers it.
            order.setTotalAmount(deliveryCharge >= 0 ? getSubtotal() + deliveryCharge : getSubtotal());
            order.setDeliveryCharge(deliveryCharge);
            order.setDistanceBetween(distanceKm);
            order.setOrderAmount(getSubtotal());
            order.setTransactionType(paymentMethod);
            order.setConvenienceFees(convenienceFee);
            if (paymentMethod == PaymentOption.PaymentMode.WALLET) {
                order.setWallet((Wallet) paymentDetail);
            } else if (paymentMethod == PaymentOption.PaymentMode.BANK) {
                order.setBankDetail((BankAccount) paymentDetail);
            }

            order.setBuyerId(userSession.getUser().getId());
            if (deliveryAddress != null)
                order.setDestination(new GeoAddress(deliveryAddress.latitude, deliveryAddress.longitude, deliveryAddress.type, deliveryAddress.address));

            // Every new order starts as REQUESTED with the buyer's note and the current time.
            OrderStatusUpdate orderStatus = new OrderStatusUpdate(OrderStatusUpdate.StatusTitle.REQUESTED);
            orderStatus.setHint(hint);
            orderStatus.setDate(new Date());
            order.setOrderStatus(orderStatus);
            if (hasAnnouncement()) {
                order.setAnnouncementId(getAnnouncement().getAnnouncementId());
            }

            if (hasPronouncement()) {
                order.setPronouncementId(getIntent().getLongExtra("pronouncement_id", 0));
            }

            // With promo data the bill is the total minus the server's discount, e.g. 480 minus 50
            // gives 430; the convenience fee is kept as its own field.
            if (appliedPromo != null && promoResponse != null && promoResponse.getData() != null) {
                order.setInAppOrderPromoCode(new AppliedPromo(appliedPromo));
                order.setDiscountAmount((promoResponse.getData().getDiscountAmount()));
                order.setBillAmount(order.getTotalAmount() - order.getDiscountAmount());
            } else {
                order.setDiscountAmount(0.0);
                order.setBillAmount(order.getTotalAmount());
            }

            // With a promo the discounted shares are sent; otherwise the full tax totals stored by
            // the footer.
            if (taxMode) {
                order.setTaxAmount(AppUtils.roundToTwoDecimals(order.getInAppOrderPromoCode() != null ? taxShare : taxAmount));
            } else {
                order.setCentralTaxAmount(AppUtils.roundToTwoDecimals(order.getInAppOrderPromoCode() != null ? cgstShare : cgstAmount));
                order.setStateTaxAmount(AppUtils.roundToTwoDecimals(order.getInAppOrderPromoCode() != null ? sgstShare : sgstAmount));
                order.setIntegratedTaxAmount(0.0);
            }

            new ApiRequest(this, "https://app-apigateway.example/online-order/newRequest",
                    new JSONObject(AppUtils.createGson().toJson(order)), new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    ProfileListingResponse orderDetailsResponse = (ProfileListingResponse) response;
                    // For online payment a 200 reply with a transaction history is kept as the
                    // pending order and opened in checkout. Other replies, including every
                    // non-online one, show the message and the result dialog.
                    if (orderDetailsResponse.status == 200 && isOnlinePayment()) {
                        if (orderDetailsResponse.getData() != null && orderDetailsResponse.getData().getOnlineOrderTransactionHistory() != null) {
                            pendingOrder = orderDetailsResponse.getData();
                            startRazorpayCheckout(orderDetailsResponse.getData());
                        } else showToast(orderDetailsResponse.message);
                    } else {
                        showToast(orderDetailsResponse.message);
                        showPaymentResult(orderDetailsResponse.status, orderDetailsResponse.message);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    showToast(error.toString());
                }

                @Override
                public void onFinish() {

                }
            }).setResponseClass(ProfileListingResponse.class).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the note dialog if it is showing; otherwise builds a fresh one, limits the note to
     * the validation rules' maximum length, and wires cancel and request buttons.
     */
    private Dialog showEditDialogInternal() {
        if (hintDialog != null && hintDialog.isShowing()) return hintDialog;
        else {
            hintDialog = new Dialog(OrderActivity.this);
            hintDialog.setContentView(R.layout.dialog_hint_onlineorder);
            AppUtils.applyFonts(this, hintDialog.findViewById(R.id.layout_parent), false);
            final EditText message = (EditText) hintDialog.findViewById(R.id.edit_hint_online_order);
            AppUtils.limitEditTextLength(this, message, getValidationRules().getMaxInputLength());
            TextView businesstext = (TextView) hintDialog.findViewById(R.id.tv_business_name);
            businesstext.setText("To " + business.getName() + ",");
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            hintDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> onHintCancel(imm, message, v));
            ((Button) hintDialog.findViewById(R.id.btn_request)).setOnClickListener(v -> onHintRequest(message, v));
            hintDialog.setOnShowListener(dialog -> focusAndShowKeyboard(message, imm, dialog));
            hintDialog.show();
            return hintDialog;
        }
    }


    /**
     * Focuses the note field and toggles the keyboard on once the dialog is visible.
     */
    private static void focusAndShowKeyboard(EditText message, InputMethodManager imm, DialogInterface dialog) {
        message.requestFocus();
        imm.toggleSoftInputFromWindow(((LinearLayout) message.getParent()).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Sums count times computeCentralTax() over the cart; items without a rate card are dropped
     * and the sum restarts, as in getSubtotal.
     */
    private double getCgstTotal() {
        double total = 0;
        for (int i = 0; i < HomeFragment.orderItems.size(); i++) {
            if ((HomeFragment.orderItems.get(i)).getRateCard() == null) {
                HomeFragment.orderItems.remove(i);
                return getCgstTotal();
            }
            total += ((HomeFragment.orderItems.get(i)).getCount() * (HomeFragment.orderItems.get(i)).computeCentralTax());
        }
        return total;
    }

    /**
     * Same pattern as getCgstTotal for the state tax.
     */
    private double getSgstTotal() {
        double total = 0;
        for (int i = 0; i < HomeFragment.orderItems.size(); i++) {
            if ((HomeFragment.orderItems.get(i)).getRateCard() == null) {
                HomeFragment.orderItems.remove(i);
                return getSgstTotal();
            }
            total += ((HomeFragment.orderItems.get(i)).getCount() * (HomeFragment.orderItems.get(i)).computeStateTax());
        }
        return total;
    }

    /**
     * Same pattern for the single TAX rate, used when the tax format is TAX.
     */
    private double getTaxTotal() {
        double total = 0;
        for (int i = 0; i < HomeFragment.orderItems.size(); i++) {
            if ((HomeFragment.orderItems.get(i)).getRateCard() == null) {
                HomeFragment.orderItems.remove(i);
                return getTaxTotal();
            }
            total += ((HomeFragment.orderItems.get(i)).getCount() * (HomeFragment.orderItems.get(i)).computeTax());
        }
        return total;
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        com.android.volley.RequestQueue requestQueue = SarakuApplication.requestQueue;
        submitPaymentVerification(paymentData);
    }

    /**
     * Sends the payment id and gateway order id to the server and shows the result dialog. If
     * either id is missing it returns without any request or message.
     */
    private void submitPaymentVerification(PaymentData data) {
        try {
            if (data.getPaymentId() == null || data.getOrderId() == null) {
                return;
            }
            JSONObject parameters = new JSONObject();
            parameters.put("razorpay_payment_id", data.getPaymentId());
            parameters.put("razorpay_order_id", data.getOrderId());
            new ApiRequest(OrderActivity.this, "https://app-apigateway.example/payment-gateway/updateOnlineOrderPaymentRequest", parameters, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    ApiResponse response = (ProfileListingResponse) data;
                    if (response.status == 200) {
                        OrderActivity.this.showPaymentResult(response.status, "Order Placed Successfully");
                    } else
                        OrderActivity.this.showPaymentResult(response.status, response.message);
                }

                @Override
                public void onError(VolleyError error) {
                    OrderActivity.this.showToast(error.getLocalizedMessage());
                }

                @Override
                public void onFinish() {

                }
            }).setResponseClass(ProfileListingResponse.class).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the options dialog closes. A dismissal with no selection leaves paymentMethod null
     * and changes nothing else. Otherwise the mode is saved, the button text and totals are
     * updated, and the fee is refreshed only when the mode changed.
     */
    private void onPaymentMethodSelected(PaymentOptionsDialog dialog, String oldPaymentMethodName, DialogInterface dismissedDialog) {
        paymentMethod = dialog.getSelectedPaymentMode();
        if (paymentMethod != null) {
            userSession.savePaymentMethod(paymentMethod.name());
            styleSelectedPaymentButton();
            paymentDetail = dialog.getSelectedPaymentDetail();
            if (promoResponse != null && promoResponse.getData() != null) {
                footerTotalView.setText(formatAmount((promoResponse.getData().getBillAmount() + convenienceFee)));
                footerPaymentView.setText(OrderActivity.this.paymentMethod != PaymentOption.PaymentMode.ONLINE_PAYMENT ? getString(R.string.place_order) : getString(R.string.proceed_to_pay));
            } else {
                footerTotalView.setText(" ₹ " + AppUtils.formatPrice(totalAmount + convenienceFee));
                footerPaymentView.setText(OrderActivity.this.paymentMethod != PaymentOption.PaymentMode.ONLINE_PAYMENT ? getString(R.string.place_order) : getString(R.string.proceed_to_pay));
            }
            if (paymentMethod == PaymentOption.PaymentMode.WALLET) {
                Wallet wallet = (Wallet) paymentDetail;
                paymentTypeButton.setText(getString(R.string.wallet));
            } else if (paymentMethod == PaymentOption.PaymentMode.BANK) {
                BankAccount bankAccount = (BankAccount) paymentDetail;
                paymentTypeButton.setText(getString(R.string.bank));
            } else if (paymentMethod == PaymentOption.PaymentMode.CASH) {
                paymentTypeButton.setText(getString(R.string.cash));
            } else if (paymentMethod == PaymentOption.PaymentMode.CARD) {
                paymentTypeButton.setText(getString(R.string.card));
            } else if (paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT) {
                paymentTypeButton.setText(getString(R.string.online_payment));
            } else if (paymentMethod == PaymentOption.PaymentMode.MEAL_PASS) {
                paymentTypeButton.setText(getString(R.string.meal_pass));
            }

            // Modes are compared by their string names: CASH to ONLINE_PAYMENT queues a fee fetch,
            // ONLINE_PAYMENT to CASH zeroes the fee.
            if (!oldPaymentMethodName.equals(paymentMethod.toString())) {
                updateConvenienceFee();
            }
        }
    }

    public void showPaymentOptions(View view) {
        String oldPaymentMethodName = "";
        // The previous name is captured before the dialog opens so the dismiss handler can tell
        // whether the mode changed.
        if (paymentMethod != null) oldPaymentMethodName = paymentMethod.toString();
        PaymentOptionsDialog dialog = new PaymentOptionsDialog(OrderActivity.this, business.getPaymentOption(), paymentMethod, paymentDetail);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String previousName = oldPaymentMethodName;
        dialog.setOnDismissListener(dialogInterface -> onPaymentMethodSelected(dialog, previousName, dialogInterface));
        dialog.show();
    }

    /**
     * Each message re-applies the current promo so the discount follows quantity changes.
     */
    private boolean handleRefreshMessage(Message message) {
        applyPromoCode(false);
        return false;
    }

    /**
     * Option 0 is free, 1 charges per km beyond a free distance, 2 charges per km for the whole
     * distance, and 3 stores -1 so a hint is shown. An unknown option returns early with the
     * charge already reset to 0.
     */
    private void updateDeliveryCharge() {
        double charge = 0.0;
        deliveryCharge = 0.0;
        int deliveryOption = deliveryInfo.deliveryOption;
        switch (deliveryOption) {
            case 0:
                break;
            case 1:
                charge = getSlabDeliveryCharge();
                break;
            case 2:
                charge = getDistanceDeliveryCharge();
                break;
            case 3:
                charge = -1;
                break;
            default:
                return;
        }
        deliveryCharge = charge;
    }

    /**
     * Distance is rounded to one decimal before pricing: 3.46 km at 10 per km is 3.5 times 10, so
     * 35. The method writes deliveryCharge itself, and its caller then stores the rounded return
     * value.
     */
    private double getDistanceDeliveryCharge() {

        roundedDistance = Double.valueOf(decimalFormat.format(distanceKm));
        deliveryCharge = roundedDistance * deliveryInfo.costPerKM;
        return AppUtils.roundToConfiguredDecimals(deliveryCharge);
    }

    /**
     * Only the distance beyond freeDeliveryUpto is charged: free up to 3 km at 10 per km and 5.24
     * km gives 5.2 minus 3, so 22. The comparison uses the unrounded distance; within the free
     * distance the charge stays at the 0 set by the caller.
     */
    private double getSlabDeliveryCharge() {

        roundedDistance = Double.valueOf(decimalFormat.format(distanceKm));
        if (deliveryInfo.freeDeliveryUpto < distanceKm) {
            deliveryExtraKm = roundedDistance - deliveryInfo.freeDeliveryUpto;
            deliveryCharge = deliveryExtraKm * deliveryInfo.costPerKM;
        }

        return AppUtils.roundToConfiguredDecimals(deliveryCharge);
    }

    /**
     * Delivers the delayed refresh messages from scheduleRefresh to handleRefreshMessage on this
     * activity's thread.
     */
    Handler handler = new Handler(this::handleRefreshMessage);

    /**
     * Resets the flag so a later footer bind can show the dialog again.
     */
    private void onMinAmountDialogOk(DialogInterface dialog, int id) {
        dialog.cancel();
        minAmountDialogShown = false;
    }

    /**
     * Shows a non-cancellable dialog once until its OK is pressed.
     */
    private void showMinOrderDialog(String message) {
        if (minAmountDialogShown) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(OrderActivity.this);
        dialog.setMessage(message);
        dialog.setTitle(this.getString(R.string.min_order_value_));
        dialog.setCancelable(false);
        dialog.setPositiveButton(this.getString(R.string.ok), OrderActivity.this::onMinAmountDialogOk);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        minAmountDialogShown = true;
    }

    /**
     * Sums the shared cart. Items marked EXCLUDE get their GST added on top of
     * computeTotalPrice(), and other items count at computeTotalPrice() alone. It reads the static
     * taxMode, so the result follows whichever tax format the last bind set.
     */
    public static double getSubtotal() {
        double subtotal = 0;

        for (int i = 0; i < HomeFragment.orderItems.size(); i++) {
            // Items without inventory are dropped and the sum is started again.
            if (HomeFragment.orderItems.get(i).getRateCard() == null) {
                HomeFragment.orderItems.remove(i);
                return getSubtotal();
            }

            if (HomeFragment.orderItems.get(i).getGstType() != null && HomeFragment.orderItems.get(i).getGstType().equals(Item.GstType.EXCLUDE)) {
                // For EXCLUDE items the rate is the single tax in TAX mode or SGST plus CGST
                // otherwise: 2.5 plus 2.5 on price 200 with count 2 adds 20 on top of
                // computeTotalPrice().
                double gstrate = taxMode ? ((HomeFragment.orderItems.get(i)).getTaxPercentage()) : ((HomeFragment.orderItems.get(i)).getStateTaxPercentage() + (HomeFragment.orderItems.get(i)).getCentralTaxPercentage());

                double gst = (gstrate * 0.01 * (HomeFragment.orderItems.get(i)).getPrice() * (HomeFragment.orderItems.get(i)).getCount());

                subtotal = subtotal + (HomeFragment.orderItems.get(i)).computeTotalPrice() + gst;
            } else {
                subtotal += (HomeFragment.orderItems.get(i)).computeTotalPrice();
            }
        }

        return subtotal;
    }

    private void onPaymentDialogCancel(DialogInterface dialog) {
        SarakuApplication.getInstance().cancelAllRequests("0");
    }

    /**
     * A long press on the submit card runs the same checks as a tap, without the empty-cart check
     * and the logging.
     */
    private boolean onSubmitLongClick(View v) {
        validateBeforeOrder();
        return true;
    }

    /**
     * Lighter order used by the promo endpoints and the promo list screen. It carries items,
     * amounts, buyer, destination, promo and tax amounts, but no status, note or convenience fee,
     * and its taxes are not rounded.
     */
    private Order buildOrderRequest() {
        Order order = new Order();
        order.setBusinessId(business.getId());
        order.setOrderItems(HomeFragment.orderItems);
        order.setTotalAmount(deliveryCharge >= 0 ? getSubtotal() + deliveryCharge : getSubtotal());
        order.setDeliveryCharge(deliveryCharge);
        order.setDistanceBetween(distanceKm);
        order.setTransactionType(paymentMethod);
        order.setBuyerId(userSession.getUser().getId());

        if (deliveryAddress != null)
            order.setDestination(new GeoAddress(deliveryAddress.latitude, deliveryAddress.longitude, deliveryAddress.type, deliveryAddress.address));

        order.setOrderAmount(getSubtotal());
        if (appliedPromo != null) order.setInAppOrderPromoCode(new AppliedPromo(appliedPromo));

        if (OrderActivity.taxMode) {
            order.setTaxAmount(order.getInAppOrderPromoCode() != null ? taxShare : taxAmount);
        } else {
            order.setCentralTaxAmount(order.getInAppOrderPromoCode() != null ? cgstShare : cgstAmount);
            order.setStateTaxAmount(order.getInAppOrderPromoCode() != null ? sgstShare : sgstAmount);
            order.setIntegratedTaxAmount(0.0);
        }

        return order;
    }

    private void onPlaceOrderClicked() {

        SarakuApplication.logItemSelected("Request_New_Order", "Order Screen");

        // An empty cart only shows a toast.
        if (HomeFragment.orderItems.isEmpty()) Toast.makeText(getApplicationContext(), R.string.nothing_added, Toast.LENGTH_SHORT)
                .show();
        else {
            validateBeforeOrder();
        }
    }

    /**
     * Checks run in order: the minimum bill for door delivery, then the maximum (0 means none),
     * then a chosen mode, which opens the options dialog when missing. An unpaid online order is
     * re-checked by id instead of placing another; otherwise the note dialog opens and its request
     * button places the order.
     */
    private void validateBeforeOrder() {

        int minAmountOrder = deliveryInfo.getEffectiveMinimumBill();
        int maxAmountOrder = deliveryInfo.maximumBill;

        if (userSession.isDoorDelivery() && getSubtotal() < minAmountOrder) {
            showToast(getString(R.string.min_amt_should_be_in).replace("XXX", String.valueOf(minAmountOrder)));
        } else if (userSession.isDoorDelivery() && maxAmountOrder != 0 && getSubtotal() > maxAmountOrder) {
            showToast(getString(R.string.max_amt_should_be_in).replace("XXX", String.valueOf(maxAmountOrder)));
        } else if (paymentMethod == null) {
            showToast(getString(R.string.select_payment_method));
            showPaymentOptions(null);

        } else if (pendingOrder != null && paymentMethod == PaymentOption.PaymentMode.ONLINE_PAYMENT) {
            fetchOnlineOrderDetails(pendingOrder.getOrderId());
        } else {

            showEditDialogInternal();
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds from the shared list, which other screens may have changed while this one was
        // hidden.
        cartAdapter.setItems(HomeFragment.orderItems);

    }

    public void showPaymentResult(int status, String message) {
        new PaymentStatusDialog(OrderActivity.this, status, message).show();
    }

    /**
     * The maximum is formatted as an amount in place of "XXX" in the message.
     */
    public void showMaxBillError() {
        showToast(getString(R.string.max_amt_should_be_in).replace(("XXX"), formatAmount((deliveryInfo.maximumBill))));
    }

    /**
     * Opens Razorpay Checkout for an order the server created. The gateway order id comes from the
     * order's transaction history, the amount is the string form of bill amount plus convenience
     * fees, and the buyer's name, email and mobile are prefilled. Any failure while building
     * options is only printed.
     */
    public void startRazorpayCheckout(Order order) {
        final Activity activity = this;
        final Checkout checkout = new Checkout();
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
        checkout.setImage(R.mipmap.ic_launcher);
        try {
            JSONObject options = new JSONObject();
            options.put("name", userSession.getUser().getName());
            options.put("description", "Online order towards business.");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("order_id", order.getOnlineOrderTransactionHistory().getTransactionId());
            options.put("theme.color", "#C74848");
            options.put("currency", "INR");
            options.put("promo_code", order.getInAppOrderPromoCode());
            options.put("amount", String.valueOf(order.getBillAmount() + order.getConvenienceFees()));
            options.put("prefill.email", userSession.getUser().getEmailId());
            options.put("prefill.contact", userSession.getUser().getMobileNumber());
            options.toString();
            checkout.open(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit_order) {
            onPlaceOrderClicked();
        } else if (id == R.id.lv_emptyview) {
            finish();
        } else if (id == R.id.rl_headerview) {
            startActivityForResult(new Intent(this, BuyerInfoActivity.class), 202);
        }
    }


    /**
     * Clearing appliedPromo and redrawing the footer sends the bind through resetFooter, which
     * also clears the promo reply.
     */
    public void clearPromoCode(View v) {
        appliedPromo = null;
        refreshFooterItem();
    }


    @Override
    public void onPaymentError(int i, String response, PaymentData paymentData) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject error = obj.getJSONObject("error");
            String reason = error.getString("reason");
            if ("payment_cancelled".equals(reason)) showPaymentResult(i, reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
