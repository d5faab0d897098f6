/*
 * Handles Firebase Cloud Messaging events. Incoming notification messages become system
 * notifications that open SplashActivity, and new tokens are saved and reported to the server.
 * sendNotification maps the data payload's notification_type to an AnalyticsScreen and copies ids
 * from the payload into the launch intent. For order screens it uses the order id as the
 * notification id. Token handling saves through UserSession first and calls the server only when a
 * user is stored.
 */
package com.solmevio.saraku.buyer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.SplashActivity;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import app.model2.DeviceInfo;
import app.util.AnalyticsScreen;
import app.util.AppUtils;

import session.UserSession;

import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data-only messages have no notification part and produce nothing here.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }
    }


    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // Any exception from saving or reporting the token, including JSON conversion, is printed
        // and not rethrown.
        try {
            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the token locally and sends it to the server when a user is logged in.
     */
    private void sendRegistrationToServer(final String token) throws JSONException {
        UserSession userSession = new UserSession(this);
        // The token is saved before the login check, so it is kept even when no user is logged in
        // yet.
        userSession.saveFirebaseToken(token);

        // Reads the user through a second UserSession instance; if there is no stored user, the
        // token is only kept locally.
        if (new UserSession(this).getUser() == null) {
            return;
        }

        DeviceInfo deviceInfo = AppUtils.getDeviceInfo(getApplicationContext());

        // DeviceInfo is serialised with the app's Gson and parsed back into a JSONObject for the
        // body; a parse failure throws JSONException up to onNewToken.
        JSONObject deviceJson = new JSONObject(AppUtils.createGson().toJson(deviceInfo));
        // Success and finish are ignored; only errors are logged.
        new ApiRequest(getApplicationContext(), "https://gateway.shop.example/buyer/updateFirebaseToken", deviceJson, new ApiCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }).hideDialog().setResponseClass(ApiResponse.class).executeForm();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification     FCM notification received.
     * @param notificationData data payload of the message.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map notificationData) {

        // An unknown notification_type makes valueOf throw IllegalArgumentException, and a missing
        // key makes toString throw NullPointerException; either way no notification is shown.
        AnalyticsScreen screen = AnalyticsScreen.valueOf(notificationData.get("notification_type").toString());

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP with
        // CLEAR_TOP reuses an existing SplashActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification_clicked", true);
        intent.putExtra("notification_type", screen.toString());

        // The default id comes from the clock, truncated to an int, so non-order notifications get
        // distinct ids; for example, messages one second apart differ by 1000.
        int notifyId = (int) System.currentTimeMillis();
        switch (screen) {
            case ONLINE_ORDER_DETAIL:
                if (notificationData.get("order_id") != null) {
                    intent.putExtra("order_id", Long.parseLong(notificationData.get("order_id").toString()));
                    // Using the order id as the notification id means a new message for the same
                    // order replaces the one already shown. parseInt requires the id to fit in an
                    // int.
                    notifyId = Integer.parseInt(notificationData.get("order_id").toString());
                    // An intent whose action is the ONLINE_ORDER_DETAIL name, carrying the same
                    // order id, is also broadcast locally.
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(AnalyticsScreen.ONLINE_ORDER_DETAIL.toString()).putExtra("order_id", Long.parseLong(notificationData.get("order_id").toString())));
                }
                break;
            case RATING_REVIEW:
                if (notificationData.get("order_id") != null) {
                    // Same order-id rule as ONLINE_ORDER_DETAIL, but nothing is broadcast.
                    notifyId = Integer.parseInt(notificationData.get("order_id").toString());
                    intent.putExtra("order_id", Long.parseLong(notificationData.get("order_id").toString()));
                }
                break;
            // Both business screens share this branch, and each optional key is copied as a string
            // only when present.
            case BUSINESS_STOCKS_DETAIL:
            case BUSINESS_LIST:
                if (notificationData.get("business_id") != null) {
                    intent.putExtra("business_id", notificationData.get("business_id").toString());
                }

                if (notificationData.get("pronouncement_id") != null) {
                    intent.putExtra("pronouncement_id", notificationData.get("pronouncement_id").toString());
                }

                if (notificationData.get("categories_array") != null) {
                    intent.putExtra("categories_array", notificationData.get("categories_array").toString());
                }
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        // FLAG_ONE_SHOT lets this intent be sent only once. The request code is the notification
        // id, so each notification keeps its own extras.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId /* Request code */, intent, flags);

        // The channel comes from the payload's CHANNEL value, which the cast requires to be a
        // String.
        String channelId = (String) notificationData.get("CHANNEL");
        // Points to the bundled raw notify sound through an android.resource URI built from the
        // package name.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notify);
        Uri bigPictureUri = notification.getImageUrl();

        Bitmap bigPictureBitmap = null;
        if (bigPictureUri != null) {
            // loadImageSync blocks until the image is loaded, which is workable because FCM calls
            // onMessageReceived off the main thread. A null result leaves a plain text
            // notification.
            bigPictureBitmap = ImageLoader.getInstance().loadImageSync(bigPictureUri.toString());
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDark))
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (bigPictureBitmap != null) {
            // The large icon is only added together with the expanded picture style.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_notification_large_icon));

            NotificationCompat.BigPictureStyle bigViewStyle = new NotificationCompat.BigPictureStyle();
            bigViewStyle.setBigContentTitle(notification.getTitle());
            bigViewStyle.setSummaryText(notification.getBody());
            bigViewStyle.bigPicture(bigPictureBitmap);
            notificationBuilder.setStyle(bigViewStyle);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it but updates its name,
            // so the channel takes the latest notification's title as its name.
            NotificationChannel channel = new NotificationChannel(channelId, notification.getTitle(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notifyId, notificationBuilder.build());
    }
}
