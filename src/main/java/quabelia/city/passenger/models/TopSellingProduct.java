/*
 * A smaller read-only row than Product: four fields named exactly as the JSON keys and no setters,
 * so only reflection-based JSON mapping fills them.
 */
package quabelia.city.passenger.models;

/**
 * An item of top_selling_product's "top_selling_product".
 */
public class TopSellingProduct {

    private String product_id;
    private String product_name;
    private String price;
    private String product_image;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_image() {
        return product_image;
    }
}
