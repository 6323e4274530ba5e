package quabelia.city.passenger.vehicle.models;

import com.google.gson.annotations.SerializedName;

/**
 * A driver near the pick-up point, read with Gson from get_nearbydriverlist. The driver id is sent
 * as the ride's store_id; the rating is a number in a string; the image lies under IMG_STORE_URL.
 * selected marks the user's choice in the list.
 */
public class Driver {
    @SerializedName("driver_id")
    private String getDriverId;
    @SerializedName("driver_rating")
    private String driverRating;
    @SerializedName("contact_name")
    private String contactName;
    @SerializedName("distance_unit")
    private String distanceUnit;
    @SerializedName("number_plate")
    private String numberPlate;
    private String image, distance, brand, model, color;
    private boolean selected;

    public String getGetDriverId() {
        return getDriverId;
    }

    public String getDriverRating() {
        return driverRating;
    }

    public String getImage() {
        return image;
    }

    public String getContactName() {
        return contactName;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getColor() {
        return color;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
