// Stand-in for Firebase Cloud Messaging's RemoteMessage (a push server, not served here): built from the FCM bundle keys ("from", "gcm.n.title", "gcm.n.body", "gcm.n.image", other keys = data).
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                    data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null unless the message carries a notification payload (any gcm.n.* key). */
    public Notification getNotification() {
        // Unlike Firebase, which builds a notification only when the bundle's gcm.n.e flag is "1",
        // this stub builds one whenever a title, body or image key is present.
        if (notification == null && (bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body") || bundle.containsKey("gcm.n.image")))
            notification = new Notification(bundle);
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String imageUrl;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            imageUrl = bundle.getString("gcm.n.image");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl != null ? Uri.parse(imageUrl) : null;
        }
    }
}
