package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * One of a product's "Images": the file name under IMG_PRODUCT_URL, and whether its thumbnail is
 * the one shown (local only).
 */
public class ProductImage {

    @SerializedName("image")
    private String url;
    private transient boolean selected;

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
