package quabelia.city.passenger.models;

/**
 * A category of get_categories ("data" items): id, title and the image file under IMG_CATEGORY_URL.
 */
public class Category {

    private String id;
    private String title;
    private String image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
