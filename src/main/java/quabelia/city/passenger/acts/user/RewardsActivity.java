/*
 * Loads and shows the user's reward points. onCreate sets up the toolbar with an up arrow, finds
 * the points text and calls getRefresh. getRefresh sends one GET to REWARDS_REFRESH with the value
 * of Storage.userId appended, shows the progress layout while waiting, and writes the points into
 * the text on a "success" reply. With no connection only the no-internet dialog appears. Back and
 * the up arrow both leave through Transitions.finishActivity.
 */
package quabelia.city.passenger.acts.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the reward points the server holds for the user (REWARDS_REFRESH, read like the wallet).
 */
public class RewardsActivity extends AppCompatActivity {
    private static final String TAG = RewardsActivity.class.getSimpleName();

    /**
     * The activity itself, handed to the network, alert and storage helpers.
     */
    private Context context = this;
    private TextView textRewardPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Rewards");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before getRefresh runs, since the response callback writes into it.
        textRewardPoints = findViewById(R.id.reward_points);
        getRefresh();
    }

    public void getRefresh() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // Each call builds its own queue, and both callbacks stop it once the reply or error
            // arrives, so the queue serves just this one request.
            RequestQueue rq = Volley.newRequestQueue(context);
            StringRequest strReq = new StringRequest(Request.Method.GET, BaseURL.REWARDS_REFRESH + Storage.userId(context),
                    response -> {
                        Log.d(TAG, "getRefresh: response = " + response);
                        rq.stop();
                        showProgress(false);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // optString gives "" when "success" is absent, so a reply without it
                            // leaves the text unchanged; {"success":"SUCCESS"} still matches
                            // because case is ignored.
                            if (jObj.optString("success").equalsIgnoreCase("success")) {
                                // getString throws JSONException when KEY_REWARDS is missing, and
                                // the catch turns that into a log line and a toast.
                                textRewardPoints.setText(getString(R.string.str_reward_points, jObj.getString(BaseURL.KEY_REWARDS)));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getRefresh: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                rq.stop();
                showProgress(false);
                Alerts.handleVolleyError(error, "getRefresh", context, true);
            });
            rq.add(strReq);
        } else Alerts.dialogNoInternet(context);
    }

    private void showProgress(boolean show) {
        // The layout is looked up on each call rather than kept in a field.
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        layoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so both exits use the same transition.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
