/*
 * Part of the backend stand-in (see Backend.java): the home shell's calls — the contact numbers of
 * the offline order, the user's notifications, a store's coupons, the stores the user suggested, and
 * the information pages (about us, support, terms).
 */
package backend;

import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class HomeApi {

    private static final String API = "/androidapp/index.php/api/";

    private HomeApi() {
    }

    static void register() {
        Backend.route(API + "contact_numbers", req -> {
            return Backend.answer("numbers", copy(Backend.table("contact_numbers")));
        });
        Backend.route(API + "get_suggeststore", req -> userRows("suggested_stores", req.param("user_id", "")));
        Backend.route(API + "get_couponlist", req -> {
            String storeId = req.param("store_id", "");
            if (storeId.isEmpty()) return refused("store_id is required");
            String today = LocalDate.now().toString();
            JsonArray coupons = new JsonArray();
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    // the store's coupons that hold today (dates as yyyy-MM-dd compare as text)
                    if (storeId.equals(str(c, "store_id")) && str(c, "valid_from").compareTo(today) <= 0
                            && str(c, "valid_to").compareTo(today) >= 0) {
                        coupons.add(c.deepCopy());
                    }
                }
            }
            return Backend.answer("responce", true, "coupons", coupons);
        });
        for (String page : new String[]{"aboutus", "support", "terms"}) {
            Backend.route(API + page, req -> {
                JsonObject row = Backend.find("pages", "page", page);
                if (row == null) return refused("no such page");
                return Backend.answer("responce", true, "data", str(row, "content"));
            });
        }
    }

    /** The user's rows of a table, newest first; refused without a user. */
    private static Object userRows(String table, String userId) {
        if (userId.isEmpty()) return refused("user_id is required");
        List<JsonObject> rows = new ArrayList<>();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table(table)) {
                if (userId.equals(str(e.getAsJsonObject(), "user_id"))) rows.add(e.getAsJsonObject().deepCopy());
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "date")).reversed());
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        return Backend.answer("responce", true, "data", data);
    }

    private static Map<String, Object> refused(String error) {
        return Backend.answer("responce", false, "error", error);
    }

    private static JsonArray copy(JsonArray table) {
        synchronized (Backend.data()) {
            return table.deepCopy();
        }
    }
}
