/*
 * Runs the passenger map screen: it shows vehicles returned for the current position, lets the
 * user set a pick-up and a drop-at point, and turns the pair into a trip offered in a checkout
 * sheet. Setup lives in doSecondTask, the SecondTask handed to MyAsyncTask in onCreate, while map
 * work depends on onMapReady storing googleMap. Each way of choosing a point (current location,
 * place picker, search screen, favourite) moves a marker, updates pickUpLocation or dropAtLocation
 * and rideLocations, and pans the camera or builds a route. Route results arrive through the
 * driving, cycling and trip listener methods, which fill distance and duration, draw mPolyline and
 * open CheckoutFragment1.
 */
package quabelia.city.passenger.vehicle.acts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.RulesActivity;
import quabelia.city.passenger.acts.SettingsActivity;
import quabelia.city.passenger.acts.common.ShareAppActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.SecondTask;
import quabelia.city.passenger.vehicle.fragments.CheckoutFragment1;
import quabelia.city.passenger.vehicle.listeners.OnCyclingRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnDrivingRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnTripCreatedListener;
import quabelia.city.passenger.vehicle.models.FavPlace;
import quabelia.city.passenger.vehicle.models.FeqPlace;
import quabelia.city.passenger.vehicle.models.Trip;
import quabelia.city.passenger.vehicle.models.Vehicle;
import quabelia.city.passenger.vehicle.tasks.FetchURL;
import quabelia.city.passenger.vehicle.utils.Device;
import quabelia.city.passenger.vehicle.utils.GoogleMapUtil;
import quabelia.city.passenger.vehicle.utils.MyAsyncTask;
import quabelia.city.passenger.vehicle.utils.ProgressDialog;
import quabelia.city.passenger.vehicle.utils.UrlUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.RoutingListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.sucho.placepicker.AddressData;
import com.sucho.placepicker.MapType;
import com.sucho.placepicker.PlacePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the map, location, routing and trip callbacks itself, so every listener
 * registration below passes this; the four RoutingListener methods have empty bodies.
 */
