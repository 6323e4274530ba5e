/*
 * Runs the main screen: a toolbar with a navigation drawer, a bottom navigation bar that swaps
 * home fragments into R.id.contentPanel, and drawer entries that open other activities. The active
 * home sets mServiceType ("2" with the service home, "1" with shopping). The cart badge, cart,
 * search, bookings and orders screens all read that value. onCreate finds the views before it
 * calls the methods that use them. onResume refreshes the cart badge, the header and the favourite
 * stores each time the screen comes back. Back stack changes decide whether the drawer can be
 * used, and a flexible in-app update flow ends in an install prompt here.
 */
package quabelia.city.passenger.acts;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.LocaleHelper;
import quabelia.city.passenger.acts.address.ManageAddressActivity;
import quabelia.city.passenger.acts.booking.MyBookingsActivity;
import quabelia.city.passenger.acts.checkout.EmptyCartActivity;
import quabelia.city.passenger.acts.checkout.PreCartActivity;
import quabelia.city.passenger.acts.common.InfoActivity;
import quabelia.city.passenger.acts.common.ShareAppActivity;
import quabelia.city.passenger.acts.initial.OtpLginActivity;
import quabelia.city.passenger.acts.initial.SignInActivity;
import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.acts.store.FavStoresActivity;
import quabelia.city.passenger.acts.store.SuggestVendorActivity;
import quabelia.city.passenger.acts.store.ZipCodeActivity;
import quabelia.city.passenger.acts.user.NewWalletActivity;
import quabelia.city.passenger.acts.user.ProfileActivity;
import quabelia.city.passenger.acts.user.RewardsActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.fragments.PermissionDialogFragment;
import quabelia.city.passenger.fragments.ideas.IdeasHomeFragment;
import quabelia.city.passenger.fragments.service.ServiceDetailsFragment;
import quabelia.city.passenger.fragments.service.ServiceHomeFragment;
import quabelia.city.passenger.fragments.shopping.ShoppingHomeFragment;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.network_utils.NetworkError;
import quabelia.city.passenger.news.acts.NewsHomeActivity;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.acts.InProgressActivity;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static quabelia.city.passenger.config.BaseURL.GET_ABOUT_URL;
import static quabelia.city.passenger.config.BaseURL.GET_Call;
import static quabelia.city.passenger.config.BaseURL.GET_SUPPORT_URL;
import static quabelia.city.passenger.config.BaseURL.GET_TERMS_URL;
import static quabelia.city.passenger.config.BaseURL.IMG_PROFILE_URL;

/**
 * Listens for connectivity changes, fragment back stack changes, bottom navigation selections and
 * update install states. Each listener is registered on its source in onCreate, onResume or
 * checkForAppUpdateAvailability.
 */
