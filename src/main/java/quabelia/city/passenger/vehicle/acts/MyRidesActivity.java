/*
 * Shows the user's bookings as a list. onCreate sets up a reversed RecyclerView over a shared
 * ArrayList and calls getRides. getRides posts the user id and appends each parsed Ride to that
 * list. Tapping an entry opens RideDetailsActivity with that ride as Gson JSON under the extra
 * "data". Load failures are reported in an inline error layout rather than by closing the screen.
 */
package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.adapters.RideAdapter;
import quabelia.city.passenger.vehicle.models.Ride;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRidesActivity extends AppCompatActivity {
    private static final String TAG = MyRidesActivity.class.getSimpleName();
    private Context context = this;

    private RecyclerView listRides;
    private ArrayList<Ride> items;
    private RideAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rides);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_by_booking));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listRides = findViewById(R.id.listRides);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // reverseLayout puts index 0 at the bottom, so the last ride in the response appears at
        // the top. stackFromEnd sets which edge the list fills from.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listRides.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        adapter = new RideAdapter(items);
        listRides.setAdapter(adapter);
        // The position indexes the same list the adapter displays, so the tapped row and the sent
        // ride match.
        adapter.setOnItemClickListener(position -> {
            startActivity(new Intent(context, RideDetailsActivity.class)
                    .putExtra("data", new Gson().toJson(items.get(position))));
            Transitions.startActivity(context);
        });
        getRides();
    }


    private void getRides() {
        showProgress(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseURL.URL_GET_RIDES,
                response -> {
                    showProgress(false);
                    Log.d(TAG, "getRides: response = " + response);
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // "result" is read before "status", so a response lacking "result" throws
                        // and shows the exception message even on a failure reply.
                        JSONArray dataArr = respObj.getJSONArray("result");
                        boolean success = respObj.getBoolean("status");
                        if (success) {
                            // On success, an empty array shows the "no bookings" message instead
                            // of an empty list.
                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    Ride item = new Gson().fromJson(dataArr.getJSONObject(i).toString(), Ride.class);
                                    items.add(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showError(true, getString(R.string.no_bookings_found));
                            }
                        } else {
                            // On failure the server's own "message" text is shown in the error
                            // layout.
                            showError(true, respObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getRides: " + e.getMessage());
                        showError(true, e.getMessage());
                    }
                },
                error -> {
                    // When error.getMessage() is null, showError keeps the error layout's existing
                    // text.
                    Alerts.handleVolleyError(error, "getRides", context);
                    showProgress(false);
                    showError(true, error.getMessage());
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                formData.put("user_id", Storage.userId(context));
                Log.d(TAG, "getRides: formData = " + formData);
                return formData;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);

    }


    private void showProgress(boolean show) {
        if (show) findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        else findViewById(R.id.layoutProgress).setVisibility(View.GONE);
    }

    /**
     * Makes the error layout visible and replaces its text only when message is non-null.
     */
    private void showError(boolean show, String message) {
        if (show) {
            findViewById(R.id.layoutError).setVisibility(View.VISIBLE);
            if (message != null) {
                TextView textError = findViewById(R.id.textError);
                textError.setText(message);
            }
        } else findViewById(R.id.layoutError).setVisibility(View.GONE);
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
        // Unlike the favourites screen, back here finishes this activity, using the Transitions
        // animation.
        Transitions.finishActivity(context);
    }
}
