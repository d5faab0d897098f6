/*
 * Serializable payment record; only paymentId and transactionId have getters, and
 * transactionHistoryId has none.
 */
package app.model3;

import java.io.Serializable;

public class PaymentTransaction implements Serializable {

    private String paymentId;
    private long transactionHistoryId;
    private String transactionId;

    public String getPaymentId() {
        return paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
