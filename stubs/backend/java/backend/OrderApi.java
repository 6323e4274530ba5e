/*
 * Part of the backend stand-in (see Backend.java): checkout and stores — the delivery days and time
 * slots of a store (get_day_slot, get_time_slot; table "delivery_slots": store_id, times, closed_days),
 * the coupon check at payment (get_coupons, over the table "coupons"), placing an order from what the app
 * posts (send_order, into the table "orders" that ServiceApi lists), a suggested store (add_suggeststore,
 * table "suggested_stores") and the user's favourite stores (get_favstore, add_favstore; table
 * "favourite_stores": user_id, store_id). Its first rows are in stubs/backend/data/orders.json.
 */
package backend;

import static backend.Backend.answer;
import static backend.Backend.contains;
import static backend.Backend.km;
import static backend.Backend.number;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.Locale;

final class OrderApi {

    private static final String API = "/androidapp/index.php/api/";
    /** How many days ahead an order can be placed for. */
    private static final int DAYS_AHEAD = 7;
    private static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final SecureRandom RANDOM = new SecureRandom();

    private OrderApi() {
    }

    static void register() {
        Backend.route(API + "get_day_slot", OrderApi::daySlots);
        Backend.route(API + "get_time_slot", OrderApi::timeSlots);
        Backend.route(API + "get_coupons", OrderApi::coupon);
        Backend.route(API + "send_order", OrderApi::sendOrder);
        Backend.route(API + "add_suggeststore", OrderApi::suggestStore);
        Backend.route(API + "get_favstore", OrderApi::favStores);
        Backend.route(API + "add_favstore", OrderApi::setFavStore);
    }

