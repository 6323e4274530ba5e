/*
 * Lists the logged-in user's bookings for service type 2 and opens a booking's details on tap.
 * onCreateView checks login, creates a location helper, hides the progress and empty-state views
 * and fetches orders when online; onResume fetches again only when Prefs reports a canceled order.
 * getOrders clears the list, posts user, store and service type to the order endpoint, parses the
 * returned JSON array with Gson into PendingOrder objects and binds a new adapter whose clicks
 * start BookingDetailsActivity with that order's fields. showProgress and showNoOrders keep the
 * overlay and the empty-state text from showing together, and the location helper is connected in
 * onStart and stopped in onDestroy.
 */
package quabelia.city.passenger.fragments.service;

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
import quabelia.city.passenger.acts.booking.BookingDetailsActivity;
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

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PendingBookingsFragment extends Fragment {

    private static String TAG = PendingBookingsFragment.class.getSimpleName();
    private Context context;
    private RelativeLayout layoutProgress;
    private RecyclerView listOrders;
    /**
     * Each successful response replaces this reference with the Gson result, so the click listener
     * reads whichever list is current at tap time.
     */
    private ArrayList<PendingOrder> pendingOrders = new ArrayList<>();
    private TextView textNoOrders;
    private MyLocationService myLocationService;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when Prefs reports a canceled order, so an ordinary return to this screen
        // keeps the current list; the null check skips the lookup before onAttach.
        if (context != null && new Prefs(context).isOrderCanceled()) {
            getOrders();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before the first onStart, so by then the helper normally exists.
        if (myLocationService != null) {
            myLocationService.connectAPI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with connectAPI in onStart so location updates stop when the fragment is
        // destroyed.
        if (myLocationService != null) {
            myLocationService.stopLocationUpdates();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        // finishActivity begins closing the host, but this method still builds and returns the
        // view and may still request orders.
        if (!new Prefs(context).isLoggedIn()) {
            Alerts.toastLong(context, "Sorry, you are not logged in");
            Transitions.finishActivity(context);
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        myLocationService = new MyLocationService(context);


        layoutProgress = view.findViewById(R.id.layoutProgress);
        // Both indicators start hidden; getOrders turns the overlay on once a request is sent.
        showProgress(false);
        textNoOrders = view.findViewById(R.id.textNoOrders);
        showNoOrders(false);

        listOrders = view.findViewById(R.id.listOrders);
        listOrders.setLayoutManager(new LinearLayoutManager(context));

        if (NetworkUtils.isConnected(context)) {
            getOrders();
        } else {
            Alerts.dialogNoInternet(context);
        }

        return view;
    }

    private void getOrders() {
        if (NetworkUtils.isConnected(context)) {
            // Clearing and notifying the current adapter empties the visible rows while the new
            // request is in flight.
            pendingOrders.clear();
            if (listOrders.getAdapter() != null) {
                listOrders.getAdapter().notifyDataSetChanged();
            }
            // Also hides the empty-state text through showNoOrders(false).
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Storage.userId(context));
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "2");
            Log.d(TAG, "getOrders: params = " + params);

            RequestJsonArray jsonObjReq = new RequestJsonArray(Request.Method.POST, BaseURL.GET_ORDER_URL, params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getOrders -> onResponse: response = " + response.toString());

                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<PendingOrder>>() {
                        }.getType();
                        // Gson fills PendingOrder fields from the JSON keys; the old adapter keeps
                        // the cleared list because a new adapter is built just below.
                        pendingOrders = gson.fromJson(response.toString(), listType);

                        PendingBookingsAdapter pendingBookingsAdapter = new PendingBookingsAdapter(pendingOrders);
                        listOrders.setAdapter(pendingBookingsAdapter);
                        pendingBookingsAdapter.notifyDataSetChanged();

                        pendingBookingsAdapter.setOnItemClickListener(position -> {
                            String sale_id = pendingOrders.get(position).getSale_id();
                            String date = pendingOrders.get(position).getOn_date();
                            // The slot is joined with a dash, so a from of "10:00" and a to of
                            // "12:00" give "10:00-12:00".
                            String time = pendingOrders.get(position).getDelivery_time_from() + "-" +
                                    pendingOrders.get(position).getDelivery_time_to();
                            String total = pendingOrders.get(position).getTotal_amount();
                            String status = pendingOrders.get(position).getStatus();
                            String deli_charge = pendingOrders.get(position).getDelivery_charge();
                            String otp = pendingOrders.get(position).getOtp();
                            Intent intent = new Intent(context, BookingDetailsActivity.class);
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

                        // A non-empty result leaves the empty text hidden, since
                        // showProgress(true) hid it when loading began.
                        if (pendingOrders.isEmpty()) {
                            showNoOrders(true);
                        }

                    }, error -> {
                showProgress(false);
                // On a failed request the empty-state text is shown alongside whatever
                // handleVolleyError reports.
                showNoOrders(true);
                Alerts.handleVolleyError(error, "getOrders", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getOrders");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Each of these two methods calls the other only with false, and the false branches call
     * nothing, so the mutual calls stop after one level.
     */
    private void showProgress(boolean show) {
        if (show) {
            showNoOrders(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the empty text first hides the overlay, so the two never appear together.
     */
    private void showNoOrders(boolean show) {
        if (show) {
            showProgress(false);
            textNoOrders.setVisibility(View.VISIBLE);
        } else {
            textNoOrders.setVisibility(View.GONE);
        }
    }

    private void showEnableLocationAlert() {
        // The positive button opens the system location settings screen; the negative one only
        // dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * True when either the GPS or the network provider is on; if a check throws, a toast shows the
     * message, and any flag not yet read stays false.
     */
    public boolean isLocationEnabled() {
        boolean isGPSEnabled = false, isNetworkEnabled = false;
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
     * Asks the Geocoder for at most one address at the location's latitude and longitude; the
     * result may be null or empty when nothing matches, and stays null if the lookup throws.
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
