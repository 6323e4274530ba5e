package quabelia.city.passenger.models;

/**
 * A store's line of business, as the industry list shows it.
 */
public class Industry {

    private String name;

    public String getName() {
        return name;
    }
}
