package quabelia.city.passenger.models;

/**
 * A saved delivery / service address, as get_address sends it (and as it travels, in JSON, to
 * UpdateAddressActivity). The society name is the address type (Home, Office, Others).
 */
public class Address {

    private String location_id;
    private String receiver_name;
    private String receiver_mobile;
    private String address;
    private String landmark;
    private String house_no;
    private String pincode;
    private String socity_id;
    private String socity_name;
    private String delivery_charge;
    // chosen in the address list; kept on the device only
    private boolean ischeckd;

    public String getLocation_id() {
        return location_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getHouse_no() {
        return house_no;
    }

    public String getPincode() {
        return pincode;
    }

    public String getSocity_id() {
        return socity_id;
    }

    public String getSocity_name() {
        return socity_name;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public boolean getIscheckd() {
        return ischeckd;
    }

    public void setIscheckd(boolean ischeckd) {
        this.ischeckd = ischeckd;
    }
}
