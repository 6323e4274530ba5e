/*
 * Collects the date, time slot and address for a cart order, then passes them with the store's
 * JSON to OrderConfirmationActivity. init reads the store and service type from the launching
 * intent, starts the store-detail, day-slot, time-slot and address requests, and fills the cart
 * subtotal and item count from MyDB. Store details may move the earliest date to today and request
 * time slots again. Picking a date in either the dialog or the day spinner also requests slots
 * again, and each such request resets deliveryTime. placeOrder checks the shared date, time,
 * address list and adapter selection before moving on.
 */
package quabelia.city.passenger.acts.checkout;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.address.AddAddressActivity;
import quabelia.city.passenger.adapters.AddressAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Address;
import quabelia.city.passenger.models.DelTime;
import quabelia.city.passenger.models.SlotDay;
import quabelia.city.passenger.models.SlotDaysResponse;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.retrofit.GetDataService;
import quabelia.city.passenger.retrofit.cient.RetrofitClientInstance;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryDetailsActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = DeliveryDetailsActivity.class.getSimpleName();
    private MyDB myDB;
    private RecyclerView listAddresses;
    private AddressAdapter adapter;
    private List<Address> addresses = new ArrayList<>();
    private RelativeLayout layoutDelTimes;

    /**
     * Date in server format, yyyy-MM-dd. It is empty when the day spinner's placeholder is picked,
     * and placeOrder reports that as no date chosen.
     */
    private String deliveryDate = "";
    /**
     * Holds the literal "Select" whenever no real slot is chosen. getDeliveryTimes sets it that
     * way, and placeOrder refuses to continue while it holds that value.
     */
    private String deliveryTime = "";
    private TextInputEditText fieldDeliveryDate;

    /**
     * Earliest date the picker allows. It is passed to DatePicker.setMinDate, so it is in epoch
     * milliseconds. It is tomorrow by default and becomes today once store details allow same-day
     * delivery.
     */
    private long minDateForDialog;
    /**
     * Day slots from the server, always headed by a "Select" placeholder whose value is empty.
     */
    private List<SlotDay> mDelDaysList;
    /**
     * Starts as the store from the intent's "data" extra and is replaced by the first store
     * returned to getStoreDetails. placeOrder serialises whichever copy is current.
     */
    private Store selectedStore;
    /**
     * The value "2" switches the screen to service or booking wording, and any other value uses
     * delivery wording. It is also the key for MyDB cart totals and is forwarded to the next
     * screen.
     */
    private String mServiceType = "";
    /**
     * Set by onActivityResult after AddAddressActivity succeeds. Nothing resets it, so from then
     * on every onResume reloads the address list.
     */
    private boolean newDeliveryAddressAdded = false;
    // The chosen address's delivery charge, which AddressAdapter broadcasts on "Grocery_delivery_charge".
    private String addressDelCharge;
    /**
     * Registered only between onResume and onPause, so a charge broadcast while the screen is
     * paused is not recorded. A broadcast without a "charge" extra stores null, and placeOrder
     * then keeps the store's own charge.
     */
    private final BroadcastReceiver mDelCharge = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addressDelCharge = intent.getStringExtra("charge");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_details);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so an address saved on AddAddressActivity is
        // fetched here on return.
        if (newDeliveryAddressAdded) {
            getAddresses(Storage.userId(context));
        }
        // The receiver is registered on every resume and unregistered on every pause, which keeps
        // the two calls paired.
        IntentFilter filter = new IntentFilter("Grocery_delivery_charge");
        // From Android 13 a runtime-registered receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDelCharge, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDelCharge, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mDelCharge);
    }

    /**
     * Order matters here. selectedStore must be parsed before getStoreDetails and getDeliveryDate
     * read its store id. fieldDeliveryDate must be found before the default date is written into
     * it.
     */
    private void init() {
        myDB = new MyDB(context);

        String storeJson = getIntent().getStringExtra("data");
        // Read with no default, so the launching intent is expected to carry service_type, which
        // is compared with "2" below.
        mServiceType = getIntent().getStringExtra("service_type");
        Log.d(TAG, "init: storeJson = " + storeJson);
        selectedStore = new Gson().fromJson(storeJson, Store.class);
        getStoreDetails();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (mServiceType.equals("2")) {
            toolbar.setTitle("Booking Details");
        } else {
            toolbar.setTitle("Delivery Details");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutDelTimes = findViewById(R.id.layoutDelTimes);
        layoutDelTimes.setVisibility(View.GONE);

        fieldDeliveryDate = findViewById(R.id.fieldDeliveryDate);
        fieldDeliveryDate.setOnClickListener(v -> {
            setDeliveryDate();
        });

        // Until store details arrive, the date defaults to one day ahead. It is kept in yyyy-MM-dd
        // for the server and shown in dd/MM/yyyy.
        deliveryDate = TimeUtils.currentDateTime("yyyy-MM-dd", 1);
        minDateForDialog = TimeUtils.currentDate(1);
        String strDeliveryDate = TimeUtils.currentDateTime("dd/MM/yyyy", 1);
        Log.d(TAG, "init: deliveryDate = " + deliveryDate);
        // Starts the Retrofit day-slot request for the intent's store; its response fills the day
        // spinner.
        getDeliveryDate();
        fieldDeliveryDate.setText(strDeliveryDate);
        // This first time-slot fetch uses the default date. A second fetch is made after store
        // details load, and only a response for the current deliveryDate replaces the spinner adapter.
        getDeliveryTimes();

        TextView textSubTotal = findViewById(R.id.textSubTotal);
        TextView textTotalDeliveryItems = findViewById(R.id.textTotalDeliveryItems);
        listAddresses = findViewById(R.id.listAddresses);
        listAddresses.setLayoutManager(new LinearLayoutManager(context));

        // getTotalAmount returns a string. Parsing it and printing the double normalises it, so
        // "150" is shown as "150.0".
        String totalCartValue = myDB.getTotalAmount(mServiceType);
        Log.d(TAG, "init: totalCartValue = " + totalCartValue);
        textSubTotal.setText(getString(R.string.str_amount, String.valueOf(Double.parseDouble(totalCartValue))));
        textTotalDeliveryItems.setText(String.valueOf(myDB.getCartCount(mServiceType)));

        getAddresses(Storage.userId(context));

        showProgressDaySlot(false);
        showProgressTimeSlot(false);

        RelativeLayout layoutDeliveryDates = findViewById(R.id.layoutDeliveryDates);
        TextView textDeliveryAddress = findViewById(R.id.textDeliveryAddress);
        TextInputLayout tilServiceDeliveryDate = findViewById(R.id.tilServiceDeliveryDate);
        TextInputLayout tilShoppingDeliveryDate = findViewById(R.id.tilShoppingDeliveryDate);
        TextInputLayout tilDeliveryTime = findViewById(R.id.tilDeliveryTime);

        // Service type "2" hides the day-spinner block and shows the service date field. Other
        // types show the day spinner layout and hide that field.
        if (mServiceType.equals("2")) {
            textDeliveryAddress.setText(getString(R.string.str_service_address));
            tilServiceDeliveryDate.setHint(getString(R.string.str_service_date));
            tilDeliveryTime.setHint(getString(R.string.spinner_service_time));
            layoutDeliveryDates.setVisibility(View.GONE);
            tilServiceDeliveryDate.setVisibility(View.VISIBLE);
        } else {
            textDeliveryAddress.setText(getString(R.string.str_delivery_address));
            tilShoppingDeliveryDate.setHint(getString(R.string.str_delivery_date));
            tilDeliveryTime.setHint(getString(R.string.spinner_delivery_time));
            tilServiceDeliveryDate.setVisibility(View.GONE);
            layoutDeliveryDates.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is requested when no zip code is stored, even though only store_id is posted.
     */
    private void getStoreDetails() {
        if (NetworkUtils.isConnected(context)) {
            String zipCode = Storage.zipCode(context);
            if (!zipCode.isEmpty()) {
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", selectedStore.getStore_id());
                Log.d(TAG, "getStoreDetails: formData = " + formData);
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                        BaseURL.GET_STORES_URL, formData,
                        response -> {
                            String json = response.toString();
                            Log.d(TAG, "getStoreDetails: json = " + json);
                            try {
                                // When isValidResponse rejects the body, nothing happens: no
                                // toast, no date change and no second time-slot fetch.
                                if (NetworkUtils.isValidResponse(json)) {
                                    JSONObject obj = new JSONObject(json);
                                    JSONArray dataArr = obj.getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        Type type = new TypeToken<List<Store>>() {
                                        }.getType();
                                        ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);
                                        Log.d(TAG, "getStoreDetails: stores.size() = " + stores.size());

                                        // Only the first store in data is used, and it replaces
                                        // the copy parsed from the intent.
                                        selectedStore = stores.get(0);

                                        double minCartValue = Double.parseDouble(selectedStore.getMinorderamount());
                                        Log.d(TAG, "init: minCartValue = " + minCartValue);

                                        double currentCartValue = Double.parseDouble(myDB.getTotalAmount(mServiceType));
                                        Log.d(TAG, "init: currentCartValue = " + currentCartValue);

                                        // The delivery charge applies when the cart is below the
                                        // store minimum. A cart of 80 with a minimum of 100 sets
                                        // the flag; a cart of 100 does not, because equality
                                        // counts as meeting the minimum.
                                        if (currentCartValue < minCartValue) {
                                            selectedStore.setDelChargeRequire(true);
                                            Log.d(TAG, "init: Delivery charge require");
                                        } else {
                                            selectedStore.setDelChargeRequire(false);
                                            Log.d(TAG, "init: Delivery charge is not require");
                                        }

                                        // A same-day flag of "1" makes today both the default and
                                        // the earliest pickable date; any other value keeps
                                        // tomorrow. The field text is rewritten either way, which
                                        // replaces any date the user already picked.
                                        if (selectedStore.getAcceptSameDayDeliveryRequest().equals("1")) {
                                            deliveryDate = TimeUtils.currentDateTime("yyyy-MM-dd");
                                            minDateForDialog = TimeUtils.currentDate();
                                            String strDeliveryDate = TimeUtils.currentDateTime("dd/MM/yyyy");
                                            fieldDeliveryDate.setText(strDeliveryDate);

                                        } else {
                                            deliveryDate = TimeUtils.currentDateTime("yyyy-MM-dd", 1);
                                            minDateForDialog = TimeUtils.currentDate(1);
                                            String strDeliveryDate = TimeUtils.currentDateTime("dd/MM/yyyy", 1);
                                            fieldDeliveryDate.setText(strDeliveryDate);
                                        }
                                        // Requests slots for the possibly changed date. A reply to
                                        // the earlier request from init is then ignored if its
                                        // date differs.
                                        getDeliveryTimes();

                                    } else {
                                        Log.e(TAG, "getStoreDetails: No store found");
                                        Alerts.toast(context, "No store found");
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "getStoreDetails: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                            }
                        }, error -> {
                    Alerts.handleVolleyError(error, "getStoreDetails", context, true);
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, "getStoreDetails");
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The dialog opens on today's date and refuses days before minDateForDialog.
     */
    public void setDeliveryDate() {
        //use of calendar to set date in datePicker
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // DatePicker months are zero-based, hence the +1, and both parts are padded to
                    // two digits. Day 5 with monthOfYear 2 gives "05" and "03", so deliveryDate
                    // ends in "-03-05". The field shows them in str_formatted_date as day, month,
                    // year.
                    String iDay = String.valueOf(dayOfMonth);
                    String iMonth = String.valueOf(monthOfYear + 1);
                    String iYear = String.valueOf(year);

                    if (iDay.length() < 2) {
                        iDay = "0" + iDay;
                    }
                    if (iMonth.length() < 2) {
                        iMonth = "0" + iMonth;
                    }

                    fieldDeliveryDate.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
                    deliveryDate = iYear + "-" + iMonth + "-" + iDay;
                    Log.d(TAG, "setDeliveryDate: deliveryDate = " + deliveryDate);
                    // A new date makes the chosen time invalid, so slots are fetched again.
                    getDeliveryTimes();
                }, mYear, mMonth, mDay);

        //earliest selectable date
        datePickerDialog.getDatePicker().setMinDate(minDateForDialog);
        datePickerDialog.show();
    }

    /**
     * Unlike the other requests, this one uses Retrofit and does not check the connection first. A
     * network failure reaches onFailure and is shown as a toast.
     */
    private void getDeliveryDate() {
        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        Call<SlotDaysResponse> call = service.getDaySlot(selectedStore.getStore_id());
        call.enqueue(new Callback<SlotDaysResponse>() {
            @Override
            public void onResponse(Call<SlotDaysResponse> call, Response<SlotDaysResponse> response) {
                showProgressDaySlot(false);
                if (response.isSuccessful()) {
                    SlotDaysResponse apiResponse = response.body();
                    // A null body, a false getResponce or a missing slot list all show the same
                    // not-available toast and leave the day spinner unchanged.
                    if (apiResponse != null && apiResponse.getResponce() && apiResponse.getSlotDays() != null) {
                        mDelDaysList = new ArrayList<>();
                        // Placeholder at index 0 with an empty value, so the spinner opens on no
                        // real day.
                        mDelDaysList.add(new SlotDay("Select", ""));
                        for (SlotDay sd : apiResponse.getSlotDays()) {
                            mDelDaysList.add(sd);
                        }

                        loadDelDaysSlot();
                    } else {
                        Alerts.toast(context, getString(R.string.text_response_not_available));
                    }
                } else {
                    Alerts.toast(context, getString(R.string.text_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<SlotDaysResponse> call, Throwable t) {
                showProgressDaySlot(false);
                Alerts.toast(context, t.getMessage());
            }
        });
    }

    /**
     * To get delivery time slots available according to delivery date selected
     */
    private void getDeliveryTimes() {
        if (NetworkUtils.isConnected(context)) {
            showProgressTimeSlot(true);
            // A time chosen for another day is no slot of this one: it must be picked again.
            deliveryTime = "Select";

            Map<String, String> params = new HashMap<>();
            // The date is captured so a reply can be matched to the request that produced it.
            // Quick date changes can leave several requests in flight, and their replies may
            // arrive in any order.
            final String requestedDate = deliveryDate;
            params.put("date", deliveryDate);
            // The store id comes from Storage, not from selectedStore.
            params.put("store_id", Storage.userSelectedStoreId(context));

            Log.d(TAG, "getDeliveryTimes: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_TIME_SLOT_URL, params,
                    response -> {
                        // A reply for an older date returns before touching the spinner or the
                        // progress bar, which belong to the newer request. Example: request A asks
                        // for day 1 and request B for day 2. If A answers last, deliveryDate is
                        // day 2, so A is ignored.
                        if (!requestedDate.equals(deliveryDate)) return;
                        showProgressTimeSlot(false);

                        Log.d(TAG, "getDeliveryTimes: response = " + response);
                        try {
                            // When responce is false, the time layout and spinner keep their
                            // previous state.
                            if (response.getBoolean("responce")) {
                                layoutDelTimes.setVisibility(View.VISIBLE);

                                ArrayList<DelTime> delTimes = new ArrayList<>();

                                JSONArray timesArr = response.getJSONArray("times");
                                if (timesArr.length() > 0) {
                                    // Starting at -1 puts the "Select" placeholder, with an empty
                                    // id, first. Each server time follows with its array index as
                                    // id. Times ["9-11","11-13"] give Select, 9-11 (id 0), 11-13
                                    // (id 1).
                                    for (int i = -1; i < timesArr.length(); i++) {
                                        DelTime delTime = new DelTime();
                                        if (i == -1) {
                                            delTime.setId("");
                                            delTime.setTime("Select");
                                        } else {
                                            delTime.setId(String.valueOf(i));
                                            delTime.setTime(response.getJSONArray("times").get(i).toString());
                                        }
                                        Log.d(TAG, "getAddressTypes: delTimes.size() = " + delTimes.size());
                                        delTimes.add(delTime);
                                    }
                                } else {
                                    // An empty times array shows the no-slot text. The spinner
                                    // still gets an empty adapter below, which clears the previous
                                    // day's slots.
                                    showNoTimeSlot(true);
                                }

                                ArrayAdapter<DelTime> delTimeAdapter = new ArrayAdapter<>(context,
                                        android.R.layout.simple_spinner_item, delTimes);
                                delTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                Spinner spinnerDelTime = findViewById(R.id.spinnerDeliveryTimes);
                                spinnerDelTime.setAdapter(delTimeAdapter);
                                // Choosing the placeholder writes "Select" back into deliveryTime,
                                // which placeOrder rejects.
                                spinnerDelTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        DelTime delTime = (DelTime) parent.getSelectedItem();
                                        deliveryTime = delTime.getTime();
                                        Log.d(TAG, "onItemSelected: deliveryTime = " + deliveryTime);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getDeliveryTimes: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                // The error path hides the bar without the date check.
                showProgressTimeSlot(false);
                Alerts.handleVolleyError(error, "getDeliveryTimes", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getDeliveryTimes");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Each selection, including the placeholder, overwrites deliveryDate and requests slots again.
     * The placeholder leaves deliveryDate empty, which placeOrder reports as a missing date.
     */
    private void loadDelDaysSlot() {
        ArrayAdapter<SlotDay> delDateAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, mDelDaysList);
        delDateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerDelDate = findViewById(R.id.spinnerDeliveryDates);
        spinnerDelDate.setAdapter(delDateAdapter);
        spinnerDelDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SlotDay day = (SlotDay) parent.getSelectedItem();
                deliveryDate = day.getValue();
                Log.d(TAG, "onItemSelected: deliveryDate = " + deliveryDate);
                getDeliveryTimes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showProgressDaySlot(boolean show) {
        ProgressBar progressBarDeliveryDates = findViewById(R.id.progressBarDeliveryDates);
        // Showing the day bar also hides the no-time-slot message.
        if (show) {
            showNoTimeSlot(false);
            progressBarDeliveryDates.setVisibility(View.VISIBLE);
        } else {
            progressBarDeliveryDates.setVisibility(View.GONE);
        }
    }

    private void showProgressTimeSlot(boolean show) {
        ProgressBar progressBarDeliveryTimes = findViewById(R.id.progressBarDeliveryTimes);
        // Showing the time bar hides the no-slot text, because the two share the same place in the
        // layout flow.
        if (show) {
            showNoTimeSlot(false);
            progressBarDeliveryTimes.setVisibility(View.VISIBLE);
        } else {
            progressBarDeliveryTimes.setVisibility(View.GONE);
        }
    }

    /**
     * showNoTimeSlot and showProgressTimeSlot call each other only from their show branches, and
     * each calls the other's hide branch. A hide never calls back, so the mutual calls stop after
     * one step.
     */
    private void showNoTimeSlot(boolean show) {
        TextView textNoTimeSlot = findViewById(R.id.textNoTimeSlot);
        if (show) {
            showProgressTimeSlot(false);
            textNoTimeSlot.setVisibility(View.VISIBLE);
        } else {
            textNoTimeSlot.setVisibility(View.GONE);
        }
    }

    /**
     * To get addresses available for the current logged in user
     *
     * @param userId user id
     */
    private void getAddresses(final String userId) {
        if (NetworkUtils.isConnected(context)) {
            String tag_json_obj = "json_get_address_req";

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_ADDRESS_URL,
                    params, response -> {
                Log.d(TAG, "getAddresses: response = " + response);
                try {
                    // A false responce leaves the previous list and adapter in place.
                    if (response.getBoolean("responce")) {
                        addresses.clear();

                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Address>>() {
                        }.getType();
                        // addresses now refers to Gson's list, which placeOrder tests for
                        // emptiness; a data value of [] leaves it empty.
                        addresses = gson.fromJson(response.getString("data"), listType);

                        // A new AddressAdapter is created on every successful load; placeOrder
                        // reads the chosen address and checked state from it.
                        adapter = new AddressAdapter(addresses);
                        listAddresses.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed as a stack trace, with no message to the
                    // user.
                    e.printStackTrace();
                }
            }, error -> Alerts.handleVolleyError(error, "getAddresses", context, true));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    public void addAddress(View view) {
        // Request code 2 is the code onActivityResult checks to flag a new address.
        startActivityForResult(new Intent(context, AddAddressActivity.class), 2);
        Transitions.startActivity(context);
    }

    public void placeOrder(View view) {
        // Every check must pass, in this order: a non-empty date, a time other than "Select", at
        // least one address and a checked address. Because && stops early, adapter.isChecked() is
        // reached only when addresses is non-empty. addresses becomes non-empty only in the same
        // callback that creates adapter.
        if (!deliveryDate.isEmpty() && !deliveryDate.equals("Select") && !deliveryTime.equals("Select") && !addresses.isEmpty() && adapter.isChecked()) {
            String locationId = adapter.getlocation_id();
            String address = adapter.getAddress();
            String zipCode = adapter.getZipCode();
            // A charge broadcast from the address list overrides the store's delivery charge
            // before the store is serialised.
            if (addressDelCharge != null) selectedStore.setDeliverycharge(addressDelCharge);

            Bundle extras = new Bundle();
            extras.putString("getdate", deliveryDate);
            extras.putString("time", deliveryTime);
            extras.putString("location_id", locationId);
            extras.putString("address", address);
            extras.putString("zip_code", zipCode);
            extras.putString("store_id", selectedStore.getStore_id());
            // The updated store, including delChargeRequire and any overridden charge, travels as
            // JSON under "data".
            extras.putString("data", new Gson().toJson(selectedStore));

            Intent intent = new Intent(context, OrderConfirmationActivity.class);
            intent.putExtras(extras);
            intent.putExtra("service_type", mServiceType);
            startActivity(intent);

            Transitions.startActivity(context);
        } else if (deliveryDate.isEmpty()) {
            if (mServiceType.equals("2")) {
                Alerts.toast(context, "Please select service date");
            } else {
                Alerts.toast(context, "Please select delivery date");
            }
        } else if (deliveryTime.equals("Select")) {
            if (mServiceType.equals("2")) {
                Alerts.toast(context, "Please select service time");
            } else {
                Alerts.toast(context, "Please select delivery time");
            }
        } else if (addresses.isEmpty()) {
            Alerts.toast(context, "Please add address");
        } else {
            Alerts.toast(context, "Please select address");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes the screen through the same transition as the back
            // button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closing goes through Transitions.finishActivity rather than super.onBackPressed, so the
        // default back handling does not run here.
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request started in addAddress sets the flag. onResume,
        // which runs next, then reloads the addresses.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            newDeliveryAddressAdded = true;
        }
    }
}
