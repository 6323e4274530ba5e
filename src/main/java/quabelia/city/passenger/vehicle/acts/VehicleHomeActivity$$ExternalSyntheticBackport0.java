/*
 * Holds nothing: an empty final class with no fields or methods.
 */
package quabelia.city.passenger.vehicle.acts;

public final class VehicleHomeActivity$$ExternalSyntheticBackport0 {}
