package quabelia.city.passenger.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings (language, wallet amount, last ride's people): unset keys read as "".
 */
public class SharedPref {

    private static final String PREF_NAME = "app_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