    /** The days the store delivers on, from today when it takes same-day orders, else from tomorrow. */
    private static Object daySlots(Req req) {
        JsonObject store = Backend.find("stores", "store_id", req.param("store_id", ""));
        if (store == null) return answer("responce", false, "msg", "No such store");
        JsonArray days = new JsonArray();
        LocalDate first = LocalDate.now().plusDays(str(store, "accept_same_day_delivery").equals("1") ? 0 : 1);
        for (int i = 0; i < DAYS_AHEAD; i++) {
            LocalDate day = first.plusDays(i);
            if (isClosed(store, day)) continue;
            JsonObject d = new JsonObject();
            d.addProperty("label", day.format(DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.US)));
            d.addProperty("value", day.toString());
            days.add(d);
        }
        return answer("responce", true, "days", days);
    }

    /** The store's time slots on the date; today only those not yet begun; none on a closed day. */
    private static Object timeSlots(Req req) {
        JsonObject store = Backend.find("stores", "store_id", req.param("store_id", ""));
        if (store == null) return answer("responce", false, "msg", "No such store");
        LocalDate date;
        try {
            date = LocalDate.parse(req.param("date", ""));
        } catch (DateTimeParseException e) {
            return answer("responce", false, "msg", "Please select a date");
        }
        if (date.isBefore(LocalDate.now())) return answer("responce", false, "msg", "This date has passed");
        JsonArray times = new JsonArray();
        if (!isClosed(store, date)) {
            for (JsonElement e : slots(store, "times")) {
                String slot = e.getAsString();
                if (date.equals(LocalDate.now()) && !LocalTime.parse(slot.split(" - ")[0], SLOT_TIME).isAfter(LocalTime.now())) continue;
                times.add(slot);
            }
        }
        return answer("responce", true, "times", times);
    }

    /** A coupon of the store that holds today and whose cart value the payable amount reaches. */
    private static Object coupon(Req req) {
        String code = req.param("coupon_code", "").trim();
        double payable = number(req.param("payable_amount", ""));
        String today = LocalDate.now().toString();
        JsonObject coupon = null;
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "coupon_code").equalsIgnoreCase(code) && str(c, "store_id").equals(req.param("store_id", ""))) coupon = c;
            }
        }
        if (coupon == null) return answer("responce", false, "msg", "Invalid coupon code");
        if (str(coupon, "valid_from").compareTo(today) > 0 || str(coupon, "valid_to").compareTo(today) < 0) {
            return answer("responce", false, "msg", "This coupon has expired");
        }
        if (payable < number(str(coupon, "cart_value"))) {
            return answer("responce", false, "msg", "This coupon needs a cart value of at least " + str(coupon, "cart_value"));
        }
        return answer("responce", true, "coupon_id", str(coupon, "coupon_id"), "coupon_value", str(coupon, "coupon_value"));
    }

    /**
     * An order made of the posted lines: the items total is the sum of quantity times price; the total
     * adds the delivery charge and takes off the coupon (checked again) and the wallet amount.
     */
    private static Object sendOrder(Req req) throws Exception {
        JsonObject user = Backend.find("users", "user_id", req.param("user_id", ""));
        JsonObject store = Backend.find("stores", "store_id", req.param("store_id", ""));
        if (user == null) return answer("responce", false, "msg", "Please sign in");
        if (store == null) return answer("responce", false, "msg", "No such store");
        String[] slot = req.param("time", "").split(" - ");
        LocalDate date;
        try {
            date = LocalDate.parse(req.param("date", ""));
        } catch (DateTimeParseException e) {
            return answer("responce", false, "msg", "Please select a date");
        }
        if (slot.length != 2) return answer("responce", false, "msg", "Please select a time slot");
        if (req.param("location", "").isEmpty()) return answer("responce", false, "msg", "Please select an address");
        JsonArray lines;
        try {
            lines = JsonParser.parseString(req.param("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return answer("responce", false, "msg", "No items");
        }
        if (lines.size() == 0) return answer("responce", false, "msg", "No items");

        JsonArray items = new JsonArray();
        double itemsTotal = 0;
        // a booking of services and an order of goods go to the same store: the items tell which it is
        String serviceType = str(store, "service_type");
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = Backend.find("products", "product_id", str(line, "product_id"));
            double qty = number(str(line, "qty"));
            if (product == null || qty <= 0) return answer("responce", false, "msg", "Unknown item " + str(line, "product_id"));
            JsonObject item = new JsonObject();
            item.addProperty("product_id", str(line, "product_id"));
            item.addProperty("product_name", str(product, "product_name"));
            item.addProperty("product_image", str(product, "product_image"));
            for (String key : new String[]{"qty", "unit_value", "unit", "price"}) item.addProperty(key, str(line, key));
            items.add(item);
            serviceType = str(product, "service_type");
            itemsTotal += qty * number(str(line, "price"));
        }

        double couponAmount = 0;
        if (!req.param("coupon_id", "").isEmpty()) {
            JsonObject c = Backend.find("coupons", "coupon_id", req.param("coupon_id"));
            if (c == null || !str(c, "store_id").equals(str(store, "store_id")) || itemsTotal < number(str(c, "cart_value"))) {
                return answer("responce", false, "msg", "This coupon does not apply to the order");
            }
            couponAmount = number(str(c, "coupon_value"));
        }
        double delivery = number(req.param("delivery_charges", "0"));
        double wallet = number(req.param("wallet_amount", "0"));
        double total = Math.max(0, itemsTotal + delivery - couponAmount - wallet);

        JsonObject order = new JsonObject();
        synchronized (Backend.data()) {
            order.addProperty("sale_id", Backend.nextId("orders", "sale_id"));
            order.addProperty("user_id", str(user, "user_id"));
            order.addProperty("store_id", str(store, "store_id"));
            order.addProperty("service_type", serviceType);
            String professional = req.param("professional_id", "");
            order.addProperty("professional_id", professional.isEmpty() ? str(store, "store_id") : professional);
            order.addProperty("location_id", req.param("location"));
            order.addProperty("on_date", date.toString());
            order.addProperty("delivery_time_from", slot[0]);
            order.addProperty("delivery_time_to", slot[1]);
            order.addProperty("delivery_type", req.param("delivery_type", ""));
            order.addProperty("items_total", money(itemsTotal));
            order.addProperty("delivery_charge", money(delivery));
            order.addProperty("coupon_id", req.param("coupon_id", ""));
            order.addProperty("coupon_amount", money(couponAmount));
            order.addProperty("wallet_amount", money(wallet));
            order.addProperty("total_amount", money(total));
            order.addProperty("payment_method", req.param("payment_method", ""));
            order.addProperty("payment_id", req.param("payment_id", ""));
            order.addProperty("notes", req.param("notes", ""));
            order.addProperty("status", "0");
            order.addProperty("otp", String.format(Locale.US, "%04d", RANDOM.nextInt(10000)));
            order.addProperty("feedback_submited", "0");
            order.addProperty("ordered_at", LocalDateTime.now().withNano(0).toString());
            order.add("items", items);
            Backend.table("orders").add(order);
        }
        String when = date.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
        String text = "Your order <b>#" + str(order, "sale_id") + "</b> of <b>" + items.size() + "</b> item(s) for <b>₹ "
                + str(order, "total_amount") + "</b> will reach you on " + when + " between " + slot[0] + " and " + slot[1]
                + ".<br/>Payment: " + str(order, "payment_method") + ".";
        return answer("responce", true, "data", text);
    }

    private static Object suggestStore(Req req) {
        for (String key : new String[]{"user_id", "name", "mobile", "storename"}) {
            if (req.param(key, "").trim().isEmpty()) return answer("response", false, "error", "Please fill in the " + key);
        }
        if (Backend.find("users", "user_id", req.param("user_id")) == null) return answer("response", false, "error", "Please sign in");
        if (!req.param("mobile").matches("\\d{10}")) return answer("response", false, "error", "Please enter a 10 digit mobile number");
        synchronized (Backend.data()) {
            JsonObject row = new JsonObject();
            row.addProperty("suggest_id", Backend.nextId("suggested_stores", "suggest_id"));
            for (String key : new String[]{"user_id", "name", "mobile", "storename", "address", "pin_code"}) row.addProperty(key, req.param(key, "").trim());
            row.addProperty("status", "Pending");
            row.addProperty("date", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            Backend.table("suggested_stores").add(row);
        }
        return answer("response", true);
    }

    /** The user's favourite stores, with their distance from the posted place when it is given. */
    private static Object favStores(Req req) {
        String userId = req.param("user_id", "");
        JsonArray data = new JsonArray();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("favourite_stores")) {
                JsonObject fav = e.getAsJsonObject();
                if (!str(fav, "user_id").equals(userId)) continue;
                JsonObject store = Backend.find("stores", "store_id", str(fav, "store_id"));
                if (store == null) continue;
                JsonObject copy = store.deepCopy();
                if (!req.param("lat", "").isEmpty() && !req.param("lng", "").isEmpty() && !str(store, "locationx").isEmpty()) {
                    double km = km(number(req.param("lat")), number(req.param("lng")), number(str(store, "locationx")), number(str(store, "locationy")));
                    copy.addProperty("distance", String.format(Locale.US, "%.1f", km));
                    copy.addProperty("distanceunit", "km");
                }
                data.add(copy);
            }
        }
        return answer("responce", true, "data", data);
    }

    /** type "1" adds the store to the user's favourites, "0" takes it out. */
    private static Object setFavStore(Req req) {
        String userId = req.param("user_id", "");
        String storeId = req.param("store_id", "");
        String type = req.param("type", "");
        if (Backend.find("users", "user_id", userId) == null || Backend.find("stores", "store_id", storeId) == null
                || !type.matches("[01]")) {
            return answer("responce", false);
        }
        synchronized (Backend.data()) {
            JsonArray favs = Backend.table("favourite_stores");
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject fav = favs.get(i).getAsJsonObject();
                if (str(fav, "user_id").equals(userId) && str(fav, "store_id").equals(storeId)) favs.remove(i);
            }
            if (type.equals("1")) {
                JsonObject fav = new JsonObject();
                fav.addProperty("user_id", userId);
                fav.addProperty("store_id", storeId);
                favs.add(fav);
            }
        }
        return answer("responce", true);
    }

    private static boolean isClosed(JsonObject store, LocalDate day) {
        String name = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        return contains(slots(store, "closed_days"), name);
    }

    /** A list of the store's row in "delivery_slots" (empty when the store has none). */
    private static JsonArray slots(JsonObject store, String key) {
        JsonObject row = Backend.find("delivery_slots", "store_id", str(store, "store_id"));
        synchronized (Backend.data()) {
            return row != null && row.has(key) ? row.getAsJsonArray(key).deepCopy() : new JsonArray();
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
