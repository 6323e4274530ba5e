/*
 * Single-method callback that reports a click by its int position.
 */
package quabelia.city.passenger.listener;

public interface OnFeedbackClickListener {
    void onClicked(int position);
}
