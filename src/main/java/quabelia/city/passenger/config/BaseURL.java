/*
 * Holds the string constants shared across the passenger app: key names for values such as user
 * fields, amounts and order details, and the addresses of the remote web API and its image
 * folders. The key constants are final compile-time strings, while every address field is a
 * non-final static built by string concatenation when the class is first initialized. Most
 * addresses hang off one base prefix through two derived prefixes, one for the general app API and
 * one for the store side. Static fields are initialized in the order written, so each prefix must
 * be declared above the fields that concatenate it.
 */
package quabelia.city.passenger.config;

public class BaseURL {

    /**
     * These keys are compile-time constants, so Java copies their text into any class that
     * references them; changing one here only reaches those classes once they are recompiled too.
     */
    public static final String CITY_ID = "CITY_ID";
    public static final String STORE_ID = "STORE_ID";
    public static final String TOTAL_AMOUNT = "TOTAL_AMOUNT";
    public static final String COUPON_TOTAL_AMOUNT = "COUPON_TOTAL_AMOUNT";

    public static final String WALLET_TOTAL_AMOUNT = "WALLET_TOTAL_AMOUNT";

    /**
     * Java string comparison is case-sensitive, so the exact mixed and lower case spelling of each
     * key value is what has to match wherever it is used.
     */
    public static final String IS_LOGIN = "isLogin";

    public static final String KEY_ID = "user_id";

    public static final String KEY_NAME = "user_fullname";

    public static final String KEY_EMAIL = "user_email";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_MOBILE = "user_phone";

    public static final String KEY_IMAGE = "user_image";

    public static final String KEY_REWARDS = "rewards";

    public static final String KEY_WALLET_Ammount = "wallet_ammount";

    public static final String KEY_REWARDS_POINTS = "rewards_points";

    public static final String KEY_DESC = "desc";

    public static final String KEY_HOUSE = "house_no";

    public static final String KEY_SOCITY_NAME = "socity_name";

    public static final String KEY_SOCITY_ID = "Socity_id";

    public static final String KEY_PINCODE = "pincode";

    public static final String KEY_TIME = "time";

    public static final String KEY_DATE = "date";

    public static final String KEY_PAYMENT_METHOD = "payment_method";

    public static final String API_KEY_INTERNAL_SERVER = "1234";
    /**
     * This one is package-private, so it is visible only inside quabelia.city.passenger.config.
     */
    static final String APP_NAME = "Digital Ride";

    /**
     * Not final, so it can be reassigned at run time, but the fields below copy its value once
     * during class initialization; reassigning it later leaves URL_ADMIN, URL_STORE and every
     * address built from them unchanged.
     */
    public static String URL_BASE = "https://rides.example/";
    /**
     * Derived prefix for the general API: the base followed by "androidapp/", which already ends
     * with a slash so endpoint paths are appended without one.
     */
    public static String URL_ADMIN=URL_BASE+"androidapp/";
    /**
     * Store-side prefix; the fields built from it (vehicle type images, order and ride status
     * updates, settings, vehicle types) reach a different path from those built on URL_ADMIN, even
     * where the trailing endpoint name looks alike.
     */
    public static String URL_STORE=URL_BASE+"androidapp/store/";
    /**
     * A complete address of its own rather than one derived from URL_BASE, so reassigning the base
     * does not move it; it also uses http rather than https.
     */
    public static String URL_GOOGLE_DIRECTION_API="http://maps.example/androidapp/map_api_webservice/restful/get_direction.php";
    /**
     * Image folder prefixes end with a slash so that a file name can be appended directly to form
     * the image address.
     */
    public static String IMG_SLIDER_URL = URL_ADMIN+"uploads/sliders/";

    public static String IMG_CATEGORY_URL = URL_ADMIN+"uploads/category/";

    public static String IMG_PRODUCT_URL = URL_ADMIN+"uploads/products/";

    public static String IMG_STORE_URL = URL_ADMIN+"store/uploads/profile/";

    public static String IMG_PROFILE_URL = URL_ADMIN+"uploads/profile/";

    public static String IMG_BANNER_URL = URL_ADMIN+"store/uploads/banner/";

    public static String IMG_VEHICLE_TYPE = URL_STORE+"uploads/vehicletype/";

    public static String IMG_PAYMENT_TYPES= URL_ADMIN+"/uploads/paymenttypes/";

    public static String IMG_NEWS_THUMBNAIL= URL_ADMIN+"/uploads/newsthumbnail/";



    /**
     * Endpoint addresses follow the pattern prefix + "index.php/api/" + endpoint name; this one,
     * for example, resolves to URL_BASE + "androidapp/index.php/api/get_sliders".
     */
    public static String GET_SLIDER_URL = URL_ADMIN+"index.php/api/get_sliders";

    public static String GET_FEAATURED_SLIDER_URL = URL_ADMIN+"index.php/api/get_feature_banner";

