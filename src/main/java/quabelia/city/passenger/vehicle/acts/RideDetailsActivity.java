/*
 * Shows one ride's details. The ride passed as JSON in the "data" extra is parsed first so that
 * its id can be sent in a POST to the ride-details endpoint, and the record that comes back
 * replaces it and fills the text views. The call, map and navigate buttons read the item field
 * only when tapped, so once the response has arrived they act on the refreshed ride. A progress
 * layout is shown while the request is in flight and hidden in both the success and the error
 * callback. Back and Up both close the screen through the shared transition helper.
 */
package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.models.Ride;
import quabelia.city.passenger.vehicle.utils.GoogleMapUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideDetailsActivity extends AppCompatActivity {

    private static final String TAG = RideDetailsActivity.class.getSimpleName();
    /**
     * Holds the activity itself so the click lambdas and the Volley callbacks can use it for
     * toasts, string lookups and starting intents.
     */
    private Context context = this;

    /**
     * Set in onCreate from the intent extra and replaced in the getData response, so which ride a
     * button or getParams sees depends on whether the response has arrived yet.
     */
    private Ride item;
    private TextView textId, textRequestedDate, textCreatedDate, textStatus, textPickUpAddress,
            textDropAtAddress, textName, textPassengers, textCash, textDistance, textDuration,
            textAddress, textPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);
        // Gson returns null for a null string, so getParams needs the "data" extra to be present
        // before it can read the ride id.
        item = new Gson().fromJson(getIntent().getStringExtra("data"), Ride.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.details));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        textId = findViewById(R.id.textId);
        textCreatedDate = findViewById(R.id.textCreatedDate);
        textRequestedDate = findViewById(R.id.textRequestedDate);
        textStatus = findViewById(R.id.textStatus);
        textPickUpAddress = findViewById(R.id.textPickUpAddress);
        textDropAtAddress = findViewById(R.id.textDropAtAddress);
        textName = findViewById(R.id.textName);
        textPassengers = findViewById(R.id.textPassengers);
        textCash = findViewById(R.id.textCash);
        textDistance = findViewById(R.id.textDistance);
        textDuration = findViewById(R.id.textDuration);
        textAddress = findViewById(R.id.textAddress);
        textPhone = findViewById(R.id.textPhone);

        TextView
        btnCall = findViewById(R.id.btnCall),
        btnMap = findViewById(R.id.btnMap),
        btnNavigate = findViewById(R.id.btnNavigate);

        // Opens the dialer with the number pre-filled rather than placing the call, so no call
        // permission is needed.
        btnCall.setOnClickListener(view -> {
            String number = item.getDriverContactNo();

            // Numbers shorter than 10 characters are refused with a toast; longer ones are cut
            // down to their last 10 characters before "+91" is put in front.
            if (number.length() >= 10) {
                Intent intent = new Intent(Intent.ACTION_DIAL);

                if (number.length() == 10) {
                    intent.setData(Uri.parse("tel:+91" + number));
                } else {
                    // For example, a 12-character value keeps only characters 2 through 11, which
                    // are its final 10.
                    intent.setData(Uri.parse("tel:+91" + number.substring(number.length() - 10)));
                }

                context.startActivity(intent);
            } else {
                Alerts.toast(context, "Invalid contact number");
            }
        });

        btnMap.setOnClickListener(view -> {
            // Builds a maps URL with saddr set to the pickup coordinates and daddr set to the drop
            // coordinates, so the map shows the route between the two points.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + item.getPickUpLat() + "," +
                            item.getPickUpLong() + "&daddr=" + item.getDropUpLat() + "," + item.getDropUpLong()));
            // Aims the intent at a single named component in the Maps app instead of letting the
            // system offer a chooser.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        });

        btnNavigate.setOnClickListener(view -> {
            // Compares the statuses as numbers: "5" or "6" is greater than 4 and navigates to the
            // drop point, while "1" to "4" navigate to the pickup point. A status that is not
            // numeric throws NumberFormatException.
            if (Integer.parseInt(item.getStatus()) > Integer.parseInt("4")) {
                GoogleMapUtil.openNavigation(context, item.getDropUpLat(), item.getDropUpLong());
            } else {
                GoogleMapUtil.openNavigation(context, item.getPickUpLat(), item.getPickUpLong());
            }
        });

        // Runs after every view is bound, because the response handler writes into those views.
        getData();
    }

    /**
     * Does nothing but show the no-internet dialog when offline, which leaves the layout's default
     * text in place.
     */
    private void getData() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // Uses the app-wide Volley queue, so this request is sent alongside any others the app
            // has queued.
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_RIDE_DETAILS,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "onResponse: getData -> response = " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {
                                JSONArray ja = object.getJSONArray("result");
                                // Only the first element of "result" is used; an empty array
                                // throws JSONException, which ends in the toast below.
                                JSONObject jo = ja.getJSONObject(0);
                                item = new Gson().fromJson(jo.toString(), Ride.class);
                                textId.setText("ID:" + item.getUniqueId());
                                textCreatedDate.setText("Created on "
                                        + Objects.requireNonNull(TimeUtils.getFormattedDate(item.getCreatedDate()))[0]);
                                textRequestedDate.setText("Requested on "
                                        + Objects.requireNonNull(TimeUtils.getFormattedDate(item.getRequestedDate()))[0]);
                                textName.setText(item.getDriverName());
                                textPickUpAddress.setText(item.getPickUpAddress());
                                textDropAtAddress.setText(item.getDropUpAddress());
                                textPassengers.setText(item.getTotalPassengers());
                                // Shows the amount followed by the payment status in parentheses.
                                textCash.setText("\u20B9" + item.getAmount() + " (" + item.getPaymentStatus() + ")");
                                textDistance.setText(item.getDistance() + "KM");
                                textDuration.setText(item.getDuration());
                                // Hides the address line when the place is empty; otherwise the
                                // place is shown wrapped in parentheses.
                                if (item.getPlace().isEmpty()) {
                                    textAddress.setVisibility(View.GONE);
                                } else {
                                    textAddress.setText("(" + item.getPlace() + ")");
                                }
                                textPhone.setText(item.getDriverContactNo());
                                // A status outside "1" to "6" matches no case and leaves the
                                // status view with its layout text.
                                switch (item.getStatus()) {
                                    case "1":
                                        textStatus.setText(context.getString(R.string.pending));
                                        break;
                                    case "2":
                                        textStatus.setText(context.getString(R.string.canceled));
                                        break;
                                    case "3":
                                        textStatus.setText(context.getString(R.string.accepted));
                                        break;
                                    case "4":
                                        textStatus.setText(context.getString(R.string.ride_in_progress));
                                        break;
                                    case "5":
                                        textStatus.setText(context.getString(R.string.on_ride));
                                        break;
                                    case "6":
                                        textStatus.setText(context.getString(R.string.completed));
                                        break;
                                }
                            } else {
                                // When the server sets "status" to false, its "message" is shown
                                // instead of the details.
                                Alerts.toast(context, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getData: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Log.e(TAG, "getData: " + error.getMessage());
                        Alerts.toast(context, error.getMessage());
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("ride_id", item.getId());
                    Log.d(TAG, "getParams: getData -> formData = " + formData);
                    return formData;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Shown before the request is queued and hidden in both callbacks, so it stays visible for as
     * long as the request is outstanding.
     */
    private void showProgress(boolean show) {
        if (show) {
            findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutProgress).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) onBackPressed();
        // The Up button is first routed to onBackPressed, and the item is then still passed to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the screen closes through the shared helper and
        // its transition.
        Transitions.finishActivity(context);
    }

}
