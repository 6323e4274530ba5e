package quabelia.city.passenger.news.model.news;

/**
 * Public fields filled by hand from the trending list: id, heading (name) and thumbnail (image).
 */
public class TrendingNews {
    public String id;
    public String name;
    public String image;

    public String getId() {
        return id;
    }
}
