/*
 * Holds shared constants: preference keys, request codes, intent and API parameter names, ride and
 * order status codes, plus nested groups for vehicle types, payment types and date patterns. Every
 * field is static final and there is no behaviour. As compile-time constants their values are
 * copied into each class that uses them, so changing one means rebuilding every user.
 */
package quabelia.city.passenger.utils;

public class Const {
    /* +++++++++++++++++++++++++++++++++++
     * Don't forget to change these below.
     * +++++++++++++++++++++++++++++++++++
     */
    public static final String SHARED_PREFERENCE_NAME = "Digital Ride";
    public static final String FCM_TOPIC_NAME = "topic_sydanex";
    public static final String APP_NAME = "Digital Ride";
    public static final String APP_LINK = "https://link.example/app";
    public static final String WHATS_APP_NO = "910000000000";
    // ----------------------

    public static final int RC_LOCATION = 1;
    /**
     * Request codes 1 to 8 are distinct so an activity or permission result can be matched to the
     * request that started it; a new code needs an unused value.
     */
    public static final int RC_UPDATE = 2;
    public static final int RC_PICK_IMG = 3;
    public static final int RC_READ_N_WRITE_EXTERNAL_STORAGE = 4;
    public static final int RC_PHONE_NUMBER = 5;
    public static final int RC_OPEN_SETTING = 6;
    public static final int RC_PAYMENT = 7;
    public static final int RC_FEEDBACK = 8;


// key, value below are for "services" module --------------
    public static final String VALUE_FOR_SERVICE = "2";
    /**
     * VALUE_FOR_PRODUCT and VALUE_FOR_SERVICE are strings, so compare them with equals; they hold
     * the same values as TYPE_STORE and TYPE_SERVICE below.
     */
    public static final String VALUE_FOR_PRODUCT = "1";

    /**
     * Intent extra key under which Alerts.dialogFailedToAdd passes a service id to
     * PreCartActivity.
     */
    public static final String KEY_API_SERVICE_TYPE = "service_type";
// ---------------------------------------------------------

    public static final String RIDE_PENDING = "1";
    /**
     * Ride states run from "1" (pending) to "7" (payment); the order states below reuse "1" to "4"
     * with other meanings, so a code alone does not say which kind it is.
     */
    public static final String RIDE_CANCELLED = "2";
    public static final String RIDE_ACCEPTED = "3";
    public static final String RIDE_IN_PROGRESS = "4";
    public static final String RIDE_ON = "5";
    public static final String RIDE_COMPLETED = "6";
    public static final String RIDE_PAYMENT = "7";

    // Notification Channel
    public static final String NOTIFICATION_CHANNEL_ID = "General Notification";
    /**
     * Once a channel exists, its id identifies it, so changing the id makes a new channel; the
     * name and description are what users see in system settings.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "Digital Ride";
    public static final String NOTIFICATION_CHANNEL_DESC = "This is the primary notification_sound channel for " + APP_NAME;

    // SharedPreferences Keys
    public static final String PREF_USER = "user";
    /**
     * Keys for stored preference values; each must differ from the others, since writing under a
     * repeated key replaces the earlier value.
     */
    public static final String PREF_USER_STORE = "user_store";
    public static final String PREF_STORES = "stores";
    public static final String PREF_FAV_STORES = "fav_stores";
    public static final String PREF_CART_COUNT = "cart_count";
    public static final String PREF_MY_LOCATION = "my_location";
    public static final String PREF_APP_SETTING = "app_setting";
    public static final String PREF_ZIP_CODE = "zip_code";

    // Order states
    public static final String STATE_PENDING = "0";
    /**
     * Order states are exact string codes: "0" to "4", then "10" and "11" for the delivery-person
     * steps, leaving 5 to 9 unused here.
     */
    public static final String STATE_ACCEPTED = "1";
    public static final String STATE_READY = "2";
    public static final String STATE_REJECTED = "3";
    public static final String STATE_DELIVERED = "4";
    public static final String STATE_SELECT_DELIVERY_BOY = "10";
    public static final String STATE_ASSIGN_DELIVERY_BOY = "11";

