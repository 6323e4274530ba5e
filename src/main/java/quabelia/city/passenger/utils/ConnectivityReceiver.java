package quabelia.city.passenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabelia.city.passenger.AppController;

/**
 * Tells the registered listener (see AppController.setConnectivityListener) when the device goes
 * on or off line.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(NetworkUtils.isConnected(context));
        }
    }

    public static boolean isConnected() {
        return NetworkUtils.isConnected(AppController.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
