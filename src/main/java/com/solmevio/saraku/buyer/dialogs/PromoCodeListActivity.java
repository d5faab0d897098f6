/*
 * Shows the promo codes fetched from the server in a list. Unless the screen was opened from the
 * dashboard, it returns the code the user picks to the caller. onCreate reads the DashboardScreen
 * flag first, starts the request, and builds an adapter over the shared promoCodes list. The
 * request's success callback replaces that list with the response data and hands it to the
 * adapter. An empty list, a non-200 status or a request error shows a toast and leaves the screen.
 * A chosen code goes back to the caller with RESULT_OK under the applied_promo_code extra.
 */
package com.solmevio.saraku.buyer.dialogs;

import app.util.TutorialPrefs;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import com.android.volley.VolleyError;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiCallback;
import api.ApiRequest;

import app.util.AppUtils;

import java.util.ArrayList;

import app.model2.Customer;
import app.model3.Order;
import app.model3.OrderListResponse;
import app.model3.PromoConfig;

public class PromoCodeListActivity extends BaseActivity {
    /**
     * True when the intent carries DashboardScreen. In that mode the request lists all active
     * online-order codes, the apply button is hidden, and tapping a row does nothing.
     */
    private boolean fromDashboard;
    /**
     * Rows shown by the list. It starts as an empty list and is replaced by the response data in
     * loadPromoCodes, and bindViewHolder reads rows from this field by position.
     */
    private ArrayList<PromoConfig> promoCodes = new ArrayList<>();
    /**
     * Built in onCreate and given the fetched codes through setItems when the request succeeds.
     */
    private DelegatingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promo_code_list);
        // Must be read before loadPromoCodes, which uses it to pick both the endpoint and the
        // request body.
        fromDashboard = getIntent().getBooleanExtra("DashboardScreen", false);
        // The request's success callback later replaces promoCodes and calls setItems on the
        // adapter.
        loadPromoCodes();
        final RecyclerView listView = findViewById(R.id.listv_customer);
        // Here promoCodes still holds the empty list from its initialiser, unless the request's
        // callback has already replaced it.
        if ((promoCodes != null) && promoCodes.isEmpty()) {
            adapter = new DelegatingAdapter<>(promoCodes, new DelegatingAdapter.ViewDelegate() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // The row is inflated with attachToRoot false, because RecyclerView attaches
                    // the row to the parent itself.
                    View view = LayoutInflater.from(PromoCodeListActivity.this).inflate(R.layout.rowview_promo_code, parent, false);
                    return new PromoCodeViewHolder(view);
                }

                @Override
                public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter adapter, int pos) {
                    PromoCodeViewHolder promoHolder = (PromoCodeViewHolder) holder;
                    // From the dashboard the apply button is hidden and its text cleared;
                    // otherwise it shows the localised apply label.
                    promoHolder.applyButton.setVisibility(fromDashboard ? View.GONE : View.VISIBLE);
                    promoHolder.applyButton.setText(fromDashboard ? "" : getString(R.string.apply));
                    // Reads the activity's field rather than the adapter's items, so both must
                    // hold the same rows; loadPromoCodes assigns the field before calling setItems
                    // for this reason.
                    PromoConfig promoConfig = promoCodes.get(pos);
                    promoHolder.promoCode.setText(promoConfig.getCode());
                    // The valid_upto string is a template whose XXX placeholder is replaced by the
                    // formatted validity date.
                    promoHolder.validUpto.setText(getString(R.string.valid_upto).replace("XXX", AppUtils.formatDateTime(promoConfig.getValidUpto())));
                    promoHolder.maxDiscountAmount.setText(getString(R.string.maximum_deduction) + formatAmount(promoConfig.getMaximumDeduction()));
                    promoHolder.maxDiscountPercentage.setText(getString(R.string.discount_in_percentage) + promoConfig.getDiscountPercentage() + "%");
                    promoHolder.minOrderAmount.setText(getString(R.string.min_order_value) + formatAmount(promoConfig.getMinimumOrderAmount()));
                    promoHolder.promoCodeType.setText("" + promoConfig.getType());
                    // A limit of -1 means unlimited. For example, -1 shows the
                    // purchase_limit_unlimited text and hides availableLimit, while 3 shows "3"
                    // and also shows the available count.
                    promoHolder.purchaseLimit.setText(getString(R.string.purchase_limit) + (promoConfig.getPurchaseLimit() == -1 ? getString(R.string.purchase_limit_unlimited) : String.valueOf(promoConfig.getPurchaseLimit())));
                    promoHolder.availableLimit.setVisibility(promoConfig.getPurchaseLimit() != -1 ? View.VISIBLE : View.GONE);
                    promoHolder.availableLimit.setText(promoConfig.getPurchaseLimit() != -1 ? getString(R.string.available_limit) + promoConfig.getAvailableLimit() : "");
                    // Listeners are set again on every bind, so a recycled row reports the promo
                    // it shows now, not the one it showed before.
                    promoHolder.itemView.setOnClickListener(view -> onItemClick(promoConfig, view));
                    promoHolder.applyButton.setOnClickListener(view -> onApplyClick(promoConfig, view));
                }

                // Holds one row's views, looked up once per inflated row so that each bind skips
                // findViewById.
                class PromoCodeViewHolder extends RecyclerView.ViewHolder {
                    private TextView promoCode, validUpto, maxDiscountAmount, maxDiscountPercentage, minOrderAmount, promoCodeType, purchaseLimit, availableLimit;
                    private AppCompatButton applyButton;

                    public PromoCodeViewHolder(View itemView) {
                        super(itemView);
                        promoCode = itemView.findViewById(R.id.tv_promo_code);
                        validUpto = itemView.findViewById(R.id.tv_valid_upto);
                        maxDiscountAmount = itemView.findViewById(R.id.tv_max_discount_amount);
                        maxDiscountPercentage = itemView.findViewById(R.id.tv_max_discount_percentage);
                        minOrderAmount = itemView.findViewById(R.id.tv_min_order_amount);
                        applyButton = itemView.findViewById(R.id.btn_apply);
                        promoCodeType = itemView.findViewById(R.id.tv_promo_code_type);
                        purchaseLimit = itemView.findViewById(R.id.tv_purchase_limit);
                        availableLimit = itemView.findViewById(R.id.tv_available_limit);
                        AppUtils.applyFonts(PromoCodeListActivity.this, itemView, false);
                    }
                }

                // A row tap returns the code only outside dashboard mode; from the dashboard it
                // has no effect.
                private void onItemClick(PromoConfig code, View v) {
                    if (!fromDashboard) {
                        SarakuApplication.logItemSelected("Apply_Promo_Code", "PromoCode Screen");
                        final Intent data = new Intent();
                        data.putExtra("applied_promo_code", code);
                        setResult(Activity.RESULT_OK, data);
                        // setResult comes before finish so the caller receives the chosen code as
                        // this activity's result.
                        finish();
                    }
                }

                // Does not check fromDashboard, because bindViewHolder hides the button in that
                // mode.
                private void onApplyClick(PromoConfig code, View v) {
                    SarakuApplication.logItemSelected("Apply_Promo_Code", "PromoCode Screen");
                    final Intent data = new Intent();
                    data.putExtra("applied_promo_code", code);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });

            listView.setAdapter(adapter);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_emptyview).setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_emptyview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request body depends on the mode: the stored Customer for the dashboard, otherwise the
     * Order from the online_order extra. The response is parsed as OrderListResponse.
     */
    private void loadPromoCodes() {
        Customer customer = TutorialPrefs.getUser();
        // Only used as the body outside dashboard mode; if the extra is absent this is null.
        Order order = (Order) getIntent().getSerializableExtra("online_order");
        // From the dashboard all online-order promo codes are listed; otherwise the codes for the passed order.
        new ApiRequest(this, fromDashboard ? "https://gateway.shop.example/promocode/getAllActiveOnlineOrderPromoCodes" : "https://gateway.shop.example/online-order/getAllActivePromoCodes", fromDashboard ? customer : order, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                OrderListResponse promoResponse = (OrderListResponse) response;
                // Only status 200 counts as success; any other status shows the server's message
                // and leaves the screen.
                if (promoResponse.status == 200) {
                    // The field is replaced before setItems so that bindViewHolder, which indexes
                    // the field, sees the same rows as the adapter.
                    promoCodes = promoResponse.getData();
                    // A null or empty data list is handled like a failure: the server message is
                    // shown and the screen closes.
                    if ((promoCodes == null) || promoCodes.isEmpty()) {
                        showToast(promoResponse.message);
                        onBackPressed();
                    } else {
                        adapter.setItems(promoCodes);
                    }
                } else {
                    showToast(promoResponse.message);
                    onBackPressed();
                }
            }

            @Override
            public void onError(VolleyError error) {
                showToast(error.getMessage());
                onBackPressed();
            }

            @Override
            public void onFinish() {
                onBackPressed();
            }
        }).setResponseClass(OrderListResponse.class).executeForm();
    }
}
