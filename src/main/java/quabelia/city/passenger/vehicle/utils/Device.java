/*
 * Holds a shared, mutable device location that starts as null.
 */
package quabelia.city.passenger.vehicle.utils;

import android.location.Location;

public class Device
{
    public static Location currentLocation = null;
}
