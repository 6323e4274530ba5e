/*
 * Hands the user off to other apps, chiefly WhatsApp, and to the Play Store page of a missing app.
 * isInstalled asks the PackageManager for a package and turns a not-found error into false.
 * openWhatsAppWithSelectedNumber uses that check to pick a WhatsApp variant, then shows a
 * confirmation dialog whose Ok button opens the chat link; if no variant is found, it shows an
 * install prompt instead. Each dialog is built on the passed context, so callers need one that can
 * show dialogs.
 */
package quabelia.city.passenger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.sydanex.user.R;

import java.net.URLEncoder;

public class PlayStore {

    private static final String TAG = PlayStore.class.getSimpleName();

    public static final String GOOGLE_PAY = "com.google.android.apps.nbu.paisa.user";
    public static final String PAYTM = "net.one97.paytm";
    public static final String GOOGLE_MAPS = "com.google.android.apps.maps";
    public static final String WHATS_APP = "com.whatsapp";
    public static final String WHATS_APP_BUSINESS = "com.whatsapp.w4b";

    public static void openWhatsAppWithSelectedNumber(Context context, final String whatsAppNum) {
        String selectedPackage;
        // The consumer app wins when both are installed. selectedPackage is assigned once on each
        // path, which keeps it effectively final so the Ok lambda can capture it.
        if (isInstalled(context, WHATS_APP)) selectedPackage = WHATS_APP;
        else if (isInstalled(context, WHATS_APP_BUSINESS)) selectedPackage = WHATS_APP_BUSINESS;
        else {

            // With neither variant present, the install prompt points at the consumer package, and
            // the method returns without opening a chat.
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_whatsapp_24dp)
                    .setTitle("WhatsApp")
                    .setMessage("Sorry, WhatsApp is not installed on your device. Please install WhatsApp & try again.")
                    .setPositiveButton("Install", (dialog, which) -> {
                        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                        context.startActivity(i);
                    }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).show();
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle("WhatsApp")
                .setMessage("This will redirect you to WhatsApp")
                .setIcon(R.drawable.ic_whatsapp_24dp)
                .setPositiveButton("Ok", (dialog, which) -> {
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        // The text parameter encodes an empty string, so the chat opens with no
                        // prefilled message. encode can throw, and the catch below reports it.
                        String url = "https://api.whatsapp.com/send?phone=" + whatsAppNum + "&text=" +
                                URLEncoder.encode("", "UTF-8");

                        // Pinning the package keeps the link from opening in a browser or another
                        // handler.
                        intent.setPackage(selectedPackage);
                        intent.setData(Uri.parse(url));
                        // If nothing in the chosen package resolves the link, nothing starts and
                        // no message is shown. The check avoids the exception startActivity would
                        // throw.
                        if (intent.resolveActivity(packageManager) != null) {
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "openWhatsAppWithSelectedNumber: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).show();
    }

    public static boolean isInstalled(Context context, String packageName) {
        // Starts true and flips only on NameNotFoundException, which is also logged as an error.
        boolean found = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
            Log.e(TAG, "isInstalled: " + e.getMessage());
        }
        return found;
    }

    public static void dialogInstall(Context context, String packageName) {

        // Any package other than the three known names keeps these defaults, giving a dialog with
        // no icon, title or message text.
        int icon = 0;
        String appName = "";
        String message = "";
        if (packageName.equals(GOOGLE_MAPS)) {
            icon = R.drawable.ic_google_maps_24dp;
            appName = "Google Maps";
            message = "Google Maps was not found on your device.";

        } else if (packageName.equals(WHATS_APP) | packageName.equals(WHATS_APP_BUSINESS)) {
            icon = R.drawable.ic_whatsapp_24dp;
            appName = "WhatsApp";
            message = "WhatsApp was not found on your device.";
        }

        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton("Install", (dialog, which) -> {
                    // The store link uses the package name as passed, so an unknown package still
                    // gets a link.
                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    context.startActivity(i);
                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).show();
    }
}
