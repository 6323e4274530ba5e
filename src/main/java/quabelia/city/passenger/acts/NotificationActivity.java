/*
 * Lists the signed-in user's notifications. init sets up the toolbar and a vertical list, hides
 * the empty-state view and then fetches. getNotifications posts the user id as a RequestJson
 * through the shared AppController queue under a tag. The callback either fills a
 * NotificationAdapter or shows the empty state. showProgress and showNoData each hide the other
 * view when they turn their own view on. Because each calls the other only with false, they never
 * recurse, and after either call at most one of the two views is visible.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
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
import quabelia.city.passenger.adapters.NotificationAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Notification;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = NotificationActivity.class.getSimpleName();
    private RecyclerView listNotifications;
    /**
     * Assigned in init before showNoData is first called; every later showNoData call relies on it
     * being set.
     */
    private LinearLayout layoutNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        init();
    }

    private void init() {
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Notifications");
        }

        layoutNoData = findViewById(R.id.layoutNoData);
        // Starts with the empty state hidden; the fetch result decides whether it appears.
        showNoData(false);

        listNotifications = findViewById(R.id.listNotifications);
        listNotifications.setLayoutManager(new LinearLayoutManager(context));

        getNotifications();
    }

    private void getNotifications() {
        if (NetworkUtils.isConnected(context)) {
            String tag_json_obj = "getNotifications";
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            // The user id is read from Storage when the request is built, and the map goes
            // straight into the RequestJson constructor.
            formData.put("user_id", Storage.userId(context));

            Log.d(TAG, "getNotifications: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(
                    Request.Method.POST,
                    BaseURL.URL_NOTIFICATIONS,
                    formData,
                    response -> {
                        showProgress(false);

                        // The response object is turned back into text for logging and validation;
                        // the list itself is later read from the object through getString("data").
                        String json = response.toString();

                        Log.d(TAG, "getNotifications: json = " + json);

                        try {
                            // If isValidResponse rejects the text, nothing follows the hidden
                            // overlay: no list and no empty state.
                            if (NetworkUtils.isValidResponse(json)) {
                                JSONObject respObj = new JSONObject(json);
                                // The flag key is "responce" as written; a false value is handled
                                // in the else branch below.
                                boolean status = respObj.getBoolean("responce");
                                if (status) {
                                    JSONArray dataArr = respObj.getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        // The TypeToken keeps the List<Notification> element type,
                                        // so Gson maps the whole "data" array in one call.
                                        Type type = new TypeToken<List<Notification>>() {}.getType();
                                        ArrayList<Notification> notifications = new Gson().fromJson(response.getString("data"), type);

                                        NotificationAdapter notificationAdapter = new NotificationAdapter(notifications);
                                        listNotifications.setAdapter(notificationAdapter);
                                    } else {
                                        Log.e(TAG, "getNotifications: No notifications found");
                                        showNoData(true);
                                    }
                                } else {
                                    // A false flag is treated like an empty list, and the empty
                                    // state is shown.
                                    Log.e(TAG, "getNotifications: False response from server");
                                    showNoData(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is logged, shown as a toast and ends in the empty
                            // state.
                            Log.e(TAG, "getNotifications: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            showNoData(true);
                        }
                    },
                    error -> {
                        // Alerts.handleVolleyError deals with the failure. The overlay is then
                        // hidden and the empty state shown, and showing the empty state hides the
                        // overlay again anyway.
                        Alerts.handleVolleyError(error, "getNotifications", context, true);
                        showProgress(false);
                        showNoData(true);
                    }
            );

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The progress layout is looked up on every call rather than kept in a field.
     */
    private void showProgress(boolean state) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (state) {
            showNoData(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else
            layoutProgress.setVisibility(View.GONE);
    }

    private void showNoData(boolean state) {
        if (state) {
            showProgress(false);
            layoutNoData.setVisibility(View.VISIBLE);
        } else
            layoutNoData.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing relies on Transitions.finishActivity.
        Transitions.finishActivity(context);
    }

}
