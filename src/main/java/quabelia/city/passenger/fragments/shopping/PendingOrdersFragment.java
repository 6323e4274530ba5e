/*
 * Lists the user's pending shopping orders from GET_ORDER_URL, using the same user, store and
 * service_type "1" parameters as the history tab. getOrders clears the current list and refreshes
 * any adapter before sending. Each response then replaces both the list and the adapter. onResume
 * loads again whenever the shared "order canceled" flag is set, and never resets it. Row taps open
 * OrderDetailsActivity with the order's otp as well as the fields the history tab sends. A
 * MyLocationService is created with the view, connected in onStart and stopped in onDestroy;
 * location-settings, provider and geocoder helpers sit beside it.
 */
package quabelia.city.passenger.fragments.shopping;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.order.OrderDetailsActivity;
import quabelia.city.passenger.adapters.bookings.PendingBookingsAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.PendingOrder;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyLocationService;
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
import java.util.Locale;
import java.util.Map;

public class PendingOrdersFragment extends Fragment {

    private static String TAG = PendingOrdersFragment.class.getSimpleName();

    private Context context;
    private RecyclerView listOrders;
    private TextView textNoOrders;
    private RelativeLayout layoutProgress;
    /**
     * Created in onCreateView, so it is null before the first view exists. onStart and onDestroy
     * check for null.
     */
    private MyLocationService myLocationService;

    /**
     * Replaced by each successful response. The row click listener reads the field at click time.
     */
    private ArrayList<PendingOrder> pendingOrders = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context != null) {
            // The flag is never reset here, so every resume reloads while it stays set. Because
            // OrderHistoryFragment resets the flag when it reads it, this tab reloads only if it
            // resumes while the flag is still set.
            if (new Prefs(context).isOrderCanceled()) {
                getOrders();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart normally runs after onCreateView, so the service exists by then. The null check
        // covers any call made before a view has been created.
        if (myLocationService != null)
            myLocationService.connectAPI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are stopped when the fragment is destroyed, not when it stops, so they can
        // continue while the fragment is off screen.
        if (myLocationService != null)
            myLocationService.stopLocationUpdates();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        if (!new Prefs(context).isLoggedIn()) {
            Alerts.toastLong(context, "Sorry, you are not logged in");
            Transitions.finishActivity(context);
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Needs the attached context; the service is built before any request is sent.
        myLocationService = new MyLocationService(context);

        layoutProgress = (RelativeLayout) view.findViewById(R.id.layoutProgress);
        showProgress(false);

        textNoOrders = (TextView) view.findViewById(R.id.textNoOrders);
        showNoOrders(false);

        listOrders = (RecyclerView) view.findViewById(R.id.listOrders);
        listOrders.setLayoutManager(new LinearLayoutManager(context));

        // When offline, the dialog comes from here. getOrders checks again for calls made from
        // onResume.
        if (NetworkUtils.isConnected(context)) {
            getOrders();
        } else {
            Alerts.dialogNoInternet(context);
        }

        return view;
    }

    private void getOrders() {

        if (NetworkUtils.isConnected(context)) {

            pendingOrders.clear(); // required to clear old values
            // The notify is only needed when an adapter from an earlier response is set; on the
            // first load there is none.
            if (listOrders.getAdapter() != null) {
                listOrders.getAdapter().notifyDataSetChanged();
            }

            // This also hides the "no orders" text from a previous empty or failed result.
            showProgress(true);

            Map<String, String> params = new HashMap<>();
            params.put("user_id", Storage.userId(context));
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");
            Log.d(TAG, "getOrders: params = " + params);

            RequestJsonArray jsonObjReq = new RequestJsonArray(
                    com.android.volley.Request.Method.POST,
                    BaseURL.GET_ORDER_URL,
                    params,
                    response -> {

                        showProgress(false);

                        Log.d(TAG, "getOrders -> onResponse: response = " + response.toString());

                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<PendingOrder>>() {
                        }.getType();

                        // An empty JSON array gives an empty list, which the check below turns
                        // into the "no orders" text.
                        pendingOrders = gson.fromJson(response.toString(), listType);
                        // A new adapter is built for each response, so the click listener is
                        // attached again every time.
                        PendingBookingsAdapter pendingOrdersAdapter = new PendingBookingsAdapter(pendingOrders);
                        listOrders.setAdapter(pendingOrdersAdapter);
                        pendingOrdersAdapter.notifyDataSetChanged();

                        pendingOrdersAdapter.setOnItemClickListener(position -> {
                            String sale_id = pendingOrders.get(position).getSale_id();
                            String date = pendingOrders.get(position).getOn_date();
                            // For example, "09:00" and "11:00" become "09:00-11:00". The otp extra
                            // is sent only from this tab.
                            String time = pendingOrders.get(position).getDelivery_time_from() + "-"
                                    + pendingOrders.get(position).getDelivery_time_to();
                            String total = pendingOrders.get(position).getTotal_amount();
                            String status = pendingOrders.get(position).getStatus();
                            String deli_charge = pendingOrders.get(position).getDelivery_charge();
                            String otp = pendingOrders.get(position).getOtp();

                            Intent intent = new Intent(context, OrderDetailsActivity.class);
                            intent.putExtra("sale_id", sale_id);
                            intent.putExtra("date", date);
                            intent.putExtra("time", time);
                            intent.putExtra("total", total);
                            intent.putExtra("status", status);
                            intent.putExtra("deli_charge", deli_charge);
                            intent.putExtra("otp", otp);

                            startActivity(intent);

                            Transitions.startActivity(context);
                        });

                        if (pendingOrders.isEmpty()) {
                            showNoOrders(true);
                        }

                    },
                    error -> {
                        // On failure, the overlay is hidden and the "no orders" text is shown. The
                        // list was already cleared before the request.
                        showProgress(false);
                        showNoOrders(true);

                        Alerts.handleVolleyError(error, "getOrders", context, true);
                    });

            // Queued under the same "getOrders" tag as the history tab's request.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getOrders");

        } else {
            Alerts.dialogNoInternet(context);
        }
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

    /**
     * Uses the attached context. "Yes" opens the system location-source settings; "no" only
     * cancels the dialog and changes nothing.
     */
    private void showEnableLocationAlert() {

        new AlertDialog.Builder(context)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. If a provider query
     * throws, its message is shown as a toast and any flag not yet set stays false. If only the
     * network check fails, the GPS result decides.
     */
    public boolean isLocationEnabled() {
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Alerts.toast(context, e.getMessage());
        }

        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Asks the Geocoder for at most one address at the location's coordinates. A null location or
     * a geocoder failure throws inside the try, so the method returns null; it can also return an
     * empty list.
     */
    public List<Address> getAddress(Location location) {

        List<Address> addresses = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            Log.e("NewEntryActivity", e.toString());
        }
        return addresses;
    }

}
