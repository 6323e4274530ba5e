/*
 * Collects a suggested store (store name, contact person, mobile, address, zip) and posts it to
 * the server, filling address and zip from the device location. The location lookup runs on a
 * Handler. onResume posts getCurrentLocation after 500 ms, the method reposts itself while no
 * usable fix arrives, and onPause removes the pending post. The first geocoded address supplies
 * the zip and an address line with the zip removed. suggestStore checks the three required fields
 * and sends a POST through the app-wide request queue. The response toggles the progress overlay
 * and a success banner that hides itself after five seconds.
 */
package quabelia.city.passenger.acts.store;

import android.Manifest;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.common.HistoryActivity;
import quabelia.city.passenger.acts.initial.SignInActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyLocationService;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class SuggestVendorActivity extends AppCompatActivity {

    /**
     * Set to this in the constructor, so it is the activity itself; every helper, dialog and
     * Intent here receives it.
     */
    private Context context;
    /**
     * Created in init. onStart and onResume connect it, onStop stops its updates, and
     * getCurrentLocation reads its last best fix.
     */
    private MyLocationService myLocationService;
    private TextInputEditText fieldStoreName, fieldContactPerson, fieldMobile, fieldAddress, fieldZipCode;
    private RelativeLayout layoutParent;
    private static String TAG = SuggestVendorActivity.class.getSimpleName();
    /**
     * Built during construction on the main thread, so it posts to the main looper; it runs
     * locationRunnable for the first lookup and for every retry.
     */
    private final Handler locationHandler = new Handler();
    /**
     * One shared Runnable instance, so the single removeCallbacks call in onPause cancels both the
     * first delayed lookup and any retry getCurrentLocation has posted.
     */
    private final Runnable locationRunnable = this::getCurrentLocation;
    
    public SuggestVendorActivity() {
        this.context = this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_vendor);
        
        //initialize fields and methods
        init();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // onResume calls connectAPI again, so on a fresh start the service is connected once in
        // each callback.
        myLocationService.connectAPI();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        myLocationService.connectAPI();
        // The lookup starts 500 ms after resume, once connectAPI has been called; each resume
        // starts a new lookup chain.
        locationHandler.postDelayed(locationRunnable, 500);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending lookup or retry so the loop stops while the screen is in the
        // background; onResume restarts it.
        locationHandler.removeCallbacks(locationRunnable);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        myLocationService.stopLocationUpdates();
    }
    
    private void init() {
        // Must exist before onStart, which calls connectAPI on it.
        myLocationService = new MyLocationService(context);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Provide Details");
        setSupportActionBar(toolbar);
        // Up-arrow taps reach onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        //initialize fields
        layoutParent = findViewById(R.id.layoutParent);
        // Found once here and reused by the location fill-in and by suggestStore, so the layout
        // must contain all five ids.
        fieldStoreName = findViewById(R.id.fieldStoreName);
        fieldContactPerson = findViewById(R.id.fieldContactName);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldAddress = findViewById(R.id.fieldAddress);
        fieldZipCode = findViewById(R.id.fieldZipCode);
        
        //hide success text
        showSuccess(false);
    }
    
    /**
     * History requires a signed-in user. With one, HistoryActivity opens with type
     * "store_suggestion"; without one, SignInActivity opens instead. The View argument is not
     * read.
     */
    public void showHistory(View view) {
        //if user logged in
        if (new Prefs(context).isLoggedIn()) {
            //open HistoryActivity
            startActivity(new Intent(context, HistoryActivity.class)
                    .putExtra("type", "store_suggestion")
            );
            //show animation
            Transitions.startActivity(context);
        } else {
            //open SignInActivity
            startActivity(new Intent(context, SignInActivity.class));
            //show animation
            Transitions.finishActivity(context);
        }
    }
    
    /**
     * Checks permission, then location providers, then reads a fix and fills the zip and address
     * fields; it runs from locationRunnable, both after resume and as its own retry. The
     * permission request does not wait for an answer, so the read below happens in the same call.
     */
    private void getCurrentLocation() {
        try {
            // Runtime permission checks apply from API 23 (M) up; on older versions the block is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //ask for location permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                
                    // Requested only when neither fine nor coarse location is held, so holding
                    // either one skips the prompt.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1001);
                }
            }
            // When both the GPS and network providers are off, the settings dialog is shown and no
            // retry is posted, so the loop waits for the next onResume.
            if (isLocationEnabled()) {
                try {
                    //getting location
                    Location location = myLocationService.getLastBestLocation();
                    // Only a non-null fix other than 0,0 is used. Any other result
                    // retries after 100 ms, and this repeats while the screen stays open.
                    if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        Log.d(TAG, "getCurrentLocation: latitude: " + String.valueOf(latitude));
                        Log.d(TAG, "getCurrentLocation: longitude: " + String.valueOf(longitude));
                        // Takes the first geocoder result. If getAddress returns null or an empty
                        // list, the exception lands in the catch below as a toast, and no retry is
                        // posted.
                        Address address = getAddress(location).get(0);
                        
                        //getting zip code
                        String zipCode = address.getPostalCode();
                        Log.d(TAG, "getCurrentLocation: zipCode = " + zipCode);
                        // A null postal code clears the zip field.
                        fieldZipCode.setText(zipCode);
                        
                        //getting address line
                        String strAddress = zipCode == null ? address.getAddressLine(0) : address.getAddressLine(0).replace(zipCode, "");
                        Log.d(TAG, "getCurrentLocation: strAddress: " + strAddress);
                        
                        // Example: address line "12 Main St, Springfield 12345" with postal code
                        // "12345" becomes "12 Main St, Springfield " with the trailing space kept;
                        // a null postal code leaves the line unchanged.
                        fieldAddress.setText(strAddress);
                    } else {
                        Log.e(TAG, "getCurrentLocation: location is null");
                        // Reposts the same Runnable, so the onPause removal still catches it.
                        locationHandler.postDelayed(locationRunnable, 100);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getCurrentLocation: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrentLocation: " + e.getMessage());
            // Failures outside the inner try, such as from the permission check, appear as a
            // dialog showing the exception message.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }
    
    /**
     * Yes opens the system location settings and No only closes the dialog; returning from
     * settings triggers onResume, which posts a new lookup.
     */
    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    //Redirect to location settings
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }
    
    /**
     * True when either GPS or network location is on; a missing LocationManager, or an exception
     * while asking, leaves both flags false.
     */
    public boolean isLocationEnabled() {
        LocationManager mLocationManager;
        boolean gps_enabled = false, network_enabled = false;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        if (mLocationManager != null) {
            try {
                //checking gps status
                gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                //checking network location status
                network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return gps_enabled || network_enabled;
    }
    
    /**
     * Reverse-geocodes the fix in the default locale, asking for at most one result. Any exception
     * is logged and null is returned, so callers can get null as well as an empty list.
     */
    public List<Address> getAddress(Location location) {
        List<Address> addresses = null;
        try {
            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            Log.e("NewEntryActivity", e.toString());
        }
        return addresses;
    }
    
    /**
     * Checks the network, reads all five fields, requires store name, contact name and mobile,
     * then posts them. Address and zip may be empty and are sent as empty strings.
     */
    public void suggestStore(View view) {
        if (NetworkUtils.isConnected(context)) {
            //getting all field values
            String storeName = Objects.requireNonNull(fieldStoreName.getText()).toString();
            String contactName = Objects.requireNonNull(fieldContactPerson.getText()).toString();
            String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
            String address = Objects.requireNonNull(fieldAddress.getText()).toString();
            String zipCode = Objects.requireNonNull(fieldZipCode.getText()).toString();
            
            //checking field values are empty or not
            if (!storeName.isEmpty() && !contactName.isEmpty() && !mobile.isEmpty()) {
                // A second connectivity check through ConnectivityReceiver; when it reports
                // offline, nothing is sent and no message appears.
                if (ConnectivityReceiver.isConnected()) {
                    //showing progress
                    showProgress(true);
                    
                    //setting parameters
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", Storage.userId(context));
                    params.put("name", contactName);
                    params.put("mobile", mobile);
                    params.put("storename", storeName);
                    params.put("address", address);
                    params.put("pin_code", zipCode);
                    Log.d(TAG, "suggestStore: params = " + params);
                    
                    // The listener receives a JSON object: true under "response" means success,
                    // otherwise "error" holds the message to show. A missing key throws
                    // JSONException, which is shown as a toast.
                    RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_SUGGEST_VENDOR, params, response -> {
                        
                        showProgress(false);
                        Log.d(TAG, "suggestStore: response = " + response.toString());
                        
                        try {
                            //checking for response
                            if (response.getBoolean("response")) {
                                //resetting all fields
                                fieldContactPerson.setText("");
                                // Only contact, mobile and store name are cleared; address and zip
                                // keep their values.
                                fieldMobile.setText("");
                                fieldStoreName.setText("");
                                
                                //show success text view
                                showSuccess(true);
                                //show success message
                                Alerts.toast(context, "Submitted Successfully");
                            } else {
                                //getting error message
                                String error = response.getString("error");
                                Log.e(TAG, "suggestStore: error = " + error);
                                //show error message
                                Alerts.toast(context, error);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "suggestStore: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                        
                        // Progress is cleared first, so the form is usable again whatever
                        // handleVolleyError then shows.
                        showProgress(false);
                        
                        Alerts.handleVolleyError(error, "suggestStore", context, true);
                    });
                    
                    // The "suggestStore" tag labels this request in the app-wide queue that
                    // AppController holds.
                    AppController.getInstance().addToRequestQueue(jsonObjReq, "suggestStore");
                }
            } else if (contactName.isEmpty()) {
                // Errors are checked in the order contact, mobile, store name. With all three
                // empty, only the contact field gets focus and an error.
                fieldContactPerson.requestFocus();
                fieldContactPerson.setError("Person name required");
            } else if (mobile.isEmpty()) {
                fieldMobile.requestFocus();
                fieldMobile.setError("Mobile number required");
            } else {
                fieldStoreName.requestFocus();
                fieldStoreName.setError("Store name required");
            }
        } else
            Alerts.dialogNoInternet(context);
    }
    
    /**
     * Looks up the overlay on every call. Showing it clears focus, disables the parent, closes the
     * keyboard and hides the success text; hiding it re-enables the parent. It calls
     * showSuccess(false), which never calls back here, so the two methods don't recurse.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
    
        if (show) {
            layoutParent.clearFocus();
            layoutParent.setEnabled(false);
            quabelia.city.passenger.utils.System.closeKeyboard(context);
        
            //visible progress
            layoutProgress.setVisibility(View.VISIBLE);
        
            //hide success text
            showSuccess(false);
        } else {
            //gone progress
            layoutProgress.setVisibility(View.GONE);
        
            //enable layout
            layoutParent.setEnabled(true);
        }
    }

    /**
     * showSuccess(true) hides progress first, then shows the text and posts its own hide after
     * 5000 ms on a new main-thread Handler.
     */
    private void showSuccess(boolean show) {
        TextView textSuccess = findViewById(R.id.textSuccess);
        if (show) {
            //hide progress
            showProgress(false);
            //show success view
            textSuccess.setVisibility(View.VISIBLE);
            //hide success view after some time
            new Handler().postDelayed(() -> showSuccess(false), 5000);
        } else {
            //hide success view
            textSuccess.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so both paths end in
        // Transitions.finishActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Does not call super; back handling is handed entirely to Transitions.finishActivity.
     */
    @Override
    public void onBackPressed() {
        //close activity
        Transitions.finishActivity(context);
    }
}
