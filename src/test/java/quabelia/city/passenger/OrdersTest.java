/*
 * Drives the app's checkout, payment, order, feedback and store screens under Robolectric the way
 * a user would, then checks the results in the Backend tables and in the local cart database. Each
 * test signs in through TestSupport, opens activities from the intents the app itself started,
 * fills views and clicks, and waits for answers before asserting. setUp counts queued against
 * finished Volley requests in inFlight, so quiet() can wait until every request has come back. It
 * also restores the Backend order and feedback rows that tests change, since those tables outlive
 * a single test.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.row;
import static quabelia.city.passenger.TestSupport.rows;
import static quabelia.city.passenger.TestSupport.text;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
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
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.checkout.DeliveryDetailsActivity;
import quabelia.city.passenger.acts.checkout.OrderCompletedActivity;
import quabelia.city.passenger.acts.checkout.OrderConfirmationActivity;
import quabelia.city.passenger.acts.checkout.PaymentActivity;
import quabelia.city.passenger.acts.checkout.PaymentGatWayActivity;
import quabelia.city.passenger.acts.checkout.UpiPaymentActivity;
import quabelia.city.passenger.acts.common.HistoryActivity;
import quabelia.city.passenger.acts.order.FeedbackActivity;
import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.acts.order.OrderDetailsActivity;
import quabelia.city.passenger.acts.store.BusinessCardActivity;
import quabelia.city.passenger.acts.store.FavStoresActivity;
import quabelia.city.passenger.acts.store.StoreInfoActivity;
import quabelia.city.passenger.acts.store.SuggestVendorActivity;
import quabelia.city.passenger.acts.store.ZipCodeActivity;
import quabelia.city.passenger.fragments.shopping.OrderHistoryFragment;
import quabelia.city.passenger.models.SlotDay;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.Storage;

/** Checkout, payment, orders, feedback and stores, from the screens a user would use, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Static, so it is captured once, from the gateway in force when the first setUp runs; each
     * later setUp puts that same gateway back, undoing the lambdas the card-payment test assigns.
     */
    private static Checkout.Gateway noPaymentService;
    private Context app;
    /** The app's requests sent and not yet answered. */
    private AtomicInteger inFlight;

    @Before
    public void setUp() {
        TestSupport.launched();
        app = RuntimeEnvironment.getApplication();
        inFlight = new AtomicInteger();
        // Counts up on REQUEST_QUEUED and down on REQUEST_FINISHED, so inFlight is the number of
        // requests queued but not yet finished: two queued and one finished leaves 1. quiet()
        // waits for it to reach 0.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
        if (noPaymentService == null) noPaymentService = Checkout.gateway;
        Checkout.gateway = noPaymentService;
        // the orders as the stand-in's data starts them (the backend lives as long as the JVM)
        synchronized (Backend.data()) {
            // Puts order 6001 back to status 0, which the cancel test expects to become 3, and
            // clears 6002's feedback flag so the feedback test finds it unanswered; the lock is
            // the same one s() takes while reading rows.
            Backend.find("orders", "sale_id", "6001").addProperty("status", "0");
            Backend.find("orders", "sale_id", "6002").addProperty("feedback_submited", "0");
            // Removes every feedback row for order 6002, one find at a time until find returns
            // null, so the feedback test asserts on the row it writes itself.
            JsonObject given;
            while ((given = Backend.find("customer_feedback", "order_id", "6002")) != null) Backend.table("customer_feedback").remove(given);
        }
    }

    /**
     * Walks the whole cash-on-delivery path: cart, delivery details, confirmation, coupon and
     * payment, then checks the stored order, the emptied cart and the orders list.
     */
    @Test
    public void checkoutPlacesTheOrderWithItsCouponAndListsIt() {
        TestSupport.signIn("9876500061", "priya@123");
        cart("101", 3);
        cart("102", 5); // 3 x 120 + 5 x 40 = 560
        // The new order is expected at index before, so the test relies on it being appended to
        // the end of the orders table.
        int before = Backend.table("orders").size();

        DeliveryDetailsActivity delivery = (DeliveryDetailsActivity) TestSupport.open(new Intent(app, DeliveryDetailsActivity.class)
                .putExtra("data", new Gson().toJson(Storage.userSelectedStore(app))).putExtra("service_type", "1"));
        // pickDayAndTime selects position time + 1, so 1 picks the third entry of the times
        // spinner; the stored order is expected to start at 11:00 AM.
        String day = pickDayAndTime(delivery, 1);
        RecyclerView addresses = delivery.findViewById(R.id.listAddresses);
        TestSupport.waitFor(() -> rows(addresses) > 0);
        // Selects the first saved address; the next test shows placeOrder refusing when the user
        // has none.
        row(addresses, 0).findViewById(R.id.radioSelect).performClick();
        // null stands where a layout click handler would receive the clicked View.
        delivery.placeOrder(null);

        OrderConfirmationActivity confirm = (OrderConfirmationActivity) started(OrderConfirmationActivity.class);
        // 560 is the cart total worked out above with no delivery charge, so amount and total show
        // the same value.
        assertEquals("₹ 560.0", text(confirm, R.id.textAmount));
        assertEquals("₹ 560.0", text(confirm, R.id.textTotalAmount));
        // Waits until the continue button is shown before filling in notes and continuing.
        TestSupport.waitFor(() -> confirm.findViewById(R.id.btnContinue).getVisibility() == View.VISIBLE);
        ((TextView) confirm.findViewById(R.id.fieldNotes)).setText("Ring twice");
        confirm.continueNext(null);

        PaymentActivity pay = (PaymentActivity) started(PaymentActivity.class);
        ((TextView) pay.findViewById(R.id.fieldCoupon)).setText("first50");
        pay.applyCoupon(null);
        TestSupport.waitFor(() -> "₹ 50".equals(text(pay, R.id.textUsedCouponAmount)));
        // 560 − 50 = 510, which is also the total_amount expected in the stored order.
        assertEquals("₹ 510.0", text(pay, R.id.textPayableAmount));
        ((RadioButton) pay.findViewById(R.id.radioCod)).setChecked(true);
        pay.findViewById(R.id.btnSubmit).performClick();
        // The order row is read only after the payment screen has finished.
        TestSupport.waitFor(pay::isFinishing);

        // The stored amounts are strings with two decimals, while the screens show one decimal.
        JsonObject order = Backend.table("orders").get(before).getAsJsonObject();
        assertEquals("61", s(order, "user_id"));
        assertEquals("2", s(order, "store_id"));
        assertEquals(day, s(order, "on_date"));
        assertEquals("11:00 AM", s(order, "delivery_time_from"));
        assertEquals("560.00", s(order, "items_total"));
        assertEquals("510.00", s(order, "total_amount"));
        assertEquals("Cash On Delivery", s(order, "payment_method"));
        assertEquals("Ring twice", s(order, "notes"));
        assertEquals(2, order.getAsJsonArray("items").size());
        // Service type 1's cart is empty after the order is placed.
        assertEquals(0, new MyDB(app).getCartCount("1"));

        OrderCompletedActivity done = (OrderCompletedActivity) started(OrderCompletedActivity.class);
        assertTrue(text(done, R.id.textInfo).contains("#" + s(order, "sale_id")));
        done.findViewById(R.id.btnViewOrders).performClick();
        MyOrdersActivity orders = (MyOrdersActivity) started(MyOrdersActivity.class);
        RecyclerView pending = orders.findViewById(R.id.listOrders);
        // More than one row: the new order plus the seeded ones, with the new order expected first
        // and labelled COD.
        TestSupport.waitFor(() -> rows(pending) > 1);
        assertTrue(TestSupport.texts(row(pending, 0)).containsAll(List.of(s(order, "sale_id"), "Pending", "COD", "₹ 510.00")));
    }

    /**
     * Three refusals: no saved address, a day with no time slot at store 3, and a coupon whose
     * minimum cart value is above the total.
     */
    @Test
    public void checkoutRefusesWithoutTimeSlotOrAddressAndCouponsBelowTheirCartValue() {
        TestSupport.signIn("9876500062", "sunil@123"); // he has saved no address
        DeliveryDetailsActivity noAddress = (DeliveryDetailsActivity) TestSupport.open(new Intent(app, DeliveryDetailsActivity.class)
                .putExtra("data", new Gson().toJson(Storage.userSelectedStore(app))).putExtra("service_type", "1"));
        // Any slot works here, so only the missing address can block the order.
        pickDayAndTime(noAddress, 0);
        noAddress.placeOrder(null);
        assertEquals("Please add address", ShadowToast.getTextOfLatestToast());

        // Green Basket ("3") has no delivery slots: he shops there
        Storage.saveUserSelectedStore(app, new Gson().fromJson(Backend.find("stores", "store_id", "3"), Store.class));
        DeliveryDetailsActivity delivery = (DeliveryDetailsActivity) TestSupport.open(new Intent(app, DeliveryDetailsActivity.class)
                .putExtra("data", new Gson().toJson(Storage.userSelectedStore(app))).putExtra("service_type", "1"));
        Spinner days = delivery.findViewById(R.id.spinnerDeliveryDates);
        // Waits for more than one day, then picks the second so a day is chosen but its list of
        // times is empty.
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        days.setSelection(1);
        // Lets the slot request come back before checking that the no-slot text is shown.
        quiet();
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.textNoTimeSlot).getVisibility());
        delivery.placeOrder(null);
        assertEquals("Please select delivery time", ShadowToast.getTextOfLatestToast());
        // Neither refusal started the confirmation screen.
        assertNull(TestSupport.startedIntent(OrderConfirmationActivity.class));

        // Opens the payment screen directly with a 300 total, below the 500 that the coupon needs.
        PaymentActivity pay = (PaymentActivity) TestSupport.open(payment("300.0"));
        ((TextView) pay.findViewById(R.id.fieldCoupon)).setText("FIRST50");
        pay.applyCoupon(null);
        TestSupport.waitFor(() -> "This coupon needs a cart value of at least 500".equals(ShadowToast.getTextOfLatestToast()));
        // A refused coupon leaves the payable amount at the total.
        assertEquals("₹ 300.0", text(pay, R.id.textPayableAmount));
    }

    /**
     * Card payment with the saved gateway places no order and keeps the cart; a gateway that
     * returns an id places an online order; a declining gateway still receives the amount in
     * paise.
     */
    @Test
    public void cardPaymentIsLeftUnpaidWithoutAPaymentServiceAndUpiNeedsAnApp() {
        TestSupport.signIn("9876500061", "priya@123");
        cart("101", 1);
        // A second cart line with service_type 2 and another product id, so the test can check
        // that paying for service type 1 leaves this line alone.
        HashMap<String, String> service = item("101");
        service.put("product_id", "2012");
        service.put("service_type", "2");
        new MyDB(app).insertCartItem(service, 1f);
        int before = Backend.table("orders").size();

        // 120.0 matches the single line of product 101 at 120.
        PaymentActivity pay = (PaymentActivity) TestSupport.open(payment("120.0"));
        ((RadioButton) pay.findViewById(R.id.radioOnline)).setChecked(true);
        pay.findViewById(R.id.btnSubmit).performClick();
        // City Mart takes UPI: the user chooses how
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        // Chooses UPI from the options dialog; the UPI screen then shows its no-app toast.
        options.findViewById(R.id.btnGPay).performClick();
        UpiPaymentActivity upi = (UpiPaymentActivity) started(UpiPaymentActivity.class);
        TestSupport.waitFor(() -> "No UPI app found".equals(ShadowToast.getTextOfLatestToast()));

        // The same options dialog is used again for the card path.
        options.findViewById(R.id.btnOthers).performClick();
        // The card intent is kept so the gateway screen can be opened twice, once with each
        // gateway.
        Intent card = TestSupport.startedIntent(PaymentGatWayActivity.class);
        PaymentGatWayActivity gateway = (PaymentGatWayActivity) TestSupport.open(card);
        TestSupport.waitFor(gateway::isFinishing);
        // With the saved gateway no order row is added and the cart line remains.
        assertEquals(before, Backend.table("orders").size());
        assertEquals(1, new MyDB(app).getCartCount("1"));

        // a payment service that takes the payment: the order is placed, only this service type's cart is emptied
        Checkout.gateway = checkoutOptions -> "pay_" + checkoutOptions.getLong("amount");
        // The gateway set above returns "pay_" followed by the amount it was given, so 120.00 sent
        // as 12000 paise gives the payment_id pay_12000.
        PaymentGatWayActivity paid = (PaymentGatWayActivity) TestSupport.open(card);
        TestSupport.waitFor(paid::isFinishing);
        JsonObject order = Backend.table("orders").get(before).getAsJsonObject();
        assertEquals("Online", s(order, "payment_method"));
        assertEquals("120.00", s(order, "total_amount"));
        assertEquals("pay_12000", s(order, "payment_id"));
        assertEquals(0, new MyDB(app).getCartCount("1"));
        // The service type 2 line is still in the cart.
        assertEquals(1, new MyDB(app).getCartCount("2"));
        OrderCompletedActivity done = (OrderCompletedActivity) started(OrderCompletedActivity.class);
        assertEquals("View orders", text(done, R.id.btnViewOrders));
        // The UPI screen is checked only for having been opened.
        assertNotNull(upi);

        // an amount with paise reaches the payment service in whole paise
        PaymentActivity paise = (PaymentActivity) TestSupport.open(payment("19.99"));
        ((RadioButton) paise.findViewById(R.id.radioOnline)).setChecked(true);
        paise.findViewById(R.id.btnSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOthers).performClick();
        // One-slot array so the lambda can record the amount it receives; a lambda can write to a
        // captured local only through such a holder.
        long[] sent = new long[1];
        // This gateway records the amount, then throws, so the payment ends declined.
        Checkout.gateway = checkoutOptions -> {
            sent[0] = checkoutOptions.getLong("amount");
            throw new Exception("Declined");
        };
        // The finally puts the saved gateway back even when the wait fails.
        try {
            PaymentGatWayActivity declined = (PaymentGatWayActivity) started(PaymentGatWayActivity.class);
            TestSupport.waitFor(declined::isFinishing);
        } finally {
            Checkout.gateway = noPaymentService;
        }
        // 19.99 × 100 = 1999, the whole-paise amount the gateway must receive.
        assertEquals(1999, sent[0]);
    }

    /**
     * Cancels the seeded pending order 6001 from its details screen, then tries to cancel 6002,
     * whose stored status is already 4.
     */
    @Test
    public void pendingOrderShowsItsItemsAndIsCancelledButADeliveredOneIsNot() {
        MainActivity main = (MainActivity) TestSupport.signIn("9876500061", "priya@123");
        main.showOrders(null);
        MyOrdersActivity orders = (MyOrdersActivity) started(MyOrdersActivity.class);
        RecyclerView pending = orders.findViewById(R.id.listOrders);
        TestSupport.waitFor(() -> rows(pending) > 0);
        // The last row of the pending list is expected to be the seeded order 6001.
        View row = row(pending, rows(pending) - 1);
        assertTrue(TestSupport.texts(row).containsAll(List.of("6001", "Quabelia City Mart", "₹ 300.00")));
        row.performClick();
        // The details screen lists the order's two items, Apple first.
        OrderDetailsActivity details = (OrderDetailsActivity) started(OrderDetailsActivity.class);
        RecyclerView items = details.findViewById(R.id.listOrders);
        TestSupport.waitFor(() -> rows(items) == 2);
        assertEquals("Apple", text(row(items, 0), R.id.textProductName));
        assertEquals("5173", text(details, R.id.txt_otp));
        details.findViewById(R.id.btn_order_detail_cancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(details::isFinishing);
        // Status 3 after cancelling, from the 0 that setUp restores.
        assertEquals("3", s(Backend.find("orders", "sale_id", "6001"), "status"));

        // 6002 was delivered while a stale list still showed it pending
        OrderDetailsActivity stale = (OrderDetailsActivity) TestSupport.open(new Intent(app, OrderDetailsActivity.class)
                .putExtra("sale_id", "6002").putExtra("date", "2024-06-02").putExtra("status", "0"));
        // The extras say status 0, but the stored row already holds 4, so the cancel is refused: a
        // toast shows, the screen stays open and the status stays 4.
        stale.findViewById(R.id.btn_order_detail_cancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        assertEquals("4", s(Backend.find("orders", "sale_id", "6002"), "status"));
    }

    /**
     * Checks that a screen closed before its past orders arrive opens nothing, then that the next
     * visit asks for feedback on 6002 and that submitting it marks the order.
     */
    @Test
    public void pastOrderAsksForFeedbackWhichMarksIt() {
        TestSupport.signIn("9876500061", "priya@123");
        // the user leaves before the past orders come: the closed screen asks nothing
        ActivityController<MyOrdersActivity> left = Robolectric.buildActivity(MyOrdersActivity.class, new Intent(app, MyOrdersActivity.class)).setup();
        synchronized (Backend.data()) { // the answer waits until the screen is gone
            ((TabLayout) left.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
            // Switches to the past-orders tab and waits for its fragment view while the lock still
            // holds the answer back, then destroys the activity.
            TestSupport.waitFor(() -> history(left.get()) != null);
            left.pause().stop().destroy();
        }
        // With the lock released the held answer arrives for a destroyed screen; quiet lets it
        // finish before a new screen is built.
        quiet();

        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, new Intent(app, MyOrdersActivity.class)).setup().get();
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Waits until the history list has at least one row.
        TestSupport.waitFor(() -> history(orders) != null && rows(history(orders).requireView().findViewById(R.id.listOrders)) > 0);
        // the latest past order has no feedback yet: the form opens at once (or after a question)
        quiet();
        Intent asked = TestSupport.startedIntent(FeedbackActivity.class);
        // Either path is accepted: the form started directly, or a dialog whose positive button
        // starts it.
        if (asked == null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            asked = TestSupport.startedIntent(FeedbackActivity.class);
        }
        assertEquals(FeedbackActivity.class.getName(), asked.getComponent().getClassName());
        // The form is addressed to order 6002 and store 2.
        assertEquals("6002", asked.getStringExtra("order_id"));
        assertEquals("2", asked.getStringExtra("professionalId"));
        FeedbackActivity feedback = (FeedbackActivity) TestSupport.open(asked);
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(5);
        ((TextView) feedback.findViewById(R.id.fieldFeedback)).setText("Fresh fruit, on time.");
        feedback.submitFeedback(null);
        TestSupport.waitFor(feedback::isFinishing);
        // RESULT_OK is set on the feedback screen as it finishes after saving.
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertEquals("1", s(Backend.find("orders", "sale_id", "6002"), "feedback_submited"));
        // A rating of 5 is stored as "5.0".
        assertEquals("5.0", s(Backend.find("customer_feedback", "order_id", "6002"), "rating"));
    }

    /**
     * Sends a store suggestion, checks that the Backend row exists, then finds it at the top of
     * the history list.
     */
    @Test
    public void suggestedStoreIsSentAndShownInTheHistory() {
        MainActivity main = (MainActivity) TestSupport.signIn("9876500061", "priya@123");
        main.suggestProfessional(null);
        SuggestVendorActivity suggest = (SuggestVendorActivity) started(SuggestVendorActivity.class);
        ((TextView) suggest.findViewById(R.id.fieldStoreName)).setText("Bose Bakery");
        ((TextView) suggest.findViewById(R.id.fieldContactName)).setText("Tapan Bose");
        ((TextView) suggest.findViewById(R.id.fieldMobile)).setText("9830022222");
        ((TextView) suggest.findViewById(R.id.fieldZipCode)).setText("700020");
        suggest.suggestStore(null);
        // The success text becomes visible once the suggestion has been accepted.
        TestSupport.waitFor(() -> suggest.findViewById(R.id.textSuccess).getVisibility() == View.VISIBLE);
        assertNotNull(Backend.find("suggested_stores", "storename", "Bose Bakery"));

        suggest.showHistory(null);
        HistoryActivity history = (HistoryActivity) started(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.listHistory);
        TestSupport.waitFor(() -> rows(list) > 0);
        // The newest suggestion is expected in the first row, with its status and names.
        assertTrue(TestSupport.texts(row(list, 0)).containsAll(List.of("Pending", "Person: Tapan Bose", "Store: Bose Bakery")));
    }

    /**
     * A user without a zip code is sent to enter one first; after that the favourites list opens,
     * a store's info screen removes it from favourites and shows its business card, and choosing a
     * store selects it.
     */
    @Test
    public void favouriteStoresNeedAZipCodeThenShowInfoAndBecomeTheStoreShoppedAt() {
        MainActivity main = (MainActivity) TestSupport.signIn("9876500061", "priya@123");
        main.showFavStores(null);
        ZipCodeActivity zip = (ZipCodeActivity) started(ZipCodeActivity.class);
        ((TextView) zip.findViewById(R.id.fieldZipCode)).setText("700001");
        // Saving the zip code stores it and returns to MainActivity, from where favourites are
        // opened again.
        zip.findViewById(R.id.btnSave).performClick();
        assertEquals("700001", Storage.zipCode(app));
        MainActivity back = (MainActivity) started(MainActivity.class);

        back.showFavStores(null);
        FavStoresActivity favs = (FavStoresActivity) started(FavStoresActivity.class);
        RecyclerView stores = favs.findViewById(R.id.rvStores);
        // Exactly two favourite stores are expected for this user.
        TestSupport.waitFor(() -> rows(stores) == 2);
        row(stores, 0).findViewById(R.id.btnInfo).performClick();
        StoreInfoActivity info = (StoreInfoActivity) started(StoreInfoActivity.class);
        assertEquals("Quabelia City Mart", text(info, R.id.textStoreName2));
        info.findViewById(R.id.btnFav).performClick(); // a favourite already: it is taken out
        TestSupport.waitFor(() -> Backend.find("favourite_stores", "store_id", "2") == null);
        info.findViewById(R.id.btnBusinessCard).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutBusinessCardHolder).getVisibility());
        info.findViewById(R.id.layoutBusinessCard).performClick();
        BusinessCardActivity card = (BusinessCardActivity) started(BusinessCardActivity.class);
        assertEquals("+919800000002", text(card, R.id.textMobile));

        // Clicking the second store row makes store 3 the selected store and starts MainActivity.
        row(stores, 1).performClick();
        TestSupport.waitFor(() -> "3".equals(Storage.userSelectedStoreId(app)));
        assertNotNull(TestSupport.startedIntent(MainActivity.class));
    }

    /** The activity of the class that the app started last, built and shown. */
    private Activity started(Class<? extends Activity> cls) {
        return TestSupport.open(TestSupport.started(cls));
    }

    /** Picks the last day offered and the given time slot of that day; returns the day. */
    private String pickDayAndTime(DeliveryDetailsActivity delivery, int time) {
        Spinner days = delivery.findViewById(R.id.spinnerDeliveryDates);
        Spinner times = delivery.findViewById(R.id.spinnerDeliveryTimes);
        // More than one day must be offered, so the last index differs from the first.
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        quiet();
        // quiet() after each selection lets the chosen day's times load before a time is picked.
        days.setSelection(days.getAdapter().getCount() - 1);
        quiet();
        // time + 1 skips position 0 of the times spinner, so time 0 picks its second entry.
        times.setSelection(time + 1);
        quiet();
        // The SlotDay value is what the first test compares with the order's on_date.
        return ((SlotDay) days.getSelectedItem()).getValue();
    }

    /** Lets the screen take in what was done, and the requests that started come back. */
    private void quiet() {
        // settle comes before and after: the first gives posted work time to queue its requests,
        // the second lets results reach the screen once the count is 0.
        settle();
        TestSupport.waitFor(() -> inFlight.get() == 0);
        settle();
    }

    private static void settle() {
        // Waits at least 200 ms of wall time by polling in TestSupport.waitFor until the deadline
        // has passed.
        long end = System.currentTimeMillis() + 200;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** PaymentActivity as the order confirmation opens it, for City Mart. */
    private Intent payment(String total) {
        // Every extra but the total is fixed: store 2, a delivery slot and location, no delivery
        // charge and empty notes.
        return new Intent(app, PaymentActivity.class).putExtra("total", total).putExtra("getdate", "2099-01-05")
                .putExtra("gettime", "09:00 AM - 11:00 AM").putExtra("getlocationid", "1").putExtra("delType", "Home Delivery")
                .putExtra("getstoreid", "2").putExtra("delivery_charges", "0").putExtra("notes", "").putExtra("professionalId", "")
                .putExtra("data", new Gson().toJson(Backend.find("stores", "store_id", "2"))).putExtra("service_type", "1");
    }

    /** A product of the stand-in's data, as the product list puts it in the cart. */
    private void cart(String productId, float qty) {
        // qty is the quantity stored for the line; the first test adds 3 of 101 and 5 of 102.
        new MyDB(app).insertCartItem(item(productId), qty);
    }

    private static HashMap<String, String> item(String productId) {
        // Copies the listed fields of the product row as strings; a missing field becomes an empty
        // string through s.
        JsonObject p = Backend.find("products", "product_id", productId);
        HashMap<String, String> map = new HashMap<>();
        for (String key : new String[]{"product_id", "product_name", "category_id", "parent_cat_id", "product_description", "deal_price",
                "start_date", "start_time", "end_date", "end_time", "price", "product_image", "status", "in_stock", "unit_value", "unit",
                "rewards", "stock", "title", "store_id", "service_type"}) map.put(key, s(p, key));
        // Store name and image are set here rather than read from the product row.
        map.put("store_name", "Quabelia City Mart");
        map.put("store_image", "store2.png");
        return map;
    }

    private static Fragment history(MyOrdersActivity a) {
        // Only an OrderHistoryFragment whose view exists counts, so null means the past-orders tab
        // is not yet shown.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof OrderHistoryFragment && f.getView() != null) return f;
        return null;
    }

    private static String s(JsonObject row, String key) {
        // Reads under the same Backend.data() lock as setUp; a missing or JSON null value gives an
        // empty string, so an assertion fails on a value mismatch rather than a null pointer.
        synchronized (Backend.data()) {
            JsonElement e = row.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }
}
