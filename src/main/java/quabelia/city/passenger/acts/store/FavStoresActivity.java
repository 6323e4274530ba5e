/*
 * Lists the user's favourite stores near their saved location and lets them choose one as the
 * current store. init wires up the toolbar and views, then at once calls getFavStores. That method
 * posts the user id and the saved latitude and longitude through the shared Volley queue, and
 * turns the reply's data array into Store objects for a StoreAdapter. Picking a store saves it to
 * Storage and moves on to MainActivity, which finishes this screen. showProgress and
 * showNoRecordFound toggle the two overlay layouts, and back goes to MainActivity only when a
 * store has already been saved.
 */
package quabelia.city.passenger.acts.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.adapters.StoreAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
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

public class FavStoresActivity extends AppCompatActivity {

    private static final String TAG = FavStoresActivity.class.getSimpleName();
    private Context context = this;
    /**
     * Looked up once in init and used later by the network callbacks and the overlay helpers.
     */
    private RelativeLayout layoutProgress;
    private LinearLayout layoutNoRecord;
    private RecyclerView rvStores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_stores);

        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_fav_stores));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutProgress = findViewById(R.id.layoutProgress);
        layoutNoRecord = findViewById(R.id.layoutNoRecord);

        rvStores = findViewById(R.id.rvStores);
        rvStores.setLayoutManager(new LinearLayoutManager(this));

        getFavStores();
    }

    private void getFavStores() {
        // Without a connection, a dialog is shown and no request is made.
        if (NetworkUtils.isConnected(context)) {
            String zipCode = Storage.zipCode(context);
            // An empty stored zip code skips the request without a word: no progress, no message,
            // and the list stays empty.
            if (!zipCode.isEmpty()) {
                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                formData.put("user_id", Storage.userId(context));
                // requireNonNull makes a missing saved location throw at once, instead of sending
                // a request without coordinates.
                formData.put("lat", Objects.requireNonNull(Storage.getMyLocation(context)).getLat());
                formData.put("lng", Objects.requireNonNull(Storage.getMyLocation(context)).getLng());
                Log.d(TAG, "getFavStores: formData = " + formData);

                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_FAV_STORES,
                        formData,
                        response -> {
                            // Progress is hidden first, so every branch below, the parse failure
                            // included, leaves the overlay closed.
                            showProgress(false);
                            String json = response.toString();
                            Log.d(TAG, "getFavStores: json = " + json);
                            try {
                                // When the helper rejects the reply, this callback shows nothing
                                // beyond hiding the progress overlay.
                                if (NetworkUtils.isValidResponse(json)) {
                                    // The data array is parsed here only to test whether it is
                                    // empty; Gson parses the same field again below into the typed
                                    // list.
                                    JSONArray dataArr = new JSONObject(json).getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        // The anonymous TypeToken subclass keeps the generic
                                        // List<Store> type, so Gson builds Store objects rather
                                        // than plain maps.
                                        Type type = new TypeToken<List<Store>>() {
                                        }.getType();

                                        ArrayList<Store> stores = new Gson()
                                                .fromJson(response.getString("data"), type);
                                        StoreAdapter storeAdapter = new StoreAdapter(stores);
                                        rvStores.setAdapter(storeAdapter);
                                        storeAdapter.notifyDataSetChanged();

                                        // Set after the adapter is attached. A selection stores
                                        // the choice, confirms it with a toast and leaves for
                                        // MainActivity.
                                        storeAdapter.setOnStoreSelectedListener(store -> {
                                            Storage.saveUserSelectedStore(context, store);
                                            Alerts.toast(context, "Store saved successfully");
                                            openMainActivity();
                                        });
                                    } else {
                                        Log.e(TAG, "getFavStores: No store found");
                                        Alerts.toast(context, "No store found");
                                        showNoRecordFound(true);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed or missing data field ends up here and shows the
                                // exception message together with the empty state.
                                Log.e(TAG, "getFavStores: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                                showNoRecordFound(true);
                            }
                        }, error -> {
                    Alerts.handleVolleyError(error, "getFavStores", context);
                    // The error goes to the shared handler first; the progress overlay is hidden
                    // either way.
                    showProgress(false);
                });

                AppController.getInstance().addToRequestQueue(jsonObjReq, "getFavStores");
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            // Before loading, focus is cleared, the keyboard is closed and any earlier empty state
            // is hidden. Hiding progress later does not bring that empty state back.
            findViewById(R.id.layoutParent).clearFocus();
            quabelia.city.passenger.utils.System.closeKeyboard(context);

            layoutProgress.setVisibility(View.VISIBLE);

            showNoRecordFound(false);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoRecordFound(boolean show) {
        if (show) layoutNoRecord.setVisibility(View.VISIBLE);
        else layoutNoRecord.setVisibility(View.GONE);
    }

    private void openMainActivity() {
        // MainActivity is started first and then this screen closes, so choosing a store replaces
        // this screen rather than stacking on top of it.
        startActivity(new Intent(context, MainActivity.class));
        Transitions.finishActivity(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A store saved earlier sends the user to MainActivity; with none saved, the screen simply
        // closes.
        if (Storage.userSelectedStore(context) != null)
            openMainActivity();
        else
            Transitions.finishActivity(context);
    }
}
