/*
 * Single callback that receives the int position of a removed item.
 */
package quabelia.city.passenger.listener;

public interface OnItemRemovedListener {

    public void onRemoved(int position);

}
