/*
 * Part of the backend stand-in (see Backend.java): the shop's catalogue — sliders and banners,
 * categories, products (by category, search word and page), deals, top sellers, one product with its
 * details, the stores — and the cart's order limits. Service items (service_type "2") come through the
 * same calls: every list is filtered by the posted service_type and store_id. Data: the tables stores,
 * categories, products, sliders and limit_settings (stubs/backend/data/shop.json and the other data
 * files).
 */
package backend;

import static backend.Backend.contains;
import static backend.Backend.km;
import static backend.Backend.number;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class ShopApi {

    private static final String API = "/androidapp/index.php/api/";
    /** Products a page of get_products holds. */
    static final int PAGE_SIZE = 10;
    /** Top sellers the home screens show. */
    static final int HOME_TOP_SELLING = 4;
    /** Fields of a product row that only the stand-in reads. */
    private static final String[] INTERNAL = {"sold", "how_to_use", "benefits", "disclaimer", "information", "images"};

    private ShopApi() {
    }

    static void register() {
        Backend.route(API + "get_sliders", req -> slides("header", req));
        Backend.route(API + "get_banner", req -> slides("banner", req));
        Backend.route(API + "get_feature_banner", req -> slides("featured", req));

        Backend.route(API + "get_categories", req -> {
            String parent = req.param("parent", "").isEmpty() ? "0" : req.param("parent");
            String type = req.param("service_type", "");
            String storeId = req.param("store_id", "");
            JsonArray data = new JsonArray();
            synchronized (Backend.data()) {
                for (JsonObject c : rows("categories")) {
                    if (!str(c, "parent").equals(parent) || !matches(c, "service_type", type)) continue;
                    // a store shows the categories it has products in
                    String key = parent.equals("0") ? "parent_cat_id" : "category_id";
                    if (!storeId.isEmpty() && products(p -> str(p, key).equals(str(c, "id")) && str(p, "store_id").equals(storeId)).isEmpty()) continue;
                    data.add(c.deepCopy());
                }
            }
            return answer("data", data);
        });

        Backend.route(API + "get_products", req -> {
            String catId = req.param("cat_id", "");
            // the search word comes as a LIKE pattern ("%tea%", SearchActivity)
            String word = req.param("search", "").replace("%", "").trim().toLowerCase();
            List<JsonObject> found;
            synchronized (Backend.data()) {
                found = products(p -> inStoreAndType(p, req)
                        && (catId.isEmpty() || str(p, "category_id").equals(catId) || str(p, "parent_cat_id").equals(catId))
                        && (word.isEmpty() || str(p, "product_name").toLowerCase().contains(word)));
            }
            String page = req.param("page", "");
            if (!page.isEmpty()) {
                int from = Math.max(0, (Integer.parseInt(page) - 1) * PAGE_SIZE);
                found = found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()));
            }
            return answer("data", view(found));
        });

        Backend.route(API + "get_single_product", req -> {
            JsonObject p = Backend.find("products", "product_id", req.param("product_id", ""));
            Map<String, Object> out = new LinkedHashMap<>();
            if (p == null) {
                out.put("responce", false);
                out.put("error", "no such product");
                return out;
            }
            synchronized (Backend.data()) {
                out.put("responce", true);
                out.put("data", view(p));
                JsonArray desc = new JsonArray();
                if (!str(p, "product_description").isEmpty()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("detail_name", "Description");
                    d.addProperty("detail_value", str(p, "product_description"));
                    desc.add(d);
                }
                out.put("Descsripition", desc);
                out.put("HowtoUse", array(p, "how_to_use"));
                out.put("Benefits", array(p, "benefits"));
                out.put("Desclimer", array(p, "disclaimer"));
                out.put("ProductInformation", array(p, "information"));
                JsonArray images = new JsonArray();
                for (JsonElement image : array(p, "images")) {
                    JsonObject i = new JsonObject();
                    i.add("image", image);
                    images.add(i);
                }
                if (images.size() == 0 && !str(p, "product_image").isEmpty()) {
                    JsonObject i = new JsonObject();
                    i.addProperty("image", str(p, "product_image"));
                    images.add(i);
                }
                out.put("Images", images);
                List<JsonObject> related = products(o -> o != p && str(o, "category_id").equals(str(p, "category_id"))
                        && str(o, "store_id").equals(str(p, "store_id")) && str(o, "service_type").equals(str(p, "service_type")));
                out.put("RelatedProducts", view(related.subList(0, Math.min(6, related.size()))));
            }
            return out;
        });

        Backend.route(API + "deal_product", req -> {
            JsonArray deals = new JsonArray();
            synchronized (Backend.data()) {
                for (JsonObject p : products(p -> inStoreAndType(p, req) && !str(p, "deal_price").isEmpty())) {
                    JsonObject d = new JsonObject();
                    d.addProperty("product_id", str(p, "product_id"));
                    d.addProperty("title", str(p, "title"));
                    d.addProperty("product_name", str(p, "product_name"));
                    d.addProperty("price", str(p, "price"));
                    d.addProperty("deal_price", str(p, "deal_price"));
                    d.addProperty("start_time", str(p, "start_date") + " " + str(p, "start_time"));
                    d.addProperty("end_time", str(p, "end_date") + " " + str(p, "end_time"));
                    d.addProperty("status", dealRunning(p) ? "1" : "0");
                    d.addProperty("product_image", str(p, "product_image"));
                    deals.add(d);
                }
            }
            return answer("Deal_of_the_day", deals);
        });

        Backend.route(API + "get_all_deal_product", req -> {
            List<JsonObject> found;
            synchronized (Backend.data()) {
                found = products(p -> inStoreAndType(p, req) && dealRunning(p));
            }
            return answer("Deal_of_the_day", view(found));
        });

        Backend.route(API + "top_selling_product", req -> {
            JsonArray top = new JsonArray();
            synchronized (Backend.data()) {
                List<JsonObject> found = topSelling(req);
                for (JsonObject p : found.subList(0, Math.min(HOME_TOP_SELLING, found.size()))) {
                    JsonObject t = new JsonObject();
                    t.addProperty("product_id", str(p, "product_id"));
                    t.addProperty("product_name", str(p, "product_name"));
                    t.addProperty("price", price(p));
                    t.addProperty("product_image", str(p, "product_image"));
                    top.add(t);
                }
            }
            return answer("top_selling_product", top);
        });

        Backend.route(API + "get_all_top_selling_product", req -> {
            synchronized (Backend.data()) {
                return answer("top_selling_product", view(topSelling(req)));
            }
        });

        // the cart's order limits: id "1" the smallest order, id "2" the largest
        Backend.route(API + "get_limit_settings", req -> {
            JsonArray out = new JsonArray();
            synchronized (Backend.data()) {
                for (JsonObject limit : rows("limit_settings")) out.add(limit.deepCopy());
            }
            return out;
        });

        Backend.route(API + "get_stores", req -> {
            String storeId = req.param("store_id", "");
            String type = req.param("service_type", "");
            String pincode = req.param("pincode", "");
            String categoryId = req.param("category_id", "");
            String lat = req.param("lat", "");
            String lng = req.param("lng", "");
            double radius = req.param("rad", "").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(req.param("rad"));
            JsonArray data = new JsonArray();
            synchronized (Backend.data()) {
                for (JsonObject store : rows("stores")) {
                    if (!storeId.isEmpty() && !str(store, "store_id").equals(storeId)) continue;
                    if (!matches(store, "service_type", type)) continue;
                    if (!pincode.isEmpty() && store.has("pincodes") && !contains(store.getAsJsonArray("pincodes"), pincode)) continue;
                    if (!categoryId.isEmpty() && !contains(array(store, "category_ids"), categoryId)
                            && products(p -> str(p, "store_id").equals(str(store, "store_id")) && str(p, "parent_cat_id").equals(categoryId)).isEmpty()) continue;
                    JsonObject copy = store.deepCopy();
                    if (!lat.isEmpty() && !lng.isEmpty() && !str(store, "locationx").isEmpty()) {
                        double km = km(Double.parseDouble(lat), Double.parseDouble(lng),
                                Double.parseDouble(str(store, "locationx")), Double.parseDouble(str(store, "locationy")));
                        if (km > radius) continue;
                        copy.addProperty("distance", String.format(java.util.Locale.US, "%.1f", km));
                        copy.addProperty("distanceunit", "km");
                    }
                    data.add(copy);
                }
            }
            return answer("data", data);
        });
    }

    /** Slides of one kind, for the posted service type and store (each when posted). */
    private static JsonArray slides(String kind, Req req) {
        JsonArray out = new JsonArray();
        synchronized (Backend.data()) {
            for (JsonObject slide : rows("sliders")) {
                if (str(slide, "type").equals(kind) && matches(slide, "service_type", req.param("service_type", ""))
                        && matches(slide, "store_id", req.param("store_id", ""))) {
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"slider_title", "sub_cat", "slider_image", "slider_url"}) o.addProperty(key, str(slide, key));
                    out.add(o);
                }
            }
        }
        return out;
    }

    private static Map<String, Object> answer(String key, Object list) {
        return Backend.answer("responce", true, key, list);
    }

    /** Products of the posted store and service type, most sold first, only those sold at all. */
    private static List<JsonObject> topSelling(Req req) {
        List<JsonObject> found = products(p -> inStoreAndType(p, req) && number(str(p, "sold")) > 0);
        found.sort(Comparator.comparingDouble((JsonObject p) -> number(str(p, "sold"))).reversed());
        return found;
    }

    private static boolean inStoreAndType(JsonObject p, Req req) {
        return matches(p, "store_id", req.param("store_id", "")) && matches(p, "service_type", req.param("service_type", ""));
    }

    /** An empty posted value matches every row. */
    private static boolean matches(JsonObject row, String key, String posted) {
        return posted.isEmpty() || str(row, key).equals(posted);
    }

    private static List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Backend.table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> products(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows("products")) if (filter.test(p)) out.add(p);
        return out;
    }

    /** A deal runs from its start date and time to its end date and time. */
    static boolean dealRunning(JsonObject p) {
        if (str(p, "deal_price").isEmpty() || str(p, "start_date").isEmpty() || str(p, "end_date").isEmpty()) return false;
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = LocalDate.parse(str(p, "start_date")).atTime(str(p, "start_time").isEmpty() ? LocalTime.MIN : LocalTime.parse(str(p, "start_time")));
        LocalDateTime end = LocalDate.parse(str(p, "end_date")).atTime(str(p, "end_time").isEmpty() ? LocalTime.MAX : LocalTime.parse(str(p, "end_time")));
        return !now.isBefore(start) && !now.isAfter(end);
    }

    /** What the product costs now: its deal price while a deal runs. */
    private static String price(JsonObject p) {
        return dealRunning(p) ? str(p, "deal_price") : str(p, "price");
    }

    /** A product as the app sees it: its own fields, the price it costs now and its store's name and image. */
    private static JsonObject view(JsonObject p) {
        JsonObject o = p.deepCopy();
        for (String key : INTERNAL) o.remove(key);
        o.addProperty("price", price(p));
        double off = number(str(p, "mrp")) - number(price(p));
        o.addProperty("discount", off > 0 ? String.valueOf((int) off) : "0");
        JsonObject store = Backend.find("stores", "store_id", str(p, "store_id"));
        o.addProperty("store_name", store == null ? "" : str(store, "store_name"));
        o.addProperty("store_image", store == null ? "" : str(store, "image"));
        return o;
    }

    private static JsonArray view(List<JsonObject> products) {
        JsonArray out = new JsonArray();
        for (JsonObject p : products) out.add(view(p));
        return out;
    }

    private static JsonArray array(JsonObject row, String key) {
        return row.has(key) && row.get(key).isJsonArray() ? row.getAsJsonArray(key).deepCopy() : new JsonArray();
    }
}
