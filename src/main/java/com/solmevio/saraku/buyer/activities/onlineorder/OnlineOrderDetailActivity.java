/*
 * Shows one online order to a buyer and lets them cancel, repeat, contact support, share the
 * invoice and rate it. All of it works on the static currentOrder, which the activity and its
 * three nested fragment classes read directly. onCreate either uses an order already held in
 * currentOrder or fetches one by the order_id extra. showOrderDetails then fills the header,
 * builds the hint dialog, sets the action button and builds the tabs: items with totals, a status
 * timeline, a second tracking page and, for completed orders only, ratings. A broadcast for the
 * same order id triggers a refetch, a successful status update rebuilds the buttons and tabs, and
 * the buttonAction extra replays a tap or picks a tab.
 */
package com.solmevio.saraku.buyer.activities.onlineorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.solmevio.saraku.buyer.activities.ItemListActivity;

import adapter.DelegatingAdapter;
import adapter.FragmentTabAdapter;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import app.dialog.AddressListDialog;
import app.dialog.RatingDialog;

import app.model.BusinessListResponse;
import app.model.CallLog;
import app.model.ProductSearchRequest;
import app.model.UserListResponse;
import app.model.UserProfile;

import app.model2.AddressInfo;
import app.model2.Customer;
import app.model2.ValidationRules;

import app.model3.GeoAddress;
import app.model3.Order;
import app.model3.OrderBundle;
import app.model3.OrderDetailsResponse;
import app.model3.OrderItem;
import app.model3.OrderResponse;
import app.model3.OrderStatusUpdate;
import app.model3.Rating;

import app.util.AccountType;
import app.util.AnalyticsScreen;
import app.util.AppUtils;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from BaseActivity that are used here without being declared: prefs,
 * receiver, filterAction, showToast, formatAmount, getValidationRules and getTaxFormat.
 */
public class OnlineOrderDetailActivity extends BaseActivity {
  /**
   * Static, so it outlives any single activity instance and is read directly by the static nested
   * fragments. When it is already non-null on create, the screen shows it without fetching.
   * onBackPressed(View) resets it to null.
   */
  public static OrderBundle currentOrder;
  /**
   * Taken from the "buttonAction" intent extra and compared with the cancel, repeat, contact,
   * track and rate_now string resources. It is null when the intent has no extras, which means no
   * tap is replayed and no tab is forced. RatingsReviewsFragment reads it through getButtonAction.
   */
  public String buttonAction;
  /**
   * Created anew by every showOrderDetails call and reused by showCancelDialog. That method
   * returns it unchanged while it is already showing.
   */
  private Dialog hintDialog;
  private TextView businessNameView;
  private TextView paymentTypeView;
  private Button cancelOrderButton;
  private LinearLayout actionsLayout;
  /**
   * Shows the closing outcome (rejected, canceled or delivered), which only updateActionButtons
   * sets, and only for completed orders.
   */
  private TextView closingResultView;


