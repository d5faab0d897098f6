/*
 * Serializable entry in an order's status history: a StatusTitle plus an optional date and hint,
 * and a duration that has a getter but no setter.
 */
package app.model3;

import java.io.Serializable;
import java.util.Date;

public class OrderStatusUpdate implements Serializable {

    private long duration;
    private StatusTitle title;
    private Date date;
    private String hint;

    /**
     * date and hint start null and are filled later through their setters; duration stays 0.
     */
    public OrderStatusUpdate(StatusTitle statusTitle) {
        title = statusTitle;
        date = null;
        hint = null;
    }

    public Date getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getHint() {
        return hint;
    }

    public StatusTitle getTitle() {
        return title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    //@formatter:off
    public enum StatusTitle {
        REQUESTED, RECEIVED, CONFIRMED, DISPATCHED, ONTHEWAY, DELIVERED,
        REJECTED,CANCELED
    }
    //@formatter:on
}
