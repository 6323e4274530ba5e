package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydanex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.vehicle.acts.DriverTrackingActivity;
import quabelia.city.passenger.vehicle.acts.FavPlacesActivity;
import quabelia.city.passenger.vehicle.acts.PlaceSearchActivity;
import quabelia.city.passenger.vehicle.acts.RideCompleteActivity;
import quabelia.city.passenger.vehicle.acts.VehicleHomeActivity;
import quabelia.city.passenger.vehicle.fragments.CheckoutFragment1;
import quabelia.city.passenger.vehicle.fragments.CheckoutFragment2;
import quabelia.city.passenger.vehicle.models.Trip;

/** Rides, part 1: from the app's start to a booked ride, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RidesTest {

    @Before
    public void setUp() {
        prepare();
    }

    /** The device, the store and settings the start screen saves, and a backend without the user's rides. */
    static void prepare() {
        TestSupport.launched();
        // the backend stand-in lives as long as the JVM: each test starts without the user's rides
        synchronized (Backend.data()) {
            Backend.table("rides").asList().removeIf(r -> r.getAsJsonObject().get("user_id").getAsString().equals("1"));
            Backend.table("ride_fav_places").asList().clear();
            Backend.table("ride_place_uses").asList().clear();
            Backend.table("ride_places").asList().removeIf(r -> !r.getAsJsonObject().get("user_id").getAsString().equals("0"));
        }
    }

    /** Signs in (once); the home screen's drawer item Rides opens the ride check, which opens the next ride screen. */
    static Activity rides() {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = new Prefs(app).isLoggedIn() ? TestSupport.open(new Intent(app, MainActivity.class))
                : TestSupport.signIn("9876543210", "ravi@123");
        assertTrue(main instanceof MainActivity);
        shadowOf(main.getApplication()).clearNextStartedActivities();
        TestSupport.withText(main.getWindow().getDecorView(), "Rides").performClick();
        Activity check = TestSupport.next(main);
        return following(check);
    }

    static Activity following(Activity from) {
        TestSupport.waitFor(() -> shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        return TestSupport.next(from);
    }

    static GoogleMap map(FragmentActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    static List<Object> tags(GoogleMap map) {
        List<Object> tags = new ArrayList<>();
        for (Marker m : map.getMarkers()) tags.add(m.getTag());
        return tags;
    }

    /** Hands the result of the screen opened for a result back to its opener. */
    static void back(Activity opener, Activity opened) {
        assertTrue(opened.isFinishing());
        shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Picks the drop on the place picker, typing its coordinates as a user would, once the pick-up is known. */
    static void pickDrop(VehicleHomeActivity home, String latitude, String longitude) {
        TestSupport.waitFor(() -> !text(home.getWindow().getDecorView(), R.id.textPickUpLocation).isEmpty());
        home.findViewById(R.id.btnChooseDropAtLocation).performClick();
        Activity picker = TestSupport.next(home);
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(latitude);
        ((EditText) form.getChildAt(1)).setText(longitude);
        form.getChildAt(2).performClick();
        back(home, picker);
    }

    /** On the trip sheet v: the first vehicle type for that many passengers, then the first payment type (cash), booked. */
    static void bookFirstTypeInCash(VehicleHomeActivity home, View v, String passengers) {
        tapRow(list(v, R.id.listVehicleTypes, 2), 0);
        ((EditText) v.findViewById(R.id.fieldTotalPassengers)).setText(passengers);
        v.findViewById(R.id.btnContinue).performClick();
        View p = sheet(home, CheckoutFragment2.class).getView();
        tapRow(list(p, R.id.listPaymentTypes, 2), 0);
        p.findViewById(R.id.btnBookTrip).performClick();
    }

    /** On the trip sheet v: that pick-up time, chosen on the time picker. */
    static void pickupAt(View v, int hour, int minute) {
        v.findViewById(R.id.fieldPickupTime).performClick();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static RecyclerView list(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static void tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T sheet(FragmentActivity screen, Class<T> type) {
        TestSupport.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        TestSupport.waitFor(() -> true);
        return (T) screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).reduce((a, b) -> b).get();
    }

    /** A private field of a screen: what it holds but doesn't show. */
    static Object field(Object screen, String name) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Searches a place by name in the place search the label opens, and takes the one found. */
    static void search(VehicleHomeActivity home, int label, String name) {
        TestSupport.waitFor(() -> !text(home.getWindow().getDecorView(), R.id.textPickUpLocation).isEmpty());
        home.findViewById(label).performClick();
        PlaceSearchActivity search = (PlaceSearchActivity) TestSupport.next(home);
        ((EditText) search.findViewById(R.id.text_place)).setText(name);
        tapRow(list(search.getWindow().getDecorView(), R.id.list_places, 1), 0);
        back(home, search);
    }

    @Test
    public void homeMapShowsTheVehiclesNearAndPicksUpAtTheDevicesLocation() {
        VehicleHomeActivity home = (VehicleHomeActivity) rides();
        GoogleMap map = map(home);
        TestSupport.waitFor(() -> tags(map).contains("3"));
        // cabs 1 and 2 and auto 3 are within 5 km; the toto 9 km away is not shown
        assertTrue(tags(map).containsAll(List.of("1", "2", "3")));
        assertFalse(tags(map).contains("4"));
        TestSupport.waitFor(() -> !text(home.getWindow().getDecorView(), R.id.textPickUpLocation).isEmpty());
        assertEquals("22.5726 N 88.3639 E, Quabelia 757836", text(home.getWindow().getDecorView(), R.id.textPickUpLocation));
        assertEquals(TestSupport.LAT, map.getCameraPosition().target.latitude, 1e-9);
        // the map follows the device as it moves
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(22.5800);
        moved.setLongitude(88.3700);
        moved.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        TestSupport.waitFor(() -> map.getCameraPosition().target.latitude == 22.5800);
    }

    @Test
    public void searchedDropGivesRouteFaresDriversAndABooking() {
        VehicleHomeActivity home = (VehicleHomeActivity) rides();
        search(home, R.id.textDropAtLocation, "howrah");
        assertEquals("Howrah Station", text(home.getWindow().getDecorView(), R.id.textDropAtLocation));

        View v = sheet(home, CheckoutFragment1.class).getView();
        assertEquals("2.5 km · 6 mins", text(v, R.id.textAway));
        // Daily: base fare and the rate per km of the 2.5 km route, for the types on duty nearby
        RecyclerView types = list(v, R.id.listVehicleTypes, 2);
        assertEquals(List.of("Cab", "₹ 85", "Auto", "₹ 48"), TestSupport.texts(types));
        // Rentals 5 h, then Daily again: the Daily fares come back
        v.findViewById(R.id.btnRentals).performClick();
        tapRow(list(v, R.id.listHourTypes, 12), 4);
        TestSupport.waitFor(() -> TestSupport.texts(types).contains("₹ 900"));
        // a type tapped, then 4 h: its 5 h fare is gone, so Continue asks for a type again
        tapRow(types, 0);
        tapRow(list(v, R.id.listHourTypes, 12), 3);
        TestSupport.waitFor(() -> TestSupport.texts(types).contains("₹ 720"));
        ((EditText) v.findViewById(R.id.fieldTotalPassengers)).setText("2");
        v.findViewById(R.id.btnContinue).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CheckoutFragment2));
        assertNotNull(ShadowToast.getLatestToast().getView());
        v.findViewById(R.id.btnDaily).performClick();
        assertEquals(View.GONE, types.getVisibility()); // no rental fare to tap while the Daily ones load
        TestSupport.waitFor(() -> TestSupport.texts(types).equals(List.of("Cab", "₹ 85", "Auto", "₹ 48")));
        tapRow(types, 0);
        ((EditText) v.findViewById(R.id.fieldTotalPassengers)).setText("2");
        v.findViewById(R.id.btnContinue).performClick();

        View p = sheet(home, CheckoutFragment2.class).getView();
        assertEquals(List.of("Cash", "Online"), TestSupport.texts(list(p, R.id.listPaymentTypes, 2)));
        tapRow(list(p, R.id.listDrivers, 1), 0); // the offline cab's driver is not offered
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Bikash Das", text(details.getWindow().getDecorView(), R.id.textName));
        details.findViewById(R.id.btnSelect).performClick();
        p.findViewById(R.id.btnBookTrip).performClick();
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());
        tapRow(list(p, R.id.listPaymentTypes, 2), 1);
        p.findViewById(R.id.btnBookTrip).performClick();

        DriverTrackingActivity tracking = (DriverTrackingActivity) following(home);
        assertEquals("Daily", tracking.getIntent().getStringExtra("TripType"));
        Trip booked = new Gson().fromJson(tracking.getIntent().getStringExtra("data"), Trip.class);
        JsonObject ride = Backend.find("rides", "id", booked.getRideId());
        assertEquals("1", ride.get("status_ride").getAsString());
        assertEquals("101", ride.get("store_id").getAsString());
        assertEquals("3", ride.get("id_payment_method").getAsString());
        assertEquals("85", ride.get("amount").getAsString());
        assertEquals("2", ride.get("number_people").getAsString());
        assertEquals("Howrah Station", ride.get("dropup_name").getAsString());
        assertEquals(TimeUtils.getCurrentDate("yyyy-MM-dd"), ride.get("retrun_date").getAsString());

        // the screen made again (as on a rotation) with both sheets up: they close, having no trip
        ActivityController<VehicleHomeActivity> turned = Robolectric.buildActivity(VehicleHomeActivity.class, home.getIntent()).setup();
        search(turned.get(), R.id.textDropAtLocation, "howrah");
        View t = sheet(turned.get(), CheckoutFragment1.class).getView();
        tapRow(list(t, R.id.listVehicleTypes, 2), 0);
        ((EditText) t.findViewById(R.id.fieldTotalPassengers)).setText("2");
        t.findViewById(R.id.btnContinue).performClick();
        sheet(turned.get(), CheckoutFragment2.class);
        turned.recreate();
        TestSupport.waitFor(() -> turned.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof CheckoutFragment1 || f instanceof CheckoutFragment2));
    }

    @Test
    public void pickedDropRoutesAndTheFavouriteMadeOfItStartsATrip() {
        VehicleHomeActivity home = (VehicleHomeActivity) rides();
        pickDrop(home, "22.5448", "88.3426");

        CheckoutFragment1 trip = sheet(home, CheckoutFragment1.class);
        assertEquals("3.8 km · 9 mins", text(trip.getView(), R.id.textAway));
        assertEquals(1, map(home).getPolylines().size());
        // continue is refused until a vehicle type is chosen
        list(trip.getView(), R.id.listVehicleTypes, 2);
        ((EditText) trip.getView().findViewById(R.id.fieldTotalPassengers)).setText("1");
        trip.getView().findViewById(R.id.btnContinue).performClick();
        assertNotNull(ShadowToast.getLatestToast().getView());
        assertFalse(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CheckoutFragment2));

        trip.dismiss();

        // the trip button reopens the sheet with the driving time, also once the cycling time is in
        TestSupport.waitFor(() -> field(home, "cyclingDuration") != null);
        home.findViewById(R.id.btnCreateTrip).performClick();
        CheckoutFragment1 again = sheet(home, CheckoutFragment1.class);
        assertEquals("3.8 km · 9 mins", text(again.getView(), R.id.textAway));
        again.dismiss();

        // the same point searched by name becomes a favourite (once); from the favourites it makes the trip again.
        // (Howrah Station lies on the same meridian: only the same point at both ends is refused.)
        search(home, R.id.textPickUpLocation, "howrah");
        search(home, R.id.textDropAtLocation, "victoria");
        assertEquals("Victoria Memorial", text(home.getWindow().getDecorView(), R.id.textDropAtLocation));
        // a sheet for each new end: the second is the named drop's
        TestSupport.waitFor(() -> home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CheckoutFragment1).count() == 2);
        CheckoutFragment1 named = sheet(home, CheckoutFragment1.class);
        for (String answer : new String[]{"Added successfully", "This place is already a favourite"}) {
            named.getView().findViewById(R.id.btnAddToFav).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        named.dismiss();
        home.findViewById(R.id.btnFavs).performClick();
        FavPlacesActivity favs = (FavPlacesActivity) TestSupport.next(home);
        RecyclerView places = list(favs.getWindow().getDecorView(), R.id.listPlaces, 1);
        places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCreateTrip).performClick();
        back(home, favs);
        TestSupport.waitFor(() -> sheet(home, CheckoutFragment1.class) != named);
        assertEquals("Victoria Memorial", text(home.getWindow().getDecorView(), R.id.textDropAtLocation));
    }

    @Test
    public void dropPickedOnTheMapIsNamedByTheGeocoderSavedAsAFavouriteAndBooked() {
        VehicleHomeActivity home = (VehicleHomeActivity) rides();
        pickDrop(home, "22.6550", "88.3575");
        // the device's geocoder names the point; the drop's name is its address up to the first comma
        assertEquals("22.6550 N 88.3575 E  Quabelia 765835", text(home.getWindow().getDecorView(), R.id.textDropAtLocation));
        String name = "22.6550 N 88.3575 E";

        View v = sheet(home, CheckoutFragment1.class).getView();
        v.findViewById(R.id.btnAddToFav).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, Backend.find("ride_fav_places", "user_id", "1").get("place_name").getAsString());

        bookFirstTypeInCash(home, v, "1");
        Trip booked = new Gson().fromJson(following(home).getIntent().getStringExtra("data"), Trip.class);
        assertEquals(name, Backend.find("rides", "id", booked.getRideId()).get("dropup_name").getAsString());
    }

    @Test
    public void laterBookingEndsOnTheBookedScreenAndTheSamePlaceAtBothEndsIsRefused() throws InterruptedException {
        VehicleHomeActivity home = (VehicleHomeActivity) rides();
        search(home, R.id.textDropAtLocation, "park street");
        View v = sheet(home, CheckoutFragment1.class).getView();
        RecyclerView types = list(v, R.id.listVehicleTypes, 2);
        // outstation, round trip: twice the way at the outstation rate
        v.findViewById(R.id.btnOutstation).performClick();
        v.findViewById(R.id.rbRoundedTrip).performClick();
        v.findViewById(R.id.btnGetFair).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(types).contains("₹ 60"));
        // rentals: by the hours chosen, from a pick-up at 00:00, refused as past today and taken tomorrow
        v.findViewById(R.id.btnRentals).performClick();
        while (java.time.LocalTime.now().isBefore(java.time.LocalTime.of(0, 1))) Thread.sleep(1000); // until 00:00 is past
        pickupAt(v, 0, 0);
        assertEquals("Select valid time for Pickup.", ShadowToast.getTextOfLatestToast());
        java.time.LocalDate tomorrow = java.time.LocalDate.now().plusDays(1);
        v.findViewById(R.id.fieldPickupDate).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !date.isShowing());
        pickupAt(v, 0, 0);
        assertEquals("12:00 AM", text(v, R.id.fieldPickupTime));
        tapRow(list(v, R.id.listHourTypes, 12), 3);
        TestSupport.waitFor(() -> TestSupport.texts(types).contains("₹ 720"));
        bookFirstTypeInCash(home, v, "3");

        RideCompleteActivity booked = (RideCompleteActivity) following(home);
        JsonObject ride = Backend.find("rides", "id", booked.getIntent().getStringExtra("ride_id"));
        assertEquals("Rentals", ride.get("ridetype").getAsString());
        assertEquals("4", ride.get("retrun_hour").getAsString());
        assertEquals(tomorrow + " 00:00", ride.get("riderequest").getAsString() + " " + ride.get("riderequest_time").getAsString());
        assertEquals("0", ride.get("store_id").getAsString());
        assertTrue(TestSupport.texts(booked.getWindow().getDecorView()).containsAll(List.of("Park Street", "₹ 720")));

        // the places of the trip now come first in the place search; the pick-up as drop is refused
        home.findViewById(R.id.textDropAtLocation).performClick();
        PlaceSearchActivity search = (PlaceSearchActivity) TestSupport.next(home);
        RecyclerView found = list(search.getWindow().getDecorView(), R.id.list_places, 8);
        assertEquals(List.of("22.5726 N 88.3639 E, Quabelia 757836", "22.5726 N 88.3639 E, Quabelia 757836", "Park Street", "Park Street, Kolkata"),
                TestSupport.texts(found).subList(0, 4));
        tapRow(found, 0);
        back(home, search);
        assertEquals("Pickup and Drop location can't be same.", ShadowToast.getTextOfLatestToast());
        assertEquals("Park Street", text(home.getWindow().getDecorView(), R.id.textDropAtLocation));
    }
}
