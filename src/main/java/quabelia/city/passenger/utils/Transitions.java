package quabelia.city.passenger.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The screen transitions: called right after startActivity, and to close a screen.
 */
public class Transitions {

    public static void startActivity(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void finishActivity(Context context) {
        Activity activity = (Activity) context;
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
