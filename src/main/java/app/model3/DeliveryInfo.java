/*
 * Serializable delivery record with allowance, distance, deliveryBoyId and a nested Rating; only
 * deliveryBoyId and the rating have getters.
 */
package app.model3;

import java.io.Serializable;

public class DeliveryInfo implements Serializable {
    private double deliveryAllowance;
    private long deliveryBoyId;
    private double distanceTravelled;
    private long id;
    private Rating orderDeliveryRating;

    public long getDeliveryBoyId() {
        return deliveryBoyId;
    }

    public Rating getOrderDeliveryRating() {
        return orderDeliveryRating;
    }
}
