/*
 * Plain holder of a sub-category's id, title and image URL. It has no constructor with arguments,
 * so its setters are the only way to fill it.
 */
package quabelia.city.passenger.models;

/**
 * A sub-category shown by PackagesFragment, filled by hand from get_categories.
 */
public class Package {

    private String id;
    private String title;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
