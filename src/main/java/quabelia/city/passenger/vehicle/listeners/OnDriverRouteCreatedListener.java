/*
 * Callback for a created driver route; implementers must also supply onTripCreated, inherited from
 * OnTripCreatedListener.
 */
package quabelia.city.passenger.vehicle.listeners;

public interface OnDriverRouteCreatedListener extends OnTripCreatedListener {
    void onDriverRouteCreated(Object... driverRoute);
}
