/*
 * Click callback that carries the position, the Product and a detail text string.
 */
package quabelia.city.passenger.listener;

import quabelia.city.passenger.models.Product;

public interface OnProductDetailClickListener {

    public void onClicked(int position, Product product, String detailText);
}
