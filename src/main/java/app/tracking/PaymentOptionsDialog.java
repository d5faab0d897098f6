/*
 * Builds one Choice for each payment route the business accepts and shows them in a RecyclerView
 * through DelegatingAdapter. The selection passed in marks the current row. A tap overwrites
 * selectedPaymentMode and selectedPaymentDetail and dismisses the dialog. After dismissal the
 * values read are the new pick, or, if the dialog was closed some other way, the values given to
 * the constructor.
 */
package app.tracking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import com.solmevio.saraku.buyer.R;

import app.model2.BankAccount;
import app.model2.PaymentOption;
import app.model2.Wallet;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists the payment modes a business accepts (cash, card, meal pass, online payment, each of its
 * wallets and bank accounts). A tapped row becomes the selection and the dialog closes; the caller
 * reads getSelectedPaymentMode and getSelectedPaymentDetail in its dismiss listener.
 */
public class PaymentOptionsDialog extends AppCompatDialog {

    /**
     * May be null, in which case the list is empty.
     */
    private final PaymentOption paymentOption;
    private PaymentOption.PaymentMode selectedPaymentMode;
    /**
     * A Wallet, a BankAccount or null, matching selectedPaymentMode.
     */
    private Object selectedPaymentDetail;

    /**
     * One row: the mode, the Wallet or BankAccount it stands for (null for the other modes), and
     * its texts.
     */
    private static class Choice {
        final PaymentOption.PaymentMode mode;
        final Object detail;
        final String label;
        final String hint;

        Choice(PaymentOption.PaymentMode mode, Object detail, String label, String hint) {
            this.mode = mode;
            this.detail = detail;
            this.label = label;
            this.hint = hint;
        }
    }

    public PaymentOptionsDialog(Context context, PaymentOption paymentOption, PaymentOption.PaymentMode selectedPaymentMode, Object selectedPaymentDetail) {
        super(context);
        this.paymentOption = paymentOption;
        this.selectedPaymentMode = selectedPaymentMode;
        this.selectedPaymentDetail = selectedPaymentDetail;
    }

    public PaymentOption.PaymentMode getSelectedPaymentMode() {
        return selectedPaymentMode;
    }

    /**
     * The Wallet for WALLET, the BankAccount for BANK, otherwise null.
     */
    public Object getSelectedPaymentDetail() {
        return selectedPaymentDetail;
    }

    /**
     * The order is fixed: cash, card, meal pass, online payment, then every wallet, then every
     * bank account. Each is added only when accepted or present. Online payment has no hint, so
     * its second line is hidden.
     */
    private ArrayList<Choice> buildChoices() {
        ArrayList<Choice> choices = new ArrayList<>();
        if (paymentOption == null) return choices;
        if (paymentOption.isCashAccepted())
            choices.add(new Choice(PaymentOption.PaymentMode.CASH, null, getContext().getString(R.string.cash), paymentOption.getCashHint()));
        if (paymentOption.isCardAccepted())
            choices.add(new Choice(PaymentOption.PaymentMode.CARD, null, getContext().getString(R.string.card), paymentOption.getCardHint()));
        if (paymentOption.isMealPassAccepted())
            choices.add(new Choice(PaymentOption.PaymentMode.MEAL_PASS, null, getContext().getString(R.string.meal_pass), paymentOption.getMealPassHint()));
        if (paymentOption.isOnlinePaymentAccepted())
            choices.add(new Choice(PaymentOption.PaymentMode.ONLINE_PAYMENT, null, getContext().getString(R.string.online_payment), null));
        // A wallet's hint line is its number, with the wallet's own hint on a second line when
        // that hint is non-empty; a wallet with number N and no hint shows just N.
        if (paymentOption.getWalletList() != null)
            for (Wallet wallet : paymentOption.getWalletList())
                choices.add(new Choice(PaymentOption.PaymentMode.WALLET, wallet, getContext().getString(R.string.wallet) + " - " + wallet.getTypeLabel(),
                        wallet.getHint() != null && !wallet.getHint().isEmpty() ? wallet.getWalletNumber() + "\n" + wallet.getHint() : wallet.getWalletNumber()));
        if (paymentOption.getBankDetailList() != null)
            for (BankAccount account : paymentOption.getBankDetailList())
                choices.add(new Choice(PaymentOption.PaymentMode.BANK, account, getContext().getString(R.string.bank) + " - " + account.getBankName(), account.getAccountNo()));
        return choices;
    }

    /**
     * Rows without a detail match on mode alone. Wallet and bank rows also need the very same
     * object, compared with ==, so only a detail taken from this PaymentOption's own lists is
     * marked; an equal copy is not. Example: with WALLET and wallet w2 selected, only the w2 row
     * is ticked, not CASH and not w1.
     */
    private boolean isSelected(Choice choice) {
        return choice.mode == selectedPaymentMode && (choice.detail == null || choice.detail == selectedPaymentDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payment_options);
        AppUtils.applyFonts(getContext(), findViewById(R.id.layout_parent), false);

        RecyclerView listView = findViewById(R.id.listv_payment_options);
        DelegatingAdapter<Choice> adapter = new DelegatingAdapter<Choice>(buildChoices(), new DelegatingAdapter.ViewDelegate<Choice>() {

            private void onChoiceClicked(Choice choice, View v) {
                // Both fields are set before dismiss, so a dismiss listener reads the new pick.
                selectedPaymentMode = choice.mode;
                selectedPaymentDetail = choice.detail;
                dismiss();
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.rowview_wallet_details, parent, false);
                return new ChoiceViewHolder(view);
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter<Choice> adapter, int position) {
                ChoiceViewHolder choiceHolder = (ChoiceViewHolder) holder;
                Choice choice = (Choice) adapter.getItem(position);
                choiceHolder.typeText.setText(choice.label);
                choiceHolder.hintText.setText(choice.hint);
                // A null or empty hint hides the second line, so such rows show the label alone.
                choiceHolder.hintText.setVisibility(choice.hint != null && !choice.hint.isEmpty() ? View.VISIBLE : View.GONE);
                choiceHolder.checkbox.setImageResource(isSelected(choice) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
                // The listener is set on every bind because a recycled row may now show another
                // choice; it captures this row's choice.
                choiceHolder.itemView.setOnClickListener(v -> onChoiceClicked(choice, v));
            }

            class ChoiceViewHolder extends RecyclerView.ViewHolder {
                private final TextView typeText;
                private final TextView hintText;
                private final ImageView checkbox;

                ChoiceViewHolder(@NonNull View itemView) {
                    super(itemView);
                    typeText = itemView.findViewById(R.id.tv_wallet_type);
                    hintText = itemView.findViewById(R.id.tv_wallet_hint);
                    checkbox = itemView.findViewById(R.id.img_checkbox_wallet_type);
                    // Fonts are applied once per created row, not on every bind.
                    AppUtils.applyFonts(getContext(), itemView, false);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
