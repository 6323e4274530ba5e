/*
 * Holds app-wide settings that Gson reads from JSON: alert text, a version code, several app and
 * action URLs, paired share texts and support contacts. Every value is a String, and nothing in
 * the class parses, checks or combines them. Each private field has one plain getter and one
 * setter. Values arrive either by Gson reflection into the fields or through the long constructor
 * and the setters.
 */
package quabelia.city.passenger.models;

import com.google.gson.annotations.SerializedName;

public class AppSetting {


    private String appsetting_id;
    private String alert;
    private String alerttitle;
    private String alertmessage;
    private String alertimportance;
    /**
     * Because the name is capitalised, the expected JSON key is VersionCode exactly; it is held as
     * a String, so any numeric comparison must parse it first.
     */
    private String VersionCode;

    private String actionurl;
    private String storeappurl;
    private String customerappurl;
    private String deliveryboyappurl;

    /**
     * Each share value comes in a pair: the plain name reads the customer_ key and the name ending
     * in 2 reads the matching store_ key.
     */
    @SerializedName("customer_share_title")
    private String shareTitle;
    @SerializedName("store_share_title")
    private String shareTitle2;
    @SerializedName("customer_share_details")
    private String shareDesc;
    @SerializedName("store_share_details")
    private String shareDesc2;
    @SerializedName("customer_share_urltext")
    private String shareBody;
    @SerializedName("store_share_urltext")
    private String shareBody2;
    @SerializedName("customer_share_url")
    private String shareUrl;
    @SerializedName("store_share_url")
    private String shareUrl2;

    @SerializedName("sms_api")
    private String smsApi;
    /**
     * whatsapp, supportNo and supportEmail are set only from JSON or their setters; the long
     * constructor has no parameters for them, so they stay null on that path.
     */
    @SerializedName("whatsapp")
    private String whatsapp;
    @SerializedName("supportno")
    private String supportNo;
    @SerializedName("supportemail")
    private String supportEmail;

    /**
     * The no-argument constructor lets Gson build an instance and then fill the fields by
     * reflection; every field starts null.
     */
    public AppSetting() {
    }

    /**
     * Takes nineteen Strings in field order, with the customer and store share values interleaved
     * as title, title2, desc, desc2 and so on; because every argument is a String, two swapped
     * arguments still compile.
     */
    public AppSetting(String appsetting_id, String alert, String alerttitle, String alertmessage, String alertimportance, String versionCode, String actionurl, String storeappurl, String customerappurl, String deliveryboyappurl, String shareTitle, String shareTitle2, String shareDesc, String shareDesc2, String shareBody, String shareBody2, String shareUrl, String shareUrl2, String smsApi) {
        this.appsetting_id = appsetting_id;
        this.alert = alert;
        this.alerttitle = alerttitle;
        this.alertmessage = alertmessage;
        this.alertimportance = alertimportance;
        // No this. is needed here: the field is VersionCode and the parameter is versionCode,
        // which Java treats as different names.
        VersionCode = versionCode;
        this.actionurl = actionurl;
        this.storeappurl = storeappurl;
        this.customerappurl = customerappurl;
        this.deliveryboyappurl = deliveryboyappurl;
        this.shareTitle = shareTitle;
        this.shareTitle2 = shareTitle2;
        this.shareDesc = shareDesc;
        this.shareDesc2 = shareDesc2;
        this.shareBody = shareBody;
        this.shareBody2 = shareBody2;
        this.shareUrl = shareUrl;
        this.shareUrl2 = shareUrl2;
        this.smsApi = smsApi;
    }

    public String getAppsetting_id() {
        return appsetting_id;
    }

    public void setAppsetting_id(String appsetting_id) {
        this.appsetting_id = appsetting_id;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlerttitle() {
        return alerttitle;
    }

    public void setAlerttitle(String alerttitle) {
        this.alerttitle = alerttitle;
    }

    public String getAlertmessage() {
        return alertmessage;
    }

    public void setAlertmessage(String alertmessage) {
        this.alertmessage = alertmessage;
    }

    public String getAlertimportance() {
        return alertimportance;
    }

    public void setAlertimportance(String alertimportance) {
        this.alertimportance = alertimportance;
    }

    /**
     * Returns the raw string as received, or null if the JSON lacked the key and the setter was
     * never called.
     */
    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String versionCode) {
        VersionCode = versionCode;
    }

    public String getActionurl() {
        return actionurl;
    }

    public void setActionurl(String actionurl) {
        this.actionurl = actionurl;
    }

    public String getStoreappurl() {
        return storeappurl;
    }

    public void setStoreappurl(String storeappurl) {
        this.storeappurl = storeappurl;
    }

    public String getCustomerappurl() {
        return customerappurl;
    }

    public void setCustomerappurl(String customerappurl) {
        this.customerappurl = customerappurl;
    }

    public String getDeliveryboyappurl() {
        return deliveryboyappurl;
    }

    public void setDeliveryboyappurl(String deliveryboyappurl) {
        this.deliveryboyappurl = deliveryboyappurl;
    }

    /**
     * The unsuffixed share getters return the customer_share_ values; the variants ending in 2
     * return the store_share_ ones.
     */
    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitle2() {
        return shareTitle2;
    }

    public void setShareTitle2(String shareTitle2) {
        this.shareTitle2 = shareTitle2;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareDesc2() {
        return shareDesc2;
    }

    public void setShareDesc2(String shareDesc2) {
        this.shareDesc2 = shareDesc2;
    }

    public String getShareBody() {
        return shareBody;
    }

    public void setShareBody(String shareBody) {
        this.shareBody = shareBody;
    }

    public String getShareBody2() {
        return shareBody2;
    }

    public void setShareBody2(String shareBody2) {
        this.shareBody2 = shareBody2;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl2() {
        return shareUrl2;
    }

    public void setShareUrl2(String shareUrl2) {
        this.shareUrl2 = shareUrl2;
    }

    public String getSmsApi() {
        return smsApi;
    }

    public void setSmsApi(String smsApi) {
        this.smsApi = smsApi;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getSupportNo() {
        return supportNo;
    }

    public void setSupportNo(String supportNo) {
        this.supportNo = supportNo;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }
}
