/*
 * Tests BaseActivity's two server-status dialogs under Robolectric. The first test sends a real
 * ApiRequest and expects an alert for the server's status 4002 to appear before any callback runs;
 * its button clears the session and restarts at the splash screen on a cleared task. The second
 * test calls showCloseAppDialog directly and expects its button to finish the activity while
 * keeping the saved customer and starting nothing. shownAlert and text read the dialog that
 * Robolectric recorded as showing.
 */
package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;
import app.model2.Customer;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogsTest {

    private static AlertDialog shownAlert() {
        // Returns the first recorded AlertDialog that is still showing, or null, which await keeps
        // polling on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // Casts the found view to TextView; a missing id throws NullPointerException here.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void status4002FromTheServerEndsTheSessionAndRestartsAtTheLauncher() {
        // Resets the backend replacement, so the request below meets fresh seeded data.
        TestSupport.backend();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // The saved customer carries only an id, a number and an origin, and this is what the
        // session sends as the user.
        session.saveCustomer(new Gson().fromJson("{\"id\":424242,\"mobileNumber\":\"+919000000999\",\"origin\":\"IN\"}", Customer.class));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final boolean[] reachedCallback = {false};

        new ApiRequest(activity, "https://app-apigateway.example/subscription/getAll", new ApiCallback() {
            public void onSuccess(Object response) { reachedCallback[0] = true; }
            public void onError(VolleyError error) { reachedCallback[0] = true; }
            public void onFinish() { }
        }).setResponseClass(ApiResponse.class).execute();
        // The reply reaches the main looper asynchronously, so the test waits until the alert is
        // showing.
        TestSupport.await(() -> shownAlert() != null);

        AlertDialog alert = shownAlert();
        assertEquals(activity.getString(R.string.buyer_not_found_title), text(alert, androidx.appcompat.R.id.alertTitle));
        assertEquals("Your account was not found, please log in again", text(alert, android.R.id.message));
        // Neither onSuccess nor onError ran, because the request handles this status itself.
        assertFalse(reachedCallback[0]);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(session.getUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.solmevio.saraku.buyer.activities.SplashActivity", next.getComponent().getClassName());
        // Masking with the flag is nonzero only when FLAG_ACTIVITY_CLEAR_TASK is set, whatever
        // other flags the intent carries.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAppStatusShowsTheMessageAndClosesTheAppButKeepsTheSession() {
        // No backend() call is needed, since this test sends no request.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.saveCustomer(new Gson().fromJson("{\"id\":1001}", Customer.class));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        // The message shown comes from the argument passed here, and 5003 is passed as the status.
        activity.showCloseAppDialog(activity, activity.getString(R.string.alert), "Service is paused for maintenance", 5003);
        AlertDialog alert = shownAlert();
        assertEquals("Service is paused for maintenance", text(alert, android.R.id.message));
        // Showing the dialog does not finish the activity; only the button does.
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Long.valueOf(1001), session.getUser().getId());
        // Unlike the 4002 case, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
