package quabelia.city.passenger.news.model.news;

/**
 * One row of the liked or saved news lists; thumbnail is a file name under IMG_NEWS_THUMBNAIL.
 */
public class News {
    private String id;
    private String heading;
    private String thumbnail;

    public String getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
