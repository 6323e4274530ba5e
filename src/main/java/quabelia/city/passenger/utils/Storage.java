/*
 * Persists app data (zip code, stores, selected store, cart count, settings, user, favourites and
 * location) as strings in the same preferences file that Prefs manages, opening a new Prefs on
 * each call. Objects are written as Gson JSON and read back through Gson, so reading a key that
 * was never written sees the empty default string. Different readers turn that empty string into
 * null, "" or "0", so callers must handle each method's case. isValidUser is also a gate that
 * opens the login screen.
 */
package quabelia.city.passenger.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import quabelia.city.passenger.acts.initial.OtpLginActivity;
import quabelia.city.passenger.models.AppSetting;
import quabelia.city.passenger.models.MyLocation;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.models.User;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Storage {

    public static final String TAG = Storage.class.getSimpleName();

    public static void saveZipCode(Context context, String zipCode) {
        // A null zip code is saved as an empty string, so zipCode then returns the same value as
        // when nothing was saved.
        if (zipCode != null) new Prefs(context).saveString("zip_code", zipCode);
        else new Prefs(context).saveString("zip_code", "");
    }

    public static String zipCode(Context context) {
        String zipCode = new Prefs(context).getString("zip_code");
        Log.d(TAG, "zipCode: " + zipCode);
        return zipCode;
    }

    public static void saveStores(Context context, ArrayList<Store> stores) {

        String storesJson = new Gson().toJson(stores);
        Log.d(TAG, "saveStores: storesJson = " + storesJson);
        new Prefs(context).saveString("stores", new Gson().toJson(stores));
    }

    public static ArrayList<Store> getStores(Context context) {
        String storesJson = new Prefs(context).getString("stores");
        Log.d(TAG, "getStores: storesJson = " + storesJson);
        // An empty string means no list was saved and gives null, not an empty list. A saved empty
        // list is stored as [] and comes back as an empty list.
        if (!storesJson.isEmpty()) {
            // Gson builds a List of this type as an ArrayList, which lets the result be assigned
            // to ArrayList<Store>.
            Type objectType = new TypeToken<List<Store>>() {
            }.getType();
            ArrayList<Store> stores = new Gson().fromJson(storesJson, objectType);
            Log.d(TAG, "getStores: stores.size() = " + stores.size());
            return stores;
        } else return null;
    }

    public static void saveUserSelectedStore(Context context, Store store) {
        new Prefs(context).saveString("user_store", new Gson().toJson(store));
    }

    public static Store userSelectedStore(Context context) {
        // Gson returns null for an empty string, so this is null when no store was saved.
        return new Gson().fromJson(new Prefs(context).getString("user_store"), Store.class);
    }

    /**
     * All three overloads return true only for service type "2". When the store or its type is
     * null, they log an error and return false.
     */
    public static boolean isService(Context context) {
        Store store = new Gson().fromJson(new Prefs(context).getString("user_store"), Store.class);
        if (store != null && store.getServiceType() != null) {
            String serviceType = store.getServiceType();
            return serviceType.equals("2");
        } else {
            Log.e(TAG, "isService: store or service type is null");
            return false;
        }
    }

    public static boolean isService(Store store) {
        if (store != null && store.getServiceType() != null) {
            String serviceType = store.getServiceType();
            return serviceType.equals("2");
        } else {
            Log.e(TAG, "isService: store or service type is null");
            return false;
        }
    }

    public static boolean isService(String serviceType) {
        if (serviceType != null) {
            return serviceType.equals("2");
        } else {
            Log.e(TAG, "isService: serviceType is null");
            return false;
        }
    }

    /**
     * Falls back to an empty string when no store is saved, unlike userId, which returns null.
     */
    public static String userSelectedStoreId(Context context) {

        Store store = new Gson().fromJson(new Prefs(context).getString("user_store"), Store.class);
        if (store != null) {
            String storeId = store.getStore_id();
            Log.d(TAG, "userStoreId: " + storeId);
            return storeId;
        } else {
            return "";
        }
    }

    public static void updateCartCount(Context context, String count) {
        new Prefs(context).saveString("cart_count", count);
    }

    public static String cartCount(Context context) {
        String cartCount = new Prefs(context).getString("cart_count");
        Log.d(TAG, "cartCount: " + cartCount);
        // Returns "0" instead of an empty string when no count was saved.
        if (cartCount.isEmpty()) cartCount = "0";
        return cartCount;
    }

    public static void saveAppSetting(Context context, AppSetting appSetting) {
        new Prefs(context).saveString("app_setting", new Gson().toJson(appSetting));
    }

    public static AppSetting appSetting(Context context) {
        return new Gson().fromJson(new Prefs(context).getString("app_setting"), AppSetting.class);
    }

    public static void saveUser(Context context, User user) {
        if (user != null) {
            String userJson = new Gson().toJson(user);
            Log.d(TAG, "saveUser: userJson = " + userJson);
            new Prefs(context).saveString("user", userJson);
        } else {
            // A null user stores an empty string, so getUser and userId then behave as if no user
            // was ever saved.
            new Prefs(context).saveString("user", "");
        }
    }

    public static User getUser(Context context) {
        return new Gson().fromJson(new Prefs(context).getString("user"), User.class);
    }

    public static String userId(Context context) {
        User user = new Gson().fromJson(new Prefs(context).getString("user"), User.class);
        if (user != null) return user.getUserId();
        else return null;
    }

    public static void saveFavStores(Context context, ArrayList<Store> stores) {
        // Passing null to putString removes the key, so a later getFavStores reads the empty
        // default and returns null.
        if (stores == null) new Prefs(context).saveString("fav_stores", null);
        else {
            String storesJson = new Gson().toJson(stores);
            Log.d(TAG, "saveFavStores: storesJson = " + storesJson);
            new Prefs(context).saveString("fav_stores", storesJson);
        }
    }

    public static ArrayList<Store> getFavStores(Context context) {
        String storesJson = new Prefs(context).getString("fav_stores");
        if (storesJson != null) {
            Log.d(TAG, "getFavStores: storesJson = " + storesJson);
            if (!storesJson.isEmpty()) {
                Type objectType = new TypeToken<List<Store>>() {
                }.getType();
                ArrayList<Store> stores = new Gson().fromJson(storesJson, objectType);
                Log.d(TAG, "getFavStores: stores.size() = " + stores.size());
                return stores;
            } else return null;
        } else return null;
    }

    public static void saveMyLocation(Context context, MyLocation myLocation) {
        // A null location is written as the JSON text null, which Gson reads back as null.
        String myLocationJson = new Gson().toJson(myLocation);
        Log.d(TAG, "saveMyLocation: myLocationJson = " + myLocationJson);
        new Prefs(context).saveString("my_location", myLocationJson);
    }

    public static MyLocation getMyLocation(Context context) {
        String myLocationJson = new Prefs(context).getString("my_location");

        if (myLocationJson != null) {
            Log.d(TAG, "getMyLocation: myLocationJson = " + myLocationJson);
            if (!myLocationJson.isEmpty()) {
                MyLocation myLocation = new Gson().fromJson(myLocationJson, MyLocation.class);
                Log.d(TAG, "getMyLocation: myLocation = " + new Gson().toJson(myLocation));
                return myLocation;
            } else return null;
        } else {
            return null;
        }
    }

    public static boolean isValidUser(Context context) {
        // Besides answering, a logged-out check starts the login activity, so calling this only to
        // test the state also navigates away.
        if (!new Prefs(context).isLoggedIn()) {
            context.startActivity(new Intent(context, OtpLginActivity.class));
            Transitions.startActivity(context);
            return false;
        } else return true;
    }
}
