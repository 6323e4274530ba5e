/*
 * Lets the user enter or edit a saved address: receiver name and mobile, street address, landmark,
 * ZIP code, house number and an area picked from a spinner loaded from the server. On create it
 * prefills from the stored user and, when started with extras, from the intent; on resume it may
 * fill address and ZIP from the device's last known location through a geocoder. Submitting checks
 * the required fields and then posts an edit for the stored location id or posts a new address.
 * When the stored user has no mobile, it first sends an SMS OTP, updates the profile once the code
 * matches, and then submits again. Every network call shows a progress overlay, and each success
 * returns RESULT_OK and closes the screen.
 */
package quabelia.city.passenger.acts.address;

import android.net.Uri;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.AddressType;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyLocationService;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.utils.Validation;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends AppCompatActivity {

    private static String TAG = AddAddressActivity.class.getSimpleName();

    /**
     * Kept as a field so the lambdas and listeners below can pass the activity wherever a Context
     * is needed.
     */
    private Context context = this;
    private RelativeLayout layoutParent;
    private TextInputEditText fieldMobile;
    private TextInputEditText fieldName;
    private TextInputEditText fieldAddress;
    private TextInputEditText fieldLandmark;
    private TextInputEditText fieldZipCode;
    private TextInputEditText fieldHouseNumber;
    /**
     * Stays empty until a real spinner entry is picked, because the leading "Select" entry carries
     * an empty id; addAddress(View) refuses to submit while it is empty.
     */
    private String addressTypeId = "";
    private MyLocationService myLocationService;
    /**
     * Holds the code from the latest sendOTP call, and the dialog's verify button compares the
     * entered text against it. A second send replaces it, so only the newest code matches.
     */
    private String otp;
    /**
     * Static, so the value is shared by every instance of this activity. It is set only in init
     * when extras are present and is read only on the edit path of addAddress(View).
     */
    private static String locationId;
    /**
     * Chooses between editAddress and the new-address path on submit. It also stops onResume from
     * overwriting the form with the current location.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Initialize
        init();
        getAddressTypes();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // connectAPI is called here and again in onResume, so the location service is reconnected
        // each time the screen comes back to the foreground.
        myLocationService.connectAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myLocationService.connectAPI();
        // Auto-fill runs only for a new address whose address and ZIP fields are both still empty,
        // so text the user typed or received from a geocode is never overwritten. The 500 ms delay
        // gives the location service, just connected above, time before getLastBestLocation is
        // read.
        if (!isEdit && TextUtils.isEmpty(fieldAddress.getText()) && TextUtils.isEmpty(fieldZipCode.getText())) {
            new Handler().postDelayed(this::getCurrentLocation, 500);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stopping updates here pairs with connectAPI in onStart, so location work does not
        // continue while the screen is hidden.
        myLocationService.stopLocationUpdates();
    }

    private void init() {
        // The stored user supplies the default name and mobile. Intent extras below replace them
        // when the screen is opened for editing.
        User user = Storage.getUser(context);
        myLocationService = new MyLocationService(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Address");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        layoutParent = findViewById(R.id.layoutParent);
        fieldName = findViewById(R.id.fieldName);
        fieldName.setText(user.getName());
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldMobile.setText(user.getMobile());
        fieldAddress = findViewById(R.id.fieldAddress);
        fieldLandmark = findViewById(R.id.fieldLandmark);
        fieldHouseNumber = findViewById(R.id.fieldHouseNumber);
        fieldZipCode = findViewById(R.id.fieldZipCode);

        // With no extras the screen stays in add mode and locationId keeps whatever value the
        // static field already held.
        if(getIntent().getExtras()!=null){
            Intent i = getIntent();
            locationId = i.getStringExtra("location_id");
            String name = i.getStringExtra("name");
            String mobile = i.getStringExtra("mobile");
            String zipCode = i.getStringExtra("pincode");
            String house = i.getStringExtra("house");
            Log.d(TAG, "init: isEdit = "+isEdit);
            // The whole condition is true only when name is null, because TextUtils.isEmpty(null)
            // is true. Any non-null name, even an empty one, puts the screen in edit mode. The
            // address and landmark fields are not prefilled from the intent here.
            if(TextUtils.isEmpty(name) && name==null){
                isEdit = false;
            }else{
                isEdit = true;
                fieldName.setText(name);
                fieldMobile.setText(mobile);
                fieldZipCode.setText(zipCode);
                fieldHouseNumber.setText(house);
            }
        }
    }

    private void getAddressTypes() {
        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
        } else {
            showProgressAddressType(true);
            // Volley tag for this request in the shared queue.
            String tag_json_obj = "json_socity_req";

            // Building the requestDto parameter
            Map<String, String> params = new HashMap<>();
            // The map is passed to RequestJsonArray, but the server receives the pincode through
            // the query string built below.
            params.put("pincode", Storage.zipCode(context));

            Log.d(TAG, "makeGetSocityRequest: params = " + params);

            // A GET sends no form fields: the pincode goes in the address.
            RequestJsonArray jsonObjReq = new RequestJsonArray(Request.Method.GET,
                    BaseURL.GET_SOCITY_URL + "?pincode=" + Storage.zipCode(context), params, response -> {
                showProgressAddressType(false);
                Log.d(TAG, "getAddressTypes: response = " + response);
                try {

                    ArrayList<AddressType> addressTypes = new ArrayList<>();

                    // Starting at -1 adds one placeholder entry before the server rows. For
                    // example, a response with 3 areas gives a 4-entry list: "Select" with id "",
                    // then the 3 areas in response order.
                    for (int i = -1; i < response.length(); i++) {

                        AddressType addressType = new AddressType();

                        if (i == -1) {
                            addressType.setId("");
                            addressType.setName("Select");
                        } else {
                            JSONObject jo = response.getJSONObject(i);
                            addressType.setId(jo.getString("socity_id"));
                            addressType.setName(jo.getString("socity_name"));
                        }

                        Log.d(TAG, "getAddressTypes: addressTypes.size() = " + addressTypes.size());
                        addressTypes.add(addressType);
                    }

                    ArrayAdapter<AddressType> addressTypeAdapter = new ArrayAdapter<>(
                            context, android.R.layout.simple_spinner_item, addressTypes);
                    addressTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Spinner spinnerAddressTpe = findViewById(R.id.spinnerAddressType);

                    spinnerAddressTpe.setAdapter(addressTypeAdapter);
                    // Each selection copies the chosen entry's id into addressTypeId. Choosing
                    // "Select" puts the empty id back, which blocks submission.
                    spinnerAddressTpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            AddressType addressType = (AddressType) parent.getSelectedItem();
                            addressTypeId = addressType.getId();
                            Log.d(TAG, "onItemSelected: addressTypeId = " + addressTypeId);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // An empty response still leaves the spinner holding only the "Select" entry,
                    // so the user sees the toast and cannot pick an area.
                    if (response.length() == 0) {
                        Alerts.toast(context, "No address type found");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getAddressTypes: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgressAddressType(false);
                Alerts.handleVolleyError(error, "getAddressTypes", context, true);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        }
    }

    private void showProgressAddressType(boolean show) {
        // The bar is looked up on every call instead of being cached, so this works whenever the
        // response arrives.
        ProgressBar progressBarAddressType = findViewById(R.id.progressBarAddressType);

        if (show) {
            progressBarAddressType.setVisibility(View.VISIBLE);
        } else {
            progressBarAddressType.setVisibility(View.GONE);
        }
    }

    private void getCurrentLocation() {
        try {
            // Permission is requested only when neither fine nor coarse location has been granted.
            // requestPermissions is asynchronous, so this call carries on to read the location
            // without waiting for the user's answer; a later onResume retries the fill if the
            // fields are still empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
            }

            if (isLocationEnabled()) {
                try {
                    Location lastBestLocation = myLocationService.getLastBestLocation();
                    // A null fix or one at exactly 0,0 is treated as no location, and the form is
                    // left untouched.
                    if (lastBestLocation == null || (lastBestLocation.getLatitude() == 0 && lastBestLocation.getLongitude() == 0)) {
                        Log.e(TAG, "getCurrentLocation: no last best location");
                    } else {
                        double dLat = lastBestLocation.getLatitude();
                        double dLong = lastBestLocation.getLongitude();
                        String latitude = String.valueOf(dLat);
                        Log.d(TAG, "getCurrentLocation: latitude: " + latitude);
                        String longitude = String.valueOf(dLong);
                        Log.d(TAG, "getCurrentLocation: longitude: " + longitude);
                        // getAddress returns null when the geocoder throws and can also return an
                        // empty list. Either case throws here, and the inner catch turns it into a
                        // toast.
                        Address address = getAddress(lastBestLocation).get(0);
                        String zipCode = address.getPostalCode();
                        Log.d(TAG, "getCurrentLocation: zipCode = "+zipCode);
                        fieldZipCode.setText(zipCode);
                        String line0 = address.getAddressLine(0);
                        // Removes the postal code from the first address line because it already
                        // goes into the ZIP field. For example, "12 Main St, Town 560001, State"
                        // with ZIP "560001" becomes "12 Main St, Town , State". A null postal code
                        // keeps the line as it is.
                        String strAddress = zipCode == null ? line0 : line0.replace(zipCode,"");
                        Log.d(TAG, "getCurrentLocation: strAddress: " + strAddress);
                        fieldAddress.setText(strAddress);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getCurrentLocation: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            } else {
                // Reached when neither the GPS nor the network provider is on. The dialog offers
                // the system location settings screen.
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrentLocation: " + e.getMessage());
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }

    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // Open Location Settings
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen opens on top of this activity. Returning from it
                    // triggers onResume, which retries the location fill while the fields are
                    // empty.
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    // Close dialog
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Returns true when at least one of the GPS and network providers is enabled. A missing
     * LocationManager or an exception while querying leaves both flags false, so the result is
     * false.
     */
    public boolean isLocationEnabled() {
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (mLocationManager != null) {
            try {
                // getting GPS status
                isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // getting network status
                isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        if (!isGPSEnabled && !isNetworkEnabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks the Geocoder for at most one address at the given coordinates. Any exception is logged
     * and the method returns null rather than throwing.
     */
    public List<Address> getAddress(Location location) {
        List<Address> addresses = null;
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            /*
             *  Return 1 address.
             */
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        } catch (Exception e) {

            Log.e("NewEntryActivity", e.toString());

        }

        return addresses;
    }

    /**
     * Function to add new address
     *
     * @param view
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void addAddress(View view) {

        // This is the submit entry point. updateProfile also calls it with a null view after a
        // verified OTP to run the same checks again.
        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
        } else {

            String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String address = Objects.requireNonNull(fieldAddress.getText()).toString();
            String landmark = Objects.requireNonNull(fieldLandmark.getText()).toString();
            String zipCode = Objects.requireNonNull(fieldZipCode.getText()).toString();
            String houseNumber = Objects.requireNonNull(fieldHouseNumber.getText()).toString();

            // House number and landmark are optional. The other four fields and the area selection
            // are required.
            if (mobile.isEmpty() || name.isEmpty() || address.isEmpty() || zipCode.isEmpty()
                    || addressTypeId.isEmpty()) {

                // Only the first missing field, in the order mobile, name, address, ZIP, gets
                // focus and an error. A missing area selection is reported only when all four text
                // fields are filled.
                if (mobile.isEmpty()) {
                    fieldMobile.requestFocus();
                    fieldMobile.setError("Mobile number required");
                } else if (name.isEmpty()) {
                    fieldName.requestFocus();
                    fieldName.setError("Name is required");
                } else if (address.isEmpty()) {
                    fieldAddress.requestFocus();
                    fieldAddress.setError("Address required");
                } else if (zipCode.isEmpty()) {
                    fieldZipCode.requestFocus();
                    fieldZipCode.setError("ZIP/PIN code is required");
                } else {
                    Alerts.toast(context, "Please select address type");
                }

            } else {

                if (ConnectivityReceiver.isConnected()) {
                    if(ConnectivityReceiver.isConnected()){
                        // Edit mode posts to the edit endpoint with the static locationId. The add
                        // paths use the stored user id instead.
                        if(isEdit){
                            editAddress(locationId, zipCode, addressTypeId, houseNumber, name, mobile, address, landmark);
                        }else{
                            String mobileU = Storage.getUser(context).getMobile();
                            // A stored user without a mobile must confirm the typed number by OTP
                            // first. A user who already has one adds the address directly.
                            if (mobileU == null || mobileU.isEmpty()) {
                                sendOTP(mobile);
                            } else {
                                addAddress(Storage.userId(context), zipCode, addressTypeId, houseNumber, name,
                                        mobile, address, landmark);
                            }
                        }

                    }
                }
            }

        }
    }

    private void sendOTP(String mobile) {
        showProgress(true);
        // The code is kept in the otp field so the dialog's verify listener can compare against it
        // later.
        otp = Validation.generateOTP();

        String smsApi = Storage.appSetting(context).getSmsApi();
        // The configured SMS URL template has #MOBILE# and #MESSAGE# placeholders. The message
        // text is URI-encoded before it is substituted; the mobile number is inserted as typed.
        smsApi = smsApi.replace("#MOBILE#", mobile).replace("#MESSAGE#", Uri.encode("Your OTP for verification in Metro Hop is " + otp));
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, smsApi, response -> {

            showProgress(false);
            Log.d(TAG, "sendOTP: response = " + response);

            try {
                JSONObject respObj = new JSONObject(response);
                if (respObj.getString("status").equals("success")) {

                    // Dialog Builder
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Not cancelable, so the dialog closes only through the minimize button or a
                    // successful verify.
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_otp);
                    Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();

                    View btnMinimize = dialog.findViewById(R.id.btnMinimize);
                    btnMinimize.setOnClickListener(v -> dialog.dismiss());

                    TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);

                    TextView btnVerify = dialog.findViewById(R.id.btnVerify);
                    btnVerify.setOnClickListener(v -> {

                        String enteredOtp = Objects.requireNonNull(fieldOtp.getText()).toString();

                        // A correct code starts the profile update and closes the dialog. A wrong
                        // code keeps the dialog open with an error on the field, and the user can
                        // try again.
                        if (enteredOtp.equals(otp)) {
                            Alerts.toast(context, "OTP Verified");
                            updateProfile(mobile);
                            dialog.dismiss();
                        } else {
                            fieldOtp.requestFocus();
                            fieldOtp.setError("Wrong OTP");
                        }
                    });
                } else {
                    Alerts.toast(context, respObj.getString("msg"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "sendOTP: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }

        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "sendOTP", context, true);
        });

// Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest, "sendOTP");
    }

    /**
     * Posts the verified mobile together with the stored user's existing email and full name. On
     * success it stores the new mobile locally and submits the form again.
     */
    private void updateProfile(String mobile) {
        if(NetworkUtils.isConnected(context)){
            User user = Storage.getUser(context);
            showProgress(true);

            // Building the requestDto parameters
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Storage.userId(context));
            params.put("user_phone", mobile);
            params.put("user_email", user.getEmail());
            params.put("user_fullname", user.getName());

            Log.d(TAG, "updateProfile: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.URL_UPDATE_PROFILE, params, response -> {

                showProgress(false);
                Log.d(TAG, "updateProfile: response = " + response.toString());
                try {
                    JSONObject respObj = new JSONObject(response.toString());
                    if (respObj.getBoolean("status")) {
                        // Saving the mobile before calling addAddress(null) means the stored-user
                        // check in the submit method finds a mobile and goes straight to
                        // addAddress.
                        user.setMobile(mobile);
                        Storage.saveUser(context, user);
                        addAddress(null);
                    } else {
                        Alerts.toast(context, respObj.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "updateProfile: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "updateProfile", context, true);
            });

// Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "updateProfile");
        }else{
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The overload with parameters posts a new address to the server. On success it returns
     * RESULT_OK and closes through onBackPressed; on failure it shows the server's error text.
     */
    private void addAddress(String userId, String zipCode, String addressTypeId, String houseNo,
                            String name, String mobile, String address, String landmark) {

        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
        } else {

            showProgress(true);
            // Tag used to cancel the requestDto
            String tag_json_obj = "json_add_address_req";
            // Building the requestDto parameters
            Map<String, String> params = new HashMap<>();
            // The keys must match what the server endpoint expects. The area id is sent as
            // socity_id, spelled as the server names it.
            params.put("user_id", userId);
            params.put("pincode", zipCode);
            params.put("socity_id", addressTypeId);
            params.put("house_no", houseNo);
            params.put("receiver_name", name);
            params.put("receiver_mobile", mobile);
            params.put("address", address);
            params.put("landmark", landmark);

            Log.d(TAG, "addAddress: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.ADD_ADDRESS_URL, params,
                    response -> {

                        showProgress(false);
                        Log.d(TAG, "addAddress: response = " + response.toString());
                        try {
                            // The server reports success through the boolean key "responce",
                            // spelled as the server returns it. A missing key throws
                            // JSONException, which ends in the toast below.
                            if (response.getBoolean("responce")) {
                                setResult(RESULT_OK);
                                onBackPressed();
                            } else {
                                String error = response.getString("error");
                                Log.e(TAG, "addAddress: error = "+error);
                                Alerts.toast(context, error);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "addAddress: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "addAddress", context, true);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }

    /**
     * Like addAddress but posts location_id instead of user_id to the edit endpoint. It reports
     * fixed success or failure toasts rather than a server message.
     */
    private void editAddress(String locationId, String zipCode, String societyId, String houseNo,
                             String name, String mobile, String address, String landmark) {

        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
        } else {

            showProgress(true);
            // Tag used to cancel the requestDto
            String tag_json_obj = "json_edit_address_req";
            // Building the requestDto parameters
            Map<String, String> params = new HashMap<>();
            params.put("location_id", locationId);
            params.put("pincode", zipCode);
            params.put("socity_id", societyId);
            params.put("house_no", houseNo);
            params.put("receiver_name", name);
            params.put("receiver_mobile", mobile);
            params.put("address", address);
            params.put("landmark", landmark);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.EDIT_ADDRESS_URL, params,
                    response -> {
                        Log.d(TAG, response.toString());
                        showProgress(false);
                        try {
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                // "data" is read only for logging. A success response without it
                                // throws and shows the exception message, and the screen stays
                                // open.
                                String msg = response.getString("data");
                                Log.d(TAG, "editAddress: msg = "+msg);
                                Alerts.toast(context, "Updated Successfully");
                                setResult(RESULT_OK);
                                onBackPressed();
                            } else {
                                Alerts.toast(context, "Update failed");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "editAddress", context, true);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }

    /**
     * Showing clears focus, disables the parent layout and closes the keyboard before the overlay
     * appears, so the form can't be edited while a request is running. Hiding enables the parent
     * again.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutParent.clearFocus();
            layoutParent.setEnabled(false);
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
            layoutParent.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow takes the same exit as the back button, so both use the
            // transition in onBackPressed.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // super is not called; closing is left entirely to Transitions.finishActivity. The success
        // handlers call this method after setResult, so the caller receives RESULT_OK.
        Transitions.finishActivity(context);
    }

}
