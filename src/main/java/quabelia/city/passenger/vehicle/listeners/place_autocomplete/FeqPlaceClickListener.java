/*
 * Callback that passes one FeqPlace object to whatever handles the click, without any other data.
 */
package quabelia.city.passenger.vehicle.listeners.place_autocomplete;

import quabelia.city.passenger.vehicle.models.FeqPlace;

public interface FeqPlaceClickListener {
    void click(FeqPlace feqPlace);
}
