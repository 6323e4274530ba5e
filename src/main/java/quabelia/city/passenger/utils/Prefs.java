/*
 * Wraps one private SharedPreferences file, opened under a fixed name in the constructor, behind
 * typed getters and setters. Every write goes through apply, so later reads see the value at once
 * while the disk write happens later. Pending ride and trip objects are stored as Gson JSON
 * strings and rebuilt on read. logoutSession wipes the file after the user confirms, restores the
 * saved location and restarts at sign-in. Storage opens the same file through new Prefs instances,
 * so its keys live beside these.
 */
package quabelia.city.passenger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import quabelia.city.passenger.acts.initial.SignInActivity;
import quabelia.city.passenger.models.MyLocation;
import quabelia.city.passenger.vehicle.models.PendingTrip;
import quabelia.city.passenger.vehicle.models.Ride;

import com.google.gson.Gson;

public class Prefs {

    /**
     * These strings are the stored keys; renaming one leaves values saved under the old key
     * unreadable.
     */
    public static final String BASE_URL = "base_url";
    public static final String STORE_URL ="store_url";
    public static final String ADMIN_URL = "admin_url";
    public static final String PRIDE = "PRDIDE";
    public static final String SKIPPED = "skipped";
    public static final String REF_CODE = "ref_code";
    public static final String PTRIP = "PTRIP";
    private SharedPreferences pref;
    public static final String ORDER_CANCELED = "order_canceled";
    public static final String TRACKING_KEY = "trackin_key";
    public static final String FIRST_INSTALL = "first_install";
    public static final String FCM_TOKEN = "fcm_token";
    private Context context;

    public Prefs(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("Digital Ride", Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string rather than null, unlike getTrackingKey and the
        // pending-object getters, which return null.
        return pref.getString(key, "");
    }

    public void saveTrackingKey(String value) {
        pref.edit().putString(TRACKING_KEY, value).apply();
    }

    public String getTrackingKey() {
        return pref.getString(TRACKING_KEY, null);
    }

    public void savePendingRide(Ride value) {
        pref.edit().putString(PRIDE, new Gson().toJson(value)).apply();
    }

    public Ride getPendingRide() {
        // Returns null when no ride is saved; otherwise the saved JSON is parsed back into a Ride.
        return pref.getString(PRIDE, null) != null ? new Gson().fromJson(pref.getString(PRIDE, null), Ride.class) : null;
    }

    public void savePendingTrip(PendingTrip pendingTrip) {
        pref.edit().putString(PTRIP, new Gson().toJson(pendingTrip)).apply();
    }

    public PendingTrip getPendingTrip() {
        String trip = pref.getString(PTRIP, null);
        if (trip != null) {
            return new Gson().fromJson(trip, PendingTrip.class);
        }
        return null;
    }

    public void setOrderCanceled(boolean flag) {
        pref.edit().putBoolean(ORDER_CANCELED, flag).apply();
    }

    public boolean isOrderCanceled() {
        return pref.getBoolean(ORDER_CANCELED, false);
    }

    public void setFirstTimeInstall(boolean value) {
        pref.edit().putBoolean(FIRST_INSTALL, value).apply();
    }

    public boolean isFirstFirstTimeInstall() {
        // Defaults to true, so a fresh install and a file wiped by clear both read as first
        // install until setFirstTimeInstall(false) is called.
        return pref.getBoolean(FIRST_INSTALL, true);
    }

    public void logoutSession() {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Logout")
                .setMessage("Do you want to logout?")
                .setPositiveButton("Yes", (dialogInterface, which) -> {
                    // Keep the last known location across logout
                    MyLocation myLocation = Storage.getMyLocation(context);
                    // Order matters: clear removes every key, so the first-install flag and the
                    // location must be written after it or they would be wiped too. The location
                    // was read beforehand for that reason.
                    clear();
                    setFirstTimeInstall(false);
                    Storage.saveMyLocation(context, myLocation);
                    Intent intent = new Intent(context, SignInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // a new task, cleared: no signed-in screen stays behind sign-in
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("data", "random");
                    context.startActivity(intent);
                    Transitions.finishActivity(context);
                }).setNegativeButton("No", (dialogInterface, which) -> dialogInterface.dismiss()).show();
    }

    public void clear() {
        // Removes every key in the file, including those Storage writes, such as the user and the
        // stores.
        pref.edit().clear().apply();
    }

    public void setLoggedIn(boolean value) {
        pref.edit().putBoolean("isLogin", value).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("isLogin", false);
    }

    public void setFCMToken(String token) {
        pref.edit().putString(FCM_TOKEN, token).apply();
    }

    public String getFCMToken() {
        return pref.getString(FCM_TOKEN, "");
    }

    public String getRefCode() {
        return pref.getString(REF_CODE, "");
    }

    public void setRefCode(String refCode) {
        pref.edit().putString(REF_CODE, refCode).apply();
    }

    public void setSkipped(int flag) {
        pref.edit().putInt(SKIPPED, flag).apply();
    }

    public int isSkipped() {
        // Reads 0 when the flag was never set.
        return pref.getInt(SKIPPED, 0);
    }
}
