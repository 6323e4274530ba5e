/*
 * Stand-in for Razorpay's Checkout (com.razorpay, the Razorpay Checkout SDK, which needs Razorpay's
 * servers and can't be had here). open() checks the options and answers the opening activity, which
 * must be a PaymentResultListener, on its main thread. No payment service is reached, so the answer is
 * "not paid" (onPaymentError) unless a test has put in a gateway of its own.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    /** Decides one payment: returns the payment id, or throws with the reason it was not paid. */
    public interface Gateway {
        String pay(JSONObject options) throws Exception;
    }

    private static final int PAYMENT_CANCELED = 0;
    private static final int INVALID_OPTIONS = 3;

    /** No payment service here: every payment is left unpaid. Only tests put in another. */
    public static Gateway gateway = options -> {
        throw new Exception("Payment cancelled: no payment service is available");
    };

    private int image;

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        double amount = options.optDouble("amount", 0);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(amount > 0) || options.optString("currency").isEmpty()) {
                listener.onPaymentError(INVALID_OPTIONS, "Invalid amount or currency");
                return;
            }
            String paymentId;
            try {
                paymentId = gateway.pay(options);
            } catch (Exception e) {
                listener.onPaymentError(PAYMENT_CANCELED, e.getMessage());
                return;
            }
            listener.onPaymentSuccess(paymentId);
        });
    }
}
