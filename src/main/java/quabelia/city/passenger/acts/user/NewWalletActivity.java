/*
 * Shows the user's wallet balance fetched from the server and offers invite options. onCreate
 * wires the back button and the more/less toggle for the terms section, then calls getRefresh.
 * getRefresh requests the wallet endpoint for the stored user id, writes the amount into both
 * balance views and caches it in shared preferences. invite opens a dialog whose two buttons each
 * start ShareAppActivity with a different type extra.
 */
package quabelia.city.passenger.acts.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.acts.common.ShareAppActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWalletActivity extends AppCompatActivity {
    private static final String TAG = NewWalletActivity.class.getSimpleName();

    /**
     * Both views show the same formatted balance.
     */
    private TextView txtBalance, txtBalance2;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wallet);
        // context is assigned here rather than at declaration, so it is null before onCreate runs.
        context = this;

        txtBalance = findViewById(R.id.txt_balance);
        txtBalance2 = findViewById(R.id.txt_balance2);

        TextView knowMore = findViewById(R.id.walletMore);
        TextView knowLess = findViewById(R.id.walletLess);

        LinearLayout walletTerms = findViewById(R.id.walletTerms);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        // The more and less links swap visibility, so only one of them shows at a time, and the
        // terms section expands or collapses with them.
        findViewById(R.id.walletMore).setOnClickListener(v -> {
            walletTerms.setVisibility(View.VISIBLE);
            knowMore.setVisibility(View.GONE);
            knowLess.setVisibility(View.VISIBLE);
        });

        findViewById(R.id.walletLess).setOnClickListener(v -> {
            walletTerms.setVisibility(View.GONE);
            knowMore.setVisibility(View.VISIBLE);
            knowLess.setVisibility(View.GONE);
        });

        getRefresh();
    }

    /**
     * Public, so it can be run again. Each call builds its own queue and stops it in both the
     * success and error callbacks, so the queue does not outlive its one request.
     */
    public void getRefresh() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            RequestQueue rq = Volley.newRequestQueue(context);

            StringRequest strReq = new StringRequest(Request.Method.GET, BaseURL.WALLET_REFRESH + Storage.userId(context),
                    response -> {
                        Log.d(TAG, "getRefresh: response = " + response);
                        rq.stop();
                        showProgress(false);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // optString returns an empty string for a missing key, so a reply
                            // without "success" leaves the balance untouched and shows no message.
                            // The comparison ignores case.
                            if (jObj.optString("success").equalsIgnoreCase("success")) {
                                String wallet_amount = jObj.getString("wallet");
                                // The wallet value is passed as the raw string the server sent,
                                // filling the str_amount placeholder.
                                txtBalance.setText(getString(R.string.str_amount, wallet_amount));
                                txtBalance2.setText(getString(R.string.str_amount, wallet_amount));
                                // Any code that reads the cached balance must use this exact key.
                                SharedPref.putString(context, "wallet_ammount", wallet_amount);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getRefresh: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                rq.stop();
                showProgress(false);
                Alerts.handleVolleyError(error, "getRefresh", context, true);
            }){

            };
            rq.add(strReq);
        } else Alerts.dialogNoInternet(context);
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            findViewById(R.id.layoutParent).clearFocus();
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }

    public void invite(View view) {
        showSharingOptions();
    }

    private void showSharingOptions() {
        // The dialog is cancelable by default and is dismissed after either button starts the
        // share screen.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sharing_otpins);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        Button btnStore = dialog.findViewById(R.id.btnStore);
        Button btnCustomer = dialog.findViewById(R.id.btnCustomer);


        // btnStore is relabelled with the professionals text. It sends type "2", and btnCustomer
        // sends type "1", both as the type extra to ShareAppActivity.
        btnStore.setText(getString(R.string.professionals));

        btnStore.setOnClickListener(view -> {
            Intent shareIntent1 = new Intent(context, ShareAppActivity.class);
            shareIntent1.putExtra("type", "2");
            startActivity(shareIntent1);
            // Called right after startActivity, the same order used by every navigation in these
            // screens.
            Transitions.startActivity(context);
            dialog.dismiss();
        });

        btnCustomer.setOnClickListener(view -> {
            Intent shareIntent2 = new Intent(context, ShareAppActivity.class);
            shareIntent2.putExtra("type", "1");
            startActivity(shareIntent2);
            Transitions.startActivity(context);
            dialog.dismiss();
        });
    }
}
