/*
 * Describes one notification channel: its name, icon and the notification types it offers, plus
 * flags for push, WhatsApp, SMS and email.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationChannel2 implements Serializable {
    private long channelId;
    private String channel;
    private String channelName;
    private String iconUrl;
    private String localeReference;
    private String origin;
    /**
     * The four enable flags, localeReference and origin have no getter, so only the id, channel,
     * name, icon and types can be read.
     */
    private ArrayList<NotificationType> notificationTypes;
    private boolean pushEnabled;
    private boolean whatsAppEnabled;
    private boolean smsEnabled;
    private boolean emailEnabled;

    public String getChannel() {
        return channel;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the stored list itself, which is null unless something fills it.
     */
    public ArrayList<NotificationType> getNotificationTypes() {
        return notificationTypes;
    }

}
