/*
 * Request body for a product search, filled through setters: the buyer's position, timezone and
 * local time, a paging pair, a door-delivery flag, a free-text query and category ids. The flags
 * and the id narrow the search to an announcement or to subscriptions.
 */
package app.model;

import java.util.Date;

public class ProductSearchRequest {

    private double latitude;
    private double longitude;
    /**
     * Sent alongside buyerTime so the buyer's local time can be placed in its zone.
     */
    private String timezone;
    /**
     * Used together with forAnnouncement; it stays 0 when not set.
     */
    private long pronouncementId;
    /**
     * This flag and forSubscription are independent booleans, both false by default.
     */
    private boolean forAnnouncement;
    private boolean forSubscription;
    /**
     * The Date is stored by reference, so later changes to the passed object show up here.
     */
    private Date buyerTime;
    private int pageNo;
    private int dataPerPage;
    private boolean doorDelivery;
    private String queryText;
    /**
     * The array is stored by reference, not copied, so edits the caller makes after setting it
     * change this request.
     */
    private int[] categoriesIds;

    public void setBuyerTime(Date buyerTime) {
        this.buyerTime = buyerTime;
    }

    public void setCategoriesIds(int[] categoriesIds) {
        this.categoriesIds = categoriesIds;
    }

    public void setDataPerPage(int dataPerPage) {
        this.dataPerPage = dataPerPage;
    }

    public void setDoorDelivery(boolean doorDelivery) {
        this.doorDelivery = doorDelivery;
    }

    public void setForAnnouncement(boolean forAnnouncement) {
        this.forAnnouncement = forAnnouncement;
    }

    public void setForSubscription(boolean forSubscription) {
        this.forSubscription = forSubscription;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPronouncementId(long pronouncementId) {
        this.pronouncementId = pronouncementId;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
