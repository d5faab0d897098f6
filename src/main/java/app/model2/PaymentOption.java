/*
 * Holds a business's payment settings: which methods are accepted, a hint per method, bank
 * accounts and wallets. toString summarises them.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentOption implements Serializable {

    private Long id;
    private boolean onlinePaymentAccepted;
    private boolean mealPassAccepted;
    private boolean cashAccepted;
    private boolean cardAccepted;
    private String cardHint;
    private String mealPassHint;
    private String cashHint;
    private ArrayList<BankAccount> bankDetailList;
    private ArrayList<Wallet> walletList;

    /**
     * Lists the payment modes; nothing in this class maps the accepted flags to these values.
     */
    public enum PaymentMode {CASH, CARD, ONLINE_PAYMENT, MEAL_PASS, WALLET, BANK}

    public ArrayList<BankAccount> getBankDetailList() {
        return bankDetailList;
    }

    public String getCardHint() {
        return cardHint;
    }

    public String getCashHint() {
        return cashHint;
    }

    public String getMealPassHint() {
        return mealPassHint;
    }

    public ArrayList<Wallet> getWalletList() {
        return walletList;
    }

    public boolean isCardAccepted() {
        return cardAccepted;
    }

    public boolean isCashAccepted() {
        return cashAccepted;
    }

    public boolean isMealPassAccepted() {
        return mealPassAccepted;
    }

    public boolean isOnlinePaymentAccepted() {
        return onlinePaymentAccepted;
    }

    @Override
    public String toString() {
        String accepted = "";
        // A null wallet list gives an empty string, before any method is checked.
        if (getWalletList() == null) return accepted;
        // Once the wallet list exists, Cash always leads the summary whatever cashAccepted holds.
        // For example, cards accepted, a non-empty wallet list and an empty bank list give "Cash ,
        // Cards , Wallets".
        accepted = accepted.concat("Cash").concat(isCardAccepted() ? " , Cards" : "")
                .concat(isMealPassAccepted() ? " , MealPass" : "")
                .concat(isOnlinePaymentAccepted() ? " , Online Payment Option" : "")
                .concat(!getWalletList().isEmpty() ? " , Wallets" : "")
                .concat(!getBankDetailList().isEmpty() ? " , Bank Transfers" : "");
        return accepted;
    }
}
