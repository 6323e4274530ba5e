/*
 * Callback that passes one Places SDK Place object to whatever handles the click.
 */
package quabelia.city.passenger.vehicle.listeners.place_autocomplete;

import com.google.android.libraries.places.api.model.Place;

public interface ClickListener {
    void click(Place place);
}
