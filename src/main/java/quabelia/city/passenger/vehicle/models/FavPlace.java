package quabelia.city.passenger.vehicle.models;

import com.google.gson.annotations.SerializedName;

/**
 * A favourite place, read with Gson from get_favoriteplace under the keys savefavoriteplace takes.
 * Coordinates are strings.
 */
public class FavPlace {
    @SerializedName("place_name")
    private String placeName;
    @SerializedName("place_latitude")
    private String lat;
    @SerializedName("place_longitude")
    private String lng;
    @SerializedName("placedetails")
    private String placeDetails;

    public String getPlaceName() {
        return placeName;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPlaceDetails() {
        return placeDetails;
    }
}
