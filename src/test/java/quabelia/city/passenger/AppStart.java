package quabelia.city.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the host's part of a phone. It starts the backend stand-in, sets the
 * device up (permissions granted, a location set), launches the manifest's launcher activity, then
 * follows each activity the app starts, printing each screen's class and its visible texts. It never
 * calls the app's methods or fills its views. Not a test: surefire runs it only when named
 * (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int MAX_SCREENS = 10;
    private static final long SETTLE_MS = 15000;

    @Test
    public void start() {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = TestSupport.open(launch);
        for (int i = 0; i < MAX_SCREENS && screen != null; i++) {
            Intent next = waitForNextActivity(app);
            print(screen);
            screen = next == null ? null : TestSupport.open(next);
        }
    }

    private static Intent waitForNextActivity(Application app) {
        Intent[] next = new Intent[1];
        try {
            TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, SETTLE_MS);
        } catch (AssertionError settled) {
            return null;
        }
        return next[0];
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        for (String text : TestSupport.texts(screen.getWindow().getDecorView())) System.out.println("   " + text);
    }
}
