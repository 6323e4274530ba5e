/*
 * Takes an amount, opens Razorpay checkout for it, and only after the payment succeeds posts the
 * amount and the payment id to recharge_wallet. recharge() keeps the typed text in the amount
 * field before checkout opens, and onPaymentSuccess later sends that same text. A confirmed credit
 * stores the returned balance and reopens WalletActivity; a failed payment only shows Razorpay's
 * error text.
 */
package quabelia.city.passenger.acts.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds money to the wallet: the amount entered is paid online (Razorpay, as at checkout), then the
 * paid amount is credited on the server and the wallet screen opens again with the new balance.
 */
public class RechargeWalletActivity extends AppCompatActivity implements PaymentResultListener {
    private static final String TAG = RechargeWalletActivity.class.getSimpleName();
    private static final String RECHARGE_WALLET_URL = BaseURL.URL_ADMIN + "index.php/api/recharge_wallet";

    private Context context = this;
    private TextInputEditText fieldAmount;
    /**
     * Set in recharge() and read in onPaymentSuccess, which itself receives only the payment id.
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_wallet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Recharge Wallet");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fieldAmount = findViewById(R.id.fieldAmount);
        findViewById(R.id.btnRecharge).setOnClickListener(v -> recharge());
    }

    private void recharge() {
        // Text that does not parse, such as "12a", becomes 0 in the catch, so it fails the same
        // check as an empty or negative amount.
        amount = Objects.requireNonNull(fieldAmount.getText()).toString().trim();
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            fieldAmount.requestFocus();
            fieldAmount.setError("Enter an amount");
        } else if (NetworkUtils.isConnected(context)) {
            Checkout checkout = new Checkout();
            checkout.setImage(R.drawable.logo);
            try {
                JSONObject options = new JSONObject();
                options.put("name", Storage.getUser(context).getName());
                options.put("description", "Wallet recharge");
                options.put("currency", "INR");
                // Checkout takes the amount in the smallest currency unit, so 150.5 rupees becomes
                // 15050 paise. Rounding absorbs binary error such as 0.29 * 100 = 28.999…
                options.put("amount", Math.round(value * 100));
                // Prefill puts the stored user's email and mobile into Razorpay's form.
                JSONObject preFill = new JSONObject();
                preFill.put("email", Storage.getUser(context).getEmail());
                preFill.put("contact", Storage.getUser(context).getMobile());
                options.put("prefill", preFill);
                // The result comes back through onPaymentSuccess or onPaymentError, because this
                // activity is the PaymentResultListener.
                checkout.open(this, options);
            } catch (JSONException e) {
                Alerts.toast(context, "Error in payment: " + e.getMessage());
            }
        } else Alerts.dialogNoInternet(context);
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        Log.d(TAG, "onPaymentSuccess: paymentId = " + paymentId);
        // The wallet credit starts only here, after Razorpay has reported a payment id.
        showProgress(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", Storage.userId(context));
        // The trimmed text is sent as entered, e.g. "150.50", not the paise figure given to
        // checkout.
        params.put("amount", amount);
        params.put("payment_id", paymentId);
        RequestJson jsonObjReq = new RequestJson(Request.Method.POST, RECHARGE_WALLET_URL, params, response -> {
            Log.d(TAG, "onPaymentSuccess: response = " + response);
            showProgress(false);
            // Success means a "success" key whose value is "success" in any case. optString
            // returns an empty string for a missing key, so that case falls through to the message
            // toast.
            if (response.optString("success").equalsIgnoreCase("success")) {
                // The new balance is saved in SharedPref under the key wallet_ammount.
                SharedPref.putString(context, "wallet_ammount", response.optString("wallet"));
                Alerts.toast(context, "Wallet recharged");
                // A new WalletActivity is started before this screen closes.
                startActivity(new Intent(context, WalletActivity.class));
                Transitions.finishActivity(context);
            } else Alerts.toast(context, response.optString("message"));
        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "rechargeWallet", context, true);
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, "rechargeWallet");
    }

    @Override
    public void onPaymentError(int code, String error) {
        Log.e(TAG, "onPaymentError: error = " + error);
        Alerts.toastLong(context, error);
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        layoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
