/*
 * A read-only holder with no setters or constructor, so its fields, named exactly as the JSON
 * keys, can only be filled by reflection-based JSON mapping.
 */
package quabelia.city.passenger.models;

/**
 * An item of deal_product's "Deal_of_the_day"; status "1" is a running deal.
 */
public class TodaysDeal {

    private String product_id;
    private String title;
    private String product_name;
    /**
     * Prices and times, like the status, are raw text; nothing here parses them.
     */
    private String price;
    /**
     * Only times are held here; there is no date field.
     */
    private String start_time;
    private String end_time;
    private String status;
    private String deal_price;
    private String product_image;

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPrice() {
        return price;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getStatus() {
        return status;
    }

    public String getDeal_price() {
        return deal_price;
    }

    public String getProduct_image() {
        return product_image;
    }
}