    public static String GET_BANNER_URL = URL_ADMIN+"index.php/api/get_banner";

    public static String GET_SLIDER_CATEGORY_URL = URL_ADMIN+"index.php/api/get_sub_cat";

    /**
     * Ends with an open user_id query parameter, so an id is appended to complete the request
     * address; appending 42, for example, yields a query ending in "user_id=42". REWARDS_REFRESH
     * below is built the same way.
     */
    public static String WALLET_REFRESH = URL_ADMIN+"index.php/api/wallet?user_id=";

    public static String REWARDS_REFRESH = URL_ADMIN+"index.php/api/rewards?user_id=";

    public static String GET_STORES_URL = URL_ADMIN+"index.php/api/get_stores";

    public static String GET_CATEGORY_URL = URL_ADMIN+"index.php/api/get_categories";

    public static String GET_PRODUCT_URL = URL_ADMIN+"index.php/api/get_products";

    public static String COUPON_CODE = URL_ADMIN+"index.php/api/get_coupons";

    public static String GET_ABOUT_URL = URL_ADMIN+"index.php/api/aboutus";

    public static String GET_SUPPORT_URL = URL_ADMIN+"index.php/api/support";

    public static String GET_TERMS_URL = URL_ADMIN+"index.php/api/terms";




    public static String GET_TIME_SLOT_URL = URL_ADMIN+"index.php/api/get_time_slot";

    public static String GET_SOCITY_URL =  URL_ADMIN+ "index.php/api/get_society";

    /**
     * Holds the same endpoint string as GET_MENU_PRODUCTS further down, so both fields resolve to
     * the identical address.
     */
    public static String GET_CATEGORY_ICON_URL = URL_ADMIN+"index.php/api/logo";

    public static String GET_DEAL_OF_DAY_PRODUCTS = URL_ADMIN+"index.php/api/deal_product";

    public static String GET_ALL_DEAL_OF_DAY_PRODUCTS = URL_ADMIN+"index.php/api/get_all_deal_product";

    public static String GET_TOP_SELLING_PRODUCTS = URL_ADMIN+"index.php/api/top_selling_product";

    public static String GET_ALL_TOP_SELLING_PRODUCTS = URL_ADMIN+"index.php/api/get_all_top_selling_product";



    public static String GET_Call = URL_ADMIN+"index.php/api/contact_numbers";

    public static String GET_MENU_PRODUCTS = URL_ADMIN+"index.php/api/logo";

    public static String GET_MENU_ICON_PRODUCT_URL = URL_ADMIN+"index.php/api/get_header_products";




    public static String LOGIN_URL = URL_ADMIN+"index.php/api/login";

    public static String REGISTER_URL = URL_ADMIN+"index.php/api/sign_up";

    public static String FORGOT_URL = URL_ADMIN+"index.php/api/forgot_password";

    /**
     * Holds the same endpoint string as URL_UPDATE_PROFILE further down.
     */
    public static String EDIT_PROFILE_URL = URL_ADMIN+"index.php/api/update_userdata";

    public static String JSON_RIGISTER_FCM = URL_ADMIN+"index.php/api/register_fcm";

    public static String CHANGE_PASSWORD_URL = URL_ADMIN+"index.php/api/change_password";



    /**
     * Order endpoints from here down to GET_LIMITE_SETTING_URL all sit on the general URL_ADMIN
     * prefix.
     */
    public static String ADD_ORDER_URL = URL_ADMIN+"index.php/api/send_order";

    public static String GET_ORDER_URL = URL_ADMIN+"index.php/api/my_orders";

    public static String GET_DELIVERD_ORDER_URL = URL_ADMIN+"index.php/api/delivered_complete";

    public static String Wallet_CHECKOUT = URL_ADMIN+"index.php/api/wallet_at_checkout";

    public static String ORDER_DETAIL_URL = URL_ADMIN+"index.php/api/order_details";

    public static String DELETE_ORDER_URL = URL_ADMIN+"index.php/api/cancel_order";

    public static String GET_LIMITE_SETTING_URL = URL_ADMIN+"index.php/api/get_limit_settings";



    public static String ADD_ADDRESS_URL = URL_ADMIN+"index.php/api/add_address";

    public static String GET_ADDRESS_URL = URL_ADMIN+"index.php/api/get_address";

    public static String DELETE_ADDRESS_URL = URL_ADMIN+"index.php/api/delete_address";

