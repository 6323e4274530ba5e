/*
 * Decodes Base64 text into a UTF-8 string and returns three server URLs read from preferences
 * under base_url, admin_url and store_url.
 */
package quabelia.city.passenger.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ApiUtil {

    public static String getData(String publicKey) {
        byte[] data = Base64.decode(publicKey, Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);

    }

    /**
     * A new Prefs is created on every call; nothing is cached here.
     */
    public static String BASE_URL(Context ctx) {
        return new Prefs(ctx).getString("base_url");
    }

    public static String ADMIN_URL(Context ctx) {
        return new Prefs(ctx).getString("admin_url");
    }

    public static String STORE_URL(Context ctx) {
        return new Prefs(ctx).getString("store_url");
    }

}
