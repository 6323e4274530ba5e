package quabelia.city.passenger.news.model.news;

import quabelia.city.passenger.news.model.CommonResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsDetailResponse extends CommonResponse {

    @SerializedName("data")
    @Expose
    private List<NewsDetail> newsDetailList;

    public List<NewsDetail> getNewsDetailList() {
        return newsDetailList;
    }
}
