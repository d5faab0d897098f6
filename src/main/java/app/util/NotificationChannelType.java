/*
 * A fixed set of channel ids, matched to push messages by exact name().
 */
package app.util;

/**
 * The notification channels the app creates; each name() is a channel id, and the "CHANNEL" data
 * key of a push message names one of them.
 */
public enum NotificationChannelType {
    ORDER_UPDATES, ANNOUNCEMENTS, OFFERS, GENERAL
}
