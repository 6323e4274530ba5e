/*
 * Stand-in for Razorpay's PaymentResultListener (com.razorpay, the Razorpay Checkout SDK, which needs
 * Razorpay's servers and can't be had here): the activity that opens a Checkout hears its outcome here.
 */
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
