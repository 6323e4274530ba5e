package quabelia.city.passenger.news.model.news;

import quabelia.city.passenger.news.model.CommonResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse extends CommonResponse {

    @SerializedName("data")
    @Expose
    private List<News> newsList;

    public List<News> getNewsList() {
        return newsList;
    }
}
