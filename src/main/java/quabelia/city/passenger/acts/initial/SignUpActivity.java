/*
 * Checks a registration form field by field and posts it to the register endpoint with login_type
 * 1 and the FCM token from Prefs. On success the returned user is saved, Prefs records the login
 * and MainActivity opens on a new task. On a refusal or an error, showProgress(false) brings the
 * register button back so the form can be sent again. onRegisterClick starts this flow and
 * onSignInClick leaves it.
 */
package quabelia.city.passenger.acts.initial;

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
import quabelia.city.passenger.LocaleHelper;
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
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/**
 * Registers a new account with name, email, mobile and password (and the referral code kept from
 * the install referrer), then signs it in and opens MainActivity.
 */
public class SignUpActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = SignUpActivity.class.getSimpleName();
    private RelativeLayout layoutParent;
    private TextView btnRegister;
    private TextInputEditText fieldName, fieldEmail, fieldMobile, fieldPassword, fieldConfirmPass, fieldReferralCode;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super applies the saved language to every resource this
        // activity loads, including its layout.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.hideStatusBar(context);
        setContentView(R.layout.activity_sign_up);
        init();
    }

    private void init() {
        layoutParent = findViewById(R.id.layoutParent);
        btnRegister = findViewById(R.id.btnRegister);
        fieldName = findViewById(R.id.fieldName);
        fieldEmail = findViewById(R.id.fieldEmail);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldPassword = findViewById(R.id.fieldPassword);
        fieldConfirmPass = findViewById(R.id.fieldConfirmPass);
        fieldReferralCode = findViewById(R.id.fieldReferralCode);
        // the code SignInActivity kept from the install referrer
        fieldReferralCode.setText(new Prefs(context).getRefCode());
    }

    /**
     * The network check runs before validation, so offline the user sees the dialog even if the
     * form is invalid.
     */
    public void onRegisterClick(View view) {
        if (NetworkUtils.isConnected(context)) proceedToSignUp();
        else Alerts.dialogNoInternet(context);
    }

    private void proceedToSignUp() {
        // Name, email and mobile are trimmed, but passwords are kept exactly as typed, so
        // surrounding spaces count toward both the length check and the match.
        String name = Objects.requireNonNull(fieldName.getText()).toString().trim();
        String email = Objects.requireNonNull(fieldEmail.getText()).toString().trim();
        String mobile = Objects.requireNonNull(fieldMobile.getText()).toString().trim();
        String password = Objects.requireNonNull(fieldPassword.getText()).toString();
        String confirmPass = Objects.requireNonNull(fieldConfirmPass.getText()).toString();

        // Only the first failing check is flagged and focused. With a bad name and a bad email,
        // only the name error shows until the name passes.
        if (!Validation.name(name)) {
            fieldName.setError("Invalid name");
            fieldName.requestFocus();
        } else if (!Validation.email(email)) {
            fieldEmail.setError("Invalid email");
            fieldEmail.requestFocus();
        } else if (!Validation.mobile(mobile)) {
            fieldMobile.setError("Invalid mobile");
            fieldMobile.requestFocus();
        } else if (!Validation.password(password)) {
            fieldPassword.setError("Password too short");
            fieldPassword.requestFocus();
        } else if (!password.equals(confirmPass)) {
            fieldConfirmPass.setError("Password doesn't match");
            fieldConfirmPass.requestFocus();
        } else {
            // From here until a callback runs, the register button is hidden, the progress bar
            // shown and the keyboard closed.
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put(BaseURL.KEY_NAME, name);
            params.put(BaseURL.KEY_EMAIL, email);
            params.put("user_mobile", mobile);
            params.put(BaseURL.KEY_PASSWORD, password);
            // init prefilled this field, but whatever the user leaves in it, even nothing, is what
            // gets sent.
            params.put("referral_code", Objects.requireNonNull(fieldReferralCode.getText()).toString().trim());
            // Unlike GoogleSignInActivity, no token is passed in; the one in Prefs is sent as it
            // is.
            params.put("fcm_token", new Prefs(context).getFCMToken());
            params.put("login_type", "1");
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.REGISTER_URL, params, response -> {
                Log.d(TAG, "proceedToSignUp: " + response.toString());
                try {
                    // The key is spelled "responce", as the server sends it; when it is false,
                    // "message" holds the text to show.
                    if (response.getBoolean("responce")) {
                        User user = new Gson().fromJson(response.getJSONObject("data").toString(), User.class);
                        Storage.saveUser(context, user);
                        new Prefs(context).setLoggedIn(true);
                        new Prefs(context).setSkipped(0);
                        startActivity(new Intent(context, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        // The screen is finished only on success; every other branch restores the
                        // button so the user can edit and resend.
                        Transitions.finishActivity(context);
                    } else {
                        showProgress(false);
                        Alerts.toast(context, response.getString("message"));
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
            AppController.getInstance().addToRequestQueue(jsonObjReq, "json_sign_up_req");
        }
    }

    private void showProgress(boolean show) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (show) {
            // Focus is cleared and the keyboard closed, then the button and the bar swap places so
            // only one of them shows.
            layoutParent.clearFocus();
            System.closeKeyboard(context);
            btnRegister.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnRegister.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only closes this screen, returning to whatever opened it.
     */
    public void onSignInClick(View view) {
        Transitions.finishActivity(context);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
