/*
 * Shows a bottom sheet where the passenger picks a payment method and, optionally, a nearby
 * driver, then books the Trip given to the constructor. When the view is created it starts two
 * independent requests, one for payment types and one for drivers near the pickup point. Each
 * response fills a three-column grid whose taps keep at most one item selected. The book button
 * calls bookTrip, which requires a chosen payment type, writes the choices into the shared Trip
 * and posts the whole trip as a form. On success it opens the tracking or completion screen. The
 * isRequestInProgress flag blocks further bookings until the booking request answers.
 */
package quabelia.city.passenger.vehicle.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.acts.DriverTrackingActivity;
import quabelia.city.passenger.vehicle.acts.RideCompleteActivity;
import quabelia.city.passenger.vehicle.adapters.DriverAdapter;
import quabelia.city.passenger.vehicle.adapters.PaymentTypeAdapter;
import quabelia.city.passenger.vehicle.models.Driver;
import quabelia.city.passenger.vehicle.models.PaymentType;
import quabelia.city.passenger.vehicle.models.Trip;
import quabelia.city.passenger.vehicle.utils.ProgressDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment2 extends BottomSheetDialogFragment {
    private static final String TAG = CheckoutFragment2.class.getSimpleName();
    /**
     * Set at the start of bookTrip. It is cleared in three places: the response's finally block,
     * the error callback, and the branch taken when no payment type is chosen. Without that last
     * reset a later tap could never book.
     */
    private boolean isRequestInProgress = false;

    private RecyclerView listPaymentTypes, listDrivers;
    private PaymentTypeAdapter paymentTypeAdapter;
    private DriverAdapter driverAdapter;
    private ProgressBar progressPaymentTypes, progressDrivers;

    private ArrayList<PaymentType> paymentTypes;
    private ArrayList<Driver> drivers;
    /**
     * Stays null until a payment row is tapped. bookTrip refuses to send anything while it is
     * null.
     */
    private PaymentType selectedPaymentType;
    /**
     * Optional. When no driver is tapped, bookTrip sends "0" as the driver id.
     */
    private Driver selectedDriver;
    private Trip trip;
    /**
     * Comes only from the two-argument constructor. The grid layout managers, toasts, Prefs,
     * Storage and the launch intents all use it, rather than the fragment's own attached context.
     */
    private Context context;
    private ProgressDialog progressDialog;

    public CheckoutFragment2() {
    }

    public CheckoutFragment2(Context context, Trip trip) {
        this.context = context;
        this.trip = trip;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Brought back by the empty constructor, it has no trip to book: it closes before its
        // view is made.
        if (trip == null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout2, container, false);

        // Built from getContext(), unlike most other calls here. It is not cancelable, so the
        // passenger cannot close it while a booking is being sent.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);

        progressPaymentTypes = view.findViewById(R.id.progressPaymentTypes);
        // The spinner field must be looked up before this call, because showPaymentTypeProgress
        // uses it. It stays hidden until getPaymentTypes shows it.
        showPaymentTypeProgress(false);

        listPaymentTypes = view.findViewById(R.id.listPaymentTypes);
        // Three items per row. The driver grid below uses the same layout.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(context, 3);
        listPaymentTypes.setLayoutManager(gridLayoutManager1);
        listPaymentTypes.setItemAnimator(new DefaultItemAnimator());

        progressDrivers = view.findViewById(R.id.progressDrivers);
        showDriversProgress(false);

        listDrivers = view.findViewById(R.id.listDrivers);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(context, 3);
        listDrivers.setLayoutManager(gridLayoutManager2);
        listDrivers.setItemAnimator(new DefaultItemAnimator());

        TextView btnBookTrip = view.findViewById(R.id.btnBookTrip);
        btnBookTrip.setOnClickListener(v -> {
            // Checked here so the passenger gets a toast. bookTrip checks the flag again on its
            // own.
            if (!isRequestInProgress) {
                bookTrip();
            } else {
                Alerts.toast(getContext(), "Booking in progress. Please wait.");
            }
        });

        // The two requests run in parallel and may answer in either order. Each one fills only its
        // own list and spinner, so the order does not matter.
        getPaymentTypes();
        getDrivers();

        return view;
    }

    private void getPaymentTypes() {
        showPaymentTypeProgress(true);
        // Uses the app-wide queue, like bookTrip.
        StringRequest request = new StringRequest(Request.Method.GET, BaseURL.URL_GET_PAYMENT_TYPES,
                response -> {
                    showPaymentTypeProgress(false);
                    Log.d(TAG, "getPaymentTypes: response = " + response);
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // Expects {"status": bool, "result": [{id, name, image}, ...]}. A false
                        // status shows nothing and raises no toast. A missing key throws
                        // JSONException, which the catch below turns into a toast.
                        if (respObj.getBoolean("status")) {
                            JSONArray dataArr = respObj.getJSONArray("result");
                            if (dataArr.length() > 0) {
                                // A fresh list with every item unselected, so nothing is
                                // preselected and selectedPaymentType stays null until a tap.
                                paymentTypes = new ArrayList<>();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    PaymentType item = new PaymentType();
                                    JSONObject obj = dataArr.getJSONObject(i);
                                    item.setId(obj.getString("id"));
                                    item.setName(obj.getString("name"));
                                    item.setImage(obj.getString("image"));
                                    item.setSelected(false);
                                    paymentTypes.add(item);
                                }
                                paymentTypeAdapter = new PaymentTypeAdapter(paymentTypes);
                                listPaymentTypes.setAdapter(paymentTypeAdapter);
                                paymentTypeAdapter.setOnItemClickListener(position -> {
                                    // Clears every flag, then sets the tapped one. For example,
                                    // tapping index 2 of 4 leaves entries 0, 1 and 3 false and
                                    // entry 2 true, and records entry 2 as the selection.
                                    // dataArr.length() equals the list size because the list was
                                    // built from that array.
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        paymentTypes.get(i).setSelected(false);
                                    }
                                    paymentTypes.get(position).setSelected(true);
                                    // Redraws every row, since the previously selected row may be
                                    // anywhere in the grid.
                                    paymentTypeAdapter.notifyDataSetChanged();
                                    selectedPaymentType = paymentTypes.get(position);
                                });
                            } else {
                                Log.e(TAG, "getVehicleTypes: Data array is empty");
                                // With an empty array no adapter is set, so the grid stays blank
                                // and booking stays blocked for lack of a payment type.
                                Alerts.toast(context, "No Payment Types Found");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getPaymentTypes: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error -> {
            showPaymentTypeProgress(false);
            Alerts.handleVolleyError(error, "getPaymentTypes", context);
        });
        AppController.getInstance().addToRequestQueue(request, "getPaymentTypes");
    }

    private void showPaymentTypeProgress(boolean show) {
        if (show)
            progressPaymentTypes.setVisibility(View.VISIBLE);
        else
            progressPaymentTypes.setVisibility(View.GONE);
    }

    private void getDrivers() {
        showDriversProgress(true);
        // POST because the search point travels as form fields, which getParams supplies.
        StringRequest request = new StringRequest(Request.Method.POST, BaseURL.URL_GET_NEARBY_DRIVERS,
                response -> {
                    showDriversProgress(false);
                    Log.d(TAG, "getDrivers: response = " + response);
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // Unlike payment types there is no status check. The "data" array is read
                        // directly, and a missing key lands in the catch below.
                        JSONArray dataArr = respObj.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            drivers = new ArrayList<>();
                            for (int i = 0; i < dataArr.length(); i++) {
                                // Gson maps each JSON object onto Driver by field name, so the
                                // server's keys must match Driver's fields.
                                Driver item = new Gson().fromJson(dataArr.getJSONObject(i).toString(), Driver.class);
                                drivers.add(item);
                            }
                            driverAdapter = new DriverAdapter(drivers);
                            listDrivers.setAdapter(driverAdapter);
                            // Same single-selection scheme as payment types: clear every flag,
                            // mark the tapped driver, redraw all rows and remember it for
                            // bookTrip.
                            driverAdapter.setOnItemClickListener(position -> {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    drivers.get(i).setSelected(false);
                                }
                                drivers.get(position).setSelected(true);
                                driverAdapter.notifyDataSetChanged();
                                selectedDriver = drivers.get(position);
                            });
                        } else {
                            Log.e(TAG, "getDrivers: Data array is empty");
                            Alerts.toast(context, "No Drivers Found");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getDrivers: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error -> {
            showDriversProgress(false);
            Alerts.handleVolleyError(error, "getDrivers", context);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                formData.put("lat", String.valueOf(trip.getPickUpLocation().getLatitude()));
                formData.put("lng", String.valueOf(trip.getPickUpLocation().getLongitude()));
                formData.put("rad", "500");
                formData.put("vehicle_type_id", trip.getVehicleType());
                Log.d(TAG, "getParams: getDrivers -> formData = " + formData);
                return formData;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "getDrivers");
    }

    private void showDriversProgress(boolean show) {
        if (show)
            progressDrivers.setVisibility(View.VISIBLE);
        else
            progressDrivers.setVisibility(View.GONE);
    }

    private void bookTrip() {

        if (isRequestInProgress) {
            Log.d(TAG, "bookTrip: Already in progress, skipping duplicate call.");
            return;
        }

        // Raised before the payment check, so every return path below must lower it again.
        isRequestInProgress = true;
        Log.d(TAG, "bookTrip: Starting booking process.");

        if (selectedPaymentType != null) {
            showProgress(true);

            // Writes the choices into the shared Trip, and getParams later reads them from there.
            // "0" is the driver id when no driver was picked, and it goes out as store_id.
            trip.setPaymentType(selectedPaymentType.getId());
            trip.setDriverId((selectedDriver != null) ? selectedDriver.getGetDriverId() : "0");
            // Saves a null pending ride before the request is sent, so this happens whether or not
            // the booking succeeds.
            new Prefs(context).savePendingRide(null);

            StringRequest request = new StringRequest(Request.Method.POST, BaseURL.URL_SAVE_NEW_RIDE,
                    response -> {
                        Log.d(TAG, "bookTrip: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            // Expects {"response": bool, "id": ..., "message": ...}. On false the
                            // server's message is shown and the sheet stays open for another try.
                            if (respObj.getBoolean("response")) {
                                trip.setRideId(respObj.getString("id"));
                                // Gson skips null fields by default, so clearing the polyline
                                // keeps it out of the trip JSON passed to the next screen.
                                trip.setPolylineOptions(null);
                                // "Daily" trips go to live tracking. Every other type goes to the
                                // completion screen with the new ride id.
                                if ("Daily".equals(trip.getTripType())) {
                                    startActivity(new Intent(context, DriverTrackingActivity.class)
                                            .putExtra("TripType", "Daily")
                                            .putExtra("data", new Gson().toJson(trip)));
                                } else {
                                    startActivity(new Intent(context, RideCompleteActivity.class)
                                            .putExtra("TripType", "")
                                            .putExtra("ride_id", trip.getRideId())
                                            .putExtra("data", new Gson().toJson(trip)));
                                }
                                Transitions.startActivity(context);
                            } else {
                                Alerts.toast(context, respObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "bookTrip: JSON exception - " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        } finally {
                            // Runs for success, a false response and a parse failure alike, so the
                            // flag and the dialog always come back down once the server answers.
                            isRequestInProgress = false;
                            showProgress(false);
                        }
                    }, error -> {
                Log.e(TAG, "bookTrip: Error occurred - " + error.getMessage());
                // The error path has to repeat the reset itself, because the finally above covers
                // only the success callback.
                isRequestInProgress = false;
                showProgress(false);
                Alerts.handleVolleyError(error, "bookTrip", context);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley sends the request, from the Trip as bookTrip left it.
                    // return_status is "1" only when a return date is set, and each missing
                    // optional date, time or hour field is sent as an empty string. status_ride
                    // and status_payment are fixed values.
                    Map<String, String> formData = new HashMap<>();
                    formData.put("user_id", Storage.userId(context));
                    formData.put("pickup_name", trip.getPickUpPlace());
                    formData.put("pickup_latitude", String.valueOf(trip.getPickUpLocation().getLatitude()));
                    formData.put("pickup_longitude", String.valueOf(trip.getPickUpLocation().getLongitude()));
                    formData.put("dropup_name", trip.getDropAtPlace());
                    formData.put("dropup_latitude", String.valueOf(trip.getDropAtLocation().getLatitude()));
                    formData.put("dropup_longitude", String.valueOf(trip.getDropAtLocation().getLongitude()));
                    formData.put("place", trip.getAddress());
                    formData.put("number_people", trip.getNumberOfPeople());
                    formData.put("distance", trip.getDistance());
                    formData.put("duration", trip.getDuration());
                    formData.put("amount", trip.getCost());
                    formData.put("status_ride", "1");
                    formData.put("status_payment", "0");
                    formData.put("store_id", trip.getDriverId());
                    formData.put("id_payment_method", trip.getPaymentType());
                    formData.put("return_status", (trip.getReturnDate() == null) ? "0" : "1");
                    formData.put("riderequest", (trip.getPickupDate() != null) ? trip.getPickupDate() : "");
                    formData.put("riderequest_time", (trip.getPickupTime() != null) ? trip.getPickupTime() : "");
                    formData.put("return_date", (trip.getReturnDate() != null) ? trip.getReturnDate() : "");
                    formData.put("return_time", (trip.getReturnTime() != null) ? trip.getReturnTime() : "");
                    formData.put("return_hour", (trip.getHours() != null) ? trip.getHours() : "");
                    formData.put("ridetype", trip.getTripType());
                    formData.put("vehicle_type_id", trip.getVehicleType());
                    Log.d(TAG, "getParams: bookTrip -> formData = " + formData);
                    return formData;
                }
            };

            // No timeout and a single attempt, so a booking is not sent twice
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            // Tagged "bookTrip" on the app-wide queue, like the other two requests.
            AppController.getInstance().addToRequestQueue(request, "bookTrip");
        } else {
            // Nothing was sent, so the dialog was never shown and only the flag needs lowering
            // before the passenger can choose a method and tap again.
            Alerts.toast(context, "Please select payment method");
            isRequestInProgress = false;
        }
    }

    private void showProgress(boolean show) {
        // Used only by bookTrip. The two list loads have their own inline spinners instead.
        if (show)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

}
