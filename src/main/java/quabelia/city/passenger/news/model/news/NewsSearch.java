/*
 * Plain data holder for one news search result: id, heading, image.
 */
package quabelia.city.passenger.news.model.news;

public class NewsSearch {
    public String id;
    public String heading;
    public String image;
}
