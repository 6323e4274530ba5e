/*
 * Lists the user's past shopping orders in a RecyclerView, loaded by a POST that sends the user
 * id, the selected store id and service_type "1". onCreateView checks login and connectivity and
 * then calls getOrders, which replaces both pastOrders and the adapter on each successful answer.
 * onResume loads again only when the shared "order canceled" flag in Prefs is set, and then clears
 * that flag. Row taps open OrderDetailsActivity. Feedback taps, and an automatic prompt for the
 * first order in the response, start FeedbackActivity for a result. onActivityResult then marks
 * the returned position as rated in the same list.
 */
package quabelia.city.passenger.fragments.shopping;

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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.order.FeedbackActivity;
import quabelia.city.passenger.acts.order.OrderDetailsActivity;
import quabelia.city.passenger.adapters.bookings.BookingHistoryAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.PastOrder;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows delivered shopping orders (service_type "1", as the pending tab beside it) from
 * GET_DELIVERD_ORDER_URL. Tapping a row opens its details. The first order is pushed for feedback
 * when it has none.
 */
public class OrderHistoryFragment extends Fragment {

    private String TAG = OrderHistoryFragment.class.getSimpleName();

    /**
     * Request code for FeedbackActivity, so onActivityResult can tell feedback results apart from
     * results of any other request.
     */
    private static final int RC_FEEDBACK = 15;

    /**
     * Set in onAttach and used for Prefs, dialogs, intents and the Activity cast. It stays null
     * until the fragment is attached.
     */
    private Context context;
    private RecyclerView listOrders;
    private TextView textNoOrders;
    private BookingHistoryAdapter adapter;
    private RelativeLayout layoutProgress;

