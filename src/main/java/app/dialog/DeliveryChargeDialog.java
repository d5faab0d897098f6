/*
 * Shows a dialog that explains how an order's delivery charge is worked out. The constructor only
 * stores the activity, the delivery settings and the trip distance. onCreate inflates the layout
 * and wires the cancel button. It then switches on deliveryInfo.deliveryOption to compute the
 * charge and to fill or hide the distance, free-distance, per-km and charge rows. deliveryCharge,
 * distanceKm and extraKm are set only inside onCreate, so they hold results only after the dialog
 * has been shown.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.model2.DeliveryInfo;
import app.util.AppUtils;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Explains the delivery charge for one order. deliveryInfo.deliveryOption selects the layout: 0
 * free, 1 free up to a distance and then per km, 2 per km, 3 payable on delivery.
 */
public class DeliveryChargeDialog extends Dialog {

    private TextView totalKmText;
    private double extraKm;
    private TextView costPerKmText;
    private TextView freeKmText;
    private TextView deliveryHintText;
    private TextView deliveryChargeText;

    /**
     * Starts at zero, so option 0, and option 1 within the free distance, both show a charge of
     * zero.
     */
    private double deliveryCharge = 0;
    private double distanceKm = 0;
    private DeliveryInfo deliveryInfo;
    private double distance;

    private BaseActivity activity;

    public DeliveryChargeDialog(BaseActivity activity, DeliveryInfo deliveryInfo, double distance) {
        super(activity, com.razorpay.R.style.Theme_AppCompat_Light_Dialog);
        this.activity = activity;
        this.deliveryInfo = deliveryInfo;
        this.distance = distance;
    }

    private void onCancelClick(View v) {
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delivery_charge);

        AppUtils.applyFonts(activity, findViewById(R.id.layout_parent), false);

        totalKmText = (TextView) findViewById(R.id.tv_totalKM);
        freeKmText = (TextView) findViewById(R.id.tv_free_km_upto);
        costPerKmText = (TextView) findViewById(R.id.tv_cost_per_km);
        deliveryChargeText = (TextView) findViewById(R.id.tv_delivery_charge);
        deliveryHintText = (TextView) findViewById(R.id.tv_delivery_hint);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(this::onCancelClick);

        // Keeps at most one decimal digit. For example, 7.26 is formatted as "7.3" and 5.0 as "5",
        // and the result is parsed back into distanceKm.
        NumberFormat df = new DecimalFormat("#.#");
        switch (deliveryInfo.deliveryOption) {
            case 0://free
                // Shows the initial zero with a rupee sign directly, without going through
                // formatAmountText.
                deliveryChargeText.setText("\u20b9 " + deliveryCharge);
                break;
            case 1://free delivery upto specified km + paid delivery
                distanceKm = Double.valueOf(df.format(distance));
                // The test uses the raw distance, but the charge uses the rounded distanceKm. For
                // example, with distance 7.26, free up to 5 and cost 10 per km: distanceKm is 7.3,
                // extraKm is about 2.3 and the charge is about 23.
                if (deliveryInfo.freeDeliveryUpto < distance) {
                    extraKm = distanceKm - deliveryInfo.freeDeliveryUpto;
                    deliveryCharge = extraKm * deliveryInfo.costPerKM;
                }
                totalKmText.setText("" + distanceKm);
                freeKmText.setText(String.valueOf(deliveryInfo.freeDeliveryUpto));
                costPerKmText.setText(activity.formatAmount(deliveryInfo.costPerKM));
                findViewById(R.id.ll_free_km_upto).setVisibility(View.VISIBLE);
                deliveryChargeText.setText("" + activity.formatAmountText(AppUtils.formatPrice(deliveryCharge)));
                break;
            case 2:   // paid delivery
                distanceKm = Double.valueOf(df.format(distance));
                // The whole rounded distance is charged. For example, 4.0 km at 12 per km gives
                // 48.
                deliveryCharge = distanceKm * deliveryInfo.costPerKM;
                totalKmText.setText("" + distanceKm);
                findViewById(R.id.ll_free_km_upto).setVisibility(View.GONE);
                costPerKmText.setText(activity.formatAmount(deliveryInfo.costPerKM));
                deliveryChargeText.setText("" + activity.formatAmountText(AppUtils.formatPrice(deliveryCharge)));
                break;
            // Hides every figure row and shows only the hint text. Option values other than 0 to 3
            // match no case and leave the layout as inflated.
            case 3://on delivery
                findViewById(R.id.ll_free_km_upto).setVisibility(View.GONE);
                findViewById(R.id.ll_costPerKM).setVisibility(View.GONE);
                findViewById(R.id.ll_totalKM).setVisibility(View.GONE);
                findViewById(R.id.ll_delivery_charge).setVisibility(View.GONE);
                deliveryHintText.setText(deliveryInfo.deliveryHint);
                deliveryHintText.setVisibility(View.VISIBLE);
                break;
        }
    }
}
