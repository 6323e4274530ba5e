/*
 * Shows a feedback form for one order. On start it reads the store id, order id and list position
 * from the launching intent, posts a store lookup and loads the first returned store's image into
 * the header. On submit it posts the rating, the typed feedback and two yes/no answers, with a
 * progress overlay visible while the request runs. The submit request closes the screen on every
 * response and error except a reply that isValidResponse rejects. The store request closes it only
 * when no store comes back, the JSON fails to parse or the request errors. A successful submit
 * hands RESULT_OK and the original position back to the caller.
 */
package quabelia.city.passenger.acts.order;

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

    /**
     * The activity itself, passed to every network, toast, dialog and transition helper below.
     */
    private Context context = this;
    private String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * storeId comes from the intent extra named "professionalId" and orderId from "order_id"; both
     * are put into the form maps as given, so a missing extra becomes a null value there.
     */
    private String storeId, orderId;
    private RelativeLayout layoutParent;
    /**
     * Row index supplied by the caller (0 when absent); it is echoed back unchanged in the
     * RESULT_OK intent after a successful submit.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        init();
    }

    /**
     * Must run after setContentView because it looks up views. It ends by starting the store
     * request, so the image arrives asynchronously after the screen is already showing.
     */
    private void init() {
        storeId = getIntent().getStringExtra("professionalId");
        orderId = getIntent().getStringExtra("order_id");
        position = getIntent().getIntExtra("position", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Feedback");
        }

        // Kept as a field because submitFeedback anchors its "Please give a rating" snackbar to
        // it.
        layoutParent = findViewById(R.id.layoutParent);

        getStoreDetails();
    }

    /**
     * Posts store_id and, on success, uses only the image of the first store in "data"; no other
     * Store field is read here. With no connection nothing is requested, and the screen stays open
     * behind the no-internet dialog.
     */
    private void getStoreDetails() {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", storeId);

            Log.d(TAG, "getStoreDetails: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_STORES_URL, formData,
                    response -> {
                        String json = response.toString();

                        Log.d(TAG, "getStoreDetails: json = " + json);

                        try {
                            // If isValidResponse rejects the body, neither branch runs: no image,
                            // no toast, and the activity is not finished.
                            if (NetworkUtils.isValidResponse(json)) {
                                JSONObject respObj = new JSONObject(json);
                                JSONArray dataArr = respObj.getJSONArray("data");

                                // An empty array ends the screen; for example {"data":[]} toasts
                                // "No store found" and finishes.
                                if (dataArr.length() > 0) {
                                    Type type = new TypeToken<List<Store>>() {
                                    }.getType();
                                    // Gson parses the "data" array a second time from its raw
                                    // string, turning each element into a Store; only element 0 is
                                    // used.
                                    ArrayList<Store> stores = new Gson().fromJson(response.getString("data"), type);

                                    Log.d(TAG, "getStoreDetails: stores.size() = " + stores.size());

                                    ImageView imgStore = findViewById(R.id.imgStore);
                                    // The image value is appended to IMG_STORE_URL as a path, so a
                                    // value of "a.png" becomes IMG_STORE_URL followed by "a.png".
                                    String imgUrl = BaseURL.IMG_STORE_URL + stores.get(0).getImage();

                                    Log.d(TAG, "getStoreDetails: imgUrl = " + imgUrl);

                                    Picasso.with(context)
                                            .load(imgUrl)
                                            .placeholder(R.color.colorImgPlaceholder)
                                            .into(imgStore);
                                } else {
                                    Log.e(TAG, "getStoreDetails: No store found");
                                    Alerts.toast(context, "No store found");

                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getStoreDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());

                            finish();
                        }
                    },
                    error -> {
                        // Any network error ends the screen once the error helper has reported it.
                        Alerts.handleVolleyError(error, "getStoreDetails", context, true);
                        finish();
                    });

            AppController.getInstance().addToRequestQueue(jsonObjReq, "getStoreDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Takes a View, the signature Android uses for click handlers declared in layout XML. The
     * widgets are looked up on every call, so each tap reads their current state.
     */
    public void submitFeedback(View view) {
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        TextInputEditText fieldFeedback = findViewById(R.id.fieldFeedback);
        RadioGroup rgMobile = findViewById(R.id.rgMobile);
        RadioGroup rgSelfMobile = findViewById(R.id.rgSelfMobile);

        String mobileOffered = "";
        String mobileAsked = "";

        float rating = ratingBar.getRating();

        // A zero rating blocks submission: nothing is sent and only the snackbar appears.
        if (rating > 0) {
            // getCheckedRadioButtonId returns -1 when no button in the group is checked. An
            // unanswered question then matches neither id below and is sent as an empty string,
            // not "0".
            int radioMobileOffered = rgMobile.getCheckedRadioButtonId();
            int radioMobileAsked = rgSelfMobile.getCheckedRadioButtonId();

            //Get Mobile offered
            if (radioMobileOffered == R.id.radioMobileOfferedYes) {
                mobileOffered = "1";
            }
            if (radioMobileOffered == R.id.radioMobileOfferedNo) {
                mobileOffered = "0";
            }

            //get Mobile asked
            if (radioMobileAsked == R.id.radioMobileAskedYes) {
                mobileAsked = "1";
            }
            if (radioMobileAsked == R.id.radioMobileAskedNo) {
                mobileAsked = "0";
            }

            if (NetworkUtils.isConnected(context)) {
                // The overlay is shown before the request is queued, and both the response and
                // error handlers hide it first thing.
                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", storeId);
                // String.valueOf on the float sends decimal text, so 4 stars becomes "4.0" and
                // three and a half becomes "3.5".
                formData.put("rating", String.valueOf(rating));
                // getText() may return null, and requireNonNull throws in that case instead of
                // sending "null"; empty input is sent as "".
                formData.put("feedback", Objects.requireNonNull(fieldFeedback.getText()).toString());
                formData.put("is_mobile_no_offered", mobileOffered);
                formData.put("is_mobile_no_asked", mobileAsked);
                formData.put("order_id", orderId);
                // The user id is read from Storage at submit time rather than cached in a field.
                formData.put("user_id", Storage.userId(context));

                Log.d(TAG, "submitFeedback: formData = " + formData);

                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_SUBMIT_FEEDBACK, formData,
                        response -> {
                            showProgress(false);

                            String json = response.toString();

                            Log.d(TAG, "submitFeedback: json = " + json);

                            try {
                                if (NetworkUtils.isValidResponse(json)) {
                                    // A false "response" flag shows the server's "msg" instead.
                                    // The screen still closes without a result being set, so the
                                    // caller gets the default RESULT_CANCELED.
                                    if (response.getBoolean("response")) {
                                        Alerts.toast(context, "Submitted successfully");

                                        // setResult has to run before the activity finishes, or
                                        // the caller never receives RESULT_OK and the position.
                                        setResult(Activity.RESULT_OK, new Intent()
                                                .putExtra("position", position));
                                    } else {
                                        String message = response.getString("msg");
                                        Alerts.toast(context, message);
                                    }

                                    Transitions.finishActivity(context);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "submitFeedback: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());

                                // A parse failure closes the screen with plain finish() rather
                                // than Transitions.finishActivity, unlike the other exits of this
                                // request.
                                finish();
                            }
                        },
                        error -> {
                            showProgress(false);

                            Alerts.handleVolleyError(error, "submitFeedback", context, true);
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
     * GONE removes the overlay from layout entirely rather than only making it invisible.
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
        // The toolbar's up arrow goes through onBackPressed so both exits use the same
        // Transitions.finishActivity call; the super result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridden without calling super, so back always closes through Transitions.finishActivity
     * instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
