/*
 * Decides which store the cart screen should open with for a given service type. If MyDB reports
 * that no store choice is needed, it forwards straight to CartActivity with the store kept in
 * Storage. Otherwise it lists the stores found in the local cart; when the user picks one, it
 * fetches that store's details from the server and opens CartActivity with the first store
 * returned. The service type read from the intent is passed along unchanged, and the activity
 * finishes itself whenever it hands over.
 */
package quabelia.city.passenger.acts.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.adapters.CartStoreAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreCartActivity extends AppCompatActivity {

    private Context context = this;
    private RecyclerView rvStores;
    private MyDB myDB;

    private String TAG = PreCartActivity.class.getSimpleName();

    /**
     * Service type forwarded to CartActivity; it stays "" only when there is no intent, and
     * otherwise takes the extra even if getStringExtra returns null.
     */
    private String mServiceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_cart);

        // processIntent must run first because init can open CartActivity at once, and that call
        // uses mServiceId.
        processIntent();
        init();
    }

    private void processIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            mServiceId = intent.getStringExtra("service_type");
        }
    }

    private void init() {
        myDB = new MyDB(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Cart");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setup store adapter
        rvStores = findViewById(R.id.rvStores);
        LinearLayoutManager rvStoresLayoutManager = new LinearLayoutManager(context);
        rvStores.setLayoutManager(rvStoresLayoutManager);
        rvStores.setItemAnimator(new DefaultItemAnimator());
        rvStores.setNestedScrollingEnabled(false);

        // The choice between listing stores and forwarding directly rests entirely on this MyDB
        // answer.
        boolean isStoreSelectionRequired = myDB.isStoreSelectionRequired(context);

        Log.d(TAG, "init: isStoreSelectionRequired = " + isStoreSelectionRequired);

        if (isStoreSelectionRequired)
            getStoresFromCart();
        else {
            // Forwards with the store held in Storage, without any network request.
            openCartActivity(Storage.userSelectedStore(context));
            Transitions.finishActivity(context);
        }
    }

    private void getStoresFromCart() {
        // The stores come from the local cart rows, not from the server; the adapter's selection
        // callback is what starts the detail fetch.
        ArrayList<Store> cartStores = myDB.getStoresFromCart();

        Log.d(TAG, "getStoresFromCart: cartStores = " + new Gson().toJson(cartStores));

        CartStoreAdapter cartStoreAdapter = new CartStoreAdapter(cartStores);
        rvStores.setAdapter(cartStoreAdapter);

        cartStoreAdapter.setOnStoreSelectedListener(this::getStoreDetails);
    }

    /**
     * Looks up one store by id on the server and opens the cart with the first store returned. The
     * progress overlay is shown while the request is out and hidden on every path that keeps the
     * user here; on success it stays up because the activity finishes.
     */
    private void getStoreDetails(Store store) {
        // if internet connected
        if (NetworkUtils.isConnected(context)) {

            showProgress(true);

            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", store.getStore_id());

            Log.d(TAG, "getStoreDetails: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(com.android.volley.Request.Method.POST, BaseURL.GET_STORES_URL,
                    formData,
                    response -> {
                        String json = response.toString();
                        Log.d(TAG, "getStoreDetails: json = " + json);

                        try {
                            // check for valid response
                            if (NetworkUtils.isValidResponse(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray dataArr = jsonObject.getJSONArray("data");
                                // Only the first store of a non-empty "data" array is used; an
                                // empty array is only logged, leaving the user on the list.
                                if (dataArr.length() > 0) {
                                    Type type = new TypeToken<List<Store>>() {
                                    }.getType();
                                    // The same "data" value is parsed again by Gson into Store
                                    // objects, with TypeToken keeping the generic List element
                                    // type.
                                    ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);
                                    openCartActivity(stores.get(0));
                                } else {
                                    showProgress(false);
                                    Log.e(TAG, "getStoreDetails: No store found");
                                }
                            } else {
                                showProgress(false);
                                Alerts.toast(context, "Unable to load store details");
                            }
                        } catch (JSONException e) {
                            showProgress(false);
                            Log.e(TAG, "getStoreDetails: " + e.getMessage());
                            // The JSON parser's message is shown to the user directly.
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getStoreDetails", context, true);
                    });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getStoreDetails");
        } else
            Alerts.dialogNoInternet(context);
    }

    /**
     * Switches the overlay between VISIBLE and GONE, and GONE also removes it from layout.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show)
            layoutProgress.setVisibility(View.VISIBLE);
        else
            layoutProgress.setVisibility(View.GONE);
    }

    /**
     * The store travels as Gson JSON under "data" together with the service type, and this screen
     * finishes so back navigation from the cart does not return to it.
     */
    private void openCartActivity(Store store) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra("service_type", mServiceId);
        intent.putExtra("data", new Gson().toJson(store));
        startActivity(intent);
        Transitions.finishActivity(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled like back, which closes through Transitions; the event
        // is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; closing goes through Transitions.finishActivity instead.
        Transitions.finishActivity(context);
    }
}
