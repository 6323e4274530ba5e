/*
 * Runs a three-step phone login or registration screen in which the integer stage field picks both
 * the visible input and what the submit button does. Step 1 fills the stored SMS URL template with
 * the typed number and a locally generated code, and moves to step 2 when the reply's status is
 * "success". Step 2 compares the typed code with that generated value and posts the number to the
 * register endpoint without a password. A false "responce" there moves to step 3, which validates
 * a password and posts it to the same endpoint. A true "responce" at step 2 or 3 saves the
 * returned user and replaces the task with the main screen, and every stage change is followed by
 * showFields so the visible fields match.
 */
package quabelia.city.passenger.acts.initial;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.System;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.utils.Validation;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpLginActivity extends AppCompatActivity {

    private RelativeLayout layoutParent;
    private TextView textOtpSent, btnSubmit;
    private ProgressBar progressBar;
    private TextInputEditText fieldMobile, fieldOtp, fieldPass, fieldConfirmPass;
    private TextInputLayout tilMobile, tilOtp, tilPass, tilConfirmPass;
    private String TAG = OtpLginActivity.class.getSimpleName();
    /**
     * Holds this activity; the prefs, toasts, intents and network checks below all use it.
     */
    private Context context = this;
    /**
     * 1 asks for the mobile number, 2 for the code and 3 for a password; it starts at 1 and moves
     * only to 2 (SMS send succeeded) or to 3 (passwordless register refused).
     */
    private int stage = 1;
    /**
     * Both are set in sendOTP and read later by the step 2 comparison and by sendSignUpRequest, so
     * they must survive the stage changes.
     */
    private String otp, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_lgin);

        init();
    }

    private void init() {
        layoutParent = findViewById(R.id.layoutParent);
        textOtpSent = findViewById(R.id.textOtpSent);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldOtp = findViewById(R.id.fieldOtp);
        fieldPass = findViewById(R.id.fieldPass);
        fieldConfirmPass = findViewById(R.id.fieldConfirmPass);
        tilMobile = findViewById(R.id.tilMobile);
        tilOtp = findViewById(R.id.tilOtp);
        tilPass = findViewById(R.id.tilPass);
        tilConfirmPass = findViewById(R.id.tilConfirmPass);
        btnSubmit = findViewById(R.id.btnSubmit);
        progressBar = findViewById(R.id.progressBar);

        // One listener switches on the current stage, so after a stage change the same button
        // performs the next step without being rebound.
        btnSubmit.setOnClickListener(v -> {
            switch (stage) {
                case 1:
                    sendOTP();
                    break;
                case 2:
                    String enteredOtp = Objects.requireNonNull(fieldOtp.getText()).toString();
                    // otp is set here because stage 2 is reached only after sendOTP assigned it;
                    // the match is exact, so stray spaces in the field count as a mismatch.
                    if(otp.equals(enteredOtp)) {
                        // Sends the number only: a true reply means the account exists and logs
                        // in, a false reply moves to the password step.
                        sendSignUpRequest(false);
                    } else {
                        fieldOtp.requestFocus();
                        fieldOtp.setError("OTP Mismatch");
                    }
                    break;
                case 3:
                    // Same endpoint as step 2, now with a password, so a true reply logs in the
                    // newly registered account.
                    sendSignUpRequest(true);
                    break;
            }
        });

        // Shows the stage 1 fields, since stage starts at 1.
        showFields();
    }

    private void sendOTP() {
        if(NetworkUtils.isConnected(context)) {
            showProgress(true);
            // A new code is made on every press, so pressing again replaces the value that step 2
            // will compare against.
            otp = Validation.generateOTP();
            mobile = Objects.requireNonNull(fieldMobile.getText()).toString();

            // Progress was already shown, so it is hidden again before returning, which brings the
            // button back.
            if (!Validation.mobile(mobile)) {
                showProgress(false);
                fieldMobile.requestFocus();
                fieldMobile.setError("Invalid mobile number");
                return;
            }

            // The template comes from stored app settings; #MOBILE# gets the validated number as
            // typed and #MESSAGE# gets the URI-encoded text, so spaces in the message become %20.
            String smsApi = Storage.appSetting(context).getSmsApi();
            Log.d(TAG, "sendOTP: smsApi = " + smsApi);
            smsApi = smsApi.replace("#MOBILE#", mobile)
                            .replace("#MESSAGE#", Uri.encode("Your OTP for verification in Digital Ride is " + otp));

            StringRequest stringRequest = new StringRequest(Request.Method.GET, smsApi, response -> {
                showProgress(false);
                Log.d(TAG, "sendOTP: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    // Only the exact status "success" advances to stage 2; any other status shows
                    // the server's "msg", and a missing key throws and is shown as a toast.
                    if(respObj.getString("status").equals("success")) {
                        stage = 2;
                        showFields();
                    } else {
                        Alerts.toast(context, respObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "sendOTP: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "sendOTP", context,true);
            });
            AppController.getInstance().addToRequestQueue(stringRequest, "sendOTP");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * isNewAccount false sends only the number and lets the reply decide between login and the
     * password step; true first requires a valid password and a matching confirmation, then
     * includes it.
     */
    private void sendSignUpRequest(boolean isNewAccount) {
        if(NetworkUtils.isConnected(context)) {
            // Both fields are read even when isNewAccount is false; they are then neither checked
            // nor sent.
            String password = Objects.requireNonNull(fieldPass.getText()).toString();
            String confirmPass = Objects.requireNonNull(fieldConfirmPass.getText()).toString();
            if(isNewAccount) {
                if (!Validation.password(password)) {
                    fieldPass.requestFocus();
                    fieldPass.setError("Password required");
                    return;
                }

                if (!password.equals(confirmPass)) {
                    fieldConfirmPass.requestFocus();
                    fieldConfirmPass.setError("Password doesn't match");
                    return;
                }
            }
            // The spinner appears only after local checks pass, so a validation error leaves the
            // button usable.
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("user_mobile", mobile);
            if(isNewAccount) {
                params.put("password", password);
            }
            // The token is read from Prefs rather than fetched here; SignInActivity writes it
            // there after fetching.
            params.put("fcm_token", new Prefs(context).getFCMToken());
            // login_type is sent as the fixed string "3" on both the passwordless and the password
            // request.
            params.put("login_type", "3");
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.REGISTER_URL, params, response -> {
                Log.d(TAG, "proceedToSignUp: " + response.toString());
                try {
                    // On true, the "data" object is parsed into a User with Gson and saved before
                    // the logged-in flag is set.
                    boolean status = response.getBoolean("responce");
                    if (status) {
                        User user = new Gson().fromJson(response.getJSONObject("data").toString(), User.class);
                        Storage.saveUser(context, user);
                        new Prefs(context).setLoggedIn(true);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the main
                        // screen cannot return to this login flow.
                        startActivity(new Intent(context, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        // Resets the skipped flag to 0, which SignInActivity.skip sets to 1.
                        new Prefs(context).setSkipped(0);
                        Transitions.finishActivity(context);
                    } else {
                        showProgress(false);
                        // On the passwordless attempt a false reply is taken as no account yet and
                        // silently moves to the password step; on the password attempt the
                        // server's "message" is shown instead.
                        if(!isNewAccount) {
                            stage = 3;
                            showFields();
                        } else {
                            String error = response.getString("message");
                            Log.e(TAG, "proceedToSignUp: error = " + error);
                            Alerts.toast(context, error);
                        }
                    }
                } catch (JSONException e) {
                    showProgress(false);
                    Log.e(TAG, "proceedToSignUp: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "proceedToSignUp", context, true);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "sendSignUpRequest");
        } else {
            Alerts.dialogNoInternet(context, true);
        }
    }

    /**
     * Swapping the button for the spinner stops repeat taps while a request is pending; the
     * keyboard is closed and focus cleared first so the field loses focus.
     */
    private void showProgress(boolean show) {
        if(show) {
            System.closeKeyboard(context);
            layoutParent.clearFocus();
            btnSubmit.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all four layouts before showing the current stage's, so no field from an earlier stage
     * stays visible.
     */
    private void showFields() {
        tilMobile.setVisibility(View.GONE);
        tilOtp.setVisibility(View.GONE);
        tilPass.setVisibility(View.GONE);
        tilConfirmPass.setVisibility(View.GONE);
        switch (stage) {
            case 1:
                textOtpSent.setText("Login/Register Using OTP");
                tilMobile.setVisibility(View.VISIBLE);
                fieldMobile.requestFocus();
                btnSubmit.setText(getString(R.string.send_otp));
                break;
            case 2:
                textOtpSent.setText("OTP Sent Successfully");
                tilOtp.setVisibility(View.VISIBLE);
                fieldOtp.requestFocus();
                btnSubmit.setText(getString(R.string.verify));
                break;
            case 3:
                textOtpSent.setText("Set Your Password");
                tilPass.setVisibility(View.VISIBLE);
                fieldPass.requestFocus();
                tilConfirmPass.setVisibility(View.VISIBLE);
                btnSubmit.setText(getString(R.string.btn_submit));
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back finishes this screen through the Transitions helper instead of the default back
        // handling.
        Transitions.finishActivity(this);
    }

    /**
     * Opens password sign-in and finishes this screen, so back from there does not return here.
     */
    public void loginUsingPassword(View view) {
        startActivity(new Intent(context, SignInActivity.class));
        Transitions.finishActivity(context);
    }
}
