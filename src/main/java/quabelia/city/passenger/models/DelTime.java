package quabelia.city.passenger.models;

/**
 * A delivery time slot as the spinner shows it; the text is also what the order sends as its time.
 */
public class DelTime {

    private String id;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return time;
    }
}
