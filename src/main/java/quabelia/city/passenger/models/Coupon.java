package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * A store's coupon: its code, the flat amount off, the cart value it needs and its validity dates.
 */
public class Coupon {

    @SerializedName("coupon_code")
    private String code;
    @SerializedName("coupon_value")
    private String value;
    @SerializedName("cart_value")
    private String cartValue;
    @SerializedName("valid_from")
    private String fromDate;
    @SerializedName("valid_to")
    private String toDate;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getCartValue() {
        return cartValue;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
