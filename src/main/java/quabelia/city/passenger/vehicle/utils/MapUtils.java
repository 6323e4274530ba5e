package quabelia.city.passenger.vehicle.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map geometry for the driver marker.
 */
public class MapUtils {

    /**
     * Initial compass bearing from one point to another, in degrees clockwise from north (0 to
     * 360).
     */
    public static float getBearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
