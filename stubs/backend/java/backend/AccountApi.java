/*
 * Part of the backend stand-in (see Backend.java): the user's account — profile update with a photo
 * (update_userdata; the photo is kept and served under uploads/profile/), the wallet and reward points
 * (wallet, rewards, recharge_wallet; table "wallets": user_id, wallet, rewards), the address types
 * (get_society; table "societies": socity_id, socity_name, pincode ("" = every pincode), delivery_charge)
 * and the saved addresses (add_address, edit_address, delete_address, get_address; table "addresses").
 * Users are the rows of the sign-in data's "users" table. First rows: stubs/backend/data/account.json.
 */
package backend;

import static backend.Backend.answer;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class AccountApi {

    private static final String API = "/androidapp/index.php/api/";
    /** Where the app loads profile photos from (BaseURL.IMG_PROFILE_URL). */
    private static final String PROFILE_IMAGES = "/androidapp/uploads/profile/";
    private static final String[] ADDRESS_FIELDS = {"pincode", "socity_id", "house_no", "receiver_name", "receiver_mobile", "address", "landmark"};
    private static final AtomicInteger PHOTOS = new AtomicInteger();

    private AccountApi() {
    }

    static void register() {
        Backend.route(API + "update_userdata", AccountApi::updateUser);
        Backend.route(API + "wallet", AccountApi::wallet);
        Backend.route(API + "rewards", AccountApi::rewards);
        Backend.route(API + "recharge_wallet", AccountApi::recharge);
        Backend.route(API + "get_society", AccountApi::societies);
        Backend.route(API + "get_address", AccountApi::addresses);
        Backend.route(API + "add_address", AccountApi::addAddress);
        Backend.route(API + "edit_address", AccountApi::editAddress);
        Backend.route(API + "delete_address", AccountApi::deleteAddress);
    }

    /** Name, mobile and email of a user (multipart with an optional "image", or a plain form). */
    private static Object updateUser(Req req) {
        String name = req.param("user_fullname", "").trim();
        String mobile = req.param("user_phone", "").trim();
        String email = req.param("user_email", "").trim();
        byte[] image = req.file("image");
        synchronized (Backend.data()) {
            JsonObject user = Backend.find("users", "user_id", req.param("user_id", ""));
            if (user == null) return answer("status", false, "message", "No such user");
            if (name.isEmpty()) return answer("status", false, "message", "Name is required");
            if (!mobile.matches("[6-9][0-9]{9}")) return answer("status", false, "message", "Invalid mobile number");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return answer("status", false, "message", "Invalid email");
            JsonObject other = Backend.find("users", "user_phone", mobile);
            if (other != null && other != user) return answer("status", false, "message", "This mobile number is already registered");
            user.addProperty("user_fullname", name);
            user.addProperty("user_phone", mobile);
            user.addProperty("user_email", email);
            if (image != null && image.length > 0) {
                String file = "user" + str(user, "user_id") + "_" + PHOTOS.incrementAndGet() + ".png";
                Backend.route(PROFILE_IMAGES + file, r -> image);
                user.addProperty("user_image", file);
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"user_fullname", "user_phone", "user_email", "user_image"}) data.addProperty(key, str(user, key));
            Map<String, Object> out = answer("status", true, "message", "Profile updated");
            out.put("data", data);
            return out;
        }
    }

    private static Object wallet(Req req) {
        JsonObject wallet = walletOf(req.param("user_id", ""));
        if (wallet == null) return answer("success", "unsuccess", "message", "No such user");
        return answer("success", "success", "wallet", str(wallet, "wallet"));
    }

    private static Object rewards(Req req) {
        JsonObject wallet = walletOf(req.param("user_id", ""));
        if (wallet == null) return answer("success", "unsuccess", "message", "No such user");
        return answer("success", "success", "rewards", str(wallet, "rewards"));
    }

    /** Credits a paid amount once per payment id. */
    private static Object recharge(Req req) {
        String paymentId = req.param("payment_id", "").trim();
        double amount;
        try {
            amount = Double.parseDouble(req.param("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        synchronized (Backend.data()) {
            JsonObject wallet = walletOf(req.param("user_id", ""));
            if (wallet == null) return answer("success", "unsuccess", "message", "No such user");
            if (!(amount > 0)) return answer("success", "unsuccess", "message", "Invalid amount");
            if (paymentId.isEmpty()) return answer("success", "unsuccess", "message", "No payment");
            if (Backend.find("wallet_recharges", "payment_id", paymentId) != null)
                return answer("success", "unsuccess", "message", "This payment is already credited");
            double balance = Double.parseDouble(str(wallet, "wallet")) + amount;
            wallet.addProperty("wallet", money(balance));
            JsonObject row = new JsonObject();
            row.addProperty("user_id", str(wallet, "user_id"));
            row.addProperty("amount", money(amount));
            row.addProperty("payment_id", paymentId);
            Backend.table("wallet_recharges").add(row);
            return answer("success", "success", "wallet", str(wallet, "wallet"));
        }
    }

    /** The address types for a pincode: those of that pincode and those of every pincode. */
    private static Object societies(Req req) {
        String pincode = req.param("pincode", "").trim();
        JsonArray out = new JsonArray();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("societies")) {
                String pin = str(e.getAsJsonObject(), "pincode");
                if (pin.isEmpty() || pin.equals(pincode)) out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    private static Object addresses(Req req) {
        String userId = req.param("user_id", "");
        JsonArray list = new JsonArray();
        synchronized (Backend.data()) {
            if (Backend.find("users", "user_id", userId) == null) return answer("responce", false, "error", "No such user");
            for (JsonElement e : Backend.table("addresses")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "user_id").equals(userId)) continue;
                JsonObject row = a.deepCopy();
                JsonObject society = Backend.find("societies", "socity_id", str(a, "socity_id"));
                row.addProperty("socity_name", society == null ? "" : str(society, "socity_name"));
                row.addProperty("delivery_charge", society == null ? "0" : str(society, "delivery_charge"));
                list.add(row);
            }
        }
        Map<String, Object> out = answer("responce", true, "data", list);
        return out;
    }

    private static Object addAddress(Req req) {
        synchronized (Backend.data()) {
            String userId = req.param("user_id", "");
            if (Backend.find("users", "user_id", userId) == null) return answer("responce", false, "error", "No such user");
            String refused = checkAddress(req);
            if (refused != null) return answer("responce", false, "error", refused);
            JsonObject row = new JsonObject();
            row.addProperty("location_id", Backend.nextId("addresses", "location_id"));
            row.addProperty("user_id", userId);
            for (String key : ADDRESS_FIELDS) row.addProperty(key, req.param(key, "").trim());
            Backend.table("addresses").add(row);
            return answer("responce", true, "data", str(row, "location_id"));
        }
    }

    private static Object editAddress(Req req) {
        synchronized (Backend.data()) {
            JsonObject row = Backend.find("addresses", "location_id", req.param("location_id", ""));
            if (row == null) return answer("responce", false, "error", "No such address");
            String refused = checkAddress(req);
            if (refused != null) return answer("responce", false, "error", refused);
            for (String key : ADDRESS_FIELDS) row.addProperty(key, req.param(key, "").trim());
            return answer("responce", true, "data", "Address updated");
        }
    }

    private static Object deleteAddress(Req req) {
        synchronized (Backend.data()) {
            JsonObject row = Backend.find("addresses", "location_id", req.param("location_id", ""));
            if (row == null) return answer("responce", false, "message", "No such address");
            Backend.table("addresses").remove(row);
            return answer("responce", true, "message", "Address deleted");
        }
    }

    /** Why the posted address can't be kept, or null. */
    private static String checkAddress(Req req) {
        String pincode = req.param("pincode", "").trim();
        if (pincode.isEmpty()) return "Pincode is required";
        if (!pincode.matches("[0-9]{6}")) return "Invalid pincode";
        if (req.param("receiver_name", "").trim().isEmpty()) return "Receiver name is required";
        if (!req.param("receiver_mobile", "").trim().matches("[6-9][0-9]{9}")) return "Invalid mobile number";
        if (req.param("address", "").trim().isEmpty()) return "Address is required";
        JsonObject society = Backend.find("societies", "socity_id", req.param("socity_id", ""));
        if (society == null) return "Select the address type";
        String pin = str(society, "pincode");
        if (!pin.isEmpty() && !pin.equals(pincode)) return "This address type is not for pincode " + pincode;
        return null;
    }

    /** The wallet row of a user (made, empty, for a user who has none), or null when there's no such user. */
    private static JsonObject walletOf(String userId) {
        synchronized (Backend.data()) {
            if (Backend.find("users", "user_id", userId) == null) return null;
            JsonObject wallet = Backend.find("wallets", "user_id", userId);
            if (wallet == null) {
                wallet = new JsonObject();
                wallet.addProperty("user_id", userId);
                wallet.addProperty("wallet", "0");
                wallet.addProperty("rewards", "0");
                Backend.table("wallets").add(wallet);
            }
            return wallet;
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.US, "%.2f", value);
    }
}
