/*
 * Drives the home-services tab, the booking list and the booking details and feedback screens
 * under Robolectric, against an in-process Backend whose tables the tests read and edit directly.
 * Each test signs in or opens an activity from a hand-built Intent. It then clicks through the
 * views, waits for list row counts, and checks both what the screens show and what changed in
 * Backend tables, the local cart database or Prefs. Backend data outlives a single test, so setUp
 * restores the orders and feedback rows that tests change. Every direct edit or read of Backend is
 * made while holding the lock on Backend.data().
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.in;
import static quabelia.city.passenger.TestSupport.row;
import static quabelia.city.passenger.TestSupport.rows;
import static quabelia.city.passenger.TestSupport.shown;
import static quabelia.city.passenger.TestSupport.text;
import static quabelia.city.passenger.TestSupport.touch;
import static quabelia.city.passenger.TestSupport.withText;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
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

import java.util.HashMap;
import java.util.List;

import backend.Backend;
import quabelia.city.passenger.acts.CouponsActivity;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.ViewImageActivity;
import quabelia.city.passenger.acts.booking.BookingDetailsActivity;
import quabelia.city.passenger.acts.booking.FeedbackActivity;
import quabelia.city.passenger.acts.booking.MyBookingsActivity;
import quabelia.city.passenger.fragments.service.BookingHistoryFragment;
import quabelia.city.passenger.fragments.service.PackagesFragment;
import quabelia.city.passenger.fragments.service.ServiceDetailsFragment;
import quabelia.city.passenger.fragments.service.ServicesFragment;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.Prefs;

/** Home services and bookings, from the services tab and the bookings screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Application context handed to MyDB and Prefs, so the assertions read the same local storage
     * the screens write.
     */
    private Context app;

    @Before
    public void setUp() {
        TestSupport.launched();
        app = RuntimeEnvironment.getApplication();
        // the bookings as the stand-in's data starts them (the backend lives as long as the JVM)
        synchronized (Backend.data()) {
            // The cancel tests move order 5001 to "3" or "4", and the pending list needs it back
            // at "0" to show it again.
            Backend.find("orders", "sale_id", "5001").addProperty("status", "0");
            // The feedback test sets this flag to "1", which hides the feedback button; resetting
            // it lets the button show and the form be submitted again.
            Backend.find("orders", "sale_id", "5003").addProperty("feedback_submited", "0");
            // Each find returns a single match, so the loop keeps removing rows until none are
            // left for order 5003. Without it, the feedback test's null check would fail on a row
            // added by an earlier run.
            JsonObject given;
            while ((given = Backend.find("customer_feedback", "order_id", "5003")) != null) Backend.table("customer_feedback").remove(given);
        }
    }

    private static MainActivity home() {
        // The cast assumes sign-in lands on MainActivity; this customer's data gives the category,
        // deal and booking counts the tests wait for.
        return (MainActivity) TestSupport.signIn("9876500009", "kiran@123");
    }

    /** The activity started most recently. */
    private static Intent lastStarted(Activity from) {
        // Robolectric records every started intent and each call takes one off that record. That
        // is why a test clears the record first when an earlier start could be returned instead.
        Intent last = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", last);
        return last;
    }

    private static String status(String saleId) {
        // Read under the same lock setUp uses, so it does not interleave with Backend requests
        // made by the screens.
        synchronized (Backend.data()) {
            return Backend.find("orders", "sale_id", saleId).get("status").getAsString();
        }
    }

    @Test
    public void servicesHomeOpensPackagesAndPagesTheirServices() {
        MainActivity main = home();
        // The four home sections load separately, so all four counts must hold before going on.
        // The featured slider's ViewPager is its first child and has a single page here.
        TestSupport.waitFor(() -> rows(main.findViewById(R.id.listCategories)) == 3
                && rows(main.findViewById(R.id.listDeals)) == 3 && rows(main.findViewById(R.id.listTopSelling)) == 4
                && ((ViewPager) ((ViewGroup) main.findViewById(R.id.sliderFeatured)).getChildAt(0)).getAdapter().getCount() == 1); // its own
        RecyclerView categories = main.findViewById(R.id.listCategories);
        assertTrue(TestSupport.texts(categories).containsAll(List.of("Home cleaning", "Appliance repair", "Salon at home")));
        assertEquals("Top services", text(main.getWindow().getDecorView(), R.id.textTopSelling));
        // No service has been opened yet in this test, so the recently-viewed section stays
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layoutRecentlyViewed).getVisibility());
        // Clears the starts made while signing in, so lastStarted returns the one from the offers
        // button.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        in(shown(main), R.id.btnOffers).performClick();
        assertEquals(CouponsActivity.class.getName(), lastStarted(main).getComponent().getClassName());

        // a category of exactly two packages opens its second at once
        touch(categories, 1);
        // The category at index 1 skips the package list and goes straight to a ServicesFragment
        // with a single service.
        TestSupport.waitFor(() -> shown(main) instanceof ServicesFragment && rows(in(shown(main), R.id.listProducts)) == 1);
        assertTrue(TestSupport.texts(in(shown(main), R.id.listProducts)).contains("Washing machine repair"));

        main.onBackPressed();
        // Waits for the home list to fill again after going back. The list is looked up afresh
        // instead of reusing the earlier categories reference.
        TestSupport.waitFor(() -> rows(main.findViewById(R.id.listCategories)) == 3);
        touch(main.findViewById(R.id.listCategories), 0);
        // The first category shows its three packages, and the action bar takes the category's
        // name.
        TestSupport.waitFor(() -> shown(main) instanceof PackagesFragment && rows(in(shown(main), R.id.listPackages)) == 3);
        assertEquals("Home cleaning", main.getSupportActionBar().getTitle().toString());
        row(in(shown(main), R.id.listPackages), 0).performClick();

        // "Deep cleaning" holds 11 services: a page of 10, then 1 more on scrolling, then the end
        TestSupport.waitFor(() -> shown(main) instanceof ServicesFragment && rows(in(shown(main), R.id.listProducts)) == 10);
        RecyclerView services = in(shown(main), R.id.listProducts);
        // Scrolling 100000 pixels reaches the end of the 10 rows, which asks for the next page: 10
        // + 1 = 11 rows. A second scroll at 11 finds nothing more, so the no-more layout shows and
        // the count stays 11.
        services.scrollBy(0, 100000);
        TestSupport.waitFor(() -> rows(services) == 11);
        services.scrollBy(0, 100000);
        TestSupport.waitFor(() -> in(shown(main), R.id.layoutNoMoreRecordFound).getVisibility() == View.VISIBLE);
        assertEquals(11, rows(services));
    }

    @Test
    public void topSellingDealsAndServiceDetailsAddToTheServiceCart() {
        // a grocery item already waits in the cart: the badge counts services only
        HashMap<String, String> grocery = new HashMap<>();
        // Every column is "1", so this row's service_type is "1", the shopping kind. The
        // getCartCount("2") check below counts only the service row.
        for (String key : new String[]{"product_id", "product_name", "category_id", "parent_cat_id", "product_description", "deal_price",
                "start_date", "start_time", "end_date", "end_time", "price", "product_image", "status", "in_stock", "unit_value", "unit",
                "rewards", "stock", "title", "store_id", "store_name", "store_image", "service_type"}) grocery.put(key, "1");
        // Quantity 3 of the grocery item. The service badge below still reads "1", so grocery rows
        // are left out of it.
        new MyDB(app).insertCartItem(grocery, 3f);

        MainActivity main = home();
        TestSupport.waitFor(() -> rows(main.findViewById(R.id.listDeals)) == 3);
        main.findViewById(R.id.btnViewTopSelling).performClick();
        // Top services lists 9 rows, led by AC servicing.
        TestSupport.waitFor(() -> shown(main) instanceof ServicesFragment && rows(in(shown(main), R.id.listProducts)) == 9);
        assertEquals("AC servicing", text(row(in(shown(main), R.id.listProducts), 0), R.id.textTitle));

        main.onBackPressed();
        // Checks btnViewDeals for null before clicking, because the home views are only there
        // again once the home screen is shown after going back.
        TestSupport.waitFor(() -> main.findViewById(R.id.btnViewDeals) != null && rows(main.findViewById(R.id.listDeals)) == 3);
        main.findViewById(R.id.btnViewDeals).performClick();
        TestSupport.waitFor(() -> shown(main) instanceof ServicesFragment && rows(in(shown(main), R.id.listProducts)) == 2);
        row(in(shown(main), R.id.listProducts), 0).performClick();

        TestSupport.waitFor(() -> shown(main) instanceof ServiceDetailsFragment && "Kitchen deep cleaning".equals(text(shown(main).requireView(), R.id.textTitle)));
        View details = shown(main).requireView();
        assertEquals("₹ 499", text(details, R.id.textPrice));
        assertEquals("37% OFF", text(details, R.id.textDiscount));
        // Add switches the details to the stepper at 1 and writes one service-type row.
        details.findViewById(R.id.btnAddProduct).performClick();
        assertEquals("1", text(details, R.id.textTotalUnit));
        assertEquals(1, new MyDB(app).getCartCount("2"));
        // The badge counts service rows, not units or grocery rows.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.textCartCount));

        // back home, the service is recently viewed; from there its details show the cart's quantity
        main.onBackPressed();
        // Two backs: details to the deals list, then the deals list to home.
        main.onBackPressed();
        TestSupport.waitFor(() -> main.findViewById(R.id.layoutRecentlyViewed) != null
                && main.findViewById(R.id.layoutRecentlyViewed).getVisibility() == View.VISIBLE);
        // The click goes to the row's image view. The details read the quantity back from the
        // cart, so Add is hidden and the stepper shows 1.
        row(main.findViewById(R.id.listRecentlyViewed), 0).findViewById(R.id.imgProduct).performClick();
        TestSupport.waitFor(() -> shown(main) instanceof ServiceDetailsFragment && "1".equals(text(shown(main).requireView(), R.id.textTotalUnit))
                && in(shown(main), R.id.btnAddProduct).getVisibility() == View.GONE);
        // Plus raises the cart row for product 2012 in store "2" to 2. The badge stays "1" because
        // it counts rows, not units.
        in(shown(main), R.id.btnAddUnit).performClick();
        assertEquals("2", text(shown(main).requireView(), R.id.textTotalUnit));
        assertEquals("2", new MyDB(app).getCartItemQty("2012", "2"));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.textCartCount));

        // the full image
        shadowOf(main.getApplication()).clearNextStartedActivities();
        in(shown(main), R.id.imgProduct).performClick();
        Intent image = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        // The full-image screen gets the service image's URL in the "url" extra.
        assertTrue(image.getStringExtra("url").endsWith("/s2012.png"));
    }

    @Test
    public void pendingBookingIsShownAndCancelledThenMovesToThePastTab() {
        MainActivity main = home();
        // The returned intent is built into a real activity through a controller, so the test can
        // later pause and resume it.
        main.showBookings(null);
        Intent open = lastStarted(main);
        assertEquals(MyBookingsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MyBookingsActivity> bookings = Robolectric.buildActivity(MyBookingsActivity.class, open).setup();
        RecyclerView pending = bookings.get().findViewById(R.id.listOrders);
        TestSupport.waitFor(() -> rows(pending) == 2);
        // Order 5001 is the second of the two pending rows.
        View first = row(pending, 1);
        assertTrue(TestSupport.texts(first).containsAll(List.of("5001", "Pending", "Quabelia City Mart", "COD", "₹ 649")));

        first.performClick();
        Intent details = lastStarted(bookings.get());
        BookingDetailsActivity booking = (BookingDetailsActivity) TestSupport.open(details);
        TestSupport.waitFor(() -> rows(booking.findViewById(R.id.listOrders)) == 1);
        assertEquals("Date: Jun 12, 2024", text(booking.getWindow().getDecorView(), R.id.textDate));
        assertEquals("4821", text(booking.getWindow().getDecorView(), R.id.txt_otp));
        // Cancel asks for confirmation first. Once the positive button is clicked and Backend
        // accepts, the details screen finishes, the status becomes "3" and Prefs records a
        // cancellation.
        booking.findViewById(R.id.btn_order_detail_cancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(booking::isFinishing);
        assertEquals("3", status("5001"));
        assertTrue(new Prefs(app).isOrderCanceled());

        // back on the list it is gone; the past tab shows it cancelled and takes the flag down
        bookings.pause().resume();
        TestSupport.waitFor(() -> rows(pending) == 1);
        ((TabLayout) bookings.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The history fragment is null until its view exists, so history() is checked before its
        // list is queried. The cancelled 5001 is the third past row.
        TestSupport.waitFor(() -> history(bookings.get()) != null && rows(in(history(bookings.get()), R.id.listOrders)) == 3);
        assertTrue(TestSupport.texts(row(in(history(bookings.get()), R.id.listOrders), 2)).containsAll(List.of("5001", "Canceled")));
        // Showing the past tab clears the cancellation flag that the cancel set.
        assertFalse(new Prefs(app).isOrderCanceled());
    }

    @Test
    public void cancelIsRefusedOnceTheBookingIsDone() {
        // Opens the details screen straight from a hand-built intent carrying the booking's
        // fields, with status "0", so Cancel is offered.
        BookingDetailsActivity booking = (BookingDetailsActivity) TestSupport.open(new Intent(app, BookingDetailsActivity.class)
                .putExtra("sale_id", "5001").putExtra("date", "2024-06-12").putExtra("time", "10:00 AM-12:00 PM")
                .putExtra("total", "649").putExtra("status", "0").putExtra("deli_charge", "50").putExtra("otp", "4821"));
        // the professional completes it while the screen is open
        synchronized (Backend.data()) {
            // Completes the order only after the screen has opened, so the screen still offers
            // Cancel while Backend now holds status "4".
            Backend.find("orders", "sale_id", "5001").addProperty("status", "4");
        }
        booking.findViewById(R.id.btn_order_detail_cancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused cancel shows the generic error toast. The screen stays open, the status is
        // left at "4" and no cancellation flag is set.
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(booking.isFinishing());
        assertEquals("4", status("5001"));
        assertFalse(new Prefs(app).isOrderCanceled());
    }

    private static Fragment history(FragmentActivity a) {
        // Returns the first BookingHistoryFragment that has a view, or null while none has one
        // yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof BookingHistoryFragment && f.getView() != null) return f;
        return null;
    }

    @Test
    public void pastBookingTakesFeedbackOnlyWithARating() {
        // Called only to sign in; the returned activity is not needed.
        home();
        // With service_type "2" the past tab lists two bookings: 5004, which is cancelled, and
        // 5003, which is completed.
        ActivityController<MyBookingsActivity> bookings = Robolectric.buildActivity(MyBookingsActivity.class,
                new Intent(app, MyBookingsActivity.class).putExtra("service_type", "2")).setup();
        ((TabLayout) bookings.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.waitFor(() -> history(bookings.get()) != null && rows(in(history(bookings.get()), R.id.listOrders)) == 2);
        RecyclerView past = in(history(bookings.get()), R.id.listOrders);
        assertEquals(View.GONE, row(past, 0).findViewById(R.id.btnFeedback).getVisibility()); // 5004, cancelled
        View done = row(past, 1);
        assertTrue(TestSupport.texts(done).containsAll(List.of("5003", "Completed")));
        done.findViewById(R.id.btnFeedback).performClick();

        Intent asked = lastStarted(bookings.get());
        // The feedback intent carries the professional's id taken from the booking.
        assertEquals("51", asked.getStringExtra("professionalId"));
        ActivityController<FeedbackActivity> form = Robolectric.buildActivity(FeedbackActivity.class, asked).setup();
        FeedbackActivity feedback = form.get();
        View submit = withText(feedback.getWindow().getDecorView(), "Submit");
        // Submitting with no rating is refused with a message, and no feedback row is written.
        submit.performClick();
        TestSupport.waitFor(() -> withText(feedback.getWindow().getDecorView(), "Please give a rating") != null);
        assertEquals(null, Backend.find("customer_feedback", "order_id", "5003"));

        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        ((RadioButton) feedback.findViewById(R.id.radioMobileOfferedYes)).setChecked(true);
        ((TextView) feedback.findViewById(R.id.fieldFeedback)).setText("Spotless, and on time.");
        submit.performClick();
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        JsonObject given = Backend.find("customer_feedback", "order_id", "5003");
        assertEquals("4.0", given.get("rating").getAsString());
        assertEquals("1", given.get("is_mobile_no_offered").getAsString());
        assertEquals("", given.get("is_mobile_no_asked").getAsString());
        // Submitting also marks the order as having feedback.
        assertEquals("1", Backend.find("orders", "sale_id", "5003").get("feedback_submited").getAsString());

        // The result is handed to the bookings list by hand with receiveResult. On it, the list
        // hides the feedback button of the rated row.
        shadowOf(bookings.get()).receiveResult(asked, Activity.RESULT_OK, shadowOf(feedback).getResultIntent());
        TestSupport.waitFor(() -> row(past, 1).findViewById(R.id.btnFeedback).getVisibility() == View.GONE);
    }
}
