/*
 * Shows a price breakdown for an order that had a promo code applied, built entirely from values
 * in the Bundle passed by the caller. onCreate reads each value with a fallback, "-" for text and
 * 0 for amounts, so missing keys still render. It formats the values through the activity's amount
 * helpers and hides rows that do not apply. The delivery row follows the door-delivery flag in
 * UserSession, not the delivery amount.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.model3.PromoConfig;
import app.util.AppUtils;
import session.UserSession;

public class DiscountDetailsDialog extends Dialog {
    private final BaseActivity activity;
    /**
     * Read only in onCreate, so the caller must fill it before the dialog is shown.
     */
    private final Bundle args;

    public DiscountDetailsDialog(BaseActivity activity, Bundle args) {
        super(activity);
        this.activity = activity;
        this.args = args;
    }


    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_discount_details);

        AppUtils.applyFonts(activity, findViewById(R.id.layout_parent), false);

        UserSession session = new UserSession(activity);
        TextView promoCodeAppliedHint = (TextView) findViewById(R.id.tv_promo_code_applied_hint);
        TextView orderAmount = (TextView) findViewById(R.id.tv_order_amt);
        TextView deliveryCharge = (TextView) findViewById(R.id.tv_delivery_charge);
        TextView convenienceFee = (TextView) findViewById(R.id.tv_convenience_fee);
        TextView discountAppliedFor = (TextView) findViewById(R.id.tv_discount_applied_for);
        TextView discountAmount = (TextView) findViewById(R.id.tv_discount_amount);
        TextView paidAmount = (TextView) findViewById(R.id.tv_total_amount);
        TextView billAmount = (TextView) findViewById(R.id.tv_bill_amount);

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);

        String promoType = args.getString("promoCodeType", "-");
        String promoCode = args.getString("promoCode", "-");
        String discountAppliedHint = args.getString("discountAppliedHint", "-");
        double orderAmt = args.getDouble("orderAmount", 0);
        double delivery = args.getDouble("deliveryCharge", 0);
        double convFee = args.getDouble("convenienceFees", 0);
        double discount = args.getDouble("discountAmount", 0);
        double finalBillAmount = args.getDouble("billAmount", 0);
        double finalPaidAmount = args.getDouble("totalAmount", 0);

        promoCodeAppliedHint.setText(activity.getString(R.string.promo_code_applied) + " " + promoCode);
        orderAmount.setText(activity.formatAmountText(AppUtils.formatPrice(orderAmt)));
        // A zero delivery charge (or a negative one) is shown as the "free" string instead of an
        // amount.
        deliveryCharge.setText(delivery > 0 ? activity.formatAmountText(AppUtils.formatPrice(delivery)) : activity.getString(R.string.free));
        convenienceFee.setText(activity.formatAmountText(AppUtils.formatPrice(convFee)));
        // The discount is shown with a leading minus sign; the stored value is expected as a
        // positive amount.
        discountAmount.setText(" - " + activity.formatAmountText(AppUtils.formatPrice(discount)));
        // The convenience fee is added to both totals here, so the caller passes totals without
        // it. For example, billAmount 500 with convenienceFees 10 is shown as 510.
        billAmount.setText(activity.formatAmountText(AppUtils.formatPrice(finalBillAmount + convFee)));
        paidAmount.setText(activity.formatAmountText(AppUtils.formatPrice(finalPaidAmount + convFee)));

        // Any promo type other than ORDER, including the "-" fallback, selects the delivery-charge
        // wording. The "XXX" placeholder in the chosen string is then replaced by the hint.
        discountAppliedFor.setText((promoType.equals(PromoConfig.PromoType.ORDER.toString())
                ? activity.getString(R.string.discount_of_order_amount)
                : activity.getString(R.string.discount_of_delivery_charge)
        ).replace("XXX", discountAppliedHint));

        // The fee text is still set above; with a zero fee, only its row is hidden.
        findViewById(R.id.ll_convenience_fee).setVisibility(convFee > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_delivery_charge).setVisibility(session.isDoorDelivery() ? View.VISIBLE : View.GONE);
    }
}
