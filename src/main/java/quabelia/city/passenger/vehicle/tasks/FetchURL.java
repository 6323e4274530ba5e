/*
 * The HTTP GET runs in doInBackground off the main thread, and all dispatch happens in
 * onPostExecute on the main thread. The two steps share the mode and error fields. The context
 * must implement whichever listener interface the chosen branch casts it to, or the cast fails.
 */
package quabelia.city.passenger.vehicle.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.vehicle.listeners.OnCyclingRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnDriverRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnDrivingRouteCreatedListener;
import quabelia.city.passenger.vehicle.listeners.OnTripCreatedListener;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a route from the directions service (execute(url, mode)) and hands it to the context,
 * which implements the route listeners. A "driving" route goes to onDrivingRouteCreated and then,
 * drawn as a line, to onTripCreated; a "bicycling" route to onCyclingRouteCreated; with
 * isDriverRoute the driver's route is drawn through onDriverRouteCreated. A failed fetch reaches the
 * JSON listeners as a response whose status is not "1", with the failure as its message.
 */
public class FetchURL extends AsyncTask<String, Void, String> {
    private static final String TAG = FetchURL.class.getSimpleName();
    private final Context context;
    private final String tag;
    private final boolean isDriverRoute;
    /**
     * Defaults to driving when execute gets only a URL, so the route is sent to the driving
     * listeners.
     */
    private String mode = "driving";
    /**
     * Null unless the fetch failed; onPostExecute reads it after the background step finishes.
     */
    private String error;

    public FetchURL(Context context, String tag) {
        this(context, tag, false);
    }

    public FetchURL(Context context, String tag, boolean isDriverRoute) {
        this.context = context;
        this.tag = tag;
        this.isDriverRoute = isDriverRoute;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (strings.length > 1) {
            // A second argument picks the mode; only "bicycling" changes the branch taken later.
            mode = strings[1];
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            // The connect and read limits are separate, so a slow server can take up to about 30
            // seconds before failing.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // An HTTP error status makes getInputStream throw, so it ends up in the catch below.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The whole body is buffered in memory and decoded as UTF-8.
                return out.toString(StandardCharsets.UTF_8.name());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, tag + " doInBackground: " + e);
            // Kept for onPostExecute. Returning null is how that step knows the fetch failed.
            error = "Route not found: " + e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        JSONObject json;
        try {
            json = body != null ? new JSONObject(body)
                    : new JSONObject().put("response", new JSONObject().put("status", "0").put("message", error));
        } catch (JSONException e) {
            Log.e(TAG, tag + " onPostExecute: " + e.getMessage());
            // A body that is not JSON is passed on as an empty object, with no response or
            // directions key.
            json = new JSONObject();
        }
        // The driver-route branch ignores mode and never calls the JSON listeners.
        if (isDriverRoute) {
            PolylineOptions route = polyline(json);
            if (route != null) {
                ((OnDriverRouteCreatedListener) context).onDriverRouteCreated(route);
            } else {
                // error is null when the fetch succeeded but held no route, which gives the fixed
                // message instead.
                Alerts.toast(context, error != null ? error : "Driver's route not found");
            }
        } else if (mode.equals("bicycling")) {
            ((OnCyclingRouteCreatedListener) context).onCyclingRouteCreated(json);
        } else {
            ((OnDrivingRouteCreatedListener) context).onDrivingRouteCreated(json);
            // onTripCreated follows onDrivingRouteCreated only when a line could be decoded; a
            // failed or empty reply stops after the JSON call.
            PolylineOptions route = polyline(json);
            if (route != null) {
                ((OnTripCreatedListener) context).onTripCreated(route);
            }
        }
    }

    /**
     * The first route's overview line, or null when the answer holds no route.
     */
    private static PolylineOptions polyline(JSONObject json) {
        try {
            // Reads directions.routes[0].overview_polyline.points. An empty routes array or any
            // missing key throws JSONException and yields null.
            String points = json.getJSONObject("directions").getJSONArray("routes").getJSONObject(0)
                    .getJSONObject("overview_polyline").getString("points");
            // The width is in screen pixels.
            return new PolylineOptions().addAll(decode(points)).width(10);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Decodes an encoded polyline (Google's format: each coordinate a zig-zag delta of 1e-5
     * degrees in 5-bit chunks plus 63).
     */
    private static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng accumulate the deltas, so each point is relative to the one before it, and
        // both start at zero.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // A chunk value of 32 or more means another chunk follows. For example, 'A'
                    // (65) gives b = 2, one chunk, result 2.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag: an even result is positive and an odd one negative. Result 2 gives a
                // delta of 1, and result 1 gives ~0, which is -1.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Integer units of 1e-5 degrees become degrees. For example, an accumulated 3850000
            // becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
