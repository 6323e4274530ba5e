package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a product's "ProductInformation", keyed like the other detail arrays.
 */
public class DetailItem {

    @SerializedName("detail_name")
    private String title;
    @SerializedName("detail_value")
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
