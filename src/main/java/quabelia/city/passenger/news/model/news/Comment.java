/*
 * Plain data holder for one news comment, all public strings.
 */
package quabelia.city.passenger.news.model.news;

public class Comment {
    public String id;
    public String name;
    public String details;
    public String image;
}
