/*
 * Runs a Razorpay checkout for a ride's fare and records the payment that results. onCreate
 * connects the transaction helper to the ride from the "data" extra and to this activity as its
 * listener, then opens checkout only if the network check passes. Checkout reports back through
 * onPaymentSuccess or onPaymentError. A successful payment hands its id to the helper, whose
 * onSuccess or onFailure callback then closes the screen, and only onSuccess sets RESULT_OK.
 */
package quabelia.city.passenger.vehicle.acts.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.listeners.api.OnTransactionProcessListener;
import quabelia.city.passenger.vehicle.models.Ride;
import quabelia.city.passenger.vehicle.utils.helper.TransactionHelper;

import com.android.volley.VolleyLog;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

public class RazorpayActivity extends Activity implements PaymentResultListener, OnTransactionProcessListener {

    private Context mContext;
    private TransactionHelper mTxHelper;
    private Ride mRide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay);
        // Must come before processIntent, which calls methods on the helper created here.
        initInstances();
        processIntent();
        String strRide = getIntent().getStringExtra("data");
        Log.d(VolleyLog.TAG, "init: strRide = " + strRide);
        // Assigns mRide again from the same extra, so the helper keeps the instance created in
        // processIntent while startPayment reads this new one.
        mRide = new Gson().fromJson(strRide, Ride.class);

        if (NetworkUtils.isConnected(mContext)) {
            startPayment();
        } else {
            // When offline, checkout is never opened and the screen stays open behind the dialog.
            Alerts.dialogNoInternet(mContext);
        }
    }

    private void initInstances() {
        mContext = this;
        mTxHelper = new TransactionHelper(mContext);
    }

    private void processIntent() {
        mRide = new Gson().fromJson(getIntent().getStringExtra("data"), Ride.class);
        Log.d(VolleyLog.TAG, "processIntent: mRide = " + new Gson().toJson(mRide));
        mTxHelper.setRide(mRide);
        mTxHelper.setOnTransactionProcessListener(this);
    }

    public void startPayment() {
        // The checkout object is local; results come back through this activity's
        // PaymentResultListener methods, not through this object.
        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", Storage.getUser(mContext).getName());
            options.put("description", "Total fare");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("currency", "INR");

            // Rupees are converted to the smallest currency unit, so "250.5" becomes 25050.
            double amount = Double.parseDouble(mRide.getAmount()) * 100;
            // Rounding turns the floating-point product into a whole number of subunits, because a
            // value such as 250.5 × 100 may not come out exactly as 25050.0.
            options.put("amount", Math.round(amount));

            JSONObject preFill = new JSONObject();
            preFill.put("email", Storage.getUser(mContext).getEmail());
            preFill.put("contact", Storage.getUser(mContext).getMobile());

            options.put("prefill", preFill);

            JSONObject theme = new JSONObject();
            theme.put("color", "#ff0000");
            options.put("theme", theme);
            checkout.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        Log.d(VolleyLog.TAG, "onPaymentSuccess: paymentId = " + paymentId);
        // The save is attempted even when the connectivity check reports offline; onSuccess or
        // onFailure then closes the screen.
        if (!ConnectivityReceiver.isConnected()) {
            Log.w(VolleyLog.TAG, "onPaymentSuccess: connectivity check reports offline");
        }
        // The helper reports the outcome through onSuccess or onFailure, and both of them finish
        // this activity.
        mTxHelper.saveTransaction(paymentId);
    }

    @Override
    public void onPaymentError(int code, String error) {
        Log.e(VolleyLog.TAG, "onPaymentError: error = " +error);
        Alerts.toastLong(this, error);
        // Closes the screen without setting a result, so the caller receives the default
        // RESULT_CANCELED.
        Transitions.finishActivity(this);
    }

    /**
     * Falls back to a generic toast when the message is null, and closes with a plain finish()
     * instead of the transition helper.
     */
    private void showError(String message) {
        if (message != null) {
            Alerts.toastLong(mContext, message);
        } else {
            Alerts.toast(mContext, "An error occurred");
        }
        finish();
    }

    /**
     * Called when the transaction has been saved.
     */
    @Override
    public void onSuccess() {
        Alerts.toast(mContext, "Payment successful");
        // This is the only path that sets RESULT_OK; every other way the screen closes leaves the
        // default RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        Transitions.finishActivity(mContext);
    }

    /**
     * Called when saving the transaction failed.
     *
     * @param error the error message
     */
    @Override
    public void onFailure(String error) {
        Alerts.toastLong(mContext, error);
        Transitions.finishActivity(this);
    }
}
