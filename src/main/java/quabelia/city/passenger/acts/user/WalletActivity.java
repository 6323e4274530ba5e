/*
 * Shows the user's wallet balance and offers a recharge button. On create it binds the amount
 * view, fetches the balance when the device is online, and hides the recharge button unless the
 * selected store allows online payment. getRefresh sends a GET through a Volley queue that is
 * created on first use, kept in a field, and stopped in onDestroy. A successful response writes
 * the amount to the screen and to shared preferences. showProgress covers the screen with an
 * overlay while a request is running.
 */
package quabelia.city.passenger.acts.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    private static String TAG = WalletActivity.class.getSimpleName();

    private Context context;
    private TextView textAmount;
    private RequestQueue requestQueue;

    public WalletActivity() {
        // The activity itself is the Context passed to every helper and request in this class.
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        init();
    }

    private void init() {
        textAmount = findViewById(R.id.textAmount);

        // If the app is offline at startup, getRefresh is never called, so no request is sent and
        // no no-internet dialog appears from this path.
        if (ConnectivityReceiver.isConnected())
            getRefresh();

        TextView btnRecharge = findViewById(R.id.btnRecharge);
        btnRecharge.setOnClickListener(v -> openRechargeActivity());
        // The null check short-circuits, so getOnlinepayment is only read from a non-null store.
        // Only the exact string "1" keeps the button visible; "0", "" or "true" hide it.
        if (Storage.userSelectedStore(context) == null || !Storage.userSelectedStore(context).getOnlinepayment().equals("1"))
            btnRecharge.setVisibility(View.GONE);
    }

    private void openRechargeActivity() {
        Intent intent = new Intent(context, RechargeWalletActivity.class);
        startActivity(intent);
        // This screen is passed to Transitions.finishActivity right after the recharge screen is
        // started.
        Transitions.finishActivity(context);
    }

    public void getRefresh() {
        // This check is separate from the one in init; when it fails, the no-internet dialog is
        // shown instead of sending a request.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            // Every refresh on this screen shares one Volley queue.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            // The user id is appended to the endpoint with no separator; for user "42" the URL is
            // WALLET_REFRESH followed by "42".
            StringRequest strReq = new StringRequest(Request.Method.GET, BaseURL.WALLET_REFRESH + Storage.userId(context),
                    response -> {
                        Log.d(TAG, "getRefresh: response = " + response);
                        // The overlay is hidden before parsing, so it clears even when the JSON is
                        // bad.
                        showProgress(false);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            // optString gives "" for a missing key, so a reply without "success"
                            // leaves the screen unchanged without throwing. A missing "wallet" key
                            // makes getString throw, which leads to the toast below.
                            if (jObj.optString("success").equalsIgnoreCase("success")) {
                                String wallet_amount = jObj.getString("wallet");

                                textAmount.setText(getString(R.string.str_amount, wallet_amount));
                                // Anything that reads this value back must use the key
                                // "wallet_ammount" spelled exactly this way.
                                SharedPref.putString(context, "wallet_ammount", wallet_amount);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getRefresh: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getRefresh", context, true);
                    }) {
            };

            requestQueue.add(strReq);

        } else
            Alerts.dialogNoInternet(context);
    }

    private void showProgress(boolean show) {
        final RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (show) {
            // prevents the layoutparent from receiving focus, thus hiding
            // the keyboard
            findViewById(R.id.layoutParent).clearFocus();
            // The class is fully qualified because a bare System would mean java.lang.System.
            quabelia.city.passenger.utils.System.closeKeyboard(context);

            layoutProgress.setVisibility(View.VISIBLE);
        } else
            layoutProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the back path first, and the item is then also passed to
        // super.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so when no store is selected, pressing back does
        // nothing here.
        if (Storage.userSelectedStore(context) != null)
            Transitions.finishActivity(context);
    }

    /**
     * The single View parameter matches the signature Android expects for a layout onClick
     * handler.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The queue is still null if getRefresh never ran.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }
}
