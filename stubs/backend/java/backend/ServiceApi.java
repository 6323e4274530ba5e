/*
 * Part of the backend stand-in (see Backend.java): a user's orders and bookings — the pending list
 * (my_orders), the past list (delivered_complete), one order's lines (order_details), a status change
 * such as the customer's cancel (store api update_orderstatus) and the customer's feedback
 * (add_customerfeedback). Bookings are the orders of service_type "2"; every list is filtered by the
 * posted user, store and service type (an empty one matches all), so shopping orders come the same way.
 * Data: the table "orders", one row a sale: sale_id, user_id, store_id, service_type, professional_id,
 * on_date, delivery_time_from, delivery_time_to, delivery_charge, total_amount, status ("0" pending,
 * "1" accepted, "2" scheduled, "3" cancelled, "4" completed), otp, payment_method, feedback_submited
 * and items [{product_id, product_name, product_image, qty, unit_value, unit, price}]; the feedback
 * given goes to the table "customer_feedback" (stubs/backend/data/services.json holds the first rows).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class ServiceApi {

    private static final String API = "/androidapp/index.php/api/";
    /** Statuses after which an order is done: cancelled and completed. */
    private static final List<String> DONE = List.of("3", "4");

    private ServiceApi() {
    }

    static void register() {
        Backend.route(API + "my_orders", req -> orders(req, o -> !DONE.contains(Backend.str(o, "status"))));
        Backend.route(API + "delivered_complete", req -> orders(req, o -> DONE.contains(Backend.str(o, "status"))));

        Backend.route(API + "order_details", req -> {
            JsonObject order = Backend.find("orders", "sale_id", req.param("sale_id", ""));
            synchronized (Backend.data()) {
                return order == null || !order.has("items") ? new JsonArray() : order.getAsJsonArray("items").deepCopy();
            }
        });

        Backend.route("/androidapp/store/index.php/api/update_orderstatus", req -> {
            JsonObject order = Backend.find("orders", "sale_id", req.param("order_id", ""));
            String status = req.param("status_id", "");
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (Backend.data()) {
                if (order == null) {
                    answer.put("status", false);
                    answer.put("message", "No such order");
                } else if (!status.matches("[0-4]")) {
                    answer.put("status", false);
                    answer.put("message", "Unknown status");
                } else if (DONE.contains(Backend.str(order, "status"))) {
                    answer.put("status", false);
                    answer.put("message", "This order is already " + (Backend.str(order, "status").equals("3") ? "cancelled" : "completed"));
                } else {
                    order.addProperty("status", status);
                    if (!req.param("boy_id", "").isEmpty()) order.addProperty("boy_id", req.param("boy_id"));
                    if (!req.param("boy_name", "").isEmpty()) order.addProperty("boy_name", req.param("boy_name"));
                    answer.put("status", true);
                    answer.put("message", status.equals("3") ? "Order cancelled" : "Order status updated");
                }
            }
            return Backend.answer("response", answer);
        });

        Backend.route(API + "add_customerfeedback", req -> {
            Object driverRating = RideApi.feedback(req); // a ride's driver is rated here too (rides area)
            if (driverRating != null) return driverRating;
            JsonObject order = Backend.find("orders", "sale_id", req.param("order_id", ""));
            double rating;
            try {
                rating = Double.parseDouble(req.param("rating", ""));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            String refusal = null;
            synchronized (Backend.data()) {
                if (rating <= 0 || rating > 5) refusal = "Please give a rating";
                else if (order == null || !Backend.str(order, "user_id").equals(req.param("user_id", ""))) refusal = "No such order";
                else if (!Backend.str(order, "status").equals("4")) refusal = "Feedback is taken once the order is completed";
                else if (Backend.str(order, "feedback_submited").equals("1")) refusal = "Feedback already submitted";
                if (refusal == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("feedback_id", Backend.nextId("customer_feedback", "feedback_id"));
                    for (String key : new String[]{"order_id", "user_id", "store_id", "rating", "feedback", "is_mobile_no_offered", "is_mobile_no_asked"}) {
                        row.addProperty(key, req.param(key, ""));
                    }
                    Backend.table("customer_feedback").add(row);
                    order.addProperty("feedback_submited", "1");
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("response", refusal == null);
            if (refusal != null) out.put("msg", refusal);
            return out;
        });
    }

    /** The posted user's orders of the posted store and service type that pass the filter, newest first. */
    private static JsonArray orders(Req req, Predicate<JsonObject> filter) {
        String userId = req.param("user_id", "");
        String storeId = req.param("store_id", "");
        String type = req.param("service_type", "");
        JsonArray out = new JsonArray();
        synchronized (Backend.data()) {
            JsonArray rows = Backend.table("orders");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject o = rows.get(i).getAsJsonObject();
                if (!Backend.str(o, "user_id").equals(userId) || !filter.test(o)) continue;
                if (!storeId.isEmpty() && !Backend.str(o, "store_id").equals(storeId)) continue;
                if (!type.isEmpty() && !Backend.str(o, "service_type").equals(type)) continue;
                out.add(view(o));
            }
        }
        return out;
    }

    /** An order as the lists show it: its own fields, its store's name, its line count. */
    private static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("items");
        JsonObject store = Backend.find("stores", "store_id", Backend.str(o, "store_id"));
        v.addProperty("store_name", store == null ? "" : Backend.str(store, "store_name"));
        JsonArray items = o.has("items") ? o.getAsJsonArray("items") : new JsonArray();
        v.addProperty("total_items", String.valueOf(items.size()));
        if (Backend.str(o, "professional_id").isEmpty()) v.addProperty("professional_id", Backend.str(o, "store_id"));
        if (Backend.str(o, "feedback_submited").isEmpty()) v.addProperty("feedback_submited", "0");
        for (String key : new String[]{"otp", "payment_method", "delivery_charge"}) {
            if (!v.has(key) || v.get(key).isJsonNull()) v.addProperty(key, "");
        }
        return v;
    }
}