  /**
   * Fetches the order by id and, when the parsed status is 200, replaces currentOrder and redraws
   * everything through showOrderDetails. A 200 with no data toasts a generic error and closes the
   * screen. Any other status only toasts the server message, and a network error only toasts the
   * Volley message, so the screen keeps whatever it showed before. The onFinish callback does
   * nothing.
   */
  private void loadOrderDetail(long orderId) {
    final ApiRequest orderRequest =
        new ApiRequest(this, "https://app-apigateway.sarakuapp.com/online-order/view-detail/" + orderId,
            new ApiCallback() {
              @Override
              public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
              }

              @Override
              public void onFinish() {

              }

              @Override
              public void onSuccess(Object response) {
                final OrderDetailsResponse detailsResponse = (OrderDetailsResponse) response;
                // This is the status field carried inside the parsed response body and compared
                // with the HTTP OK constant.
                if (detailsResponse.status == HttpURLConnection.HTTP_OK) {

                  // The whole bundle is replaced, including guest and delivery info. Fragments
                  // built by the setupTabs call inside showOrderDetails then read the new object.
                  currentOrder = detailsResponse.getData();
                  if (currentOrder != null) {
                    showOrderDetails();
                  } else {
                    showToast(getString(R.string.something_went_wrong));
                    finish();
                  }

                } else {
                  showToast(detailsResponse.message);
                }
              }
            });
    orderRequest.setResponseClass(OrderDetailsResponse.class).executeForm();
  }

  /**
   * Builds the call record posted before dialing, with the logged-in buyer as dialer. With a null
   * profile, as getCustomerSupportAPI passes, the receiver is the order's business from guestInfo,
   * typed BUSINESS. Otherwise the receiver is the chosen profile with that profile's own account
   * type. The invoice id is the order id in both cases.
   */
  private CallLog buildRequestBody(UserProfile userProfile) {
    final CallLog callLog = new CallLog();
    AccountType accountType;
    // The session user must be present, because its id, name and mobile number are read without a
    // null check.
    final UserSession session = new UserSession(this);
    final Customer customer = session.getUser();
    if (userProfile != null) {
      callLog.setReceiverId(userProfile.getId());
      callLog.setReceiverName(userProfile.getName());
      callLog.setReceiverMobileNumber(userProfile.getMobileNumber());
      accountType = userProfile.getAccountType();
    } else {
      callLog.setReceiverId(currentOrder.getGuestInfo().getId());
      callLog.setReceiverName(currentOrder.getGuestInfo().getName());
      callLog.setReceiverMobileNumber(currentOrder.getGuestInfo().getMobileNumber());
      accountType = AccountType.BUSINESS;
    }
    callLog.setReceiverProfileType(accountType);
    callLog.setInvoiceId(currentOrder.getOrderDetails().getOrderId());

    callLog.setDialerId(customer.getId());
    callLog.setDialerName(customer.getName());
    callLog.setDialerMobileNumber(customer.getMobileNumber());
    callLog.setDialerProfileType(AccountType.BUYER);
    return callLog;
  }

  /**
   * Order matters here: the content view, the title and the closingResultView lookup all happen
   * before super.onCreate. The other views are looked up after it, and the receiver is built
   * before the order is shown or fetched.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    setContentView(R.layout.activity_online_order_details);
    setTitleRes(R.string.order_details);
    closingResultView = findViewById(R.id.tv_closing_result);
    super.onCreate(savedInstanceState);

    businessNameView = findViewById(R.id.tv_guest_name);
    paymentTypeView = findViewById(R.id.tv_payment_type);
    cancelOrderButton = findViewById(R.id.btn_cancel_order);
    final RelativeLayout contactRelativeLayout = findViewById(R.id.rl_guest_name);
    actionsLayout = findViewById(R.id.ll_actions);
    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      buttonAction = extras.getString("buttonAction");
    }
    // Only builds the receiver and sets filterAction. It is created even when the order still has
    // to be fetched.
    registerOrderReceiver();
    // A held order is drawn synchronously, so a replayed action below finds views, the hint dialog
    // and the button text already in place.
    if (currentOrder != null) {
      showOrderDetails();
    } else if (getIntent().getLongExtra("order_id", 0) != 0) {
      // The fetch is asynchronous, so the header and tabs stay unfilled until its callback runs
      // showOrderDetails.
      loadOrderDetail(getIntent().getLongExtra("order_id", 0));
    } else if (currentOrder == null && getIntent().getLongExtra("order_id", 0) == 0) {
      // Reached only when there is neither a held order nor a non-zero order_id. The return skips
      // the replay below because the activity is finishing.
      showToast(getString(R.string.something_went_wrong));
      finish();
      return;
    }
    // Replays the tap for the requested action. For cancel, the button is enabled before
    // performClick so the click goes through as a user tap would. An order still loading by its
    // order_id has no order or hint dialog yet to act on, so no action is replayed then.
    if (currentOrder == null) return;
    if (getString(R.string.cancel).equals(buttonAction)) {
      cancelOrderButton = findViewById(R.id.btn_cancel_order);
      cancelOrderButton.setEnabled(true);
      cancelOrderButton.performClick();
    } else if (getString(R.string.repeat).equals(buttonAction)) {
      // Goes straight into the repeat flow without touching the button, whatever text it shows.
      checkLocationAndRepeat();
    } else if (getString(R.string.contact).equals(buttonAction)) {
      // Clicks the contact row so that whatever click handler the layout gives it runs as if
      // tapped.
      contactRelativeLayout.performClick();
    }
  }

  /**
   * Fills the header from the order details, then builds the hint dialog, the action button and
   * the tabs in that order. The header total depends on the promo code. With a promo code the
   * label is bill amount and the value is getBillAmount; without one it is the total label with
   * getTotalAmount. The footer in OrderDetailsFragment shows the total line only when a promo code
   * exists, so a promo order displays both figures.
   */
  @SuppressLint("SetTextI18n")
  private void showOrderDetails() {
    if (currentOrder.getOrderDetails().getInAppOrderPromoCode() != null) {
      ((TextView) findViewById(R.id.tv_total_amount)).setText(
          getString(R.string.bill_amount) + "\n" + formatAmount(currentOrder.getOrderDetails().getBillAmount()));
    } else {
      ((TextView) findViewById(R.id.tv_total_amount)).setText(
          getString(R.string.total__) + "\n" + formatAmount(currentOrder.getOrderDetails().getTotalAmount()));
    }
    ((TextView) findViewById(R.id.tv_order_time)).setText(currentOrder.getOrderDetails().getFormattedCreatedAt());
    ((TextView) findViewById(R.id.tv_invoiceno)).setText(getString(R.string.invoice_no__) +
        currentOrder.getOrderDetails().getOrderId());
    businessNameView.setText(getString(R.string.business) + "\n" +
        currentOrder.getGuestInfo().getName());
    paymentTypeView.setText(getString(R.string.payment_type) + currentOrder.getOrderDetails().getTransactionType());
    // requestWindowFeature has to run before any content is set on the dialog. showCancelDialog
    // sets the content later, when the cancel flow opens it.
    hintDialog = new Dialog(this);
    hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // updateActionButtons runs before setupTabs. For a completed order it may already open the
    // rating dialog at this point.
    updateActionButtons();
    setupTabs();

  }

  /**
   * On a broadcast whose order_id matches the order on screen, the whole order is fetched again.
   * An id of 0 or a different order is ignored. Any exception, such as currentOrder still being
   * null while the first fetch is pending, is printed and the broadcast is dropped.
   */
  private void registerOrderReceiver() {
    filterAction = AnalyticsScreen.ONLINE_ORDER_DETAIL;
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        try {
          final long orderId = intent.getLongExtra("order_id", 0);
          if (orderId != 0 && currentOrder.getOrderDetails().getOrderId() == orderId) {
            loadOrderDetail(orderId);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  /**
   * Opens the activity-level rating dialog with no preset stars or review. RatingsReviewsFragment
   * uses a different constructor that passes initial values.
   */
  private void showRatingDialog() {
    final Dialog ratingDialog =
        new RatingDialog(this, currentOrder.getGuestInfo(), currentOrder.getOrderDetails(),
            currentOrder.getDeliveryInfo());
    ratingDialog.show();
  }

  /**
   * Starts a repeat order. Only latitudes are compared, so an equal latitude goes straight to the
   * business search with the saved address. A different one first lets the buyer pick an address
   * in AddressListDialog, which calls openBusinessItems back with its choice. The saved
   * AddressInfo must exist, because its latitude is read directly.
   */
  private void checkLocationAndRepeat() {
    final AddressInfo userLocation = prefs.getAddressInfo();
    final GeoAddress destination = currentOrder.getOrderDetails().getDestination();
    // if the saved location and the order's destination differ, show the address dialog first
    if (userLocation.latitude != destination.getLatitude()) {
      // this::openBusinessItems is the callback the dialog gets. Both paths end in the same
      // business search.
      final AddressListDialog dialog = new AddressListDialog(this, this::openBusinessItems, userLocation, destination);
      dialog.show();
    } else {
      openBusinessItems(userLocation);
    }
  }

  /**
   * Builds a fresh adapter and fragments every call, so running it again after a status update
   * replaces every page. Page indexes are fixed: 0 is the item list, 1 is this file's
   * OrderTrackingFragment, 2 is the other tracking fragment and 3 is ratings, which is added only
   * for COMPLETED orders. An offscreen limit of 3 keeps every page of a four-page set alive once
   * created.
   */
  private void setupTabs() {
    final FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
    final ViewPager viewPager = findViewById(R.id.view_pager);
    final TabLayout tabLayout = findViewById(R.id.tab_layout);
    tabLayout.setupWithViewPager(viewPager, true);
    tabAdapter.addFragment(new OrderDetailsFragment(), null);
    tabAdapter.addFragment(new OrderTrackingFragment(), null);
    tabAdapter.addFragment(new app.tracking.OrderTrackingFragment(), null);
    if (currentOrder.getOrderDetails().getStatus() == Order.OrderProgress.COMPLETED) {
      tabAdapter.addFragment(new RatingsReviewsFragment(), null);
    }
    viewPager.setAdapter(tabAdapter);
    viewPager.setOffscreenPageLimit(3);

    // opened for a specific order: select the tab matching its latest status
    if (getIntent().getLongExtra("order_id", 0) != 0) {
      // Only the last status update decides the page, and the list must be non-empty. For example,
      // a last title of DISPATCHED selects page 1, ONTHEWAY selects 2, and CANCELED, REJECTED or
      // DELIVERED also select 1.
      final ArrayList<OrderStatusUpdate> statusUpdates = currentOrder.getOrderDetails().getOrderStatusUpdates();
      if (statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.REQUESTED) ||
          statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.RECEIVED) ||
          statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.CONFIRMED)) {
        viewPager.setCurrentItem(0);
      } else if (statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.DISPATCHED)) {
        viewPager.setCurrentItem(1);
      } else if (statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.ONTHEWAY)) {
        viewPager.setCurrentItem(2);
      } else if (statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.CANCELED) ||
          statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.REJECTED) ||
          statusUpdates.get(statusUpdates.size() - 1).getTitle().equals(OrderStatusUpdate.StatusTitle.DELIVERED)) {
        viewPager.setCurrentItem(1);
      }
    }
    if (getString(R.string.track).equals(buttonAction)) {
      viewPager.setCurrentItem(2);
    } else if (getString(R.string.rate_now).equals(buttonAction)) {
      // These checks run last, so track or rate_now in buttonAction overrides the status-based
      // page above. Page 3 exists only when the ratings tab was added.
      viewPager.setCurrentItem(3);
    }
  }

  /**
   * Logs an analytics event, then posts a call record addressed to the business and expects a list
   * of support contacts back. On a 200 it shows a single-choice dialog with one "name - account
   * type" line per profile; an empty list gives a dialog with only the cancel button. On any other
   * status it toasts the message only when there is one.
   */
  public void getCustomerSupportAPI(View v) {
    SarakuApplication.logItemSelected("Online_order_customer_call", "OnlineOrderDetailScreen");
    final ApiRequest apiRequest =
        new ApiRequest(this, "https://app-apigateway.sarakuapp.com/online-order/getCustomerSupportInfoList",
            buildRequestBody(null), new ApiCallback() {
              @Override
              public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.toString());
              }

              @Override
              public void onFinish() {

              }

              @Override
              public void onSuccess(Object response) {
                final UserListResponse listResponse = (UserListResponse) response;
                if (listResponse.status == HttpURLConnection.HTTP_OK) {
                  final ArrayList<UserProfile> profiles = listResponse.getData();
                  // contactString is filled in the same order as profiles, so the "which" index
                  // from the dialog maps straight back to profiles.get(which).
                  final String[] contactString = new String[profiles.size()];
                  final AlertDialog.Builder builder = new AlertDialog.Builder(OnlineOrderDetailActivity.this);
                  builder.setTitle(getString(R.string.contact_us));
                  for (int i = 0; i < profiles.size(); i++) {
                    contactString[i] =
                        profiles.get(i).getName() + " - " + profiles.get(i).getAccountType();
                  }
                  // -1 leaves no row preselected, so the listener fires only on an actual tap.
                  builder.setSingleChoiceItems(contactString, -1,
                      (dialog, which) -> {
                        // When the order has an admin config and the chosen contact is not a
                        // buyer, the call is first registered with the server and the dialer opens
                        // only after that succeeds. Buyers, or orders without the config, go
                        // straight to the dialer.
                        if (currentOrder.getOrderDetails().getOnlineOrderAdminConfig() != null
                            && profiles.get(which).getAccountType() != AccountType.BUYER) {
                          registerPreCallAndDial(profiles.get(which));
                        } else {
                          // ACTION_DIAL opens the dialer with the number filled in and leaves
                          // placing the call to the user.
                          Intent intent = new Intent(Intent.ACTION_DIAL,
                              Uri.parse("tel:" + profiles.get(which).getMobileNumber()));
                          startActivity(intent);
                        }
                      });
                  builder.setNegativeButton(getString(R.string.cancel), null);
                  final AlertDialog alertDialog = builder.create();
                  alertDialog.show();
                } else {
                  if (listResponse.message != null) {
                    showToast(listResponse.message);
                  }
                }
              }
            });
    apiRequest.setResponseClass(UserListResponse.class).executeForm();
  }

  /**
   * Posts a call record naming the chosen profile as receiver. The dialer opens only from
   * onSuccess, so a failed request shows a toast and no dialer. The success body is not inspected;
   * any successful response dials.
   */
  public void registerPreCallAndDial(UserProfile userProfile) {
    final ApiRequest apiRequest = new ApiRequest(this, "https://app-apigateway.sarakuapp.com/online-order/registerPreCallHistory",
        buildRequestBody(userProfile), new ApiCallback() {
      @Override
      public void onError(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());
        showToast(error.toString());
      }

      @Override
      public void onFinish() {

      }

      @Override
      public void onSuccess(Object response) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userProfile.getMobileNumber()));
        startActivity(intent);
      }
    });
    apiRequest.setResponseClass(ApiResponse.class).executeForm();
  }

  /**
   * Toggles the soft keyboard, hiding it while it is shown, before cancelling the hint dialog. The
   * window token comes from the edit field's LinearLayout parent, so the layout must keep that
   * parent type or the cast fails.
   */
  private void hideKeyboardAndCancel(InputMethodManager imm, EditText editHint, View view) {
    imm.toggleSoftInputFromWindow(
        ((LinearLayout) editHint.getParent()).getApplicationWindowToken(),
        InputMethodManager.SHOW_FORCED, 0);
    hintDialog.cancel();
  }

  /**
   * Toggles the keyboard first whatever the outcome, then checks the hint. Empty text asks for a
   * hint. Text must be longer than 10 characters: "late order" (10) is refused, while "late
   * orders" (11) is sent. The dialog is dismissed as soon as the request is sent, before any
   * reply, and the status is whatever showCancelDialog was given.
   */
  private void submitHint(InputMethodManager imm, EditText editHint, OrderStatusUpdate.StatusTitle status,
                          View view) {
    imm.toggleSoftInputFromWindow(
        ((LinearLayout) editHint.getParent()).getApplicationWindowToken(),
        InputMethodManager.SHOW_FORCED, 0);
    if (!editHint.getText().toString().isEmpty()) {
      if (editHint.getText().toString().length() > 10) {
        updateOrderStatus(editHint.getText().toString(), status);
        hintDialog.dismiss();
      } else {
        showToast(getString(R.string.hint_should_be_min_of_10_chars));
      }
    } else {
      showToast(getString(R.string.please_enter_hint));
    }
  }

  /**
   * Runs from the dialog's show listener, so focus and the keyboard toggle happen only once the
   * dialog window exists. The dialog argument is not read.
   */
  private static void focusAndShowKeyboard(EditText editHint, InputMethodManager imm,
                                           DialogInterface dialog) {
    editHint.requestFocus();
    imm.toggleSoftInputFromWindow(
        ((LinearLayout) editHint.getParent()).getApplicationWindowToken(),
        InputMethodManager.SHOW_FORCED, 0);
  }

  /**
   * Logs the cancel analytics event each time it is called, even when the dialog is already open
   * and is returned untouched. Otherwise it rebuilds the dialog's content and listeners on every
   * open, shows it, and then makes it non-cancelable. After that only the cancel and request
   * buttons close it; back presses and outside taps do not.
   */
  @SuppressLint("SetTextI18n")
  private Dialog showCancelDialog(OrderStatusUpdate.StatusTitle status) {
    SarakuApplication.logItemSelected("Order_Canceled_By_Buyer", "Online Order Detail Screen");
    if (hintDialog.isShowing()) {
      return hintDialog;
    }
    hintDialog.setContentView(R.layout.dialog_hint_onlineorder);
    AppUtils.applyFonts(this, hintDialog.findViewById(R.id.layout_parent), false);

    final EditText editHint = hintDialog.findViewById(R.id.edit_hint_online_order);
    // The hint length is capped by getValidationRules().getMaxInputLength().
    AppUtils.limitEditTextLength(this, editHint, getValidationRules().getMaxInputLength());
    ((TextView) hintDialog.findViewById(R.id.tv_hint_title))
        .setText(getString(R.string.invoice_no__) + currentOrder.getOrderDetails().getOrderId());
    ((TextView) hintDialog.findViewById(R.id.tv_business_name))
        .setText("To " + currentOrder.getGuestInfo().getName() + ",");

    final InputMethodManager imm =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    final Button cancelButton = hintDialog.findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(view -> hideKeyboardAndCancel(imm, editHint, view));

    final Button requestButton = hintDialog.findViewById(R.id.btn_request);
    requestButton.setOnClickListener(view -> submitHint(imm, editHint, status, view));
    hintDialog.setOnShowListener(dialog -> focusAndShowKeyboard(editHint, imm, dialog));
    hintDialog.show();
    hintDialog.setCancelable(false);
    return hintDialog;
  }

  /**
   * For a COMPLETED order the last status update picks the closing text. REJECTED and DELIVERED
   * also open the rating dialog, unless buttonAction is rate_now or repeat or the business has
   * already been rated. CANCELED never prompts. The button text then switches to repeat, and
   * onCancelClicked uses that text to choose its action. Orders that are not completed get the
   * cancel text. The actions row is made visible in both cases.
   */
  private void updateActionButtons() {
    if (currentOrder.getOrderDetails().getStatus() == Order.OrderProgress.COMPLETED) {
      actionsLayout.setVisibility(View.VISIBLE);
      // Reads the last element, so the order must carry at least one status update.
      switch (currentOrder.getOrderDetails().getOrderStatusUpdates()
          .get(currentOrder.getOrderDetails().getOrderStatusUpdates().size() - 1).getTitle()) {
        case REJECTED:
          closingResultView.setText(R.string.store_rejected);
          if (!getString(R.string.rate_now).equals(buttonAction) && !getString(R.string.repeat).equals(buttonAction) &&
          currentOrder.getOrderDetails().getBusinessRating() == null) {
            showRatingDialog();  // show RatingDialog to the buyer
          }
          break;
        case CANCELED:
          closingResultView.setText(R.string.buyer_canceled);
          break;
        case DELIVERED:
          closingResultView.setText(R.string.delivered_successfully);
          if (!getString(R.string.rate_now).equals(buttonAction) && !getString(R.string.repeat).equals(buttonAction) &&
          currentOrder.getOrderDetails().getBusinessRating() == null) {
            showRatingDialog();  // show RatingDialog to the buyer
          }
          break;
        default:
          break;
      }
      // This text is the only record of which mode the button is in: onCancelClicked compares the
      // button's visible text with this resource.
      cancelOrderButton.setText(R.string.repeat_this_order);
    } else {
      actionsLayout.setVisibility(View.VISIBLE);
      cancelOrderButton.setText(R.string.cancel);
    }
  }

  /**
   * Hands the current order details to AppUtils, which fetches and shares the invoice.
   */
  public void shareData(View v) {
    AppUtils.downloadAndShareInvoice(this, currentOrder.getOrderDetails());
  }

  /**
   * Sends {"orderId", "orderStatus": {"date", "title", "hint"}}, with the date formatted as
   * yyyy-MM-dd HH:mm:ss in UTC. For example, 17:30:00 on a device at UTC+05:30 is sent as
   * 12:00:00. On a 200 only the order details are replaced, keeping guest and delivery info, and
   * then the button and the tabs are rebuilt. A JSONException while building the body is printed
   * and nothing is sent.
   */
  public void updateOrderStatus(String hint, OrderStatusUpdate.StatusTitle status) {
    try {
      final JSONObject request = new JSONObject();
      request.put("orderId", currentOrder.getOrderDetails().getOrderId());
      final JSONObject orderStatus = new JSONObject();
      // A new formatter is created per call, and its zone is forced to UTC rather than the device
      // zone.
      final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      orderStatus.put("date", format.format(new Date()));
      orderStatus.put("title", status);
      orderStatus.put("hint", hint);
      request.put("orderStatus", orderStatus);
      final ApiRequest orderRequest =
          new ApiRequest(this, "https://app-apigateway.sarakuapp.com/online-order/updateStatus", request,
              new ApiCallback() {
                @Override
                public void onError(VolleyError error) {
                  VolleyLog.e("Error: ", error.getMessage());
                  showToast(error.toString());
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(Object response) {
                  OrderResponse orderResponse = (OrderResponse) response;
                  if (orderResponse.status == HttpURLConnection.HTTP_OK) {
                    currentOrder.setOrderDetails(orderResponse.getData());
                    updateActionButtons();
                    setupTabs();
                  } else {
                    showToast(orderResponse.message);
                  }
                }
              });
      orderRequest.setResponseClass(OrderResponse.class).executeForm();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Chooses by the button's current text: the repeat text starts the repeat flow, and any other
   * text opens the cancel hint dialog with status CANCELED.
   */
  public void onCancelClicked(View v) {
    if (((Button) v).getText().toString().equals(getString(R.string.repeat_this_order))) {
      checkLocationAndRepeat();
    } else {
      showCancelDialog(OrderStatusUpdate.StatusTitle.CANCELED);
    }
  }

  public void onBusinessInfoClicked(View view) {
  }

  /**
   * Runs the normal back handling first, then clears the shared order so the next open fetches or
   * receives a fresh one. A screen opened by order_id also launches the online orders list, so the
   * buyer lands there instead of wherever they came from.
   */
  public void onBackPressed(View view) {
    onBackPressed();
    currentOrder = null;
    if (getIntent().getLongExtra("order_id", 0) != 0) {
      final Intent intent = new Intent(OnlineOrderDetailActivity.this, OnlineOrdersActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Requests the order's business for the given location.
   * If exactly one business is returned, opens its item list to repeat the order;
   * if none is returned, tells the buyer that the shop is not available.
   *
   * @param userLocation location to search from, may be null
   */
  protected void openBusinessItems(AddressInfo userLocation) {

    // The search request carries the chosen location when given, the device time zone id, the
    // current time, the door-delivery preference and, as its query text, the business id taken
    // from guestInfo.
    final ProductSearchRequest request = new ProductSearchRequest();
    //Take current location from the address for request
    if (userLocation != null) {
      request.setLatitude(userLocation.latitude);
      request.setLongitude(userLocation.longitude);
    }
    request.setTimezone(TimeZone.getDefault().getID());
    request.setBuyerTime(new Date());
    request.setDoorDelivery(prefs.isDoorDelivery());
    // The business id is sent as text, for example id 42 becomes "42".
    request.setQueryText(String.valueOf(currentOrder.getGuestInfo().getId()));
    //Search the nearby business
    try {
      // Gson turns the request into JSON text, which is parsed back into a JSONObject. A
      // JSONException from that parse is printed and no request is sent.
      final ApiRequest businessRequest =
          new ApiRequest(this, "https://app-apigateway.sarakuapp.com/buyer/getBusinessDetails",
              new JSONObject(AppUtils.createGson().toJson(request)),
              new ApiCallback() {
                @Override
                public void onError(VolleyError error) {
                  VolleyLog.e("Error: ", error.getMessage());
                  showToast(error.toString());
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(Object response) {
                  BusinessListResponse listResponse = (BusinessListResponse) response;
                  // A result counts only with status 200 and a non-null data block and business
                  // list. With two or more businesses neither branch below runs and nothing
                  // happens.
                  if (listResponse.status == HttpURLConnection.HTTP_OK
                      && listResponse.getData() != null
                      && listResponse.getData().getBusinesses() != null) {
                    //get the number of businesses
                    int nearbyBusinessCount = listResponse.getData().getBusinesses().size();

                    final ArrayList<BusinessListResponse.BusinessListData.BusinessSummary> businesses =
                        listResponse.getData().getBusinesses();

                    // Go to ItemListActivity if businesses count is 1
                    if (nearbyBusinessCount == 1) {
                      // The single match is forwarded with its business, its id, the summary with
                      // distance, the location used and the original order details, so the item
                      // list can rebuild the order.
                      BusinessListResponse.BusinessListData.BusinessSummary businessSummary =
                          businesses.get(0);
                      final Intent intent =
                          new Intent(OnlineOrderDetailActivity.this, ItemListActivity.class);
                      intent.putExtra("business_id",
                          businessSummary.getBusiness().getId());
                      intent.putExtra("business",
                          businessSummary.getBusiness());
                      intent.putExtra("business_with_distance",
                          businessSummary);
                      intent.putExtra("address_info",
                          userLocation);
                      intent.putExtra("repeat_order_details",
                          currentOrder.getOrderDetails());
                      // pronouncement_id arrives as a string here and is forwarded as a Long, so
                      // when present and non-empty it must be a decimal number for Long.valueOf.
                      if (getIntent().getStringExtra("pronouncement_id") != null &&
                          !getIntent().getStringExtra("pronouncement_id").isEmpty()) {
                        intent.putExtra("pronouncement_id",
                            Long.valueOf(getIntent().getStringExtra("pronouncement_id")));
                      }
                      intent.putExtra("distanceBetweenKM",
                          businessSummary.getDistanceBetween());
                      startActivity(intent);
                    } else if (businesses.isEmpty()) {
                      // An empty list with status 200 means no matching business for this
                      // location.
                      Toast.makeText(OnlineOrderDetailActivity.this,
                          R.string.shop_not_available, Toast.LENGTH_SHORT).show();
                    }
                  } else if (listResponse.status == HttpURLConnection.HTTP_NOT_FOUND) {
                    // A 404 gets its own message. Any other status shows nothing.
                    Toast.makeText(OnlineOrderDetailActivity.this,
                        R.string.requested_shop_not_available, Toast.LENGTH_SHORT).show();
                  }
                }

              });
      businessRequest.setResponseClass(BusinessListResponse.class).executeForm();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Lets RatingsReviewsFragment find out whether the screen was opened to rate.
   */
  public String getButtonAction() {
    return buttonAction;
  }

  /**
   * Lists the order's items followed by a single footer row with charges, status, taxes, discount,
   * promo code and total. Everything is read from currentOrder when the view is created and again
   * on each bind. View type 0 is an item row and 1 is the footer.
   */
  public static class OrderDetailsFragment extends Fragment {
    private final int viewTypeItem = 0;
    private final int viewTypeFooter = 1;
    private RecyclerView ordersRecyclerView;
    private ArrayList<OrderItem> items;
    private TextView emptyTextView;
    private DelegatingAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view =
          inflater.inflate(R.layout.fragment_online_order_details, container, false);
      ordersRecyclerView = view.findViewById(R.id.lv_order);
      emptyTextView = view.findViewById(R.id.tv_empty_text);
      AppUtils.applyFonts(getActivity(), view, false);
      // Taken when the view is created. An order with no items gets no adapter, so the list stays
      // empty.
      items = currentOrder.getOrderDetails().getOrderItems();
      if (items != null && !items.isEmpty()) {
        // The delegate creates and binds both row types, and the provider below tells them apart
        // by position alone.
        adapter = new DelegatingAdapter<>(items, new DelegatingAdapter.ViewDelegate() {
          @Override
          public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 0 or 1 is rejected with an IllegalArgumentException.
            if (viewType == viewTypeItem) {
              View view = LayoutInflater.from(getActivity()).
                  inflate(R.layout.rowview_orderlist, parent, false);
              return new ItemViewHolder(view);
            } else if (viewTypeFooter == viewType) {
              View view =
                  LayoutInflater.from(getActivity()).inflate(R.layout.footerview_orderlist, parent, false);
              return new FooterViewHolder(view);
            } else {
              throw new IllegalArgumentException("Invalid view type");
            }
          }

          @SuppressLint("SetTextI18n")
          @Override
          public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter adapter, int position) {

            if (adapter.getItemViewType(position) == viewTypeItem) {
              final ItemViewHolder viewHolder = (ItemViewHolder) holder;
              // The item is read from currentOrder by position instead of from items; both point
              // at the same order's list when the view is built.
              final OrderItem orderItem = currentOrder.getOrderDetails().getOrderItems().get(position);
              if (OrderDetailsFragment.this.adapter.getItemCount() != 0) {
                ordersRecyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
              }
              viewHolder.dividerView.setVisibility(View.VISIBLE);
              // Serial numbers start at 1, so position 0 shows 1.
              viewHolder.serialView.setText(String.valueOf(position + 1));
              // A weight, when present, is appended after the name, for example "Rice - 5kg"; a
              // null or empty weight shows the name alone.
              if (orderItem.getWeight() != null && !orderItem.getWeight().isEmpty()) {
                viewHolder.productView.setText(orderItem.getName() + " - " + orderItem.getWeight());
              } else {
                viewHolder.productView.setText(orderItem.getName());
              }
              viewHolder.priceView.setText(AppUtils.formatPrice(orderItem.getPrice()));
              // With a rate card the count is formatted to that card's decimal length; without one
              // it is printed as a plain number.
              viewHolder.quantityView.setText((orderItem.getRateCard() != null) ?
                  AppUtils.formatWithDecimals(orderItem.getCount(),
                      orderItem.getRateCard().getDecimalLength()) :
                  String.valueOf(orderItem.getCount()));
            } else if (adapter.getItemViewType(position) == viewTypeFooter) {
              final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
              // A charge of 0 hides the line. -1 is a special value shown in red as "the business
              // will finalize the delivery charge". Any other value is formatted as an amount.
              if (currentOrder.getOrderDetails().getDeliveryCharge() != 0) {
                footerViewHolder.deliveryChargeView.setVisibility(View.VISIBLE);
                if (currentOrder.getOrderDetails().getDeliveryCharge() == -1) {
                  footerViewHolder.deliveryChargeView
                      .setTextColor(getResources().getColor(R.color.red));
                  footerViewHolder.deliveryChargeView.setText(getString(R.string.business_will_finalize_delivery_charge));
                } else {
                  footerViewHolder.deliveryChargeView.setText(getString(R.string.deliver_charge) + " " +
                      ((BaseActivity) requireActivity()).formatAmount(currentOrder.getOrderDetails().getDeliveryCharge()));
                }
              } else {
                footerViewHolder.deliveryChargeView.setVisibility(View.GONE);
              }

              // The footer reflects only the newest status update, so the list must be non-empty.
              final OrderStatusUpdate orderStatusUpdate =
                  currentOrder.getOrderDetails().getOrderStatusUpdates()
                      .get(currentOrder.getOrderDetails().getOrderStatusUpdates().size() - 1);
              if (orderStatusUpdate.getTitle() != null) {
                footerViewHolder.orderStatusView.setVisibility(View.VISIBLE);
                footerViewHolder.orderStatusView.setText(getString(R.string.order_status) + " " +
                    orderStatusUpdate.getTitle());
              } else {
                footerViewHolder.orderStatusView.setVisibility(View.GONE);
              }

              if (orderStatusUpdate.getHint() != null && !orderStatusUpdate.getHint().isEmpty()) {
                footerViewHolder.orderHintView.setVisibility(View.VISIBLE);
                footerViewHolder.orderHintView.setText(getString(R.string.order_hint) + " " +
                    orderStatusUpdate.getHint());
              } else {
                footerViewHolder.orderHintView.setVisibility(View.GONE);
              }

              // Colors by title: RECEIVED blue, REQUESTED accent, CANCELED or REJECTED red,
              // DISPATCHED orange, and every other title accent.
              if (orderStatusUpdate.getTitle() == OrderStatusUpdate.StatusTitle.RECEIVED) {
                footerViewHolder.orderStatusView.setTextColor(getResources().getColor(R.color.blue));
                footerViewHolder.orderHintView.setTextColor(getResources().getColor(R.color.blue));
              } else if (orderStatusUpdate.getTitle() == OrderStatusUpdate.StatusTitle.REQUESTED) {
                footerViewHolder.orderStatusView
                    .setTextColor(getResources().getColor(R.color.colorAccent));
                footerViewHolder.orderHintView.setTextColor(getResources().getColor(R.color.colorAccent));
              } else if (orderStatusUpdate.getTitle() == OrderStatusUpdate.StatusTitle.CANCELED
                  || orderStatusUpdate.getTitle() == OrderStatusUpdate.StatusTitle.REJECTED) {
                footerViewHolder.orderStatusView.setTextColor(getResources().getColor(R.color.red));
                footerViewHolder.orderHintView.setTextColor(getResources().getColor(R.color.red));
              } else if (orderStatusUpdate.getTitle() == OrderStatusUpdate.StatusTitle.DISPATCHED) {
                footerViewHolder.orderStatusView
                    .setTextColor(getResources().getColor(R.color.orange));
                footerViewHolder.orderHintView.setTextColor(getResources().getColor(R.color.orange));
              } else {
                footerViewHolder.orderStatusView
                    .setTextColor(getResources().getColor(R.color.colorAccent));
                footerViewHolder.orderHintView
                    .setTextColor(getResources().getColor(R.color.colorAccent));
              }

              // In TAX format a single tax line appears when the amount is positive. In any other
              // format, state and central tax appear together when their sum is positive, so 2.5
              // state plus 0 central still shows both lines.
              if (((BaseActivity) requireActivity()).getTaxFormat()
                  == ValidationRules.TaxFormat.TAX) {
                if (currentOrder.getOrderDetails().getTaxAmount() > 0) {
                  footerViewHolder.taxView.setVisibility(View.VISIBLE);
                  footerViewHolder.taxView.setText(getString(R.string.tax__) + ((BaseActivity) requireActivity())
                      .formatAmount(currentOrder.getOrderDetails().getTaxAmount()));
                } else {
                  footerViewHolder.taxView.setVisibility(View.GONE);
                }
              } else {
                if ((currentOrder.getOrderDetails().getStateTaxAmount() +
                    currentOrder.getOrderDetails().getCentralTaxAmount()) > 0) {
                  footerViewHolder.taxView.setVisibility(View.VISIBLE);
                  footerViewHolder.taxView.setText(getString(R.string.sgst__) +
                      ((BaseActivity) requireActivity()).formatAmount(currentOrder.getOrderDetails().getStateTaxAmount()) +
                      "\n" + getString(R.string.cgst__) + ((BaseActivity) requireActivity())
                      .formatAmount(currentOrder.getOrderDetails().getCentralTaxAmount()));
                } else {
                  footerViewHolder.taxView.setVisibility(View.GONE);
                }
              }
              // Any non-zero discount is shown, including a negative one.
              if (currentOrder.getOrderDetails().getDiscountAmount() != 0) {
                footerViewHolder.discountView.setVisibility(View.VISIBLE);
                footerViewHolder.discountView
                    .setText(getString(R.string.discount_amount_) + " "
                        + ((BaseActivity) requireActivity())
                        .formatAmount(currentOrder.getOrderDetails().getDiscountAmount())
                    );
              } else {
                footerViewHolder.discountView.setVisibility(View.GONE);
              }
              // The promo line needs both a promo object and a non-null code.
              if (currentOrder.getOrderDetails().getInAppOrderPromoCode() != null
                  && currentOrder.getOrderDetails().getInAppOrderPromoCode().getCode() != null) {
                footerViewHolder.promoView.setVisibility(View.VISIBLE);
                footerViewHolder.promoView
                    .setText(getString(R.string.promo_code_applied) + " "
                        + currentOrder.getOrderDetails().getInAppOrderPromoCode().getCode()
                    );
              } else {
                footerViewHolder.promoView.setVisibility(View.GONE);
              }
              // The footer total appears only with a promo code; without one the header already
              // shows the total amount.
              if (currentOrder.getOrderDetails().getInAppOrderPromoCode() != null) {
                footerViewHolder.totalView.setVisibility(View.VISIBLE);
                footerViewHolder.totalView
                    .setText(getString(R.string.total__) +
                        ((BaseActivity) requireActivity()).formatAmount(currentOrder.getOrderDetails().getTotalAmount())
                    );
              } else {
                footerViewHolder.totalView.setVisibility(View.GONE);
              }
            }
          }


          // Holds the item row's views and applies the app fonts when each row is created.
          class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView serialView;
            final TextView productView;
            final TextView priceView;
            final TextView quantityView;
            private final View dividerView;

            public ItemViewHolder(View itemView) {
              super(itemView);
              serialView = itemView.findViewById(R.id.tv_sino);
              productView = itemView.findViewById(R.id.tv_prod);
              priceView = itemView.findViewById(R.id.tv_price);
              quantityView = itemView.findViewById(R.id.tv_quantity);
              dividerView = itemView.findViewById(R.id.divider);
              AppUtils.applyFonts(getActivity(), itemView, false);
            }
          }

          // Holds the footer views; bindViewHolder decides each one's visibility.
          class FooterViewHolder extends RecyclerView.ViewHolder {
            final TextView discountView;
            final TextView totalView;
            final TextView taxView;
            final TextView promoView;
            final TextView deliveryChargeView;

            final TextView orderStatusView;
            final TextView orderHintView;


            public FooterViewHolder(View itemView) {
              super(itemView);
              deliveryChargeView = itemView.findViewById(R.id.delivery_charge);
              discountView = itemView.findViewById(R.id.tv_discount_amount);
              totalView = itemView.findViewById(R.id.tv_total_amount);
              promoView = itemView.findViewById(R.id.tv_promo_code_applied);
              taxView = itemView.findViewById(R.id.tv_tax);
              orderStatusView = itemView.findViewById(R.id.tv_order_status);
              orderHintView = itemView.findViewById(R.id.tv_order_hint);
              AppUtils.applyFonts(getActivity(), itemView, false);
            }
          }
        }, new DelegatingAdapter.ViewTypeProvider() {
          @Override
          public int getViewType(int position) {
            // Every position from items.size() onward maps to the footer. With 3 items, positions
            // 0 to 2 are items and position 3 is the footer.
            return position < items.size() ? viewTypeItem : viewTypeFooter;
          }
        });
        ordersRecyclerView.setAdapter(adapter);
        ordersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Scrolls toward the end of the list, where the footer with the totals sits.
        ordersRecyclerView.smoothScrollToPosition(ordersRecyclerView.getAdapter().getItemCount());
        if (adapter.getItemCount() == 0) {
          ordersRecyclerView.setVisibility(View.GONE);
          emptyTextView.setVisibility(View.VISIBLE);
          emptyTextView.setText(getString(R.string.no_data_found));
        }
      }
      // No adapter is built for an order without items, so there is no footer to show.
      if (adapter != null) {
        adapter.showLoadingFooter();
      }
      return view;
    }

  }

  public static class OrderTrackingFragment extends Fragment {


    /**
     * Builds the timeline by copying the real updates and appending placeholder steps after the
     * current one. The placeholders are built from a title alone and carry no date, and
     * bindViewHolder greys out undated rows. For example, a last status of REQUESTED appends
     * RECEIVED, CONFIRMED, DISPATCHED, ONTHEWAY and DELIVERED, while DISPATCHED appends ONTHEWAY
     * and DELIVERED. Because placeholders only ever go at the end, every dated row is preceded by
     * dated rows.
     */
    private ArrayList<OrderStatusUpdate> buildTrackingList(ArrayList<OrderStatusUpdate> currentStatusUpdates) {
      // Copying keeps the placeholders out of the order's own status list.
      final ArrayList<OrderStatusUpdate> trackingList = new ArrayList<>(currentStatusUpdates);
      int firstFutureFlow = -1;
      OrderStatusUpdate currentStatus = trackingList.get(trackingList.size() - 1);
      final OrderStatusUpdate.StatusTitle[] orderStatusFlow = new OrderStatusUpdate.StatusTitle[]
          {OrderStatusUpdate.StatusTitle.REQUESTED,
              OrderStatusUpdate.StatusTitle.RECEIVED, OrderStatusUpdate.StatusTitle.CONFIRMED,
              OrderStatusUpdate.StatusTitle.DISPATCHED, OrderStatusUpdate.StatusTitle.ONTHEWAY,
              OrderStatusUpdate.StatusTitle.DELIVERED};
      // When Order delivered Mode is SELF_PICKUP, there is no need to show ONTHEWAY Status in the UI
      if (currentOrder.getOrderDetails().getTransit() == Order.DeliveryMode.SELF_PICKUP) {
        // The flow array is a new local array on each call, so nulling index 4 skips ONTHEWAY for
        // this build only. For a DISPATCHED self-pickup order only DELIVERED is appended.
        orderStatusFlow[4] = null;
      }
      // Final states return the real updates unchanged. Each other title sets the index in
      // orderStatusFlow just after itself.
      switch (currentStatus.getTitle()) {
        case REJECTED:
        case CANCELED:
        case DELIVERED:
          // final states have no upcoming steps
          return trackingList;

        case REQUESTED:
          firstFutureFlow = 1;
          break;

        case RECEIVED:
          firstFutureFlow = 2;
          break;

        case CONFIRMED:
          firstFutureFlow = 3;
          break;

        case DISPATCHED:
          firstFutureFlow = 4;
          break;

        case ONTHEWAY:
          firstFutureFlow = 5;
          break;
      }
      for (int i = firstFutureFlow; i < orderStatusFlow.length; i++) {
        if (orderStatusFlow[i] != null) {
          trackingList.add(new OrderStatusUpdate(orderStatusFlow[i]));
        }
      }
      return trackingList;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      final View view = inflater.inflate(R.layout.fragment_online_order_details, container, false);

      final RecyclerView rv = view.findViewById(R.id.lv_order);
      // Reuses the item list layout and hides its header row, which the timeline does not need.
      view.findViewById(R.id.ll_header).setVisibility(View.GONE);

      final ArrayList<OrderStatusUpdate> updates = buildTrackingList(currentOrder.getOrderDetails().getOrderStatusUpdates());

      rv.setAdapter(new DelegatingAdapter<OrderStatusUpdate>(updates, new DelegatingAdapter.ViewDelegate() {
        // Indexed by Calendar.MONTH, which counts from 0, so January maps to "JAN".
        final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        final String[] AM_PM = {"AM", "PM"};

        // Left-pads to two digits: 7 becomes "07", while 12 stays "12".
        private String pad(int field) {
          return (field < 10) ? "0" + field : String.valueOf(field);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
          final View view = LayoutInflater.from(getActivity()).inflate(R.layout.rowview_order_tracking, parent, false);
          return new TrackingViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter adapter, int position) {
          final TrackingViewHolder trackingViewHolder = (TrackingViewHolder) holder;
          final OrderStatusUpdate update = (OrderStatusUpdate) adapter.getItem(position);
          // Connector lines: the first row hides the line above its date, the last row hides the
          // line below its time, and middle rows show all four. A one-row list takes the first-row
          // branch.
          if (position == 0) {
            trackingViewHolder.lineAboveDate.setVisibility(View.INVISIBLE);
            trackingViewHolder.lineBelowDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
            trackingViewHolder.lineBelowDate.setVisibility(View.VISIBLE);
            trackingViewHolder.lineAboveTime.setVisibility(View.VISIBLE);
            trackingViewHolder.lineBelowTime.setVisibility(View.VISIBLE);
          } else if (position == adapter.getItemCount() - 1) {
            trackingViewHolder.lineBelowTime.setVisibility(View.INVISIBLE);
            trackingViewHolder.lineAboveDate.setVisibility(View.VISIBLE);
            trackingViewHolder.lineBelowDate.setVisibility(View.VISIBLE);
            trackingViewHolder.lineAboveTime.setVisibility(View.VISIBLE);
          } else {
            trackingViewHolder.lineAboveDate.setVisibility(View.VISIBLE);
            trackingViewHolder.lineBelowDate.setVisibility(View.VISIBLE);
            trackingViewHolder.lineAboveTime.setVisibility(View.VISIBLE);
            trackingViewHolder.lineBelowTime.setVisibility(View.VISIBLE);
          }
          trackingViewHolder.statusView.setText(update.getTitle().toString());
          // An undated row is a future placeholder from buildTrackingList. It gets a grey circle
          // and grey lines, with no date, time or hint.
          if (update.getDate() == null) {
            trackingViewHolder.timeView.setBackgroundResource(R.drawable.cirlce_shape_grey);
            trackingViewHolder.dateLayout.setVisibility(View.GONE);
            trackingViewHolder.timeView.setText(null);
            trackingViewHolder.hintView.setText(null);
            trackingViewHolder.statusView.setTextColor(ContextCompat.getColor(requireActivity(),
                R.color.grey_500));
            trackingViewHolder.lineAboveDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.grey_500));
            trackingViewHolder.lineBelowDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.grey_500));
            trackingViewHolder.lineAboveTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.grey_500));
            trackingViewHolder.lineBelowTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.grey_500));
          } else {
            trackingViewHolder.statusView.setTextColor(ContextCompat.getColor(requireActivity(),
                R.color.app_text_color));
            // For in-progress titles, a dated row whose next row is an undated placeholder is the
            // current step. For example, with REQUESTED and RECEIVED dated and CONFIRMED pending,
            // RECEIVED is orange and REQUESTED is green. A dated last row has no next row and is
            // therefore green.
            OrderStatusUpdate nextFlow = null;
            switch (update.getTitle()) {
              case REQUESTED:
              case RECEIVED:
              case CONFIRMED:
              case DISPATCHED:
              case ONTHEWAY:
                if (position < adapter.getItemCount() - 1) {
                  nextFlow = (OrderStatusUpdate) adapter.getItem(position + 1);
                }
                // the current step (the next one has no date yet) is shown in orange
                if (update.getDate() != null && (nextFlow != null && nextFlow.getDate() == null)
                    || (position == 0 && (nextFlow != null && nextFlow.getDate() == null))) {
                  trackingViewHolder.timeView.setBackgroundResource(R.drawable.cirlce_shape_orange);
                  trackingViewHolder.lineAboveDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.orange));
                  trackingViewHolder.lineBelowDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.orange));
                  trackingViewHolder.lineAboveTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.orange));
                  trackingViewHolder.lineBelowTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.orange));
                } else {
                  trackingViewHolder.timeView.setBackgroundResource(R.drawable.cirlce_shape_green);
                  trackingViewHolder.lineAboveDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
                  trackingViewHolder.lineBelowDate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
                  trackingViewHolder.lineAboveTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
                  trackingViewHolder.lineBelowTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
                }
                break;
              // Final states color only the circle and the line above the time: green for
              // DELIVERED, red for REJECTED or CANCELED.
              case DELIVERED:
                trackingViewHolder.timeView.setBackgroundResource(R.drawable.cirlce_shape_green);
                trackingViewHolder.lineAboveTime.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                    R.color.colorAccent));
                break;
              case REJECTED:
              case CANCELED:
                trackingViewHolder.timeView.setBackgroundResource(R.drawable.cirlce_shape_red);
                trackingViewHolder.lineAboveTime.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.red));
                break;
            }

            // cal takes this row's date, and previousCal takes the previous row's date, which is
            // always a real date because placeholders only follow dated rows. On row 0 previousCal
            // is left at the current time.
            Calendar cal = Calendar.getInstance();
            cal.setTime(update.getDate());
            Calendar previousCal = Calendar.getInstance();
            if (position > 0) {
              previousCal.setTime(((OrderStatusUpdate) adapter.getItem(position - 1)).getDate());
            }
            // The business name appears only on the first row. INVISIBLE keeps its space so the
            // rows stay aligned.
            trackingViewHolder.schemeNameView.setVisibility((position == 0) ? View.VISIBLE : View.INVISIBLE);
            // Only the day of the month is compared: an update on the 3rd after one on the 2nd
            // gets a date header, while two updates on the 3rd share one.
            boolean dayChanged = cal.get(Calendar.DAY_OF_MONTH) != previousCal.get(Calendar.DAY_OF_MONTH);
            trackingViewHolder.dateLayout.setVisibility((position == 0 || dayChanged) ? View.VISIBLE : View.GONE);
            trackingViewHolder.schemeNameView.setText(currentOrder.getGuestInfo().getName());
            trackingViewHolder.dateView.setText(MONTHS[cal.get(Calendar.MONTH)] + "\n" + pad(cal.get(Calendar.DAY_OF_MONTH)));
            // Calendar.HOUR runs 0 to 11 (0 shown as 12) and AM_PM indexes the AM_PM array, so 14:07
            // shows as 02:07 with PM below it.
            trackingViewHolder.timeView.setText(pad(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" + pad(cal.get(Calendar.MINUTE)) + "\n" + AM_PM[cal.get(Calendar.AM_PM)]);
            // The hint row collapses when the hint is null or empty.
            trackingViewHolder.hintView.setText(update.getHint());
            trackingViewHolder.hintLayout.setVisibility((update.getHint() != null && !update.getHint().isEmpty()) ? View.VISIBLE : View.GONE);
            // The processing time is shown only for a non-zero duration that formats to non-empty
            // text; otherwise its row collapses.
            if (update.getDuration() != 0) {
              trackingViewHolder.processingTimeLayout.setVisibility(View.VISIBLE);
              final String processingTime = AppUtils.formatDuration(update.getDuration());
              if (!TextUtils.isEmpty(processingTime)) {
                trackingViewHolder.processingTimeLayout.setVisibility(View.VISIBLE);
                trackingViewHolder.processingTimeView.setText("\u23F0 " + processingTime);
              } else {
                trackingViewHolder.processingTimeLayout.setVisibility(View.GONE);
              }
            } else {
              trackingViewHolder.processingTimeLayout.setVisibility(View.GONE);
            }
          }
        }

        class TrackingViewHolder extends RecyclerView.ViewHolder {
          private final TextView timeView;
          private final TextView statusView;
          private final TextView hintView;
          private final LinearLayout hintLayout;
          private final TextView processingTimeView;
          private final LinearLayout processingTimeLayout;
          private final TextView dateView;
          private final TextView schemeNameView;
          private final LinearLayout dateLayout;
          private final View lineAboveDate;
          private final View lineBelowDate;
          private final View lineAboveTime;
          private final View lineBelowTime;

          public TrackingViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            statusView = view.findViewById(R.id.tv_order_status);
            hintView = view.findViewById(R.id.tv_hint);
            hintLayout = view.findViewById(R.id.ll_tv_hint);
            processingTimeView = view.findViewById(R.id.tv_processing_time);
            processingTimeLayout = view.findViewById(R.id.ll_tv_processing_time);
            dateView = view.findViewById(R.id.tv_date);
            schemeNameView = view.findViewById(R.id.tv_scheme_name);
            dateLayout = view.findViewById(R.id.ll_date_layout);
            lineAboveDate = view.findViewById(R.id.line_above_date);
            lineBelowDate = view.findViewById(R.id.line_below_date);
            lineAboveTime = view.findViewById(R.id.line_above_time);
            lineBelowTime = view.findViewById(R.id.line_below_time);
            AppUtils.applyFonts(getActivity(), view, false);
          }
        }
      }));

      rv.setLayoutManager(new LinearLayoutManager(getContext()));

      return view;
    }
  }

  /**
   * Shows three groups of ratings: the rating the buyer received, the rating the buyer gave the
   * business, and the team and delivery ratings held in the order's admin config. Tapping a star
   * opens RatingDialog, and closing the dialog rebinds every group from currentOrder.
   */
  public static class RatingsReviewsFragment extends Fragment {
    private AppCompatTextView reviewMessageView;
    private LinearLayout receivedLayout;
    private AppCompatTextView notReceivedRatingView;
    private AppCompatTextView reviewReceivedLabel;
    private AppCompatTextView reviewGaveMessage;
    private AppCompatTextView deliveryReviewGaveMessage;
    private AppCompatTextView teamReviewGaveMessage;
    private LinearLayout ratedLayout;
    private LinearLayout deliveryRatedLayout;
    private LinearLayout teamRatedLayout;
    private AppCompatTextView businessNameLabel;
    private AppCompatTextView youRatedOrderLabel;
    private AppCompatTextView reviewRatedLabel;
    private AppCompatTextView deliveryReviewRatedLabel;
    private AppCompatTextView teamReviewRatedLabel;
    private AppCompatTextView rateNowLabel;
    private AppCompatImageView editRatingButton;

    /**
     * Fills stars up to the rating value and leaves the rest empty. For example, a rating of 3
     * with five ids gives full, full, full, empty, empty; a rating of 0 leaves all five empty.
     */
    private void showStars(View view, int ratingValue, int[] starIds) {
      for (int i = 0; i < starIds.length; i++) {
        final AppCompatImageView star = view.findViewById(starIds[i]);
        star.setImageResource(i + 1 <= ratingValue ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
      }
    }

    /**
     * Re-reads currentOrder's details on every call, so a rebind after the dialog closes shows
     * whatever the order holds at that moment.
     */
    private void bindRatings(View rootView) {
      final Order order = currentOrder.getOrderDetails();

      // Received Rating response
      final Rating buyerRating = order.getBuyerRating();
      // Without a received rating, its layout is hidden and the "not received" text shows instead.
      if (buyerRating != null) {
        receivedLayout.setVisibility(View.VISIBLE);
        notReceivedRatingView.setVisibility(View.GONE);
        reviewMessageView.setText(buyerRating.getReview());
        showStars(rootView, buyerRating.getRating(), new int[]{R.id.imgv_star_received_1, R.id.imgv_star_received_2, R.id.imgv_star_received_3,
            R.id.imgv_star_received_4, R.id.imgv_star_received_5});

        if (reviewMessageView.getText().toString().isEmpty()) {
          reviewReceivedLabel.setVisibility(View.INVISIBLE);
        }
      } else {
        receivedLayout.setVisibility(View.GONE);
        notReceivedRatingView.setVisibility(View.VISIBLE);
      }

      // Gave Rating response
      final int[] ratedStarIds = new int[]{R.id.imgv_star_rated_1, R.id.imgv_star_rated_2, R.id.imgv_star_rated_3,
          R.id.imgv_star_rated_4, R.id.imgv_star_rated_5};
      // With a business rating the stars become read-only: each tap only shows the already-rated
      // toast. The edit button is given a handler but stays hidden.
      if (order.getBusinessRating() != null) {
        reviewGaveMessage.setText(order.getBusinessRating().getReview());
        businessNameLabel.setText(currentOrder.getGuestInfo().getName());

        rateNowLabel.setVisibility(View.GONE);
        youRatedOrderLabel.setVisibility(View.VISIBLE);
        ratedLayout.setVisibility(View.VISIBLE);
        ratedLayout.setFocusable(false);
        showStars(rootView, order.getBusinessRating().getRating(), ratedStarIds);
        reviewRatedLabel.setVisibility(reviewGaveMessage.getText().toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);

        editRatingButton.setVisibility(View.GONE);
        editRatingButton.setOnClickListener(view -> onEditRatedClick(order, view));

        for (int i = 0; i < 5; i++) {
          rootView.findViewById(ratedStarIds[i]).setOnClickListener(this::showAlreadyRated);
        }
      } else {
        // Without a business rating, the stars open the rating dialog instead and the review label
        // is hidden.
        editRatingButton.setVisibility(View.GONE);
        reviewGaveMessage.setText(null);
        reviewRatedLabel.setVisibility(View.INVISIBLE);
        // The resource text holds the marker "XXX", which is replaced with the business name.
        businessNameLabel.setText(getString(R.string.you_not_rated_this_order).replace("XXX", currentOrder.getGuestInfo().getName()));
        rateNowLabel.setText(R.string.rate_now);

        // All five stars share one handler, and the star's tag supplies the initial value.
        for (int i = 0; i < 5; i++) {
          rootView.findViewById(ratedStarIds[i]).setOnClickListener(view -> onRateStarClick(order, view));
        }
      }

      // Gave Team Rating Response
      if (order.getOnlineOrderAdminConfig() != null && order.getOnlineOrderAdminConfig().getOnlineServiceRating() != null) {
        // The team section appears only when the admin config holds an online service rating.
        teamRatedLayout.setVisibility(View.VISIBLE);
        teamReviewGaveMessage.setText(order.getOnlineOrderAdminConfig().getOnlineServiceRating().getReview());
        showStars(rootView, order.getOnlineOrderAdminConfig().getOnlineServiceRating().getRating(), new int[]{R.id.imgv_team_star_rated_1, R.id.imgv_team_star_rated_2,
            R.id.imgv_team_star_rated_3, R.id.imgv_team_star_rated_4, R.id.imgv_team_star_rated_5});
        teamReviewRatedLabel.setVisibility(teamReviewGaveMessage.getText().toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
      } else {
        teamRatedLayout.setVisibility(View.GONE);
      }

      // Gave Delivery Rating Response
      if (order.getOnlineOrderAdminConfig() != null && order.getOnlineOrderAdminConfig().getOnlineOrderDeliveryConfig() != null
          && order.getOnlineOrderAdminConfig().getOnlineOrderDeliveryConfig().getOrderDeliveryRating() != null) {
        // The delivery section needs the admin config, its delivery config and a delivery rating;
        // any missing link hides it.
        deliveryRatedLayout.setVisibility(View.VISIBLE);
        deliveryReviewGaveMessage.setText(order.getOnlineOrderAdminConfig().getOnlineOrderDeliveryConfig().getOrderDeliveryRating().getReview());
        showStars(rootView, order.getOnlineOrderAdminConfig().getOnlineOrderDeliveryConfig().getOrderDeliveryRating().getRating(), new int[]{R.id.imgv_delivery_star_rated_1, R.id.imgv_delivery_star_rated_2,
            R.id.imgv_delivery_star_rated_3, R.id.imgv_delivery_star_rated_4, R.id.imgv_delivery_star_rated_5});
        deliveryReviewRatedLabel.setVisibility(deliveryReviewGaveMessage.getText().toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
      } else {
        deliveryRatedLayout.setVisibility(View.GONE);
      }
    }

    /**
     * Reopens the dialog preset with the existing rating and review.
     */
    private void onEditRatedClick(Order order, View view) {
      showRatingDialog(order.getBusinessRating().getRating(), order.getBusinessRating().getReview());
    }

    private void showAlreadyRated(View v) {
      Toast.makeText(getContext(), getString(R.string.already_rated), Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores the tap once a business rating exists. Otherwise the star's tag must be an integer
     * string: a star tagged "4" opens the dialog preset to 4 with no review.
     */
    private void onRateStarClick(Order order, View v) {
      if (order.getBusinessRating() != null) {
        return;
      }
      showRatingDialog(Integer.parseInt(v.getTag().toString()), null);
    }

    /**
     * Runs when the rating dialog closes and redraws every section from the fragment's current
     * view.
     */
    private void onRatingDialogDismissed(DialogInterface dialog) {
      bindRatings(getView());
    }

    /**
     * Uses the constructor that takes an initial rating and review, and rebinds once the dialog is
     * dismissed.
     */
    private void showRatingDialog(int ratingValue, String review) {
      final Dialog ratingDialog = new RatingDialog(requireActivity(), currentOrder.getGuestInfo(),
          currentOrder.getOrderDetails(), ratingValue, review, currentOrder.getDeliveryInfo());
      ratingDialog.setOnDismissListener(this::onRatingDialogDismissed);
      ratingDialog.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      final View rootView = inflater.inflate(R.layout.fragment_ratings_reviews, container, false);

      // Received Layout
      receivedLayout = rootView.findViewById(R.id.ll_received);
      notReceivedRatingView = rootView.findViewById(R.id.tv_not_received_rating);
      reviewMessageView = rootView.findViewById(R.id.tv_review_message);
      reviewReceivedLabel = rootView.findViewById(R.id.label_review_received);

      // Given Layout
      ratedLayout = rootView.findViewById(R.id.ll_rated);
      deliveryRatedLayout = rootView.findViewById(R.id.ll_delivery_rated);
      teamRatedLayout = rootView.findViewById(R.id.ll_team_rated);
      reviewGaveMessage = rootView.findViewById(R.id.tv_review_gave_message);
      deliveryReviewGaveMessage = rootView.findViewById(R.id.tv_delivery_review_gave_message);
      teamReviewGaveMessage = rootView.findViewById(R.id.tv_team_review_gave_message);
      businessNameLabel = rootView.findViewById(R.id.label_business_name);
      youRatedOrderLabel = rootView.findViewById(R.id.label_you_rated_order);
      reviewRatedLabel = rootView.findViewById(R.id.label_review_rated);
      deliveryReviewRatedLabel = rootView.findViewById(R.id.label_delivery_review_rated);
      teamReviewRatedLabel = rootView.findViewById(R.id.label_team_review_rated);
      rateNowLabel = rootView.findViewById(R.id.label_rate_now);
      editRatingButton = rootView.findViewById(R.id.imgv_edit_rated_rating);

      // Common elements
      final ImageView businessThumbView = rootView.findViewById(R.id.imgv_onl_ord_business_thumbnail);
      final ImageView deliveryThumbView = rootView.findViewById(R.id.imgv_del_boy_business_thumbnail);
      final TextView deliveryYouRatedLabel = rootView.findViewById(R.id.label_delivery_you_rated_order);

      bindRatings(rootView);
      // Opening the screen with rate_now shows the rating dialog with no stars and an empty review
      // as soon as this tab's view is created.
      String buttonAction = ((OnlineOrderDetailActivity) requireActivity()).getButtonAction();
      if (getString(R.string.rate_now).equals(buttonAction)) {
        showRatingDialog(0, "");
      }
      AppUtils.applyFonts(getActivity(), rootView, false);
      // Show business image for online order
      if (currentOrder != null && currentOrder.getGuestInfo().getPictureUrl() != null) {
        // Images are loaded through the application's shared Volley ImageLoader, with the store
        // drawable used both while loading and on error. Orders without a picture show the
        // drawable directly.
        final String imageName = currentOrder.getGuestInfo().getPictureUrl();
        final String fileUrl = "https://app-apigateway.sarakuapp.com/fileManager/downloadFile/" + imageName;
        SarakuApplication.getInstance().getImageLoader().get(fileUrl,
            ImageLoader.getImageListener(businessThumbView, R.drawable.store, R.drawable.store));
      } else {
        businessThumbView.setImageResource(R.drawable.store);
      }
      // Show DeliveryBoy Name for Online Order
      if (currentOrder != null && (currentOrder.getDeliveryInfo() != null &&
          currentOrder.getDeliveryInfo().getName() != null && !currentOrder.getDeliveryInfo().getName().isEmpty())) {
        // Replaces the label with the delivery person's name only when that name is non-empty;
        // otherwise the layout's own text stays.
        deliveryYouRatedLabel.setText(currentOrder.getDeliveryInfo().getName());
      }

      // Show Deliveryboy image for online order
      if (currentOrder != null && (currentOrder.getDeliveryInfo() != null
          && currentOrder.getDeliveryInfo().getPictureUrl() != null)) {
        // Uses the same download path as the business picture, with the delivery-person drawable
        // as both the loading and the error image.
        final String imageName = currentOrder.getDeliveryInfo().getPictureUrl();
        final String fileUrl = "https://app-apigateway.sarakuapp.com/fileManager/downloadFile/" + imageName;
        SarakuApplication.getInstance().getImageLoader().get(fileUrl,
            ImageLoader.getImageListener(deliveryThumbView, R.drawable.delivery_person, R.drawable.delivery_person));
      } else {
        deliveryThumbView.setImageResource(R.drawable.delivery_person);
      }
      return rootView;
    }
  }

}
