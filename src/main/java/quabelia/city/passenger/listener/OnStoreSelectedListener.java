/*
 * Single callback that hands over the chosen Store object, with no position.
 */
package quabelia.city.passenger.listener;

import quabelia.city.passenger.models.Store;

public interface OnStoreSelectedListener {
    void onSelected(Store store);
}
