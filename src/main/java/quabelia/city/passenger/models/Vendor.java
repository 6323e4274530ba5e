package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * A store the user suggested: when, its review status, the contact person, mobile and store name.
 */
public class Vendor {

    private String date;
    private String status;
    private String name;
    private String mobile;
    @SerializedName("storename")
    private String storeName;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStoreName() {
        return storeName;
    }
}
