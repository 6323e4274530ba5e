/*
 * Loads the current user's news notifications from the server and lists them, or shows a no-data
 * panel instead. onCreateView binds the progress, no-data and list views, then either starts the
 * request or shows a no-internet dialog. The Volley response is parsed with Gson into a
 * NotificationResponse. A non-empty list gets a vertical layout manager and a NotificationAdapter;
 * any other outcome ends in the no-data panel. showProgress and showNoData each hide the other
 * panel when showing their own, so at most one of them is visible.
 */
package quabelia.city.passenger.news.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Notification;
import quabelia.city.passenger.news.adapter.NotificationAdapter;
import quabelia.city.passenger.news.model.news.NotificationResponse;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationFragment extends Fragment {

    /**
     * Captured in onCreate and used afterward for every toast, dialog, resource string and Storage
     * lookup.
     */
    private Context context;
    private RecyclerView listNotifications;
    private RelativeLayout layoutProgress;
    private LinearLayout layoutNoData;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        layoutProgress = view.findViewById(R.id.layoutProgress);
        layoutNoData = view.findViewById(R.id.layoutNoData);
        listNotifications = view.findViewById(R.id.listNotifications);

        // Connectivity is checked once each time the view is created. When offline, no request is
        // made and nothing here retries it.
        if (NetworkUtils.isConnected(context)) {
            getNotifications();
        } else {
            Alerts.dialogNoInternet(context);
        }

        return view;
    }

    private void getNotifications() {
        showProgress(true);

        RequestQueue queue = AppController.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NOTIFICATIONS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden first, so every branch below leaves it off.
                        showProgress(false);
                        // The null check covers only a null body. Text that is not valid JSON
                        // is handled by the catch below.
                        if (response != null) {
                            NotificationResponse notificationResponse;
                            try {
                                notificationResponse = new Gson().fromJson(response, NotificationResponse.class);
                            } catch (JsonParseException e) {
                                notificationResponse = null;
                            }
                            if (notificationResponse == null) {
                                Alerts.toast(context, context.getString(R.string.text_something_went_wrong));
                                showNoData(true);
                                return;
                            }
                            if (notificationResponse.getResponse() && notificationResponse.getNotifications() != null) {
                                // An empty or missing list and a false response flag give the same
                                // result: a toast plus the no-data panel.
                                ArrayList<Notification> notifications = new ArrayList<>(notificationResponse.getNotifications());

                                if (notifications.size() > 0) {
                                    listNotifications.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                    listNotifications.setAdapter(new NotificationAdapter(notifications));
                                } else {
                                    Alerts.toast(context, "No notifications found.");
                                    showNoData(true);
                                }
                            } else {
                                Alerts.toast(context, "No notifications found.");
                                showNoData(true);
                            }
                        } else {
                            Alerts.toast(context, context.getString(R.string.text_something_went_wrong));
                            showNoData(true);
                        }
                    }
                }, (VolleyError error) -> {
            // A Volley error first shows the no-data panel, which also hides the spinner, then
            // passes the error to Alerts.handleVolleyError under the tag getNotifications.
            showNoData(true);
            Alerts.handleVolleyError(error, "getNotifications", context, true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Storage.userId(context));
                // Sent with the key notficationfor exactly as spelled and the value news,
                // alongside the stored user id.
                params.put("notficationfor", "news");
                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Showing the spinner first hides the no-data panel. The calls cannot loop, because
     * showNoData(false) does not call back into this method.
     */
    private void showProgress(boolean show) {
        if (show) {
            showNoData(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the panel first hides the spinner. Only the true branch calls showProgress, and it
     * passes false, so the mutual calls stop after one step.
     */
    private void showNoData(boolean show) {
        if (show) {
            showProgress(false);
            layoutNoData.setVisibility(View.VISIBLE);
        } else {
            layoutNoData.setVisibility(View.GONE);
        }
    }
}
