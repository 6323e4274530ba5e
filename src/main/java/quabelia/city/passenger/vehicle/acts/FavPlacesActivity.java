/*
 * Lists the user's saved favourite places and lets the user pick one. onCreate applies the stored
 * app language off the main thread, builds the list over a shared ArrayList and calls getRides.
 * getRides posts the user id and fills that list from the response. Tapping an entry returns it to
 * the caller as Gson JSON under the extra "data" with RESULT_OK. Back and up do not close the
 * screen; they start VehicleHomeActivity instead.
 */
package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.adapters.FavPlaceAdapter;
import quabelia.city.passenger.vehicle.models.FavPlace;
import quabelia.city.passenger.vehicle.utils.Utility;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavPlacesActivity extends AppCompatActivity {
    private static final String TAG = FavPlacesActivity.class.getSimpleName();
    private Context context = this;

    private RecyclerView listPlaces;
    /**
     * The same list instance is handed to the adapter, so appending here and then calling
     * notifyDataSetChanged is what refreshes the view.
     */
    private ArrayList<FavPlace> items;
    private FavPlaceAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_places);
        // The language switch runs on a background thread, and only when a code is stored and
        // differs from the device default. For example, a stored "fr" on an "en" device triggers
        // it.
        String lanCode = SharedPref.getString(context, "Language");
        String defaultLanguage = Locale.getDefault().getLanguage();
        AsyncTask.execute(() -> {
            if (lanCode != null && !defaultLanguage.equals(lanCode)) {
                Utility.changeLanguage(context, lanCode, false);
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_favorites));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listPlaces = findViewById(R.id.listPlaces);
        listPlaces.setLayoutManager(new LinearLayoutManager(context));
        items = new ArrayList<>();
        adapter = new FavPlaceAdapter(items);
        listPlaces.setAdapter(adapter);
        // The tapped place is serialized to JSON so the caller can rebuild a FavPlace from the
        // "data" extra.
        adapter.setOnItemClickListener(position -> {
            FavPlace item = items.get(position);
            setResult(RESULT_OK, new Intent().putExtra("data", new Gson().toJson(item)));
            Transitions.finishActivity(context);
        });
        // Despite its name, this loads favourite places, not rides.
        getRides();
    }


    private void getRides() {
        showProgress(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseURL.URL_GET_FAV_PLACES,
                response -> {
                    showProgress(false);
                    Log.d(TAG, "getRides: response = " + response);
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // The "data" array is read before the success flag. A response without
                        // "data" therefore throws and ends in showError with the exception's
                        // message, even when the flag would be false.
                        JSONArray dataArr = respObj.getJSONArray("data");
                        boolean success = respObj.getBoolean("responce");
                        if (success) {
                            // An empty array on success shows the "no favourites" message instead
                            // of an empty list.
                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    FavPlace item = new Gson().fromJson(dataArr.getJSONObject(i).toString(), FavPlace.class);
                                    items.add(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showError(true, getString(R.string.no_fav_places_found));
                            }
                        } else {
                            showError(true, "Server error occurred");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getRides: " + e.getMessage());
                        showError(true, e.getMessage());
                    }
                },
                error -> {
                    // error.getMessage() can be null, and showError then leaves the error layout's
                    // existing text unchanged.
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
     * A null message makes the error layout visible without replacing its text.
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

    /**
     * Starts the home screen with the transition animation but does not finish this activity.
     */
    private void showHome() {
        startActivity(new Intent(context, VehicleHomeActivity.class));
        Transitions.startActivity(context);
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
        // Back neither calls super nor finishes; it only starts the home screen.
        showHome();
    }
}
