/*
 * Shows the offline layout until the user retries; retry has the public (View) form that an XML
 * onClick handler needs.
 */
package quabelia.city.passenger.network_utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

/**
 * Shown when the device is offline. "Try again" closes it once the connection is back.
 */
public class NetworkError extends AppCompatActivity {

    /**
     * The field initializer can use this because the activity itself is a Context.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_no_internet_connection);
    }

    public void retry(View view) {
        // Checks the connection again at the moment of the tap; while still offline, the screen
        // stays open and only shows the time-out toast.
        if (NetworkUtils.isConnected(context)) {
            Transitions.finishActivity(context);
        } else {
            Alerts.toast(context, getString(R.string.connection_time_out));
        }
    }
}
