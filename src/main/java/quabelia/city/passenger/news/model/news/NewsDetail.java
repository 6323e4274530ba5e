package quabelia.city.passenger.news.model.news;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the news pager, a news item or an advertisement (newsType "news" or
 * "advertisement"). Filled by Gson, or by hand from the same keys. imageURL and advtImage are full
 * URLs; reporterImage is a file name under IMG_STORE_URL and thumbnail one under
 * IMG_NEWS_THUMBNAIL.
 */
public class NewsDetail {
    @SerializedName("id")
    public String id;
    @SerializedName("heading")
    public String imageDescription;
    @SerializedName("details")
    public String imageDetails;
    @SerializedName("mediaurl")
    public String imageURL;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("reporter_id")
    public String reporterId;
    @SerializedName("reporter_name")
    public String reporterName;
    @SerializedName("reporter_image")
    public String reporterImage;
    @SerializedName("reporter_type")
    public int reporterType;
    @SerializedName("isliked")
    public int isLiked;
    @SerializedName("isFollowed")
    public int isFollowed;
    @SerializedName("issaved")
    public int isSaved;
    @SerializedName("shared_count")
    public int sharedCount;
    @SerializedName("commentscount")
    public int commentCount;
    @SerializedName("views_count")
    public int viewCount;
    @SerializedName("likes_count")
    public int likeCount;
    @SerializedName("location")
    public String location;
    @SerializedName("date")
    public String date;
    @SerializedName("news_type")
    public String newsType;
    @SerializedName("is_poll")
    public int isPoll;
    @SerializedName("advt_url")
    private String advtUrl;
    @SerializedName("advt_image")
    private String advtImage;

    public String getId() {
        return id;
    }

    public String getReporterId() {
        return reporterId;
    }

    public String getNewsType() {
        return newsType;
    }

    public String getAdvtUrl() {
        return advtUrl;
    }

    public String getAdvtImage() {
        return advtImage;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setIsSaved(int isSaved) {
        this.isSaved = isSaved;
    }
}
