/*
 * Each constant's name is the string that is sent and compared, so renaming a constant changes
 * that string.
 */
package app.util;

/**
 * The screens a push notification can lead to. The name travels as the "notification_type" data
 * key and extra, and ONLINE_ORDER_DETAIL is also the action of the local order-update broadcast.
 */
public enum AnalyticsScreen {
    ONLINE_ORDER_DETAIL, RATING_REVIEW, BUSINESS_STOCKS_DETAIL, BUSINESS_LIST
}
