package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * A notification sent to the user: its title, body text, the date it was sent and the post (order)
 * it belongs to, "" when none.
 */
public class Notification {

    private String title;
    private String body;
    private String date;
    @SerializedName("post_id")
    private String postId;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    /**
     * Never null: a notification without a post reads as "".
     */
    public String getPostId() {
        return postId == null ? "" : postId;
    }
}
