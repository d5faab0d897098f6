/*
 * Groups one Order with two UserInfo records, one for delivery and one for the guest; only
 * orderDetails has a setter.
 */
package app.model3;

public class OrderBundle {
    private UserInfo deliveryInfo;
    private UserInfo guestInfo;
    private Order orderDetails;
    private boolean isChildVisible = false;

    public UserInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public UserInfo getGuestInfo() {
        return guestInfo;
    }

    public Order getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(Order orderDetails) {
        this.orderDetails = orderDetails;
    }
}
