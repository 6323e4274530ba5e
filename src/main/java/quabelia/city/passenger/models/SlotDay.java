package quabelia.city.passenger.models;

/**
 * A delivery day offered by get_day_slot: the label shown in the spinner and its yyyy-MM-dd value.
 */
public class SlotDay {

    private String label;
    private String value;

    public SlotDay(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
