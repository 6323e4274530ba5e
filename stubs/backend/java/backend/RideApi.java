/*
 * Part of the backend stand-in (see Backend.java): the ride calls. Vehicles near a point, fares from a
 * route's distance and the vehicle type's rates, routes between two points (maps.example), bookings
 * kept with their status (changed by the driver's app through change_ride_status, canceled by the
 * passenger), payment records, ride lists, favourite places and the places a user goes to most. Drivers
 * are stores (service_type "3") whose vehicles are in ride_vehicles; a ride's store_id is its driver.
 */
package backend;

import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

final class RideApi {

    private static final String API = "/androidapp/index.php/api/";
    /** Vehicles farther than this from the pick-up point are not offered, in km. */
    private static final double NEAR_KM = 5;
    /** Average speeds in the city, km/h. */
    private static final double DRIVING_KMH = 25, BICYCLING_KMH = 12;
    /** Statuses of a ride: pending, canceled, accepted, driver coming, started, completed. */
    private static final List<String> LIVE = Arrays.asList("1", "3", "4", "5");

    private RideApi() {
    }

    static void register() {
        Backend.route(API + "check_inprogress_ride", RideApi::inProgress);
        Backend.route(API + "get_vechilesformap", RideApi::vehiclesForMap);
        Backend.route("/androidapp/map_api_webservice/restful/get_direction.php", RideApi::direction);
        Backend.route(API + "get_vehicle_Availability_Estimate", RideApi::estimate);
        Backend.route(API + "get_faq_search_place", RideApi::frequentPlaces);
        Backend.route(API + "savefavoriteplace", RideApi::saveFavourite);
        Backend.route(API + "get_favoriteplace", req -> {
            return Backend.answer("responce", true, "data", rows("ride_fav_places", "user_id", req.param("user_id", "")));
        });
        Backend.route(API + "get_payment_type", req -> result(true, Backend.table("ride_payment_types"), null));
        Backend.route(API + "get_nearbydriverlist", RideApi::nearbyDrivers);
        Backend.route(API + "saveridebooking", RideApi::book);
        Backend.route(API + "get_ride_details", req -> {
            JsonObject ride = Backend.find("rides", "id", req.param("ride_id", ""));
            if (ride == null) return result(false, null, "Ride not found");
            JsonArray one = new JsonArray();
            one.add(view(ride));
            return result(true, one, null);
        });
        Backend.route(API + "get_rides", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows("rides", "user_id", req.param("user_id", ""))) out.add(view(e.getAsJsonObject()));
            return result(true, out, null);
        });
        Backend.route(API + "cancel_ride", RideApi::cancel);
        Backend.route(API + "save_ride_payment_transaction", RideApi::savePayment);
        Backend.route("/androidapp/store/index.php/api/change_ride_status", RideApi::changeStatus);
    }

    /** The user's ride still under way: one being driven, or a ride for now still waiting for a driver. */
    private static Object inProgress(Req req) {
        synchronized (Backend.data()) {
            for (JsonElement e : rows("rides", "user_id", req.param("user_id", ""))) {
                JsonObject ride = e.getAsJsonObject();
                String status = str(ride, "status_ride");
                if (Arrays.asList("3", "4", "5").contains(status) || (status.equals("1") && str(ride, "ridetype").equals("Daily"))) {
                    JsonArray one = new JsonArray();
                    one.add(view(ride));
                    return result(true, one, null);
                }
            }
        }
        return result(false, new JsonArray(), "No ride in progress");
    }

    /** The vehicles within NEAR_KM of lat, lng, on duty or not. */
    private static Object vehiclesForMap(Req req) {
        double[] at = point(req.param("lat"), req.param("lng"));
        JsonArray out = new JsonArray();
        if (at != null) {
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("ride_vehicles")) {
                    JsonObject v = e.getAsJsonObject();
                    if (km(at, vehiclePoint(v)) > NEAR_KM) continue;
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "lat", "lng", "number_plate", "brand", "is_online", "vehicle_type_id"}) {
                        row.add(key, v.get(key));
                    }
                    out.add(row);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", out);
        return reply;
    }

    /**
     * A route from origin to destination ("lat,lng") for the mode: the straight way between them, its
     * length, and the time it takes at the mode's average speed.
     */
    private static Object direction(Req req) {
        Map<String, Object> response = new LinkedHashMap<>();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("response", response);
        double[] from = point(req.param("origin", ""));
        double[] to = point(req.param("destination", ""));
        if (from == null || to == null) {
            response.put("status", "0");
            response.put("message", "Origin and destination are required as lat,lng");
            return out;
        }
        response.put("status", "1");
        response.put("message", "OK");
        Map<String, Object> directions = new LinkedHashMap<>();
        out.put("directions", directions);
        double km = km(from, to);
        if (km < 0.01) {
            directions.put("status", "ZERO_RESULTS");
            directions.put("error_message", "Pick-up and drop are the same place");
            directions.put("routes", new JsonArray());
            return out;
        }
        double kmh = req.param("mode", "driving").equals("bicycling") ? BICYCLING_KMH : DRIVING_KMH;
        long minutes = Math.max(1, Math.round(km / kmh * 60));
        // The leg carries only distance and duration, each as display text plus a value in metres
        // or seconds. A Google Directions leg also lists its steps, start and end addresses and
        // start and end locations, and this reply leaves all of them out.
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", text(distanceText(km), Math.round(km * 1000)));
        leg.put("duration", text(minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins", minutes * 60));
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("legs", List.of(leg));
        // Google Directions draws overview_polyline along the roads it routes over. Here the line
        // is the straight segment, with one point about every 0.2 km and at most 50 segments. For
        // example, 3 km gives 15 segments and 16 points, and 0.05 km still gives one segment.
        int steps = (int) Math.min(50, Math.max(1, Math.ceil(km / 0.2)));
        List<double[]> line = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            line.add(new double[]{from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
        }
        route.put("overview_polyline", Map.of("points", encode(line)));
        directions.put("status", "OK");
        directions.put("routes", List.of(route));
        return out;
    }

    /**
     * The vehicle types on duty near the pick-up point, each with its fare for the trip: Daily, base
     * fare and the rate per km of the route; Rentals, the rate per hour for retrun_hour hours;
     * Outstation, the outstation rate per km, twice the way for a round trip (return_status "1").
     * The trip's ends are counted as the user's places.
     */
    private static Object estimate(Req req) {
        double[] pickup = point(req.param("pickup_latitude"), req.param("pickup_longitude"));
        double[] drop = point(req.param("dropup_latitude"), req.param("dropup_longitude"));
        if (pickup == null || drop == null) return result(false, null, "Pick-up and drop are required");
        Double km = routeKm(req.param("distance", ""));
        if (km == null) km = km(pickup, drop);
        String type = req.param("ridetype", "");
        boolean roundTrip = req.param("return_status", "0").equals("1");
        double hours = 0;
        if (type.equals("Rentals")) {
            try {
                hours = Double.parseDouble(req.param("retrun_hour", ""));
            } catch (NumberFormatException e) {
                return result(false, null, "Select the hours of the rental");
            }
        } else if (type.equals("Outstation") && roundTrip) {
            String from = req.param("riderequest", "") + " " + req.param("riderequest_time", "");
            String back = req.param("retrun_date", "") + " " + req.param("return_time", "");
            if (back.compareTo(from) < 0) return result(false, null, "The return must come after the pick-up");
        } else if (!type.equals("Daily") && !type.equals("Outstation")) {
            return result(false, null, "Unknown ride type");
        }
        JsonArray out = new JsonArray();
        synchronized (Backend.data()) {
            countPlace(req, "pickup");
            countPlace(req, "dropat");
            for (JsonElement e : Backend.table("ride_vehicle_types")) {
                JsonObject t = e.getAsJsonObject();
                if (!onDutyNear(str(t, "id"), pickup)) continue;
                double fare;
                if (type.equals("Rentals")) fare = t.get("per_hour").getAsDouble() * hours;
                else if (type.equals("Outstation")) fare = t.get("outstation_per_km").getAsDouble() * km * (roundTrip ? 2 : 1);
                else fare = t.get("base_fare").getAsDouble() + t.get("per_km").getAsDouble() * km;
                JsonObject row = new JsonObject();
                row.addProperty("id", str(t, "id"));
                row.addProperty("name", str(t, "name"));
                row.addProperty("image", str(t, "image"));
                row.addProperty("rate", String.valueOf(Math.round(fare)));
                out.add(row);
            }
        }
        return result(true, out, null);
    }

    /** The public places and the user's own, the ones the user goes to most first, less the other end's. */
    private static Object frequentPlaces(Req req) {
        String user = req.param("user_id", "");
        String leaveOut = req.param("existing_place_id", "");
        List<JsonObject> places = new ArrayList<>();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("ride_places")) {
                JsonObject p = e.getAsJsonObject();
                if ((str(p, "user_id").equals("0") || str(p, "user_id").equals(user)) && !str(p, "id").equals(leaveOut)) {
                    JsonObject copy = p.deepCopy();
                    copy.addProperty("uses", uses(user, str(p, "id")));
                    places.add(copy);
                }
            }
        }
        places.sort((a, b) -> b.get("uses").getAsInt() != a.get("uses").getAsInt()
                ? b.get("uses").getAsInt() - a.get("uses").getAsInt() : str(a, "name").compareTo(str(b, "name")));
        JsonArray data = new JsonArray();
        places.forEach(data::add);
        return Backend.answer("status", true, "data", data);
    }

    private static Object saveFavourite(Req req) {
        String user = req.param("user_id", "");
        String name = req.param("place_name", "").trim();
        double[] at = point(req.param("place_latitude"), req.param("place_longitude"));
        if (Backend.find("users", "user_id", user) == null) return reply(false, "Please sign in first");
        if (name.isEmpty() || at == null) return reply(false, "The place needs a name and a position");
        synchronized (Backend.data()) {
            for (JsonElement e : rows("ride_fav_places", "user_id", user)) {
                if (km(at, point(str(e.getAsJsonObject(), "place_latitude"), str(e.getAsJsonObject(), "place_longitude"))) < 0.01) {
                    return reply(false, "This place is already a favourite");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", Backend.nextId("ride_fav_places", "id"));
            row.addProperty("user_id", user);
            row.addProperty("place_name", name);
            row.addProperty("place_latitude", req.param("place_latitude"));
            row.addProperty("place_longitude", req.param("place_longitude"));
            row.addProperty("placedetails", req.param("placedetails", ""));
            Backend.table("ride_fav_places").add(row);
        }
        return reply(true, null);
    }

    /** The drivers of the vehicle type on duty within rad km of lat, lng, nearest first. */
    private static Object nearbyDrivers(Req req) {
        double[] at = point(req.param("lat"), req.param("lng"));
        double rad;
        try {
            rad = Double.parseDouble(req.param("rad", ""));
        } catch (NumberFormatException e) {
            rad = NEAR_KM;
        }
        List<JsonObject> found = new ArrayList<>();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("ride_vehicles")) {
                JsonObject v = e.getAsJsonObject();
                if (at == null || !str(v, "is_online").equals("1") || !str(v, "vehicle_type_id").equals(req.param("vehicle_type_id"))) continue;
                double km = km(at, vehiclePoint(v));
                JsonObject driver = Backend.find("stores", "store_id", str(v, "driver_id"));
                if (km > rad || driver == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("driver_id", str(driver, "store_id"));
                row.addProperty("contact_name", str(driver, "contact_name"));
                row.addProperty("image", str(driver, "image"));
                row.addProperty("driver_rating", str(driver, "driver_rating"));
                row.addProperty("distance", String.format(Locale.US, "%.1f", km));
                row.addProperty("distance_unit", "km");
                for (String key : new String[]{"brand", "model", "color", "number_plate"}) row.addProperty(key, str(v, key));
                found.add(row);
            }
        }
        found.sort((a, b) -> Double.compare(Double.parseDouble(str(a, "distance")), Double.parseDouble(str(b, "distance"))));
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return Backend.answer("data", data);
    }

    /** A booking as posted, pending ("1") and unpaid ("0"), with its number and its OTP for the driver. */
    private static Object book(Req req) {
        String user = req.param("user_id", "");
        String driver = req.param("store_id", "0");
        if (Backend.find("users", "user_id", user) == null) return refusal("message", "Please sign in to book a ride");
        if (point(req.param("pickup_latitude"), req.param("pickup_longitude")) == null
                || point(req.param("dropup_latitude"), req.param("dropup_longitude")) == null) {
            return refusal("message", "Pick-up and drop are required");
        }
        if (Backend.find("ride_vehicle_types", "id", req.param("vehicle_type_id", "")) == null) return refusal("message", "Select a vehicle type");
        if (Backend.find("ride_payment_types", "id", req.param("id_payment_method", "")) == null) return refusal("message", "Select a payment method");
        if (!driver.equals("0") && Backend.find("stores", "store_id", driver) == null) return refusal("message", "No such driver");
        try {
            if (Double.parseDouble(req.param("amount", "")) <= 0) return refusal("message", "The fare is missing");
        } catch (NumberFormatException e) {
            return refusal("message", "The fare is missing");
        }
        JsonObject ride = new JsonObject();
        synchronized (Backend.data()) {
            String id = Backend.nextId("rides", "id");
            ride.addProperty("id", id);
            for (String key : new String[]{"user_id", "pickup_name", "pickup_latitude", "pickup_longitude", "dropup_name",
                    "dropup_latitude", "dropup_longitude", "place", "number_people", "duration", "amount",
                    "id_payment_method", "return_status", "riderequest", "riderequest_time", "return_time", "ridetype", "vehicle_type_id"}) {
                ride.addProperty(key, req.param(key, ""));
            }
            // the route's distance ("2.5 km") is kept in km, as the ride screens show it
            Double km = routeKm(req.param("distance", ""));
            ride.addProperty("distance", km != null ? String.format(Locale.US, "%.1f", km) : "");
            ride.addProperty("retrun_date", req.param("return_date", ""));
            ride.addProperty("retrun_hour", req.param("return_hour", ""));
            ride.addProperty("store_id", driver);
            ride.addProperty("status_ride", "1");
            ride.addProperty("status_payment", "0");
            ride.addProperty("rideuniqueno", String.format(Locale.US, "RD%05d", Integer.parseInt(id)));
            ride.addProperty("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            ride.addProperty("otp", String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000)));
            Backend.table("rides").add(ride);
        }
        return Backend.answer("response", true, "id", str(ride, "id"));
    }

    /** The passenger cancels a ride of theirs that has not started. */
    private static Object cancel(Req req) {
        synchronized (Backend.data()) {
            JsonObject ride = Backend.find("rides", "id", req.param("ride_id", ""));
            if (ride == null || !str(ride, "user_id").equals(req.param("user_id"))) return reply(false, "Ride not found");
            switch (str(ride, "status_ride")) {
                case "2":
                    return reply(false, "The ride is already canceled");
                case "5":
                    return reply(false, "The ride has started");
                case "6":
                    return reply(false, "The ride is completed");
            }
            ride.addProperty("status_ride", "2");
            ride.addProperty("cancel_reason", req.param("reason", ""));
        }
        return reply(true, null);
    }

    /** The gateway's payment of a ride, once, for the ride's fare. */
    private static Object savePayment(Req req) {
        synchronized (Backend.data()) {
            JsonObject ride = Backend.find("rides", "id", req.param("ride_id", ""));
            if (ride == null || !str(ride, "user_id").equals(req.param("user_id"))) return refusal("responce", "Ride not found");
            if (req.param("payment_id", "").isEmpty()) return refusal("responce", "No payment id");
            if (Backend.find("ride_payments", "ride_id", str(ride, "id")) != null) return refusal("responce", "The ride is already paid");
            if (!req.param("amount", "").equals(str(ride, "amount"))) return refusal("responce", "The amount is not the ride's fare");
            JsonObject row = new JsonObject();
            row.addProperty("id", Backend.nextId("ride_payments", "id"));
            for (String key : new String[]{"user_id", "store_id", "ride_id", "payment_id", "amount", "remarks", "paymenttype", "gateway"}) {
                row.addProperty(key, req.param(key, ""));
            }
            Backend.table("ride_payments").add(row);
        }
        return Backend.answer("responce", true);
    }

    /**
     * A ride's next status, as the driver's app sets it: "3" a driver (store_id) accepts a pending
     * ride, "4" the driver is coming, "5" the ride starts, "6" it ends; locationx, locationy, when
     * given, are the driver's position. "7" is the passenger's app after an online payment: the ride
     * is marked paid once its payment is recorded.
     */
    private static Object changeStatus(Req req) {
        String status = req.param("status", "");
        String driver = req.param("store_id", "");
        synchronized (Backend.data()) {
            JsonObject ride = Backend.find("rides", "id", req.param("ride_id", ""));
            if (ride == null) return reply(false, "Ride not found");
            String now = str(ride, "status_ride");
            if (status.equals("7")) {
                if (Backend.find("ride_payments", "ride_id", str(ride, "id")) == null) return reply(false, "No payment is recorded for this ride");
                ride.addProperty("status_payment", "1");
                return reply(true, null);
            }
            String before = status.equals("3") ? "1" : status.equals("4") ? "3" : status.equals("5") ? "3,4" : status.equals("6") ? "5" : null;
            if (before == null) return reply(false, "Unknown status");
            if (!Arrays.asList(before.split(",")).contains(now)) return reply(false, "The ride can't go from status " + now + " to " + status);
            JsonObject store = Backend.find("stores", "store_id", driver);
            if (store == null || !str(store, "service_type").equals("3")) return reply(false, "Not a driver");
            if (status.equals("3") && !str(ride, "store_id").equals("0") && !str(ride, "store_id").equals(driver)) {
                return reply(false, "The ride was requested from another driver");
            }
            if (!status.equals("3") && !str(ride, "store_id").equals(driver)) return reply(false, "Not this driver's ride");
            ride.addProperty("store_id", driver);
            ride.addProperty("status_ride", status);
            JsonObject vehicle = Backend.find("ride_vehicles", "driver_id", driver);
            if (point(req.param("locationx"), req.param("locationy")) != null) {
                ride.addProperty("locationx", req.param("locationx"));
                ride.addProperty("locationy", req.param("locationy"));
                if (vehicle != null) {
                    vehicle.addProperty("lat", req.param("locationx"));
                    vehicle.addProperty("lng", req.param("locationy"));
                }
            } else if (vehicle != null && !ride.has("locationx")) {
                ride.addProperty("locationx", str(vehicle, "lat"));
                ride.addProperty("locationy", str(vehicle, "lng"));
            }
        }
        return reply(true, null);
    }

    /**
     * The rating of a driver (store_id, a store of service_type "3") for the user's completed ride
     * (order_id), once; null when the feedback is not for a driver, so add_customerfeedback takes it as
     * an order's.
     */
    static Object feedback(Req req) {
        JsonObject driver = Backend.find("stores", "store_id", req.param("store_id", ""));
        if (driver == null || !str(driver, "service_type").equals("3")) return null;
        synchronized (Backend.data()) {
            JsonObject ride = Backend.find("rides", "id", req.param("order_id", ""));
            double rating;
            try {
                rating = Double.parseDouble(req.param("rating", ""));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (rating <= 0 || rating > 5) return reply(false, "Please give a rating");
            if (ride == null || !str(ride, "user_id").equals(req.param("user_id")) || !str(ride, "store_id").equals(str(driver, "store_id"))) {
                return reply(false, "No such ride");
            }
            if (!str(ride, "status_ride").equals("6")) return reply(false, "The driver is rated once the ride is completed");
            if (ride.has("rating")) return reply(false, "Feedback already submitted");
            ride.addProperty("rating", req.param("rating"));
            ride.addProperty("feedback", req.param("feedback", ""));
        }
        return reply(true, null);
    }

    /** A ride as the app reads it: the row with its driver's, vehicle's and vehicle type's details. */
    private static JsonObject view(JsonObject ride) {
        synchronized (Backend.data()) {
            JsonObject out = ride.deepCopy();
            JsonObject driver = Backend.find("stores", "store_id", str(ride, "store_id"));
            JsonObject vehicle = Backend.find("ride_vehicles", "driver_id", str(ride, "store_id"));
            JsonObject type = Backend.find("ride_vehicle_types", "id", str(ride, "vehicle_type_id"));
            out.addProperty("driver_name", driver != null ? str(driver, "contact_name") : "");
            out.addProperty("driver_phone", driver != null ? str(driver, "store_contact") : "");
            out.addProperty("driver_image", driver != null ? str(driver, "image") : "");
            out.addProperty("driver_rating", driver != null ? str(driver, "driver_rating") : "");
            for (String key : new String[]{"number_plate", "brand", "model", "color"}) {
                out.addProperty(key, vehicle != null ? str(vehicle, key) : "");
            }
            out.addProperty("vehicle_image", type != null ? str(type, "image") : "");
            out.addProperty("vehicle_type_name", type != null ? str(type, "name") : "");
            return out;
        }
    }

    /** Counts a trip end (prefix "pickup" or "dropat") as the user's place: a known place id, or a new place. */
    private static void countPlace(Req req, String end) {
        String user = req.param("user_id", "");
        String name = req.param(end + "_area", "").trim();
        String lat = req.param(end.equals("pickup") ? "pickup_latitude" : "dropup_latitude");
        String lng = req.param(end.equals("pickup") ? "pickup_longitude" : "dropup_longitude");
        JsonObject place = Backend.find("ride_places", "id", req.param(end + "_place_id", ""));
        if (place == null) {
            if (name.isEmpty() || name.equals("null") || Backend.find("users", "user_id", user) == null) return;
            for (JsonElement e : rows("ride_places", "user_id", user)) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "name").equals(name) && km(point(lat, lng), point(str(p, "lat"), str(p, "lng"))) < 0.01) place = p;
            }
            if (place == null) {
                place = new JsonObject();
                place.addProperty("id", Backend.nextId("ride_places", "id"));
                place.addProperty("user_id", user);
                place.addProperty("name", name);
                String address = req.param(end + "_address", "");
                place.addProperty("address", address.equals("null") ? name : address);
                place.addProperty("lat", Double.parseDouble(lat));
                place.addProperty("lng", Double.parseDouble(lng));
                Backend.table("ride_places").add(place);
            }
        }
        JsonObject count = null;
        for (JsonElement e : rows("ride_place_uses", "user_id", user)) {
            if (str(e.getAsJsonObject(), "place_id").equals(str(place, "id"))) count = e.getAsJsonObject();
        }
        if (count == null) {
            count = new JsonObject();
            count.addProperty("user_id", user);
            count.addProperty("place_id", str(place, "id"));
            count.addProperty("uses", 0);
            Backend.table("ride_place_uses").add(count);
        }
        count.addProperty("uses", count.get("uses").getAsInt() + 1);
    }

    private static int uses(String user, String placeId) {
        for (JsonElement e : rows("ride_place_uses", "user_id", user)) {
            if (str(e.getAsJsonObject(), "place_id").equals(placeId)) return e.getAsJsonObject().get("uses").getAsInt();
        }
        return 0;
    }

    private static boolean onDutyNear(String typeId, double[] at) {
        for (JsonElement e : Backend.table("ride_vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "vehicle_type_id").equals(typeId) && str(v, "is_online").equals("1") && km(at, vehiclePoint(v)) <= NEAR_KM) return true;
        }
        return false;
    }

    private static JsonArray rows(String table, String field, String value) {
        JsonArray out = new JsonArray();
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table(table)) {
                if (str(e.getAsJsonObject(), field).equals(value)) out.add(e);
            }
        }
        return out;
    }

    private static Map<String, Object> result(boolean status, JsonArray result, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("result", result != null ? result : new JsonArray());
        if (message != null) out.put("message", message);
        return out;
    }

    private static Map<String, Object> reply(boolean ok, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("response", ok);
        if (msg != null) out.put("msg", msg);
        return out;
    }

    private static Map<String, Object> refusal(String flag, String message) {
        return Backend.answer(flag, false, "message", message);
    }

    private static Map<String, Object> text(String text, long value) {
        return Backend.answer("text", text, "value", value);
    }

    private static String distanceText(double km) {
        return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
    }

    /** The km of a route's distance text ("5.2 km", "850 m"), or null. */
    private static Double routeKm(String text) {
        String[] parts = text.trim().split("\\s+");
        try {
            double n = Double.parseDouble(parts[0].replace(",", ""));
            return parts.length > 1 && parts[1].equals("m") ? n / 1000 : n;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return parts.length == 2 ? point(parts[0], parts[1]) : null;
    }

    private static double[] point(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat.trim()), b = Double.parseDouble(lng.trim());
            return Math.abs(a) <= 90 && Math.abs(b) <= 180 ? new double[]{a, b} : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static double[] vehiclePoint(JsonObject v) {
        return point(str(v, "lat"), str(v, "lng"));
    }

    /** Great-circle distance in km. */
    private static double km(double[] a, double[] b) {
        return Backend.km(a[0], a[1], b[0], b[1]);
    }

    /** Google's encoded polyline of the points. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
