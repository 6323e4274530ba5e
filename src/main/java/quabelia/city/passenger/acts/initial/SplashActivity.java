/*
 * Runs the launch sequence of the passenger app: it gathers location and network permissions,
 * waits for a usable device location, then fetches store and app settings from the server before
 * routing to the next screen. Control moves in order through onCreate, loadData, init, the
 * permission methods, getCurrentLocation, getStoreDetails, getAppSettings and checkLoginState,
 * with the later steps each started from the previous one's callback. Failures along the way show
 * a toast or dialog, often finishing the splash, rather than moving on. Location, the chosen
 * store, the user and the app settings are passed on through Storage and Device.currentLocation,
 * not returned.
 */
package quabelia.city.passenger.acts.initial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.AppSetting;
import quabelia.city.passenger.models.MyLocation;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.utils.Const;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyLocationService;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.acts.InProgressActivity;
import quabelia.city.passenger.vehicle.utils.Device;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.firebase.messaging.FirebaseMessaging;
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

/**
 * Keeps its progress in instance fields, so a recreated instance starts the whole sequence again
 * from onCreate.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Held so lambdas and dialogs can pass the activity itself as a Context.
     */
    private Context context = this;

    /**
     * Created once in init, which runs from onCreate; onStart and onResume reconnect it and onStop
     * stops its updates, so it follows the visible lifetime of the splash.
     */
    private MyLocationService myLocationService;

    /**
     * Counts failed location reads across every call of getCurrentLocation, including reruns after
     * the location settings screen; nothing resets it, so the 100-try limit covers the whole life
     * of the activity.
     */
    private int getLocationTry = 0;

    /**
     * Taken from the "data" extra of the launching intent; checkLoginState compares it with
     * "vehicle" to pick the destination.
     */
    private String redirectKey;
    private boolean isRedirectionRequired = false;
    /**
     * Set just before opening the system location settings so that onResume retries
     * getCurrentLocation once on return; onResume clears it first, so a later resume does not
     * retry again.
     */
    private boolean isAwaitingLocationSettings = false;
    /** Tags the request for the network permissions, and its answer in onRequestPermissionsResult. */
    private static final int RC_NETWORK_PERMISSIONS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        loadData();
    }

    private void loadData() {

        // A "data" extra that is present but null still sets isRedirectionRequired, which is why
        // checkLoginState also checks redirectKey for null and empty.
        if (getIntent().hasExtra("data")) {
            redirectKey = getIntent().getStringExtra("data");
            isRedirectionRequired = true;
        }

        // Each launch wipes every key in the "lan" preferences and leaves only language set to
        // english, so any earlier language choice stored there is dropped.
        SharedPreferences pref = getSharedPreferences("lan", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.putString("language", "english");
        edit.apply();


        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (myLocationService != null) myLocationService.connectAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myLocationService != null) myLocationService.connectAPI();
        if (isAwaitingLocationSettings) {
            isAwaitingLocationSettings = false;
            getCurrentLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the splash leaves the foreground, including while the
        // location settings screen is open; onStart and onResume reconnect on return.
        if (myLocationService != null) myLocationService.stopLocationUpdates();
    }

    private void init() {

        // The topic subscription runs only with a connection, and its outcome is only logged;
        // without a connection a no-internet dialog is shown, but the permission and location
        // steps below still run.
        if (NetworkUtils.isConnected(context))
            FirebaseMessaging.getInstance().subscribeToTopic("topic_sydanex")
                    .addOnSuccessListener(aVoid -> Log.d(TAG, "onCreate: Subscribed to topic_sydanex // " + aVoid))
                    .addOnCompleteListener(task -> Log.d(TAG, "onCreate: Subscribed to topic_sydanex: " + task.isSuccessful()));
        else Alerts.dialogNoInternet(context, true);

        myLocationService = new MyLocationService(context);

        // Starts the permission chain; everything after this, up to routing, is driven from
        // permission results and network callbacks.
        requestLocationPermission();
    }

    private void getCurrentLocation() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // This request does not block; the location check below runs at once.
                    // onRequestPermissionsResult matches only RC_LOCATION and
                    // RC_NETWORK_PERMISSIONS, so the answer to code 1001 triggers nothing there,
                    // and a grant is picked up by the retry loop.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 1001);
                }
            }

            // With both providers off no fix can come, so the user is asked to enable location
            // instead of entering the retry loop.
            if (isLocationEnabled()) {
                try {
                    Location location = myLocationService.getLastBestLocation();
                    // A fix at exactly 0,0 counts as missing, while one with only one zero
                    // coordinate, such as latitude 0 and longitude 5, is accepted.
                    if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                        // Device.currentLocation keeps the Location object itself, while Storage
                        // keeps the coordinates as strings.
                        Device.currentLocation = location;
                        double dLat = location.getLatitude();
                        double dLong = location.getLongitude();
                        String lat = String.valueOf(dLat);
                        Log.d(TAG, "getCurrentLocation: lat: " + lat);
                        String lng = String.valueOf(dLong);
                        Log.d(TAG, "getCurrentLocation: lng: " + lng);
                        MyLocation myLocation = new MyLocation();
                        myLocation.setLat(lat);
                        myLocation.setLng(lng);
                        Storage.saveMyLocation(context, myLocation);
                        getStoreDetails();
                    } else {
                        Log.e(TAG, "getCurrentLocation: location is null");
                        // retry every 100 ms, give up after 100 attempts
                        getLocationTry++;
                        // The first call plus 99 retries gives about 9.9 seconds of waiting: the
                        // 100th failed read makes getLocationTry 100 and ends the splash instead
                        // of posting again.
                        if (getLocationTry < 100) {
                            new Handler().postDelayed(this::getCurrentLocation, 100);
                        } else {
                            Alerts.toast(context, "Failed to get you current location");
                            Transitions.finishActivity(context);
                        }
                    }
                } catch (Exception e) {
                    // An exception while reading the location only shows its message; no retry or
                    // finish is scheduled from here, so the sequence stops.
                    Log.e("LOCATION PERMISSION", e.toString());
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            // Reached when something outside the inner try throws, such as the permission or
            // provider checks; the dialog only closes itself and the splash stays open with
            // nothing further scheduled.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Not getting your location...Please try again!")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel()).show();

        }

    }

    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")

                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Set before startActivity so it is already true when onResume runs on return
                    // from the settings screen.
                    isAwaitingLocationSettings = true;
                    startActivity(intent);
                })

                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.cancel();
                    // Declining finishes the splash, ending the launch.
                    Transitions.finishActivity(context);
                })
                .show();
    }

    public boolean isLocationEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A null LocationManager or a provider check that throws leaves both flags false, so the
        // method reports location as off.
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (mLocationManager != null) {

                gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Either provider is enough; for example, GPS off with network location on returns true.
        return gps_enabled || network_enabled;
    }


    public void requestLocationPermission() {
        // Only fine location is asked for here; its answer arrives in onRequestPermissionsResult
        // under Const.RC_LOCATION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Const.RC_LOCATION);
        } else {
            // this method will request other permissions
            this.requestOtherPermissions();
        }

    }

    public void requestOtherPermissions() {

        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

        // All four granted goes straight to reading location; INTERNET and ACCESS_NETWORK_STATE
        // are install-time permissions on Android, so in practice the result turns on the two
        // location ones.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.getCurrentLocation();
        } else {
            // When a rationale is due for all four permissions, the location read goes ahead
            // without asking again; if even one lacks the rationale flag, the request below is
            // made instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                this.getCurrentLocation();
            } else {
                // onRequestPermissionsResult checks only the first entry of the answer, which is
                // INTERNET.
                ActivityCompat.requestPermissions(this, permissions, RC_NETWORK_PERMISSIONS);
            }
        }
    }

    private void getStoreDetails() {

        // Passed with the request to AppController's queue.
        String tag = "getStoreDetails";

        if (NetworkUtils.isConnected(context)) {

            Map<String, String> formData = new HashMap<>();

            formData.put("store_id", "2");

            Log.d(TAG, "getStoreDetails: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_STORES_URL, formData, response -> {
                // The response object is turned into text for isValidResponse, then parsed again;
                // the Gson read below takes the same "data" array straight from the original
                // object.
                String json = response.toString();
                Log.d(TAG, "getStoreDetails: json = " + json);

                try {
                    // If isValidResponse rejects the JSON, a toast is shown and the splash
                    // finishes.
                    if (NetworkUtils.isValidResponse(json)) {
                        JSONObject result = new JSONObject(json);
                        JSONArray dataArr = result.getJSONArray("data");
                        if (dataArr.length() > 0) {

                            Type type = new TypeToken<List<Store>>() {
                            }.getType();
                            ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);
                            Log.d(TAG, "getStoreDetails: stores.size() = " + stores.size());

                            // Only the first store in the array is kept, however many come back.
                            Store store = stores.get(0);
                            Storage.saveUserSelectedStore(context, store);
                            // Settings are fetched only after a store is saved, so routing is
                            // never reached without a saved store.
                            getAppSettings();
                        } else {
                            Log.e(TAG, "getStoreDetails: No store found");
                            Alerts.toast(context, "No store found");
                            finish();
                        }
                    } else {
                        Log.e(TAG, "getStoreDetails: invalid response");
                        Alerts.toast(context, "Invalid server response");
                        finish();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getStoreDetails: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                    finish();
                }
            }, error -> {
                // A network or server error is reported through Alerts and ends the splash.
                Alerts.handleVolleyError(error, "getStoreDetails", context, true);
                finish();
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag);
        } else Alerts.dialogNoInternet(context);
    }

    private void getAppSettings() {

        if (NetworkUtils.isConnected(context)) {
            // Form fields come from the getParams override below, which Volley calls when it
            // builds the POST body.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.GET_SETTING, response -> {
                Log.d(TAG, "getAppSettings: response = " + response);

                try {
                    JSONObject respObj = new JSONObject(response);
                    // The "reponse" array is required; without it getJSONArray throws, and the
                    // catch below shows a toast and finishes.
                    JSONArray respArr = respObj.getJSONArray("reponse");

                    // User data is optional and is saved before the array length is checked, so it
                    // is kept even when the settings array is empty.
                    if (respObj.has("userdata")) {
                        User user = new Gson().fromJson(respObj.getJSONObject("userdata").toString(), User.class);
                        Storage.saveUser(context, user);
                    }

                    if (respArr.length() > 0) {
                        AppSetting appSetting = new Gson().fromJson(respArr.getJSONObject(0).toString(), AppSetting.class);
                        Storage.saveAppSetting(context, appSetting);

                        // a server version code above the installed one forces an update
                        if (Integer.parseInt(appSetting.getVersionCode()) > 16L) {
                            // The dialog cannot be cancelled, and its only button opens the update
                            // page and finishes, so the launch stops here.
                            new AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setTitle("Update available")
                                    .setMessage("Please update your app from PlayStore")
                                    .setPositiveButton("Update", (dialog, which) -> {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-updates.example/passenger")));
                                        Transitions.finishActivity(context);
                                    }).show();
                        } else if (appSetting.getAlert().equals("1")) {
                            // With alert "1" a notice that cannot be cancelled is shown;
                            // alertimportance "1" adds a CLOSE button that finishes and relabels
                            // the main button OK, otherwise the single button reads CLOSE and
                            // leads on.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            String textPositiveBtn = "CLOSE";
                            if (appSetting.getAlertimportance().equals("1")) {
                                builder.setNegativeButton("CLOSE", (dialog, which) -> Transitions.finishActivity(context));
                                textPositiveBtn = "OK";
                            }
                            builder.setTitle(appSetting.getAlerttitle());
                            builder.setMessage(appSetting.getAlertmessage());
                            builder.setPositiveButton(textPositiveBtn, (dialog, which) -> {
                                String actionUrl = appSetting.getActionurl();
                                // For example, alertimportance "1" with a non-empty actionurl
                                // opens the link and finishes without routing; alertimportance "0"
                                // with the same link opens it and still routes; an empty actionurl
                                // just routes.
                                if (!actionUrl.isEmpty()) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
                                    if (appSetting.getAlertimportance().equals("1"))
                                        Transitions.finishActivity(context);
                                    else {
                                        dialog.dismiss();
                                        checkLoginState();
                                    }
                                } else {
                                    dialog.dismiss();
                                    checkLoginState();
                                }
                            });
                            builder.show();
                        } else {
                            checkLoginState();
                        }
                    } else {
                        // An empty settings array ends the launch here.
                        Alerts.toast(context, "Empty server response");
                        Transitions.finishActivity(context);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getAppSettings: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                    Transitions.finishActivity(context);
                }
            }, error -> {
                Alerts.handleVolleyError(error, "getAppSettings", context, true);
                Transitions.finishActivity(context);
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> formData = new HashMap<>();

                    formData.put("app", "4");
                    // A missing user id is sent as an empty string rather than left out.
                    formData.put("user_id", Storage.userId(context) != null ? Storage.userId(context) : "");

                    Log.d(TAG, "getParams: formData = " + formData);

                    return formData;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);
        } else Alerts.dialogNoInternet(context, true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both branches read only grantResults[0]; an empty array, as returned when the request is
        // interrupted, is treated as a denial.
        if (requestCode == Const.RC_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the splash restarts itself, so the new instance runs loadData and
                    // init again and this time moves on to requestOtherPermissions; the new intent
                    // has no "data" extra, so isRedirectionRequired stays false there.
                    startActivity(new Intent(context, SplashActivity.class));
                    Transitions.finishActivity(context);
                }

            } else { // If permission is denied
                // A denial leaves a choice that cannot be cancelled: open the app's settings page
                // or finish.
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage("This app require location permission. Please enable it in settings.")
                        .setPositiveButton("Open Settings", (dialogInterface, i) ->
                                this.openPermissionScreen())
                        .setNegativeButton("Close App", (dialogInterface, i) ->
                                this.finish())
                        .show();
            }
        } else if (requestCode == RC_NETWORK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                // A grant goes straight to reading location.
                this.getCurrentLocation();
            } else {
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage("This apps require some necessary permissions. Please enable those in settings.")
                        .setPositiveButton("Open Settings", (dialogInterface, i) ->
                                this.openPermissionScreen())
                        .setNegativeButton("Close App", (dialogInterface, i) ->
                                this.finish())
                        .show();
            }
        }
    }

    /**
     * A logged-in user or a guest (isSkipped() == 2) gets MainActivity. Anyone else gets
     * SignInActivity, after the intro slides on a first install.
     */
    public void checkLoginState() {

        // Logged-in status is checked first, so a logged-in user who also skipped takes this
        // branch; the two branches route in the same way.
        if (new Prefs(context).isLoggedIn()) {
            if (isRedirectionRequired && redirectKey != null && !redirectKey.isEmpty()) {
                // Only the exact key "vehicle" opens InProgressActivity; any other key, or none,
                // opens MainActivity.
                if (redirectKey.equals("vehicle")) {
                    startActivity(new Intent(context, InProgressActivity.class));                   // redirect to InProgress activity
                } else {
                    startActivity(new Intent(context, MainActivity.class));
                }
            } else {
                startActivity(new Intent(context, MainActivity.class));
            }
        } else if (new Prefs(context).isSkipped() == 2) {
            if (isRedirectionRequired && redirectKey != null && !redirectKey.isEmpty()) {
                if (redirectKey.equals("vehicle")) {
                    startActivity(new Intent(context, InProgressActivity.class));                   // redirect to InProgress activity
                } else {
                    startActivity(new Intent(context, MainActivity.class));
                }
            } else {
                startActivity(new Intent(context, MainActivity.class));
            }
        } else {
            // a first install shows the intro slides first; their last page opens SignInActivity
            startActivity(new Intent(context, new Prefs(context).isFirstFirstTimeInstall() ? IntroActivity.class : SignInActivity.class));
        }

        // Every branch finishes the splash after starting the next screen, so going back from that
        // screen does not return here.
        Transitions.finishActivity(context);
    }

    public void openPermissionScreen() {

        // Opens the system details page for this app's own package, where the user can grant
        // permissions by hand.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returning from this screen reruns no check, since isAwaitingLocationSettings is not set
        // on this path.
        startActivity(intent);
    }

    /**
     * Back does nothing here because super is not called, so the splash can only be left through
     * routing or a finish.
     */
    @Override
    public void onBackPressed() {

    }

}
