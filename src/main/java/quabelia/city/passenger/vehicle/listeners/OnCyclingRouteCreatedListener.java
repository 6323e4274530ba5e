/*
 * Callback contract that hands a finished cycling route to its listener as a JSONObject.
 */
package quabelia.city.passenger.vehicle.listeners;

import org.json.JSONObject;

public interface OnCyclingRouteCreatedListener {
    void onCyclingRouteCreated(JSONObject cyclingRoute);
}