public class VehicleHomeActivity extends AppCompatActivity implements OnMapReadyCallback,
        LocationListener, GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMyLocationButtonClickListener, RoutingListener,
        OnDrivingRouteCreatedListener, OnCyclingRouteCreatedListener,
        OnTripCreatedListener, SecondTask {

    private static final String TAG = VehicleHomeActivity.class.getSimpleName();
    /**
     * Initialised to the activity itself, so every helper here that takes a Context receives this
     * activity, and dialogs built with it attach to this screen.
     */
    private Context context = this;
    /**
     * Null until onMapReady runs; addPickUpMarker, addDropAtMarker, addVehicleToMap,
     * pointLocationOnMap and onTripCreated all dereference it, so none of them may run before the
     * map is ready.
     */
    private GoogleMap googleMap;
    /**
     * Set from the launching intent's data extra in doSecondTask or from the favourites result;
     * createTripFromFav reads its coordinates and name, and showTripDialog copies its place
     * details into the trip when present.
     */
    private FavPlace favPlace;
    /**
     * Created in doSecondTask; createRoute shows it and both route callbacks dismiss it as their
     * first step.
     */
    private ProgressDialog progressDialog;

    /**
     * Request codes for startActivityForResult; together with those declared further down they
     * must all differ (15, 16, 17, 101, 102), because onActivityResult tells the results apart
     * only by this value.
     */
    private static final int RC_DROP_AT_LOC_SEARCH = 102;
    private static final int RC_PICK_FAV = 17;

    /**
     * Places last chosen through the search screen; the search results compare against them to
     * refuse identical pick-up and drop-at coordinates, and showTripDialog creates or refreshes
     * them before the checkout sheet.
     */
    private FeqPlace mFeqPickup;
    private FeqPlace mFeqDropat;

    /**
     * My Location Provider
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Used only in doSecondTask to seed Device.currentLocation from the best provider's last known
     * fix when no fix is stored yet.
     */
    private LocationManager locationManager;
    private String locationProvider;
    private View mapView;

    /**
     * Layout Views
     */
    private ImageView btnChooseCurrentLocation, btnChoosePickUpLocation, btnChooseDropAtLocation;
    private MaterialTextView textPickUpLocation, textDropAtLocation;
    private EditText fieldSearchPickUpLocation, fieldSearchDropAtLocation;
    /**
     * Hidden by pointLocationOnMap and shown by createRoute; its click opens the trip dialog once
     * rideLocations holds two or more entries.
     */
    private ImageView btnCreateTrip;

    /**
     * Place-picker request codes; the picker's AddressData result is read under the ADDRESS_INTENT
     * key for both.
     */
    private static final int RC_PICK_UP_LOCATION = 15;
    private static final int RC_DROP_AT_LOCATION = 16;
    private static final int RC_PICK_UP_LOC_SEARCH = 101;

    /**
     * The provider string only labels the Location; latitude and longitude start at 0.0. Every
     * chooser writes into this same object rather than replacing it, so rideLocations can hold
     * this reference more than once and each copy shows the newest pick-up.
     */
    private Location pickUpLocation = new Location("pickup");
    private Location dropAtLocation = new Location("dropat");

    /**
     * Null until the first marker is added; createRoute and the route checks in the choosers
     * require both to be non-null before asking for directions.
     */
    private Marker pickUpMarker = null;
    private Marker dropAtMarker = null;
    /**
     * Names handed to the Trip; the place-picker path keeps only the text before the first comma
     * of the geocoded address line.
     */
    private String pickUpPlace, dropAtPlace;

    /**
     * Trip
     */
    private ArrayList<Location> rideLocations = new ArrayList<>();
    /**
     * The route line currently drawn; each point change removes it before a new route is
     * requested, and onTripCreated swaps it for the new one.
     */
    private Polyline mPolyline;
    /**
     * The driving route callback overwrites distance and duration for every leg, so these hold
     * the last leg parsed. drivingDuration and cyclingDuration keep each mode's value apart.
     */
    private String distance, duration, drivingDuration, cyclingDuration;
    /**
     * Options from the last onTripCreated call, kept so showTripDialog can hand the same line to
     * the Trip.
     */
    private PolylineOptions polylineOptions;
    /**
     * Only the pick-up place-picker branch of onActivityResult writes this field; the drop-at
     * branch and the other methods use locals of the same name.
     */
    private LatLng latLng;

    /**
     * Inflates the layout and hands the activity to MyAsyncTask as its SecondTask; view lookups,
     * the progress dialog and map setup live in doSecondTask, so no other method here may run
     * before that has been called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_home);
        MyAsyncTask task = new MyAsyncTask(context, this);
        task.execute();
    }

    /**
     * Applies a place from the search screen as the pick-up: moves the marker, copies its
     * coordinates into pickUpLocation, inserts that at index 0, shows the name, then routes or
     * pans. A null place only shows a toast.
     */
    private void getPickUpPlace(FeqPlace feqPlace) {

        if (feqPlace != null) {

            mFeqPickup = feqPlace;

            LatLng feqLatLng = new LatLng(feqPlace.getLat(), feqPlace.getLng());

            addPickUpMarker(new LatLng(feqLatLng.latitude, feqLatLng.longitude));
            pickUpLocation.setLatitude(feqLatLng.latitude);
            pickUpLocation.setLongitude(feqLatLng.longitude);
            // Inserting at index 0 shifts earlier entries right, so a drop-at already in the list
            // moves to index 1 or beyond.
            rideLocations.add(0, pickUpLocation);

            String placeName = feqPlace.getName();
            // An empty name leaves the previous label in place rather than blanking it; unlike the
            // drop-at version, a name of only spaces is accepted.
            if (placeName != null && placeName.length() != 0) {
                pickUpPlace = feqPlace.getName();
                textPickUpLocation.setText(pickUpPlace);
            }

            // Removing the old line first keeps a stale route off the map while the new one is
            // fetched or when the camera only pans.
            if (mPolyline != null) {
                mPolyline.remove();
            }

            // Routing needs both markers; with only a pick-up the camera centres on it instead,
            // which also hides the trip button.
            if (rideLocations.size() > 1 && pickUpMarker != null && dropAtMarker != null) {
                createRoute();
            } else {
                pointLocationOnMap(feqLatLng);
            }
        } else {
            Alerts.toast(context, "Failed to get location");
        }
    }

    /**
     * Drops the references to the pick-up Location and Marker and blanks the name and label; it
     * does not call remove on the marker, so the pin stays on the map.
     */
    private void clearPickUpPlace() {
        pickUpLocation = null;
        pickUpMarker = null;
        pickUpPlace = "";
        textPickUpLocation.setText("");
    }

    /**
     * Mirrors getPickUpPlace for the drop-at point, but inserts into rideLocations only when a
     * pick-up entry exists; otherwise it shows a toast and still moves the marker and sets the
     * label.
     */
    private void getDropAtPlace(FeqPlace feqPlace) {

        if (feqPlace != null) {

            mFeqDropat = feqPlace;

            LatLng feqLatLng = new LatLng(feqPlace.getLat(), feqPlace.getLng());

            addDropAtMarker(feqLatLng);
            dropAtLocation.setLatitude(feqLatLng.latitude);
            dropAtLocation.setLongitude(feqLatLng.longitude);

            // ArrayList.add(1, x) on an empty list throws IndexOutOfBoundsException, so this size
            // check is what keeps the insert from failing.
            if (rideLocations.size() > 0) {
                rideLocations.add(1, dropAtLocation);
                mFeqDropat.setLat(feqLatLng.latitude);
                mFeqDropat.setLng(feqLatLng.longitude);
            } else {
                Alerts.toast(context, "Please set pick up location first");
            }

            String placeName = feqPlace.getName();
            // trim() means a name made only of spaces is skipped and the previous label stays.
            if (placeName != null && placeName.trim().length() != 0) {
                dropAtPlace = feqPlace.getName();
                textDropAtLocation.setText(dropAtPlace);
            }

            if (mPolyline != null) {
                mPolyline.remove();
            }

            if (rideLocations.size() > 1 && pickUpMarker != null && dropAtMarker != null) {
                createRoute();
            } else {
                pointLocationOnMap(feqLatLng);
            }

        } else {
            Alerts.toast(context, "Failed to get location");
        }
    }

    /**
     * Like clearPickUpPlace, it clears references and the label without removing the drop-at
     * marker from the map.
     */
    private void clearDropAtPlace() {
        dropAtLocation = null;
        dropAtMarker = null;
        dropAtPlace = "";
        textDropAtLocation.setText("");
    }

    /**
     * Has the public void (View) signature Android needs for an android:onClick layout handler.
     * The existing_place_id extra carries mFeqDropat's id, or an empty string when no drop-at has
     * come from search; the result returns under RC_PICK_UP_LOC_SEARCH.
     */
    public void setOnPickUpSearchClick(View view) {
        String pickUpId = "";

        if(mFeqDropat != null){
            pickUpId = mFeqDropat.getId();
        }

        startActivityForResult(new Intent(this, PlaceSearchActivity.class).putExtra("existing_place_id", pickUpId), RC_PICK_UP_LOC_SEARCH);
    }

    /**
     * Sends mFeqPickup's id, or an empty string, to the search screen opened for the drop-at
     * point; the result returns under RC_DROP_AT_LOC_SEARCH.
     */
    public void setOnDropAtSearchClick(View view) {
        String dropId = "";

        if(mFeqPickup != null){
            dropId = mFeqPickup.getId();
        }

        startActivityForResult(new Intent(this, PlaceSearchActivity.class).putExtra("existing_place_id", dropId), RC_DROP_AT_LOC_SEARCH);
    }

    /**
     * Asks the fused provider for its last fix and, when one exists, makes it the pick-up: stores
     * it in Device.currentLocation, moves the marker, shows the first geocoded address line, then
     * routes or pans. A null fix changes nothing.
     */
    private void setPickUpAddressFromCurrentLocation() {
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        // The success listener runs after this method returns, and addPickUpMarker inside it reads
        // googleMap, which is set by onMapReady.
        task.addOnSuccessListener((Location location) -> {

            if (location != null) {
                Device.currentLocation = location;

                LatLng latLng = new LatLng(Device.currentLocation.getLatitude(),
                        Device.currentLocation.getLongitude());

                addPickUpMarker(latLng);
                pickUpLocation.setLatitude(latLng.latitude);
                pickUpLocation.setLongitude(latLng.longitude);

                rideLocations.add(0, pickUpLocation);

                List<Address> addressList = GoogleMapUtil.getAddressFromLocation(Device.currentLocation, context);
                // get(0) needs at least one address; an empty list makes it throw
                // IndexOutOfBoundsException inside the listener, after the marker and
                // rideLocations have already changed.
                Address address = addressList.get(0);
                pickUpPlace = address.getAddressLine(0);
                Log.d(TAG, "setClickEvents: pickUpPlace = " + pickUpPlace);

                textPickUpLocation.setText(pickUpPlace);

                if (mPolyline != null) {
                    mPolyline.remove();
                }

                if (rideLocations.size() > 1 && pickUpMarker != null && dropAtMarker != null) {
                    createRoute();
                } else {
                    pointLocationOnMap(latLng);
                }
            }
        });
    }

    /**
     * Wires the current-location button, both place-picker buttons, the menu and the favourites
     * button; it reads views bound in doSecondTask, so it has to run after those lookups.
     */
    private void setClickEvents() {

        // Repeats the steps of setPickUpAddressFromCurrentLocation for each tap; the null check
        // makes the tap do nothing when location permission was missing and no fused client was
        // created.
        btnChooseCurrentLocation.setOnClickListener((View view) -> {
            if (fusedLocationProviderClient == null) {
                return;
            }
            Task<Location> task = fusedLocationProviderClient.getLastLocation();
            task.addOnSuccessListener((Location location) -> {

                if (location != null) {
                    Device.currentLocation = location;

                    LatLng latLng = new LatLng(Device.currentLocation.getLatitude(),
                            Device.currentLocation.getLongitude());

                    addPickUpMarker(latLng);
                    pickUpLocation.setLatitude(latLng.latitude);
                    pickUpLocation.setLongitude(latLng.longitude);

                    // Each tap inserts another entry at index 0, so rideLocations grows by one per
                    // tap.
                    rideLocations.add(0, pickUpLocation);

                    List<Address> addressList = GoogleMapUtil.getAddressFromLocation(Device.currentLocation, context);
                    Address address = addressList.get(0);
                    pickUpPlace = address.getAddressLine(0);
                    Log.d(TAG, "setClickEvents: pickUpPlace = " + pickUpPlace);

                    textPickUpLocation.setText(pickUpPlace);

                    if (mPolyline != null) {
                        mPolyline.remove();
                    }

                    if (rideLocations.size() > 1 && pickUpMarker != null && dropAtMarker != null) {
                        createRoute();
                    } else {
                        pointLocationOnMap(latLng);
                    }
                }
            });
        });

        // Opens the picker centred on the current pick-up coordinates (0,0 if nothing was ever
        // stored) and asks for coordinates only; the address label is worked out later in
        // onActivityResult.
        btnChoosePickUpLocation.setOnClickListener((View view) -> {
            Intent intent = new PlacePicker.IntentBuilder()
                    .setLatLong(pickUpLocation.getLatitude(), pickUpLocation.getLongitude())  // Initial Latitude and Longitude the Map will load into
                    .showLatLong(true)  // Show Coordinates in the Activity
                    .setMapZoom(15.0f)  // Map Zoom Level
                    .setAddressRequired(true)
                    .hideMarkerShadow(true) // Hides the shadow under the map marker
                    .setMarkerDrawable(R.drawable.ic_primary_pin_24) // Change the default Marker Image
                    .setMarkerImageImageColor(R.color.colorPrimary)
                    .setFabColor(R.color.colorPrimary)
                    .setPrimaryTextColor(R.color.colorBlack) // Change text color of Shortened Address
                    .setSecondaryTextColor(R.color.colorBlack) // Change text color of full Address
                    .setMapType(MapType.NORMAL)
                    .onlyCoordinates(true)  //Get only Coordinates from Place Picker
                    .build(this);
            startActivityForResult(intent, RC_PICK_UP_LOCATION);
        });

        // Centred on dropAtLocation, which doSecondTask seeds with the same last known fix as the
        // pick-up, so a first drop-at search starts at the user's position.
        btnChooseDropAtLocation.setOnClickListener((View view) -> {
            Intent intent = new PlacePicker.IntentBuilder()
                    .setLatLong(dropAtLocation.getLatitude(), dropAtLocation.getLongitude())  // Initial Latitude and Longitude the Map will load into
                    .showLatLong(true)  // Show Coordinates in the Activity
                    .setMapZoom(15.0f)  // Map Zoom Level
                    .setAddressRequired(true)
                    .hideMarkerShadow(true) // Hides the shadow under the map marker
                    .setMarkerDrawable(R.drawable.ic_primary_pin_24) // Change the default Marker Image
                    .setMarkerImageImageColor(R.color.colorPrimary)
                    .setFabColor(R.color.colorPrimary)
                    .setPrimaryTextColor(R.color.colorBlack) // Change text color of Shortened Address
                    .setSecondaryTextColor(R.color.colorBlack) // Change text color of full Address
                    .setMapType(MapType.NORMAL)
                    .onlyCoordinates(true)  //Get only Coordinates from Place Picker
                    .build(this);
            startActivityForResult(intent, RC_DROP_AT_LOCATION);
        });

        // Builds a fresh menu dialog on every tap, full width with a transparent window
        // background; each entry dismisses it before navigating.
        findViewById(R.id.btnMenu).setOnClickListener((View view) -> {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_vehicle_home);
            Objects.requireNonNull(dialog.getWindow()).setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            ImageView imgProfile = dialog.findViewById(R.id.imgProfile);
            // The image URL is the profile base URL plus the stored user's image name; a result
            // that URLUtil rejects falls back to the bundled img_profile image.
            String imgUrl = BaseURL.IMG_PROFILE_URL + Storage.getUser(context).getImage();
            Log.d(TAG, "init: imgUrl = " + imgUrl);
            if (!imgUrl.isEmpty() && URLUtil.isValidUrl(imgUrl)) {
                if (NetworkUtils.isConnected(context)) {
                    // NO_CACHE on both the network and memory policies makes Picasso fetch the
                    // image anew each time the menu opens, so a changed profile picture shows at
                    // once; a load failure falls back to img_profile.
                    Picasso.with(context)
                            .load(imgUrl)
                            .placeholder(R.color.colorImgPlaceholder)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(imgProfile, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    Log.e(TAG, "onError: imgProfile -> Image loading failed");
                                    imgProfile.setImageResource(R.drawable.img_profile);
                                }
                            });
                } else {
                    // When offline no load is attempted, and the no-internet alert is shown over
                    // the open menu.
                    Alerts.dialogNoInternet(context);
                }
            } else {
                Log.e(TAG, "onError: imgProfile -> Invalid imgUrl");
                imgProfile.setImageResource(R.drawable.img_profile);
            }
            dialog.findViewById(R.id.btnMyBooking).setOnClickListener((View view1) -> {
                dialog.dismiss();
                startActivity(new Intent(context, MyRidesActivity.class));
                Transitions.startActivity(context);
            });
            dialog.findViewById(R.id.btnFavs).setOnClickListener((View view1) -> {
                dialog.dismiss();
                showFavPlaces();
            });
            dialog.findViewById(R.id.btnSettings).setOnClickListener((View view1) -> {
                dialog.dismiss();
                startActivity(new Intent(context, SettingsActivity.class));
                Transitions.startActivity(context);
            });
            dialog.findViewById(R.id.btnShare).setOnClickListener((View view1) -> {
                dialog.dismiss();
                showSharingOptions();
            });
            dialog.findViewById(R.id.btnRules).setOnClickListener((View view1) -> {
                dialog.dismiss();
                startActivity(new Intent(context, RulesActivity.class));
                Transitions.startActivity(context);
            });
        });

        // A second favourites button on the main layout opens the same list without going through
        // the menu.
        findViewById(R.id.btnFavs).setOnClickListener((View view) -> {
            showFavPlaces();
        });
    }

    /**
     * Offers two share targets that both open ShareAppActivity and differ only in the type extra:
     * "2" for the button relabelled with the professionals string, "1" for the customer button.
     */
    private void showSharingOptions() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sharing_otpins);
        Objects.requireNonNull(dialog.getWindow()).setLayout(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        dialog.show();

        Button btnStore = dialog.findViewById(R.id.btnStore);
        Button btnCustomer = dialog.findViewById(R.id.btnCustomer);

        btnStore.setText(getString(R.string.professionals));

        btnStore.setOnClickListener(v -> {
            Intent shareIntent = new Intent(context, ShareAppActivity.class);
            shareIntent.putExtra("type", "2");
            startActivity(shareIntent);
            Transitions.startActivity(context);
            dialog.dismiss();
        });

        btnCustomer.setOnClickListener(v -> {
            Intent shareIntent = new Intent(context, ShareAppActivity.class);
            shareIntent.putExtra("type", "1");
            startActivity(shareIntent);
            Transitions.startActivity(context);
            dialog.dismiss();
        });

    }

    /**
     * Builds a whole trip in one go: pick-up from Device.currentLocation, drop-at from favPlace's
     * string coordinates, then calls createRoute. A null Device.currentLocation throws
     * NullPointerException, and coordinates that Double.parseDouble cannot parse throw
     * NumberFormatException.
     */
    private void createTripFromFav() {

        //Starting Place
        LatLng latLng = new LatLng(Device.currentLocation.getLatitude(),
                Device.currentLocation.getLongitude());

        addPickUpMarker(latLng);
        pickUpLocation.setLatitude(latLng.latitude);
        pickUpLocation.setLongitude(latLng.longitude);

        rideLocations.add(0, pickUpLocation);

        List<Address> addressList = GoogleMapUtil.getAddressFromLocation(Device.currentLocation, context);
        Address address = addressList.get(0);
        pickUpPlace = address.getAddressLine(0);
        Log.d(TAG, "setClickEvents: pickUpPlace = " + pickUpPlace);

        textPickUpLocation.setText(pickUpPlace);

        if (mPolyline != null) {
            mPolyline.remove();
        }

        //Map LatLng
        pointLocationOnMap(latLng);

        //Ending Place
        LatLng latLng2 = new LatLng(Double.parseDouble(favPlace.getLat()), Double.parseDouble(favPlace.getLng()));

        addDropAtMarker(latLng2);
        dropAtLocation.setLatitude(latLng2.latitude);
        dropAtLocation.setLongitude(latLng2.longitude);

        // The pick-up has just been inserted, so the list always holds at least one entry here and
        // the toast branch cannot run from this method.
        if (rideLocations.size() > 0) {
            rideLocations.add(1, dropAtLocation);
        } else {
            Alerts.toast(context, "Please set pick up location first");
        }

        dropAtPlace = favPlace.getPlaceName();
        textDropAtLocation.setText(dropAtPlace);

        if (mPolyline != null) {
            mPolyline.remove();
        }

        createRoute();
    }

    /**
     * The chosen favourite comes back as JSON under the data extra and is handled in the
     * RC_PICK_FAV branch of onActivityResult.
     */
    private void showFavPlaces() {
        startActivityForResult(new Intent(context, FavPlacesActivity.class), RC_PICK_FAV);
        Transitions.startActivity(context);
    }

    /**
     * Requests driving directions between the two marker positions through FetchURL; the
     * activity's OnDrivingRouteCreatedListener method parses driving results. The trip button and
     * the progress dialog are shown first, and a route callback has to dismiss the dialog.
     */
    private void createRoute() {
        if (pickUpMarker == null || dropAtMarker == null) {
            return;
        }
        showButtonTrip(true);
        progressDialog.show();
        // The URL built by UrlUtils has one base prefix swapped for another before it is fetched;
        // "driving" is passed both into the URL and as the mode argument.
        new FetchURL(context, "home").execute(UrlUtils.getUrl(context, pickUpMarker.getPosition(),
                dropAtMarker.getPosition(), "driving").replace(
                "https://old-backend.example", "https://new-backend.example/"),
                "driving");
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    private void showButtonTrip(boolean show) {
        if (show) {
            btnCreateTrip.setVisibility(View.VISIBLE);
        } else {
            btnCreateTrip.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the previous pin keeps at most one pick-up marker on the map; the tag set after
     * adding repeats the title string.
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
     * Same single-marker rule as addPickUpMarker, with the destination strings and drop-at pin.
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
     * Skips vehicles whose latitude is blank. The icon depends on the online flag "1" and the type
     * id: for example online type "1" gives img_cab, offline type "1" gives img_cab_offline, and
     * types "2" and "3" get icon_auto and icon_toto whatever the flag. The marker tag holds the
     * vehicle id.
     */
    private void addVehicleToMap(Vehicle item) {
        if (item.getLat().trim().length() == 0) {
            return;
        }
        // Double.parseDouble throws NumberFormatException for non-numeric text, which the
        // JSONException catch in getVehicles does not handle.
        LatLng latLng = new LatLng(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
        MarkerOptions option = new MarkerOptions();
        option.title(item.getNumberPlate());
        option.snippet(item.getBrand());
        option.position(latLng);
        if (item.getIsOnline().equals("1")) {
            if (item.getVehicleTypeId().equals("1")) {
                option.icon(getBitmapDescriptor(context, R.drawable.img_cab));
            } else if (item.getVehicleTypeId().equals("2")) {
                option.icon(getBitmapDescriptor(context, R.drawable.icon_auto));
            } else if (item.getVehicleTypeId().equals("3")) {
                option.icon(getBitmapDescriptor(context, R.drawable.icon_toto));
            } else {
                option.icon(getBitmapDescriptor(context, R.drawable.img_cab));
            }
        } else {
            if (item.getVehicleTypeId().equals("1")) {
                option.icon(getBitmapDescriptor(context, R.drawable.img_cab_offline));
            } else if (item.getVehicleTypeId().equals("2")) {
                option.icon(getBitmapDescriptor(context, R.drawable.icon_auto));
            } else if (item.getVehicleTypeId().equals("3")) {
                option.icon(getBitmapDescriptor(context, R.drawable.icon_toto));
            } else {
                option.icon(getBitmapDescriptor(context, R.drawable.img_cab_offline));
            }
        }
        Marker marker = googleMap.addMarker(option);
        marker.setTag(item.getId());
    }

    /**
     * Markers take bitmaps, so the drawable is drawn onto a canvas over an ARGB_8888 bitmap of its
     * intrinsic size. A missing resource fails at requireNonNull, and a drawable without an
     * intrinsic size (width or height -1) makes createBitmap throw IllegalArgumentException.
     */
    public static BitmapDescriptor getBitmapDescriptor(Context context, int id) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, id);
        Objects.requireNonNull(vectorDrawable).setBounds(0, 0,
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight());
        Bitmap bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * Reads the secure LOCATION_MODE setting, treating a missing value as off; any mode other than
     * off counts as enabled.
     */
    private boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Shows a dialog that back and outside touches cannot dismiss; Yes opens the system location
     * source settings and No closes it. No runtime permission request is made here.
     */
    public void askLocationPermission() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = context.getResources().getString(R.string.str_enable_location_request);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialogInterface, i) -> startActivity(new Intent(action)))
                .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.cancel());
        builder.show();
    }

    /**
     * The RoutingListener callbacks do nothing; route data arrives through the driving, cycling
     * and trip listener methods instead.
     */
    @Override
    public void onRoutingFailure(RouteException e) {

    }

    @Override
    public void onRoutingStart() {

    }

    @Override
    public void onRoutingSuccess(ArrayList<Route> arrayList, int i) {

    }

    @Override
    public void onRoutingCancelled() {

    }

    /**
     * Each fused update overwrites Device.currentLocation and recentres the camera, which also
     * hides the trip button through pointLocationOnMap.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Device.currentLocation = location;
            pointLocationOnMap(new LatLng(Device.currentLocation.getLatitude(), Device.currentLocation.getLongitude()));
        }
    }

    /**
     * Returning false lets the map carry out its default behaviour of moving the camera to the
     * user's position after the settings check.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (!isLocationEnabled(context)) {
            askLocationPermission();
        }
        return false;
    }

    /**
     * Records the tapped my-location point as the current location, after offering the settings
     * dialog when location is switched off.
     */
    @Override
    public void onMyLocationClick(@NonNull Location location) {
        if (!isLocationEnabled(context)) {
            askLocationPermission();
        }
        Device.currentLocation = location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // On API 23 and above with neither fine nor coarse permission, the method returns right
        // after storing the map, so no my-location layer, fused updates, vehicle markers or
        // control moves happen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.setOnMyLocationClickListener(this);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Uses a default LocationRequest and the main looper, so onLocationChanged runs on the UI
        // thread until onDestroy removes the listener. The fused client is created in the same
        // doSecondTask branch that calls getMapAsync.
        fusedLocationProviderClient.requestLocationUpdates(LocationRequest.create(), this, getMainLooper());
        if (Device.currentLocation != null) {
            pointLocationOnMap(new LatLng(Device.currentLocation.getLatitude(), Device.currentLocation.getLongitude()));
        }
        // Map taps are only logged; they do not set a pick-up or drop-at point.
        googleMap.setOnMapClickListener((LatLng latLng) -> {
            Log.d(TAG, "onMapReady: latLng = " + latLng.toString());
        });
        // Vehicles load once here, after the permission check passes; getParams reads
        // Device.currentLocation when the request body is built.
        getVehicles();

        // Move the my-location and zoom controls to the bottom of the map
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
                    .findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // setMargins takes pixels as left, top, right, bottom; the bottom margin of 550
            // against 200 for the other control keeps the two stacked above the screen's lower
            // edge without overlapping.
            layoutParams.setMargins(0, 20, 20, 550);

            View zoomButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
                    .findViewById(Integer.parseInt("1"));
            RelativeLayout.LayoutParams layoutParamsZoom = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
            layoutParamsZoom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParamsZoom.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParamsZoom.setMargins(0, 20, 20, 200);
        }
    }

    /**
     * POSTs the current latitude and longitude and adds one marker per element of the response's
     * data array, each parsed with Gson into a Vehicle. Malformed JSON is only logged, and network
     * errors go to Alerts.handleVolleyError.
     */
    private void getVehicles() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseURL.URL_GET_VEHICLES_FOR_MAP,
                (String response) -> {
                    Log.d(TAG, "getVehicles: response = " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray dataArr = json.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                String vehicleJsonStr = dataArr.getJSONObject(i).toString();
                                Vehicle item = new Gson().fromJson(vehicleJsonStr, Vehicle.class);
                                addVehicleToMap(item);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getVehicles: " + e.getMessage());
                    }
                },
                (VolleyError error) -> Alerts.handleVolleyError(error, "getVehicles", context, true)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                // A null Device.currentLocation at this point throws NullPointerException when the
                // body is built.
                formData.put("lat", String.valueOf(Device.currentLocation.getLatitude()));
                formData.put("lng", String.valueOf(Device.currentLocation.getLongitude()));
                Log.d(TAG, "getVehicles: formData = " + formData);
                return formData;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Hides the trip button, then starts two camera animations on the same point, first at zoom 13
     * and then at zoom 15; the second call interrupts the first, so the camera settles at zoom 15.
     */
    private void pointLocationOnMap(LatLng latLng) {
        showButtonTrip(false);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(15)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void showInvalidAddress() {
        Toast.makeText(context, "Chosen place must have an address",
                Toast.LENGTH_LONG).show();
    }

    /**
     * The place-picker branches route when rideLocations.size() > 1, and createRoute returns early
     * unless both markers exist. A Geocoder IOException is printed and clears the place name and
     * label; the marker and route steps still run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Place-picker result: AddressData under ADDRESS_INTENT supplies the coordinates, while
        // the label comes from a separate Geocoder lookup rather than from the picker.
        if (requestCode == RC_PICK_UP_LOCATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AddressData dataObj = data.getParcelableExtra("ADDRESS_INTENT");
                if (dataObj != null) {
                    latLng = new LatLng(dataObj.getLatitude(), dataObj.getLongitude());
                    addPickUpMarker(new LatLng(latLng.latitude, latLng.longitude));
                    pickUpLocation.setLatitude(latLng.latitude);
                    pickUpLocation.setLongitude(latLng.longitude);

                    rideLocations.add(0, pickUpLocation);
                    try {
                        Geocoder geo = new Geocoder(context, Locale.getDefault());
                        // maxResults of 1 returns at most one address, and getFromLocation
                        // finishes its lookup before the code continues.
                        List<Address> addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (addresses.isEmpty()) {
                            showInvalidAddress();
                        } else {
                            if (addresses.size() > 0) {
                                String address = addresses.get(0).getAddressLine(0);
                                if (!address.isEmpty()) {
                                    // For an address line "A, B, C" the parts are "A", " B" and "
                                    // C", so pickUpPlace becomes "A" and the label "A  B  C", with
                                    // each comma turned into a space and double quotes removed.
                                    String[] tabAddress = address.split(",");
                                    pickUpPlace = tabAddress[0];
                                    String result = String.join(" ", tabAddress);
                                    String result1 = result.replace("\"", "");
                                    textPickUpLocation.setText(result1);
                                } else {
                                    showInvalidAddress();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        pickUpPlace = "";
                        textPickUpLocation.setText("");
                        showInvalidAddress();
                    }
                    if (mPolyline != null) {
                        mPolyline.remove();
                    }
                    // When createRoute returns early for a missing marker, the old line has
                    // already been removed and the camera does not move.
                    if (rideLocations.size() > 1) {
                        createRoute();
                    } else {
                        pointLocationOnMap(latLng);
                    }
                } else {
                    showInvalidAddress();
                }
            }
        } else if (requestCode == RC_DROP_AT_LOCATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AddressData dataObj = data.getParcelableExtra("ADDRESS_INTENT");
                if (dataObj != null) {
                    // This local latLng shadows the field, so the field keeps the last pick-up
                    // choice.
                    LatLng latLng = new LatLng(dataObj.getLatitude(), dataObj.getLongitude());
                    addDropAtMarker(new LatLng(latLng.latitude, latLng.longitude));
                    dropAtLocation.setLatitude(latLng.latitude);
                    dropAtLocation.setLongitude(latLng.longitude);
                    // The same guarded insert at index 1 as in getDropAtPlace, for the same
                    // IndexOutOfBoundsException reason.
                    if (rideLocations.size() > 0) {
                        rideLocations.add(1, dropAtLocation);
                    } else {
                        Alerts.toast(context, "Please set pick up location first");
                    }
                    try {
                        Geocoder geo = new Geocoder(context, Locale.getDefault());
                        List<Address> addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (addresses.isEmpty()) {
                            showInvalidAddress();
                        } else {
                            if (addresses.size() > 0) {
                                String address = addresses.get(0).getAddressLine(0);
                                if (!address.isEmpty()) {
                                    String[] tabAddress = address.split(",");
                                    dropAtPlace = tabAddress[0];
                                    String result = String.join(" ", tabAddress);
                                    // replaceAll with a regex of a single quote removes the same
                                    // characters as replace in the pick-up branch.
                                    String result1 = result.replaceAll("\"", "");
                                    textDropAtLocation.setText(result1);
                                } else {
                                    showInvalidAddress();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        dropAtPlace = "";
                        textDropAtLocation.setText("");
                        showInvalidAddress();
                    }
                    if (mPolyline != null) {
                        mPolyline.remove();
                    }
                    if (rideLocations.size() > 1) {
                        createRoute();
                    } else {
                        pointLocationOnMap(latLng);
                    }
                } else {
                    showInvalidAddress();
                }
            }
        } else if (requestCode == RC_PICK_FAV) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The favourite arrives as a JSON string and is stored in favPlace, which
                // createTripFromFav reads for the drop-at and showTripDialog reads for place
                // details.
                favPlace = new Gson().fromJson(data.getStringExtra("data"), FavPlace.class);
                if (favPlace != null) {
                    createTripFromFav();
                }
            }
        } else if (requestCode == RC_PICK_UP_LOC_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The search screen returns its FeqPlace as a Serializable under "place"; any
                // other stored type makes the cast throw ClassCastException.
                FeqPlace feqPlace = (FeqPlace) data.getSerializableExtra("place");

                if (feqPlace == null) {
                    return;
                }

                /*To avoid having same pickup and drop location*/
                if (mFeqDropat != null) {
                    // Only an exact match of both latitude and longitude with the current search
                    // drop-at is refused; any other place is applied as the pick-up.
                    if (mFeqDropat.getLat() == feqPlace.getLat() && mFeqDropat.getLng() == feqPlace.getLng()) {
                        Alerts.toast(context, "Pickup and Drop location can't be same.");
                    } else {
                        getPickUpPlace(feqPlace);
                    }
                } else {
                    getPickUpPlace(feqPlace);
                }
            }
        } else if (requestCode == RC_DROP_AT_LOC_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                FeqPlace feqPlace = (FeqPlace) data.getSerializableExtra("place");

                if (feqPlace == null) {
                    return;
                }

                /*To avoid having same pickup and drop location*/
                if (mFeqPickup != null) {
                    // The same exact-coordinate check, against the current search pick-up.
                    if (mFeqPickup.getLat() == feqPlace.getLat() && mFeqPickup.getLng() == feqPlace.getLng()) {
                        Alerts.toast(context, "Pickup and Drop location can't be same.");
                    } else {
                        getDropAtPlace(feqPlace);
                    }
                } else {
                    getDropAtPlace(feqPlace);
                }
            }
        }
    }

    /**
     * Expects a response object whose status must be "1" (otherwise its message is thrown) and a
     * directions object with status, routes, legs and the distance and duration text for each leg,
     * plus an optional error_message. Any failure is logged and shown as a toast with the
     * exception's message.
     */
    @Override
    public void onDrivingRouteCreated(JSONObject jsonObject) {
        Log.d(TAG, "onRouteCreated: jsonObject = " + jsonObject.toString());
        try {
            progressDialog.dismiss();

            JSONObject joResponse = jsonObject.getJSONObject("response");

            if (!joResponse.getString("status").equals("1")) {
                throw new Exception(joResponse.getString("message"));
            }

            JSONObject joDirections = jsonObject.getJSONObject("directions");

            JSONArray jRoutes = joDirections.getJSONArray("routes");

            String errorMessage = "";
            if (joDirections.has("error_message")) {
                errorMessage = joDirections.getString("error_message");
            }

            // A status other than OK, or an empty routes array, is turned into an exception so it
            // shares the catch's log and toast.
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

                        // One bicycling request starts per leg: a single route with one leg starts
                        // exactly one request, and two legs start two.
                        new FetchURL(context, "home").execute(UrlUtils.getUrl(context, pickUpMarker.getPosition(),
                                dropAtMarker.getPosition(), "bicycling"),
                                "bicycling");
                    }
                }
            } else {
                throw new Exception("GMap:" + errorMessage);
            }
        } catch (Exception e) {
            Log.e(TAG, "onDrivingRouteCreated: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }

    /**
     * Unlike the driving callback, a non-OK directions status is ignored without a toast. Only
     * cyclingDuration changes.
     */
    @Override
    public void onCyclingRouteCreated(JSONObject jsonObject) {
        Log.d(TAG, "onRouteCreated: jsonObject = " + jsonObject.toString());
        try {
            // Dismissing first means the cycling reply also clears the dialog, even when the
            // driving reply already did.
            progressDialog.dismiss();

            JSONObject joResponse = jsonObject.getJSONObject("response");

            if (!joResponse.getString("status").equals("1")) {
                throw new Exception(joResponse.getString("message"));
            }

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
                        // The cycling distance is only logged; only the duration is kept, in
                        // cyclingDuration.
                        String cyclingDistance = ((JSONObject) jLegs.get(j)).getJSONObject("distance").getString("text");
                        cyclingDuration = ((JSONObject) jLegs.get(j)).getJSONObject("duration").getString("text");
                        Log.d(TAG, "onCyclingRouteCreated: distance = " + cyclingDistance);
                        Log.d(TAG, "onCyclingRouteCreated: duration = " + cyclingDuration);
                        Log.d(TAG, "onCyclingRouteCreated: cyclingDuration = " + cyclingDuration);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "onCyclingRouteCreated: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }

    /**
     * Expects PolylineOptions as the first argument; any other type throws ClassCastException and
     * an empty array throws ArrayIndexOutOfBoundsException. Swaps the drawn line for one in the
     * primary colour, then opens the checkout sheet.
     */
    @Override
    public void onTripCreated(Object... objects) {
        if (mPolyline != null) {
            mPolyline.remove();
        }
        polylineOptions = (PolylineOptions) objects[0];
        mPolyline = googleMap.addPolyline(polylineOptions);
        mPolyline.setColor(getResources().getColor(R.color.colorPrimary));
        showTripDialog();
    }

    /**
     * Packs the current points, names, last-leg distance and duration and the polyline into a
     * Trip, brings mFeqPickup and mFeqDropat in line with the trip's coordinates, and shows
     * CheckoutFragment1 with all three.
     */
    private void showTripDialog() {
        Trip trip = new Trip();
        trip.setDistance(distance);
        // duration holds the last driving leg's text; neither drivingDuration nor cyclingDuration
        // is put on the trip.
        trip.setDuration(duration);
        trip.setPickUpLocation(pickUpLocation);
        trip.setDropAtLocation(dropAtLocation);
        trip.setPickUpPlace(pickUpPlace);
        trip.setDropAtPlace(dropAtPlace);
        // Coordinates go through String.valueOf here and back through Double.parseDouble below;
        // Java's double-to-string form parses back to the same double, so the FeqPlace values
        // equal the Location's exactly.
        trip.setPickUpLat(String.valueOf(pickUpLocation.getLatitude()));
        trip.setPickUpLong(String.valueOf(pickUpLocation.getLongitude()));
        trip.setDropUpLat(String.valueOf(dropAtLocation.getLatitude()));
        trip.setDropUpLong(String.valueOf(dropAtLocation.getLongitude()));
        trip.setPolylineOptions(polylineOptions);
        if (favPlace != null && favPlace.getPlaceDetails() != null) {
            trip.setAddress(favPlace.getPlaceDetails());
        }

        // An existing search place keeps its name and id and only gets fresh coordinates; a
        // missing one is created with the trip's place name.
        if (mFeqPickup == null) {
            mFeqPickup = new FeqPlace();
            mFeqPickup.setLat(Double.parseDouble(trip.getPickUpLat()));
            mFeqPickup.setLng(Double.parseDouble(trip.getPickUpLong()));
            mFeqPickup.setName(trip.getPickUpPlace());
        } else {
            mFeqPickup.setLat(Double.parseDouble(trip.getPickUpLat()));
            mFeqPickup.setLng(Double.parseDouble(trip.getPickUpLong()));
        }

        if (mFeqDropat == null) {
            mFeqDropat = new FeqPlace();
            mFeqDropat.setLat(Double.parseDouble(trip.getDropUpLat()));
            mFeqDropat.setLng(Double.parseDouble(trip.getDropUpLong()));
            mFeqDropat.setName(trip.getDropAtPlace());
        } else {
            mFeqDropat.setLat(Double.parseDouble(trip.getDropUpLat()));
            mFeqDropat.setLng(Double.parseDouble(trip.getDropUpLong()));
        }

        CheckoutFragment1 checkoutFragment1 = new CheckoutFragment1(context, trip, mFeqPickup, mFeqDropat);
        checkoutFragment1.show(getSupportFragmentManager(), checkoutFragment1.getTag());
    }

    /**
     * Back does not pop this screen: MainActivity starts as the root of a new, cleared task, which
     * removes this activity, and then the finish transition runs.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(context);
    }

    /**
     * Removes the fused updates registered in onMapReady so the provider stops calling this
     * activity; the null check covers the denied-permission path, where no client was created.
     */
    @Override
    protected void onDestroy() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Does the setup that onCreate leaves out: reads an optional favourite from the launch intent,
     * creates the progress dialog, initialises Places, binds views and, with location permission,
     * starts the map and seeds both points from the last known fix. Click wiring comes after view
     * binding, and the pick-up lookup needs the fused client.
     */
    @Override
    public void doSecondTask() {
        // A favourite passed in the intent only sets favPlace; no route is built from it here, but
        // showTripDialog will still copy its place details.
        if (getIntent().hasExtra("data")) {
            favPlace = new Gson().fromJson(getIntent().getStringExtra("data"), FavPlace.class);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.str_loading));

        // Initialize the SDK
        Places.initialize(context, getString(R.string.google_maps_key));
        // Create a new PlacesClient instance
        Places.createClient(context);

        textPickUpLocation = findViewById(R.id.textPickUpLocation);
        textDropAtLocation = findViewById(R.id.textDropAtLocation);
        btnCreateTrip = findViewById(R.id.btnCreateTrip);
        btnChooseCurrentLocation = findViewById(R.id.btnChooseCurrentLocation);
        btnChooseDropAtLocation = findViewById(R.id.btnChooseDropAtLocation);
        btnChoosePickUpLocation = findViewById(R.id.btnChoosePickUpLocation);

        showButtonTrip(false);
        // The trip button reopens the checkout sheet with whatever distance, duration and polyline
        // the last route left behind.
        btnCreateTrip.setOnClickListener((View view) -> {
            if (rideLocations.size() > 1) {
                showTripDialog();
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either permission only the settings dialog appears; the map fragment is
            // never asked for its map, so onMapReady does not run and the fused client stays null.
            askLocationPermission();
        } else {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapFragment);
            if (mapFragment != null) {
                // The view is captured before getMapAsync so onMapReady can find and move the
                // built-in map controls.
                mapView = mapFragment.getView();
                mapFragment.getMapAsync(this);
            }
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Criteria with no requirements, and false lets a currently disabled provider be
            // chosen; its last known fix may still be null.
            locationProvider = locationManager.getBestProvider(criteria, false);
            if (Device.currentLocation == null && locationProvider != null) {
                Device.currentLocation = locationManager.getLastKnownLocation(locationProvider);
            }
            // If no provider has a last known location, both points keep their defaults.
            if (Device.currentLocation != null) {
                // Both points start at the same coordinates, so each picker first opens centred on
                // the user.
                pickUpLocation.setLatitude(Device.currentLocation.getLatitude());
                pickUpLocation.setLongitude(Device.currentLocation.getLongitude());
                dropAtLocation.setLatitude(Device.currentLocation.getLatitude());
                dropAtLocation.setLongitude(Device.currentLocation.getLongitude());
            }
        }

        // Runs in both permission branches; on the denied path the current-location button does
        // nothing because the fused client is null.
        setClickEvents();
        if (fusedLocationProviderClient != null) {
            // Fills in the pick-up from the last fused fix as soon as setup finishes, which also
            // inserts it into rideLocations.
            setPickUpAddressFromCurrentLocation();
        }
    }
}
