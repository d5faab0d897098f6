/*
 * Describes one notification type offered by a channel; the notificationType string is the key
 * that ProfileNotificationType.resolve matches on.
 */
package app.model2;

import java.io.Serializable;

public class NotificationType implements Serializable {
    private long id;
    private long channelId;
    private String notificationType;
    private String typeName;
    private String localeReference;
    private String origin;

    public long getChannelId() {
        return channelId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getTypeName() {
        return typeName;
    }

}
