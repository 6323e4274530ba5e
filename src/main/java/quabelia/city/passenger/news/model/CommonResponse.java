package quabelia.city.passenger.news.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The status part every news endpoint answers with: the "responce" flag (spelt as the server
 * sends it) and a message for the user.
 */
public class CommonResponse {

    @SerializedName("responce")
    @Expose
    private boolean response;

    @SerializedName("msg")
    @Expose
    private String msg;

    public boolean getResponse() {
        return response;
    }

    public String getMsg() {
        return msg;
    }
}
