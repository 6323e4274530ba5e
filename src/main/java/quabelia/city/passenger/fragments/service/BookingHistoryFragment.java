/*
 * Loads the user's booking history with a POST and lists it. onCreateView wires the views and
 * starts getOrders, and onResume calls it again when the Prefs cancelled flag is set. Gson parses
 * each reply into pastOrders, a new BookingHistoryAdapter is set, and its two click listeners read
 * pastOrders by position. Feedback comes back through onActivityResult, which marks the row and
 * redraws the list.
 */
package quabelia.city.passenger.fragments.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.booking.BookingDetailsActivity;
import quabelia.city.passenger.acts.booking.FeedbackActivity;
import quabelia.city.passenger.adapters.bookings.BookingHistoryAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.PastOrder;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Past bookings (service_type "2") from GET_DELIVERD_ORDER_URL, the second tab of MyBookingsActivity.
 * A row opens BookingDetailsActivity; its feedback button opens FeedbackActivity.
 */
public class BookingHistoryFragment extends Fragment {

    private static final String TAG = BookingHistoryFragment.class.getSimpleName();
    /**
     * The request code that tells feedback results apart in onActivityResult.
     */
    private static final int RC_FEEDBACK = 15;

    /**
     * Set in onAttach and used by every network, prefs and intent call below.
     */
    private Context context;
    private RelativeLayout layoutProgress;
    private TextView textNoOrders;
    private RecyclerView listOrders;
    private BookingHistoryAdapter adapter;
    /**
     * Replaced wholesale by each successful reply; the click listeners and onActivityResult index
     * into whichever list is current.
     */
    private ArrayList<PastOrder> pastOrders = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A booking cancelled meanwhile moves here: reload, and clear the flag that
        // PendingBookingsFragment reads, as OrderHistoryFragment does.
        if (context != null && new Prefs(context).isOrderCanceled()) {
            getOrders();
            // Reset after the reload is queued, so later resumes do not reload until the flag is
            // set again.
            new Prefs(context).setOrderCanceled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        textNoOrders = view.findViewById(R.id.textNoOrders);
        // The fragment_orders layout is shared, so the empty-state text is switched to the
        // bookings wording here.
        textNoOrders.setText(getString(R.string.no_bookings_found));
        listOrders = view.findViewById(R.id.listOrders);
        listOrders.setLayoutManager(new LinearLayoutManager(context));
        // Runs on each view creation, for example when the tab's view is rebuilt.
        getOrders();
        return view;
    }

    private void getOrders() {
        if (NetworkUtils.isConnected(context)) {
            // The empty message is hidden while loading and shown again only for an empty list or
            // an error.
            textNoOrders.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Storage.userId(context));
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "2");
            Log.d(TAG, "getOrders: params = " + params);

            RequestJsonArray jsonObjReq = new RequestJsonArray(Request.Method.POST, BaseURL.GET_DELIVERD_ORDER_URL, params,
                    response -> {
                        layoutProgress.setVisibility(View.GONE);
                        // Gson maps each array element to a PastOrder by field name. The field is
                        // reassigned before any click can happen, so the listeners read the new
                        // list.
                        pastOrders = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<PastOrder>>() {
                        }.getType());
                        // A new adapter is built on each load instead of updating the old one, so
                        // the listeners below are attached again each time.
                        adapter = new BookingHistoryAdapter(pastOrders);
                        listOrders.setAdapter(adapter);
                        adapter.setOnItemClickListener(position -> {
                            PastOrder order = pastOrders.get(position);
                            // The time extra joins the two bounds with a dash, so "10:00" and
                            // "12:00" give "10:00-12:00".
                            startActivity(new Intent(context, BookingDetailsActivity.class)
                                    .putExtra("sale_id", order.getSale_id())
                                    .putExtra("date", order.getOn_date())
                                    .putExtra("time", order.getDelivery_time_from() + "-" + order.getDelivery_time_to())
                                    .putExtra("total", order.getTotal_amount())
                                    .putExtra("status", order.getStatus())
                                    .putExtra("deli_charge", order.getDelivery_charge()));
                            Transitions.startActivity(context);
                        });
                        adapter.setOnFeedbackClickListener(position -> {
                            // Started for a result so onActivityResult can mark the row; the
                            // position goes out with the intent and is read back from the result
                            // data.
                            startActivityForResult(new Intent(context, FeedbackActivity.class)
                                    .putExtra("professionalId", pastOrders.get(position).getProfessional_id())
                                    .putExtra("order_id", pastOrders.get(position).getSale_id())
                                    .putExtra("position", position), RC_FEEDBACK);
                            Transitions.startActivity(context);
                        });
                        // An empty reply still sets an empty adapter, and then the empty message
                        // shows over it.
                        if (pastOrders.isEmpty()) textNoOrders.setVisibility(View.VISIBLE);
                    }, error -> {
                layoutProgress.setVisibility(View.GONE);
                // On an error the adapter is left as it was, so rows from an earlier load stay
                // visible under the message.
                textNoOrders.setVisibility(View.VISIBLE);
                Alerts.handleVolleyError(error, "getOrders", context, true);
            });
            // Queued on the app-wide queue under the tag "getBookingHistory".
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getBookingHistory");
        } else {
            // Offline, no request is sent and the current list stays.
            Alerts.dialogNoInternet(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The feedback given hides the row's feedback button.
        if (requestCode == RC_FEEDBACK && resultCode == Activity.RESULT_OK && data != null) {
            // getIntExtra falls back to 0, so a result without "position" marks the first row; the
            // position must fall within the current pastOrders.
            pastOrders.get(data.getIntExtra("position", 0)).setFeedback_submited("1");
            // Redraws so the row binds again with its new feedback state.
            adapter.notifyDataSetChanged();
        }
    }
}
