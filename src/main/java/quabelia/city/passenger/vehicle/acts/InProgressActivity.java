/*
 * Routing screen that asks the server whether the user has a ride in progress, then hands off to
 * another screen. A found ride is saved to Prefs and DriverTrackingActivity is opened. Otherwise
 * the stored tracking key and pending ride are cleared and VehicleHomeActivity is opened. Every
 * response path, including errors, ends in showHome, which finishes this activity. When offline it
 * only shows a toast and finishes, with no routing.
 */
package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.models.Ride;
import quabelia.city.passenger.vehicle.utils.Utility;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InProgressActivity extends AppCompatActivity {
    private static final String TAG = InProgressActivity.class.getSimpleName();
    private Context context = this;
    /**
     * Set only when the first result parses successfully. showHome branches on whether it is null.
     */
    private Ride ride;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_progress);
        String lanCode = SharedPref.getString(context, "Language");
        String defaultLanguage = Locale.getDefault().getLanguage();
        AsyncTask.execute(() -> {
            if (lanCode != null && !defaultLanguage.equals(lanCode)) {
                Utility.changeLanguage(context, lanCode, false);
            }
        });
        getRideDetails();
    }

    private void getRideDetails() {
        if (NetworkUtils.isConnected(context)) {
            // A private queue is created for this one request, and each handler stops it as soon
            // as a reply or error arrives.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_CHECK_IN_PROGRESS_RIDE,
                    response -> {
                        Log.d(TAG, "onResponse: getRideDetails -> response = " + response);
                        requestQueue.stop();
                        try {
                            JSONObject object = new JSONObject(response);
                            // When "status" is true, the first element of "result" is taken as the
                            // ride. An empty array makes getJSONObject(0) throw, so the catch
                            // routes home with ride still null.
                            boolean success = object.getBoolean("status");
                            if (success) {
                                JSONArray dataArr = object.getJSONArray("result");
                                JSONObject jo = dataArr.getJSONObject(0);
                                ride = new Gson().fromJson(jo.toString(), Ride.class);
                                // The ride is persisted before navigation, so it is stored before
                                // the next screen starts.
                                new Prefs(context).savePendingRide(ride);
                                showHome();
                            } else {
                                showHome();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getRideDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            showHome();
                        }
                    },
                    error -> {
                        Log.e(TAG, "getRideDetails: " + error.getMessage());
                        requestQueue.stop();
                        Alerts.toast(context, error.getMessage());
                        showHome();
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("user_id", Storage.userId(context));
                    Log.d(TAG, "getParams: getRideDetails -> formData = " + formData);
                    return formData;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            Alerts.toast(context, "No internet");
            finish();
        }
    }

    /**
     * Chooses the next screen from the ride field. Both paths apply the transition and finish this
     * activity, so back does not return here.
     */
    private void showHome() {
        if (ride != null)
            startActivity(new Intent(context, DriverTrackingActivity.class));
        else {
            // Passing null to both setters clears any stale tracking key and pending ride when no
            // ride is in progress.
            new Prefs(context).saveTrackingKey(null);
            new Prefs(context).savePendingRide(null);
            startActivity(new Intent(context, VehicleHomeActivity.class));
        }
        Transitions.startActivity(context);
        finish();
    }
}
