/*
 * Single callback that receives the int position of a clicked item.
 */
package quabelia.city.passenger.listener;

public interface OnItemClickListener {

    public void onClicked(int position);

}
