/*
 * Part of the backend stand-in (see Backend.java): the news section — the feed, views, likes, saves,
 * follows, comments and reports, kept per user and news item in the tables news_views, news_likes,
 * news_saves, news_follows, news_comments and news_reports; search, trending news, top reporters, the
 * liked / saved / followed lists, and notifications, all built from those tables and the starting data
 * (news, news_reporters, notifications in data/news.json).
 */
package backend;

import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class NewsApi {

    private static final String API = "/androidapp/index.php/api/";

    private NewsApi() {
    }

    static void register() {
        Backend.route(API + "get_news", req -> {
            List<JsonObject> feed = news(n -> true);
            feed.sort(Comparator.comparing((JsonObject n) -> str(n, "date")).reversed());
            return list(details(feed, req.param("user_id", "")), "No news");
        });
        Backend.route(API + "save_newsview", req -> {
            JsonObject item = Backend.find("news", "id", req.param("news_id", ""));
            if (item == null) return answer(false, "News not found");
            synchronized (Backend.data()) {
                JsonObject view = pair("news_views", "news_id", item, req.param("user_id", ""));
                if (view == null) {
                    view = row("news_id", str(item, "id"), req.param("user_id", ""));
                    view.addProperty("views", 0);
                    Backend.table("news_views").add(view);
                }
                view.addProperty("views", view.get("views").getAsInt() + 1);
            }
            Map<String, Object> out = answer(true, "View saved");
            out.put("views_count", views(str(item, "id")));
            return out;
        });
        Backend.route(API + "save_like", req -> toggle(req.param("user_id"), "news_likes", "news", "news_id",
                req.param("news_id", ""), req.param("type", ""), "Liked", "Like removed", "News not found"));
        Backend.route(API + "save_news", req -> toggle(req.param("user_id"), "news_saves", "news", "news_id",
                req.param("news_id", ""), req.param("type", ""), "News saved", "News removed from saved", "News not found"));
        Backend.route(API + "save_follow", req -> toggle(req.param("user_id"), "news_follows", "news_reporters", "reporter_id",
                req.param("reporter_id", ""), req.param("type", ""), "Started following", "Unfollowed", "Reporter not found"));
        Backend.route(API + "get_news_comment", req -> {
            String newsId = req.param("news_id", "");
            if (Backend.find("news", "id", newsId) == null) {
                Map<String, Object> out = answer(false, "News not found");
                out.put("data", new JsonArray());
                return out;
            }
            List<JsonObject> comments = new ArrayList<>();
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("news_comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!str(c, "news_id").equals(newsId)) continue;
                    JsonObject user = Backend.find("users", "user_id", str(c, "user_id"));
                    JsonObject out = new JsonObject();
                    out.addProperty("id", str(c, "id"));
                    out.addProperty("user_fullname", user == null ? "" : str(user, "user_fullname"));
                    out.addProperty("details", str(c, "details"));
                    out.addProperty("user_image", user == null ? "" : str(user, "user_image"));
                    out.addProperty("date", str(c, "date"));
                    comments.add(out);
                }
            }
            return list(comments, "No comments yet");
        });
        Backend.route(API + "save_news_comment", req -> post(req, "news_comments", "Please write a comment", "Comment posted"));
        Backend.route(API + "save_news_complient", req -> post(req, "news_reports", "Please choose a reason", "Report submitted"));
        Backend.route(API + "get_searched_news", req -> {
            String userId = req.param("user_id", "");
            if (req.param("top_news_id") != null) {
                // a search result is opened by its reporter's id: the pages are that reporter's news
                String reporterId = req.param("top_news_id");
                return list(details(latest(news(n -> isNews(n) && str(n, "reporter_id").equals(reporterId))), userId), "No news");
            }
            String text = req.param("searchtext", "").trim().toLowerCase(Locale.ROOT);
            if (text.isEmpty()) return answer(false, "Type a few words");
            return list(details(latest(news(n -> isNews(n) && (str(n, "heading").toLowerCase(Locale.ROOT).contains(text)
                    || str(n, "details").toLowerCase(Locale.ROOT).contains(text)))), userId), "No news found");
        });
        Backend.route(API + "get_trending_news", req -> {
            List<JsonObject> trending = news(NewsApi::isNews);
            trending.sort(Comparator.comparing((JsonObject n) -> score(str(n, "id"))).reversed()
                    .thenComparing((JsonObject n) -> str(n, "date"), Comparator.reverseOrder()));
            if (trending.size() > 10) trending = trending.subList(0, 10);
            return list(details(from(trending, req.param("top_news_id")), req.param("user_id", "")), "No news");
        });
        Backend.route(API + "get_top_reporter", req -> {
            String userId = req.param("user_id", "");
            List<JsonObject> reporters = new ArrayList<>();
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("news_reporters")) {
                    JsonObject r = e.getAsJsonObject();
                    JsonObject out = reporter(r);
                    out.addProperty("isFollowed", pair("news_follows", "reporter_id", r, userId) != null ? 1 : 0);
                    out.addProperty("followers", count("news_follows", "reporter_id", str(r, "id")));
                    reporters.add(out);
                }
            }
            reporters.sort(Comparator.comparing((JsonObject r) -> r.get("followers").getAsInt()).reversed());
            return list(reporters, "No reporters");
        });
        Backend.route(API + "get_following_reporter", req -> {
            String userId = req.param("user_id", "");
            List<JsonObject> followed = new ArrayList<>();
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("news_follows")) {
                    JsonObject f = e.getAsJsonObject();
                    JsonObject r = Backend.find("news_reporters", "id", str(f, "reporter_id"));
                    if (str(f, "user_id").equals(userId) && r != null) followed.add(reporter(r));
                }
            }
            return list(followed, "No record");
        });
        Backend.route(API + "get_liked_news", req -> mine(req.param("user_id", ""), "news_likes", req.param("top_news_id")));
        Backend.route(API + "get_saved_news", req -> mine(req.param("user_id", ""), "news_saves", req.param("top_news_id")));
        // One handler for both callers of get_notifications: the app's own list (no notficationfor: the
        // user's rows without a kind) and the news tab's (notficationfor=news).
        Backend.route(API + "get_notifications", req -> {
            String userId = req.param("user_id", "");
            if (userId.isEmpty()) {
                return Backend.answer("responce", false, "error", "user_id is required");
            }
            String kind = req.param("notficationfor", "");
            List<JsonObject> found = new ArrayList<>();
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("notifications")) {
                    JsonObject n = e.getAsJsonObject();
                    if (str(n, "user_id").equals(userId) && str(n, "notficationfor").equals(kind)) found.add(n.deepCopy());
                }
            }
            Map<String, Object> out = list(latest(found), "No notifications found");
            out.put("responce", true);
            return out;
        });
    }

    /** Adds (type "1") or removes (type "0") the user's row for an item, then says what was done. */
    private static Map<String, Object> toggle(String userId, String table, String items, String key, String id,
                                              String type, String done, String undone, String unknown) {
        if (userId == null || Backend.find("users", "user_id", userId) == null) return answer(false, "Please sign in");
        JsonObject item = Backend.find(items, "id", id);
        if (item == null) return answer(false, unknown);
        if (!type.equals("1") && !type.equals("0")) return answer(false, "Unknown type");
        synchronized (Backend.data()) {
            JsonObject row = pair(table, key, item, userId);
            if (type.equals("1") && row == null) {
                row = row(key, id, userId);
                row.addProperty("date", now());
                Backend.table(table).add(row);
            } else if (type.equals("0") && row != null) {
                Backend.table(table).remove(row);
            }
        }
        return answer(true, type.equals("1") ? done : undone);
    }

    /** A comment or a report on a news item: kept with its author, text and time. */
    private static Map<String, Object> post(Req req, String table, String empty, String done) {
        String userId = req.param("user_id", "");
        if (Backend.find("users", "user_id", userId) == null) return answer(false, "Please sign in");
        if (Backend.find("news", "id", req.param("news_id", "")) == null) return answer(false, "News not found");
        String details = req.param("details", "").trim();
        if (details.isEmpty()) return answer(false, empty);
        synchronized (Backend.data()) {
            JsonObject row = row("news_id", req.param("news_id"), userId);
            row.addProperty("id", Backend.nextId(table, "id"));
            row.addProperty("details", details);
            row.addProperty("date", now());
            Backend.table(table).add(row);
        }
        return answer(true, done);
    }

    /** The user's liked or saved news, latest first; with top_news_id, that one first, then the rest. */
    private static Map<String, Object> mine(String userId, String table, String topNewsId) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table(table)) {
                if (str(e.getAsJsonObject(), "user_id").equals(userId)) rows.add(e.getAsJsonObject());
            }
        }
        rows = latest(rows);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject n = Backend.find("news", "id", str(r, "news_id"));
            if (n != null) items.add(n);
        }
        return list(details(from(items, topNewsId), userId), "No record");
    }

    /** With an id, the list from that item on, then the ones before it; an id not in the list gives none. */
    private static List<JsonObject> from(List<JsonObject> items, String id) {
        if (id == null) return items;
        for (int i = 0; i < items.size(); i++) {
            if (str(items.get(i), "id").equals(id)) {
                List<JsonObject> out = new ArrayList<>(items.subList(i, items.size()));
                out.addAll(items.subList(0, i));
                return out;
            }
        }
        return new ArrayList<>();
    }

    /** News items as the app shows them to this user: counts and the user's own flags. */
    private static List<JsonObject> details(List<JsonObject> items, String userId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (Backend.data()) {
            for (JsonObject n : items) {
                String id = str(n, "id");
                JsonObject reporter = Backend.find("news_reporters", "id", str(n, "reporter_id"));
                JsonObject d = n.deepCopy();
                d.addProperty("reporter_name", reporter == null ? "" : str(reporter, "name"));
                d.addProperty("reporter_image", reporter == null ? "" : str(reporter, "image"));
                d.addProperty("reporter_type", reporter == null ? 0 : reporter.get("reporter_type").getAsInt());
                d.addProperty("isliked", pair("news_likes", "news_id", n, userId) != null ? 1 : 0);
                d.addProperty("issaved", pair("news_saves", "news_id", n, userId) != null ? 1 : 0);
                d.addProperty("isFollowed", reporter != null && pair("news_follows", "reporter_id", reporter, userId) != null ? 1 : 0);
                d.addProperty("likes_count", count("news_likes", "news_id", id));
                d.addProperty("commentscount", count("news_comments", "news_id", id));
                d.addProperty("views_count", views(id));
                out.add(d);
            }
        }
        return out;
    }

    private static List<JsonObject> news(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("news")) {
                if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean isNews(JsonObject n) {
        return str(n, "news_type").equals("news");
    }

    private static List<JsonObject> latest(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((JsonObject r) -> str(r, "date")).reversed());
        return out;
    }

    /** How much a news item is read: views, likes and comments together. */
    private static int score(String newsId) {
        synchronized (Backend.data()) {
            return views(newsId) + count("news_likes", "news_id", newsId) + count("news_comments", "news_id", newsId);
        }
    }

    private static int views(String newsId) {
        int total = 0;
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("news_views")) {
                if (str(e.getAsJsonObject(), "news_id").equals(newsId)) total += e.getAsJsonObject().get("views").getAsInt();
            }
        }
        return total;
    }

    private static int count(String table, String key, String id) {
        int total = 0;
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table(table)) {
                if (str(e.getAsJsonObject(), key).equals(id)) total++;
            }
        }
        return total;
    }

    /** The user's row in a table for an item (a news item or a reporter), or null. */
    private static JsonObject pair(String table, String key, JsonObject item, String userId) {
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table(table)) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, key).equals(str(item, "id")) && str(r, "user_id").equals(userId)) return r;
            }
        }
        return null;
    }

    private static JsonObject row(String key, String id, String userId) {
        JsonObject r = new JsonObject();
        r.addProperty("user_id", userId);
        r.addProperty(key, id);
        return r;
    }

    private static JsonObject reporter(JsonObject r) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(r, "id"));
        out.addProperty("name", str(r, "name"));
        out.addProperty("image", str(r, "image"));
        return out;
    }

    private static Map<String, Object> list(List<JsonObject> rows, String none) {
        Map<String, Object> out = answer(!rows.isEmpty(), rows.isEmpty() ? none : "");
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        out.put("data", data);
        return out;
    }

    private static Map<String, Object> answer(boolean ok, String msg) {
        return Backend.answer("responce", ok, "msg", msg);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
