/*
 * Shows the signed-in user's saved addresses in a list, fetched fresh from the server each time
 * the screen comes to the front. onResume drives getAddresses, which posts the stored user id and
 * turns the reply into Address objects for an AddressAdapter. A spinner layout and a "no record"
 * layout share the space; showProgress and showNoRecordFound keep at most one of them visible by
 * hiding the other whenever one is shown. The add button opens AddAddressActivity, and leaving
 * goes through Transitions.finishActivity for both the toolbar arrow and the back key.
 */
package quabelia.city.passenger.acts.address;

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
import quabelia.city.passenger.adapters.AddressAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Address;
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

import org.json.JSONException;

public class ManageAddressActivity extends AppCompatActivity {
    // widgets
    private RecyclerView listAddresses;
    /**
     * Shown when the server says false, the list comes back empty, the reply cannot be parsed, or
     * the request fails.
     */
    private LinearLayout layoutNoRecord;
    private RelativeLayout layoutProgress;

    // variables
    private Context context = this;
    private String TAG = ManageAddressActivity.class.getSimpleName();

    // start point
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_address);
        init();
    }

    /**
     * Runs on first start and again on every return, for example from AddAddressActivity, so the
     * list is requested anew each time instead of being kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAddresses();
    }

    // initialize
    private void init(){
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("My Addresses");
        }

        // view widgets
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutNoRecord = findViewById(R.id.layoutNoRecord);
        listAddresses = findViewById(R.id.listAddresses);
        // layout manager
        listAddresses.setLayoutManager(new LinearLayoutManager(context));
    }

    // click event
    public void addAddress(View view){
        // launch activity
        Intent intent = new Intent(context, AddAddressActivity.class);
        startActivity(intent);
        Transitions.startActivity(context);
    }

    // address api
    private void getAddresses(){
        // When offline, only the no-internet dialog appears; the list and both layouts stay as
        // they were.
        boolean isConnected = NetworkUtils.isConnected(context);
        if(isConnected){
            // request param
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Storage.userId(context));
            Log.d(TAG, "getAddresses: params = "+params);

            // Showing the spinner also hides any earlier "no record" layout, so a later reply with
            // data leaves only the list on screen.
            showProgress(true);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_ADDRESS_URL, params, response -> {
                        Log.d(TAG, "getAddresses: response = "+response);
                        showProgress(false);

                        try {
                            // The server spells this key "responce". A false value goes straight
                            // to the "no record" layout without reading "data".
                            boolean responce = response.getBoolean("responce");
                            if(responce){
                                // data
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Address>>() {}.getType();
                                // The "data" string is parsed as a JSON array into a list of
                                // Address through Gson's TypeToken, since a generic list type
                                // cannot be given as a plain class.
                                ArrayList<Address> deliveryAddresses = gson.fromJson(response.getString("data"), listType);
                                Log.d(TAG, "getAddresses: deliveryAddresses size = "+deliveryAddresses.size());
                                // add to adapter
                                AddressAdapter addressAdapter = new AddressAdapter(deliveryAddresses);
                                listAddresses.setAdapter(addressAdapter);
                                addressAdapter.notifyDataSetChanged();

                                // if empty then show no record found
                                if(deliveryAddresses.size() < 1){
                                    showNoRecordFound(true);
                                }
                            }
                            else{
                                showNoRecordFound(true);
                            }
                        } catch (JSONException e) {
                            // if exception while parsing data then show -no record found-
                            showNoRecordFound(true);
                            Log.e(TAG, "getAddresses: "+e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }

                    }, error -> {
                        // if error while getting data then show -no record found-
                        showNoRecordFound(true);
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getAddresses", context, true);
                    });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getAddresses");
        }
        else{
            Alerts.dialogNoInternet(context);
        }
    }

    // progress
    private void showProgress(boolean show){
        // Calls showNoRecordFound only with false, and showNoRecordFound calls this only with
        // false, so the two never call each other in a loop.
        if(show){
            showNoRecordFound(false);
            layoutProgress.setVisibility(View.VISIBLE);
        }
        else{
            layoutProgress.setVisibility(View.GONE);
        }
    }

    // shows when no record found and hides when record found
    private void showNoRecordFound(boolean show){
        if(show){
            showProgress(false);
            layoutNoRecord.setVisibility(View.VISIBLE);
        }
        else{
            layoutNoRecord.setVisibility(View.GONE);
        }
    }

    // tool bar events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, ending in
        // Transitions.finishActivity.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // on back pressed
    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
