/*
 * Callback for a list item click, passing any number of strings.
 */
package quabelia.city.passenger.news.listener;

public interface OnListItemClickListener {
    void OnItemClicked(String... messages);
}
