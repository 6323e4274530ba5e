package quabelia.city.passenger.network_utils;

import android.content.Context;

import quabelia.city.passenger.utils.NetworkUtils;

/**
 * Whether the device has a working connection.
 */
public class NetworkConnection {

    public static boolean connectionChecking(Context context) {
        return NetworkUtils.isConnected(context);
    }
}
