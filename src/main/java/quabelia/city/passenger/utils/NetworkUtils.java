package quabelia.city.passenger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A body is worth parsing when it is not null, empty, "null" or an empty object.
     */
    public static boolean isValidResponse(String json) {
        return json != null && !json.trim().isEmpty() && !json.trim().equals("null") && !json.trim().equals("{}");
    }
}
