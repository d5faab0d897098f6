package com.solmevio.saraku.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.model2.Customer;
import backend.BackendServer;
import session.UserSession;

/** Shared by the tests: the backend replacement with fresh data, the seeded buyer signed in, waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend replacement (once per JVM) with its seeded data afresh. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start();
        server.reset();
        return server;
    }

    /** The seeded buyer signed in, as PhoneAuth and BuyerInfo leave the session. */
    public static UserSession signIn() {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        UserSession session = new UserSession(context);
        session.saveCustomer(new Gson().fromJson("{\"id\":" + BackendServer.BUYER_ID + ",\"name\":\"Asha Raman\",\"mobileNumber\":\""
                + BackendServer.BUYER_MOBILE + "\",\"origin\":\"" + BackendServer.ORIGIN + "\"}", Customer.class));
        return session;
    }

    /** Runs the main looper until the condition holds (replies arrive there), failing after 20 s. */
    public static void await(BooleanSupplier condition) {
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
}
