/*
 * Runs the password sign-in screen and gathers what the login request needs. onCreate starts an
 * FCM token fetch and a MyAsyncTask; the remaining setup (view binding, the sign-up listener, the
 * install-referrer lookup, the last-location fetch and a notification-importance check) happens in
 * doSecondTask, the SecondTask callback given to that task, so views stay unbound until it runs.
 * proceedToSignIn requires a token, a valid number and a valid password, then posts them with
 * location and device id. On a true "responce" it saves the user and replaces the task with the
 * main screen. fcmToken is written by the onCreate fetch, by the Prefs read in doSecondTask and by
 * the retry after a failed sign-in, so whichever runs last decides the value.
 */
package quabelia.city.passenger.acts.initial;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.LocaleHelper;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.fragments.PermissionDialogFragment;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.utils.Const;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.System;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.utils.Validation;
import quabelia.city.passenger.vehicle.SecondTask;
import quabelia.city.passenger.vehicle.utils.MyAsyncTask;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class SignInActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SecondTask {
    private RelativeLayout layoutParent;
    private TextView btnSignIn, btnSignUp;
    private TextInputEditText fieldMobile, fieldPassword;
    private Context context = this;
    private String TAG = SignInActivity.class.getSimpleName();
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Last known location; it stays null if no location permission is granted, no location exists
     * or the lookup has not returned, and then empty strings are sent.
     */
    private Location mLocation;
    /**
     * Starts empty, and sign-in refuses to send while it is still empty.
     */
    private String fcmToken = "";
    /**
     * Set only from an install referrer that passes the filter in handleReferralCode, and saved to
     * Prefs at the same time.
     */
    private String mRefCode = "";
    private MyAsyncTask myAsyncTask;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before anything is inflated, so resources load
        // in the chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is set.
        System.hideStatusBar(context);
        setContentView(R.layout.activity_sign_in);
        // The fetch is asynchronous; on success both the field and Prefs get the token
        // (OtpLginActivity reads the Prefs copy), and on failure the current value is left
        // unchanged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }
            fcmToken = task.getResult();
            new Prefs(context).setFCMToken(fcmToken);
        });

        // This activity is passed as the SecondTask, so view setup waits for doSecondTask instead
        // of running here.
        myAsyncTask = new MyAsyncTask(context,this);
        myAsyncTask.execute();
    }

    /**
     * Connects to the Play install-referrer service; the answer arrives in the listener, and only
     * an OK response can set the referral code.
     */
    private void handleReferralCode() {
        InstallReferrerClient referrerClient;

        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            Log.d(TAG, "referralUrl = " + referrerUrl);
                            Log.d(TAG, "referrerClickTime = " + referrerClickTime);
                            Log.d(TAG, "appInstallTime = " + appInstallTime);
                            Log.d(TAG, "instantExperienceLaunched = " + instantExperienceLaunched);
                            // The check is case-sensitive substring matching: a referrer such as
                            // "utm_source=google-play&utm_medium=organic" is rejected, while a
                            // bare "AB12CD" is kept as the code.
                            if(!referrerUrl.contains("source") &&
                                    !referrerUrl.contains("google") &&
                                    !referrerUrl.contains("play") &&
                                    !referrerUrl.contains("organic")) {
                                mRefCode = referrerUrl;
                                new Prefs(context).setRefCode(mRefCode);
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "onInstallReferrerSetupFinished: " + e.getMessage());
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.e(TAG, "onInstallReferrerSetupFinished: " +
                                "API not available on the current Play Store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.e(TAG, "onInstallReferrerSetupFinished: " +
                                "Play store connection couldn't be established");
                        break;
                }
                // Runs after every response code, including ones the switch does not list, so each
                // call makes one lookup and then disconnects.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.e(TAG, "onInstallReferrerServiceDisconnected: Play store connection lost");
            }
        });
    }

    /**
     * Returns silently unless fine or coarse permission is already granted; it never asks for
     * permission itself.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // fusedLocationClient must be assigned first, which doSecondTask does just before calling
        // this; a null location keeps any earlier value.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) mLocation = location;
                });
    }

    /**
     * Binds the views used by the click handlers and showProgress; it must run before any of them,
     * and it runs inside doSecondTask.
     */
    private void init() {
        layoutParent = findViewById(R.id.layoutParent);
        btnSignIn = findViewById(R.id.btnSignIn);
        btnSignUp = findViewById(R.id.btnSignUp);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldPassword = findViewById(R.id.fieldPassword);
    }

    public void onSignInClick(View view) {
        proceedToSignIn();
    }

    public void onSignUpClick(View view) {
        startActivity(new Intent(context, SignUpActivity.class));
        Transitions.startActivity(context);
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(context, ForgotActivity.class));
        Transitions.startActivity(context);
    }

    /**
     * Checks the network, then the token, number and password; only when all pass is the login
     * posted.
     */
    private void proceedToSignIn() {
        if (NetworkUtils.isConnected(context)) {
            String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
            String password = Objects.requireNonNull(fieldPassword.getText()).toString();

            // When a check fails, the else branch reports only the first failure, in the order
            // token, mobile, password.
            if (!fcmToken.isEmpty()
                    && Validation.mobile(mobile)
                    && Validation.password(password)) {
                // A second connectivity check; if it reports false the method ends with no spinner
                // and no message.
                if (ConnectivityReceiver.isConnected()) {
                    showProgress(true);
                    String tag_json_obj = "json_login_req";
                    Map<String, String> params = new HashMap<>();
                    params.put("login_id", mobile);
                    params.put("password", password);
                    params.put("fcm_token", fcmToken);
                    // Latitude and longitude go as decimal strings, or both as empty strings when
                    // no location is known.
                    params.put("locationx", mLocation != null ? String.valueOf(mLocation.getLatitude()) : "");
                    params.put("locationy", mLocation != null ? String.valueOf(mLocation.getLongitude()) : "");
                    // A null Android id is sent as an empty device_id, so the key is always
                    // present.
                    if(System.androidId(context) != null) {
                        params.put("device_id", System.androidId(context));
                    } else {
                        params.put("device_id", "");
                    }
                    RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                            BaseURL.LOGIN_URL, params, response -> {
                        Log.d(TAG, "proceedToLogin: " + response.toString());
                        try {
                            // A false reply carries its text under "error" here, while the
                            // register endpoint in OtpLginActivity uses "message".
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                User user = new Gson().fromJson(response.getJSONObject("data").toString(), User.class);
                                Storage.saveUser(context, user);
                                new Prefs(context).setLoggedIn(true);
                                // Clears the skipped flag that skip sets to 1, then starts the
                                // main screen with a cleared task so back cannot return here.
                                new Prefs(context).setSkipped(0);
                                startActivity(new Intent(context, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                Transitions.finishActivity(context);
                            } else {
                                showProgress(false);
                                String error = response.getString("error");
                                Log.e(TAG, "onResponse: error = " + error);
                                Alerts.toast(context, error);
                            }
                        } catch (JSONException e) {
                            showProgress(false);
                            Log.e(TAG, "onResponse: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "proceedToSignIn", context, true);
                    });

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
                }
            } else {
                // Besides telling the user to reopen, a new token fetch starts, so a later tap can
                // succeed once it completes.
                if (fcmToken.isEmpty()) {
                    Log.e(TAG, "proceedToSignIn: Failed to get fcmToken");
                    Alerts.toastLong(context, "An internal error occurred, please reopen the app.");
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            Toast.makeText(context, "Technical error, reopen the app", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        fcmToken = task.getResult();
                        new Prefs(context).setFCMToken(fcmToken);
                    });
                } else if (!Validation.mobile(mobile)) {
                    fieldMobile.setError("Invalid mobile");
                    fieldMobile.requestFocus();
                } else {
                    fieldPassword.setError("Invalid password");
                    fieldPassword.requestFocus();
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The progress bar is looked up on each call rather than kept in a field.
     */
    private void showProgress(boolean show) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (show) {
            layoutParent.clearFocus();
            System.closeKeyboard(context);
            btnSignIn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSignIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets skipped to 1 and opens the main screen with the task cleared; both sign-in success
     * paths reset it to 0.
     */
    public void skip(View view) {
        new Prefs(context).setSkipped(1);
        startActivity(new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(context);
    }

    public void signInWithGoogle(View view) {
        // Passes the current token as the "data" extra, which is still empty if no fetch has
        // finished.
        startActivity(new Intent(context, GoogleSignInActivity.class).putExtra("data", fcmToken));
        Transitions.startActivity(context);
    }

    /**
     * Builds a credentials client with this activity as its callbacks, since context is this, and
     * launches the phone-number hint picker; the choice comes back in onActivityResult under
     * RC_PHONE_NUMBER.
     */
    private void getPhone() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) context)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) context)
                .build();
        googleApiClient.connect();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                googleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    Const.RC_PHONE_NUMBER, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * These callbacks are needed by the interfaces; the client's connection state is not acted on.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful phone-hint result is handled; other request codes and cancellations
        // are ignored.
        if (requestCode == Const.RC_PHONE_NUMBER && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            if (credential != null) {
                String phoneNumber = credential.getId();
                Log.d(TAG, "onActivityResult: phoneNumber = " + phoneNumber);
                // Keeps the last 10 characters: "+919876543210" (13 characters) becomes
                // "9876543210", while 10 characters or fewer shows the invalid-number toast.
                if(phoneNumber.length() > 10) {
                    fieldMobile.setText(phoneNumber.substring(phoneNumber.length() - 10));
                } else {
                    Alerts.toast(context, "Invalid phone number");
                }
            } else Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doSecondTask() {
        // All view work is posted to the UI thread, because this callback may arrive from the
        // task's background thread.
        runOnUiThread(() -> {
            init();

            // Reloads the token from Prefs, which holds the value saved by an earlier successful
            // fetch, if any.
            fcmToken = new Prefs(context).getFCMToken();

            // Sign-up is also wired here in code, doing the same as onSignUpClick.
            btnSignUp.setOnClickListener(v -> {
                startActivity(new Intent(context, SignUpActivity.class));
                Transitions.startActivity(context);
            });

            getIntent().hasExtra("data");

            handleReferralCode();
            // The client is created just before getLocation, which uses it.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            getLocation();

            // NotificationManager.getImportance exists only from API 24, so older devices skip the
            // check.
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = notificationManager.getImportance();
                // IMPORTANCE_UNSPECIFIED (-1000) and DEFAULT (3) or higher count as enabled; NONE
                // (0), MIN (1) and LOW (2) count as disabled and bring up the dialog.
                boolean isNotificationEnabled = importance < NotificationManager.IMPORTANCE_NONE || importance >= NotificationManager.IMPORTANCE_DEFAULT;
                if (!isNotificationEnabled) {
                    PermissionDialogFragment fragment = PermissionDialogFragment.getInstance();
                    // Made non-cancelable so back or an outside tap cannot dismiss it.
                    fragment.setCancelable(false);
                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                }
            }
        });
    }
}