public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        FragmentManager.OnBackStackChangedListener,
        BottomNavigationView.OnNavigationItemSelectedListener,InstallStateUpdatedListener
{

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The same object as this, kept as a Context for the helper calls and intents throughout the
     * class.
     */
    private Context context = this;
    private TextView textName, textCartCount;
    /**
     * Empty until a home tab or a back stack change sets it; "2" goes with ServiceHomeFragment and
     * "1" with ShoppingHomeFragment. The value keys the cart count in MyDB and is sent as the
     * "service_type" extra.
     */
    private String mServiceType = "";
    /**
     * Editor for the "calling" preferences. It is created in onCreate before getStoreContactNumber
     * runs, because that request's response handler writes through it.
     */
    private SharedPreferences.Editor calledFor;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ImageView imgProfile;
    private MyDB myDB;
    private RelativeLayout btnCart;
    private BottomNavigationView bottomNavigationView;
    public ImageView btnSearch, btnOffers, btnNotification;
    /**
     * Non-null only when the launching intent carried a "data" extra. It then chooses the details
     * screen at start and changes what Back does in onBackPressed.
     */
    private Product product;
    /**
     * Created once by checkForAppUpdateAvailability and null before that, so every use below
     * checks it first.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult so the flexible update flow's result can be
     * told apart.
     */
    private static final int RC_APP_UPDATE = 1;
    public Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context base) {
        // This activity's resources and strings resolve through the context returned by
        // LocaleHelper.onAttach, not through base directly.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // All of onCreate runs inside one try. An exception partway stops the rest of the setup,
        // and only a toast and a log entry report it.
        try {
            if (getIntent().hasExtra("data")) {
                // The extra holds a Product as JSON. Gson rebuilds the object here, and it is
                // serialised again further down as the arguments for ServiceDetailsFragment.
                product = new Gson().fromJson(getIntent().getStringExtra("data"), Product.class);
            }

            // The "lan" preferences are cleared and set to "english" on every creation, so any
            // other keys stored there are dropped each time.
            SharedPreferences sharedPreferences = getSharedPreferences("lan", context.MODE_PRIVATE);
            SharedPreferences callprefrences = getSharedPreferences("calling", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            calledFor=callprefrences.edit();
            editor.clear();
            editor.putString("language","english");
            editor.apply();
            // calledFor must already be set at this point because the response writes through it.
            // The call returns at once and its response arrives later.
            getStoreContactNumber();
            drawerLayout = findViewById(R.id.drawerLayout);
            btnCart = findViewById(R.id.btnCart);
            textCartCount = findViewById(R.id.textCartCount);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
            // Calls the String overload below, which sets the action bar title only because
            // setSupportActionBar has already run.
            setTitle("Demo Transit");
            TextView textVersion = findViewById(R.id.textVersion);
            String appVersion = "V 2.0.0 (Build 16)";
            textVersion.setText(appVersion);

            btnSearch = findViewById(R.id.btnSearch);
            btnNotification = findViewById(R.id.btnNotification);
            btnOffers = findViewById(R.id.btnOffers);
            bottomNavigationView = findViewById(R.id.bottom_navigation_view);
            bottomNavigationView.setOnNavigationItemSelectedListener(this);

            if (getIntent().getExtras() != null) {
                // Each extra is read as a string; a non-string value reads as null, which
                // Objects.equals compares without failing. When the key equals this class's simple
                // name and the value is "True", sign-in opens and finish() is called. finish()
                // does not return from onCreate, so the rest of the setup still runs.
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    if (key.equals(MainActivity.class.getSimpleName()) && Objects.equals(value, "True")) {
                        Intent intent = new Intent(this, SignInActivity.class);
                        intent.putExtra("value", value);
                        startActivity(intent);
                        finish();
                    }
                }

            }

            // The request is made only when neither fine nor coarse location is granted; holding
            // either one skips it. The result comes back under request code 101.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);

            }


            myDB = new MyDB(this);

            // When offline, this opens the NetworkError screen on top of this one before the
            // drawer and header are set up.
            checkConnection();

            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);

            // syncState draws the toggle's own indicator, so the custom menu icon is set after it
            // to replace that indicator.
            drawerToggle.syncState();
            toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);

            // From here on, every back stack change on the content panel runs onBackStackChanged,
            // which locks or unlocks the drawer for the fragment now shown.
            getSupportFragmentManager().addOnBackStackChangedListener(this);

            imgProfile = findViewById(R.id.imgProfile);
            textName = findViewById(R.id.textName);

            // Guests get no user section in the drawer header; sideMenu below also hides logout
            // and profile for them.
            if (!new Prefs(context).isLoggedIn()) {
                findViewById(R.id.layoutUserPart).setVisibility(View.GONE);
            }

            updateHeader();
            sideMenu();

            // On recreation the FragmentManager restores the fragment that was shown, so the first
            // fragment is added only on a fresh start to avoid stacking a second copy.
            if (savedInstanceState == null) {
                if (product != null) {
                    Bundle bundle = new Bundle();
                    // A launch with a product goes straight to its details screen, placed on the
                    // back stack; the bottom bar selection is left as it is.
                    Fragment fragment = new ServiceDetailsFragment();
                    bundle.putString("data", new Gson().toJson(product));
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
                } else {
                    mServiceType = "2";
                    // Selecting the item from code runs onNavigationItemSelected, which loads
                    // ServiceHomeFragment and refreshes the cart badge for type "2".
                    bottomNavigationView.setSelectedItemId(R.id.page_service);
                }
            }

            showLogin();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = manager.getImportance();
                boolean isNotificationEnabled = true;
                // getImportance gives the app-wide notification level. Levels from IMPORTANCE_NONE
                // (0) up to but not including IMPORTANCE_DEFAULT (3) count as off. For example,
                // LOW (2) shows the dialog while DEFAULT (3) does not. IMPORTANCE_UNSPECIFIED is
                // negative and falls outside the range.
                if (importance >= NotificationManager.IMPORTANCE_NONE && importance < NotificationManager.IMPORTANCE_DEFAULT) {
                    isNotificationEnabled = false;
                }

                if (!isNotificationEnabled) {
                    PermissionDialogFragment dialogFragment = PermissionDialogFragment.getInstance();
                    // With cancelable set to false, Back and outside touches do not dismiss the
                    // dialog, so only the fragment's own controls can close it.
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
                }
            }

            // Runs last in onCreate; it creates mAppUpdateManager, which onResume and onDestroy
            // look for.
            checkForAppUpdateAvailability();

        } catch (Exception ex) {
            Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "message", ex);
        }
    }

    public void showVehicleHome(View view){
        // Opens InProgressActivity without the Storage.isValidUser check that most drawer actions
        // below make.
        startActivity(new Intent(context, InProgressActivity.class));
        Transitions.startActivity(context);
    }
    public void viewProfile(View view) {
        // The profile opens only when Storage.isValidUser returns true, and the drawer closes
        // either way. Bookings, orders, addresses, wallet and rewards follow the same pattern.
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, ProfileActivity.class));
            Transitions.startActivity(context);
        }
        closeDrawer();
    }

    public void showBookings(View view) {
        if (Storage.isValidUser(context)) {
            // Sends the current mServiceType, so bookings opened while the shopping home is active
            // get "1".
            startActivity(new Intent(context, MyBookingsActivity.class).putExtra("service_type", mServiceType));
            Transitions.startActivity(context);
        }
        closeDrawer();
    }

    public void showOrders(View view) {
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, MyOrdersActivity.class).putExtra("service_type", mServiceType));
            Transitions.startActivity(context);
        }
        closeDrawer();
    }

    public void showAddresses(View view) {
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, ManageAddressActivity.class));
            Transitions.startActivity(context);
        }
        closeDrawer();
    }

    public void showWallet(View view) {
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, NewWalletActivity.class));
            Transitions.startActivity(context);
        }
        closeDrawer();
    }

    public void showRewards(View view) {
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, RewardsActivity.class));
            Transitions.startActivity(context);
        }
        closeDrawer();
    }

    public void showOffers(View view) {
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, CouponsActivity.class));
            Transitions.startActivity(context);
        }
    }

    public void rateUs(View view) {
        // Opens the store listing for this app's own package name in whatever handles the VIEW
        // intent, then closes the drawer.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        closeDrawer();
    }

    public void shareApp(View view) {
        showSharingOptions();
        closeDrawer();
    }


    public void logout(View view) {
        new Prefs(context).logoutSession();
        closeDrawer();
    }

    public void showAboutUs(View view) {
        // The about, contact and terms screens share InfoActivity and differ only in the title
        // string and the page URL passed as extras.
        startActivity(new Intent(context, InfoActivity.class)
                .putExtra("title", getString(R.string.nav_about))
                .putExtra("url", GET_ABOUT_URL));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showContactUs(View view) {
        startActivity(new Intent(context, InfoActivity.class)
                .putExtra("title", getString(R.string.nav_contact))
                .putExtra("url", GET_SUPPORT_URL));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showTerms(View view) {
        startActivity(new Intent(context, InfoActivity.class)
                .putExtra("title", getString(R.string.nav_terms))
                .putExtra("url", GET_TERMS_URL));
        Transitions.startActivity(context);
        closeDrawer();
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void showLogin() {
        // Nothing happens for a logged-in user or when isSkipped is 0. For example, with isSkipped
        // at 1 and a selected store, the value becomes 2 and no screen opens yet. A later call
        // then finds 2 and opens OtpLginActivity.
        if (!new Prefs(context).isLoggedIn() && new Prefs(context).isSkipped() != 0) {
            if (new Prefs(context).isSkipped() == 2) { // only if user skipped
                startActivity(new Intent(context, OtpLginActivity.class));
                Transitions.startActivity(context);
            } else if ((Storage.userSelectedStore(context)) != null) {
                new Prefs(context).setSkipped(2);     //  2 -> for OTP login selected
            }
        }
    }

    public void openNotificationActivity(View view) {
        if (Storage.isValidUser(context)) {
            startActivity(new Intent(context, NotificationActivity.class));
            quabelia.city.passenger.utils.Transitions.startActivity(context);
        }
    }

    public void openSearchActivity(View view) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The search screen receives the service type of the home that is active when the search
        // button is tapped.
        intent.putExtra("service_type", mServiceType);
        startActivity(intent);
        quabelia.city.passenger.utils.Transitions.startActivity(context);
    }

    public void updateHeader() {
        if (new Prefs(context).isLoggedIn()) {
            // The picture URL is the fixed profile image prefix followed by the stored user's
            // image name. A result that URLUtil does not accept as a URL falls back to the bundled
            // profile image without a network call.
            String imgUrl = IMG_PROFILE_URL + Storage.getUser(context).getImage();
            Log.d(TAG, "init: imgUrl = " + imgUrl);
            if (imgUrl.isEmpty() || !URLUtil.isValidUrl(imgUrl)) {
                Log.e(TAG, "onError: imgProfile -> Invalid imgUrl");
                imgProfile.setImageResource(R.drawable.img_profile);
            } else {
                if (NetworkUtils.isConnected(context)) {
                    // Both cache policies are off, so each call fetches the image again and a
                    // changed picture shows when the screen resumes. A failed load replaces the
                    // placeholder colour with the bundled image.
                    Picasso
                            .with(context)
                            .load(imgUrl)
                            .placeholder(R.color.colorImgPlaceholder)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(imgProfile, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Picasso success
                                }

                                @Override
                                public void onError() {
                                    Log.e(TAG, "onError: imgProfile -> Image loading failed");
                                    imgProfile.setImageResource(R.drawable.img_profile);
                                }
                            });
                } else {
                    // updateHeader runs from onCreate and onResume, so while offline this dialog
                    // can appear on every return to the screen.
                    Alerts.dialogNoInternet(context);
                }
            }
            // The name is set whether or not the image loaded, since the load finishes later in
            // the callback.
            textName.setText(Storage.getUser(context).getName());
        }
    }

    public void sideMenu() {
        if (new Prefs(context).isLoggedIn()) {
            findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnLogout).setVisibility(View.GONE);
            findViewById(R.id.btnViewProfile).setVisibility(View.GONE);
            textName.setText(getResources().getString(R.string.btn_login));
            // For a guest, the header name becomes a login label that opens SignInActivity.
            textName.setOnClickListener(v -> startActivity(new Intent(this, SignInActivity.class)));
        }
    }

    public void setCartCounter(String totalItem) {
        // The null check covers calls made before onCreate has found the badge view. The count
        // must be a decimal integer string, or Integer.parseInt throws NumberFormatException;
        // every call in this class passes String.valueOf of an int. For example, "5" shows the
        // cart button with 5, while "0" hides the button and the count.
        if (textCartCount != null) {
            textCartCount.setText(totalItem);
            if(Integer.parseInt(totalItem) > 0){
                btnCart.setVisibility(View.VISIBLE);
                textCartCount.setVisibility(View.VISIBLE);
            } else {
                btnCart.setVisibility(View.GONE);
                textCartCount.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        Log.d(TAG, "setTitle: title = " + title);
        // Sets the support action bar's title directly and does nothing while no action bar is
        // set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackStackChanged() {
        // Runs after each back stack change. It closes the keyboard and sets up the drawer from
        // the simple class name of the fragment now in the panel. Only the two home fragments
        // unlock the drawer and show the app title. Any other fragment, IdeasHomeFragment
        // included, locks the drawer, shows an up arrow and hides the title. An empty panel makes
        // requireNonNull throw, which the catch below only logs.
        try {
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
            String fragmentName = Objects.requireNonNull(fragment).getClass().getSimpleName();
            Log.d(TAG, "onCreate: fragmentName = " + fragmentName);
            switch (fragmentName) {
                case "ServiceHomeFragment": {
                    // Keeps mServiceType in step with the fragment shown, including when Back
                    // uncovers an earlier home fragment.
                    mServiceType = "2";
                    // allow drawer menu when ServiceHomeFragment is on top of the fragment stack
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                    // show app name
                    findViewById(R.id.textAppTitle).setVisibility(View.VISIBLE);
                    break;
                }
                case "ShoppingHomeFragment": {
                    mServiceType = "1";
                    // allow drawer menu when ShoppingHomeFragment is on top of the fragment stack
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                    // show app name
                    findViewById(R.id.textAppTitle).setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    // disable drawer menu when other fragments are on top of the stack
                    // except ServiceHomeFragment and ShoppingHomeFragment
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                    // The up arrow calls onBackPressed, so its special cases for a product launch
                    // and a single back stack entry apply to the arrow too.
                    drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
                    // hide app name
                    findViewById(R.id.textAppTitle).setVisibility(View.GONE);
                    break;
                }
            }
            // syncState redraws the toggle indicator, so the menu icon is set again afterwards,
            // but only for the two home fragments.
            drawerToggle.syncState();
            if (fragmentName.equals(ServiceHomeFragment.class.getSimpleName()) || fragmentName.equals(ShoppingHomeFragment.class.getSimpleName())) {
                toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "onCreate: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cart) {
            // The cart opens only when the toolbar title is not the cart string; in either case
            // the item counts as handled.
            if (!toolbar.getTitle().toString().equals(getString(R.string.cart))) {
                viewCart(null);
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // After going back, the call still falls through to super instead of returning true.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSharingOptions() {
        // Builds a full-width dialog with two share choices. Each button starts ShareAppActivity
        // with the "type" extra "2" (the store button, relabelled as professionals) or "1"
        // (customer), then dismisses the dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sharing_otpins);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The buttons are found after setContentView has inflated the dialog layout.
        Button btnStore = (Button) dialog.findViewById(R.id.btnStore);
        Button btnCustomer = (Button) dialog.findViewById(R.id.btnCustomer);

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

    // check network connection
    private void checkConnection() {
        // Reads the current state once at start-up; later changes arrive through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    private void showSnack(boolean isConnected) {
        // A connected state does nothing; a disconnected one starts NetworkError on top of this
        // screen, from onCreate and from each reported change.
        if (!isConnected) {
            Intent intent = new Intent(this, NetworkError.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, so connectivity callbacks reach this instance
        // after the user returns from other screens.
        AppController.getInstance().setConnectivityListener(this);
        if (mAppUpdateManager != null) {
            // Catches a flexible update that finished downloading while this screen was not shown,
            // and raises the install snackbar again.
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackBarForCompleteUpdate();
                }
            });
        }
        // Favourite stores are refreshed only for a logged-in user; guests make no request.
        if (new Prefs(context).isLoggedIn()) {
            getFavStores();
        }
        // The badge is recounted for the current service type, which may have changed while
        // another screen was open.
        setCartCounter(String.valueOf(new MyDB(context).getCartCount(mServiceType)));
        updateHeader();
    }

    @Override
    protected void onDestroy() {
        if (mAppUpdateManager != null) {
            // Pairs with the registration in checkForAppUpdateAvailability; onStateUpdate may have
            // already unregistered after INSTALLED.
            mAppUpdateManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    private void openZipCodeActivity() {
        // Reached from showFavStores when no zip code is saved; it uses Transitions.finishActivity
        // for its transition step.
        startActivity(new Intent(context, ZipCodeActivity.class));
        Transitions.finishActivity(context);
    }

    public void viewCart(View view) {
        // if cart has some items open PreCartActivity, else open EmptyCartActivity
        if (myDB.getCartCount(mServiceType) > 0) {
            Intent intent = new Intent(context, PreCartActivity.class);
            intent.putExtra("service_type", mServiceType);
            startActivity(intent);
        } else {
            // EmptyCartActivity gets no service type extra; the transition step below runs for
            // both branches.
            startActivity(new Intent(context, EmptyCartActivity.class));
        }
        Transitions.startActivity(context);
    }

    @Override
    public void onBackPressed() {
        // The checks run in a fixed order: a launch with a product first, then an open drawer,
        // then a single back stack entry. With one entry left, the service tab is reselected
        // instead of popping that entry. With no entries, super takes the default Back action.
        if (product != null) {
            Transitions.finishActivity(context);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if ((getSupportFragmentManager().getBackStackEntryCount() == 1)) {
            mServiceType = "2";
            bottomNavigationView.setSelectedItemId(R.id.page_service);

        } else {
            super.onBackPressed();
        }
    }

    private void getStoreContactNumber() {
        if (NetworkUtils.isConnected(context)) {
            // A GET with no body; Volley delivers the response later on the main thread.
            // response.length() counts keys, so an empty object is skipped. Otherwise the first
            // entry of the "numbers" array supplies "whatsapp" and "calling", which are stored
            // under "whatsapp" and "call". A missing key or an empty array throws JSONException,
            // which shows as a toast, and no commit happens.
            RequestJson jsonObjReq = new RequestJson(Request.Method.GET, GET_Call, null, response -> {
                Log.d(TAG,"getStoreContactNumber() -> " + response.toString());
                try {
                    if (response.length() > 0) {
                        JSONObject jsonObject = response.getJSONArray("numbers").getJSONObject(0);
                        calledFor.putString("whatsapp",jsonObject.getString("whatsapp"));
                        calledFor.putString("call",jsonObject.getString("calling"));
                        // commit writes synchronously, and only after both keys have been read
                        // from the response.
                        calledFor.commit();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getStoreContactNumber() -> " + e.getMessage());
                    Alerts.toast(context,e.getMessage());
                }
            }, error -> Alerts.handleVolleyError(error,"getStoreContactNumber() -> ",context,true));

            AppController.getInstance().addToRequestQueue(jsonObjReq,"getStoreContactNumber");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }
    private void getFavStores() {
        if (NetworkUtils.isConnected(context)) {
            String zipCode = Storage.zipCode(context);
            // No request is made when no zip code is saved, and the stored favourites then stay as
            // they were. A saved location is required: with none, requireNonNull throws before the
            // request is built.
            if (!zipCode.isEmpty()) {
                Map<String, String> formData = new HashMap<>();
                formData.put("user_id", Storage.userId(context));
                formData.put("lat", Objects.requireNonNull(Storage.getMyLocation(context)).getLat());
                formData.put("lng", Objects.requireNonNull(Storage.getMyLocation(context)).getLng());
                Log.d(TAG, "getFavStores: formData = " + formData);
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_FAV_STORES, formData, response -> {
                    String json = response.toString();
                    Log.d(TAG, "getFavStores: json = " + json);
                    try {
                        // A response that fails isValidResponse leaves the stored favourites
                        // unchanged. A valid one with an empty "data" array, a JSON error or a
                        // network error all store null.
                        if (NetworkUtils.isValidResponse(json)) {
                            JSONObject object = new JSONObject(json);
                            JSONArray dataArr = object.getJSONArray("data");
                            if (dataArr.length() > 0) {
                                Type type = new TypeToken<List<Store>>() {
                                }.getType();
                                // Gson builds an ArrayList for a List type, so the cast holds. The
                                // "data" array is read again as a string and parsed into Store
                                // objects.
                                ArrayList<Store> stores = (ArrayList<Store>) new Gson().fromJson(response.getString("data"), type);
                                Storage.saveFavStores(context, stores);
                            } else {
                                Log.e(TAG, "getFavStores: No store found");
                                Storage.saveFavStores(context, null);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getFavStores: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                        Storage.saveFavStores(context, null);
                    }
                }, error -> {
                    Alerts.handleVolleyError(error, "getFavStores", context);
                    Storage.saveFavStores(context, null);
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, "getFavStores");
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The boolean passed to NavigationHelper.changeFragment is true only for the service home.
        // Choosing Ideas leaves mServiceType as it was.
        if (itemId == R.id.page_ideas) {
            NavigationHelper.changeFragment(context, new IdeasHomeFragment(), false);
            return true;
        } else if (itemId == R.id.page_service) {
            mServiceType = "2";
            NavigationHelper.changeFragment(context, new ServiceHomeFragment(), true);
            // The badge is recounted right after the type changes, because MyDB keeps a cart count
            // for each service type.
            setCartCounter(String.valueOf(new MyDB(context).getCartCount(mServiceType)));
            return true;
        } else if (itemId == R.id.page_shopping) {
            mServiceType = "1";
            NavigationHelper.changeFragment(context, new ShoppingHomeFragment(), false);
            setCartCounter(String.valueOf(new MyDB(context).getCartCount(mServiceType)));
            return true;
        } else if (itemId == R.id.page_news) {
            // the news screens read the signed-in user; a guest is asked to sign in, as elsewhere
            if (Storage.isValidUser(context)) startActivity(new Intent(context, NewsHomeActivity.class));
            // Returns true whether or not the news screen opened.
            return true;
        }
        // Items not handled above return false, so the bottom bar keeps its current selection.
        return false;
    }

    private String getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        return Objects.requireNonNull(fragment).getClass().getSimpleName();
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // DOWNLOADED raises the install prompt, INSTALLED unregisters this listener, and any other
        // status, such as a download still running, is only logged.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackBarForCompleteUpdate();
        } else if(state.installStatus() == InstallStatus.INSTALLED) {
            if (mAppUpdateManager != null) {
                mAppUpdateManager.unregisterListener(this);
            }
        } else {
            Log.i(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
        }
    }

    /**
     * The manager is created, and this activity registered on it, only once. The call is made
     * from onCreate. Only FLEXIBLE updates are started, with request code
     * RC_APP_UPDATE.
     */
    private void checkForAppUpdateAvailability() {
        // Creates instance of the manager.
        if (mAppUpdateManager == null) {
            mAppUpdateManager = AppUpdateManagerFactory.create(this);
            mAppUpdateManager.registerListener(this);
        }

        // Returns a task that checks for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // An available update that allows the flexible type starts the flow. Otherwise, an
            // update already downloaded gets the install prompt, and any other case is logged.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Request the update.
                try {
                    // The platform's update UI is shown, and its outcome is tagged with
                    // RC_APP_UPDATE. A SendIntentException is only printed.
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, RC_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            } else {
                Log.e(TAG, "checkForAppUpdateAvailability: something else");
            }
        });
    }

    private void popupSnackBarForCompleteUpdate() {
        // The snackbar is indefinite, so it stays until it is replaced or its action is tapped.
        // The layout must contain R.id.root_layout. Install calls completeUpdate, which installs
        // the downloaded update and restarts the app.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.root_layout), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.completeUpdate();
                }
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    public void makeOfflineOrder(View view) {
        // Offline orders, support and suggestions open without a user check, and each closes the
        // drawer afterwards.
        startActivity(new Intent(context, OrderOfflineActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void openSupport(View view) {
        startActivity(new Intent(context, CustomerSupportActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void suggestProfessional(View view) {
        startActivity(new Intent(context, SuggestVendorActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    /**
     * The favourite stores are those near the saved zip code, so without one the zip code is asked
     * for first.
     */
    public void showFavStores(View view) {
        // A user not accepted by Storage.isValidUser gets no screen, but the drawer still closes.
        if (Storage.isValidUser(context)) {
            if (Storage.zipCode(context).isEmpty()) {
                openZipCodeActivity();
            } else {
                startActivity(new Intent(context, FavStoresActivity.class));
                Transitions.startActivity(context);
            }
        }
        closeDrawer();
    }

}
