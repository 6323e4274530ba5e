package quabelia.city.passenger.vehicle.models;

import java.io.Serializable;

/**
 * A frequent or searched place (get_faq_search_place), or a trip end made from coordinates. It is
 * handed between screens as a Serializable extra. id is null for a place the server doesn't know
 * yet.
 */
public class FeqPlace implements Serializable {
    private String id, name, address;
    private double lat, lng;

    public FeqPlace() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
