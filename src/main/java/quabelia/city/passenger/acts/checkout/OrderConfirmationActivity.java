/*
 * Shows the checkout summary before payment. It reads date, time, location id, store id, address,
 * ZIP code and a store as JSON from the intent, takes the item count and cart total for the
 * service type from MyDB, and adds the store's delivery charge only when the store requires one.
 * When a ZIP code is present it posts it to the stores endpoint for any service type, but only
 * type "2" shows the provider section, where the user can pick one provider. continueNext packs
 * these values, the typed notes and the chosen provider id into extras for PaymentActivity and
 * also saves the total in shared preferences.
 */
package quabelia.city.passenger.acts.checkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.adapters.ProviderAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmationActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = OrderConfirmationActivity.class.getSimpleName();
    /**
     * Amounts are kept as decimal strings: they are parsed with Double.parseDouble for the sums
     * and passed on unchanged as intent extras.
     */
    private String locationId = "", time = "", date = "", storeId = "", totalAmount, delCharges,
    professionalId = "", mServiceType = "";
    private Store selectedStore;
    private TextInputLayout tilNotes;
    private ImageView btnExpand;
    private TextInputEditText fieldNotes;
    private RecyclerView listProviders;
    /**
     * Stays null until a non-empty provider list arrives; continueNext then leaves professionalId
     * as "".
     */
    private ProviderAdapter providerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        init();
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        MyDB myDB = new MyDB(context);

        mServiceType = getIntent().getStringExtra("service_type");
        date = getIntent().getStringExtra("getdate");
        time = getIntent().getStringExtra("time");
        locationId = getIntent().getStringExtra("location_id");
        storeId = getIntent().getStringExtra("store_id");
        String address = getIntent().getStringExtra("address");
        String zipCode = getIntent().getStringExtra("zip_code");
        selectedStore =  new Gson().fromJson(getIntent().getStringExtra("data"), Store.class);
        // Gson gives null for a missing store extra, and the screen closes at once, before any
        // view is touched.
        if(selectedStore == null) {
            Log.e(TAG, "init: selectedStore is null");
            Alerts.toast(context, "No store was selected");
            finish();
            return;
        }

        // A store without a required charge gets "0", so the sums below can always parse the
        // charge.
        if(selectedStore.isDelChargeRequire()) {
            delCharges = selectedStore.getDeliverycharge();
            Log.d(TAG, "init: delCharges = " + delCharges);
        } else {
            delCharges = "0";
        }

        // The cart total must be a numeric string, because it is parsed as a double for the
        // amounts shown below.
        String cartValue = myDB.getTotalAmount(mServiceType);
        Log.d(TAG, "init: cartValue = " + cartValue);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

       if(mServiceType.equals("2")){
           toolbar.setTitle("Booking Confirmation");
       } else {
           toolbar.setTitle("Order Confirmation");
       }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listProviders = findViewById(R.id.listProviders);
        listProviders.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        TextView textItems = findViewById(R.id.textItems);
        TextView textAmount = findViewById(R.id.textAmount);
        TextView textDelCharges = findViewById(R.id.textDelCharges);
        TextView textTotalAmount = findViewById(R.id.textTotalAmount);

        textItems.setText(String.valueOf(myDB.getCartCount(mServiceType)));
        // Parsing and printing again normalises the text, e.g. "120" is shown as "120.0".
        textAmount.setText(getString(R.string.str_amount, String.valueOf(Double.parseDouble(cartValue))));
        textDelCharges.setText(getString(R.string.str_amount, String.valueOf(Double.parseDouble(delCharges))));

        // Worked example: a cart of "120" and a charge of "30" give a total of "150.0".
        totalAmount = String.valueOf(Double.parseDouble(cartValue) + Double.parseDouble(delCharges));
        Log.d(TAG, "init: totalAmount = " + totalAmount);
        textTotalAmount.setText(getString(R.string.str_amount, String.valueOf(Double.parseDouble(totalAmount))));

        TextView textAddress = findViewById(R.id.textAddress);
        textAddress.setText(address);

        TextView textDelTime = findViewById(R.id.textDelTime);
        // TimeUtils returns an array whose first element is the date text; requireNonNull throws
        // at once if it returns null.
        String formattedDate = Objects.requireNonNull(TimeUtils.getFormattedDate(date))[0];
        textDelTime.setText(formattedDate + " (" + time + ")");

        // The total is rebuilt from the same cart value and charge, so it ends up equal to the one
        // computed above.
        totalAmount = cartValue;

        if (selectedStore.isDelChargeRequire()) {
            delCharges = selectedStore.getDeliverycharge();
            totalAmount = String.valueOf(Double.parseDouble(cartValue) + Double.parseDouble(delCharges));
        } else {
            delCharges = "0";
            totalAmount = String.valueOf(Double.parseDouble(cartValue) + Double.parseDouble(delCharges));
        }

        Log.d(TAG, "init: delCharges = " + delCharges);
        Log.d(TAG, "continueNext: totalAmount = " + totalAmount);

        // These replace the amounts set earlier: the charge now shows exactly as the store gave
        // it, e.g. "30" rather than "30.0", while the total still reads "150.0".
        textDelCharges.setText(getString(R.string.str_amount, delCharges));
        textTotalAmount.setText(getString(R.string.str_amount, totalAmount));

        // Expand / contract notes field
        btnExpand = (ImageView) findViewById(R.id.btnExpand);
        tilNotes = (TextInputLayout) findViewById(R.id.tilNotes);
        fieldNotes = (TextInputEditText) findViewById(R.id.fieldNotes);

        // The notes field ends up hidden. Each tap shows or hides it depending on whether it is
        // currently shown, and swaps the contract and expand icons to match.
        showNotesField(true);
        btnExpand.setOnClickListener(v -> showNotesField(!tilNotes.isShown()));
        showNotesField(false);

        TextView textDeliveryAddress = (TextView) findViewById(R.id.textDeliveryAddress);

        TextView textDeliveryDateNTime = (TextView) findViewById(R.id.textDeliveryDateNTime);

        TextView textDeliveryCharges = (TextView) findViewById(R.id.textDeliveryCharges);

        if(mServiceType.equals("2")){
            textDeliveryAddress.setText(getString(R.string.str_service_address));
            textDeliveryDateNTime.setText(getString(R.string.str_service_date_n_time));

        } else {
            textDeliveryAddress.setText(getString(R.string.str_delivery_address));
            textDeliveryDateNTime.setText(getString(R.string.str_delivery_date_n_time));
        }

        // Get service providers
        if(zipCode != null && !zipCode.isEmpty()) {
            // The request is sent for any service type; only initUi decides whether the provider
            // section is visible.
            getProviders(zipCode);
        } else {
            Log.e(TAG, "init: zipCode is not found");
            Alerts.toast(context, "ZIP Code is not found");
        }

        // Runs last, after every other view in the screen has been set up.
        initUi();
    }


    private void initUi() {
        // show nearby service providers section only for service type "2"
        if(!mServiceType.equals("2")) {
            findViewById(R.id.layoutServiceProviders).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutServiceProviders).setVisibility(View.VISIBLE);
        }
    }

    private void showNotesField(boolean show) {
        if(show) {
            tilNotes.setVisibility(View.VISIBLE);
            btnExpand.setImageResource(R.drawable.ic_contract_24dp);
        } else {
            tilNotes.setVisibility(View.GONE);
            btnExpand.setImageResource(R.drawable.ic_expand_24dp);
        }
    }

    @SuppressLint("SetTextI18n")
    public void continueNext(View view) {

        if(providerAdapter != null) {
            // Read only when a provider list has loaded; otherwise the empty id from the field's
            // initial value is sent on.
            professionalId = providerAdapter.getSelectedProviderId();
            Log.d(TAG, "continueNext: professionalId = " + professionalId);
        }

        Bundle extras = new Bundle();
        extras.putString("total", String.valueOf(totalAmount));
        extras.putString("getdate", date);
        extras.putString("gettime", time);
        extras.putString("getlocationid", locationId);
        extras.putString("delType", "Home Delivery");
        extras.putString("getstoreid", storeId);
        extras.putString("delivery_charges", delCharges);
        // requireNonNull throws if the field returns no text object; an empty field gives "".
        extras.putString("notes", Objects.requireNonNull(fieldNotes.getText()).toString());
        extras.putString("professionalId", professionalId);
        // The store is turned back into JSON so that PaymentActivity receives it in the same form
        // this screen read it.
        extras.putString("data", new Gson().toJson(selectedStore));

        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtras(extras);
        intent.putExtra("service_type", mServiceType);
        startActivity(intent);
        Transitions.startActivity(context);

        // The total is stored after PaymentActivity has been launched, under the key TOTAL_AMOUNT.
        SharedPref.putString(context, "TOTAL_AMOUNT", String.valueOf(totalAmount));
    }

    private void getProviders(String zipCode) {
        // This hides Continue until the request ends, and both the success and error callbacks
        // turn the progress off.
        showProgressProviders(true);

        if (NetworkUtils.isConnected(context)) {
            Map<String, String> formData = new HashMap<>();
            // Latitude and longitude are sent empty, so the search rests on the ZIP code, the
            // service type, the radius and the parent category from MyDB.
            formData.put("pincode", zipCode);
            formData.put("lat", "");
            formData.put("lng", "");
            formData.put("service_type", mServiceType);
            formData.put("rad", "5");
            formData.put("category_id", new MyDB(context).getParentCategoryId());
            Log.d(TAG, "getProviders: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_STORES_URL, formData,
                    (Response.Listener<JSONObject>) response -> {
                        showProgressProviders(false);

                        String json = response.toString();
                        Log.d(TAG, "getProviders: json = " + json);

                        try {
                            // A response that fails the validity check changes nothing more: the
                            // list stays empty and Continue is shown again.
                            if (NetworkUtils.isValidResponse(json)) {
                                JSONObject jsonObj = new JSONObject(json);
                                JSONArray dataArr = jsonObj.getJSONArray("data");
                                if(dataArr.length() > 0) {
                                    Type type = new TypeToken<List<Store>>() {}.getType();
                                    // The "data" array is read a second time as a string so that
                                    // Gson can map it to Store objects.
                                    ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);

                                    providerAdapter = new ProviderAdapter(stores);
                                    listProviders.setAdapter(providerAdapter);
                                    // The previous position is read before the loop clears every
                                    // flag. Tapping the selected row again deselects it, and
                                    // tapping another row selects only that one: with row 2
                                    // selected, tapping 2 leaves none selected, and tapping 4
                                    // selects only 4.
                                    providerAdapter.setOnItemClickListener(position -> {
                                        // pos which is already selected
                                        int selectedItemPos = providerAdapter.getSelectItemPosition();

                                        // set all select flag to false at first
                                        for(int i=0; i< stores.size(); i++) {
                                            stores.get(i).setSelected(false);
                                        }

                                        // Set the new selected position as selected
                                        stores.get(position).setSelected(selectedItemPos != position);
                                        // A full refresh is used because both the old and the new
                                        // row may change.
                                        providerAdapter.notifyDataSetChanged();

                                    });

                                }
                                else {
                                    Log.e(TAG, "getStores: No store found");
                                    // Continue is hidden again here, so with no providers the user
                                    // cannot move on from this screen.
                                    showNoProviders();
                                }
                            }
                        } catch (JSONException e) {
                            // For example, a response without a "data" array lands here, and its
                            // message is shown as a toast.
                            Log.e(TAG, "getStores: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }

                    }, error -> {
                showProgressProviders(false);
                // The progress indicator is turned off, so Continue becomes visible again after a
                // network error.
                Alerts.handleVolleyError(error, "getProviders", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getProviders");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showNoProviders() {
        showProgressProviders(false);
        findViewById(R.id.layoutNoProviders).setVisibility(View.VISIBLE);
        findViewById(R.id.btnContinue).setVisibility(View.GONE);
        // The heading is hidden so that only the no-providers layout shows in the section.
        findViewById(R.id.textNearbyProviders).setVisibility(View.GONE); // heading
    }

    private void showProgressProviders(boolean show) {
        if(show) {
            // Continue stays hidden while providers load. The answer, or an error, shows it
            // again.
            findViewById(R.id.btnContinue).setVisibility(View.GONE);
            findViewById(R.id.progressBarProviders).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBarProviders).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); //called when the up button pressed
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unlike the completed screen, back only closes this screen and returns to the one that
        // opened it.
        Transitions.finishActivity(context);
    }
}
