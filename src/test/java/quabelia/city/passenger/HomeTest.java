/*
 * Robolectric tests that drive the passenger app's home screen and the screens reached from it,
 * checking what each tap starts, shows or stores. Most tests sign a user in through home(), which
 * also checks that sign-in lands on MainActivity; one starts as a guest and others build screens
 * or the messaging service directly. Screens are followed through the intents the application
 * shadow records as started: lastStarted reads them off, and TestSupport.open turns an intent into
 * a running activity. Results are read from views, shared preferences, the clipboard, the
 * notification manager, local broadcasts and HTTP answers from the page server.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sydanex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import quabelia.city.passenger.acts.CouponsActivity;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.RulesActivity;
import quabelia.city.passenger.acts.SettingsActivity;
import quabelia.city.passenger.acts.common.HistoryActivity;
import quabelia.city.passenger.acts.common.WebViewActivity;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.fragments.ideas.IdeasHomeFragment;
import quabelia.city.passenger.services.FMS;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.vehicle.acts.InProgressActivity;
import quabelia.city.passenger.vehicle.acts.VehicleHomeActivity;

/** Home shell and common screens, from the home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context, read again in setUp for every test; its shared preferences, system
     * services and broadcasts are where several tests look for what the app did.
     */
    private Context app;

    @Before
    public void setUp() {
        // launched() is called before the application is read and before any activity is built or
        // any user signs in.
        TestSupport.launched();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in with the given mobile number and password, and fails the test at once unless the
     * activity reached is the home screen, so callers can use home-screen views without checking
     * the type.
     */
    private MainActivity home(String mobile, String password) {
        Activity main = TestSupport.signIn(mobile, password);
        assertTrue(main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** The activity started last (the started ones are kept as a stack); the older ones are dropped. */
    private static Intent lastStarted(Activity from) {
        // The first intent getNextStartedActivity hands back is kept, and each later one is read
        // off and dropped. The next lastStarted call therefore sees only intents started after
        // this one.
        Intent last = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", last);
        // The empty body is intended: each call removes one recorded intent, so looping until null
        // empties the record.
        while (shadowOf(from.getApplication()).getNextStartedActivity() != null) {
            // older ones
        }
        return last;
    }

    /** The clickable text (a drawer entry, a button) that reads so. */
    private static View withText(View root, String text) {
        // Depth-first search of the view tree. A view matches only if it is a TextView, is
        // clickable and its text equals the string exactly. The first match in child order is
        // returned, and null if there is none.
        if (root instanceof TextView && root.isClickable() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void tap(Activity a, String text) {
        // The search starts at the window's decor view, so drawer entries outside the content
        // layout are found too. A missing view fails with the text in the message rather than with
        // a null pointer.
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
    }

    /** Chooses a language in Settings, as a user would (after a log-out too). */
    private static void chooseLanguage(int choice) {
        // Builds a fresh SettingsActivity on each call, so it works whether or not a user is
        // signed in. The language row is clicked only once it has a listener; a click before that
        // would do nothing. The given radio button is then picked in the newest dialog and saved.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.waitFor(() -> settings.findViewById(R.id.llLanguage).hasOnClickListeners());
        settings.findViewById(R.id.llLanguage).performClick();
        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        language.findViewById(choice).performClick();
        language.findViewById(R.id.tvSave).performClick();
    }

    /**
     * An adapter that is not set yet counts as zero rows, so callers can poll the count before the
     * list is filled without a null pointer.
     */
    private static int rows(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Opening Rides from the drawer passes through InProgressActivity to VehicleHomeActivity, and
     * going back from there must start MainActivity again. The home screen must also stay open
     * through idle time, show the user and keep the contact numbers that the offline order screen
     * later dials.
     */
    @Test
    public void homeStaysOpenOpensRidesFromItsDrawerShowsTheUserAndKeepsTheContactNumbers() {
        RidesTest.prepare();
        MainActivity main = home("9876543210", "ravi@123");
        // Runs ten seconds of delayed main-thread work, so timers posted by the home screen have
        // fired before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(main.isFinishing());
        // Drops the intents recorded during sign-in and idling, so TestSupport.next sees the one
        // the Rides tap starts.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        tap(main, "Rides");
        Activity check = TestSupport.next(main);
        assertTrue(check instanceof InProgressActivity);
        Activity rides = RidesTest.following(check);
        assertTrue(rides instanceof VehicleHomeActivity);
        rides.onBackPressed();
        assertEquals(MainActivity.class.getName(), lastStarted(rides).getComponent().getClassName());

        // The header shows the signed-in user's name, and the user block is visible, unlike in the
        // guest test where it is GONE.
        assertEquals("Ravi Kumar", ((TextView) main.findViewById(R.id.textName)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUserPart).getVisibility());
        // The 'call' entry shows up in the 'calling' preferences only some time after the home
        // screen loads, so the test waits for it to be non-empty; the empty default means it is
        // not written yet. 'whatsapp' is read from the same file afterwards.
        TestSupport.waitFor(() -> !app.getSharedPreferences("calling", 0).getString("call", "").isEmpty());
        assertEquals("919800000011", app.getSharedPreferences("calling", 0).getString("whatsapp", ""));

        // the offline order dials the number the home screen kept
        tap(main, "Order offline");
        Activity offline = TestSupport.open(lastStarted(main));
        offline.findViewById(R.id.offlineCall).performClick();
        // The dial intent is read from the offline activity's own shadow because that screen
        // starts it.
        Intent dial = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000012", dial.getDataString());
    }

    /**
     * Walks the bottom tabs and the drawer. The ideas tab swaps a fragment into contentPanel,
     * while the news tab starts its own activity. Drawer entries start a store page, an about page
     * and a support page whose call row starts a dial intent. Losing the network ends on the
     * no-internet screen.
     */
    @Test
    public void bottomTabsAndDrawerOpenTheirScreens() {
        MainActivity main = home("9876543210", "ravi@123");
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        // Ideas is a fragment, not an activity, so the test waits on the fragment manager instead
        // of reading started intents.
        tabs.setSelectedItemId(R.id.page_ideas);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentPanel) instanceof IdeasHomeFragment);
        tabs.setSelectedItemId(R.id.page_news);
        assertEquals("quabelia.city.passenger.news.acts.NewsHomeActivity", lastStarted(main).getComponent().getClassName());

        tap(main, "Rate us");
        assertEquals("http://play.google.com/store/apps/details?id=quabelia.city.passenger", lastStarted(main).getDataString());

        tap(main, "About us");
        Activity about = TestSupport.open(lastStarted(main));
        // The about text is waited for rather than asserted at once, since it is not there as soon
        // as the activity opens.
        TestSupport.waitFor(() -> ((TextView) about.findViewById(R.id.tv_info)).getText().toString().startsWith("Quabelia brings"));
        assertEquals("About us", ((androidx.appcompat.widget.Toolbar) about.findViewById(R.id.toolbar)).getTitle().toString());

        tap(main, "Customer support");
        Activity support = TestSupport.open(lastStarted(main));
        assertEquals("support@rides.example", ((TextView) support.findViewById(R.id.txt_mail)).getText().toString());
        support.findViewById(R.id.supportCall).performClick();
        assertEquals("tel:9800000001", lastStarted(support).getDataString());

        // going off line opens the no-internet screen: the home screen now hears of it
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The broadcast goes out through the application with no active network set. waitFor(() ->
        // true) has no condition of its own and sits between the broadcast and the read of started
        // intents.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> true);
        assertEquals("quabelia.city.passenger.network_utils.NetworkError", lastStarted(main).getComponent().getClassName());
    }

    /**
     * An empty query is refused with a toast. 'zzz' matches nothing and shows the no-data view.
     * 'apple' matches two products; tapping the first starts MainActivity with the product as JSON
     * in the 'data' extra, and that MainActivity shows ServiceDetailsFragment.
     */
    @Test
    public void searchFindsTheStoresProductsAndATapShowsOneOnHome() {
        MainActivity main = home("9876543210", "ravi@123");
        main.findViewById(R.id.btnSearch).performClick();
        Activity search = TestSupport.open(lastStarted(main));
        EditText field = search.findViewById(R.id.fieldSearch);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Empty fields", ShadowToast.getTextOfLatestToast());
        field.setText("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> search.findViewById(R.id.textNoData).getVisibility() == View.VISIBLE);

        field.setText("apple");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Apple and Pineapple of the selected store
        TestSupport.waitFor(() -> rows(search, R.id.listProducts) == 2);
        RecyclerView rv = search.findViewById(R.id.listProducts);
        // Under Robolectric a RecyclerView has no size until it is measured and laid out. Without
        // these calls findViewHolderForAdapterPosition would find no holder. 480 by 1600 leaves
        // room for the rows checked.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent show = lastStarted(search);
        // The extra is parsed back into the app's Product model with Gson, so the check is on its
        // name rather than on the JSON text.
        assertEquals("Apple", new Gson().fromJson(show.getStringExtra("data"), quabelia.city.passenger.models.Product.class).getName());
        MainActivity detail = (MainActivity) TestSupport.open(show);
        TestSupport.waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.contentPanel)
                instanceof quabelia.city.passenger.fragments.service.ServiceDetailsFragment);
    }

    /**
     * The first user sees two notifications with 'Order placed' on top. The second account gets
     * the no-data layout and a list with no rows.
     */
    @Test
    public void notificationsListTheUsersNewestFirstOrAnEmptyState() {
        MainActivity main = home("9876543210", "ravi@123");
        main.findViewById(R.id.btnNotification).performClick();
        Activity list = TestSupport.open(lastStarted(main));
        TestSupport.waitFor(() -> rows(list, R.id.listNotifications) == 2);
        RecyclerView rv = list.findViewById(R.id.listNotifications);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        assertEquals("Order placed", ((TextView) rv.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());

        // Clearing the logged-in flag is what lets home() sign a different user in within the same
        // test.
        new Prefs(app).setLoggedIn(false);
        MainActivity other = home("9876500007", "meera@123");
        other.findViewById(R.id.btnNotification).performClick();
        Activity empty = TestSupport.open(lastStarted(other));
        TestSupport.waitFor(() -> empty.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(empty, R.id.listNotifications));
    }

    @Test
    public void guestIsSentToOtpLoginInsteadOfNotificationsOffersAndNews() {
        // setSkipped(1) makes the home screen open as a guest. Notifications, offers and the news
        // tab must each start the OTP login screen instead of their own screen. lastStarted
        // empties the record each time, so each check sees only the intent from the click just
        // before it.
        new Prefs(app).setSkipped(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.layoutUserPart).getVisibility());
        main.findViewById(R.id.btnNotification).performClick();
        assertEquals("quabelia.city.passenger.acts.initial.OtpLginActivity", lastStarted(main).getComponent().getClassName());
        main.findViewById(R.id.btnOffers).performClick();
        assertEquals("quabelia.city.passenger.acts.initial.OtpLginActivity", lastStarted(main).getComponent().getClassName());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.page_news);
        assertEquals("quabelia.city.passenger.acts.initial.OtpLginActivity", lastStarted(main).getComponent().getClassName());
    }

    /**
     * Offers list the valid coupons, two rows. Tapping a row copies its code to the clipboard and
     * shows a toast.
     */
    @Test
    public void offersShowTheStoresValidCouponsAndATapCopiesTheCode() {
        MainActivity main = home("9876543210", "ravi@123");
        main.findViewById(R.id.btnOffers).performClick();
        CouponsActivity offers = (CouponsActivity) TestSupport.open(lastStarted(main));
        // the expired OLD20 is left out
        TestSupport.waitFor(() -> rows(offers, R.id.listOffers) == 2);
        RecyclerView rv = offers.findViewById(R.id.listOffers);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        // Position 1 is the second row, whose code SAVE100 must reach the clipboard.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SAVE100", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coupon copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppShowsTheCustomerTextsAndSharesTheReferralLink() {
        MainActivity main = home("9876543210", "ravi@123");
        tap(main, "Share the app");
        // The first dialog asks which kind of share; btnCustomer picks the customer texts and
        // opens the invite screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomer).performClick();
        Activity share = TestSupport.open(lastStarted(main));
        assertEquals("Invite your friends", ((TextView) share.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("QCRAVI", ((TextView) share.findViewById(R.id.textReferralCode)).getText().toString());
        tap(share, "Share");
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end in the app link carrying the same referral code the screen
        // shows, as the referrer parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://rides.example/app?id=quabelia.city.passenger&referrer=QCRAVI"));
    }

    /**
     * The same HistoryActivity intent with type 'store_suggestion' is opened for two users: the
     * first gets one row, the second the no-record view.
     */
    @Test
    public void suggestedStoreHistoryListsTheUsersOrSaysThereAreNone() {
        home("9876543210", "ravi@123");
        Intent intent = new Intent(app, HistoryActivity.class).putExtra("type", "store_suggestion");
        Activity history = TestSupport.open(intent);
        TestSupport.waitFor(() -> rows(history, R.id.listHistory) == 1);

        new Prefs(app).setLoggedIn(false);
        home("9876500007", "meera@123");
        Activity none = TestSupport.open(intent);
        TestSupport.waitFor(() -> none.findViewById(R.id.textNoRecord).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsShowTheVersionChangeTheLanguageAndLogOut() {
        home("9876543210", "ravi@123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version text is filled after the activity starts, so the test waits for '2.0.0'
        // instead of asserting it at once.
        TestSupport.waitFor(() -> "2.0.0".equals(((TextView) settings.findViewById(R.id.tvVersion)).getText().toString()));
        // Logout asks first; only the dialog's positive button logs out. The test then waits for
        // the logged-in flag to clear and expects SignInActivity to be started.
        settings.findViewById(R.id.llLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !new Prefs(app).isLoggedIn());
        assertEquals("quabelia.city.passenger.acts.initial.SignInActivity", lastStarted(settings).getComponent().getClassName());

        // The language is changed after logging out, and 'hi' must be stored under the 'Language'
        // key.
        chooseLanguage(R.id.rbHindi);
        assertEquals("hi", SharedPref.getString(app, "Language"));
    }

    @Test
    public void rulesOpenEachPageInTheLanguageChosenInSettings() throws Exception {
        // Chooses Bengali through Settings first, without signing in.
        chooseLanguage(R.id.rbBengali);

        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        TestSupport.waitFor(() -> rules.findViewById(R.id.llTerms).hasOnClickListeners());
        // Each row of RulesActivity must start WebViewActivity loading the page URL built from
        // this base, the page name and '/bn'. Map.of gives no fixed iteration order, but each row
        // is checked on its own, so the order does not matter.
        String pages = "https://quabelia.example/androidapp/mobile/page/";
        // each row: the page it opens, that page's title in Bengali and the toolbar's title once loaded
        Map<Integer, String[]> rows = Map.of(R.id.llService, new String[]{"ServiceRules", "পরিষেবার নিয়ম", "Service rules"},
                R.id.llTerms, new String[]{"TermsCondition", "শর্তাবলী", "Terms condition"},
                R.id.llPolicy, new String[]{"PrivacyPolicy", "গোপনীয়তা নীতি", "Privacy policy"},
                R.id.llLicenses, new String[]{"Licenses", "লাইসেন্স", "Licenses"});
        for (Map.Entry<Integer, String[]> row : rows.entrySet()) {
            rules.findViewById(row.getKey()).performClick();
            Activity page = TestSupport.open(lastStarted(rules));
            assertTrue(page instanceof WebViewActivity);
            android.webkit.WebView web = page.findViewById(R.id.myWebView);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(pages + row.getValue()[0] + "/bn", url);
            // The web view loads nothing, so progress 100 is fed to its chrome client by hand; the
            // toolbar title is checked after that.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(row.getValue()[2], ((androidx.appcompat.widget.Toolbar) page.findViewById(R.id.toolbar)).getTitle());
            // the web view's page, as the server answers it (a WebView under Robolectric loads nothing)
            java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            String html = new String(served.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertEquals("text/html; charset=utf-8", served.getContentType());
            assertTrue(html, html.contains("<h1>" + row.getValue()[1] + "</h1>"));
        }
        // A page name that is not one of the rows answers 404.
        assertEquals(404, ((java.net.HttpURLConnection) new java.net.URL(pages + "Refunds/bn").openConnection()).getResponseCode());
    }

    /**
     * FMS is driven directly. A new token is saved in Prefs. A data message and a notification
     * message each post one notification. A request_accepted message is sent as a local broadcast
     * with its ride id and posts no third notification. An empty message handed over from another
     * thread ends in a toast.
     */
    @Test
    public void pushesStoreTheTokenPostNotificationsAndBroadcastAcceptedRides() throws Exception {
        FMS fms = Robolectric.setupService(FMS.class);
        fms.onNewToken("token-1");
        assertEquals("token-1", new Prefs(app).getFCMToken());

        Map<String, String> data = new HashMap<>();
        data.put("title", "Order shipped");
        data.put("message", "Your order is on its way");
        fms.onMessageReceived(new RemoteMessage(data, null));
        fms.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Hello", "Welcome back")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each notification's content intent must be immutable, tested by masking
            // FLAG_IMMUTABLE out of its flags, and must target NotificationActivity.
            assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
            assertEquals("quabelia.city.passenger.acts.NotificationActivity",
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // A one-element array lets the anonymous receiver pass the intent back to the test, since
        // a captured local must be effectively final.
        Intent[] got = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter("request_accepted"));
        data.clear();
        data.put("type", "request_accepted");
        data.put("ride_id", "41");
        data.put("otp", "5521");
        fms.onMessageReceived(new RemoteMessage(data, null));
        TestSupport.waitFor(() -> got[0] != null);
        assertEquals("41", got[0].getStringExtra("ride_id"));
        // Still two notifications: an accepted ride is only broadcast.
        assertEquals(2, shadowOf(nm).size());

        // an empty message, handed over on the messaging worker thread, is reported on the main thread
        Thread worker = new Thread(() -> fms.onMessageReceived(new RemoteMessage(null, null)));
        worker.start();
        // join waits until the worker has handed the message over, and only then does the test
        // poll for the toast.
        worker.join();
        TestSupport.waitFor(() -> ShadowToast.showedToast("Failed to load notification"));
    }
}
