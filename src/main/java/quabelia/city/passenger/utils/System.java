/*
 * Small Activity helpers for the keyboard, clipboard, status bar, long clicks and device id.
 * Because the class is named System, it hides java.lang.System for unqualified use inside this
 * package. closeKeyboard and hideStatusBar cast the context to Activity, so they need an Activity
 * context.
 */
package quabelia.city.passenger.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Objects;

public class System {

    public static void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) context).getCurrentFocus();
        // With nothing focused, a new View stands in; it is not attached to a window, so its
        // window token is null.
        if (view == null) view = new View(context);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static View.OnLongClickListener consumingLongClickListener() {
        // Returning true marks the long click as handled, so the event is consumed.
        return view -> true;
    }

    public static void copyText(Context context, String str) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", str);
        // Throws NullPointerException if the clipboard service is unavailable, rather than
        // skipping the copy.
        Objects.requireNonNull(clipboard).setPrimaryClip(clip);
    }

    public static void copyText(Context context, String str, boolean toast) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", str);
        Objects.requireNonNull(clipboard).setPrimaryClip(clip);

        if (toast) Alerts.toast(context, "Copied");
    }

    public static void hideStatusBar(Context context) {
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String androidId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }
}
