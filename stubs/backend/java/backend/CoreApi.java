/*
 * Part of the backend stand-in (see Backend.java): the app settings the app reads at launch, with the
 * signed-in user's fresh data (getsetting). The launch's other call, get_stores, is ShopApi's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class CoreApi {

    private CoreApi() {
    }

    static void register() {
        Backend.route("/androidapp/store/index.php/api/getsetting", req -> {
            JsonArray settings = new JsonArray();
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("settings")) {
                    if (e.getAsJsonObject().get("app").getAsString().equals(req.param("app"))) settings.add(e);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("reponse", settings);
            JsonObject user = Backend.find("users", "user_id", req.param("user_id", ""));
            if (user != null) out.put("userdata", publicUser(user));
            return out;
        });
    }

    /** A user as the app may see it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        synchronized (Backend.data()) {
            JsonObject copy = user.deepCopy();
            copy.remove("password");
            return copy;
        }
    }
}
