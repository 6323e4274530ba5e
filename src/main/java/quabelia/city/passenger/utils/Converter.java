package quabelia.city.passenger.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for sizes set from code.
 */
public class Converter {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
