/*
 * Shows one store's details, parsed from a JSON "data" extra in the launching intent, and lets the
 * user call, message, favorite, share or get directions to it. onCreate runs init, which builds
 * the Store, fills every view and wires the click handlers; the location service it creates is
 * connected in onStart and stopped in onDestroy. Favoriting posts to the server and flips
 * isFavorite only on a true reply. Sharing draws the business-card layout to a bitmap once storage
 * permission is held, and onRequestPermissionsResult resumes it after a grant. Directions go
 * through a confirm dialog into openGoogleMaps, which retries through showDirection while no
 * location fix is available.
 */
package quabelia.city.passenger.acts.store;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Const;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.FileUtils;
import quabelia.city.passenger.utils.MyLocationService;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.PlayStore;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class StoreInfoActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, so every helper below that takes a Context, and the cast to
     * Activity in openGoogleMaps, gets this screen.
     */
    private Context context = this;
    private String TAG = StoreInfoActivity.class.getSimpleName();

    /**
     * Parsed once in init from the intent's JSON; every later handler reads its fields, so it must
     * be set before any listener can fire.
     */
    private Store store;

    /**
     * Overlay that shows the business card; its visibility decides whether back hides the card or
     * closes the screen.
     */
    private LinearLayout layoutBusinessCardHolder;

    /**
     * Created in init during onCreate, which runs before onStart, so the connect call there finds
     * it set.
     */
    private MyLocationService myLocationService;

    private ImageView btnFav;
    /**
     * Mirrors whether this store is in the user's favorites; it picks the "type" sent to the
     * server and is flipped only after a successful reply.
     */
    private boolean isFavorite = false;

    @Override
    public void onStart() {
        super.onStart();

        // Connects on every start, and stopLocationUpdates is called only in onDestroy, so
        // stopping the activity without destroying it leaves updates running.
        if (myLocationService != null)
            myLocationService.connectAPI(); // Google API connected
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (myLocationService != null)
            myLocationService.stopLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);

        init();
    }

    private void init() {
        myLocationService = new MyLocationService(context);

        // Gson maps the JSON fields onto Store by name; the log below serializes it back so the
        // parsed values can be checked against the extra.
        store = new Gson().fromJson(getIntent().getStringExtra("data"), Store.class);
        Log.d(TAG, "init: store = " + new Gson().toJson(store));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.overview));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutBusinessCardHolder = (LinearLayout) findViewById(R.id.layoutBusinessCardHolder);

        ImageView imgStore2 = (ImageView) findViewById(R.id.imgStore2);
        // The image path from the store is appended to the store-image base URL; the same URL is
        // loaded again into the card image in setBusinessCardData.
        Picasso.with(context).load(BaseURL.IMG_STORE_URL + store.getImage()).into(imgStore2);

        TextView textStoreName2 = (TextView) findViewById(R.id.textStoreName2);
        textStoreName2.setText(store.getStore_name());

        TextView textStoreAddr = (TextView) findViewById(R.id.textStoreAddr);
        textStoreAddr.setText(store.getAddress());

        TextView textContactName2 = (TextView) findViewById(R.id.textContactName2);
        textContactName2.setText(store.getContact_name());

        findViewById(R.id.btnCall).setOnClickListener(v -> {
            // Calling, WhatsApp and favoriting are each gated by Storage.isValidUser, so the
            // actions do nothing when that check fails.
            if (Storage.isValidUser(context)) {
                startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + store.getStore_contact())));
            }
        });

        findViewById(R.id.btnWhatsApp).setOnClickListener(v -> {
            if (Storage.isValidUser(context)) {
                // Prefixes 91 to the stored number, matching the "+91" shown on the card; a
                // contact of "12345" is sent as "9112345".
                String storeContactNumber = "91" + store.getStore_contact();
                Log.d(TAG, "onCreateView: storeContactNumber = " + storeContactNumber);
                PlayStore.openWhatsAppWithSelectedNumber(context, storeContactNumber);
            }
        });

        findViewById(R.id.btnBusinessCard).setOnClickListener(v -> {
            showBusinessCard(true);
        });

        String lat = store.getLocationx();
        String lng = store.getLocationy();

        // The button is hidden only when both coordinates are empty; if just one is empty the
        // button stays and an incomplete destination is passed on.
        if (lat.isEmpty() && lng.isEmpty())
            findViewById(R.id.btnLocation).setVisibility(View.GONE);

        findViewById(R.id.btnLocation).setOnClickListener(v -> {
            // Maps must be installed before the dialog is offered; otherwise the user is prompted
            // to install it and no route is attempted.
            if (PlayStore.isInstalled(context, "com.google.android.apps.maps")) {
                new AlertDialog.Builder(context)
                        .setTitle("Google Maps")
                        .setMessage("This will redirect you to Google Maps")
                        .setIcon(R.drawable.ic_google_maps_24dp)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            openGoogleMaps(lat, lng);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
            } else {
                PlayStore.dialogInstall(context, "com.google.android.apps.maps");
            }
        });

        btnFav = (ImageView) findViewById(R.id.btnFav);

        btnFav.setOnClickListener(v -> {
            if (Storage.isValidUser(context)) {
                setFavoriteStore();
            }
        });

        // The favorite state is restored only for a logged-in user, by comparing store_id against
        // each locally stored favorite and stopping at the first match; with no match the icon is
        // left as the layout sets it.
        if (new Prefs(context).isLoggedIn()) {
            ArrayList<Store> favStores = Storage.getFavStores(context);
            if (favStores != null && favStores.size() > 0) {
                for (int i = 0; i < favStores.size(); i++) {
                    if (store.getStore_id().equals(favStores.get(i).getStore_id())) {
                        isFavorite = true;
                        btnFav.setImageResource(R.drawable.ic_fav_enabled_24dp);
                        break;
                    }
                }
            }
        }

        ImageView imgStoreCover = (ImageView) findViewById(R.id.imgStoreCover);

        ImageView imgHomeDelivery = (ImageView) findViewById(R.id.imgHomeDelivery);
        ImageView imgSameDayDelivery = (ImageView) findViewById(R.id.imgSameDayDelivery);
        ImageView imgWalletPayment = (ImageView) findViewById(R.id.imgWalletPayment);
        ImageView imgOnlinePayment = (ImageView) findViewById(R.id.imgOnlinePayment);
        ImageView imgUpiPayment = (ImageView) findViewById(R.id.imgUpiPayment);

        // A non-empty cover image loads from the banner base URL; otherwise a built-in picture is
        // chosen by whether Storage.isService treats the store as a service.
        if (store.getCoverImage() != null && !store.getCoverImage().isEmpty()) {
            String imgUrl = BaseURL.IMG_BANNER_URL + store.getCoverImage();
            Log.d(TAG, "init: imgUrl = " + imgUrl);
            Picasso.with(context).load(imgUrl).into(imgStoreCover);
        } else {
            if (Storage.isService(store)) {
                imgStoreCover.setImageResource(R.drawable.img_service);
            } else {
                imgStoreCover.setImageResource(R.drawable.img_grocery);
            }
        }

        // Each flag below is a string and only the exact value "1" counts as available; any other
        // value, including "0" or "true", shows the not-available icon.
        if (store.getHomeDeliveryStatus().equals("1")) {
            imgHomeDelivery.setImageResource(R.drawable.ic_available_24); // delivery
        } else {
            imgHomeDelivery.setImageResource(R.drawable.ic_not_available_22); // delivery
        }

        if (store.getAcceptSameDayDeliveryRequest().equals("1")) {
            imgSameDayDelivery.setImageResource(R.drawable.ic_available_24); // delivery
        } else {
            imgSameDayDelivery.setImageResource(R.drawable.ic_not_available_22); // delivery
        }

        if (store.getWalletpayment().equals("1")) {
            imgWalletPayment.setImageResource(R.drawable.ic_available_24);
        } else {
            imgWalletPayment.setImageResource(R.drawable.ic_not_available_22);
        }

        if (store.getOnlinepayment().equals("1")) {
            imgOnlinePayment.setImageResource(R.drawable.ic_available_24);
        } else {
            imgOnlinePayment.setImageResource(R.drawable.ic_not_available_22);
        }

        // UPI has no flag; any non-empty UPI id counts as available.
        if (!store.getUpi_id().isEmpty()) {
            imgUpiPayment.setImageResource(R.drawable.ic_available_24);
        } else {
            imgUpiPayment.setImageResource(R.drawable.ic_not_available_22);
        }

        // Fills the hidden business-card views now, so the card is ready whenever the overlay is
        // shown or shared.
        setBusinessCardData();
    }

    /**
     * Sends a toggle request: "type" is "0" to remove when the store is already a favorite and "1"
     * to add it. The icon and isFavorite change only when the JSON "responce" field is true; a
     * false reply changes nothing and shows no message. A second tap before the reply arrives
     * sends the same type again, since the flag is still unchanged.
     */
    private void setFavoriteStore() {
        if (NetworkUtils.isConnected(context)) {
            // The progress overlay is shown here and hidden again in both the success and error
            // callbacks.
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("store_id", store.getStore_id());
            params.put("user_id", Storage.userId(context));
            params.put("type", isFavorite ? "0" : "1");
            Log.d(TAG, "setFavoriteStore: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_SET_FAV_STORE, params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "setFavoriteStore: " + response.toString());
                        try {
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                if (isFavorite) {
                                    isFavorite = false;
                                    btnFav.setImageResource(R.drawable.ic_fav_disabled_24dp); // disable
                                    Alerts.toast(context, "Removed to favorites");
                                } else {
                                    isFavorite = true;
                                    btnFav.setImageResource(R.drawable.ic_fav_enabled_24dp); // enable
                                    Alerts.toast(context, "Added to favorites");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "setFavoriteStore: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "setFavoriteStore", context);
            });

            // Queued under the tag "set_fav_store" on the app-wide Volley queue; the callbacks run
            // later on the main thread, after this method has returned.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "set_fav_store");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks the overlay up on each call rather than caching it; VISIBLE or GONE is the only state
     * it sets.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow reuses the back logic, so it also hides an open business card
            // instead of leaving; the result of super is still returned afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the holder and all its ancestors are visible, so an open card
        // is closed first and a second back press finishes the screen.
        if (layoutBusinessCardHolder.isShown()) {
            showBusinessCard(false);
        } else {
            Transitions.finishActivity(context);
        }
    }

    /**
     * Public overload taking a View, separate from the private boolean one below; it opens
     * BusinessCardActivity with the shared transition instead of toggling the overlay.
     */
    public void showBusinessCard(View view) {
        Intent intent = new Intent(context, BusinessCardActivity.class);
        startActivity(intent);
        Transitions.startActivity(context);
    }

    private void showBusinessCard(boolean show) {
        if (show) {
            layoutBusinessCardHolder.setVisibility(View.VISIBLE);
        } else {
            layoutBusinessCardHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Public View-taking entry that just closes the overlay through the boolean overload.
     */
    public void hideBusinessCard(View view) {
        showBusinessCard(false);
    }

    private void setBusinessCardData() {
        TextView textStoreName = (TextView) findViewById(R.id.textStoreName);
        TextView textContactName = (TextView) findViewById(R.id.textContactName);
        TextView textAddr = (TextView) findViewById(R.id.textAddr);
        TextView textMobile = (TextView) findViewById(R.id.textMobile);

        ImageView imgStore = (ImageView) findViewById(R.id.imgStore);

        textStoreName.setText(store.getStore_name());
        textContactName.setText(store.getContact_name());
        textAddr.setText(store.getAddress());
        // The card shows the number with "+91" in front; the WhatsApp button uses the same digits
        // without the plus.
        textMobile.setText("+91" + store.getStore_contact());

        String imgUrl = BaseURL.IMG_STORE_URL + store.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        Picasso.with(context).load(imgUrl).into(imgStore);

        TextView btnShare = (TextView) findViewById(R.id.btnShare);

        // The share click only renders the card when storage write permission is already granted;
        // otherwise the request is made and onRequestPermissionsResult calls createBusinessCard
        // after a grant.
        btnShare.setOnClickListener(view -> {
            // The request code must match the case in onRequestPermissionsResult, which is where
            // sharing resumes after a grant.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);

            } else {
                createBusinessCard();
            }
        });
    }

    /**
     * Renders the card layout at its current measured size into a bitmap; Bitmap.createBitmap
     * rejects a zero width or height, so the layout must already be laid out. ARGB_8888 uses four
     * bytes a pixel, so a 600 by 400 card takes 960,000 bytes. The bitmap becomes a content Uri
     * through FileUtils and is handed to shareOnWhatsApp.
     */
    public void createBusinessCard() {
        RelativeLayout layoutBusinessCard = (RelativeLayout) findViewById(R.id.layoutBusinessCard);
        Bitmap bitmap = Bitmap.createBitmap(layoutBusinessCard.getWidth(), layoutBusinessCard.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layoutBusinessCard.draw(canvas);

        Uri imageUri = FileUtils.convertBitmapToUri(context, bitmap);
        shareOnWhatsApp(imageUri);
    }

    private void shareOnWhatsApp(Uri imgUri) {
        // The action starts as MAIN but is replaced by SEND below before the intent is started, so
        // it is sent as a share with the image stream and the text.
        Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        whatsappIntent.putExtra("jid", "@" + "s.whatsapp.net");
        // The text carries the store code, so the receiver can find the store from the message
        // alone.
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Hello, this is my Business Card.\n\nStore Code:" + store.getStore_code() + "\nApp Link:https://applink.example/app");
        whatsappIntent.setAction(Intent.ACTION_SEND);

        // Prefer WhatsApp, fall back to WhatsApp Business
        if (PlayStore.isInstalled(context, "com.whatsapp")) {
            whatsappIntent.setPackage("com.whatsapp");
        } else if (PlayStore.isInstalled(context, "com.whatsapp.w4b")) {
            whatsappIntent.setPackage("com.whatsapp.w4b");
        } else {
            PlayStore.dialogInstall(context, "com.whatsapp");
            return;
        }
        // The type is set after the package is chosen; on the branch where neither app is
        // installed the method returns before this and nothing is shared.
        whatsappIntent.setType("image/png");
        startActivity(whatsappIntent);
    }

    /**
     * Builds a Google Maps route from the device's last best fix to the given coordinates. The
     * permission request here does not wait for an answer; execution continues at once to the
     * provider check. Location providers must be on, or the settings prompt is shown instead.
     */
    private void openGoogleMaps(String destLat, String destLng) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1001);
                }
            }
            if (isLocationEnabled()) {
                try {
                    // A null fix, or one where both coordinates are exactly zero, skips the route;
                    // a fix of 0 latitude with a non-zero longitude still counts as valid.
                    Location location = myLocationService.getLastBestLocation();
                    // A null fix, or one whose latitude or longitude is zero, goes to the else
                    // branch and retries instead of building a route.
                    if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                        double dLat = location.getLatitude();
                        double dLong = location.getLongitude();
                        String sLocaiton = String.valueOf(dLat);
                        String sLongitude = String.valueOf(dLong);
                        // getAddress returns null when the geocoder throws, and may return an
                        // empty list; either way the address is left empty, as it is only logged.
                        List<Address> addresses = getAddress(location);
                        String currentAddress = (addresses != null && !addresses.isEmpty()) ? addresses.get(0).getAddressLine(0) : "";
                        Log.d(TAG, "showOfficeDirection: latitude = " + sLocaiton);
                        Log.d(TAG, "showOfficeDirection: longitude = " + sLongitude);
                        Log.d(TAG, "showOfficeDirection: currentAddress = " + currentAddress);

                        if (!sLocaiton.isEmpty() && !sLongitude.isEmpty()) {
                            // With a fix of 12.5, 77.25 and a destination of "13.0", "77.6", the
                            // URL ends "saddr=12.5,77.25&daddr=13.0,77.6"; the destination strings
                            // are inserted exactly as stored.
                            String url = "http://maps.google.com/maps?saddr=" + sLocaiton + "," + sLongitude + "&daddr=" + destLat + "," + destLng;
                            Log.d(TAG, "showDirection: url = " + url);

                            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(mIntent);
                        } else {
                            Alerts.toast(context, "Failed to get your current location, please try again later.");
                        }
                    } else {
                        // After 100 ms the Maps confirmation dialog is shown again, and choosing
                        // Ok calls this method once more, so each retry needs the user's
                        // confirmation.
                        new Handler().postDelayed(() -> showDirection(destLat, destLng), 100);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "showOfficeDirection: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            Log.e(TAG, "showOfficeDirection: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }

    /**
     * Repeats the confirmation dialog used by the location button in init; it is reached only from
     * the no-fix retry in openGoogleMaps.
     */
    private void showDirection(String destLat, String destLng) {
        if (PlayStore.isInstalled(context, "com.google.android.apps.maps")) {
            new AlertDialog.Builder(context)
                    .setTitle("Google Maps")
                    .setMessage("This will redirect you to Google Maps")
                    .setIcon(R.drawable.ic_google_maps_24dp)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        openGoogleMaps(destLat, destLng);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        } else {
            PlayStore.dialogInstall(context, "com.google.android.apps.maps");
        }
    }

    private void showEnableLocationAlert() {
        new AlertDialog.Builder(context).setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // Opens the system location settings screen; nothing here waits for the user
                    // to come back, so they must tap the location button again afterwards.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.cancel();
                }).show();
    }

    /**
     * True when either the GPS or the network provider is on. If the second check throws after the
     * first succeeded, the GPS result alone decides.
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
     * Returns at most one reverse-geocoded address, or null when the Geocoder throws; callers must
     * handle both null and an empty list.
     */
    public List<Address> getAddress(Location location) {
        List<Address> addresses = null;

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // 1 is the maximum number of results to return
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            Log.e("NewEntryActivity", e.toString());
        }

        return addresses;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled; any other code falls through the switch with
        // no action.
        switch (requestCode) {
            case Const.RC_READ_N_WRITE_EXTERNAL_STORAGE: {
                int len = permissions.length;
                // Walks each permission with its matching result; createBusinessCard runs once for
                // every granted entry, which is once for the single permission requested.
                for (int i = 0; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        createBusinessCard();
                    } else {
                        // user rejected the permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // No rationale after a denial means it was refused for good or is
                            // blocked by policy, so only the generic toast is shown; when a
                            // rationale is due, the toast appears only for the write permission.
                            boolean showRationale = shouldShowRequestPermissionRationale(permission);
                            if (!showRationale) {
                                Alerts.toast(context, "Permission required");
                            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                Alerts.toast(context, "Sorry, permission required.");
                            }
                        } else {
                            Alerts.toast(context, "Sorry, permission required.");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 is inspected, and the result is only logged; no other result code
        // changes what the screen does.
        switch (requestCode) {
            case 6:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "Settings opened");
                } else {
                    Log.d(TAG, "User did not open settings");
                }
                break;
        }
    }
}
