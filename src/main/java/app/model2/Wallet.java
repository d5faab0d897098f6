/*
 * Holds one wallet entry: the wallet type, its number and a hint.
 */
package app.model2;

import java.io.Serializable;

public class Wallet implements Serializable {

    private Long id;

    private WalletType type;

    private String walletNumber;

    private String hint;

    public enum WalletType{PayTM, Amazon_Pay, Google_Pay, PhonePe, Yono_SBI, Citi_MasterPass, ICICI_Pockets, HDFC_PayZapp}

    public String getHint() {
        return hint;
    }

    public String getTypeLabel(){
        // Removes underscores from the enum name, so Amazon_Pay gives AmazonPay; a null type
        // throws NullPointerException.
        return type.name().replace("_", "");
    }

    public String getWalletNumber() {
        return walletNumber;
    }
}
