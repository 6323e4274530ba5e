/*
 * Holds one store as text fields that Gson fills from the server's JSON. Most fields use the
 * server's key as their own name, so renaming one breaks its mapping; only the annotated ones can
 * be renamed freely. Distances, coordinates, amounts and yes/no switches such as walletpayment all
 * stay text, for callers to parse or compare. Apart from the two local flags, only the id, name,
 * image and delivery charge have setters; every other value comes from the JSON alone.
 */
package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * A store (a shop, or a service provider when service_type is "2"), as get_stores and get_favstore send it.
 */
public class Store {

    private String store_id;
    private String store_name;
    private String image;
    @SerializedName("service_type")
    private String serviceType;
    private String contact_name;
    private String address;
    private String store_contact;
    private String store_code;
    /**
     * The distance value and its unit arrive as two separate texts.
     */
    private String distance;
    private String distanceunit;
    private String industry;
    @SerializedName("cover_image")
    private String coverImage;
    private String locationx;
    private String locationy;
    @SerializedName("home_delivery_status")
    private String homeDeliveryStatus;
    /**
     * The Java name differs from its key, accept_same_day_delivery.
     */
    @SerializedName("accept_same_day_delivery")
    private String acceptSameDayDeliveryRequest;
    private String walletpayment;
    private String onlinepayment;
    private String upi_id;
    private String minorderamount;
    private String deliverycharge;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getAddress() {
        return address;
    }

    public String getStore_contact() {
        return store_contact;
    }

    public String getStore_code() {
        return store_code;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistanceunit() {
        return distanceunit;
    }

    public String getIndustry() {
        return industry;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getLocationx() {
        return locationx;
    }

    public String getLocationy() {
        return locationy;
    }

    public String getHomeDeliveryStatus() {
        return homeDeliveryStatus;
    }

    public String getAcceptSameDayDeliveryRequest() {
        return acceptSameDayDeliveryRequest;
    }

    public String getWalletpayment() {
        return walletpayment;
    }

    public String getOnlinepayment() {
        return onlinepayment;
    }

    public String getUpi_id() {
        return upi_id;
    }

    public String getMinorderamount() {
        return minorderamount;
    }

    public String getDeliverycharge() {
        return deliverycharge;
    }

    /**
     * This is the one amount with a setter, so a caller can replace the charge the server sent.
     */
    public void setDeliverycharge(String deliverycharge) {
        this.deliverycharge = deliverycharge;
    }

    /**
     * Set on the app's side only: whether the delivery charge applies to this order, and whether
     * the store is the one chosen in a list.
     */
    private boolean delChargeRequire;
    /**
     * Neither local flag is transient or annotated. Gson fills them from keys named
     * "delChargeRequire" and "selected" when those are present, leaves them false otherwise, and
     * writes them out when a Store is serialized.
     */
    private boolean selected;

    public boolean isDelChargeRequire() {
        return delChargeRequire;
    }

    public void setDelChargeRequire(boolean delChargeRequire) {
        this.delChargeRequire = delChargeRequire;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
