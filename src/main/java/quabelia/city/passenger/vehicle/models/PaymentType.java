package quabelia.city.passenger.vehicle.models;

/**
 * A way to pay for a ride, from get_payment_type ("3" is online payment). selected marks the
 * user's choice in the list.
 */
public class PaymentType {
    private String id, name, image;
    private boolean selected;

    public PaymentType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
