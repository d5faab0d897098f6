/*
 * Robolectric tests of the notification settings screens against the test backend. The channel
 * list loads four channels and sums up each one's enabled media. Opening a channel shows a detail
 * screen whose switches and type rows save the preferences to the server. Each save replaces the
 * static NotificationSettingsDetailActivity.notificationSettings with the server's copy, and the
 * tests wait for that reference to change before checking. Re-registering push is checked through
 * the token stored in the session.
 */
package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.model2.NotificationPreference;
import app.model2.ProfileNotificationType;
import session.UserSession;

/** Notification settings: a channel's switches and notification types saved on the server, push re-registered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    /**
     * Reads the summary text of a channel row, such as "Push, SMS enabled". It assumes the row is
     * already laid out.
     */
    private static String status(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void aChannelsSwitchIsSavedOnTheServer() {
        TestSupport.signIn();
        ActivityController<NotificationSettingsActivity> screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationSettingsActivity channels = screen.get();
        RecyclerView list = channels.findViewById(R.id.notification_settings_rv);
        // The list first waits for its four rows and for the buyer's preferences, which fill in
        // the first row's summary, before anything is clicked.
        TestSupport.await(() -> list.getChildCount() == 4 && status(list, 0).equals("Push, SMS enabled"));
        assertEquals("Order updates", ((TextView) list.getChildAt(0).findViewById(R.id.tv_channel)).getText().toString());

        list.getChildAt(0).performClick();
        NotificationSettingsDetailActivity detail = Robolectric.buildActivity(NotificationSettingsDetailActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        assertEquals("Order updates", detail.getTitle().toString());
        // The reference is kept so that the wait can tell, by identity, when the saved copy from
        // the server has replaced it.
        NotificationPreference shown = NotificationSettingsDetailActivity.notificationSettings;
        detail.findViewById(R.id.switch_email).performClick();
        // the server's copy replaces the one shown
        TestSupport.await(() -> NotificationSettingsDetailActivity.notificationSettings != shown);
        detail.finish();

        // Pausing and resuming the list screen makes it load again, so the first row's summary
        // picks up the email medium that was just enabled.
        screen.pause().resume();
        TestSupport.await(() -> status(list, 0).equals("Email, Push, SMS enabled"));
    }

    /** The channel in the given row opened, once the channels and the buyer's preferences are shown. */
    private static NotificationSettingsDetailActivity openChannel(int row) {
        TestSupport.signIn();
        NotificationSettingsActivity channels = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RecyclerView list = channels.findViewById(R.id.notification_settings_rv);
        // The same readiness check as the first test: there are four channels, and the first one
        // shows its stored media.
        TestSupport.await(() -> list.getChildCount() == 4 && status(list, 0).equals("Push, SMS enabled"));
        list.getChildAt(row).performClick();
        return Robolectric.buildActivity(NotificationSettingsDetailActivity.class, shadowOf(channels).getNextStartedActivity()).setup().get();
    }

    /** Waits for the server's copy of the preferences to replace the one shown. */
    private static NotificationPreference saved() {
        // The comparison is by reference, so any new object from the server ends the wait, even
        // one with the same values.
        NotificationPreference shown = NotificationSettingsDetailActivity.notificationSettings;
        TestSupport.await(() -> NotificationSettingsDetailActivity.notificationSettings != shown);
        return NotificationSettingsDetailActivity.notificationSettings;
    }

    @Test
    public void theMasterSwitchTurnsEveryMediumOff() {
        NotificationSettingsDetailActivity detail = openChannel(0);
        // The master switch starts checked. One click must uncheck all four media switches on
        // screen, and the saved copy must have every medium off.
        CompoundButton all = detail.findViewById(R.id.switch_allow_notification);
        assertTrue(all.isChecked());
        all.performClick();
        for (int id : new int[]{R.id.switch_push, R.id.switch_email, R.id.switch_sms, R.id.switch_whats_app})
            assertFalse(((CompoundButton) detail.findViewById(id)).isChecked());
        NotificationPreference server = saved();
        assertFalse(server.isPushEnabled() || server.isSmsEnabled() || server.isEmailEnabled() || server.isWhatsAppEnabled());
    }

    /**
     * Joins the preference's notification type names with spaces, in the server's order. For
     * example, ORDER_STATUS and DELIVERY_UPDATES give "ORDER_STATUS DELIVERY_UPDATES", and an
     * empty list gives "".
     */
    private static String types(NotificationPreference preference) {
        StringBuilder s = new StringBuilder();
        for (ProfileNotificationType type : preference.getProfileNotificationTypes()) s.append(type.getNotificationType()).append(' ');
        return s.toString().trim();
    }

    @Test
    @Config(qualifiers = "h800dp") // room for both type rows below the switches
    public void notificationTypesAreRegisteredAndUnregistered() {
        NotificationSettingsDetailActivity detail = openChannel(0);
        RecyclerView rows = detail.findViewById(R.id.notification_settings_details_rv);
        // Row 0 starts checked and row 1, "Delivery updates", starts unchecked. RecyclerView only
        // creates the rows that fit on screen, which is why the taller screen qualifier is needed.
        CompoundButton status = rows.getChildAt(0).findViewById(R.id.switch_type), delivery = rows.getChildAt(1).findViewById(R.id.switch_type);
        assertEquals("Delivery updates", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
        assertTrue(status.isChecked() && !delivery.isChecked());

        // Checking delivery adds DELIVERY_UPDATES after the existing ORDER_STATUS. Unchecking
        // status then leaves only DELIVERY_UPDATES on the server.
        delivery.performClick();
        assertEquals("ORDER_STATUS DELIVERY_UPDATES", types(saved()));
        status.performClick();
        assertEquals("DELIVERY_UPDATES", types(saved()));
    }

    @Test
    public void reRegisteringSendsANewPushTokenToTheServer() {
        TestSupport.signIn();
        // The current token is captured before re-registering. The new one stored in the session
        // must differ from it and must equal the token FirebaseMessaging now reports.
        String old = FirebaseMessaging.getInstance().getToken().getResult();
        NotificationSettingsActivity channels = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        shadowOf(channels).clickMenuItem(R.id.menu_re_register);
        TestSupport.await(() -> "Push notifications registered".equals(ShadowToast.getTextOfLatestToast()));
        String token = new UserSession(channels).getFirebaseToken();
        assertNotEquals(old, token);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);
    }
}
