/*
 * Robolectric tests that drive the push-message service directly, with no real delivery. The first
 * test feeds it two order messages, then follows the local broadcast, the posted notification and
 * its tap intent through the splash, dashboard and order-detail screens. The second test passes it
 * a refreshed token and checks both the session copy and the backend copy. Both tests start from a
 * buyer signed in through TestSupport, whose session the service and activities read.
 */
package com.solmevio.saraku.buyer.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.DashboardActivity;
import com.solmevio.saraku.buyer.activities.SplashActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrderDetailActivity;

import java.time.Duration;

import org.robolectric.android.controller.ActivityController;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import session.UserSession;

/** Push messages and push tokens. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void anOrderMessageOpensThatOrdersDetail() {
        UserSession session = TestSupport.signIn();
        session.markTutorialShown("key_home_screen");
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous receiver can write a value the test reads; it
        // stays 0 if no broadcast with an order_id arrives, because 0 is the default passed to
        // getLongExtra.
        long[] broadcast = new long[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcast[0] = intent.getLongExtra("order_id", 0);
            }
        }, new IntentFilter("ONLINE_ORDER_DETAIL"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(orderMessage("5015"));
        // Local broadcasts are delivered on the main looper, so idling it makes the receiver run
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5015, broadcast[0]);
        // a later message for another order leaves this one's notification opening this order
        service.onMessageReceived(orderMessage("5014"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 5015, the order id, so the later message for 5014
        // must have posted under its own id rather than replacing this one.
        Notification shown = shadowOf(manager).getNotification(5015);
        assertEquals("Order #5015 accepted", shadowOf(shown).getContentTitle().toString());
        // The pending intent's saved intent shows the tap launches the splash screen first, not
        // the detail screen.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Advances the paused clock by two seconds so delayed work posted by the splash screen
        // runs and its next activity is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        // The dashboard, started with the intent handed on by the splash screen, must itself start
        // the detail screen during setup.
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OnlineOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<OnlineOrderDetailActivity> screen = Robolectric.buildActivity(OnlineOrderDetailActivity.class, detail).setup();
        // currentOrder is a static that is filled in asynchronously, so the test polls until it is
        // set before reading the order id.
        TestSupport.await(() -> OnlineOrderDetailActivity.currentOrder != null);
        assertEquals(5015, OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrderId());
        TestSupport.leave(List.of(screen));
    }

    /**
     * Builds a message whose gcm.n.title and gcm.n.body keys give the notification text, with the
     * rest sent as data; for "5015" the title becomes "Order #5015 accepted".
     */
    private static RemoteMessage orderMessage(String orderId) {
        Bundle message = new Bundle();
        message.putString("gcm.n.title", "Order #" + orderId + " accepted");
        message.putString("gcm.n.body", "Fresh Basket is packing your order");
        message.putString("notification_type", "ONLINE_ORDER_DETAIL");
        message.putString("order_id", orderId);
        message.putString("CHANNEL", "ORDER_UPDATES");
        return new RemoteMessage(message);
    }

    @Test
    public void aNewTokenIsStoredAndSentForASignedInBuyer() {
        UserSession session = TestSupport.signIn();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-after-refresh");
        assertEquals("token-after-refresh", session.getFirebaseToken());

        // the server now has it on the buyer's device
        TestSupport.await(() -> new Gson().toJson(TestSupport.buyerInfo(BackendServer.BUYER_MOBILE).getData()).contains("token-after-refresh"));
    }
}
