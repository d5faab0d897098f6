/*
 * Holds one profile's notification settings for one channel: four medium flags and the chosen
 * notification types. The copy constructor makes an editable clone, the setters change the flags
 * and the channel, and differsFrom compares two instances on their ids and flags to tell whether
 * anything changed. ProfileNotificationType.resolve reads the stored type list when push is off.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationPreference implements Serializable {

    private long id;
    private long profileId;
    private long channelId;
    private boolean pushEnabled;
    private boolean whatsAppEnabled;
    private boolean smsEnabled;
    private boolean emailEnabled;

    /**
     * Has no default, so it is null unless filled in; ProfileNotificationType.resolve checks for
     * that null.
     */
    private ArrayList<ProfileNotificationType> profileNotificationTypes;


    public NotificationPreference() {
    }


    /**
     * Copies the ids and flags but shares the profileNotificationTypes list, so adding or removing
     * types through the copy also changes the original.
     */
    public NotificationPreference(NotificationPreference notificationPreference) {
        this.id = notificationPreference.getId();
        this.profileId = notificationPreference.getProfileId();
        this.channelId = notificationPreference.getChannelId();
        this.pushEnabled = notificationPreference.isPushEnabled();
        this.whatsAppEnabled = notificationPreference.isWhatsAppEnabled();
        this.smsEnabled = notificationPreference.isSmsEnabled();
        this.emailEnabled = notificationPreference.isEmailEnabled();
        this.profileNotificationTypes = notificationPreference.getProfileNotificationTypes();
    }

    public long getChannelId() {
        return channelId;
    }

    public long getId() {
        return id;
    }

    public long getProfileId() {
        return profileId;
    }

    public ArrayList<ProfileNotificationType> getProfileNotificationTypes() {
        return profileNotificationTypes;
    }

    /**
     * Never reads this object and only compares its two arguments. The type list is not compared,
     * so two preferences that differ only in their chosen types count as the same.
     */
    public boolean differsFrom(NotificationPreference notificationPreference1, NotificationPreference notificationPreference2) {
        if (notificationPreference1 == null || notificationPreference2 == null) {
            // When both are null the result is false; when exactly one is null it is true.
            return !(notificationPreference1 == notificationPreference2);
        }
        // Any single mismatch gives true; for example, equal ids and flags except smsEnabled true
        // against false returns true.
        return !(notificationPreference1.getId() == notificationPreference2.getId() &&
                notificationPreference1.getProfileId() == notificationPreference2.getProfileId() &&
                notificationPreference1.getChannelId() == notificationPreference2.getChannelId() &&
                notificationPreference1.isWhatsAppEnabled() == notificationPreference2.isWhatsAppEnabled() &&
                notificationPreference1.isPushEnabled() == notificationPreference2.isPushEnabled() &&
                notificationPreference1.isSmsEnabled() == notificationPreference2.isSmsEnabled() &&
                notificationPreference1.isEmailEnabled() == notificationPreference2.isEmailEnabled());
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }


    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    public boolean isWhatsAppEnabled() {
        return whatsAppEnabled;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public void setWhatsAppEnabled(boolean whatsAppEnabled) {
        this.whatsAppEnabled = whatsAppEnabled;
    }

}
