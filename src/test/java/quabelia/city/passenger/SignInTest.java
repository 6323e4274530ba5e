/*
 * Drives the passenger app's sign-in screens under Robolectric against the Backend's tables:
 * password sign-in, OTP sign-in and registration, sign-up, forgot-password, Google sign-in, the
 * first launch through splash and intro, and logout from settings. Each test types into fields by
 * id, taps buttons or visible text, then lets TestSupport.waitFor run the main looper until a
 * toast, a finishing activity or a stored flag shows the outcome. Results are read in three
 * places: the next intent the application recorded, Prefs and Storage on the device, and the rows
 * Backend holds. setUp runs before each test, resetting the device and choosing the language.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydanex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.SettingsActivity;
import quabelia.city.passenger.acts.initial.ForgotActivity;
import quabelia.city.passenger.acts.initial.IntroActivity;
import quabelia.city.passenger.acts.initial.OtpLginActivity;
import quabelia.city.passenger.acts.initial.SignInActivity;
import quabelia.city.passenger.acts.initial.SignUpActivity;
import quabelia.city.passenger.acts.initial.SplashActivity;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.models.MyLocation;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Storage;

/** Sign-in, from each of its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Built over the application, so it reads the login, skip and first-install flags that the
     * screens write.
     */
    private Prefs prefs;

    @Before
    public void setUp() {
        // Must come first: it starts Backend and clears the broadcast, database and animation
        // state an earlier test left behind.
        TestSupport.device();
        // the language was chosen before (else its dialog covers the screen)
        SharedPref.putString(RuntimeEnvironment.getApplication(), "Language", "en");
        prefs = new Prefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordSignInRefusesAnEmptyOrWrongPasswordThenSignsInAndOpensMain() {
        SignInActivity signIn = signInScreen();
        type(signIn, R.id.fieldMobile, "9876543210");
        tap(signIn, R.id.btnSignIn);
        // Checked right after the tap with no waitFor, so an empty password is refused in the
        // click handler before any request is made.
        assertEquals("Invalid password", ((EditText) signIn.findViewById(R.id.fieldPassword)).getError().toString());

        type(signIn, R.id.fieldPassword, "wrong-pass");
        tap(signIn, R.id.btnSignIn);
        // A wrong password is refused only after the request returns, so the toast is polled for.
        TestSupport.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.isLoggedIn());

        type(signIn, R.id.fieldPassword, "ravi@123");
        tap(signIn, R.id.btnSignIn);
        // The screen finishing is the sign that the successful answer has been handled.
        TestSupport.waitFor(signIn::isFinishing);
        assertStarted(signIn, MainActivity.class);
        assertTrue(prefs.isLoggedIn());
        assertEquals("Ravi Kumar", Storage.getUser(signIn).getName());
        // the device's place went with the sign-in
        assertEquals(TestSupport.LAT, Backend.find("users", "user_id", "1").get("locationx").getAsDouble(), 1e-6);
    }

    @Test
    public void unknownMobileIsRefused() {
        SignInActivity signIn = signInScreen();
        type(signIn, R.id.fieldMobile, "9000000001");
        type(signIn, R.id.fieldPassword, "whatever1");
        tap(signIn, R.id.btnSignIn);
        // An unknown mobile is refused by the reply, not on the device, hence the wait.
        TestSupport.waitFor(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the screen open for another try.
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void skipOpensMainAsAGuestAndTheNextLaunchToo() {
        // A launch first saves the store and settings that the main screen reads.
        launch();
        SignInActivity signIn = signInScreen();
        tapText(signIn, "Skip for now");
        Intent main = shadowOf(signIn.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The skip counter goes to 1 on tapping Skip and to 2 once the main screen opens from that
        // intent.
        assertEquals(1, prefs.isSkipped());
        TestSupport.open(main);
        assertEquals(2, prefs.isSkipped());
        assertFalse(prefs.isLoggedIn());

        // Empties the recorded intents so assertStarted below sees the splash's intent and not an
        // older one.
        shadowOf(signIn.getApplication()).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        // With skipping recorded and no login, the splash goes straight to the main screen.
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void otpRegistersANewMobileAfterTheRightCodeAndAPassword() {
        Activity otp = otpScreen("9123456780");
        // wrong changes only the first digit, so the code keeps its length but never matches.
        type(otp, R.id.fieldOtp, wrong(lastSmsCode("9123456780")));
        tap(otp, R.id.btnSubmit);
        // Asserted with no wait, so the code is compared on the device.
        assertEquals("OTP Mismatch", ((EditText) otp.findViewById(R.id.fieldOtp)).getError().toString());

        type(otp, R.id.fieldOtp, lastSmsCode("9123456780"));
        tap(otp, R.id.btnSubmit);
        // For an unregistered mobile the right code turns the same screen into a password form;
        // its heading is the signal.
        TestSupport.waitFor(() -> "Set Your Password".equals(text(otp, R.id.textOtpSent)));
        type(otp, R.id.fieldPass, "secret12");
        type(otp, R.id.fieldConfirmPass, "secret12");
        // The same submit button now sends the password pair.
        tap(otp, R.id.btnSubmit);
        TestSupport.waitFor(otp::isFinishing);
        assertStarted(otp, MainActivity.class);
        assertTrue(prefs.isLoggedIn());
        // The password is stored in the new user row exactly as typed.
        assertEquals("secret12", Backend.find("users", "user_phone", "9123456780").get("password").getAsString());
    }

    @Test
    public void otpSignsAKnownMobileInWithoutAPassword() {
        Activity otp = otpScreen("9876543210");
        // For a registered mobile the right code alone signs in, with no password stage.
        type(otp, R.id.fieldOtp, lastSmsCode("9876543210"));
        tap(otp, R.id.btnSubmit);
        TestSupport.waitFor(otp::isFinishing);
        assertStarted(otp, MainActivity.class);
        // User id "1" is the row for 9876543210, the same user the first test signs in.
        assertEquals("1", Storage.userId(otp));
    }

    @Test
    public void forgotPasswordMailsTheAccountAndShowsTheServersText() {
        SignInActivity signIn = signInScreen();
        tapText(signIn, "Forgot password?");
        Activity forgot = TestSupport.next(signIn);
        assertTrue(forgot instanceof ForgotActivity);
        type(forgot, R.id.fieldEmail, "not-an-email");
        tap(forgot, R.id.btnSend);
        // Like the empty password, a malformed email is refused with no request.
        assertEquals("Invalid email", ((EditText) forgot.findViewById(R.id.fieldEmail)).getError().toString());

        type(forgot, R.id.fieldEmail, "ravi@example.com");
        tap(forgot, R.id.btnSend);
        TestSupport.waitFor(forgot::isFinishing);
        // The toast shows the text of the reply, with the address in it.
        assertEquals("A link to reset your password was sent to ravi@example.com", ShadowToast.getTextOfLatestToast());
        // The newest mail row is addressed to the typed email.
        assertEquals("ravi@example.com", last(Backend.table("mail")).get("to").getAsString());
    }

    @Test
    public void signUpRefusesARegisteredMobileThenRegistersAndSignsIn() {
        SignInActivity signIn = signInScreen();
        tap(signIn, R.id.btnSignUp);
        Activity signUp = TestSupport.next(signIn);
        assertTrue(signUp instanceof SignUpActivity);
        type(signUp, R.id.fieldName, "Mina Das");
        type(signUp, R.id.fieldEmail, "mina@example.com");
        type(signUp, R.id.fieldMobile, "9876543210");
        type(signUp, R.id.fieldPassword, "mina1234");
        type(signUp, R.id.fieldConfirmPass, "mina1234");
        tap(signUp, R.id.btnRegister);
        // The duplicate is found by the server, so the refusal arrives later as a toast.
        TestSupport.waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));

        // Only the mobile changes; the other fields keep their text from the first try.
        type(signUp, R.id.fieldMobile, "9012345678");
        tap(signUp, R.id.btnRegister);
        TestSupport.waitFor(signUp::isFinishing);
        assertStarted(signUp, MainActivity.class);
        assertEquals("Mina Das", Storage.getUser(signUp).getName());
        assertEquals("mina1234", Backend.find("users", "user_phone", "9012345678").get("password").getAsString());
    }

    @Test
    public void googleSignInGoesBackWhenCancelledAndSignsInAHandedInAccount() {
        SignInActivity signIn = signInScreen();
        tapText(signIn, "Sign in with Google");
        Intent opened = shadowOf(signIn.getApplication()).getNextStartedActivity();
        // The intent opening the Google screen carries the FCM token as its "data" extra.
        assertEquals(prefs.getFCMToken(), opened.getStringExtra("data"));

        // without Play services the account picker answers as a user who cancelled
        Activity google = TestSupport.open(opened);
        // The Google screen asks for the account picker with startActivityForResult.
        Intent picker = shadowOf(google).getNextStartedActivityForResult().intent;
        Activity hub = TestSupport.open(picker);
        assertTrue(hub.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result is handed
        // back by hand.
        shadowOf(google).receiveResult(picker, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals("Google sign-in cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(google.isFinishing());

        // Opening the same intent again gives a new Google screen after the cancelled one
        // finished.
        Activity again = TestSupport.open(opened);
        Intent account = new Intent().putExtra("email", "asha@gmail.com").putExtra("display_name", "Asha Sen");
        // A RESULT_OK with just email and display_name is enough for the screen to sign the
        // account in.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        TestSupport.waitFor(again::isFinishing);
        assertStarted(again, MainActivity.class);
        assertEquals("Asha Sen", Storage.getUser(again).getName());
        // Google sign-in creates the user row by email.
        assertNotNull(Backend.find("users", "user_email", "asha@gmail.com"));
    }

    @Test
    public void aFirstLaunchShowsTheIntroWhoseLastPageOpensSignIn() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        Activity intro = TestSupport.next(splash);
        assertTrue(intro instanceof IntroActivity);
        // The first two taps on Next only turn pages; the intro stays open.
        for (int i = 0; i < 2; i++) tap(intro, R.id.btnNext);
        assertFalse(intro.isFinishing());
        // The third tap leaves the intro for sign-in.
        tap(intro, R.id.btnNext);
        assertStarted(intro, SignInActivity.class);
        // Finishing the intro clears the first-install flag, which the next launch reads.
        assertFalse(prefs.isFirstFirstTimeInstall());

        // the next launch goes straight to sign-in
        Activity splash2 = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash2::isFinishing);
        assertStarted(splash2, SignInActivity.class);
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndOpensSignInInAFreshTask() {
        SignInActivity signIn = signInScreen();
        type(signIn, R.id.fieldMobile, "9876543210");
        type(signIn, R.id.fieldPassword, "ravi@123");
        tap(signIn, R.id.btnSignIn);
        TestSupport.waitFor(() -> prefs.isLoggedIn());
        // A saved location is set before logout so that its survival can be checked at the end.
        MyLocation here = new MyLocation();
        here.setLat("22.5726");
        here.setLng("88.3639");
        Storage.saveMyLocation(signIn, here);

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Drops the intents the sign-in queued, so the next one read is the one logout starts.
        shadowOf(signIn.getApplication()).clearNextStartedActivities();
        tap(settings, R.id.llLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(settings::isFinishing);
        Intent next = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags ignores any other flags the intent carries.
        assertEquals(flags, next.getFlags() & flags);
        assertFalse(prefs.isLoggedIn());
        // Logout removes the stored user but keeps the first-install flag and the saved location.
        assertNull(Storage.getUser(settings));
        assertFalse(prefs.isFirstFirstTimeInstall());
        assertEquals("22.5726", Storage.getMyLocation(settings).getLat());
    }

    // ---- helpers

    /** The sign-in screen once its language task has run the rest of its set-up. */
    private static SignInActivity signInScreen() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // myAsyncTask is private, so its status is read by reflection; the screen's remaining
        // set-up runs only once it has finished.
        TestSupport.waitFor(() -> field(signIn, "myAsyncTask").getStatus() == AsyncTask.Status.FINISHED);
        return signIn;
    }

    /** The OTP screen after the code was sent to the mobile (the settings come from a launch). */
    private Activity otpScreen(String mobile) {
        // A launch first, since the OTP screen needs the settings the splash saves.
        launch();
        Activity otp = Robolectric.buildActivity(OtpLginActivity.class).setup().get();
        type(otp, R.id.fieldMobile, mobile);
        tap(otp, R.id.btnSubmit);
        // The status text changing is the sign that the send request has come back and an SMS row
        // exists.
        TestSupport.waitFor(() -> "OTP Sent Successfully".equals(text(otp, R.id.textOtpSent)));
        return otp;
    }

    /** A launch, which saves the store and the settings (the screen it opens is left unopened). */
    private static void launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        shadowOf(splash.getApplication()).clearNextStartedActivities();
    }

    /** The code in the last SMS the gateway was asked to send to the mobile. */
    private static String lastSmsCode(String mobile) {
        // Reads under the lock of Backend.data() so the table is not read while it is being
        // changed under that lock.
        synchronized (Backend.data()) {
            String message = null;
            // Every match overwrites the last, so the newest SMS to the mobile wins.
            for (com.google.gson.JsonElement e : Backend.table("sms")) {
                if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) message = e.getAsJsonObject().get("message").getAsString();
            }
            assertNotNull("no SMS to " + mobile, message);
            // The code is the message's last six characters; a message shorter than six throws
            // here.
            return message.substring(message.length() - 6);
        }
    }

    private static String wrong(String code) {
        // For example "482913" becomes "982913" and "912345" becomes "012345"; the first digit
        // always changes.
        return code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1);
    }

    private static JsonObject last(JsonArray table) {
        synchronized (Backend.data()) {
            // An empty table throws IndexOutOfBoundsException here instead of failing an
            // assertion.
            return table.get(table.size() - 1).getAsJsonObject();
        }
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each call reads the one
        // after.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a tap on a view with no
        // listener fails the test.
        assertTrue(a.findViewById(id).performClick());
    }

    private static void tapText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case; the
        // first match is clicked.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        found.get(0).performClick();
    }

    private static AsyncTask<?, ?, ?> field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (AsyncTask<?, ?, ?>) f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
