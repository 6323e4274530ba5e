/*
 * Callback for a created trip; the varargs payload is untyped, so sender and receiver must agree
 * on order and types.
 */
package quabelia.city.passenger.vehicle.listeners;

public interface OnTripCreatedListener {
    void onTripCreated(Object... trip);
}
