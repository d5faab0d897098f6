/*
 * Holds one announcement as a serializable bean: the owning business, its media format and items,
 * filter keywords, display duration and time window, enabled and admin-disabled flags, and view,
 * click, order and other counters. Getters cover only some fields, and getFormatCode turns the
 * format into a small integer code.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;

public class Announcement implements Serializable {

    private long announcementId;
    private long businessId;
    private MediaType format;
    private String items;
    private String filterKeywords;
    private int displayDuration;
    private Date startTime;
    private Date endTime;
    private boolean enabled;
    private boolean adminDisabled;
    private int totalViewsCount;
    private int viewsPerUser;
    private int totalClicksCount;
    private int totalOrderPlaced;
    private int totalSplamCount;
    private long inAppPurchaseId;
    private String source;
    private int distanceCoverage;

    public enum MediaType {
        TEXT,
        IMAGE,
        VIDEO,
        GIF
    }

    public long getAnnouncementId() {
        return announcementId;
    }

    public long getBusinessId() {
        return businessId;
    }

    public String getFilterKeywords() {
        return filterKeywords;
    }

    public MediaType getFormat() {
        return format;
    }

    public long getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    public String getItems() {
        return items;
    }

    public String getSource() {
        return source;
    }

    /**
     * Maps the format to 0 for TEXT, 1 for IMAGE, 2 for VIDEO and 3 for GIF, so an IMAGE
     * announcement yields 1. If format is null, the switch throws a NullPointerException.
     */
    public int getFormatCode() {
        switch (getFormat()) {
            case TEXT:
                return 0;
            case IMAGE:
                return 1;
            case VIDEO:
                return 2;
            case GIF:
                return 3;
        }

        // Java needs a return after an enum switch even when every constant is handled; each of
        // the four current constants returns before this line.
        return -1;
    }
}
