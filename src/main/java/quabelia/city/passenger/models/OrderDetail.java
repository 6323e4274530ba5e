package quabelia.city.passenger.models;

/**
 * One line of an order, as order_details sends it: the product, how many, its unit and price.
 */
public class OrderDetail {

    private String product_id;
    private String product_name;
    private String product_image;
    private String qty;
    private String unit_value;
    private String unit;
    private String price;

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getQty() {
        return qty;
    }

    public String getUnit_value() {
        return unit_value;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrice() {
        return price;
    }
}
