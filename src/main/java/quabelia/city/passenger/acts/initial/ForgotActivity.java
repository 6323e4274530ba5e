/*
 * Lets a user request a password reset by email. onSendClick checks connectivity, and
 * proceedToSend validates the address and posts it to the forgot endpoint through the shared
 * AppController queue. The response listener shows the server's message and closes the screen.
 * While the request is out, showProgress swaps the send button for a progress bar, so the button
 * can't send it twice.
 */
package quabelia.city.passenger.acts.initial;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.LocaleHelper;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.utils.Validation;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class ForgotActivity extends AppCompatActivity {

    private Context context = this;
    private static String TAG = ForgotActivity.class.getSimpleName();
    private RelativeLayout layoutParent;
    private TextView btnSend;
    private TextInputEditText fieldEmail;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper before anything else uses it, so
        // resources resolve against that wrapped context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is inflated.
        quabelia.city.passenger.utils.System.hideStatusBar(context);
        setContentView(R.layout.activity_forgot);
        init();
    }

    private void init() {
        layoutParent = findViewById(R.id.layoutParent);
        btnSend = findViewById(R.id.btnSend);
        fieldEmail = findViewById(R.id.fieldEmail);
        fieldEmail.requestFocus();
    }

    public void onSendClick(View view) {
        if (NetworkUtils.isConnected(context)) proceedToSend();
        else Alerts.dialogNoInternet(context);
    }

    private void proceedToSend() {
        String email = Objects.requireNonNull(fieldEmail.getText()).toString();

        if (Validation.email(email)) {
            // A second connectivity check, through ConnectivityReceiver; when it reports no
            // connection, nothing is sent and no message appears.
            if (ConnectivityReceiver.isConnected()) {
                showProgress(true);
                String tag_json_obj = "json_forgot_req";
                Map<String, String> params = new HashMap<>();
                params.put("email", email);

                RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                        BaseURL.FORGOT_URL, params, response -> {
                    Log.d(TAG, "proceedToSend: " + response.toString());
                    try {
                        // getBoolean throws JSONException when responce is missing or not a
                        // boolean, sending control to the catch below.
                        response.getBoolean("responce");
                        String error = response.getString("error");

                        // The error field's text is shown and the screen closes; the progress bar
                        // is left showing because the activity is finishing.
                        Alerts.toast(context, error);
                        Transitions.finishActivity(context);

                    } catch (JSONException e) {
                        showProgress(false);
                        Log.e(TAG, "onResponse: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error -> {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "proceedToSend", context, true);
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
            }
        } else {
            // An address rejected by Validation.email never reaches the network; the field shows
            // the error and takes focus again.
            fieldEmail.setError("Invalid email");
            fieldEmail.requestFocus();
        }
    }

    private void showProgress(boolean show) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (show) {
            // Focus is cleared and the keyboard closed so the progress bar is not hidden behind it
            // while the request runs.
            layoutParent.clearFocus();
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            btnSend.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
