package quabelia.city.passenger.news.model;

/**
 * One reporter of the top-reporter list. isFollowed is 1 when the user follows the reporter.
 */
public class Reporter {
    private String id;
    private String name;
    private String image;
    public int isFollowed;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }
}
