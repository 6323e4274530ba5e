package quabelia.city.passenger.vehicle.models;

/**
 * A vehicle type offered for a trip with its fare (rate) for that trip, from
 * get_vehicle_Availability_Estimate. selected marks the user's choice in the list.
 */
public class VehicleType {
    private String id, name, image, rate;
    private boolean selected;

    public VehicleType() {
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

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
