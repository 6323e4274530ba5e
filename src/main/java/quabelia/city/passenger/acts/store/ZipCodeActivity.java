/*
 * Lets the user pick a zip code, either passed in through the "data" extra or found from the
 * device location, and hands it back. With no extra, init starts a lookup that geocodes the fix,
 * shows the address line and fills the zip field. It retries every 100 ms through retryHandler
 * until a usable fix arrives. Save returns the field's text as the RESULT_OK "data" extra, stores
 * it through Storage and starts MainActivity before closing through Transitions. Pending retries
 * are dropped only in onDestroy.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.utils.MyLocationService;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

import java.util.List;
import java.util.Locale;

/**
 * Zip code picker. It takes an optional zip code, keeps the chosen one and returns it to the caller
 * as a result.
 */
public class ZipCodeActivity extends AppCompatActivity {

    /**
     * Assigned at construction, so it is this activity.
     */
    private Context context = this;
    private MyLocationService myLocationService;
    private LinearLayout layoutAddress;
    private EditText fieldZipCode;
    private String TAG = ZipCodeActivity.class.getSimpleName();
    /**
     * Main-thread Handler that holds the location retries; onDestroy clears every message on it.
     */
    private final Handler retryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_code);

        //initialize variables and methods
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        myLocationService.connectAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing else happens on resume; lookups start only from init or the my-location button.
        myLocationService.connectAPI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        myLocationService.stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message, which ends any retry chain.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        // getCurrentLocation can run below, still inside onCreate, so the first read happens
        // before onStart has called connectAPI.
        myLocationService = new MyLocationService(context);

        layoutAddress = findViewById(R.id.layoutAddress);
        fieldZipCode = findViewById(R.id.fieldZipCode);

        // A zip code from the caller fills the field, hides the address line and skips the lookup;
        // without one, the lookup starts at once.
        String zipCode = getIntent().getStringExtra("data");
        if (zipCode != null) {
            fieldZipCode.setText(zipCode);
            layoutAddress.setVisibility(View.GONE);
        } else
            getCurrentLocation();

        //click listener
        TextView btnSave = findViewById(R.id.btnSave);
        // Save returns whatever is typed, including an empty string.
        btnSave.setOnClickListener(view -> getStores());

        // Each tap starts another lookup without cancelling retries already queued.
        findViewById(R.id.btnMyLocation).setOnClickListener(view -> getCurrentLocation());
    }


    /**
     * Same permission, provider and lookup steps as SuggestVendorActivity.getCurrentLocation,
     * except that the full address line is shown unchanged in textAddress and the address layout
     * stays hidden while no fix is available.
     */
    private void getCurrentLocation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //ask for location permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1001);
                }
            }
            if (isLocationEnabled()) {
                try {
                    //getting location
                    Location location = myLocationService.getLastBestLocation();
                    // Only a non-null fix with non-zero coordinates is used. Any other result hides
                    // the address and retries after 100 ms, repeating while the screen is open.
                    if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        Log.d(TAG, "getCurrentLocation: latitude: " + String.valueOf(latitude));
                        Log.d(TAG, "getCurrentLocation: longitude: " + String.valueOf(longitude));
                        // A null or empty geocoder result throws here and is caught below as a
                        // toast, with no retry.
                        Address address = getAddress(location).get(0);

                        //getting zip code
                        String zipCode = address.getPostalCode();
                        Log.d(TAG, "getCurrentLocation: zipCode = " + zipCode);

                        //getting address line
                        String strAddress = address.getAddressLine(0);
                        Log.d(TAG, "getCurrentLocation: strAddress: " + strAddress);

                        TextView textAddress = findViewById(R.id.textAddress);
                        textAddress.setText(strAddress);
                        // A null postal code leaves the field empty.
                        fieldZipCode.setText(zipCode);
                        //visible address layout
                        layoutAddress.setVisibility(View.VISIBLE);
                    } else {
                        Log.e(TAG, "getCurrentLocation: location is null");
                        //gone address layout
                        layoutAddress.setVisibility(View.GONE);
                        // Each retry posts a new method reference, so retries can only be
                        // cancelled with removeCallbacksAndMessages, as onDestroy does.
                        retryHandler.postDelayed(this::getCurrentLocation, 100);
                    }
                } catch (Exception e) {
                    Log.e("LOCATION PERMISSION", e.toString());
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            // The dialog shows fixed text, not the exception message.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Not getting your location...Please try again!")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }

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
     * True if GPS or network location is on; false when the manager is missing or the query
     * throws.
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
     * Asks for at most one result in the default locale and returns null after any exception.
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
     * The result and the stored zip hold the same text; the result uses the "data" key that init
     * reads on the way in.
     */
    private void getStores() {
        String zipCode = fieldZipCode.getText().toString();
        setResult(RESULT_OK, new Intent().putExtra("data", zipCode));
        Storage.saveZipCode(context, zipCode);
        // The only caller, MainActivity.openZipCodeActivity, has closed itself: go back to it.
        openMainActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // No super call. Back and the up arrow both end in Transitions.finishActivity, and no
        // result is set unless Save ran first.
        Transitions.finishActivity(context);
    }

    /**
     * Starts a new MainActivity, then closes this one through Transitions.finishActivity; the
     * result set in getStores reaches a caller only if this activity was started for a result.
     */
    private void openMainActivity() {
        //open MainActivity
        startActivity(new Intent(context, MainActivity.class));
        //show animation
        Transitions.finishActivity(context);
    }
}
