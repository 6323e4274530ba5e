/*
 * Shows the shopping cart for one service type, read from the local database, and lets the user
 * either empty it or go on to delivery details once the cart total passes server-side order
 * limits. onCreate reads the service type and store JSON from the launching intent, fills the list
 * with that service's cart rows, and shows the subtotal and item count. Checkout first checks
 * connectivity and user validity, then fetches a limits array, and starts DeliveryDetailsActivity
 * only when the total breaks neither limit. While the screen is resumed, a broadcast with action
 * "Grocery_cart" and type "update" refreshes the totals.
 */
package quabelia.city.passenger.acts.checkout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.adapters.CartAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.toolbox.JsonArrayRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = CartActivity.class.getSimpleName();
    private TextView textSubTotal, textTotalDeliveryItems;

    private RecyclerView listProducts;

    private MyDB myDB;
    /**
     * Service type from the intent; every cart query, clear and total is keyed by it, so one
     * service's cart never shows another's rows.
     */
    private String mServiceId = "";

    private Store selectedStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // Must run before init, because init uses the service type for the title and the cart
        // query.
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

        String storeJson = getIntent().getStringExtra("data");
        Log.d(TAG, "init: storeJson = "+storeJson);

        // The store is only kept so that it can be serialized again and passed on to the delivery
        // screen at checkout.
        selectedStore = new Gson().fromJson(storeJson, Store.class);

        myDB = new MyDB(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Service type "1" gets the shopping title and "2" the services title; any other value
            // keeps the default toolbar title.
            if (mServiceId.equals("1")) {
                getSupportActionBar().setTitle(getString(R.string.shopping));

            } else if (mServiceId.equals("2")) {
                getSupportActionBar().setTitle(getString(R.string.services));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        textSubTotal = findViewById(R.id.textSubTotal);
        textTotalDeliveryItems = findViewById(R.id.textTotalDeliveryItems);

        listProducts = findViewById(R.id.listProducts);

        listProducts.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<HashMap<String, String>> cartItems = myDB.getAllCartItems(Objects.requireNonNull(mServiceId));
        CartAdapter cartAdapter = new CartAdapter(CartActivity.this, cartItems);
        listProducts.setAdapter(cartAdapter);
        // This listener only redraws the list; the subtotal and count are not recomputed here.
        cartAdapter.setOnItemRemovedListener(position -> cartAdapter.notifyDataSetChanged());

        updateData();
    }

    /**
     * When the user is not valid, the tap does nothing here and no limits are fetched.
     */
    public void proceedToCheckout(View view) {
        if (ConnectivityReceiver.isConnected()) {
            if (Storage.isValidUser(context)) {
                getLimitSetting();
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    public void clearAll(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(getResources().getString(R.string.sure_del));

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                (dialogInterface, i) -> dialogInterface.dismiss());

        // Confirming deletes only this service's rows, rebinds a fresh adapter and totals from the
        // now-cleared table, then leaves the screen.
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {

            myDB.clearCart(mServiceId);
            ArrayList<HashMap<String, String>> map = myDB.getAllCartItems(mServiceId);
            CartAdapter adapter = new CartAdapter(CartActivity.this, map);
            listProducts.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            updateData();
            dialogInterface.dismiss();
            Transitions.finishActivity(CartActivity.this.context);

        });

        alertDialog.show();
    }

    /**
     * Both figures are read from the database on each call, so they always match what is stored at
     * that moment.
     */
    private void updateData() {
        textSubTotal.setText(getString(R.string.str_amount, myDB.getTotalAmount(mServiceId)));
        textTotalDeliveryItems.setText(String.valueOf(myDB.getCartCount(mServiceId)));
    }

    private void getLimitSetting() {
        // Connectivity is checked again here even though proceedToCheckout already checked it
        // through ConnectivityReceiver.
        if (NetworkUtils.isConnected(context)){
            JsonArrayRequest req = new JsonArrayRequest(BaseURL.GET_LIMITE_SETTING_URL,
                    response -> {
                        Log.d(TAG, "getLimitSetting: " + response.toString());

                        // The stored total is parsed as a double and compared with integer limits.
                        // For example, a total of 45.5 against a minimum of 50 sets issmall and
                        // shows "title : 50".
                        double total_amount = Double.parseDouble(myDB.getTotalAmount(mServiceId));
                        boolean issmall = false, isbig = false;

                        try {
                            // setting "1" is the minimum order amount, "2" the maximum
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = (JSONObject)response.get(i);

                                // Entries with any other id are ignored. If neither id is present,
                                // both flags stay false and checkout goes ahead.
                                if (jsonObject.getString("id").equals("1")) {
                                    int value = Integer.parseInt(jsonObject.getString("value"));
                                    if (total_amount < value) {
                                        issmall = true;
                                        Alerts.toast(context, jsonObject.getString("title") + " : " + value);
                                    }
                                } else if (jsonObject.getString("id").equals("2")) {
                                    int value = Integer.parseInt(jsonObject.getString("value"));
                                    // For example, a maximum of 1000 with a total of 1200 sets
                                    // isbig, so navigation is blocked even if the minimum passed.
                                    if (total_amount > value) {
                                        isbig = true;
                                        Alerts.toast(context, jsonObject.getString("title") + " : " + value);
                                    }
                                }
                            }

                            // Breaking either limit blocks navigation, and user validity is
                            // checked again because the response arrives later.
                            if (!issmall && !isbig && Storage.isValidUser(context)) {
                                Intent intent = new Intent(context, DeliveryDetailsActivity.class);
                                intent.putExtra("data", new Gson().toJson(selectedStore));
                                intent.putExtra("service_type", mServiceId);
                                startActivity(intent);
                                Transitions.startActivity(context);
                            }

                        } catch(JSONException e) {
                            // A malformed entry stops the loop; the error is shown and no
                            // navigation happens.
                            Log.e(TAG, "getLimitSetting: " + e.getMessage());
                            Alerts.toast(context, "Error: " + e.getMessage());
                        }
                    },
                    error -> Alerts.handleVolleyError(error, "getLimitSetting", CartActivity.this.context, true));

            // The request goes onto the app-wide queue, so the response and error handlers run
            // later and asynchronously.
            AppController.getInstance().addToRequestQueue(req);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Refreshes the displayed totals when another part of the app broadcasts that the cart
     * changed.
     */
    private BroadcastReceiver mCart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (type != null && type.contentEquals("update")) {
                updateData();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver only listens while the
        // screen is in the foreground.
        unregisterReceiver(mCart);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("Grocery_cart");
        // From Android 13 on, a receiver registered at runtime must declare whether it is
        // exported; NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCart, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCart, filter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow takes the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so closing the screen relies entirely on
        // Transitions.finishActivity.
        Transitions.finishActivity(CartActivity.this.context);
    }
}
