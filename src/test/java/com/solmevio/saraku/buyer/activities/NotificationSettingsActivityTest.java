package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model2.NotificationPreference;

/** Notification settings: a channel's medium switched on is saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    private static String status(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void aChannelsSwitchIsSavedOnTheServer() {
        TestSupport.signIn();
        ActivityController<NotificationSettingsActivity> screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationSettingsActivity channels = screen.get();
        RecyclerView list = channels.findViewById(R.id.notification_settings_rv);
        TestSupport.await(() -> list.getChildCount() == 4 && status(list, 0).equals("Push, SMS enabled"));
        assertEquals("Order updates", ((TextView) list.getChildAt(0).findViewById(R.id.tv_channel)).getText().toString());

        list.getChildAt(0).performClick();
        NotificationSettingsDetailActivity detail = Robolectric.buildActivity(NotificationSettingsDetailActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        assertEquals("Order updates", detail.getTitle().toString());
        NotificationPreference shown = NotificationSettingsDetailActivity.notificationSettings;
        detail.findViewById(R.id.switch_email).performClick();
        // the server's copy replaces the one shown
        TestSupport.await(() -> NotificationSettingsDetailActivity.notificationSettings != shown);
        detail.finish();

        screen.pause().resume();
        TestSupport.await(() -> status(list, 0).equals("Email, Push, SMS enabled"));
    }
}
