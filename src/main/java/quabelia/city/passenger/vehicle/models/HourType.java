package quabelia.city.passenger.vehicle.models;

/**
 * A rental length in hours offered in the trip sheet. selected marks the user's choice.
 */
public class HourType {
    private final int hour;
    private boolean selected;

    public HourType(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