    public static String EDIT_ADDRESS_URL = URL_ADMIN+"index.php/api/edit_address";
    /**
     * Built on URL_STORE, unlike the address endpoints just above it, so it resolves under the
     * store-side path.
     */
    public static String URL_UPDATE_ORDER_STATUS = URL_STORE+"index.php/api/update_orderstatus";
    public static String GET_SETTING=URL_STORE+"index.php/api/getsetting";
    public static String URL_SUGGEST_VENDOR = URL_ADMIN+"index.php/api/add_suggeststore";
    public static String URL_GET_SUGGESTED_VENDORS = URL_ADMIN+"index.php/api/get_suggeststore";
    public static String URL_NOTIFICATIONS = URL_ADMIN+"index.php/api/get_notifications";
    public static String URL_SET_FAV_STORE = URL_ADMIN+"index.php/api/add_favstore";
    public static String URL_GET_SINGLE_PRODUCT = URL_ADMIN+"index.php/api/get_single_product";
    public static String URL_GET_COUPONS = URL_ADMIN+"index.php/api/get_couponlist";
    public static String GET_FAV_STORES=URL_ADMIN+"index.php/api/get_favstore";
    public static String URL_UPDATE_PROFILE = URL_ADMIN+"index.php/api/update_userdata";
    public static String URL_SUBMIT_FEEDBACK=URL_ADMIN+"index.php/api/add_customerfeedback";
    /**
     * Ride booking endpoints; most use URL_ADMIN, while URL_GET_VEHICLE_TYPES and
     * URL_UPDATE_RIDE_STATUS use the store-side prefix.
     */
    public static String URL_GET_VEHICLES_FOR_MAP=URL_ADMIN+"index.php/api/get_vechilesformap";
    public static String URL_GET_VEHICLE_TYPES=URL_STORE+"index.php/api/get_vehicle_type";
    public static String URL_GET_PAYMENT_TYPES=URL_ADMIN+"index.php/api/get_payment_type";
    public static String URL_GET_NEARBY_DRIVERS=URL_ADMIN+"index.php/api/get_nearbydriverlist";
    public static String URL_SAVE_FAVORITE_PLACE=URL_ADMIN+"index.php/api/savefavoriteplace";
    public static String URL_GET_VEHICLE_WITH_ESTIMATE=URL_ADMIN+"index.php/api/get_vehicle_Availability_Estimate";
    public static String URL_SAVE_NEW_RIDE=URL_ADMIN+"index.php/api/saveridebooking";

    /**
     * Ride history, detail, cancel and payment endpoints; each is resolved once at class
     * initialization like the rest, so a later change to the prefixes does not reach them.
     */
    public static String URL_GET_RIDES = URL_ADMIN+"index.php/api/get_rides";
    public static String URL_GET_RIDE_DETAILS = URL_ADMIN+"index.php/api/get_ride_details";
    public static String URL_GET_COMPLETE_RIDE_DETAILS = URL_ADMIN+"index.php/api/get_completedride_details";
    public static String URL_GET_FAV_PLACES = URL_ADMIN+"index.php/api/get_favoriteplace";
    public static String URL_CANCEL_RIDE = URL_ADMIN+"index.php/api/cancel_ride";
    public static String URL_UPDATE_RIDE_STATUS = URL_STORE+"index.php/api/change_ride_status";
    public static String URL_SAVE_RIDE_PAYMENT_TRANSACTION = URL_ADMIN+"index.php/api/save_ride_payment_transaction";
    public static String URL_CHECK_IN_PROGRESS_RIDE = URL_ADMIN+"index.php/api/check_inprogress_ride";


    /**
     * News endpoints all share the URL_ADMIN prefix and follow the same index.php/api pattern as
     * the other endpoints.
     */
    public static String URL_NEWS_SAVE = URL_ADMIN+"index.php/api/save_news";
    public static String URL_NEWS_GET_COMMENT = URL_ADMIN+"index.php/api/get_news_comment";
    public static String URL_NEWS_SAVE_NEWS_COMPLIENT = URL_ADMIN+"index.php/api/save_news_complient";
    public static String URL_NEWS_SAVE_COMMENT = URL_ADMIN+"index.php/api/save_news_comment";
    public static String URL_NEWS_SAVE_FOLLOW = URL_ADMIN+"index.php/api/save_follow";
    public static String URL_NEWS_SAVE_LIKE = URL_ADMIN+"index.php/api/save_like";
    public static String URL_NEWS_GET_LIKED_NEWS = URL_ADMIN+"index.php/api/get_liked_news";
    public static String URL_NEWS_SEARCH = URL_ADMIN+"index.php/api/get_searched_news";
    public static String URL_NEWS_GET_TOP_REPORTER = URL_ADMIN+"index.php/api/get_top_reporter";
    public static String URL_NEWS_GET_TRENDING_NEWS = URL_ADMIN+"index.php/api/get_trending_news";
    public static String URL_NEWS_GET_FOLLOWING_REPORTER = URL_ADMIN+"index.php/api/get_following_reporter";

    public static String URL_NEWS_GET_SAVED_NEWS = URL_ADMIN+"index.php/api/get_saved_news";
    /**
     * Shares the get_saved_news neighbour's prefix but points to a different endpoint name,
     * save_newsview.
     */
    public static String URL_NEWS_GET_SAVED_NEWS_VIEW = URL_ADMIN+"index.php/api/save_newsview";


}
