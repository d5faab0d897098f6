/*
 * Helpers the Robolectric tests share. They start and reset the backend replacement, sign the
 * seeded buyer in through the app's own ApiRequest, pause screens so timer-driven polls settle,
 * and pump the main looper until a condition holds. Replies arrive on the main looper, so
 * buyerInfo relies on await to drive it. The reflective helpers reach the backend's private data,
 * whose lock can hold replies back.
 */
package com.solmevio.saraku.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import api.ApiCallback;
import api.ApiRequest;
import app.model.BusinessResponse;
import backend.BackendServer;
import session.UserSession;

/** Shared by the tests: the backend replacement with fresh data, the seeded buyer signed in, waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend replacement (once per JVM) with its seeded data afresh. */
    public static BackendServer backend() {
        // start() is called on every use, and reset() then restores the seeded data, so each test
        // begins from the same state.
        BackendServer server = BackendServer.start();
        server.reset();
        return server;
    }

    /** The seeded buyer signed in, as PhoneAuth and BuyerInfo leave the session: buyer/getInfo's reply kept. */
    public static UserSession signIn() {
        // Resets the backend first, so the getInfo request below meets fresh seeded data.
        backend();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.saveBusiness(buyerInfo(BackendServer.BUYER_MOBILE).getData());
        return session;
    }

    /** buyer/getInfo's reply for the number, through the app's ApiRequest: what the server holds. */
    public static BusinessResponse buyerInfo(String mobileNumber) {
        // A one-element array lets the anonymous callback hand the reply out, because captured
        // locals must be effectively final.
        BusinessResponse[] reply = new BusinessResponse[1];
        try {
            new ApiRequest(RuntimeEnvironment.getApplication(), "https://gateway.example/buyer/getInfo",
                    new JSONObject().put("mobileNumber", mobileNumber).put("origin", BackendServer.ORIGIN), new ApiCallback() {
                        @Override public void onSuccess(Object response) { reply[0] = (BusinessResponse) response; }
                        // An error reply throws while the looper runs in await, which fails the
                        // calling test instead of leaving it to time out.
                        @Override public void onError(VolleyError error) { throw new AssertionError(error); }
                        @Override public void onFinish() { }
                    }).setResponseClass(BusinessResponse.class).hideDialog().executeForm();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        await(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Leaves the screens as a buyer does (paused): what polls while in front (the order-tracking tab's timer) stops,
     * and a poll its timer thread posted meanwhile runs now, not in the next test.
     */
    public static void leave(Iterable<? extends ActivityController<?>> screens) {
        for (ActivityController<?> screen : screens) screen.pause();
        // Waits up to 5 s for each thread whose name starts with "Timer-", the default name of
        // java.util.Timer threads. A timer that is still scheduled costs the full 5 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs whatever those threads posted to the main looper before they stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive there), failing after 20 s. */
    public static void await(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time. idle() runs only tasks that are already due
        // and never moves the looper's clock, and the 20 ms sleep gives background reply threads
        // time to post.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper with its clock (replies and layout passes arrive there) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Unlike await, each round moves the looper's clock 50 ms forward, so tasks posted
            // with a delay also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Shop names of the rows on screen, top to bottom. */
    public static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // A list that is not visible yields an empty result, never its leftover children.
        if (list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children that lack the title view are skipped, so the result can be shorter than
            // getChildCount().
            TextView title = list.getChildAt(i).findViewById(R.id.tv_business_title);
            if (title != null) names.add(title.getText().toString());
        }
        return names;
    }

    /** The backend replacement's data: its server answers under this lock, so holding it keeps replies back. */
    public static Object backendData() throws ReflectiveOperationException {
        // Reads "shared" from the started server. If that is null, "backend" is read from the
        // server object itself.
        Object server = field(BackendServer.start(), "shared");
        return field(server != null ? server : BackendServer.start(), "backend");
    }

    /** A private field of the object, read as its own class loader holds it. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, not its superclasses, so an inherited
        // field throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
