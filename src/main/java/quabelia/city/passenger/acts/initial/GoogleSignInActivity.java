/*
 * Runs a Google sign-in and then registers the chosen account with the app's server. onCreate
 * picks the FCM token and launches the account picker at once. onActivityResult passes a
 * successful account to signIn, which posts name, email, token and login_type 2, saves the
 * returned user and opens MainActivity on a fresh task. A cancelled pick, a server refusal, a
 * parse error or a network error also closes this activity.
 */
package quabelia.city.passenger.acts.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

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
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Signs in with a Google account: opens Google's account picker, then registers or signs in that
 * account's email with the FCM token passed in the "data" extra, and opens MainActivity. A cancelled
 * pick goes back to SignInActivity.
 */
public class GoogleSignInActivity extends AppCompatActivity {

    /**
     * The value only has to match the check in onActivityResult, which ignores results carrying
     * any other request code.
     */
    private static final int RC_SIGN_IN = 9001;
    private Context context = this;
    private String TAG = GoogleSignInActivity.class.getSimpleName();
    private String fcmToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in);

        // The token passed by the caller is used first; if the extra is missing or empty, the one
        // kept in Prefs is sent instead.
        fcmToken = getIntent().getStringExtra("data");
        if (fcmToken == null || fcmToken.isEmpty()) fcmToken = new Prefs(context).getFCMToken();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The picker opens straight from onCreate, so the activity only waits for its result.
        // requestEmail above asks for the address that signIn sends.
        startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A back press in the picker, or any other failure, comes back as an unsuccessful task
            // and ends here with a toast.
            if (task.isSuccessful()) {
                signIn(task.getResult());
            } else {
                Log.e(TAG, "onActivityResult: " + task.getException());
                Alerts.toast(context, "Google sign-in cancelled");
                Transitions.finishActivity(context);
            }
        }
    }

    private void signIn(GoogleSignInAccount account) {
        // Offline, only the dialog shows: no request is queued and the activity is not finished.
        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // An account may have no display name, and then an empty string is sent instead of null.
        params.put(BaseURL.KEY_NAME, account.getDisplayName() != null ? account.getDisplayName() : "");
        params.put(BaseURL.KEY_EMAIL, account.getEmail());
        params.put("fcm_token", fcmToken);
        // login_type is 2 here and 1 in SignUpActivity; both post to REGISTER_URL.
        params.put("login_type", "2");
        RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                BaseURL.REGISTER_URL, params, response -> {
            Log.d(TAG, "signIn: " + response.toString());
            try {
                if (response.getBoolean("responce")) {
                    User user = new Gson().fromJson(response.getJSONObject("data").toString(), User.class);
                    Storage.saveUser(context, user);
                    new Prefs(context).setLoggedIn(true);
                    new Prefs(context).setSkipped(0);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so back from
                    // MainActivity cannot return to the sign-in screens.
                    startActivity(new Intent(context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    Alerts.toast(context, response.getString("message"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "signIn: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
            // Runs after both branches, so a refused sign-in also leaves this screen.
            Transitions.finishActivity(context);
        }, error -> {
            Alerts.handleVolleyError(error, "googleSignIn", context, true);
            Transitions.finishActivity(context);
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_google_sign_in_req");
    }
}
