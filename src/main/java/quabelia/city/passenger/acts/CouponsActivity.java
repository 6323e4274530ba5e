/*
 * Shows the coupons for the user's selected store as a list. onCreate inflates the layout and
 * calls init, which sets up the toolbar and list and then starts getCoupons. getCoupons posts the
 * store id through a Volley queue that the activity creates on first use and stops in onDestroy.
 * The response handler maps each coupon with Gson into a new CouponAdapter, or shows the no-record
 * layout when the array is empty. showProgress and showNoRecordFound switch the overlay views
 * around the request, and showing progress also hides the no-record layout.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.adapters.CouponAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Coupon;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.System;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends AppCompatActivity {

    /**
     * Holds the activity itself; it is used wherever a Context is needed, including inside the
     * request callbacks.
     */
    private Context context = this;
    private String TAG = CouponsActivity.class.getSimpleName();
    private RecyclerView listOffers;
    private RelativeLayout layoutProgress;
    private LinearLayout layoutNoRecord;
    /**
     * Created lazily by getCoupons, reused for later calls, and stopped in onDestroy so its
     * dispatchers end with the screen.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        init();
    }

    /**
     * Must run after setContentView, since every findViewById here and in the helpers needs the
     * inflated layout; it ends by starting the network fetch.
     */
    private void init() {
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Offers & Coupons");
        }

        layoutProgress = findViewById(R.id.layoutProgress);
        layoutNoRecord = findViewById(R.id.layoutNoRecord);
        listOffers = findViewById(R.id.listOffers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Reverse layout draws adapter item 0 at the bottom, so coupons appear in the reverse of
        // the order the server's array lists them.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listOffers.setLayoutManager(layoutManager);

        getCoupons();
    }

    /**
     * When offline, only the no-internet dialog is shown. Otherwise the progress overlay appears
     * and a form-encoded POST is queued; Volley delivers both callbacks on the main thread.
     */
    private void getCoupons() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_COUPONS,
                    response -> {
                        // Hidden first so the overlay goes away on every success path, including a
                        // parse failure below.
                        showProgress(false);

                        Log.d(TAG, "getCoupons: response = " + response);

                        try {
                            JSONObject respObj = new JSONObject(response);
                            // The flag is read under the key "responce" as written. A false flag
                            // falls through silently: no list, no message and no no-record layout.
                            boolean status = respObj.getBoolean("responce");

                            if (status) {
                                JSONArray couponsArr = respObj.getJSONArray("coupons");
                                if (couponsArr.length() > 0) {
                                    ArrayList<Coupon> coupons = new ArrayList<>();
                                    for (int i=0; i < couponsArr.length(); i++) {
                                        JSONObject obj = couponsArr.getJSONObject(i);
                                        // Each element is turned back into a string and mapped to
                                        // a Coupon by Gson; fields missing from the JSON keep
                                        // their default values.
                                        Coupon coupon = new Gson().fromJson(obj.toString(), Coupon.class);
                                        coupons.add(coupon);
                                    }
                                    // A fresh adapter replaces any earlier one instead of updating
                                    // it.
                                    CouponAdapter couponAdapter = new CouponAdapter(coupons);
                                    listOffers.setAdapter(couponAdapter);
                                } else {
                                    showNoRecordFound(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error, for example a true flag with no "coupons" array, is
                            // logged and shown as a toast, and the list stays as it was.
                            Log.e(TAG, "getCoupons: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // On a network or server error the message is logged and toasted and the
                        // overlay hidden; the no-record layout is not shown here.
                        Log.e(TAG, "getCoupons: " + error.getMessage());
                        Alerts.toast(context, error.getMessage());
                        showProgress(false);
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    // Both fields carry the selected store id. Volley calls getParams when it
                    // builds the body, so the stored value is read at send time.
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("created_by", Storage.userSelectedStoreId(context));

                    Log.d(TAG, "getParams: getCoupons -> formData = " + formData);

                    return formData;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Showing progress also hides the no-record layout, closes the keyboard and clears focus from
     * the parent layout; hiding only removes the overlay.
     */
    private void showProgress(boolean state) {
        if (state) {
            showNoRecordFound(false);
            System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else
            layoutProgress.setVisibility(View.GONE);
    }

    private void showNoRecordFound(boolean state) {
        if (state) {
            layoutNoRecord.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecord.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it leaves the screen the same way as
        // the back key.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving this screen depends entirely on
        // Transitions.finishActivity.
        Transitions.finishActivity(context);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