    public static final String TYPE_PRODUCT_ID = "product_id";
    public static final String TYPE_CATEGORY_ID = "category_id";

    public static final String TYPE_STORE = "1";
    public static final String TYPE_SERVICE = "2";

    // Products Keys
    public static final String KEY_ID = "key_id";
    public static final String KEY_NOTES = "notes";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_POSITION = "position";
    /**
     * KEY_DATA and ARRAY_DATA share the value "data", as do KEY_CAT_ID and KEY_API_CAT_ID with
     * "cat_id".
     */
    public static final String KEY_DATA = "data";
    public static final String ARRAY_DATA = "data";
    public static final String ARRAY_COUPONS = "coupons";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_STORE = "store";
    public static final String KEY_CAT_ID = "cat_id";
    public static final String KEY_QUANTITY = "quantity";
    public static final String KEY_PROFESSIONAL_ID = "professionalId";
    public static final String KEY_DEALS = "deals";
    public static final String KEY_TOP_SELLING = "top_selling";

    // API Keys
    public static final String KEY_API_TOP_SELLING_PRODUCT = "top_selling_product";
    /**
     * Several values differ from the constant names, e.g. KEY_API_DEAL_PRODUCT is "dealproduct",
     * KEY_API_RADIUS is "rad" and KEY_API_PIC_CODE is "pincode".
     */
    public static final String KEY_API_DEAL_PRODUCT = "dealproduct";
    public static final String KEY_API_CAT_ID = "cat_id";
    public static final String KEY_API_LAT = "lat";
    public static final String KEY_API_LNG = "lng";
    public static final String KEY_API_RADIUS = "rad";
    public static final String KEY_API_PRODUCT_ID = "product_id";
    public static final String KEY_API_USER_ID = "user_id";
    public static final String KEY_API_STORE_ID = "store_id";
    public static final String KEY_API_TYPE = "type";
    public static final String KEY_API_PARENT = "parent";
    public static final String KEY_API_PAGE = "page";
    public static final String KEY_API_PIC_CODE = "pincode";
    public static final String KEY_API_SEARCH = "search";

    /* News API Keys */
    public static final String KEY_API_NEWS_VEW_TYPE = "type";
    /**
     * KEY_API_NEWS_VEW_TYPE, KEY_API_NEWS_FOLLOW_TYPE and KEY_API_TYPE all equal "type"; only the
     * calling context tells them apart.
     */
    public static final String KEY_API_NEWS_ID = "news_id";
    public static final String KEY_API_NEWS_FOLLOW_TYPE = "type";
    public static final String KEY_API_NEWS_REPORTER_ID = "reporter_id";
    public static final String KEY_API_CREATED_BY = "created_by";
    public static final String KEY_API_DATE = "date";

    // Vehicle Type
    public static class VehicleType {
        public static final String TYPE_TAXI = "1";
        public static final String TYPE_AUTO = "2";
        public static final String TYPE_TOTO = "3";
    }

    // Payment Type
    public static class PaymentType {
        public static final String PAY_TYPE_CASH = "1";
        public static final String PAY_TYPE_UPI = "2";
        public static final String PAY_TYPE_ONLINE = "3";
        public static final String PAY_TYPE_WALLET = "4";
    }

    /**
     * In the usual Java date-pattern letters HH is 24-hour and hh 12-hour with the a marker, so a
     * stored 14:30 shows as 02:30 PM in English; MM is month while mm is minutes.
     */
    public static class DateTimeFormat {
        public static final String DB_DATE_FORMAT = "yyyy-MM-dd";
        public static final String UI_DATE_FORMAT = "dd/MM/yyyy";
        public static final String DB_TIME_FORMAT = "HH:mm";
        public static final String UI_TIME_FORMAT = "hh:mm a";
    }

}
