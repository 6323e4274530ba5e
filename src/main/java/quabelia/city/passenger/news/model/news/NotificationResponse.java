/*
 * Adds the JSON data array, read as a list of Notification models, to the common response flag and
 * message.
 */
package quabelia.city.passenger.news.model.news;

import quabelia.city.passenger.models.Notification;
import quabelia.city.passenger.news.model.CommonResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse extends CommonResponse {

    /**
     * Gson fills this from the data key; it stays null when that key is absent.
     */
    @SerializedName("data")
    @Expose
    private List<Notification> notificationList;

    public List<Notification> getNotifications() {
        return notificationList;
    }

    public void setNotifications(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }
}
