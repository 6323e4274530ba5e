/*
 * Builds a request URL for the directions endpoint in BaseURL, with user id, device id, origin,
 * destination and travel mode joined as query parameters. Coordinates use Java's default double
 * text, so a latitude of 23.7 and a longitude of 90.4 give origin=23.7,90.4.
 */
package quabelia.city.passenger.vehicle.utils;

import android.content.Context;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Storage;

import com.google.android.gms.maps.model.LatLng;

public class UrlUtils {

    public static String getUrl(Context ctx, LatLng origin, LatLng dest, String directionMode) {
        String user_id = "user_id=" + Storage.userId(ctx);
        // If the Android id is null, this stays empty, giving two ampersands in a row, as in
        // user_id=5&&origin=...
        String device_id = "";

        if (quabelia.city.passenger.utils.System.androidId(ctx) != null) {
            device_id = "device_id=" + quabelia.city.passenger.utils.System.androidId(ctx);
        }

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Mode
        String mode = "mode=" + directionMode;

        // Building the parameters to the web service
        String parameters = user_id + "&" + device_id + "&" + str_origin + "&" + str_dest + "&" + mode;

        // Building the url to the web service
        return BaseURL.URL_GOOGLE_DIRECTION_API + "?" + parameters;
    }
}
