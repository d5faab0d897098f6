// Stand-in for Razorpay Checkout's PaymentResultWithDataListener (a billing service, not served here): the activity that opened Checkout is told the payment's outcome.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
