/*
 * Robolectric tests drive the account screens (profile, edit profile, wallets and recharge,
 * rewards, saved addresses, and the address chosen at checkout) by tapping views and then checking
 * both the views and the Backend's tables. The Backend's data outlives each test in the JVM, so
 * setUp puts user 8's fields, wallet balance and address list back before every test, and each
 * test then signs in through home(). Screens load their data asynchronously, so every check of a
 * loaded value goes through TestSupport.waitFor. Edits to the tables and the SMS scan hold the
 * lock of Backend.data(). Helpers tap views by their visible text, confirm deletions and read JSON
 * fields through s(), which yields "" for anything missing.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.row;
import static quabelia.city.passenger.TestSupport.rows;
import static quabelia.city.passenger.TestSupport.started;
import static quabelia.city.passenger.TestSupport.text;
import static quabelia.city.passenger.TestSupport.withText;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import backend.Backend;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.address.AddAddressActivity;
import quabelia.city.passenger.acts.address.ManageAddressActivity;
import quabelia.city.passenger.acts.address.UpdateAddressActivity;
import quabelia.city.passenger.acts.checkout.DeliveryDetailsActivity;
import quabelia.city.passenger.acts.checkout.OrderConfirmationActivity;
import quabelia.city.passenger.acts.common.ShareAppActivity;
import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.acts.user.EditProfileActivity;
import quabelia.city.passenger.acts.user.NewWalletActivity;
import quabelia.city.passenger.acts.user.ProfileActivity;
import quabelia.city.passenger.acts.user.RechargeWalletActivity;
import quabelia.city.passenger.acts.user.RewardsActivity;
import quabelia.city.passenger.acts.user.WalletActivity;
import quabelia.city.passenger.adapters.AddressAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.Storage;

/** Account: profile, edit profile with photo, wallets and recharge, rewards, addresses, from the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Robolectric application, set again in each setUp; it is the context for SharedPref,
     * Storage, MyDB and the intents the tests build.
     */
    private Context app;

    @Before
    public void setUp() {
        TestSupport.launched();
        app = RuntimeEnvironment.getApplication();
        // Neha (user 8) as the stand-in's data starts her (the backend lives as long as the JVM)
        synchronized (Backend.data()) {
            // The fields the edit-profile tests change (name, mobile, image) are put back here, so
            // an earlier test's edit doesn't change what a later test expects.
            JsonObject user = Backend.find("users", "user_id", "8");
            user.addProperty("user_fullname", "Neha Verma");
            user.addProperty("user_phone", "9876500008");
            user.addProperty("user_email", "neha@example.com");
            // An empty image name makes the profile start without an uploaded photo.
            user.addProperty("user_image", "");
            // The wallet tests expect a balance of 120, and a recharge of 50 then gives 170.
            Backend.find("wallets", "user_id", "8").addProperty("wallet", "120");
            // Drops every address of user 8 except locations 2 and 3, i.e. the rows added by the
            // address test and the copies 81 and 82 added at checkout, so the address lists start
            // with exactly two rows.
            Backend.table("addresses").asList().removeIf(a -> s(a.getAsJsonObject(), "user_id").equals("8")
                    && !List.of("2", "3").contains(s(a.getAsJsonObject(), "location_id")));
        }
    }

    private static MainActivity home() {
        // Signs in with user 8's mobile and password; the cast fails if sign-in lands on any
        // screen other than MainActivity.
        return (MainActivity) TestSupport.signIn("9876500008", "neha@123");
    }

    @Test
    public void profileShowsTheUserAndEditProfileUploadsThePickedPhoto() throws Exception {
        MainActivity main = home();
        tap(main, main.getString(R.string.home_nav_profile));
        // The profile is built from the intent the home screen started; its controller is kept
        // because the edit screen's result is handed back to it below.
        ActivityController<ProfileActivity> profileC = build(ProfileActivity.class, started(ProfileActivity.class));
        ProfileActivity profile = profileC.get();
        assertEquals("Neha Verma", text(profile, R.id.textName));
        assertEquals("+919876500008", text(profile, R.id.textMobile));
        assertEquals("neha@example.com", text(profile, R.id.textEmail));
        assertEquals("QCNEHA", text(profile, R.id.textReferralCode));
        tap(profile, "Copy");
        // The Copy button must put the referral code into the clipboard's primary clip, as its
        // first item.
        assertEquals("QCNEHA", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // a shopping store: the orders label and link are the shopping ones
        assertEquals("My orders", text(profile, R.id.textMyOrders));
        profile.findViewById(R.id.btnViewOrders).performClick();
        assertEquals("1", started(MyOrdersActivity.class).getStringExtra("service_type"));

        tap(profile, "Edit profile");
        Intent editIntent = started(EditProfileActivity.class);
        // Built from the intent the profile started, so editIntent can be used to return this
        // screen's result to the profile.
        EditProfileActivity edit = build(EditProfileActivity.class, editIntent).get();
        ((EditText) edit.findViewById(R.id.fieldName)).setText("Neha Sharma");
        edit.findViewById(R.id.imgProfile).performClick();
        // Tapping the photo opens a chooser; the test answers that chooser intent instead of a
        // real gallery.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/img_profile.png"));
        Uri picked = Uri.parse("content://gallery.example/photos/42");
        // The content resolver returns the bundled PNG's bytes for the made-up gallery URI, so the
        // upload can be compared byte for byte later.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        tap(edit, "Update");
        // Update is asynchronous: the screen finishes only after the server has accepted the name
        // and photo.
        TestSupport.waitFor(edit::isFinishing);

        JsonObject user = Backend.find("users", "user_id", "8");
        assertEquals("Neha Sharma", s(user, "user_fullname"));
        // The image name kept on the device must match the one the server stored.
        assertEquals(s(user, "user_image"), Storage.getUser(app).getImage());
        // Fetching the uploaded file by its name must give back exactly the picked bytes.
        try (InputStream in = new URL(BaseURL.IMG_PROFILE_URL + Storage.getUser(app).getImage()).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        // Delivers the edit screen's result code to the profile as its activity result, with no
        // data; the profile is expected to reload and show the new name.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals("Neha Sharma", text(profile, R.id.textName));
    }

    @Test
    public void editProfileRefusesEmptyNameAndBadMobileAndConfirmsANewMobileByOtp() {
        home();
        // Opened directly by intent rather than from the profile; it still reads the signed-in
        // user.
        EditProfileActivity edit = (EditProfileActivity) TestSupport.open(new Intent(app, EditProfileActivity.class));
        EditText name = edit.findViewById(R.id.fieldName), mobile = edit.findViewById(R.id.fieldMobile);
        name.setText("");
        tap(edit, "Update");
        // An empty name is stopped on the field, before any OTP is sent.
        assertEquals("Name required", name.getError().toString());
        name.setText("Neha Verma");
        // Five digits is refused as a mobile number.
        mobile.setText("12345");
        tap(edit, "Update");
        assertEquals("Invalid mobile", mobile.getError().toString());

        // another user's number: the OTP goes out, the server refuses it
        mobile.setText("9876543210");
        tap(edit, "Update");
        // The OTP is read from the SMS the server was asked to send, then typed into the dialog.
        enterOtp(otpSentTo("9876543210"));
        TestSupport.waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, so the user can try another number.
        assertFalse(edit.isFinishing());

        mobile.setText("9876500018");
        tap(edit, "Update");
        String otp = otpSentTo("9876500018");
        enterOtp("x" + otp);
        // A code with an extra leading character is refused on the dialog's own field, and the
        // dialog stays up for the next attempt.
        assertEquals("Wrong OTP", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fieldOtp)).getError().toString());
        enterOtp(otp);
        TestSupport.waitFor(edit::isFinishing);
        // A confirmed number is saved both on the server and in the user kept on the device.
        assertEquals("9876500018", s(Backend.find("users", "user_id", "8"), "user_phone"));
        assertEquals("9876500018", Storage.getUser(app).getMobile());
    }

    @Test
    public void walletsShowTheBalanceInviteAndRechargeCreditsOnlyAPaidAmount() {
        MainActivity main = home();
        tap(main, main.getString(R.string.home_nav_wallet));
        // The nav tap only starts the activity; TestSupport.open brings up the started intent.
        NewWalletActivity wallet = (NewWalletActivity) TestSupport.open(started(NewWalletActivity.class));
        // Both balance views show the loaded balance, and the raw value is also kept in SharedPref
        // under "wallet_ammount".
        TestSupport.waitFor(() -> "₹ 120".equals(text(wallet, R.id.txt_balance)));
        assertEquals("₹ 120", text(wallet, R.id.txt_balance2));
        assertEquals("120", SharedPref.getString(app, "wallet_ammount"));
        wallet.findViewById(R.id.walletMore).performClick();
        // walletMore reveals the terms section.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.walletTerms).getVisibility());
        tap(wallet, wallet.getString(R.string.invite));
        // The invite dialog's customer button shares with type "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomer).performClick();
        assertEquals("1", started(ShareAppActivity.class).getStringExtra("type"));

        // the profile's wallet: recharge, as the store takes online payment
        WalletActivity old = (WalletActivity) TestSupport.open(new Intent(app, WalletActivity.class));
        TestSupport.waitFor(() -> "₹ 120".equals(text(old, R.id.textAmount)));
        old.findViewById(R.id.btnRecharge).performClick();
        // Recharge closes this wallet screen and opens the recharge screen in its place.
        assertTrue(old.isFinishing());
        RechargeWalletActivity recharge = (RechargeWalletActivity) TestSupport.open(started(RechargeWalletActivity.class));
        EditText amount = recharge.findViewById(R.id.fieldAmount);
        recharge.findViewById(R.id.btnRecharge).performClick();
        // An empty amount is refused on the field.
        assertEquals("Enter an amount", amount.getError().toString());

        amount.setText("50");
        recharge.findViewById(R.id.btnRecharge).performClick();
        // With the default gateway no payment happens, so the balance must stay at 120.
        TestSupport.waitFor(() -> "Payment cancelled: no payment service is available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("120", s(Backend.find("wallets", "user_id", "8"), "wallet"));

        // The default gateway is saved and restored in finally, so later tests still have no
        // payment service even if the wait below fails.
        Checkout.Gateway none = Checkout.gateway;
        // Each call returns a new payment id (it ends in System.nanoTime()), as a successful
        // payment would.
        Checkout.gateway = options -> "pay_acc_" + System.nanoTime();
        try {
            recharge.findViewById(R.id.btnRecharge).performClick();
            TestSupport.waitFor(recharge::isFinishing);
        } finally {
            Checkout.gateway = none;
        }
        // 120 + 50 = 170, both on the server and in the cached SharedPref value.
        assertEquals("170", s(Backend.find("wallets", "user_id", "8"), "wallet"));
        assertEquals("170", SharedPref.getString(app, "wallet_ammount"));
        // After the payment the recharge screen starts a fresh wallet screen, which must load the
        // new balance.
        WalletActivity after = (WalletActivity) TestSupport.open(started(WalletActivity.class));
        TestSupport.waitFor(() -> "₹ 170".equals(text(after, R.id.textAmount)));
    }

    @Test
    public void walletOpensWithoutAStoreSavedAndOffersNoRecharge() {
        home();
        // With no saved store the wallet still loads the balance, but the recharge button is
        // hidden.
        Storage.saveUserSelectedStore(app, null);
        WalletActivity wallet = (WalletActivity) TestSupport.open(new Intent(app, WalletActivity.class));
        TestSupport.waitFor(() -> "₹ 120".equals(text(wallet, R.id.textAmount)));
        assertEquals(View.GONE, wallet.findViewById(R.id.btnRecharge).getVisibility());
    }

    @Test
    public void rewardsShowThePoints() {
        MainActivity main = home();
        tap(main, main.getString(R.string.home_nav_rewards));
        RewardsActivity rewards = (RewardsActivity) TestSupport.open(started(RewardsActivity.class));
        // Points arrive asynchronously; the label reads the count followed by " points".
        TestSupport.waitFor(() -> "75 points".equals(text(rewards, R.id.reward_points)));
    }

    @Test
    public void addressesAreListedAddedWithTheLocationAndTypeOfTheZipCodeUpdatedAndDeleted() {
        MainActivity main = home();
        Storage.saveZipCode(app, "700091"); // as the ZIP code screen keeps it: its address types come too

        tap(main, main.getString(R.string.home_nav_addresses));
        ActivityController<ManageAddressActivity> manageC = build(ManageAddressActivity.class, started(ManageAddressActivity.class));
        RecyclerView list = manageC.get().findViewById(R.id.listAddresses);
        // Two rows: locations 2 and 3, which setUp kept.
        TestSupport.waitFor(() -> rows(list) == 2);
        View first = row(list, 0);
        // The select radio is hidden on this screen; choosing an address only happens at checkout.
        assertEquals(View.GONE, first.findViewById(R.id.radioSelect).getVisibility());
        assertTrue(TestSupport.texts(first).containsAll(List.of("Home", "Neha Verma", "3, Camac Street, Quabelia", "20₹")));
        // An address with no landmark hides the landmark row.
        assertEquals(View.GONE, first.findViewById(R.id.layoutLandmark).getVisibility());

        manageC.get().findViewById(R.id.btnAddAddress).performClick();
        AddAddressActivity add = (AddAddressActivity) TestSupport.open(started(AddAddressActivity.class));
        Spinner types = add.findViewById(R.id.spinnerAddressType);
        EditText zip = add.findViewById(R.id.fieldZipCode);
        // The type spinner gets its adapter only when the address types come back from the server.
        TestSupport.waitFor(() -> types.getAdapter() != null);
        // "Select" comes first as a placeholder, followed by the general types and then the one
        // that comes with the saved ZIP code.
        assertEquals(List.of("Select", "Home", "Office", "Others", "Salt Lake"), items(types.getAdapter()));
        assertEquals("Neha Verma", text(add, R.id.fieldName));
        assertEquals("9876500008", text(add, R.id.fieldMobile));
        // the device's geocoder fills in where the phone is: the address line without the ZIP code, and the ZIP code
        TestSupport.waitFor(() -> zip.getText().length() > 0);
        assertEquals("757836", zip.getText().toString());
        assertEquals("22.5726 N 88.3639 E, Quabelia ", text(add, R.id.fieldAddress));
        // Index 4 is "Salt Lake" in the list checked above.
        types.setSelection(4);
        ((EditText) add.findViewById(R.id.fieldAddress)).setText("Sector V, Salt Lake, Quabelia");
        ((EditText) add.findViewById(R.id.fieldHouseNumber)).setText("DN-12");
        zip.setText("");
        int before = Backend.table("addresses").size();
        tap(add, add.getString(R.string.btn_add_addr));
        // A missing ZIP code is refused on the field.
        assertEquals("ZIP/PIN code is required", zip.getError().toString());
        // The row count below is read after one waitFor pass, so a request sent anyway would have
        // had a chance to add its row.
        TestSupport.waitFor(() -> true);
        assertEquals(before, Backend.table("addresses").size());

        zip.setText("700091");
        tap(add, add.getString(R.string.btn_add_addr));
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new address is appended, so it sits at the old row count as its index.
        JsonObject added = Backend.table("addresses").get(before).getAsJsonObject();
        assertEquals("8", s(added, "user_id"));
        assertEquals("4", s(added, "socity_id"));
        assertEquals("DN-12", s(added, "house_no"));

        // Pausing and resuming makes the manage screen reload its list, which now has three rows.
        manageC.pause().resume();
        TestSupport.waitFor(() -> rows(list) == 3);
        // The house number is joined in front of the address line, and the row shows the delivery
        // charge that goes with the address's ZIP code.
        assertTrue(TestSupport.texts(row(list, 2)).containsAll(List.of("Salt Lake", "DN-12, Sector V, Salt Lake, Quabelia", "15₹")));

        row(list, 2).findViewById(R.id.btnEdit).performClick();
        UpdateAddressActivity update = (UpdateAddressActivity) TestSupport.open(started(UpdateAddressActivity.class));
        Spinner updateTypes = update.findViewById(R.id.spinnerAddressType);
        TestSupport.waitFor(() -> updateTypes.getAdapter() != null);
        // The update screen preselects the address's stored type.
        assertEquals("Salt Lake", updateTypes.getSelectedItem().toString());
        ((EditText) update.findViewById(R.id.fieldLandmark)).setText("Near the lake");
        tap(update, update.getString(R.string.btn_update));
        TestSupport.waitFor(() -> "Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The landmark is saved on the server row with the new address's location id.
        assertEquals("Near the lake", s(Backend.find("addresses", "location_id", s(added, "location_id")), "landmark"));
        update.onBackPressed();
        // Going back from the update screen reports RESULT_OK, so the manage screen reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        manageC.pause().resume();
        // Row 2 may not be bound yet, so each poll scrolls to it and looks at its holder, until
        // the reloaded landmark is shown.
        TestSupport.waitFor(() -> {
            list.scrollToPosition(2);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(2);
            return h != null && TestSupport.texts(h.itemView).contains("Near the lake");
        });
        delete(list, 2);
        assertEquals("Address deleted", ShadowToast.getTextOfLatestToast());
        // After the delete the server has no row with that location id, so find gives null.
        assertEquals(null, Backend.find("addresses", "location_id", s(added, "location_id")));
    }

    @Test
    public void theAddressChosenAtCheckoutStaysChosenAndBringsItsDeliveryCharge() {
        home();
        Storage.saveZipCode(app, "700016"); // as the ZIP code screen keeps it
        // one banana (40): below City Mart's minimum order, so the delivery charge applies
        JsonObject banana = Backend.find("products", "product_id", "102");
        HashMap<String, String> item = new HashMap<>();
        // The product's fields are copied into the map the cart stores; a field the product lacks
        // becomes "".
        for (String key : new String[]{"product_id", "product_name", "category_id", "parent_cat_id", "product_description", "deal_price",
                "start_date", "start_time", "end_date", "end_time", "price", "product_image", "status", "in_stock", "unit_value", "unit",
                "rewards", "stock", "title", "store_id", "service_type"}) item.put(key, s(banana, key));
        item.put("store_name", "Quabelia City Mart");
        item.put("store_image", "store2.png");
        // Quantity 1, so the cart total is one banana's price.
        new MyDB(app).insertCartItem(item, 1f);

        synchronized (Backend.data()) { // two more addresses, deleted below
            for (String id : new String[]{"81", "82"}) {
                // Each copy is location 3 under a new id, so it belongs to user 8; setUp deletes
                // 81 and 82 again before the next test.
                JsonObject more = Backend.find("addresses", "location_id", "3").deepCopy();
                more.addProperty("location_id", id);
                Backend.table("addresses").add(more);
            }
        }

        // The saved store goes in as JSON, as the checkout screen expects, with service type "1".
        DeliveryDetailsActivity delivery = (DeliveryDetailsActivity) TestSupport.open(new Intent(app, DeliveryDetailsActivity.class)
                .putExtra("data", new Gson().toJson(Storage.userSelectedStore(app))).putExtra("service_type", "1"));
        Spinner days = delivery.findViewById(R.id.spinnerDeliveryDates), times = delivery.findViewById(R.id.spinnerDeliveryTimes);
        // Dates load asynchronously; settle() then waits a little longer so spinner callbacks can
        // finish.
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        settle();
        // The current times adapter is kept so the wait below can tell when choosing a day has
        // replaced it.
        SpinnerAdapter shown = times.getAdapter();
        days.setSelection(days.getAdapter().getCount() - 1);
        TestSupport.waitFor(() -> times.getAdapter() != shown && times.getAdapter().getCount() > 1);
        settle();
        // Times index 1 is chosen after the new times have loaded.
        times.setSelection(1);
        settle();

        RecyclerView list = delivery.findViewById(R.id.listAddresses);
        // Four rows: locations 2 and 3 and the copies 81 and 82.
        TestSupport.waitFor(() -> rows(list) == 4);
        RadioButton home = row(list, 0).findViewById(R.id.radioSelect), office = row(list, 1).findViewById(R.id.radioSelect);
        // The first row starts out chosen.
        assertTrue(home.isChecked());
        home.performClick(); // tapping the chosen row again keeps it chosen
        assertTrue(home.isChecked() && ((AddressAdapter) list.getAdapter()).isChecked());
        office.performClick();
        // the rows are bound again (as on scrolling): the choice stays
        list.getAdapter().notifyDataSetChanged();
        TestSupport.waitFor(() -> true);
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.radioSelect)).isChecked());
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.radioSelect)).isChecked());
        // Row 1 holds location 3, so that is the chosen id.
        assertEquals("3", ((AddressAdapter) list.getAdapter()).getlocation_id());

        // placeOrder is called with a null view, as its click handler would be called.
        delivery.placeOrder(null);
        Intent confirm = started(OrderConfirmationActivity.class);
        // The chosen address and the store with its delivery charge are passed to the confirmation
        // screen.
        assertEquals("3", confirm.getStringExtra("location_id"));
        JsonObject store = JsonParser.parseString(confirm.getStringExtra("data")).getAsJsonObject();
        assertEquals("30", s(store, "deliverycharge"));
        OrderConfirmationActivity confirmation = (OrderConfirmationActivity) TestSupport.open(confirm);
        assertEquals("₹ 30", text(confirmation, R.id.textDelCharges));

        // the last row is chosen and the row above it deleted: the choice moves up with its row
        ((RadioButton) row(list, 3).findViewById(R.id.radioSelect)).performClick();
        // Row 2 (location 81) is deleted, so the chosen 82 moves up to row 2 and stays chosen.
        delete(list, 2);
        ((RadioButton) row(list, 2).findViewById(R.id.radioSelect)).performClick();
        assertEquals("82", ((AddressAdapter) list.getAdapter()).getlocation_id());
        // the chosen row is deleted: no address is chosen, so none is ordered to
        delete(list, 2);
        // Earlier started activities are cleared, so the null check below sees only what this
        // placeOrder starts.
        shadowOf(delivery.getApplication()).clearNextStartedActivities();
        delivery.placeOrder(null);
        assertEquals("Please select address", ShadowToast.getTextOfLatestToast());
        // Without a chosen address a toast is shown and no screen is started.
        assertNull(shadowOf(delivery.getApplication()).getNextStartedActivity());
    }

    // ---- helpers

    private void enterOtp(String otp) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fieldOtp)).setText(otp);
        // The OTP dialog must be the most recent dialog shown, since both steps act on
        // ShadowDialog.getLatestDialog().
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify).performClick();
    }

    /** The OTP in the last SMS the gateway was asked to send to the number. */
    private static String otpSentTo(String mobile) {
        // A one-element array lets the lambda hand back the message it found.
        String[] found = new String[1];
        TestSupport.waitFor(() -> {
            synchronized (Backend.data()) {
                for (JsonElement e : Backend.table("sms")) {
                    // Later matching rows overwrite earlier ones, so the last SMS to the number in
                    // table order is used.
                    if (s(e.getAsJsonObject(), "mobile").equals(mobile)) found[0] = s(e.getAsJsonObject(), "message");
                }
            }
            // the OTP dialog itself: an earlier test's SMS to the number may be there already
            return found[0] != null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.fieldOtp) != null;
        });
        // The message must end with the code: its last six characters are returned.
        return found[0].substring(found[0].length() - 6);
    }

    /** Lets the requests in flight come back. */
    private static void delete(RecyclerView list, int position) {
        // Counts the rows, taps the row's delete, confirms the alert's positive button, then waits
        // for exactly one row fewer.
        int before = rows(list);
        row(list, position).findViewById(R.id.btnDlt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> rows(list) == before - 1);
    }

    private static void settle() {
        // There is no condition to watch, so this waits 500 ms of wall-clock time through waitFor,
        // letting pending callbacks and requests finish.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        // setup() takes the activity from create through resume and makes it visible, from the
        // intent given.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void tap(Activity a, String text) {
        // Finds a view in the window showing exactly this text; the assertion message names the
        // text when no such view exists.
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    private static List<String> items(SpinnerAdapter adapter) {
        List<String> out = new java.util.ArrayList<>();
        // Each item's toString(), in adapter order, so a spinner's contents can be compared with a
        // list.
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).toString());
        return out;
    }

    private static String s(JsonObject o, String key) {
        // Gives "" for a null object, a missing key or a JSON null, so equals checks never throw;
        // for example s(null, "wallet") is "".
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
