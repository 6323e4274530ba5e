/*
 * Feedback screen for one store. init reads the store and order ids from the launching Intent into
 * fields that both network calls reuse, then getStoreDetails loads the store's image.
 * submitFeedback is a public method taking a View, the signature of a layout click handler. It
 * validates the rating, maps the two radio groups to "1"/"0" flags and posts the form. Network,
 * JSON and server failures end with a toast or alert, and most of them also close the screen. A
 * successful submit sets RESULT_OK so the caller can tell it apart from the other exits.
 */
package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverFeedbackActivity extends AppCompatActivity {

    /**
     * Alias for this activity, used inside the Volley lambdas and passed to the helper classes.
     */
    private Context context = this;
    private String TAG = DriverFeedbackActivity.class.getSimpleName();
    private String storeId;
    private String orderId;
    private RelativeLayout layoutParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_feedback);
        init();
    }

    private void init() {

        // The store id arrives under the extra "professionalId". If that extra is absent, storeId
        // is null and is put into both forms as a null value.
        storeId = getIntent().getStringExtra("professionalId");
        orderId = getIntent().getStringExtra("order_id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Feedback");
        }

        layoutParent = findViewById(R.id.layoutParent);

        // Must run after storeId is assigned above, because the request body reads the field.
        getStoreDetails();
    }

    private void getStoreDetails() {
        // When offline, only the no-internet dialog is shown and the screen stays open without an
        // image.
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", storeId);
            Log.d(TAG, "getStoreDetails: formData = " + formData);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_STORES_URL, formData,
                    response -> {
                        String json = response.toString();
                        Log.d(TAG, "getStoreDetails: json = " + json);
                        try {
                            // When NetworkUtils.isValidResponse rejects the response, nothing else
                            // happens: no image is loaded and the screen stays open.
                            if (NetworkUtils.isValidResponse(json)) {
                                JSONObject object = new JSONObject(json);
                                JSONArray dataArr = object.getJSONArray("data");
                                if (dataArr.length() > 0) {
                                    Type type = new TypeToken<List<Store>>() {
                                    }.getType();
                                    // The "data" array is parsed twice: as a JSONArray for the
                                    // emptiness check, then by Gson into Store objects. Only the
                                    // first store's image is used.
                                    ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);
                                    Log.d(TAG, "getStoreDetails: stores.size() = " + stores.size());
                                    ImageView imgStore = findViewById(R.id.imgStore);
                                    // The full URL is the image base URL joined with the store's
                                    // image name, with no separator added here.
                                    String imgUrl = BaseURL.IMG_STORE_URL + stores.get(0).getImage();
                                    Log.d(TAG, "getStoreDetails: imgUrl = " + imgUrl);
                                    Picasso.with(context)
                                            .load(imgUrl)
                                            .placeholder(R.color.colorImgPlaceholder)
                                            .into(imgStore);
                                } else {
                                    Log.e(TAG, "getStoreDetails: No store found");
                                    Alerts.toast(context, "No store found");
                                    // With no store to show there is nothing to rate, so the
                                    // screen closes after the toast.
                                    finish();
                                }
                            }
                        } catch (
                                JSONException e) {
                            Log.e(TAG, "getStoreDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            finish();
                        }
                    },
                    error -> {
                        // Any Volley error closes the screen after the alert is shown.
                        Alerts.handleVolleyError(error, "getStoreDetails", context, true);
                        finish();
                    }
            );

            // Queued on the app-wide queue under the tag "getStoreDetails".
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getStoreDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }

    }

    public void submitFeedback(View view) {
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        TextInputEditText fieldFeedback = findViewById(R.id.fieldFeedback);
        RadioGroup rgMobile = findViewById(R.id.rgMobile);
        RadioGroup rgSelfMobile = findViewById(R.id.rgSelfMobile);
        // These stay "" when no button in the group is checked, and are then sent as empty flags.
        String mobileOffered = "";
        String mobileAsked = "";
        float rating = ratingBar.getRating();
        // A rating of 0 means no star was chosen. The request is skipped and a snackbar asks for a
        // rating.
        if (rating > 0) {
            int radioMobileOffered = rgMobile.getCheckedRadioButtonId();
            int radioMobileAsked = rgSelfMobile.getCheckedRadioButtonId();
            // Each group maps its Yes button to "1" and its No button to "0". A checked id
            // matching neither leaves the empty string.
            if (radioMobileOffered == R.id.radioMobileOfferedYes) {
                mobileOffered = "1";
            }
            if (radioMobileOffered == R.id.radioMobileOfferedNo) {
                mobileOffered = "0";
            }
            if (radioMobileAsked == R.id.radioMobileAskedYes) {
                mobileAsked = "1";
            }
            if (radioMobileAsked == R.id.radioMobileAskedNo) {
                mobileAsked = "0";
            }
            if (NetworkUtils.isConnected(context)) {
                // The progress overlay is shown before the request, and both the response and
                // error handlers hide it again.
                showProgress(true);
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", storeId);
                // The float is sent as its string form, so 4 stars becomes "4.0" and 3.5 stars
                // becomes "3.5".
                formData.put("rating", String.valueOf(rating));
                // Objects.requireNonNull throws NullPointerException if the field's text is null,
                // instead of sending "null".
                formData.put("feedback", Objects.requireNonNull(fieldFeedback.getText()).toString());
                formData.put("is_mobile_no_offered", mobileOffered);
                formData.put("is_mobile_no_asked", mobileAsked);
                formData.put("order_id", orderId);
                formData.put("user_id", Storage.userId(context));
                Log.d(TAG, "submitFeedback: formData = " + formData);
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_SUBMIT_FEEDBACK, formData,
                        response -> {
                            showProgress(false);
                            String json = response.toString();
                            Log.d(TAG, "submitFeedback: json = " + json);
                            try {
                                if (NetworkUtils.isValidResponse(json)) {
                                    // The server reports the outcome in the boolean "response".
                                    // Both branches close the screen, but only success sets
                                    // RESULT_OK.
                                    boolean success = response.getBoolean("response");
                                    if (success) {
                                        Alerts.toast(context, "Submitted successfully");
                                        setResult(RESULT_OK);
                                        Transitions.finishActivity(context);
                                    } else {
                                        // On failure the server's "msg" text is shown before the
                                        // screen closes, with no result set.
                                        Alerts.toast(context, response.getString("msg"));
                                        Transitions.finishActivity(context);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "submitFeedback: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                                // A parse error closes the screen with plain finish(), not the
                                // Transitions helper used on the other paths.
                                finish();
                            }
                        },
                        error -> {
                            showProgress(false);
                            Alerts.handleVolleyError(error, "submitFeedback", context, true);
                            Transitions.finishActivity(context);
                        }
                );
                AppController.getInstance().addToRequestQueue(jsonObjReq, "submitFeedback");
            } else {
                Alerts.dialogNoInternet(context);
            }
        } else {
            Alerts.snackBar(layoutParent, "Please give a rating");
        }

    }

    /**
     * Toggles the full-screen progress layout between VISIBLE and GONE.
     */
    private void showProgress(boolean show) {
        if (show) findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        else findViewById(R.id.layoutProgress).setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, so both exits close the screen
        // the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling without calling super, closing through the
        // Transitions helper.
        Transitions.finishActivity(context);
    }
}
