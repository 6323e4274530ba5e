/*
 * Collects a rating and written feedback for the store behind an order. init reads the extras and
 * calls getStoreDetails, which posts the store id and loads the first returned store's image with
 * Picasso. It closes the activity when no store comes back, when parsing fails or when the request
 * errors. submitFeedback needs a rating above zero, posts the form, and on a true response sets
 * RESULT_OK with the caller's position before closing. storeId, orderId and position are filled in
 * init and shared by both requests.
 */
package quabelia.city.passenger.acts.booking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class FeedbackActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = FeedbackActivity.class.getSimpleName();
    private RelativeLayout layoutParent;
    private String storeId, orderId;
    /**
     * Defaults to 0 when the extra is absent and is echoed back unchanged in the result intent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();

    }

    private void init() {

        // The extra named professionalId is the value later sent as store_id in both requests.
        storeId = getIntent().getStringExtra("professionalId");
        orderId = getIntent().getStringExtra("order_id");
        position = getIntent().getIntExtra("position", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is set after setSupportActionBar, so it replaces any title the toolbar
            // had.
            getSupportActionBar().setTitle("Feedback");
        }

        layoutParent = findViewById(R.id.layoutParent);

        getStoreDetails();
    }

    private void getStoreDetails() {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", storeId);
            Log.d(TAG, "getStoreDetails: formData = " + formData);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_STORES_URL, formData, response -> {
                String json = response.toString();
                Log.d(TAG, "getStoreDetails: json = " + json);

                try {
                    // When isValidResponse returns false, nothing else happens: the activity stays
                    // open with no image.
                    if (NetworkUtils.isValidResponse(json)) {
                        // This array is only used for its length; the store list is read again
                        // from response with getString("data") for Gson.
                        JSONArray dataArr = new JSONObject(json).getJSONArray("data");

                        if (dataArr.length() > 0) // store found

                        {
                            Type type = new TypeToken<List<Store>>() {
                            }.getType();
                            ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);
                            Log.d(TAG, "getStoreDetails: stores.size() = " + stores.size());

                            // store image setup
                            ImageView imgStore = findViewById(R.id.imgStore);
                            // Only the first store in the list is used; its image name is appended
                            // to IMG_STORE_URL.
                            String imgUrl = BaseURL.IMG_STORE_URL + stores.get(0).getImage();
                            Log.d(TAG, "getStoreDetails: imgUrl = " + imgUrl);
                            Picasso.with(context).load(imgUrl).placeholder(R.color.colorImgPlaceholder).into(imgStore);

                        } else // store not found
                        {
                            Log.e(TAG, "getStoreDetails: No store found");
                            Alerts.toast(context, "No store found");
                            // With no store there is nothing to rate, so the activity closes
                            // directly, without Transitions.
                            FeedbackActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getStoreDetails: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                    finish();
                }
            }, error -> {
                Alerts.handleVolleyError(error, "getStoreDetails", context, true);
                // A request error also closes the screen after the error has been reported.
                finish();
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, "getStoreDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The View parameter is never read; the fields are looked up again on each call.
     */
    public void submitFeedback(View view) {
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        TextInputEditText fieldFeedback = findViewById(R.id.fieldFeedback);
        RadioGroup rgMobile = findViewById(R.id.rgMobile);
        RadioGroup rgSelfMobile = findViewById(R.id.rgSelfMobile);

        // These stay empty when no button in the matching group is checked, because
        // getCheckedRadioButtonId then matches neither id.
        String mobileOffered = "";
        String mobileAsked = "";

        float rating = ratingBar.getRating();

        // A zero rating blocks the request and shows a snackbar. For example, 3.5 stars passes and
        // is sent as "3.5".
        if (rating > 0) {

            int radioMobileOffered = rgMobile.getCheckedRadioButtonId();
            int radioMobileAsked = rgSelfMobile.getCheckedRadioButtonId();

            if (radioMobileOffered == R.id.radioMobileOfferedYes) mobileOffered = "1";
            if (radioMobileOffered == R.id.radioMobileOfferedNo) mobileOffered = "0";

            if (radioMobileAsked == R.id.radioMobileAskedYes) mobileAsked = "1";
            if (radioMobileAsked == R.id.radioMobileAskedNo) mobileAsked = "0";

            if (NetworkUtils.isConnected(context)) {
                showProgress(true);
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", storeId);
                formData.put("rating", String.valueOf(rating));
                // requireNonNull throws if the field's getText returns null, before any request is
                // queued.
                formData.put("feedback", Objects.requireNonNull(fieldFeedback.getText()).toString());
                formData.put("is_mobile_no_offered", mobileOffered);
                formData.put("is_mobile_no_asked", mobileAsked);
                formData.put("order_id", orderId);
                formData.put("user_id", Storage.userId(context));
                Log.d(TAG, "submitFeedback: formData = " + formData);
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_SUBMIT_FEEDBACK, formData, response -> {
                    // The progress overlay is hidden first in both callbacks, so it never outlives
                    // the request.
                    showProgress(false);
                    String json = response.toString();
                    Log.d(TAG, "submitFeedback: json = " + json);
                    try {
                        if (NetworkUtils.isValidResponse(json)) {
                            // Reads a boolean under "response"; when it is false, the server text
                            // under "msg" is shown instead.
                            boolean status = response.getBoolean("response");
                            if (status) {
                                Alerts.toast(context, "Submitted successfully");
                                // The result is set only on success and before finishing. Other
                                // exits leave the default cancelled result, so the caller can tell
                                // which row at position was rated.
                                setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
                            } else Alerts.toast(context, response.getString("msg"));
                            // Any valid response closes the screen, whether it reports success or
                            // failure.
                            Transitions.finishActivity(context);
                        }


                    } catch (JSONException e) {
                        Log.e(TAG, "submitFeedback: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                        FeedbackActivity.this.finish();
                    }
                }, error -> {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "submitFeedback", context, true);
                    // A failed submit also closes the activity, so the user is not left on the
                    // form.
                    Transitions.finishActivity(context);
                });

                AppController.getInstance().addToRequestQueue(jsonObjReq, "submitFeedback");
            } else {
                Alerts.dialogNoInternet(context);
            }
        } else {
            Alerts.snackBar(layoutParent, "Please give a rating");
        }

    }

    /**
     * Looks up layoutProgress on each call; true shows the overlay and false removes it from
     * layout with GONE.
     */
    private void showProgress(boolean show) {
        if (show) findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        else findViewById(R.id.layoutProgress).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed, so both exits go through Transitions.finishActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
