package quabelia.city.passenger.vehicle.models.feq_place;

import quabelia.city.passenger.vehicle.models.FeqPlace;

import java.util.List;

/**
 * Answer of get_faq_search_place: the places the user may pick, most used first.
 */
public class FeqPlaceResponse {
    private boolean status;
    private String message;
    private List<FeqPlace> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<FeqPlace> getData() {
        return data;
    }
}
