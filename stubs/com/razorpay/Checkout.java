// Stand-in for Razorpay's Checkout (a billing service, not served here): open() answers unpaid, as for a buyer who cancels (onPaymentError with PAYMENT_CANCELED and reason "payment_cancelled"), unless a test's own call to reportNextPaymentPaid made the next open() report that payment as paid. No key is made or checked.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;
    private static String nextPaidPaymentId;
    private String keyId;
    private int imageRes;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /**
     * Stored but never shown, while Razorpay's checkout displays this logo.
     */
    public void setImage(int drawableRes) {
        imageRes = drawableRes;
    }

    /** Test hook: the next open() reports paymentId as paid (once). */
    public static synchronized void reportNextPaymentPaid(String paymentId) {
        nextPaidPaymentId = paymentId;
    }

    public void open(Activity activity, JSONObject options) {
        final String paidId;
        synchronized (Checkout.class) {
            paidId = nextPaidPaymentId;
            nextPaidPaymentId = null;
        }
        // Only order_id is read; amount, currency and the other options are ignored here, though
        // Razorpay's checkout uses them.
        final String orderId = options.optString("order_id", null);
        new Handler(Looper.getMainLooper()).post(() -> {
            // An activity that implements only PaymentResultListener hears nothing here, though
            // Razorpay's Checkout would report to it.
            if (!(activity instanceof PaymentResultWithDataListener)) {
                Log.w("Checkout", activity + " does not implement PaymentResultWithDataListener");
                return;
            }
            PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
            if (paidId != null) {
                listener.onPaymentSuccess(paidId, new PaymentData(paidId, orderId));
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, cancelledResponse(orderId), new PaymentData(null, orderId));
            }
        });
    }

    private static String cancelledResponse(String orderId) {
        try {
            JSONObject error = new JSONObject()
                    .put("code", "BAD_REQUEST_ERROR")
                    .put("description", "Payment processing cancelled by user")
                    .put("source", "customer")
                    .put("step", "payment_authentication")
                    .put("reason", "payment_cancelled")
                    .put("metadata", new JSONObject().put("order_id", orderId));
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the buyer's saved checkout details; this stand-in keeps none. */
    public static void clearUserData(Context context) {
    }
}
