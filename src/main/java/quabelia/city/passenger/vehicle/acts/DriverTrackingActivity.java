/*
 * Tracks a booked ride for the passenger. It builds a Trip from the "data" extra, or from a
 * pending Ride saved in Prefs, then polls the ride-details endpoint every 8 seconds on pollHandler
 * while the returned status is none of "3", "4" or "5". Once one of those arrives, it fills the
 * driver card and subscribes to the Firebase node "tracking/<key>", whose updates move an animated
 * vehicle marker and switch the UI by rstatus. Map readiness and ride details arrive in no fixed
 * order, so the marker and route code checks googleMap and the marker fields before drawing.
 * Status "6", cancelling and minimising each end this activity and start another.
 */
package quabelia.city.passenger.vehicle.acts;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Const;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.acts.payment.RazorpayActivity;
import quabelia.city.passenger.vehicle.listeners.OnCyclingRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnDriverRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnDrivingRouteCreatedListener;
import quabelia.city.passenger.vehicle.models.Ride;
import quabelia.city.passenger.vehicle.models.Trip;
import quabelia.city.passenger.vehicle.tasks.FetchURL;
import quabelia.city.passenger.vehicle.utils.Device;
import quabelia.city.passenger.vehicle.utils.MapUtils;
import quabelia.city.passenger.vehicle.utils.ProgressDialog;
import quabelia.city.passenger.vehicle.utils.UrlUtils;
import quabelia.city.passenger.vehicle.utils.Utility;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, location and route-listener interfaces itself. onTripCreated and
 * onDriverRouteCreated each swap one of the two route polylines held in the fields below.
 */
