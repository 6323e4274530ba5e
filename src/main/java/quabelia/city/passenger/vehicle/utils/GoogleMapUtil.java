package quabelia.city.passenger.vehicle.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Address look-up and navigation for the ride screens.
 */
public class GoogleMapUtil {
    private static final String TAG = GoogleMapUtil.class.getSimpleName();

    /**
     * The Geocoder's address of the location. When the Geocoder has none (no service, no
     * network), the one address returned names the coordinates, so the list is never empty.
     */
    public static List<Address> getAddressFromLocation(Location location, Context context) {
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "getAddressFromLocation: " + e.getMessage());
        }
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getAddressLine(0) == null) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
            address.setAddressLine(0, String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
            addresses = new ArrayList<>();
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Starts turn-by-turn navigation to the point in Google Maps, or in any map app when Google
     * Maps is not installed.
     */
    public static void openNavigation(Context context, String lat, String lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
        }
        context.startActivity(intent);
    }
}
