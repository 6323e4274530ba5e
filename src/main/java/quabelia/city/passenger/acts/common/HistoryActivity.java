/*
 * Loads the vendors suggested to the signed-in user and lists them in a RecyclerView. init reads
 * the "type" extra and sets up the toolbar and list. Only when type is "store_suggestion" and the
 * device is connected does getSuggestedVendors post the user id to the server. Its response
 * callback maps each data element to a Vendor and installs a VendorAdapter, or shows the no-record
 * text for an empty array. The lazily built request queue is cancelled and stopped in onDestroy.
 */
package quabelia.city.passenger.acts.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.adapters.VendorAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Vendor;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = HistoryActivity.class.getSimpleName();
    /**
     * Screen mode from the "type" extra; only "store_suggestion" starts a load, and any other
     * value leaves the list empty.
     */
    private String type;
    private RecyclerView listHistory;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        init();
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("History");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listHistory = findViewById(R.id.listHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Reverse layout puts item 0 at the bottom, so the first vendor in the data array is drawn
        // last on screen.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listHistory.setLayoutManager(layoutManager);

        if (ConnectivityReceiver.isConnected()) {
            if (type.equals("store_suggestion")) {
                getSuggestedVendors();
            }
        } else {
            Alerts.toast(context, "Network issue");
        }
    }

    private void getSuggestedVendors() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // Volley delivers both listeners on the main thread, so they can change views
            // directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_SUGGESTED_VENDORS, response -> {
                showProgress(false);
                Log.d(TAG, "getSuggestedVendors: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    // Only a true responce flag is handled; when it is false, neither the list nor
                    // the no-record text changes.
                    if (respObj.getBoolean("responce")) {
                        JSONArray dataArr = respObj.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            ArrayList<Vendor> vendors = new ArrayList<>();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject obj = dataArr.getJSONObject(i);
                                // Each element is written back to a string and mapped by Gson onto
                                // Vendor's fields, one Vendor per entry in server order.
                                Vendor vendor = new Gson().fromJson(obj.toString(), Vendor.class);
                                vendors.add(vendor);
                            }

                            VendorAdapter vendorAdapter = new VendorAdapter(vendors);
                            listHistory.setAdapter(vendorAdapter);
                        } else {
                            showNoRecord(true);
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "getSuggestedVendors: ", e.getCause());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "getSuggestedVendors", context, true);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("user_id", Storage.userId(context));
                    Log.d(TAG, "getSuggestedVendors -> formData = " + formData);
                    return formData;
                }
            };
            // The queue is created on first use and reused by later calls.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        } else Alerts.dialogNoInternet(context);
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            // showNoRecord(false) only hides the text and does not call back here, and
            // showNoRecord(true) calls showProgress(false), which does not call back either, so
            // the two never recurse.
            showNoRecord(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoRecord(boolean show) {
        TextView textNoRecord = findViewById(R.id.textNoRecord);
        if (show) {
            showProgress(false);
            textNoRecord.setVisibility(View.VISIBLE);
        } else {
            textNoRecord.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Cancelling every pending request keeps Volley from delivering a response to this
            // destroyed screen; stop then halts the queue's dispatcher threads.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar's up arrow both close the screen through Transitions instead of the
        // default back handling.
        Transitions.finishActivity(context);
    }
}
