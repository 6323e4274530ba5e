/*
 * Checks the first launch path and how the app's Volley request classes report failures. The
 * splash tests run SplashActivity to its finish, then read the application's queue of started
 * intents and what Storage kept. The request test adds Backend routes that answer with a 500 or
 * with text that isn't JSON, queues RequestJson and RequestJsonArray through AppController, and
 * waits until each error callback has run.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import quabelia.city.passenger.acts.initial.IntroActivity;
import quabelia.city.passenger.acts.initial.SplashActivity;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.Storage;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Resets the device and places it at the default location before each test.
        TestSupport.device();
    }

    @Test
    public void newUserGoesFromSplashToTheIntroWithTheStoreSaved() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one screen is started: after the intro's intent the queue is empty.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Quabelia City Mart", Storage.userSelectedStore(splash).getStore_name());
        // Store and settings both come from the splash's requests and are read back from Storage.
        assertEquals("16", Storage.appSetting(splash).getVersionCode());
    }

    @Test
    public void aDeviceSouthAndWestOfTheEquatorAlsoGetsPastTheSplash() {
        // Called after setUp, so it replaces the default place with a negative latitude and
        // longitude.
        TestSupport.locate(-22.9068, -43.1729);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        TestSupport.started(IntroActivity.class);
        // The stored latitude keeps its minus sign as text.
        assertEquals("-22.9068", Storage.getMyLocation(splash).getLat());
    }

    @Test
    public void requestsReportServerErrorsAndRepliesThatAreNotJson() {
        Backend.route("/test/fail", req -> Backend.status(500, "{\"error\":\"down\"}"));
        Backend.route("/test/text", req -> "<html>maintenance</html>");
        Map<String, String> params = new HashMap<>();
        params.put("k", "v");
        // Each slot is filled by its own error callback; waitFor polls until all three are set.
        VolleyError[] errors = new VolleyError[3];
        AppController.getInstance().addToRequestQueue(new RequestJson(Request.Method.POST, "https://rides.example/test/fail", params,
                r -> { }, e -> errors[0] = e));
        AppController.getInstance().addToRequestQueue(new RequestJson(Request.Method.POST, "https://rides.example/test/text", params,
                r -> { }, e -> errors[1] = e));
        // The same text route as the RequestJson call, now read as a GET expecting a JSON array.
        AppController.getInstance().addToRequestQueue(new RequestJsonArray(Request.Method.GET, "https://rides.example/test/text", null,
                r -> { }, e -> errors[2] = e));
        TestSupport.waitFor(() -> errors[0] != null && errors[1] != null && errors[2] != null);
        assertTrue(errors[0] instanceof ServerError);
        // The ServerError keeps the response, so its status code can be read.
        assertEquals(500, errors[0].networkResponse.statusCode);
        assertTrue(errors[1] instanceof ParseError);
        assertTrue(errors[2] instanceof ParseError);
    }
}
