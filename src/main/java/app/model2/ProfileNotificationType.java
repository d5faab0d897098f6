/*
 * Records one notification type chosen by a profile on a channel. The static resolve method builds
 * such an entry from a NotificationType, the push setting and the profile's current
 * NotificationPreference. profileId is never set by any constructor here.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileNotificationType implements Serializable {
    private long id;
    private long profileId;
    private long channelId;
    private String notificationType;


    public ProfileNotificationType() {
    }

    public ProfileNotificationType(long id, long channelId, String notificationType) {
        this.id = id;
        this.channelId = channelId;
        this.notificationType = notificationType;
    }

    /**
     * Leaves id at 0.
     */
    public ProfileNotificationType(long channelId, String notificationType) {
        this.channelId = channelId;
        this.notificationType = notificationType;
    }

    public long getId() {
        return id;
    }

    public String getNotificationType() {
        return notificationType;
    }

    /**
     * Has three outcomes. With push on, it builds a new entry without an id. With no preference or
     * no list, it returns an empty entry with channelId 0 and a null type. Otherwise it copies the
     * matching stored entry, or returns null when none matches.
     */
    public static ProfileNotificationType resolve(boolean pushEnabled, NotificationType notificationType, NotificationPreference notificationPreference) {
        if (pushEnabled)
            return new ProfileNotificationType(notificationType.getChannelId(), notificationType.getNotificationType());
        else if (notificationPreference == null || notificationPreference.getProfileNotificationTypes() == null)
            return new ProfileNotificationType();
        else {
            ArrayList<ProfileNotificationType> profileNotificationTypes = notificationPreference.getProfileNotificationTypes();
            for (ProfileNotificationType profileNotificationType : profileNotificationTypes) {
                // Matches on the type string alone and skips null entries and null types. The
                // first match wins; it keeps the stored id but takes the channelId from
                // notificationType.
                if (profileNotificationType != null && profileNotificationType.getNotificationType() != null && profileNotificationType.getNotificationType().equals(notificationType.getNotificationType()))
                    return new ProfileNotificationType(profileNotificationType.getId(),
                            notificationType.getChannelId(), profileNotificationType.getNotificationType());
            }
            return null;
        }

    }
}
