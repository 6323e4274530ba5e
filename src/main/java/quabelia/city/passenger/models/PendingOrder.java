/*
 * Gson fills the fields by matching reply keys to field names, so renaming a field stops it from
 * being filled. All values stay strings, status codes included. The class is read-only: it has no
 * setters.
 */
package quabelia.city.passenger.models;

/**
 * An order not yet delivered, as my_orders sends it. Status: "0" pending, "1" accepted, "2" out for
 * delivery (scheduled), "3" cancelled, "4" delivered.
 */
public class PendingOrder {

    private String sale_id;
    private String on_date;
    private String delivery_time_from;
    private String delivery_time_to;
    private String total_amount;
    private String status;
    private String delivery_charge;
    private String otp;
    private String payment_method;
    private String total_items;
    private String store_name;

    public String getSale_id() {
        return sale_id;
    }

    public String getOn_date() {
        return on_date;
    }

    public String getDelivery_time_from() {
        return delivery_time_from;
    }

    public String getDelivery_time_to() {
        return delivery_time_to;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    /**
     * The status is a string code, so it must be compared with string equality, not as a number.
     */
    public String getStatus() {
        return status;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public String getOtp() {
        return otp;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getTotal_items() {
        return total_items;
    }

    public String getStore_name() {
        return store_name;
    }
}
