/*
 * Gathers an order's details before payment. It has no constructor arguments and no annotations,
 * so every field starts null and is set one at a time. All amounts are text: nothing here adds up
 * the cart value, delivery charge, coupon and wallet parts or checks them against the payable
 * amount, so whoever fills the object must keep them consistent. Every field has both a getter and
 * a setter.
 */
package quabelia.city.passenger.models;

/**
 * An order waiting for its online payment: what the payment screen fills in and the payment screens
 * send once the payment went through.
 */
public class TempOrder {

    private String deliveryType;
    private String date;
    private String time;
    private String locationId;
    private String storeId;
    /**
     * Stored as given; no check limits it to known methods.
     */
    private String paymentMethod;
    private String deliveryCharges;
    private String cartValue;
    /**
     * Set on its own, not computed from the amounts above it.
     */
    private String payableAmount;
    private String walletAmount;
    /**
     * The coupon's amount and its id are separate fields, and each must be set on its own.
     */
    private String couponAmount;
    private String couponId;
    private String notes;
    /**
     * Stays null unless a caller sets it.
     */
    private String professionalId;

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public String getCartValue() {
        return cartValue;
    }

    public void setCartValue(String cartValue) {
        this.cartValue = cartValue;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getProfessionalId() {
        return professionalId;
    }

    public void setProfessionalId(String professionalId) {
        this.professionalId = professionalId;
    }
}
