package quabelia.city.passenger;

import android.content.Context;
import android.content.res.Configuration;

import quabelia.city.passenger.config.SharedPref;

import java.util.Locale;

/**
 * Gives a screen the language the user picked in Settings (SharedPref "Language": bn, hi or en).
 * Until one is picked, the device language stays.
 */
public class LocaleHelper {

    public static Context onAttach(Context base) {
        String lanCode = SharedPref.getString(base, "Language");
        if (lanCode.isEmpty()) return base;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(lanCode));
        return base.createConfigurationContext(configuration);
    }
}
