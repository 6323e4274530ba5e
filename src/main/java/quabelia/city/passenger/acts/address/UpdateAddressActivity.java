/*
 * Edits one saved address that arrives as JSON in the intent extra "data", with a spinner for
 * choosing its society. onCreate calls init first, which parses that address and fills the fields,
 * and then getAddressTypes, whose reply handler reads the parsed address to preselect its current
 * society. The spinner listener copies the chosen entry's id into addressTypeId, which
 * updateAddress checks and sends along with the form values. A successful update sets updated, and
 * onBackPressed turns that into RESULT_OK for the calling screen.
 */
package quabelia.city.passenger.acts.address;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Address;
import quabelia.city.passenger.models.AddressType;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressActivity extends AppCompatActivity {
    private static String TAG = UpdateAddressActivity.class.getSimpleName();

    // widgets
    private TextInputEditText fieldName, fieldMobile, fieldZipCode, fieldAddress, fieldHouseNumber, fieldLandmark;
    private RelativeLayout layoutParent;

    // variables
    private Context context = this;
    /**
     * Set to true only after the server confirms an update, and never reset, so one success during
     * the visit is enough for RESULT_OK.
     */
    private boolean updated = false;
    /**
     * Parsed once in init; getAddressTypes reads its socity_id and updateAddress reads its
     * location_id, so both depend on init having run first.
     */
    private Address address;
    /**
     * An empty value means no type is chosen, and updateAddress refuses to send.
     */
    private String addressTypeId = "";

    // start point
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        init();
        // Must come after init, because the reply handler compares each entry against the address
        // that init loads.
        getAddressTypes();
    }

    // initialize
    private void init(){
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("Update Address");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // widgets
        layoutParent = findViewById(R.id.layoutParent);
        fieldName = findViewById(R.id.fieldName);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldAddress = findViewById(R.id.fieldAddress);
        fieldLandmark = findViewById(R.id.fieldLandmark);
        fieldHouseNumber = findViewById(R.id.fieldHouseNumber);
        fieldZipCode = findViewById(R.id.fieldZipCode);
        fieldZipCode.setText(Storage.zipCode(context));

        // retrieve data
        address = new Gson().fromJson(getIntent().getStringExtra("data"), Address.class);

        // set data
        fieldName.setText(address.getReceiver_name());
        fieldMobile.setText(address.getReceiver_mobile());
        fieldAddress.setText(address.getAddress());
        fieldLandmark.setText(address.getLandmark());
        fieldHouseNumber.setText(address.getHouse_no());
        // Replaces the stored zip code set above with the address's own pincode, though the
        // society list is still requested with the stored zip code.
        fieldZipCode.setText(address.getPincode());
    }

    private void getAddressTypes(){
        boolean isConnected = NetworkUtils.isConnected(context);
        if(isConnected) {
            showProgressAddressType(true);
            String tag_json_obj = "json_socity_req";

            // request params
            Map<String, String> params = new HashMap<>();
            params.put("pincode", Storage.zipCode(context));
            Log.d(TAG, "makeGetSocityRequest: params = " + params);

            // A GET sends no form fields: the pincode goes in the address.
            RequestJsonArray jsonObjReq = new RequestJsonArray(Request.Method.GET,
                    BaseURL.GET_SOCITY_URL + "?pincode=" + Storage.zipCode(context), params, response -> {
                showProgressAddressType(false);
                Log.d(TAG, "getAddressTypes: response = " + response);

                // parse data
                try {
                    ArrayList<AddressType> addressTypes = new ArrayList<>();
                    AddressType addressType;

                    // Index of the entry to preselect; it stays 0, the "Select" entry, when no
                    // society matches the address.
                    int addressTypeIdDefaultPos = 0;
                    // Starting at -1 gives one extra pass that puts the "Select" entry first, so
                    // each server entry i ends up at list index i + 1.
                    for (int i = -1; i < response.length(); i++) {
                        addressType = new AddressType();
                        // add select value
                        if (i == -1) {
                            // add default 'select'
                            addressType.setId("");
                            addressType.setName("Select");
                        } else {
                            JSONObject jo = response.getJSONObject(i);

                            // get values
                            addressType.setId(jo.getString("socity_id"));
                            addressType.setName(jo.getString("socity_name"));

                            // check if it matches with the current address type then set as default
                            if (address.getSocity_id().equals(jo.getString("socity_id"))) {
                                addressTypeIdDefaultPos = i + 1;
                            }
                        }

                        // add to list
                        Log.d(TAG, "getAddressTypes: addressTypes.size() = " + addressTypes.size());
                        addressTypes.add(addressType);
                    }

                    // address types in the spinner
                    ArrayAdapter<AddressType> addressTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, addressTypes);
                    addressTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // spinner operations
                    Spinner spinnerAddressType = findViewById(R.id.spinnerAddressType);
                    spinnerAddressType.setAdapter(addressTypeAdapter);
                    // for setting default value
                    int spinnerPosition = addressTypeAdapter.getPosition(addressTypes.get(addressTypeIdDefaultPos));
                    spinnerAddressType.setSelection(spinnerPosition);

                    // Choosing "Select" puts back its empty id, which makes updateAddress refuse
                    // to send until a real society is picked.
                    spinnerAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            AddressType addressType = (AddressType) parent.getSelectedItem();
                            addressTypeId = addressType.getId();
                            Log.d(TAG, "onItemSelected: addressTypeId = "+addressTypeId);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // An empty array still fills the spinner, but only "Select" is offered, so no
                    // update can be sent until the list loads with entries.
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
        else{
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The view is looked up on each call, so this works whenever the layout is set, without
     * keeping a field for it.
     */
    private void showProgressAddressType(boolean show){
        ProgressBar progressBarAddressType = findViewById(R.id.progressBarAddressType);
        if(show){
            progressBarAddressType.setVisibility(View.VISIBLE);
        }
        else{
            progressBarAddressType.setVisibility(View.GONE);
        }
    }

    // click events
    public void updateAddress(View view){
        // internet available
        boolean isConnected = NetworkUtils.isConnected(context);
        if(isConnected) {
            // view values
            String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String addr = Objects.requireNonNull(fieldAddress.getText()).toString();
            String landmark = Objects.requireNonNull(fieldLandmark.getText()).toString();
            String zipCode = Objects.requireNonNull(fieldZipCode.getText()).toString();
            String houseNumber = Objects.requireNonNull(fieldHouseNumber.getText()).toString();

            // validations
            if (!mobile.isEmpty() && !name.isEmpty() && !addr.isEmpty() && !zipCode.isEmpty()
                    && !addressTypeId.isEmpty()) {
                // update address api
                boolean isConnect = ConnectivityReceiver.isConnected();
                if (isConnect) {
                    showProgress(true);

                    String tag_json_obj = "json_edit_address_req";

                    // request param
                    Map<String, String> params = new HashMap<>();
                    // The only value not read from the form; it is taken from the address passed
                    // in, so the edit applies to that record.
                    params.put("location_id", address.getLocation_id());
                    params.put("pincode", zipCode);
                    params.put("socity_id", addressTypeId);
                    params.put("house_no", houseNumber);
                    params.put("receiver_name", name);
                    params.put("receiver_mobile", mobile);
                    params.put("address", addr);
                    params.put("landmark", landmark);

                    RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                            BaseURL.EDIT_ADDRESS_URL, params, response -> {
                                Log.d(TAG, "updateAddress: response = " + response);
                                showProgress(false);

                                try {
                                    // The server spells this key "responce". A false value shows
                                    // a message and leaves updated unchanged.
                                    boolean status = response.getBoolean("responce");
                                    // Only a true value marks the edit as done; a reply without
                                    // this key falls to the catch below and leaves updated as it
                                    // was.
                                    if (status) {
                                        Alerts.toast(context, "Updated Successfully");
                                        showProgress(false);
                                        updated = true;
                                    } else {
                                        Alerts.toast(context, "Update failed");
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "updateAddress: " + e.getMessage());
                                    Alerts.toast(context, e.getMessage());
                                }

                            }, error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "updateAddress", context, true);
                    });

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
                }
            } else if (mobile.isEmpty()) {
                fieldMobile.requestFocus();
                fieldMobile.setError("Mobile number required");
            } else if (name.isEmpty()) {
                fieldName.requestFocus();
                fieldName.setError("Name is required");
            } else if (addr.isEmpty()) {
                fieldAddress.requestFocus();
                fieldAddress.setError("Address required");
            } else if (zipCode.isEmpty()) {
                fieldZipCode.requestFocus();
                fieldZipCode.setError("ZIP/PIN code is required");
            } else {
                Alerts.toast(context, "Please select address type");
            }
        }else{
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * While shown, the form is disabled, loses focus and the keyboard closes; hiding enables the
     * form again but does not restore focus.
     */
    private void showProgress(boolean show){
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if(show){
            layoutParent.clearFocus();
            layoutParent.setEnabled(false);
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        }
        else{
            layoutProgress.setVisibility(View.GONE);
            layoutParent.setEnabled(true);
        }
    }

    // tool bar events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // on back pressed
    @Override
    public void onBackPressed() {
        // Without a successful update no result is set, so the caller gets Android's default
        // cancelled result.
        if(updated){
            setResult(RESULT_OK);
        }
        Transitions.finishActivity(context);
    }
}
