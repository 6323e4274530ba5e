/*
 * Callback contract that delivers a finished driving route to its listener as a JSONObject.
 */
package quabelia.city.passenger.vehicle.listeners;

import org.json.JSONObject;

public interface OnDrivingRouteCreatedListener {
    void onDrivingRouteCreated(JSONObject drivingRoute);
}
