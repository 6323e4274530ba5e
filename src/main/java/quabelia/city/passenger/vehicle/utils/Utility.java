package quabelia.city.passenger.vehicle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import quabelia.city.passenger.config.SharedPref;

import java.util.Locale;

/**
 * App-wide helpers of the ride screens.
 */
public class Utility {

    /**
     * Saves langCode as the app's language ("Language") and applies it to the app's resources.
     * With restart true (a user's choice, on the UI thread) an Activity context is recreated so
     * it shows the new language; with false it touches no view, so it may run off the UI thread.
     */
    public static void changeLanguage(Context context, String langCode, boolean restart) {
        SharedPref.putString(context, "Language", langCode);
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (restart && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }
}
