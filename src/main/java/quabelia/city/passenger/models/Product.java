/*
 * Holds one product as plain text fields that Gson fills from the server's JSON. Fields with
 * @SerializedName read the server's snake_case key under a shorter Java name, so they can be
 * renamed freely. Unannotated fields such as price, status, unit, stock, mrp and discount are
 * matched by their own names, so renaming one changes the key it reads. Nothing is parsed here:
 * dates, times and amounts stay text, and a key missing from the JSON leaves its field null. Most
 * fields also have a setter, so a Product can be built field by field.
 */
package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * A product or a service item (service_type "1" shopping, "2" services), as get_products,
 * get_single_product, the deal and top-selling lists and the search send it. The same JSON is handed
 * between screens under "data" and rebuilt from the recently viewed table. price and mrp are
 * numeric text, stock is whole-number text.
 */
public class Product {

    @SerializedName("product_id")
    private String id;
    @SerializedName("product_name")
    private String name;
    @SerializedName("category_id")
    private String catId;
    @SerializedName("parent_cat_id")
    private String parentCatId;
    @SerializedName("product_description")
    private String desc;
    /**
     * The deal price is kept apart from price; nothing here compares the two or checks that the
     * deal window below is current.
     */
    @SerializedName("deal_price")
    private String dealPrice;
    /**
     * Start and end are split into four separate date and time texts, with no format check.
     */
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("end_time")
    private String endTime;
    /**
     * Has no annotation, so Gson reads it from a key named "price", as it does for the other bare
     * fields below.
     */
    private String price;
    @SerializedName("product_image")
    private String imgUrl;
    private String status;
    /**
     * Has only a getter, so this flag is set only from JSON. It is kept separate from the stock
     * count below.
     */
    @SerializedName("in_stock")
    private String inStock;
    private String unit;
    @SerializedName("unit_value")
    private String unitValue;
    private String rewards;
    private String stock;
    private String title;
    private String mrp;
    /**
     * Discount is its own field, not worked out from price and mrp here, so it can disagree with
     * them.
     */
    private String discount;
    /**
     * The store fields let a product carry its seller's id, name and image without a separate
     * Store object.
     */
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("store_image")
    private String storeImgUrl;
    /**
     * Read-only like inStock, so a Product built through the setters keeps this null.
     */
    @SerializedName("service_type")
    private String serviceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getParentCatId() {
        return parentCatId;
    }

    public void setParentCatId(String parentCatId) {
        this.parentCatId = parentCatId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInStock() {
        return inStock;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public String getRewards() {
        return rewards;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreImgUrl() {
        return storeImgUrl;
    }

    public void setStoreImgUrl(String storeImgUrl) {
        this.storeImgUrl = storeImgUrl;
    }

    public String getServiceType() {
        return serviceType;
    }
}
