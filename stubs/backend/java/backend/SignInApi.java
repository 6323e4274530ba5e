/*
 * Part of the backend stand-in (see Backend.java): sign-in. Password login, registration (the sign-up
 * form, OTP-verified mobiles and Google accounts), password reset mails, and the SMS gateway that the
 * settings' sms_api template points at. Users are kept in the "users" table from what the app sends.
 *
 * The SMS gateway can't be had: this one listens on sms.example:8025 and prints each message it is
 * asked to send (and keeps it in the "sms" table), so a person can read the code. It reads the request
 * line itself because the app puts the message into the URL as it is, spaces included: a phone's HTTP
 * stack encodes them, the JVM's sends them raw, which the JDK's HttpServer cuts at the first space.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class SignInApi {

    static final int SMS_PORT = 8025;

    private SignInApi() {
    }

    static void register() {
        Backend.route("/androidapp/index.php/api/login", SignInApi::login);
        Backend.route("/androidapp/index.php/api/sign_up", SignInApi::signUp);
        Backend.route("/androidapp/index.php/api/forgot_password", SignInApi::forgotPassword);
        startSmsGateway();
    }

    /** login_id (mobile) and password; the device's token, place and id are kept with the user. */
    private static Object login(Req req) {
        String mobile = req.param("login_id", "").trim();
        String password = req.param("password", "");
        if (mobile.isEmpty() || password.isEmpty()) return refuse("error", "Mobile number and password are required");
        synchronized (Backend.data()) {
            JsonObject user = Backend.find("users", "user_phone", mobile);
            if (user == null) return refuse("error", "This mobile number is not registered");
            if (!user.has("password") || !user.get("password").getAsString().equals(password))
                return refuse("error", "Wrong password");
            keepDevice(user, req);
            for (String key : new String[]{"locationx", "locationy", "device_id"}) {
                String v = req.param(key, "");
                if (!v.isEmpty()) user.addProperty(key, v);
            }
            return success(user);
        }
    }

    /**
     * login_type "2": a Google account, known by user_email (registered at its first sign-in).
     * Otherwise a mobile (user_mobile): a known one without a password signs in (its owner proved it
     * by OTP on the phone), a new one needs a password to be registered. The sign-up form also sends
     * name, email and an optional referral code.
     */
    private static Object signUp(Req req) {
        String loginType = req.param("login_type", "");
        String email = req.param("user_email", "").trim();
        String name = req.param("user_fullname", "").trim();
        synchronized (Backend.data()) {
            if (loginType.equals("2")) {
                if (email.isEmpty()) return refuse("message", "The Google account has no email");
                JsonObject user = Backend.find("users", "user_email", email);
                if (user == null) user = newUser(name, email, "", null, loginType);
                keepDevice(user, req);
                return success(user);
            }
            String mobile = req.param("user_mobile", "").trim();
            String password = req.param("password");
            if (!mobile.matches("[6-9][0-9]{9}")) return refuse("message", "Invalid mobile number");
            JsonObject user = Backend.find("users", "user_phone", mobile);
            if (user != null) {
                if (password != null) return refuse("message", "This mobile number is already registered");
                keepDevice(user, req);
                return success(user);
            }
            if (password == null) return refuse("message", "New number: set a password to register");
            if (password.length() < 6) return refuse("message", "Password too short");
            if (!email.isEmpty() && Backend.find("users", "user_email", email) != null)
                return refuse("message", "This email is already registered");
            String code = req.param("referral_code", "").trim();
            JsonObject referrer = code.isEmpty() ? null : Backend.find("users", "referral_code", code);
            if (!code.isEmpty() && referrer == null) return refuse("message", "Invalid referral code");
            user = newUser(name, email, mobile, password, loginType);
            if (referrer != null) user.addProperty("referred_by", referrer.get("user_id").getAsString());
            keepDevice(user, req);
            return success(user);
        }
    }

    /** Mails a reset link to the account's email; the reply's "error" is the text shown either way. */
    private static Object forgotPassword(Req req) {
        String email = req.param("email", "").trim();
        if (email.isEmpty()) return refuse("error", "Email is required");
        synchronized (Backend.data()) {
            JsonObject user = Backend.find("users", "user_email", email);
            if (user == null) return refuse("error", "No account uses this email");
            String token = UUID.randomUUID().toString();
            user.addProperty("reset_token", token);
            JsonObject mail = new JsonObject();
            mail.addProperty("to", email);
            mail.addProperty("text", "Reset your password: https://rides.example/androidapp/reset?token=" + token);
            Backend.table("mail").add(mail);
            System.out.println("[mail to " + email + "] " + mail.get("text").getAsString());
        }
        return Backend.answer("responce", true, "error", "A link to reset your password was sent to " + email);
    }

    private static JsonObject newUser(String name, String email, String mobile, String password, String loginType) {
        JsonObject user = new JsonObject();
        String id = Backend.nextId("users", "user_id");
        user.addProperty("user_id", id);
        user.addProperty("user_fullname", name);
        user.addProperty("user_email", email);
        user.addProperty("user_phone", mobile);
        user.addProperty("user_image", "");
        if (password != null) user.addProperty("password", password);
        user.addProperty("login_type", loginType);
        user.addProperty("referral_code", "QC" + id + Integer.toString(Math.abs(UUID.randomUUID().hashCode()) % 1296, 36).toUpperCase());
        user.addProperty("news_view_type", "1");
        user.addProperty("display_advt_after_news", "5");
        Backend.table("users").add(user);
        return user;
    }

    private static void keepDevice(JsonObject user, Req req) {
        String token = req.param("fcm_token", "");
        if (!token.isEmpty()) user.addProperty("fcm_token", token);
    }

    private static Map<String, Object> success(JsonObject user) {
        return Backend.answer("responce", true, "data", CoreApi.publicUser(user));
    }

    private static Map<String, Object> refuse(String key, String text) {
        return Backend.answer("responce", false, key, text);
    }

    // ---- the SMS gateway: GET /send?mobile=..&message=.. -> {"status":"success"} or {"status":"failed","msg":..}

    private static void startSmsGateway() {
        try {
            ServerSocket server = new ServerSocket();
            server.bind(new InetSocketAddress(SMS_PORT));
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> serveSms(socket), "backend-sms").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "backend-sms");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            throw new IllegalStateException("SMS gateway stand-in failed to start on port " + SMS_PORT, e);
        }
    }

    private static void serveSms(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            String header;
            do header = in.readLine(); while (header != null && !header.isEmpty());
            String reply;
            int code = 200;
            if (line == null || !line.contains(" ")) {
                code = 400;
                reply = smsFailed("Bad request");
            } else {
                // the target runs from the first space to the last " HTTP/" (spaces in it included)
                int end = line.lastIndexOf(" HTTP/");
                String target = line.substring(line.indexOf(' ') + 1, end > 0 ? end : line.length());
                reply = sms(target);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String sms(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String mobile = params.getOrDefault("mobile", "");
        String message = params.getOrDefault("message", "");
        if (!path.equals("/send")) return smsFailed("No such gateway call: " + path);
        if (!mobile.matches("[0-9]{10}")) return smsFailed("Invalid mobile number");
        if (message.isEmpty()) return smsFailed("Empty message");
        synchronized (Backend.data()) {
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", mobile);
            sms.addProperty("message", message);
            Backend.table("sms").add(sms);
        }
        System.out.println("[SMS to " + mobile + "] " + message);
        return "{\"status\":\"success\"}";
    }

    private static String smsFailed(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "failed");
        out.addProperty("msg", msg);
        return out.toString();
    }
}
