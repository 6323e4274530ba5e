package quabelia.city.passenger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.sydanex.user.R;
import quabelia.city.passenger.acts.initial.SignInActivity;
import quabelia.city.passenger.acts.initial.SplashActivity;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Prefs;

/**
 * What the tests share: the device a phone would be (permissions granted, a location set, the backend
 * stand-in reachable), running the main looper until something holds, and following the activities
 * that the app starts.
 */
public final class TestSupport {

    /** Where the device is: central Quabelia, as the stand-in's data expects. */
    public static final double LAT = 22.5726, LNG = 88.3639;

    private TestSupport() {
    }

    /** Starts the backend stand-in and sets the device up as a phone's settings would. */
    public static void device() {
        Backend.start();
        // each test is a new process: no screen of an earlier test still hears its broadcasts or
        // the database's changes, and animations keep no time of an earlier test's clock
        try {
            Field animationState = AnimationUtils.class.getDeclaredField("sAnimationState");
            animationState.setAccessible(true);
            ((ThreadLocal<?>) animationState.get(null)).remove();
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field listeners = FirebaseDatabase.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(FirebaseDatabase.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        locate(LAT, LNG);
    }

    /** Puts the device at that place, as its location providers would report it. */
    public static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /**
     * A phone on which the app has been launched once: the splash has saved the store, the location and
     * the app settings, and the language is chosen. The screen the splash opened is dropped: each test
     * opens its own.
     */
    public static void launched() {
        device();
        SharedPref.putString(RuntimeEnvironment.getApplication(), "Language", "en");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        shadowOf(splash.getApplication()).clearNextStartedActivities();
    }

    /** Runs the main looper (and the clock, by small steps) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in " + timeoutMs + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            looper.idleFor(Duration.ofMillis(10));
        }
    }

    /** The next activity the given one started, built and shown as the system would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) fail(from.getClass().getSimpleName() + " started no activity");
        return open(intent);
    }

    /** Builds and shows the activity the intent names. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in through the app's own sign-in screen, as a user would type it, and waits until the
     * app has stored the user. Returns the screen the sign-in opened.
     */
    public static Activity signIn(String mobile, String password) {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // its fields are looked up only when its language task is done (MyAsyncTask, doSecondTask)
        waitFor(() -> {
            try {
                java.lang.reflect.Field field = SignInActivity.class.getDeclaredField("fieldMobile");
                field.setAccessible(true);
                return field.get(signIn) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        ((TextView) signIn.findViewById(R.id.fieldMobile)).setText(mobile);
        ((TextView) signIn.findViewById(R.id.fieldPassword)).setText(password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> new Prefs(signIn).isLoggedIn());
        return next(signIn);
    }

    /** The text of the TextView with that id under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view under the root that shows exactly this text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    public static int rows(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The row at that position, scrolled to and bound. It is scrolled to again while it isn't bound:
     * an answer that lands meanwhile may set a new adapter, which lays the list out from its top.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null) return true;
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a row, for lists that take taps through RecyclerTouchListener. */
    public static void touch(RecyclerView list, int position) {
        View child = row(list, position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The fragment the home shell shows. */
    public static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
    }

    public static <T extends View> T in(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    /** The last activity of the class that the app asked to start, or null; the others started are dropped. */
    public static Intent startedIntent(Class<?> cls) {
        Intent found = null, i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    public static Intent started(Class<?> cls) {
        Intent found = startedIntent(cls);
        assertNotNull(cls.getSimpleName() + " not started", found);
        return found;
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
