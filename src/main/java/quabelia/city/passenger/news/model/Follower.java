package quabelia.city.passenger.news.model;

/**
 * One reporter the user follows; id is the reporter's id, image a file name under
 * IMG_PROFILE_URL.
 */
public class Follower {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
