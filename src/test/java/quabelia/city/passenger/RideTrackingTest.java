/*
 * Tests a booked ride under Robolectric from the passenger's side, with the test acting as the
 * driver's app. The helpers book a ride by POSTing to the backend and move it through statuses
 * through the store API. They also deliver the acceptance push to FMS and write the Firebase
 * tracking node, and the tests then check the tracking, completion, feedback, payment and My Rides
 * screens against the backend's rows. The backend tables and the static Checkout.gateway are
 * shared across tests, so setUp clears the user's rides and tearDown restores a refusing gateway.
 * Each test books before calling rides(), so the ride check finds that ride.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.razorpay.Checkout;
import com.sydanex.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import quabelia.city.passenger.services.FMS;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.vehicle.acts.DriverFeedbackActivity;
import quabelia.city.passenger.vehicle.acts.DriverTrackingActivity;
import quabelia.city.passenger.vehicle.acts.MyRidesActivity;
import quabelia.city.passenger.vehicle.acts.RideCompleteActivity;
import quabelia.city.passenger.vehicle.acts.RideDetailsActivity;
import quabelia.city.passenger.vehicle.acts.VehicleHomeActivity;
import quabelia.city.passenger.vehicle.acts.payment.RazorpayActivity;

/**
 * Rides, part 2: a booked ride from the app's start, with the driver's app played by the
 * test through the calls it makes (change_ride_status, the push, the tracking node).
 */
@RunWith(RobolectricTestRunner.class)
public class RideTrackingTest {

    @Before
    public void setUp() {
        // Removes user 1's rides, favourites and place data, so the ride booked next is the only
        // one the ride check can find.
        RidesTest.prepare();
    }

    @After
    public void tearDown() {
        // Restores a gateway that always throws, so a test that installed a paying gateway cannot
        // leak it into the next test; the refused-payment step expects exactly this message.
        Checkout.gateway = options -> {
            throw new Exception("Payment cancelled: no payment service is available");
        };
    }