    /**
     * Replaced as a whole by each successful response. The click listeners and onActivityResult
     * index into whichever list the field holds at that moment, so adapter positions must refer to
     * the latest response.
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
        if (context != null) {
            // The flag is read and then reset to false, so one set flag causes one reload here.
            // PendingOrdersFragment reads the same flag but never resets it.
            if (new Prefs(context).isOrderCanceled()) {
                getOrders();
                new Prefs(context).setOrderCanceled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        // When the user is not logged in, the activity is asked to finish, but this method still
        // builds the view and may still start a request.
        if (!new Prefs(context).isLoggedIn()) {
            Alerts.toastLong(context, "Sorry, you are not logged in");
            Transitions.finishActivity(context);
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        listOrders = view.findViewById(R.id.listOrders);
        listOrders.setLayoutManager(new LinearLayoutManager(context));

        layoutProgress = view.findViewById(R.id.layoutProgress);
        // Both the progress overlay and the empty-list text start hidden; getOrders shows the
        // overlay once a request is actually sent.
        showProgress(false);

        textNoOrders = view.findViewById(R.id.textNoOrders);
        textNoOrders.setText(getString(R.string.no_orders));
        showNoOrders(false);

        // When offline, the dialog comes from here and getOrders is never called. getOrders
        // repeats the check because onResume calls it directly.
        if (NetworkUtils.isConnected(context)) {
            getOrders();
        } else {
            Alerts.dialogNoInternet(context);
        }

        return view;
    }

    private void getOrders() {

        if (NetworkUtils.isConnected(context)) {

            // showProgress(true) also hides the "no orders" text, so a reload after an empty or
            // failed result does not show both.
            showProgress(true);

            Map<String, String> params = new HashMap<>();
            params.put("user_id", Storage.userId(context));
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");
            Log.d(TAG, "getOrders: params = " + params);

            RequestJsonArray jsonObjReq = new RequestJsonArray(
                    com.android.volley.Request.Method.POST,
                    BaseURL.GET_DELIVERD_ORDER_URL,
                    params,
                    response -> {
                        // The user may have left before the answer: nothing is shown or asked then.
                        if (!isAdded()) return;

                        showProgress(false);

                        Log.d(TAG, "getOrders -> onResponse: response = " + response.toString());

                        Type listType = new TypeToken<List<PastOrder>>() {
                        }.getType();

                        // Gson turns the JSON array into a new list of PastOrder. An empty array
                        // gives an empty list, and the else branch below then shows the "no
                        // orders" text.
                        pastOrders = new Gson().fromJson(response.toString(), listType);
                        // A fresh adapter is built for every response instead of the old one being
                        // updated, so the listeners below must be attached again each time.
                        adapter = new BookingHistoryAdapter(pastOrders);
                        listOrders.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // The lambda reads the pastOrders field when a row is clicked. Time is
                        // joined as "from-to", so delivery_time_from "10:00" and delivery_time_to
                        // "12:00" give "10:00-12:00".
                        adapter.setOnItemClickListener(position -> {
                            String sale_id = pastOrders.get(position).getSale_id();
                            String date = pastOrders.get(position).getOn_date();
                            String time = pastOrders.get(position).getDelivery_time_from() + "-"
                                    + pastOrders.get(position).getDelivery_time_to();
                            String total = pastOrders.get(position).getTotal_amount();
                            String status = pastOrders.get(position).getStatus();
                            String deli_charge = pastOrders.get(position).getDelivery_charge();

                            Intent intent = new Intent(context, OrderDetailsActivity.class);
                            intent.putExtra("sale_id", sale_id);
                            intent.putExtra("date", date);
                            intent.putExtra("time", time);
                            intent.putExtra("total", total);
                            intent.putExtra("status", status);
                            intent.putExtra("deli_charge", deli_charge);
                            startActivity(intent);
                            Transitions.startActivity(context);
                        });

                        // The position goes to FeedbackActivity so that the result can point back
                        // to this row.
                        adapter.setOnFeedbackClickListener(position -> {
                            openFeedbackForm(pastOrders.get(position), position);
                        });

                        // Only the first order in the response is checked for a missing rating.
                        // Orders whose status is "3" are skipped by the test below.
                        if (!pastOrders.isEmpty()) {
                            PastOrder pastOrder = pastOrders.get(0);
                            if (!pastOrder.getFeedback_submited().equals("1")) { // feedback is not submitted

                                if (!pastOrder.getStatus().equals("3")) {

                                    // The context must be an Activity here. When that activity is
                                    // the root of its task, the form opens at once. Otherwise a
                                    // dialog the user cannot dismiss by tapping outside asks
                                    // first.
                                    if (((Activity) context).isTaskRoot()) {
                                        openFeedbackForm(pastOrders.get(0), 0);

                                    } else {
                                        // "LATER" only dismisses the dialog. Nothing is stored, so
                                        // the same prompt returns on the next successful load.
                                        new AlertDialog.Builder(context)
                                                .setCancelable(false)
                                                .setMessage("We need your feedback for the service we provided to you last time. Can you please give us a minute?")
                                                .setPositiveButton("OK", (dialogInterface, i) -> {
                                                    openFeedbackForm(pastOrder, 0);
                                                })
                                                .setNegativeButton("LATER", (dialogInterface, i) -> dialogInterface.dismiss())
                                                .show();
                                    }
                                }
                            }
                        } else {
                            // The empty adapter set above stays in place; only the text is shown.
                            showNoOrders(true);
                        }

                    },
                    error -> {
                        // On a network or server error, the list and adapter from an earlier load
                        // remain unchanged, and the "no orders" text is shown over them.
                        showProgress(false);
                        showNoOrders(true);

                        Alerts.handleVolleyError(error, "getOrders", context, true);
                    });

            // The request is queued under the tag "getOrders", the same tag the pending-orders tab
            // uses.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getOrders");

        } else {
            Alerts.dialogNoInternet(context);
        }

    }

    /**
     * Starts the form for a result with the professional id, the sale id as "order_id" and the row
     * position. onActivityResult reads a "position" extra from the returned data.
     */
    private void openFeedbackForm(PastOrder pastOrder, int position) {
        startActivityForResult(
                new Intent(context, FeedbackActivity.class)
                        .putExtra("professionalId", pastOrder.getProfessional_id())
                        .putExtra("order_id", pastOrder.getSale_id())
                        .putExtra("position", position),
                RC_FEEDBACK
        );

        Transitions.startActivity(context);
    }

    /**
     * showProgress and showNoOrders hide each other when either is shown. They call each other
     * only with false, so the calls stop after one step.
     */
    private void showProgress(boolean b) {
        if (b) {
            showNoOrders(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoOrders(boolean b) {
        if (b) {
            showProgress(false);
            textNoOrders.setVisibility(View.VISIBLE);
        } else {
            textNoOrders.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_FEEDBACK) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The value defaults to 0, so a result without a "position" extra marks the
                    // first row as rated.
                    int position = data.getIntExtra("position", 0);
                    // This relies on pastOrders being the same list that was shown when the form
                    // opened. The adapter is always set by then, because feedback can only start
                    // from inside a response.
                    pastOrders.get(position).setFeedback_submited("1");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
