/*
 * Serializable configuration holding commission and shop amounts with a nested DeliveryInfo and
 * Rating; only the two nested objects have getters.
 */
package app.model3;

import java.io.Serializable;

public class AdminConfig implements Serializable {
    private double commissionAmount;
    private int commissionPercentage;
    private long id;
    private DeliveryInfo onlineOrderDeliveryConfig;
    private Rating onlineServiceRating;
    private double shopAmount;

    public DeliveryInfo getOnlineOrderDeliveryConfig() {
        return onlineOrderDeliveryConfig;
    }

    public Rating getOnlineServiceRating() {
        return onlineServiceRating;
    }
}