    /** A POST to the backend stand-in, as the app or the driver's app sends it. */
    static JsonObject post(String path, String... fields) {
        try {
            // Every path is appended to this one base, e.g. "index.php/api/saveridebooking" or the
            // driver's "store/index.php/api/change_ride_status".
            HttpURLConnection c = (HttpURLConnection) new URL("https://rides.example/androidapp/" + path).openConnection();
            // Enabling output makes the connection send the form body, turning the request into a
            // POST.
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // Fields come as key, value pairs, joined form-style: ("ride_id", "7", "status", "3")
            // gives "ride_id=7&status=3". An odd count fails at fields[i + 1] and ends as an
            // AssertionError.
            for (int i = 0; i < fields.length; i += 2) {
                // Only values are URL-encoded, so the pick-up name "22.57260, 88.36390" is sent as
                // "22.57260%2C+88.36390"; keys must already be form-safe.
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The answer must be a JSON object; an array or plain text makes getAsJsonObject
                // throw, and that is reported as a test failure.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any I/O or parse failure fails the calling test directly rather than being declared
            // by every helper.
            throw new AssertionError(e);
        }
    }

    /** A ride for now to Howrah Station as the trip sheets book it: the ride's id. */
    static String book(String vehicleType, String payment, String rideType) {
        // Today is used for both the request and the return date at 10:00, making this a ride for
        // now rather than a later booking.
        String today = TimeUtils.getCurrentDate("yyyy-MM-dd");
        // Books with status_ride 1, status_payment 0 and store_id 0 (no driver yet) at a fixed
        // fare of 85, and returns the id from the answer. payment is the payment-method id: the
        // tests pass "1" for cash and "3" for online.
        return post("index.php/api/saveridebooking", "user_id", "1", "pickup_name", "22.57260, 88.36390",
                "pickup_latitude", "22.5726", "pickup_longitude", "88.3639", "dropup_name", "Howrah Station",
                "dropup_latitude", "22.5839", "dropup_longitude", "88.3426", "place", "", "number_people", "1",
                "distance", "2.5 km", "duration", "6 mins", "amount", "85", "status_ride", "1", "status_payment", "0",
                "store_id", "0", "id_payment_method", payment, "return_status", "1", "riderequest", today,
                "riderequest_time", "10:00", "return_date", today, "return_time", "10:00", "return_hour", "",
                "ridetype", rideType, "vehicle_type_id", vehicleType).get("id").getAsString();
    }

    /**
     * Changes a ride's status as the given driver (store_id). The tests use 3 for accepted, 5 for
     * started and 6 for ended. A false response fails with the whole answer as the message.
     */
    static void driver(String rideId, String driverId, String status) {
        JsonObject answer = post("store/index.php/api/change_ride_status", "ride_id", rideId, "store_id", driverId,
                "status", status, "locationx", "", "locationy", "");
        assertTrue(answer.toString(), answer.get("response").getAsBoolean());
    }

    /** The driver accepts: the server, then the push the driver's acceptance sends. */
    static void accept(DriverTrackingActivity tracking, String rideId, String driverId) {
        // the waiting screen's own poll has come back: the push's fetch is the only one in flight, and
        // no older answer can replace the accepted ride
        TestSupport.waitFor(() -> !polling(tracking));
        // The server is updated before the push, so the fetch the push starts already reads the
        // ride as accepted.
        driver(rideId, driverId, "3");
        Map<String, String> data = new HashMap<>();
        data.put("type", "request_accepted");
        data.put("ride_id", rideId);
        // The push carries only the type and the ride id; the service is created and fed the
        // message as the messaging service would deliver it.
        Robolectric.setupService(FMS.class).onMessageReceived(new RemoteMessage(data, null));
        // Returns only once the driver's details are shown, so callers can read the driver's name,
        // OTP and fare straight away.
        TestSupport.waitFor(() -> tracking.findViewById(R.id.layoutDriverDetails).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the screen's private flag that is true while its own poll is in flight; a renamed
     * field fails the test with an AssertionError.
     */
    private static boolean polling(DriverTrackingActivity tracking) {
        try {
            java.lang.reflect.Field f = DriverTrackingActivity.class.getDeclaredField("isApiCallInProgress");
            f.setAccessible(true);
            return f.getBoolean(tracking);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The driver's app writes its part of the tracking node. */
    static void node(String key, String... fields) {
        Map<String, Object> update = new HashMap<>();
        // All values are written as strings, e.g. "dlat" → "22.5760".
        for (int i = 0; i < fields.length; i += 2) update.put(fields[i], fields[i + 1]);
        // updateChildren merges these fields into the node and leaves the others in place, so
        // writing only rstatus keeps the last position.
        FirebaseDatabase.getInstance().getReference().child("tracking/" + key).updateChildren(update, (error, ref) -> { });
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or null when none has it yet.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    @Test
    public void acceptedDriverIsTrackedToTheEndOfTheRideAndRated() {
        // Vehicle type 1 paid in cash (payment 1), as a daily ride.
        String id = book("1", "1", "Daily");
        DriverTrackingActivity tracking = (DriverTrackingActivity) RidesTest.rides();
        // Before any driver accepts, the screen shows its waiting progress.
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.layoutWaitingProgress).getVisibility());
        accept(tracking, id, "101");
        View screen = tracking.getWindow().getDecorView();
        assertEquals("Bikash Das", text(screen, R.id.textDriverName));
        // The OTP shown must be the one the backend stored with the ride, not one made by the app.
        assertEquals(Backend.find("rides", "id", id).get("otp").getAsString(), text(screen, R.id.textOtp));
        assertEquals("₹ 85", text(screen, R.id.textCost));

        tracking.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:9830000101", shadowOf(tracking).getNextStartedActivity().getDataString());
        tracking.findViewById(R.id.btnShare).performClick();
        // Sharing sends a maps link to the booked pick-up point, 22.5726,88.3639.
        assertEquals("http://www.google.com/maps/place/22.5726,88.3639",
                shadowOf(tracking).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // the driver comes: the marker follows the position the driver's app writes
        GoogleMap map = RidesTest.map(tracking);
        // Status 4 is written to the node only, with no server call; the screen takes both the
        // position and the status text from the node.
        node("1101", "dlat", "22.5760", "dlng", "88.3690", "rstatus", "4");
        // The marker is found by the vehicle's number as its title and must move to the written
        // latitude.
        TestSupport.waitFor(() -> marker(map, "WB 02 AB 1234").getPosition().latitude == 22.5760);
        assertEquals("Driver is coming...", text(screen, R.id.textStatus));
        driver(id, "101", "5");
        node("1101", "rstatus", "5");
        TestSupport.waitFor(() -> "Ride Started".equals(text(screen, R.id.textStatus)));
        assertEquals(View.GONE, tracking.findViewById(R.id.btnCancel).getVisibility());
        // With a cash ride the Pay button stays hidden after the ride starts.
        assertEquals(View.GONE, tracking.findViewById(R.id.btnPay).getVisibility()); // paid in cash

        driver(id, "101", "6");
        node("1101", "rstatus", "6");
        // Status 6 on the node moves the tracking screen on to the completion screen.
        RideCompleteActivity done = (RideCompleteActivity) RidesTest.following(tracking);
        assertTrue(TestSupport.texts(done.getWindow().getDecorView()).containsAll(List.of("Ride completed", "₹ 85", "₹ 0")));
        done.findViewById(R.id.btnFeedback).performClick();
        DriverFeedbackActivity feedback = (DriverFeedbackActivity) TestSupport.next(done);
        // Feedback is tied to the ride through its id, passed as "order_id".
        assertEquals(id, feedback.getIntent().getStringExtra("order_id"));
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        feedback.findViewById(R.id.radioMobileOfferedNo).performClick();
        feedback.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(feedback::isFinishing);
        // A submitted rating ends the feedback screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    @Test
    public void waitingRideIsCanceledButAFinishedOneIsNot() {
        String id = book("1", "1", "Daily");
        DriverTrackingActivity tracking = (DriverTrackingActivity) RidesTest.rides();
        tracking.findViewById(R.id.btnCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RidesTest.following(tracking) instanceof VehicleHomeActivity);
        // Confirming the cancel while the ride still waits sets its status to 2 on the server.
        assertEquals("2", Backend.find("rides", "id", id).get("status_ride").getAsString());

        // the driver ended the next ride before the passenger's cancel arrives
        String next = book("2", "1", "Daily");
        DriverTrackingActivity again = (DriverTrackingActivity) RidesTest.rides();
        // The second ride is accepted, started and ended by driver 103 before the passenger's
        // cancel is sent.
        for (String status : new String[]{"3", "5", "6"}) driver(next, "103", status);
        again.findViewById(R.id.btnCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel of an ended ride is answered with a toast; the screen stays open and the
        // status stays 6.
        TestSupport.waitFor(() -> "The ride is completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals("6", Backend.find("rides", "id", next).get("status_ride").getAsString());
    }

    @Test
    public void onlinePaymentIsRefusedByTheGatewayThenPaidAndRecorded() {
        // Vehicle type 2 paid online (payment 3), so the Pay button appears once the ride has
        // started.
        String id = book("2", "3", "Daily");
        DriverTrackingActivity tracking = (DriverTrackingActivity) RidesTest.rides();
        accept(tracking, id, "103");
        driver(id, "103", "5");
        node("1103", "rstatus", "5");
        Button pay = tracking.findViewById(R.id.btnPay);
        TestSupport.waitFor(() -> pay.getVisibility() == View.VISIBLE);

        pay.performClick();
        RazorpayActivity refused = (RazorpayActivity) TestSupport.next(tracking);
        TestSupport.waitFor(refused::isFinishing);
        // The refusing gateway's exception message reaches the user as a toast, and the payment
        // screen closes.
        assertEquals("Payment cancelled: no payment service is available", ShadowToast.getTextOfLatestToast());
        RidesTest.back(tracking, refused);
        assertEquals("Pay", pay.getText().toString());
        // A refused payment leaves the button as "Pay" and the ride's payment status at 0.
        assertEquals("0", Backend.find("rides", "id", id).get("status_payment").getAsString());

        // The gateway now answers with an id built from the amount it was given: the fare of 85
        // arrives as 8500, so the id is "pay_T8500".
        Checkout.gateway = options -> "pay_T" + options.getLong("amount");
        pay.performClick();
        RazorpayActivity paid = (RazorpayActivity) TestSupport.next(tracking);
        TestSupport.waitFor(paid::isFinishing);
        RidesTest.back(tracking, paid);
        assertEquals("Paid", pay.getText().toString());
        assertEquals("1", Backend.find("rides", "id", id).get("status_payment").getAsString());
        // The payment id is recorded against the ride in ride_payments, and the ride is marked
        // paid.
        assertEquals("pay_T8500", Backend.find("ride_payments", "ride_id", id).get("payment_id").getAsString());
    }

    @Test
    public void myRidesListsTheUsersRidesAndShowsOnesDetails() {
        String id = book("1", "1", "Outstation");
        // For an outstation booking the ride check opens the home screen, not the tracking screen.
        VehicleHomeActivity home = (VehicleHomeActivity) RidesTest.rides();
        TestSupport.waitFor(() -> true);
        home.findViewById(R.id.btnMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMyBooking).performClick();
        MyRidesActivity rides = (MyRidesActivity) TestSupport.next(home);
        RecyclerView list = RidesTest.list(rides.getWindow().getDecorView(), R.id.listRides, 1);
        // The row's code is "RD" plus the id padded to five digits, e.g. id 42 gives "Cab .
        // RD00042"; the ride is still pending at the booked fare.
        assertTrue(TestSupport.texts(list).containsAll(List.of("Cab . RD" + String.format("%05d", Integer.parseInt(id)), "Pending", "₹ 85")));
        RidesTest.tapRow(list, 0);
        RideDetailsActivity details = (RideDetailsActivity) TestSupport.next(rides);
        View screen = details.getWindow().getDecorView();
        TestSupport.waitFor(() -> "Pending".equals(text(screen, R.id.textStatus)));
        // The booked distance "2.5 km" is shown as "2.5KM".
        assertEquals("2.5KM", text(screen, R.id.textDistance));
        assertEquals("Howrah Station", text(screen, R.id.textDropAtAddress));
        details.findViewById(R.id.btnNavigate).performClick();
        // Navigate opens a geo URI at the ride's pick-up point.
        assertEquals("geo:22.5726,88.3639?q=22.5726,88.3639", shadowOf(details).getNextStartedActivity().getDataString());
    }
}