public class DriverTrackingActivity extends AppCompatActivity implements
        OnMapReadyCallback, LocationListener, GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMyLocationButtonClickListener, OnDrivingRouteCreatedListener,
        OnCyclingRouteCreatedListener, OnDriverRouteCreatedListener {
    private static final String TAG = DriverTrackingActivity.class.getSimpleName();
    /**
     * Cap on successful ride-details responses, compared with <= and >. After the 15th response
     * apiCallCount is 15, which still passes <= 15, so one more poll runs. The 16th response makes
     * it 16, and the next scheduled runnable takes the "no drivers" branch.
     */
    private static final int MAX_API_CALL_COUNT = 15;
    /**
     * Poll delay in milliseconds: 8 * 1000 = 8000. Used by the first poll in onCreate and by every
     * re-poll in getRideDetails.
     */
    private static final int API_CAL_INTERVAL = 8 * 1000;
    /**
     * Length in milliseconds of every marker glide in startBikeAnimation, whatever the distance
     * covered.
     */
    private static final long ANIMATION_TIME_PER_ROUTE = 3000;
    private Context context = this;
    private View mapView;
    private GoogleMap googleMap;
    /**
     * driverMarker is the moving vehicle icon, and mDriverInitLocationMarker pins the driver's
     * starting point. Each add method removes the old marker before adding a new one, so there is
     * at most one of each.
     */
    private Marker driverMarker = null, mDriverInitLocationMarker  = null, dropAtMarker = null, pickUpMarker = null;
    private TextView textDriverName, textNumberPlate, textVehicleDetails, textOtp, textCost, textPickUpAddress,
            textDropAtAddress, textStatus, btnSafety;

    private ImageView imgDriver, imgVehicle2;
    private Button btnMinimize, btnCancel, btnPay;
    private ProgressDialog cancelProgressDialog;
    private Location myLocation, driverInitLocation;
    private String drivingDuration, cyclingDuration, distance, duration;
    private Location myUpdatedLocation;

    private Polyline driverPolyline, pickupPolyline;

    private Trip trip;
    /**
     * Increased only inside a response whose "status" is true. Network errors, parse failures and
     * false statuses leave it unchanged.
     */
    private int apiCallCount = 0;

    private Ride ride;
    /**
     * Set once a driver status arrives or the "request_accepted" broadcast fires. Every poll
     * scheduler tests it and stops re-polling once it is true.
     */
    private boolean isAccepted = false;
    /**
     * Set before each request and cleared in both the success and error listeners. A scheduled
     * poll that finds it true does nothing.
     */
    private boolean isApiCallInProgress = false;
    /**
     * Makes sure the poll chain shows the auto-cancel dialog only once. The onResume path does not
     * read it.
     */
    private boolean isDialogShown = false;
    /**
     * True when onCreate rebuilt the trip from a saved Ride. In that case getRideDetails does not
     * copy trip locations and polyline onto the freshly parsed Ride, and onCreate leaves the cost
     * and address texts for setRideDetails to fill.
     */
    private boolean isResume = false;

    private boolean isDriverRouteCalled = false;
    private boolean isRouteCalled = false;
    /**
     * Guard read by showRideCompleteView, because both Firebase updates and the payment result can
     * call it.
     */
    private boolean isRideFinished = false;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Main-looper handler that holds every poll runnable. removeCallbacksAndMessages(null) drops
     * all pending ones at once.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getVolleyQueue and shared by the ride-details and cancel requests.
     * onDestroy cancels and stops it.
     */
    private RequestQueue volleyQueue;
    private DatabaseReference trackingRef;
    /**
     * Kept so setRideDetails can detach the previous listener before attaching a new one, and so
     * onDestroy can detach it.
     */
    private ValueEventListener trackingListener;
    private RelativeLayout layoutDim;
    private LinearLayout layoutDriverDetails, layoutWaitingProgress, layoutOtp;
    /**
     * startPosition is where the next marker glide begins and is rewritten on every animation
     * frame. endPosition is the latest point read from Firebase.
     */
    private LatLng startPosition, endPosition;
    /**
     * Per-frame scratch values in startBikeAnimation: v is the animated fraction, and lat and lng
     * hold the interpolated coordinates.
     */
    private float v;
    private double lat, lng;
    /**
     * Bearing parsed from the Firebase child "dBearing". It changes only when that child holds a
     * parsable, non-"null" value.
     */
    private float startBearing;
    private Double startLatitude;
    private Double startLongitude;
    /**
     * Last rstatus read from Firebase, kept as text. Starts at "1" until the first snapshot.
     */
    private String state = "1";
    /**
     * The first snapshot that carries coordinates only clears this flag. Animation starts with the
     * second one.
     */
    private boolean isFirstPosition = true;
    /**
     * Filled by concatenating each raw snapshot value with "", so a missing child reads as the
     * four-letter text "null", never as Java null.
     */
    private String driverLng, driverLat, driverBearing;


    /**
     * Builds the trip, binds the views and their click handlers, asks for the map asynchronously
     * and schedules the first poll. If there is neither a "data" extra nor a pending ride, the
     * activity finishes early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_tracking);

        Log.e(TAG, "apiCallCount : " + apiCallCount);

        String lanCode = SharedPref.getString(context, "Language");
        String defaultLanguage = Locale.getDefault().getLanguage();

        // Runs off the main thread through AsyncTask.execute. The app language is switched only
        // when a saved code exists and differs from the device default.
        AsyncTask.execute(() -> {
            if(lanCode != null) {
                if(!defaultLanguage.equals(lanCode)) {
                    Utility.changeLanguage(context, lanCode, false);
                }
            }
        });


        // "data" holds a Gson-serialised Trip. Its pickup and drop coordinates arrive as strings
        // and are parsed into Location objects by createLocation, so they must be numeric.
        if (getIntent().hasExtra("data")) {
            trip = new Gson().fromJson(getIntent().getStringExtra("data"), Trip.class);
            trip.setPickUpLocation(createLocation(trip.getPickUpLat(), trip.getPickUpLong()));
            trip.setDropAtLocation(createLocation(trip.getDropUpLat(), trip.getDropUpLong()));
        }

        // A pending ride saved in Prefs takes precedence over the extra: trip is replaced by one
        // rebuilt field by field from that Ride. The driver's initial location is set only when
        // both driver coordinates are non-empty.
        if (new Prefs(context).getPendingRide() != null) {
            ride = new Prefs(context).getPendingRide();
            trip = new Trip();
            trip.setCost(ride.getAmount());
            trip.setPickUpPlace(ride.getPickUpAddress());
            trip.setDropAtPlace(ride.getDropUpAddress());
            trip.setVehicleType(ride.getVehicleType());
            trip.setVehicleImage(ride.getVehicleImage());
            trip.setRideId(ride.getId());
            trip.setPickupDate(ride.getRequestedDate());
            trip.setPickupTime(ride.getRequestedTime());
            trip.setReturnDate(ride.getReturnDate());
            trip.setReturnTime(ride.getReturnTime());
            trip.setHours(ride.getReturnHour());

            trip.setPickUpLocation(ride.getPickUpLocation());
            trip.setDropAtLocation(ride.getDropAtLocation());
            if (!TextUtils.isEmpty(ride.getDriverLat()) && !TextUtils.isEmpty(ride.getDriverLng())) {
                trip.setDriverInitLocation(createDriverInitLocation(ride.getDriverLat(), ride.getDriverLng()));
            }
            trip.setPolylineOptions(ride.getPolylineOptions());

            isResume = true;
        } else if (trip == null) {
            Alerts.toast(context, "Something went wrong");
            Transitions.finishActivity(context);
            return;
        }

        cancelProgressDialog = new ProgressDialog(this);
        cancelProgressDialog.setMessage(getString(R.string.canceling));
        cancelProgressDialog.setCancelable(false);

        Places.initialize(context, getString(R.string.google_maps_key));
        Places.createClient(context);
        layoutDim = findViewById(R.id.layoutDim);
        // The empty listener makes the dim overlay clickable, so taps on it are consumed and do
        // not reach the views underneath.
        layoutDim.setOnClickListener(view -> {

        });

        layoutDriverDetails = findViewById(R.id.layoutDriverDetails);
        layoutWaitingProgress = findViewById(R.id.layoutWaitingProgress);
        layoutOtp = findViewById(R.id.layoutOtp);

        // Starting UI state: only the waiting progress is visible. setRideDetails swaps in the
        // driver details and OTP.
        layoutDriverDetails.setVisibility(View.GONE);
        layoutWaitingProgress.setVisibility(View.VISIBLE);
        layoutOtp.setVisibility(View.GONE);

        btnCancel = findViewById(R.id.btnCancel);
        btnMinimize = findViewById(R.id.btnMinimize);
        btnCancel.setVisibility(View.VISIBLE);
        btnMinimize.setVisibility(View.GONE);

        textStatus = findViewById(R.id.textStatus);
        textStatus.setVisibility(View.GONE);

        // Minimize and menu both toggle the dim overlay, based on whether the driver details are
        // currently on screen. Back leaves through minimizeTrackingScreen.
        btnMinimize.setOnClickListener(view -> showLayoutDim(!layoutDriverDetails.isShown()));
        findViewById(R.id.btnBack).setOnClickListener(view -> minimizeTrackingScreen());
        findViewById(R.id.btnMenu).setOnClickListener(view -> showLayoutDim(!layoutDriverDetails.isShown()));

        btnSafety = findViewById(R.id.btnSafety);
        btnSafety.setVisibility(View.GONE);
        btnSafety.setOnClickListener(view -> {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_safety);
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            // ACTION_DIAL only opens the dialer with the number filled in; it places no call and
            // needs no call permission.
            dialog.findViewById(R.id.btnCallPolice).setOnClickListener(view1 -> context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + 100))));
            dialog.findViewById(R.id.btnContactSafetyTeam).setOnClickListener(view1 -> {
                Alerts.toast(context, "This will be activated soon");
            });
        });

        imgDriver = findViewById(R.id.imgDriver);

        textDriverName = findViewById(R.id.textDriverName);
        textNumberPlate = findViewById(R.id.textNumberPlate);
        textVehicleDetails = findViewById(R.id.textVehicleDetails);
        textOtp = findViewById(R.id.textOtp);
        textCost = findViewById(R.id.textCost);
        textPickUpAddress = findViewById(R.id.textPickUpAddress);
        textDropAtAddress = findViewById(R.id.textDropAtAddress);

        ImageView imgVehicle = findViewById(R.id.imgVehicle);
        imgVehicle2 = findViewById(R.id.imgVehicle2);

        // On resume these texts are filled by setRideDetails after the first successful poll.
        if (!isResume) {
            textCost.setText(getString(R.string.str_amount, trip.getCost()));
            textPickUpAddress.setText(trip.getPickUpPlace());
            textDropAtAddress.setText(trip.getDropAtPlace());
        }

        // Image URL is the vehicle-type base URL plus the trip's image name. It is loaded into
        // both the waiting-view image and the detail-card image.
        String imgUrl = BaseURL.IMG_VEHICLE_TYPE + trip.getVehicleImage();
        Log.d(TAG, "setData: imgUrl = " + imgUrl);
        Picasso.with(context).load(imgUrl).into(imgVehicle);
        Picasso.with(context).load(imgUrl).into(imgVehicle2);

        btnPay = findViewById(R.id.btnPay);
        btnPay.setVisibility(View.GONE);

        // Confirmation before cancelling. setRideDetails binds the same handler again on the same
        // button.
        findViewById(R.id.btnCancel).setOnClickListener(view -> new AlertDialog.Builder(context)
                .setMessage("Do you really want to cancel the ride?")
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    cancelRide();
                })
                .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss())
                .show());

        // mapView is kept so onMapReady can reposition views inside the map fragment. getMapAsync
        // calls onMapReady later.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        if (mapFragment != null) {
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }

        // Registered in onResume for the local "request_accepted" action and unregistered in
        // onPause. On receipt it marks the ride accepted and fetches details at once, without
        // waiting for the poll delay.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isAccepted = true;
                getRideDetails();
            }
        };



        // First delayed poll. onResume drops it and polls at once, so only one polling chain
        // runs. isApiCallInProgress stops polls from overlapping.
        pollHandler.postDelayed(() -> {
            // Same test as the re-poll runnable, except that it has no dialog branch. If
            // apiCallCount is over the cap here, nothing happens.
            if (!isAccepted && apiCallCount <= MAX_API_CALL_COUNT) {
                if (!isApiCallInProgress) {
                    getRideDetails();
                }
            }
        }, API_CAL_INTERVAL);

    }

    /**
     * POSTs store_id and ride_id. On a true "status" it parses the first result into a Ride, saves
     * it to Prefs, and branches on its status. "3", "4" and "5" fall through to mark the ride
     * accepted and call setRideDetails; any other status schedules a re-poll 8 seconds later and
     * returns. When offline it shows the no-internet dialog and schedules nothing.
     */
    private void getRideDetails() {
        if (NetworkUtils.isConnected(context)) {
            isApiCallInProgress = true;
            RequestQueue requestQueue = getVolleyQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_RIDE_DETAILS, response -> {
                isApiCallInProgress = false;
                Log.d(TAG, "onResponse: getRideDetails -> response = " + response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        apiCallCount++;
                        // Only the first element of "result" is used. An empty array throws
                        // JSONException, which the catch below turns into a toast.
                        JSONObject jo = object.getJSONArray("result").getJSONObject(0);

                        ride = new Gson().fromJson(jo.toString(), Ride.class);

                        // For a fresh trip, the locations and polyline are copied onto the Ride
                        // before saving, so a later launch can rebuild the trip from Prefs.
                        if (!isResume) {
                            ride.setPickUpLocation(trip.getPickUpLocation());
                            ride.setDropAtLocation(trip.getDropAtLocation());
                            ride.setPolylineOptions(trip.getPolylineOptions());
                        }

                        // Saved on every successful response, so reopening this activity takes the
                        // pending-ride branch in onCreate.
                        new Prefs(context).savePendingRide(ride);
                        switch (ride.getStatus()) {
                            case "3":
                                // Status "3" pins the driver's starting point, using the trip's
                                // stored location first and the Ride's string coordinates second.
                                // The driver route is requested only when both the pin and the
                                // pickup marker exist, which needs the map to be ready.
                                if (trip.getDriverInitLocation() != null) {
                                    addDriverLocationMarker(new LatLng(trip.getDriverInitLocation().getLatitude(), trip.getDriverInitLocation().getLongitude()));
                                } else if (ride.getDriverLat() != null && ride.getDriverLng() != null) {
                                    addDriverLocationMarker(new LatLng(Double.parseDouble(ride.getDriverLat()), Double.parseDouble(ride.getDriverLng())));
                                }
                                if (mDriverInitLocationMarker != null && pickUpMarker != null) {
                                    createDriverRoute();
                                }
                                break;
                            case "4":
                                break;
                            case "5":
                                // started
                                break;
                            default:
                                // no driver yet, poll again
                                pollHandler.removeCallbacksAndMessages(null);
                                pollHandler.postDelayed(() -> {
                                    if (!isAccepted && apiCallCount <= MAX_API_CALL_COUNT) {
                                        if (!isApiCallInProgress) {
                                            getRideDetails();
                                        }
                                    } else if (apiCallCount > MAX_API_CALL_COUNT) {
                                        if (!isDialogShown) {
                                            new AlertDialog.Builder(context)
                                                    .setCancelable(false)
                                                    .setTitle("Sorry")
                                                    .setMessage("No drivers found nearby, ride will be canceled automatically")
                                                    .setPositiveButton("OK", (dialogInterface, i) -> {
                                                        dialogInterface.dismiss();
                                                        cancelRide();
                                                    })
                                                    .show();
                                            isDialogShown = true;
                                        }
                                    }
                                }, API_CAL_INTERVAL);
                                return;
                        }
                        // Reached only for statuses "3", "4" and "5"; the default branch returns
                        // before this.
                        isAccepted = true;
                        setRideDetails();
                    } else {
                        // A false "status" only shows the server message, and no further poll is
                        // scheduled from here.
                        Alerts.toast(context, object.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "getRideDetails: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }

            }, error -> {
                // Clears the flag but schedules no retry. The next attempt comes only from
                // onResume or the broadcast.
                isApiCallInProgress = false;
                Log.e(TAG, "getRideDetails: " + error.getMessage());
                Alerts.toast(context, error.getMessage());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("ride_id", trip.getRideId());

                    Log.d(TAG, "getParams: getRideDetails -> formData = " + formData);
                    return formData;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Fills the driver card from ride and trip, binds the action buttons, places the driver marker
     * when it can, writes the initial tracking node, then subscribes to it. May run more than
     * once, from both the poll and the broadcast.
     */
    private void setRideDetails() {
        textDriverName.setText(ride.getDriverName());
        textNumberPlate.setText(ride.getNumberPlate());
        // Shown as colour, a space, then brand.
        String vehicleDetails = ride.getColor()+" "+ride.getBrand();
        textVehicleDetails.setText(vehicleDetails);
        textOtp.setText(ride.getOtp());
        textCost.setText(getString(R.string.str_amount, trip.getCost()));
        textPickUpAddress.setText(trip.getPickUpPlace());
        textDropAtAddress.setText(trip.getDropAtPlace());

        String driverImgUrl = BaseURL.IMG_STORE_URL + ride.getDriverImage();
        Log.d(TAG, "setData: driverImgUrl = " + driverImgUrl);
        Picasso.with(context).load(driverImgUrl).into(imgDriver);
        findViewById(R.id.btnCancel).setOnClickListener(view -> new AlertDialog.Builder(context)
                .setMessage("Do you really want to cancel the ride?")
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    cancelRide();
                })
                .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss())
                .show());


        layoutWaitingProgress.setVisibility(View.GONE);
        layoutDriverDetails.setVisibility(View.VISIBLE);
        layoutOtp.setVisibility(View.VISIBLE);

        imgVehicle2.setVisibility(View.GONE);
        btnSafety.setVisibility(View.VISIBLE);
        btnMinimize.setVisibility(View.VISIBLE);

        // The request code is matched in onActivityResult to mark the ride as paid.
        btnPay.setOnClickListener(view -> startActivityForResult(new Intent(context, RazorpayActivity.class).putExtra("data", new Gson().toJson(ride)), Const.RC_PAYMENT));

        // Opens the dialer with the driver's contact number from the latest Ride.
        findViewById(R.id.btnCall).setOnClickListener(view -> {
            context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + ride.getDriverContactNo())));
        });


        // Shares a maps place address built from Device.currentLocation, the passenger's last fix.
        // The fix must be non-null when the button is pressed.
        findViewById(R.id.btnShare).setOnClickListener(view -> {
            startActivity(new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, "http://www.google.com/maps/place/" + Device.currentLocation.getLatitude()+ "," + Device.currentLocation.getLongitude())
                    .setType("text/plain"));
        });

        // The marker is placed only when the map is ready and both driver coordinates are present.
        // startPosition then seeds the first glide.
        if (googleMap != null && ride.getDriverLat() != null && ride.getDriverLng() != null) {
            LatLng latLng = new LatLng(Double.parseDouble(ride.getDriverLat()), Double.parseDouble(ride.getDriverLng()));
            startPosition = new LatLng(latLng.latitude, latLng.longitude);
            addDriverMarker(latLng);
            pointLocationOnMap(latLng);
        } else {
            Log.e(TAG, "onReceive: invalid lat lng");
            Alerts.toast(context, "invalid lat lng");
        }

        // Key is the user id followed directly by the store id, with no separator, for example
        // "12" + "7" gives "127". It is also saved to Prefs.
        String key = Storage.userId(context) + ride.getStoreId();
        new Prefs(context).saveTrackingKey(key);

        // Initial tracking payload: passenger coordinates, driver coordinates, ride status and
        // payment status, all as strings.
        Map map = new HashMap();
        map.put("clat", String.valueOf(Device.currentLocation.getLatitude()));
        map.put("clng", String.valueOf(Device.currentLocation.getLongitude()));
        map.put("dlat", ride.getDriverLat());
        map.put("dlng", ride.getDriverLng());
        map.put("rstatus", ride.getStatus());
        map.put("pstatus", ride.getPaymentStatus());

        Map map2 = new HashMap();
        // The map key is a full path, so this single updateChildren call writes the payload at
        // tracking/<key>. Errors are only logged and toasted.
        map2.put("tracking/" + key, map);

        FirebaseDatabase.getInstance().getReference().updateChildren(map2, (error, ref) -> {
            if (error != null) {
                Log.e(TAG, "tracking firebase: " + error.getMessage());
                Alerts.toast(context, error.getMessage());
            }
        });


        // Detaching first leaves a single listener when setRideDetails runs again.
        if (trackingRef != null && trackingListener != null) {
            trackingRef.removeEventListener(trackingListener);
        }
        trackingRef = FirebaseDatabase.getInstance().getReference().child("tracking/" + key);
        // addValueEventListener returns the listener it was given, which is kept for removal. It
        // fires once with the current data and again on every change.
        trackingListener = trackingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    driverLat = dataSnapshot.child("dlat").getValue() + "";
                    driverLng = dataSnapshot.child("dlng").getValue() + "";
                    driverBearing = dataSnapshot.child("dBearing").getValue() + "";
                    state = dataSnapshot.child("rstatus").getValue() + "";
                    String pStatus = dataSnapshot.child("pstatus").getValue() + "";


                    Log.d(TAG, "onDataChange: driverLat = " + driverLat);
                    Log.d(TAG, "onDataChange: driverLng = " + driverLng);
                    Log.d(TAG, "onDataChange: state = " + state);
                    Log.d(TAG, "onDataChange: pStatus = " + pStatus);

                    // Moves the marker only while rstatus parses below 5 and both coordinates are
                    // present. Integer.parseInt needs rstatus to be numeric text.
                    if (state != null && !driverLat.equals("null") && !driverLng.equals("null") && (Integer.parseInt(state) < Integer.parseInt("5"))) {
                        startLatitude = Double.parseDouble(driverLat);
                        startLongitude = Double.parseDouble(driverLng);
                        if (driverBearing != null && !driverBearing.isEmpty() && !driverBearing.equals("null")) {
                            startBearing = Float.parseFloat(driverBearing);
                        }
                        // Later snapshots glide the marker from startPosition to the new point.
                        // The first one only clears isFirstPosition.
                        if (!isFirstPosition) {
                            endPosition = new LatLng(startLatitude, startLongitude);
                            // If no driver marker was placed earlier, for example because the map
                            // was not ready in setRideDetails, it is placed now. startPosition is
                            // set to the same point, so the equality check below skips animating
                            // this time.
                            if (startPosition == null || driverMarker == null) {
                                if (googleMap != null) {
                                    addDriverMarker(endPosition);
                                }
                                startPosition = endPosition;
                            }
                            Log.d(TAG, startPosition.latitude + "--" + endPosition.latitude + "--Check --" + startPosition.longitude + "--" + endPosition.longitude);

                            // Exact double comparison: an unchanged coordinate pair produces no
                            // animation.
                            if ((startPosition.latitude == endPosition.latitude) && (startPosition.longitude == endPosition.longitude)) {
                                Log.e(TAG, "SAMME");
                            } else {
                                Log.e(TAG, "NOT SAME");
                                startBikeAnimation(startPosition, endPosition);
                            }
                        } else {
                            isFirstPosition = false;
                        }
                    }

                    // Compares rstatus as text. Values other than "4", "5" and "6" leave the UI
                    // unchanged.
                    switch (state) {
                        case "4":
                            // driver on the way
                            textStatus.setVisibility(View.VISIBLE);
                            textStatus.setText("Driver is coming...");
                            break;
                        case "5":
                            // trip started
                            layoutOtp.setVisibility(View.GONE);
                            textStatus.setVisibility(View.VISIBLE);
                            textStatus.setText("Ride Started");
                            btnCancel.setVisibility(View.GONE);
                            // The pay button appears only when payment method id is "3". With
                            // pstatus "1" it shows as "Paid" and is disabled.
                            if (ride.getPaymentMethodId().equals("3")) {
                                btnPay.setVisibility(View.VISIBLE);
                                if (pStatus.equals("1")) {
                                    btnPay.setEnabled(false);
                                    btnPay.setText("Paid");
                                }
                            }

                            // The driver-to-pickup line is removed once the trip has started.
                            if (driverPolyline != null) {
                                driverPolyline.remove();
                            }
                            break;
                        case "6":
                            // trip completed by driver
                            layoutOtp.setVisibility(View.GONE);
                            textStatus.setVisibility(View.VISIBLE);
                            textStatus.setText("Ride Completed");
                            break;
                    }

                    // The latest status and payment status are stored, so a relaunch resumes with
                    // them.
                    ride.setStatus(state);
                    ride.setPaymentStatus(pStatus);
                    new Prefs(context).savePendingRide(ride);

                    // Status "6" leaves for the completion screen. showRideCompleteView makes sure
                    // this happens once.
                    if (ride.getStatus().equals("6")) {
                        showRideCompleteView();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: " + databaseError.getMessage());
                Alerts.toast(context, databaseError.getMessage());
            }
        });

    }

    /**
     * Expects a "response" object whose "status" is "1", and a "directions" object with status OK
     * and at least one route. For every leg it records the distance and duration text, so the last
     * leg's values win. It also requests a bicycling route between pickup and drop. Failures are
     * thrown as Exception and end in a toast.
     */
    @Override
    public void onDrivingRouteCreated(JSONObject jsonObject) {
        Log.d(TAG, "onRouteCreated: jsonObject = " + jsonObject.toString());
        try {
            JSONObject joResponse = jsonObject.getJSONObject("response");
            if (joResponse.getString("status").equals("1")) {
                JSONObject joDirections = jsonObject.getJSONObject("directions");
                JSONArray jRoutes = joDirections.getJSONArray("routes");

                String errorMessage = "";
                if (joDirections.has("error_message")) {
                    errorMessage = joDirections.getString("error_message");
                }

                if (joDirections.getString("status").equalsIgnoreCase("OK") && jRoutes.length() > 0) {
                    for (int i = 0; i < jRoutes.length(); i++) {

                        JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");

                        for (int j = 0; j < jLegs.length(); j++) {
                            distance = ((JSONObject) jLegs.get(j)).getJSONObject("distance").getString("text");
                            duration = ((JSONObject) jLegs.get(j)).getJSONObject("duration").getString("text");

                            drivingDuration = duration;

                            Log.d(TAG, "onDrivingRouteCreated: distance = " + distance);
                            Log.d(TAG, "onDrivingRouteCreated: duration = " + duration);
                            Log.d(TAG, "onDrivingRouteCreated: drivingDuration = " + drivingDuration);

                            // One bicycling request is sent per leg. Both pickUpMarker and
                            // dropAtMarker must already exist.
                            new FetchURL(context, "home").execute(UrlUtils.getUrl(context, pickUpMarker.getPosition(), dropAtMarker.getPosition(), "bicycling"), "bicycling");
                        }
                    }
                } else {
                    throw new Exception("GMap:" + errorMessage);
                }
            } else {
                throw new Exception(joResponse.getString("message"));
            }
        } catch (Exception e) {
            Log.e(TAG, "onDrivingRouteCreated: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }

    /**
     * Same response shape as the driving handler, but it stores cyclingDuration and starts no
     * further request. A non-OK directions status is ignored here instead of thrown.
     */
    @Override
    public void onCyclingRouteCreated(JSONObject jsonObject) {
        Log.d(TAG, "onRouteCreated: jsonObject = " + jsonObject.toString());
        try {
            JSONObject joResponse = jsonObject.getJSONObject("response");
            if (joResponse.getString("status").equals("1")) {
                JSONObject joDirections = jsonObject.getJSONObject("directions");
                JSONArray jRoutes = joDirections.getJSONArray("routes");
                String errorMessage = "";
                if (joDirections.has("error_message")) {
                    errorMessage = joDirections.getString("error_message");
                }

                if (joDirections.getString("status").equalsIgnoreCase("OK") && jRoutes.length() > 0) {
                    for (int i = 0; i < jRoutes.length(); i++) {
                        JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                        for (int j = 0; j < jLegs.length(); j++) {
                            distance = ((JSONObject) jLegs.get(j)).getJSONObject("distance").getString("text");
                            duration = ((JSONObject) jLegs.get(j)).getJSONObject("duration").getString("text");

                            cyclingDuration = duration;

                            Log.d(TAG, "onCyclingRouteCreated: distance = " + distance);
                            Log.d(TAG, "onCyclingRouteCreated: duration = " + duration);
                            Log.d(TAG, "onCyclingRouteCreated: cyclingDuration = " + cyclingDuration);
                        }
                    }
                }
            } else {
                throw new Exception(joResponse.getString("message"));
            }
        } catch (Exception e) {
            Log.e(TAG, "onCyclingRouteCreated: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }


    /**
     * values[0] must be a PolylineOptions. It replaces the pickup-to-drop line, drawn in
     * colorBlue.
     */
    @Override
    public void onTripCreated(Object... values) {
        PolylineOptions polylineOptions = (PolylineOptions) values[0];

        if (pickupPolyline != null) {
            pickupPolyline.remove();
        }
        setPickupPolyline(polylineOptions);
    }

    /**
     * values[0] must be a PolylineOptions. It replaces the driver-to-pickup line, drawn in
     * colorPrimary.
     */
    @Override
    public void onDriverRouteCreated(Object... values) {
        PolylineOptions polylineOptions = (PolylineOptions) values[0];
        if (driverPolyline != null) {
            driverPolyline.remove();
        }
        setDriverPolyline(polylineOptions);
    }

    private void showLayoutDim(boolean show) {
        if (show) {
            layoutDim.setVisibility(View.VISIBLE);
        } else {
            layoutDim.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs user_id, ride_id and an empty reason while a non-cancelable progress dialog covers the
     * screen. Success is read from the boolean "response", and failure text from "msg". This is a
     * different response shape from the ride-details call.
     */
    private void cancelRide() {
        if (NetworkUtils.isConnected(context)) {
            cancelProgressDialog.show();
            RequestQueue requestQueue = getVolleyQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_CANCEL_RIDE, response -> {
                cancelProgressDialog.dismiss();
                Log.d(TAG, "onResponse: getData -> response = " + response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("response")) {
                        Alerts.toast(context, "Ride canceled");

                        // Clears local state and saves null as the pending ride before going home,
                        // so later launches do not find this ride as pending.
                        isResume = false;
                        ride = null;
                        new Prefs(context).savePendingRide(ride);

                        showHome();
                    } else {
                        Alerts.toast(context, object.getString("msg"));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "getData: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }

            }, error -> {
                cancelProgressDialog.dismiss();
                Log.e(TAG, "getData: " + error.getMessage());
                Alerts.toast(context, error.getMessage());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("user_id", Storage.userId(context));
                    formData.put("ride_id", trip.getRideId());
                    formData.put("reason", "");

                    Log.d(TAG, "getParams: getData -> formData = " + formData);
                    return formData;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Registers the acceptance receiver, drops any queued poll, then either polls immediately or,
     * if the cap is exceeded, shows the auto-cancel dialog. This dialog is not guarded by
     * isDialogShown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("request_accepted"));
        pollHandler.removeCallbacksAndMessages(null);

        if (!isAccepted && apiCallCount <= MAX_API_CALL_COUNT) {
            if (!isApiCallInProgress) {
                getRideDetails();
            }
        } else if (apiCallCount > MAX_API_CALL_COUNT) {
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle("Sorry")
                    .setMessage("No driver found, ride will be canceled automatically")
                    .setPositiveButton("OK", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        cancelRide();
                    })
                    .show();
        }
    }

    /**
     * Stops the receiver and every queued poll while the screen is not visible. onResume restarts
     * polling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * An always-true filter cancels every queued Volley request so no listener runs after destroy.
     * The queue is then stopped and the Firebase listener detached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pollHandler.removeCallbacksAndMessages(null);
        if (volleyQueue != null) {
            volleyQueue.cancelAll(request -> true);
            volleyQueue.stop();
        }
        if (trackingRef != null && trackingListener != null) {
            trackingRef.removeEventListener(trackingListener);
        }
    }

    /**
     * A single queue is created on first use and reused by every request.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(context);
        }
        return volleyQueue;
    }

    /**
     * Stores the map and returns early, drawing nothing, when neither location permission is
     * granted. Otherwise it enables the location layer, draws the pickup, drop and driver pins,
     * requests both routes, and moves views inside the map fragment.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.setOnMyLocationClickListener(this);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // All markers and routes depend on a known passenger fix. Without Device.currentLocation,
        // none are drawn here.
        if (Device.currentLocation != null) {
            pointLocationOnMap(new LatLng(Device.currentLocation.getLatitude(), Device.currentLocation.getLongitude()));

            // The trip's Location objects are preferred; otherwise the Ride's string coordinates
            // are parsed.
            if (trip.getPickUpLocation() != null) {
                addPickUpMarker(new LatLng(trip.getPickUpLocation().getLatitude(), trip.getPickUpLocation().getLongitude()));
                addDropAtMarker(new LatLng(trip.getDropAtLocation().getLatitude(), trip.getDropAtLocation().getLongitude()));
            } else {
                addPickUpMarker(new LatLng(Double.parseDouble(ride.getPickUpLat()), Double.parseDouble(ride.getPickUpLong())));
                addDropAtMarker(new LatLng(Double.parseDouble(ride.getDropUpLat()), Double.parseDouble(ride.getDropUpLong())));
            }

            if (trip.getDriverInitLocation() != null) {
                addDriverLocationMarker(new LatLng(trip.getDriverInitLocation().getLatitude(), trip.getDriverInitLocation().getLongitude()));
            } else if(ride != null && ride.getDriverLat() != null && ride.getDriverLng() != null) {
                addDriverLocationMarker(new LatLng(Double.parseDouble(ride.getDriverLat()), Double.parseDouble(ride.getDriverLng())));
            }

            // createRoute reads both markers placed just above, so it must come after them.
            createRoute();

            if (mDriverInitLocationMarker != null) {
                createDriverRoute();
            }

        }

        googleMap.setOnMapClickListener(latLng -> Log.d(TAG, "onMapReady: latLng = " + latLng.toString()));
        // Changes layout rules of two views looked up by numeric ids inside the map fragment's
        // view: they are aligned to the parent bottom, top alignment is dropped, and pixel margins
        // are set (550 and 200 from the bottom).
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it at the bottom
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position at bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // A rule value of 0 clears ALIGN_PARENT_TOP.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.setMargins(0, 20, 20, 550);


            View zoomButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("1"));
            // and next place it at the bottom
            RelativeLayout.LayoutParams layoutParamsZoom = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
            // position at bottom
            layoutParamsZoom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParamsZoom.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParamsZoom.setMargins(0, 20, 20, 200);
        }

        googleMap.setOnMapClickListener(latLng -> Log.d(TAG, "onMapReady: latLng = " + latLng.toString()));

    }

    /**
     * The second animateCamera call supersedes the first, so the camera ends centred on latLng at
     * zoom 15.
     */
    private void pointLocationOnMap(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Replaces the vehicle marker, choosing its icon by vehicle type "1", "2" or "3" and falling
     * back to the cab icon. Title and tag are read from the plate and name text views, so they
     * hold whatever those views show at call time.
     */
    private void addDriverMarker(LatLng latLng) {
        if (driverMarker != null) {
            driverMarker.remove();
        }

        MarkerOptions option = new MarkerOptions();
        option.title(textNumberPlate.getText().toString());
        option.position(latLng);
        //cabs
        if (trip.getVehicleType().equals("1")) {
            option.icon(getBitmapDescriptor(context, R.drawable.img_cab));
        } else if (trip.getVehicleType().equals("2")) {
            option.icon(getBitmapDescriptor(context, R.drawable.icon_auto));
        } else if (trip.getVehicleType().equals("3")) {
            option.icon(getBitmapDescriptor(context, R.drawable.icon_toto));
        } else {
            option.icon(getBitmapDescriptor(context, R.drawable.img_cab));
        }
        driverMarker = googleMap.addMarker(option);
        driverMarker.setTag(textDriverName.getText().toString());
    }

    /**
     * Does nothing until the map is ready. Callers test mDriverInitLocationMarker for null to know
     * whether the pin exists.
     */
    private void addDriverLocationMarker(LatLng latLng) {
        if (googleMap == null) return;
        if (mDriverInitLocationMarker != null) {
            mDriverInitLocationMarker.remove();
        }

        MarkerOptions option = new MarkerOptions();
        option.title(context.getResources().getString(R.string.driver_init_location));
        option.position(latLng);
        option.icon(getBitmapDescriptor(context, R.drawable.ic_pin_20));
        mDriverInitLocationMarker = googleMap.addMarker(option);
        mDriverInitLocationMarker.setTag(textDriverName.getText().toString());
    }

    /**
     * Replaces the pickup pin. googleMap must be non-null; only onMapReady calls this.
     */
    private void addPickUpMarker(LatLng latLng) {
        if (pickUpMarker != null) {
            pickUpMarker.remove();
        }

        MarkerOptions option = new MarkerOptions();
        option.title(context.getResources().getString(R.string.departure));
        option.snippet(context.getResources().getString(R.string.your_pick_up_point));
        option.position(latLng);
        option.icon(getBitmapDescriptor(context, R.drawable.ic_pick_up_pin));
        pickUpMarker = googleMap.addMarker(option);
        pickUpMarker.setTag(context.getResources().getString(R.string.departure));
    }

    /**
     * Replaces the drop pin. Like the pickup pin, it needs a ready map.
     */
    private void addDropAtMarker(LatLng latLng) {
        if (dropAtMarker != null) {
            dropAtMarker.remove();
        }

        MarkerOptions option = new MarkerOptions();
        option.title(context.getResources().getString(R.string.destination));
        option.snippet(context.getResources().getString(R.string.your_drop_at_point));
        option.position(latLng);
        option.icon(getBitmapDescriptor(context, R.drawable.ic_drop_at_pin));
        dropAtMarker = googleMap.addMarker(option);
        dropAtMarker.setTag(context.getResources().getString(R.string.destination));
    }


    /**
     * Draws into driverPolyline in colorPrimary, removing the previous line first.
     */
    private void setPolyline(PolylineOptions polylineOptions) {
        if (driverPolyline != null) {
            driverPolyline.remove();
        }

        driverPolyline = googleMap.addPolyline(polylineOptions);
        driverPolyline.setColor(getResources().getColor(R.color.colorPrimary));
    }

    private void setPickupPolyline(PolylineOptions polylineOptions) {
        if (pickupPolyline != null) {
            pickupPolyline.remove();
        }

        pickupPolyline = googleMap.addPolyline(polylineOptions);
        pickupPolyline.setColor(getResources().getColor(R.color.colorBlue));
    }

    private void setDriverPolyline(PolylineOptions polylineOptions) {
        if (driverPolyline != null) {
            driverPolyline.remove();
        }

        driverPolyline = googleMap.addPolyline(polylineOptions);
        driverPolyline.setColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps that bitmap as a
     * marker icon. requireNonNull throws if the resource yields no drawable.
     */
    public static BitmapDescriptor getBitmapDescriptor(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Objects.requireNonNull(drawable).setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Three cases. Overlay and minimize both visible: hide the overlay. Overlay hidden: leave the
     * screen. Overlay shown while minimize is hidden, before details load: do nothing.
     */
    @Override
    public void onBackPressed() {
        if (layoutDim.isShown() && btnMinimize.isShown()) {
            showLayoutDim(false);
        } else if (!layoutDim.isShown()) {
            minimizeTrackingScreen();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so VehicleHomeActivity becomes the
     * only activity.
     */
    private void showHome() {
        startActivity(new Intent(context, VehicleHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(context);
    }

    /**
     * Clears the task the same way but keeps the pending ride in Prefs, so reopening this activity
     * resumes it through onCreate.
     */
    private void minimizeTrackingScreen() {
        startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(context);
    }

    /**
     * Stores the latest fix in Device.currentLocation, which the share button, the tracking
     * payload and onMapReady read.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (location != null) {
            Device.currentLocation = location;
            if (isAccepted) {
                if (!state.equals("3")) {
                    state.equals("4");
                }
            }
        }
    }


    /**
     * Returning false lets the map run its default behaviour for the my-location button.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    /**
     * Only a successful RC_PAYMENT result counts: the ride is marked paid locally, saved, and the
     * button disabled. If the ride is already at status "6", it goes on to the completion screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Const.RC_PAYMENT && resultCode == RESULT_OK) {
            // payment
            ride.setPaymentStatus("1");
            new Prefs(context).savePendingRide(ride);
            btnPay.setEnabled(false);
            btnPay.setText("Paid");

            if (ride.getStatus().equals("6")) {
                showRideCompleteView();
            }
        }
    }

    /**
     * Launches RideCompleteActivity with the serialised Ride, then finishes. The flag makes sure
     * it runs once.
     */
    private void showRideCompleteView() {
        if (!isRideFinished) {
            isRideFinished = true;
            startActivity(new Intent(context, RideCompleteActivity.class).putExtra("data", new Gson().toJson(ride)));
            Transitions.finishActivity(context);
        }
    }

    /**
     * Needs both pickUpMarker and dropAtMarker. It differs from createDriverRoute only in its
     * endpoints and the boolean passed to FetchURL.
     */
    private void createRoute() {
        // route from pick up point to drop at point

        new FetchURL(context, "home", false).execute(UrlUtils.getUrl(context, pickUpMarker.getPosition(), dropAtMarker.getPosition(), "driving"), "driving");
    }

    /**
     * Needs mDriverInitLocationMarker and pickUpMarker; both callers check the driver pin first.
     */
    private void createDriverRoute() {
        // route from driver's initial location to pick up point

        new FetchURL(context, "home", true).execute(UrlUtils.getUrl(context, mDriverInitLocationMarker.getPosition(), pickUpMarker.getPosition(), "driving"), "driving");
    }

    /**
     * Parses both strings with Double.parseDouble, so null or non-numeric text throws. The
     * provider name is only a label.
     */
    private Location createDriverInitLocation(String lat, String lng) {
        Location driverInitLocation = new Location("driver_init");
        driverInitLocation.setLatitude(Double.parseDouble(lat));
        driverInitLocation.setLongitude(Double.parseDouble(lng));

        return driverInitLocation;
    }

    /**
     * Same construction as createDriverInitLocation, with the same provider label. Used for pickup
     * and drop points.
     */
    private Location createLocation(String lat, String lng) {
        Location location = new Location("driver_init");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));

        return location;
    }

    /**
     * Moves the marker linearly over 3000 ms: each coordinate is v * end + (1 - v) * start. For
     * example, start latitude 10.0, end 10.2 and v = 0.5 give 10.1. Every frame also sets the
     * rotation, with the final value taken from MapUtils.getBearing(start, end), and recentres the
     * camera at zoom 15.5. driverMarker and googleMap must be non-null.
     */
    private void startBikeAnimation(LatLng start, LatLng end) {
        Log.i(TAG, "startBikeAnimation called...");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(ANIMATION_TIME_PER_ROUTE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v = animation.getAnimatedFraction();
                lng = v * end.longitude + (1 - v) * start.longitude;
                lat = v * end.latitude + (1 - v) * start.latitude;


                LatLng newPos = new LatLng(lat, lng);

                driverMarker.setPosition(newPos);
                driverMarker.setAnchor(0.5f, 0.5f);
                driverMarker.setRotation(startBearing);
                driverMarker.setRotation(MapUtils.getBearing(start, end));

                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .target(newPos)
                                .zoom(15.5f)
                                .build()));

                // startPosition follows the marker every frame, so the next Firebase point starts
                // its glide from wherever the marker currently is.
                startPosition = driverMarker.getPosition();


            }
        });

        valueAnimator.start();
    }
}
