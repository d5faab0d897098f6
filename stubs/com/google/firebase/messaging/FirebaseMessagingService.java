// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a push server, not served here): a plain android Service; a push is delivered by handing a RemoteMessage to the subclass's onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * There is no intent handling here, while FCM's own service calls onMessageReceived itself.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
