package quabelia.city.passenger.vehicle.models;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle shown on the ride map, read with Gson from get_vechilesformap. Coordinates are strings;
 * isOnline is "1" for a vehicle on duty, vehicleTypeId "1" cab, "2" auto, "3" toto.
 */
public class Vehicle {
    private String id, lat, lng, brand;
    @SerializedName("number_plate")
    private String numberPlate;
    @SerializedName("is_online")
    private String isOnline;
    @SerializedName("vehicle_type_id")
    private String vehicleTypeId;

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public String getBrand() {
        return brand;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public String getVehicleTypeId() {
        return vehicleTypeId;
    }
}
