/*
 * Gson maps the server's keys onto shorter field names through @SerializedName. The fields can be
 * renamed, but the key strings must match what the server sends. Name, email, mobile and image
 * have setters for profile edits; the user id, referral code and the two news settings come only
 * from JSON.
 */
package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, as the server sends it (login, sign_up, getsetting) and as Storage keeps it.
 */
public class User {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_fullname")
    private String name;
    @SerializedName("user_email")
    private String email;
    @SerializedName("user_phone")
    private String mobile;
    @SerializedName("user_image")
    private String image;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * Both news settings are raw text whose meaning callers decide, and a missing key leaves them
     * null.
     */
    @SerializedName("news_view_type")
    private String newsViewType;
    @SerializedName("display_advt_after_news")
    private String displayAdvtAfterNews;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getNewsViewType() {
        return newsViewType;
    }

    public String getDisplayAdvtAfterNews() {
        return displayAdvtAfterNews;
    }
}
